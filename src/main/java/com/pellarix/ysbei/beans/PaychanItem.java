/*
 * Carries eleven text properties with matching getters and setters and no logic between them. Each
 * value is returned unchanged and stays null until set, and instances are built only through the
 * implicit no-argument constructor.
 */
package com.pellarix.ysbei.beans;

public class PaychanItem {
	private String chanNo;
	private String chanCode;
	private String title;
	/**
	 * rate and txfee are text, not numbers, and nothing checks that they parse. A value such as
	 * "0.50" keeps its trailing zero and is not equal to "0.5".
	 */
	private String rate;
	private String txfee;
	private String description;
	private String cvnflg;
	private String tradTime;
	private String someLimit;
	/**
	 * startTime and endTime are stored independently; nothing ensures either is set or that
	 * startTime comes before endTime.
	 */
	private String startTime;
	private String endTime;
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getChanNo() {
		return chanNo;
	}
	public void setChanNo(String chanNo) {
		this.chanNo = chanNo;
	}
	public String getChanCode() {
		return chanCode;
	}
	public void setChanCode(String chanCode) {
		this.chanCode = chanCode;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public String getTxfee() {
		return txfee;
	}
	public void setTxfee(String txfee) {
		this.txfee = txfee;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCvnflg() {
		return cvnflg;
	}
	public void setCvnflg(String cvnflg) {
		this.cvnflg = cvnflg;
	}
	public String getTradTime() {
		return tradTime;
	}
	public void setTradTime(String tradTime) {
		this.tradTime = tradTime;
	}
	public String getSomeLimit() {
		return someLimit;
	}
	public void setSomeLimit(String someLimit) {
		this.someLimit = someLimit;
	}
}

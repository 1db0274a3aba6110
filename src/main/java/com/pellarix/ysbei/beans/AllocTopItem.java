/*
 * Carries one ranked entry as plain strings: a position number, customer id and name, rank, two
 * counts, a month and a mobile number. Each field has a setter and getter and nothing is checked,
 * so readers must parse the numeric fields themselves.
 */
package com.pellarix.ysbei.beans;

public class AllocTopItem {

	private String no;
	private String custId;
	private String custName;
	private String rank;
	private String incNumbe;
	private String totalNum;
	private String month;
	private String usrMobile;
	
	/**
	 * Each setter stores the reference it is given, nulls included.
	 */
	public void setNo(String source) {
		this.no = source;
	}
	
	public String getNo() {
		return this.no;
	}

	public void setCustId(String source) {
		this.custId = source;
	}
	
	public String getCustId() {
		return this.custId;
	}
	
	public void setCustName(String source) {
		this.custName = source;
	}
	
	public String getCustName() {
		return this.custName;
	}
	
	public void setRank(String source) {
		this.rank = source;
	}
	
	public String getRank() {
		return this.rank;
	}
	
	public void setIncNumbe(String source) {
		this.incNumbe = source;
	}
	
	public String getIncNumbe() {
		return this.incNumbe;
	}
	
	public void setTotalNum(String source) {
		this.totalNum = source;
	}
	
	public String getTotalNum() {
		return this.totalNum;
	}
	
	public void setMonth(String source) {
		this.month = source;
	}
	
	public String getMonth() {
		return this.month;
	}
	
	public void setUsrMobile(String source) {
		this.usrMobile = source;
	}
	
	public String getUsrMobile() {
		return this.usrMobile;
	}
}

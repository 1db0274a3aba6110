/*
 * Holds fourteen text properties and one boolean, showTitle, each with an accessor pair and no
 * logic between them. The text fields start null and showTitle starts false. Java allows the
 * lowercase class name, but every reference has to spell it cashOrdItem exactly.
 */
package com.pellarix.ysbei.beans;

public class cashOrdItem {
	private String casId;
	private String custId;
	/**
	 * netamt and txAmount are text amounts; nothing here computes or checks any relation between
	 * them.
	 */
	private String netamt;
	private String txAmount;
	private String casStatus;
	private String prdordNo;
	/**
	 * As a primitive, showTitle can never be null and defaults to false. Its getter uses the is
	 * prefix, which the JavaBeans convention accepts for boolean properties, so the property name
	 * is showTitle.
	 */
	private boolean showTitle;
	private String withDrawId;
	/**
	 * casDate and casMonth are separate strings, and nothing derives one from the other, so they
	 * can disagree if set from different sources.
	 */
	private String casDate;
	private String creatTime;
	private String updateTime;
	private String casMonth;
	private String cardNo;
	private String casDesc;
	private String succTime;
	public boolean isShowTitle() {
		return showTitle;
	}
	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}
	public void setSuccTime(String succTime) {
		this.succTime = succTime;
	}
	public String getSuccTime() {
		return succTime;
	}
	public String getCasId() {
		return casId;
	}
	public void setCasId(String casId) {
		this.casId = casId;
	}
	public String getCustId() {
		return custId;
	}
	public void setCustId(String custId) {
		this.custId = custId;
	}
	public String getNetamt() {
		return netamt;
	}
	public void setNetamt(String netamt) {
		this.netamt = netamt;
	}
	public String getTxAmount() {
		return txAmount;
	}
	public void setTxAmount(String txAmount) {
		this.txAmount = txAmount;
	}
	public String getCasStatus() {
		return casStatus;
	}
	public void setCasStatus(String casStatus) {
		this.casStatus = casStatus;
	}
	public String getPrdordNo() {
		return prdordNo;
	}
	public void setPrdordNo(String prdordNo) {
		this.prdordNo = prdordNo;
	}
	public String getWithDrawId() {
		return withDrawId;
	}
	public void setWithDrawId(String withDrawId) {
		this.withDrawId = withDrawId;
	}
	public String getCasDate() {
		return casDate;
	}
	public void setCasDate(String casDate) {
		this.casDate = casDate;
	}
	public String getCasMonth() {
		return casMonth;
	}
	public void setCasMonth(String casMonth) {
		this.casMonth = casMonth;
	}
	public String getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public void setCasDesc(String casDesc) {
		this.casDesc = casDesc;
	}
	public String getCasDesc() {
		return casDesc;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getCardNo() {
		return cardNo;
	}
}

/*
 * Holds fourteen text properties, each with a getter and a setter, all null until set and returned
 * unchanged. The lowercase class name is legal Java and has to be matched exactly wherever it is
 * referenced.
 */
package com.pellarix.ysbei.beans;

public class shareMembItem {
	private String custId;
	/**
	 * referId is a plain string; nothing checks that it names an existing custId or differs from
	 * this record's own custId.
	 */
	private String referId;
	private String custName;
	/**
	 * tradAmount, fundAmt and fundsmAmt are text, so sums or comparisons need parsing first. As
	 * strings, "5" compares greater than "10".
	 */
	private String tradAmount;
	private String custMobile;
	/**
	 * membeNumber is text, so leading zeros are kept exactly as set.
	 */
	private String membeNumber;
	private String regtime;
	private String userFlg;
	private String actStatus;
	/**
	 * custLevel and cashLevel are independent strings with no ordering or range enforced here.
	 */
	private String custLevel;
	private String fundAmt;
	private String fundsmAmt;
	private String cashLevel;
	private String bonuDone;
	public String getCustId() {
		return custId;
	}
	public void setCustId(String custId) {
		this.custId = custId;
	}
	public String getReferId() {
		return referId;
	}
	public void setReferId(String referId) {
		this.referId = referId;
	}
	public String getCustName() {
		return custName;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}
	public String getTradAmount() {
		return tradAmount;
	}
	public void setTradAmount(String tradAmount) {
		this.tradAmount = tradAmount;
	}
	public String getCustMobile() {
		return custMobile;
	}
	public void setCustMobile(String custMobile) {
		this.custMobile = custMobile;
	}
	public String getMembeNumber() {
		return membeNumber;
	}
	public void setMembeNumber(String membeNumber) {
		this.membeNumber = membeNumber;
	}
	public String getRegtime() {
		return regtime;
	}
	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}
	public void setUserFlg(String userFlg) {
		this.userFlg = userFlg;
	}
	public String getUserFlg() {
		return userFlg;
	}
	public void setActStatus(String actStatus) {
		this.actStatus = actStatus;
	}
	public String getActStatus() {
		return actStatus;
	}
	public void setCustLevel(String custLevel) {
		this.custLevel = custLevel;
	}
	public String getCustLevel() {
		return custLevel;
	}
	public void setFundAmt(String fundAmt) {
		this.fundAmt = fundAmt;
	}
	public String getFundAmt() {
		return fundAmt;
	}
	public void setFundsmAmt(String fundsmAmt) {
		this.fundsmAmt = fundsmAmt;
	}
	public String getFundsmAmt() {
		return fundsmAmt;
	}
	public String getCashLevel() {
		return cashLevel;
	}
	public void setCashLevel(String cashLevel) {
		this.cashLevel = cashLevel;
	}
	public void setBonuDone(String bonuDone) {
		this.bonuDone = bonuDone;
	}
	public String getBonuDone() {
		return bonuDone;
	}
}

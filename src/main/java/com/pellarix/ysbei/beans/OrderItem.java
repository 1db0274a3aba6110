/*
 * Holds one record of nineteen text properties, each with a plain getter and setter pair. Nothing
 * is computed, checked or linked between the properties, so each getter returns exactly what its
 * setter last stored. No constructor is declared, so Java supplies a public no-argument one and
 * every field stays null until its setter runs.
 */
package com.pellarix.ysbei.beans;

public class OrderItem {
	private String custId;
	private String prdOrdNo;
	/**
	 * Amounts, rates and fees are stored as text and are never parsed or rounded here. So "1.0"
	 * and "1.00" stay distinct, and any sum or numeric comparison has to parse the strings first.
	 */
	private String netAmount;
	private String ordAmt;
	private String desCription;
	private String ordRate;
	private String ordTxfee;
	private String payType;
	private String settleCardno;
	private String settleBankName;
	private String createTime;
	private String modifyTime;
	private String ordPayNo;
	private String prductName;
	private String ordStatust;
	private String payCardno;
	private String refundAmt;
	private String chanCode;
	private String txAmt;
	

	public String getTxAmt() {
		return txAmt;
	}
	public void setTxAmt(String txAmt) {
		this.txAmt = txAmt;
	}
	/**
	 * The setter for payType sits apart from its getter further down; member order has no effect
	 * in Java.
	 */
	public void setPayType(String payType) {
		this.payType = payType;
	}
	/**
	 * Under get/set naming, the property names come from the method names as spelled, so
	 * prductName and ordStatust are the names a convention-based mapper sees.
	 */
	public String getPrductName() {
		return prductName;
	}
	public void setPrductName(String prductName) {
		this.prductName = prductName;
	}
	public String getOrdStatust() {
		return ordStatust;
	}
	public void setOrdStatust(String ordStatust) {
		this.ordStatust = ordStatust;
	}
	public String getPayCardno() {
		return payCardno;
	}
	public void setPayCardno(String payCardno) {
		this.payCardno = payCardno;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getPrdOrdNo() {
		return prdOrdNo;
	}
	public void setPrdOrdNo(String prdOrdNo) {
		this.prdOrdNo = prdOrdNo;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getOrdAmt() {
		return ordAmt;
	}
	public void setOrdAmt(String ordAmt) {
		this.ordAmt = ordAmt;
	}
	public String getOrdPayNo() {
		return ordPayNo;
	}
	public void setOrdPayNo(String ordPayNo) {
		this.ordPayNo = ordPayNo;
	}
	public String getOrdRate() {
		return ordRate;
	}
	public void setOrdRate(String ordRate) {
		this.ordRate = ordRate;
	}
	public String getOrdTxfee() {
		return ordTxfee;
	}
	public void setOrdTxfee(String ordTxfee) {
		this.ordTxfee = ordTxfee;
	}
	public String getNetAmount() {
		return netAmount;
	}
	public void setNetAmount(String netAmount) {
		this.netAmount = netAmount;
	}
	public String getCustId() {
		return custId;
	}
	public void setCustId(String custId) {
		this.custId = custId;
	}
	/**
	 * JavaBeans decapitalization lowercases only the first letter, so this getter maps to the
	 * property desCription with its inner capital kept.
	 */
	public String getDesCription() {
		return desCription;
	}
	public void setDesCription(String desCription) {
		this.desCription = desCription;
	}
	public String getSettleCardno() {
		return settleCardno;
	}
	public void setSettleCardno(String settleCardno) {
		this.settleCardno = settleCardno;
	}
	public String getSettleBankName() {
		return settleBankName;
	}
	public void setSettleBankName(String settleBankName) {
		this.settleBankName = settleBankName;
	}
	public String getPayType() {
		return payType;
	}
	/**
	 * refundAmt is stored independently of ordAmt and netAmount; nothing here relates it to them
	 * or limits it.
	 */
	public String getRefundAmt() {
		return refundAmt;
	}
	public void setRefundAmt(String refundAmt) {
		this.refundAmt = refundAmt;
	}
	public String getChanCode() {
		return chanCode;
	}
	public void setChanCode(String chanCode) {
		this.chanCode = chanCode;
	}
}

/*
 * Describes one cash order as plain strings: order number, requested and completed amounts,
 * creation and update times, cash type and its id, settlement card and bank, fee, status and a
 * description. Each field has a getter and setter with no parsing or validation, so callers own
 * all formatting, such as scaling amounts or masking the card number.
 */
package com.pellarix.ysbei.beans;

public class CashOrderItem {
	private String cashordNo;
	/**
	 * Both amount fields are text, so any unit conversion is left to the reader.
	 */
	private String cashAmout;
	private String completeAmout;
	private String createTime;
	private String updateTime;
	private String cashType;
	private String cashTypeId;
	/**
	 * The full card number is stored; nothing here masks it.
	 */
	private String settleCardNo;
	/**
	 * Kept as a raw code string; mapping it to a label is done by whatever displays the order.
	 */
	private String status;
	private String settleBankName;
	private String txfee;
	private String descrip;
	public String getCashordNo() {
		return cashordNo;
	}
	public void setCashordNo(String cashordNo) {
		this.cashordNo = cashordNo;
	}
	public String getCashAmout() {
		return cashAmout;
	}
	public void setCashAmout(String cashAmout) {
		this.cashAmout = cashAmout;
	}
	public String getCompleteAmout() {
		return completeAmout;
	}
	public void setCompleteAmout(String completeAmout) {
		this.completeAmout = completeAmout;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getCashType() {
		return cashType;
	}
	public void setCashType(String cashType) {
		this.cashType = cashType;
	}
	public String getCashTypeId() {
		return cashTypeId;
	}
	public void setCashTypeId(String cashTypeId) {
		this.cashTypeId = cashTypeId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTxfee() {
		return txfee;
	}
	public void setTxfee(String txfee) {
		this.txfee = txfee;
	}
	public String getSettleCardNo() {
		return settleCardNo;
	}
	public void setSettleCardNo(String settleCardNo) {
		this.settleCardNo = settleCardNo;
	}
	public String getSettleBankName() {
		return settleBankName;
	}
	public void setSettleBankName(String settleBankName) {
		this.settleBankName = settleBankName;
	}
	public String getDescrip() {
		return descrip;
	}
	public void setDescrip(String descrip) {
		this.descrip = descrip;
	}
}

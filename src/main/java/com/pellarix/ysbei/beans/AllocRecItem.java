/*
 * Holds one record's customer id, record type, record id, amount and creation time as plain
 * strings, each with a getter and setter and no validation or parsing.
 */
package com.pellarix.ysbei.beans;

public class AllocRecItem {

	private String custId;
	private String recordtype;	
	private String recId;
	/**
	 * Stored as text, so any numeric or date handling is left to the code that reads it.
	 */
	private String recAmount;
	private String createTime;
	public String getRecId() {
		return recId;
	}
	public void setRecId(String recId) {
		this.recId = recId;
	}
	public String getCustId() {
		return custId;
	}
	public void setCustId(String custId) {
		this.custId = custId;
	}
	public String getRecordtype() {
		return recordtype;
	}
	public void setRecordtype(String recordtype) {
		this.recordtype = recordtype;
	}
	public String getRecAmount() {
		return recAmount;
	}
	public void setRecAmount(String recAmount) {
		this.recAmount = recAmount;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
}

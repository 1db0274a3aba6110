/*
 * Holds twelve text properties, each with a getter and a setter and no logic linking them. Every
 * field is null until set, and each value is returned exactly as stored.
 */
package com.pellarix.ysbei.beans;

public class TermItem {
	private String custId;
	private String termId;
	/**
	 * status has no default here, unlike the "0" default in StoreItem, so a fresh instance returns
	 * null.
	 */
	private String status;
	private String agentId;
	/**
	 * bundId and bundTime are set separately and nothing keeps them consistent, so one may be set
	 * while the other stays null.
	 */
	private String bundId;
	private String bundTime;
	private String modifyTime;
	private String description;
	private String termType;
	private String termNo;
	/**
	 * termRate and termTxfee are text; any parsing or arithmetic on them happens outside this
	 * class.
	 */
	private String termRate;
	private String termTxfee;
	
	public String getTermNo() {
		return termNo;
	}
	public void setTermNo(String termNo) {
		this.termNo = termNo;
	}
	public String getTermRate() {
		return termRate;
	}
	public void setTermRate(String termRate) {
		this.termRate = termRate;
	}
	public String getTermTxfee() {
		return termTxfee;
	}
	public void setTermTxfee(String termTxfee) {
		this.termTxfee = termTxfee;
	}
	public String getCustId() {
		return custId;
	}
	public void setCustId(String custId) {
		this.custId = custId;
	}
	public String getTermType() {
		return termType;
	}
	public void setTermType(String termType) {
		this.termType = termType;
	}
	public String getBundTime() {
		return bundTime;
	}
	public void setBundTime(String bundTime) {
		this.bundTime = bundTime;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getTermId() {
		return termId;
	}
	public void setTermId(String termId) {
		this.termId = termId;
	}
	public String getBundId() {
		return bundId;
	}
	public void setBundId(String bundId) {
		this.bundId = bundId;
	}
	public String getAgentId() {
		return agentId;
	}
	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
}

/*
 * Holds a serializable record of text properties with getters and setters. Three flags, status,
 * authStatus and checked, start as "0", while every other field starts as null. Implementing
 * Serializable with a fixed serialVersionUID lets instances be written with Java serialization and
 * read back while that id stays the same.
 */
package com.pellarix.ysbei.beans;

import java.io.Serializable;

public class StoreItem implements Serializable {
	/**
	 * Changing this id makes streams written under the old one fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8535989799281050288L;
	private String custId;
	private String merCode;
	private String fullName;
	private String simpleName;
	private String storeId;
	/**
	 * The initializer runs at construction, so a new instance reports "0" here until setStatus is
	 * called, and setting null replaces the default rather than restoring it. On deserialization
	 * this constructor does not run, so a field missing from the stream ends up null rather than
	 * "0".
	 */
	private String status = "0";
	/**
	 * These accessors appear before the settlMode field is declared; Java resolves fields
	 * regardless of declaration order.
	 */
	public String getSettlMode() {
		return settlMode;
	}
	public void setSettlMode(String settlMode) {
		this.settlMode = settlMode;
	}
	/**
	 * Like status, authStatus and checked default to "0" and are plain strings, not booleans, so
	 * any text can be stored in them.
	 */
	private String authStatus = "0";
	private String checked = "0";
	private String settBank;
	private String settAccName;
	private String settCardNo;
	private String settMobile;
	private String settlMode;
	public String getChecked() {
		return checked;
	}
	public void setChecked(String checked) {
		this.checked = checked;
	}
	public String getSettAccName() {
		return settAccName;
	}
	public void setSettAccName(String settAccName) {
		this.settAccName = settAccName;
	}
	public String getSettCardNo() {
		return settCardNo;
	}
	public void setSettCardNo(String settCardNo) {
		this.settCardNo = settCardNo;
	}
	public String getSettMobile() {
		return settMobile;
	}
	public void setSettMobile(String settMobile) {
		this.settMobile = settMobile;
	}
	public String getSettBank() {
		return settBank;
	}
	public void setSettBank(String settBank) {
		this.settBank = settBank;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getMerCode() {
		return merCode;
	}
	public void setMerCode(String merCode) {
		this.merCode = merCode;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getAuthStatus() {
		return authStatus;
	}
	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
	}
	public String getCustId() {
		return custId;
	}
	public void setCustId(String custId) {
		this.custId = custId;
	}
	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public String getSimpleName() {
		return simpleName;
	}
	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}
}

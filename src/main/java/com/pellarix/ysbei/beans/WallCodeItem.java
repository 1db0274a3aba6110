package com.pellarix.ysbei.beans;

/**
 * One device (wall code or terminal) of a store. deviceId is the server's terminalNo.
 */
public class WallCodeItem {
	private String custId;
	private String storeId;
	private String storeName;
	private String deviceId;
	private String termType;
	private String speakerId;

	public void setCustId(String custId) {
		this.custId = custId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setTermType(String termType) {
		this.termType = termType;
	}
	/** The speaker bound to the device; nothing sets it, so it is null. */
	public String getSpeakerId() {
		return speakerId;
	}
}

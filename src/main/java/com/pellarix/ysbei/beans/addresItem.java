package com.pellarix.ysbei.beans;

/**
 * One delivery address; defaultcheck "2" marks the default one. Only AddrListAdapter reads it,
 * and nothing fills it.
 */
public class addresItem {
	private String itemNo;
	private String contactName;
	private String mobile;
	private String province;
	private String city;
	private String distrct;
	private String details;
	private String defaultcheck;
	private boolean edit;

	public String getItemNo() {
		return itemNo;
	}
	public String getContactName() {
		return contactName;
	}
	public String getMobile() {
		return mobile;
	}
	public String getProvince() {
		return province;
	}
	public String getCity() {
		return city;
	}
	public String getDistrct() {
		return distrct;
	}
	public String getDetails() {
		return details;
	}
	public String getDefaultcheck() {
		return defaultcheck;
	}
	public boolean isEdit() {
		return edit;
	}
}

/*
 * Holds one row of the progress list shown by UserPgsListAdapter. Every field is a string: status
 * codes, a name, a registration timestamp, two amounts in hundredths, a customer id and a few
 * extra values. All parsing, formatting and labelling happens in the adapter, not here.
 */
package com.pellarix.ysbei.beans;

public class NewUserItem {

	/**
	 * Two-character code; the adapter labels "00" through "03" and leaves any other value blank.
	 */
	private String rewardStatus;
	private String userType;
	private String userName;
	/**
	 * Single-character code; the adapter labels "0" through "3".
	 */
	private String useruStatus;
	/**
	 * The adapter needs at least 12 characters laid out as yyyyMMddHHmmss. Anything it cannot
	 * slice leaves the row's time text unchanged.
	 */
	private String userRegTime;	
	private String userNote;
	/**
	 * Both amounts are integer hundredths as text. The adapter divides each by 100 and shows
	 * ruzhangAmount as a percentage of shouyiAmount.
	 */
	private String shouyiAmount;
	private String ruzhangAmount;
	private String userPercent;
	/**
	 * Its last four characters replace the name when userName is empty or the text "null".
	 */
	private String custId;
	private String refferId;
	
	public String getRewardStatus() {
		return rewardStatus;
	}
	public void setRewardStatus(String rewardStatus) {
		this.rewardStatus = rewardStatus;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUseruStatus() {
		return useruStatus;
	}
	public void setUseruStatus(String useruStatus) {
		this.useruStatus = useruStatus;
	}
	public String getUserRegTime() {
		return userRegTime;
	}
	public void setUserRegTime(String userRegTime) {
		this.userRegTime = userRegTime;
	}
	public String getUserNote() {
		return userNote;
	}
	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}
	public String getShouyiAmount() {
		return shouyiAmount;
	}
	public void setShouyiAmount(String shouyiAmount) {
		this.shouyiAmount = shouyiAmount;
	}
	public String getRuzhangAmount() {
		return ruzhangAmount;
	}
	public void setRuzhangAmount(String ruzhangAmount) {
		this.ruzhangAmount = ruzhangAmount;
	}
	public String getUserPercent() {
		return userPercent;
	}
	public void setUserPercent(String userPercent) {
		this.userPercent = userPercent;
	}
	public String getCustId() {
		return custId;
	}
	public void setCustId(String custId) {
		this.custId = custId;
	}
	public String getRefferId() {
		return refferId;
	}
	public void setRefferId(String refferId) {
		this.refferId = refferId;
	}
	
}

package com.pellarix.ysbei.beans;

/**
 * One bound card (payment or settlement) as the server lists it. cardType and settleDefault are
 * the server's codes; edit marks the rows shown with a delete button.
 */
public class BankCardItem {
	private String bankName;
	private String subBranch;
	private String cardNo;
	private String settleDefault;
	private String mobileNo;
	private String city;
	private String province;
	private String cardType;
	private String url;
	private boolean edit;

	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setSubBranch(String subBranch) {
		this.subBranch = subBranch;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getSettleDefault() {
		return settleDefault;
	}
	public void setSettleDefault(String settleDefault) {
		this.settleDefault = settleDefault;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	/** The card's image address; nothing sets it, so it is null. */
	public String getUrl() {
		return url;
	}
	public boolean isEdit() {
		return edit;
	}
	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}

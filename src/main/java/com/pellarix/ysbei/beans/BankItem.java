package com.pellarix.ysbei.beans;

/**
 * One row of the bank picker. A bank carries name, code, cvnFlg, CNAPS code and type; a branch
 * reuses it with the branch name in bankName and its CNAPS code in bankCnaps.
 */
public class BankItem {
	private String bankName;
	private String bankCode;
	private int cvnFlg;
	private String bankCnaps;
	private String bankType;

	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public int getCvnFlg() {
		return cvnFlg;
	}
	public void setCvnFlg(int cvnFlg) {
		this.cvnFlg = cvnFlg;
	}
	public String getBankCnaps() {
		return bankCnaps;
	}
	public void setBankCnaps(String bankCnaps) {
		this.bankCnaps = bankCnaps;
	}
	public void setBankType(String bankType) {
		this.bankType = bankType;
	}
}

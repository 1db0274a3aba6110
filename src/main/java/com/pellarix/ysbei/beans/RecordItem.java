/*
 * Plain holder for one profit-record row. ShareFragment's showRecords fills every field from one
 * tranList entry and sets showtitle itself, and RecordAdapter reads the values back through the
 * getters.
 */
package com.pellarix.ysbei.beans;

/**
 * One row of the bonus record list: sort "bill", "day" or "month"; type "00" amount, "01"
 * deposit, "02" withdrawal; amounts in fen. RecordAdapter reads it; the share tab fills it.
 */
public class RecordItem {
	/**
	 * True on the first row of a group, as showRecords decides it: a new logDate starts a group
	 * for "bill", a new month for "day", and a new year (first four characters of month) for
	 * "month".
	 */
	private boolean showtitle;
	private String sort;
	private String logDate;//yyyyMMdd
	private String createTime;
	private String notice;
	private String type;
	private String amount;
	private String deposite;
	private String applyamt;
	/**
	 * In the "month" sort, the first four characters of this value become the group heading.
	 */
	private String month;//yyyyMM

	public boolean isShowtitle() {
		return showtitle;
	}
	public String getSort() {
		return sort;
	}
	public String getLogDate() {
		return logDate;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getNotice() {
		return notice;
	}
	public String getType() {
		return type;
	}
	public String getAmount() {
		return amount;
	}
	public String getDeposite() {
		return deposite;
	}
	public String getApplyamt() {
		return applyamt;
	}
	public String getMonth() {
		return month;
	}
	public void setShowtitle(boolean showtitle) {
		this.showtitle = showtitle;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public void setLogDate(String logDate) {
		this.logDate = logDate;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setDeposite(String deposite) {
		this.deposite = deposite;
	}
	public void setApplyamt(String applyamt) {
		this.applyamt = applyamt;
	}
	public void setMonth(String month) {
		this.month = month;
	}
}

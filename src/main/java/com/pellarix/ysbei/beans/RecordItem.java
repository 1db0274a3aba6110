package com.pellarix.ysbei.beans;

/**
 * One row of the bonus record list: sort "bill", "day" or "month"; type "00" amount, "01"
 * deposit, "02" withdrawal; amounts in fen. Only RecordAdapter reads it, and nothing fills it.
 */
public class RecordItem {
	private boolean showtitle;
	private String sort;
	private String logDate;//yyyyMMdd
	private String createTime;
	private String notice;
	private String type;
	private String amount;
	private String deposite;
	private String applyamt;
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
}

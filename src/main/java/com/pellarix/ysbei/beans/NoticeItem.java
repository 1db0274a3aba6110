package com.pellarix.ysbei.beans;

/**
 * One notice: time as yyyyMMddHHmmss, conten as HTML. Only NoticeAdapter reads it, and nothing
 * fills it.
 */
public class NoticeItem {
	private String title;
	private String time;
	private String conten;
	private String url;
	private String orderId;
	private String feedbkordNo;

	public String getTitle() {
		return title;
	}
	public String getTime() {
		return time;
	}
	public String getConten() {
		return conten;
	}
	public String getUrl() {
		return url;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getFeedbkordNo() {
		return feedbkordNo;
	}
}

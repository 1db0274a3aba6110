package com.pellarix.ysbei.beans;

/**
 * One feedback message: createTime as yyyyMMddHHmmss, status "00".."04". Only FeedbkListAdapter
 * reads it, and nothing fills it.
 */
public class FeedBackBean {
	private String feedBackId;
	private String typeCode;
	private String content;
	private String createTime;
	private String status;

	public String getFeedBackId() {
		return feedBackId;
	}
	public String getTypeCode() {
		return typeCode;
	}
	public String getContent() {
		return content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getStatus() {
		return status;
	}
}

/*
 * Holds five text properties with getters and setters; each starts null and is returned as stored.
 */
package com.pellarix.ysbei.beans;

public class WenanItem {
	/**
	 * The fields are capitalized but the accessors are getId and getImgurl, so the bean property
	 * names are id and imgurl. The setters assign without this because their lowercase parameters
	 * do not shadow these fields.
	 */
	private String Id;
	private String Imgurl;
	private String attachId;
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getImgurl() {
		return Imgurl;
	}
	public void setImgurl(String imgurl) {
		Imgurl = imgurl;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSortby() {
		return sortby;
	}
	public void setSortby(String sortby) {
		this.sortby = sortby;
	}
	private String content;
	private String sortby;
	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}
	public String getAttachId() {
		return attachId;
	}
}

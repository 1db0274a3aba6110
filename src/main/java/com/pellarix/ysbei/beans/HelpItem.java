/*
 * Holds one help entry as three strings: an ordering key, a title and body text, with plain
 * getters and setters. Because segNo is a String, sorting it as text puts "10" before "9".
 */
package com.pellarix.ysbei.beans;

public class HelpItem {
	private String segNo;//排序
	private String title;
	private String itemConten;//内容
	
	public String getSegNo() {
		return segNo;
	}
	public void setSegNo(String segNo) {
		this.segNo = segNo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getItemConten() {
		return itemConten;
	}
	public void setItemConten(String itemConten) {
		this.itemConten = itemConten;
	}
	
}

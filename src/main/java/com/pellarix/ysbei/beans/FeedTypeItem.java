package com.pellarix.ysbei.beans;

/**
 * One feedback type. Only FeedBkAdapter reads it, and nothing fills it.
 */
public class FeedTypeItem {
	private String typeName;

	public String getTypeName() {
		return typeName;
	}
}

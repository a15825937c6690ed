/*
 * Plain holder for one banner ad's id, picture, title and type; each setter stores its value as
 * given, with no checks.
 */
package com.mellatro.app;

/**
 * A banner ad of the home page: its position id, picture URL, title and activity type.
 */
public class AdDomain {
	private String id;
	private String pic;
	private String title;
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}
}

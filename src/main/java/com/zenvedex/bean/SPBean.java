/*
 * Serializable sound choice holding a title, a path and a picked URI, all strings; path and
 * pickedUri are independent, and nothing here decides which one is used.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 选择的提示音
public class SPBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String path;
	private String pickedUri;

	public SPBean() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPickedUri() {
		return pickedUri;
	}

	public void setPickedUri(String pickedUri) {
		this.pickedUri = pickedUri;
	}
}

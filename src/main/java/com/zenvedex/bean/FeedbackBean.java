/*
 * Serializable feedback entry holding an id, the text and an add_time, all strings; add_time is
 * kept unparsed, so any ordering by time has to parse it first.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 司机的反馈
public class FeedbackBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String add_time;

	public FeedbackBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}

/*
 * Serializable notice with title, content, photo, two times and two address fields, all strings.
 * NotificationActivity reads intent extras named title and wapaddress, the same names as two of
 * these fields, so a notice's values can be copied straight into such an intent.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 通知消息
public class MessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	private String photo;
	private String add_time;
	private String release_time;
	/**
	 * link and wapaddress are separate fields, and neither is checked for being a valid URL.
	 */
	private String link;
	private String wapaddress;

	public MessageBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getRelease_time() {
		return release_time;
	}

	public void setRelease_time(String release_time) {
		this.release_time = release_time;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getWapaddress() {
		return wapaddress;
	}

	public void setWapaddress(String wapaddress) {
		this.wapaddress = wapaddress;
	}
}

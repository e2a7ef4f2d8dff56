/*
 * Serializable holder for a server reply made of status, msg and data, each kept as a String with
 * a plain getter and setter; data is not parsed here, so callers read the counts out of it
 * themselves.
 */
package com.zenvedex.bean;

import java.io.Serializable;

// 接口返回 {status,msg,data}（工作台计数）
public class WorktableBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String status;
	private String msg;
	private String data;

	public WorktableBean() {
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}

package com.synetro.driver.internet;

/** One name and value sent with a request; numbers are sent as their text. */
public class PostParameter {
	final String name;
	final String value;

	public PostParameter(String name, Object value) {
		this.name = name;
		this.value = value == null ? "" : String.valueOf(value);
	}
}

/* Stand-in for the Baidu location SDK (not served): Poi, with the members the app calls. */
package com.baidu.location;

public class Poi {
	private final String name;

	Poi(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

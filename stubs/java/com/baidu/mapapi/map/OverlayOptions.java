/* Stand-in for the Baidu map SDK (not served): OverlayOptions, with the members the app calls. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay create();
}

/* Stand-in for the Baidu map SDK (not served): TextOptions, with the members the app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
	private final Text text = new Text();

	public TextOptions text(String value) {
		text.text = value;
		return this;
	}

	public TextOptions position(LatLng position) {
		text.position = position;
		return this;
	}

	public TextOptions bgColor(int color) {
		text.bgColor = color;
		return this;
	}

	public TextOptions fontColor(int color) {
		text.fontColor = color;
		return this;
	}

	public TextOptions fontSize(int size) {
		text.fontSize = size;
		return this;
	}

	public TextOptions zIndex(int zIndex) {
		text.zIndex = zIndex;
		return this;
	}

	/**
	 * Copies the fields without any check, unlike the SDK, which rejects a text overlay that lacks
	 * its text or position.
	 */
	@Override
	Overlay create() {
		Text t = new Text();
		t.text = text.text;
		t.position = text.position;
		t.bgColor = text.bgColor;
		t.fontColor = text.fontColor;
		t.fontSize = text.fontSize;
		t.zIndex = text.zIndex;
		return t;
	}

	static class Text extends Overlay {
		String text;
		LatLng position;
		int bgColor, fontColor, fontSize, zIndex;
	}
}

/*
 * Command value holding a URL and the rectangle to show it in, plus a background color and a
 * wait-until-loaded flag.
 */
package com.tencent.pandora.webview;

import android.graphics.Color;

public class OpenUrlCommand implements WebViewCommand {
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public String url;
	/**
	 * Default when no color is given, or when a color string cannot be parsed.
	 */
	public int color = Color.parseColor("White");
	public boolean showUntilFullyLoaded = true;

	public OpenUrlCommand(int width, int height, int offsetX, int offsetY, String url) {
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.url = url;
	}
	
	public OpenUrlCommand(int width, int height, int offsetX, int offsetY, String url, int color, boolean showUntilFullyLoaded) {
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.url = url;
		this.color = color;
		this.showUntilFullyLoaded = showUntilFullyLoaded;
	}

	/**
	 * The color text goes through Color.parseColor; if that throws, the default white is kept and
	 * the failure is logged.
	 */
	public OpenUrlCommand(int width, int height, int offsetX, int offsetY, String url, String sColor, boolean showUntilFullyLoaded) {
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.url = url;
		try {
			this.color = Color.parseColor(sColor);
		} catch (Exception e) {
			Logger.d("Pandora WebView", "Parse Color("+sColor+") Error: "+e.getMessage());
		}
		this.showUntilFullyLoaded = showUntilFullyLoaded;
	}
	
	/**
	 * Equality compares size, offset and URL only, so two commands that differ just in color or
	 * showUntilFullyLoaded are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof OpenUrlCommand) {
			OpenUrlCommand c = (OpenUrlCommand)obj;
			return this.width == c.width && this.height == c.height && this.offsetX == c.offsetX && this.offsetY == c.offsetY && (this.url == null ? c.url == null : this.url.equals(c.url));
		}
		
		return super.equals(obj);
	}
}

/*
 * Command value for closing the web view; every CloseCommand equals every other.
 */
package com.tencent.pandora.webview;

public class CloseCommand implements WebViewCommand {
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CloseCommand) {
			return true;
		}
		
		return super.equals(obj);
	}
}

/*
 * Marker type shared by CloseCommand and OpenUrlCommand; it declares no methods.
 */
package com.tencent.pandora.webview;

public interface WebViewCommand {
}

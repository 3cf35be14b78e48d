// Stand-in for the X5 web view's SSL error handler type (com.tencent.smtt): the plain renderer
// makes no connections, so it has no members.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
}

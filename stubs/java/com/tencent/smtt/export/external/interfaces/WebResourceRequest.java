// Stand-in for the X5 web view's resource request type (com.tencent.smtt): the plain renderer
// makes no requests, so it has no members.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceRequest {
}

// Stand-in for the X5 web view's answer to a page's prompt() (com.tencent.smtt): the plain
// renderer runs no script, so the answer is only kept.
package com.tencent.smtt.export.external.interfaces;

public class JsPromptResult {
    public String result;

    public void confirm(String result) {
        this.result = result;
    }
}

// Stand-in for the IMSDK core's error codes (com.tencent.imsdk.android.base.IMSDKErrCode): the
// message of the code the plug-ins here report without one of their own, set up by initialize.
package com.tencent.imsdk.android.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class IMSDKErrCode {
    private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

    public static synchronized void initialize(Context ctx) {
        if (MESSAGES.isEmpty()) {
            MESSAGES.put(1, "success");
        }
    }

    public static synchronized String getMessage(int code) {
        String msg = MESSAGES.get(code);
        return msg == null ? "" : msg;
    }
}

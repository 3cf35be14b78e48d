// Stand-in for the wlogin QQ sign-in SDK's logging helpers.
package oicq.wlogin_sdk.tools;

import android.util.Log;

public class util {
    private static final String TAG = "wlogin_sdk";

    public static void LOGI(String msg) {
        Log.i(TAG, msg);
    }

    public static void printException(Exception e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}

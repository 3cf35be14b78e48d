/*
 * Wires the Bugly crash reporter into the SDK's IStat interface. The constructor builds a
 * CrashReport strategy with a report delay, a crash callback that logs the crash and adds an extra
 * entry, and an app version string. It then initializes the reporter and tags it with the login
 * openId. Afterwards, only setAttribute with "setUserId" reaches the reporter again, re-reading
 * the openId. getAttribute and reportEvent only log. The stored context is the one piece of state,
 * shared by the constructor and getOpenId.
 */
package com.tencent.imsdk.android.stat.bugly;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.android.base.IMSDKDB4Login;
import com.tencent.imsdk.android.base.interfaces.IStat;
import com.tencent.imsdk.android.base.stat.IMSDKStatEventParams;
import com.tencent.imsdk.android.base.stat.IMSDKStatUserAttribute;
import com.tencent.imsdk.android.tools.InnerStat;
import com.tencent.imsdk.android.tools.T;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.util.HashMap;
import java.util.Map;

public class BuglyStat implements IStat {

    /**
     * Assigned once in the constructor. getOpenId needs it to look up the stored login openId and
     * falls back to an empty id without it.
     */
    private Context mCtx;

    public BuglyStat(Context context) {

        IMLogger.d("BuglyStat init...");
        // On a newly constructed instance the field is still null, so the setup below runs.
        if (mCtx == null) {
            mCtx = context;

            new InnerStat.Builder(context, "2.0.2", CrashReport.getBuglyVersion(context));

            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mCtx.getApplicationContext());
            // The delay value is in milliseconds, so reporting waits 5 seconds after
            // initialization.
            strategy.setAppReportDelay(5000);

            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                // 获取崩溃时自定义信息
                @Override
                public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage,
                                                                           String errorStack) {
                    String typeName = "unknown";
                    // The label is used only in the log line below; for example, crashType 2 logs
                    // "JAVA_NATIVE", and any value outside 0 to 3 logs "unknown".
                    switch (crashType) {
                        case 0:
                            typeName = "JAVA_CRASH";
                            break;
                        case 1:
                            typeName = "JAVA_CATCH";
                            break;
                        case 2:
                            typeName = "JAVA_NATIVE";
                            break;
                        case 3:
                            typeName = "JAVA_U3D";
                            break;
                        default:
                            typeName = "unknown";
                            break;
                    }
                    IMLogger.w("Crash Happen Type:" + crashType + " TypeName:" + typeName);
                    IMLogger.w("errorType:" + errorType);
                    IMLogger.w("errorMessage:" + errorMessage);
                    IMLogger.w("errorStack:" + errorStack);

                    // Starts from whatever map the base callback supplies and swaps in an empty
                    // HashMap when it is null, so the put below cannot hit a null map. The
                    // returned entries travel with the crash report as custom data.
                    Map<String, String> ret = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                    if (ret == null)
                        ret = new HashMap<>();

                    ret.put("extmsg", "The Extre Message");

                    return ret;
                }
            });

            // 确保bugly 的 bugly-version 有值，优先使用 BUGLY_APP_VERSION 元数据，否则使用 versionName.versionCode
            if (mCtx != null) {

                String buglyAppVersion = T.Meta.readFromApplication(mCtx, "BUGLY_APP_VERSION", "");

                // A non-empty BUGLY_APP_VERSION meta-data value wins; otherwise a version such as
                // "2.3.15" is built from the package's versionName and versionCode.
                if (!T.ckIsEmpty(buglyAppVersion)) {
                    strategy.setAppVersion(buglyAppVersion);
                    IMLogger.d("BuglyStat setAppVersion mBuglyAppVersion : " + buglyAppVersion);
                } else {
                    String defaultVersion = getAppVersionNameAndCode(mCtx);
                    strategy.setAppVersion(defaultVersion);
                    IMLogger.d("BuglyStat setAppVersion defaultVersion : " + defaultVersion);
                }

                // The strategy, including the version and callback, is read at initialization, so
                // all of its settings must be made before this call.
                CrashReport.initCrashReport(mCtx.getApplicationContext(), strategy);

                // The user id is set after initialization, taken from the login store, and is an
                // empty string when no openId is stored.
                String openId = getOpenId();
                CrashReport.setUserId(openId);
                IMLogger.d("BuglyStat setUserId with : " + openId);

            } else {
                IMLogger.w("BuglyStat context is null, please check");
            }
        }
    }

    /**
     * Returns versionName + "." + versionCode when the code is non-zero; for example, "2.3" and 15
     * give "2.3.15". An empty name gives "1.0" with no code appended, including when the package
     * lookup fails and the name stays "".
     */
    public String getAppVersionNameAndCode(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = "";
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            IMLogger.d(" getAppVersionNameAndCode exception = " + e.getMessage());
        }

        if (T.ckIsEmpty(name)) {
            name = "1.0";
            IMLogger.e(" BuglyStat versionName is null,plz check! ");
        } else if (code != 0) {
            name += "." + code;
        }
        return name;
    }

    @Override
    public void setAttribute(String type, IMSDKStatUserAttribute attribute) {
        IMLogger.d(type + " is not exist, check your type again");
        // Only "setUserId" is handled. The attribute argument is ignored, and the id is re-read
        // from login storage, so calling this after a login refreshes the reporter's user id.
        if ("setUserId".equals(type)) {

            IMLogger.d("BuglyStat setUserId ...");
            String openId = getOpenId();
            CrashReport.setUserId(openId);
            IMLogger.d("BuglyStat setUserId with : " + openId);
        } else {
            IMLogger.d("BuglyStat setAttribute with type : " + type + " not support");
        }
    }

    @Override
    public <T> T getAttribute(Class<?> clzz, String type, Object... attributes) {

        IMLogger.d(type + " is not exist, check your type again");

        // Always returns null, whatever class or type is asked for.
        return null;
    }

    @Override
    public void reportEvent(String type, IMSDKStatEventParams extensions) {

        // Events are only logged and are not forwarded to the crash reporter.
        IMLogger.d(type + " is not exist, check your type again");
    }

    private String getOpenId() {

        String openId = null;
        if (mCtx != null) {
            openId = IMSDKDB4Login.getOpenId(mCtx);
        }
        IMLogger.d("openId is : " + openId);
        // A missing openId becomes "", so CrashReport.setUserId is never handed null from here.
        if (openId == null) {
            openId = "";
        }

        return openId;
    }
}

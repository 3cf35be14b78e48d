/*
 * Reads string values from the application's manifest meta-data. InitActivity must run first to
 * store a Context in the single static instance. Every getter goes through GetConfigMetaData,
 * which looks the key up through that Context's package manager; each named getter only fixes the
 * key.
 */
package com.tencent.tmgp.cf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ConfigSetting {
    static String TAG = "ConfigSetting";

    /**
     * Set only by InitActivity. While it is null, GetConfigMetaData throws a NullPointerException
     * inside its try, which is caught and yields null.
     */
    Context mCurrentActivity;


    private static ConfigSetting sInstance = new ConfigSetting();

    public static void InitActivity(Context a) {
        sInstance.mCurrentActivity = a;
    }

    //QQ AppID

    public static String GetConfigMetaDataQQAppId() {
        return ConfigSetting.GetConfigMetaData("setting_qqappid");
    }


    //QQ appkey

    public static String GetConfigMetaDataQQAppKey() {
        return ConfigSetting.GetConfigMetaData("setting_qqappkey");
    }

    //WX appid

    public static String GetConfigMetaDataWXAppId() {
        return ConfigSetting.GetConfigMetaData("setting_wxappid");
    }

    //MSDK key


    public static String GetConfigMetaDataMSDKKey() {
        return ConfigSetting.GetConfigMetaData("setting_msdkkey");
    }

    //OfferId
    public static String GetConfigMetaDataOfferId() {
        return ConfigSetting.GetConfigMetaData("setting_offerid");
    }


    /**
     * Returns null and logs an error when the lookup throws, there is no meta-data, the key is
     * absent or the value is not a string.
     */
    public static String GetConfigMetaData(String key) {
        String resValue = null;
        try {
            ApplicationInfo appInfo = sInstance.mCurrentActivity.getPackageManager()
                    .getApplicationInfo(sInstance.mCurrentActivity.getPackageName(),
                            PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            if (appInfo != null && appInfo.metaData != null) {
                resValue = appInfo.metaData.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resValue == null) {
            Log.e(TAG, "fail to GetConfigMetaData for key " + key);
        } else {
            Log.d(TAG, "success to GetConfigMetaData for key: " + key);
        }
        return resValue;
    }


}

// Stand-in for the IMSDK core's push plug-in base (com.tencent.imsdk.android.base.push.IMSDKPushBase).
package com.tencent.imsdk.android.base.push;

import android.content.Context;

import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;

import java.util.List;

public abstract class IMSDKPushBase {
    protected Context mCtx;

    public IMSDKPushBase(Context context) {
        mCtx = context;
    }

    public abstract void registerPush(String registerName, IMSDKResultListener<IMSDKResult> listener);

    public abstract void unregisterPush(String registerName, IMSDKResultListener<IMSDKResult> listener);

    public abstract void setTags(List<String> tags, IMSDKResultListener<IMSDKResult> listener);

    public abstract void deleteTags(List<String> tags, IMSDKResultListener<IMSDKResult> listener);
}

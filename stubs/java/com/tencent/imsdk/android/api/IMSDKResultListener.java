// Stand-in for the IMSDK core's callback (com.tencent.imsdk.android.api.IMSDKResultListener).
package com.tencent.imsdk.android.api;

public interface IMSDKResultListener<T> {
    void onResult(T result);
}

/*
 * Firebase token-refresh callback that reads the new default-instance token and only logs it,
 * storing nothing.
 */
package com.tencent.imsdk.android.push.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tencent.imsdk.android.tools.log.IMLogger;

public class IMSDKFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    public void onTokenRefresh()
    {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        IMLogger.d("Refreshed token: " + refreshedToken);
    }
}

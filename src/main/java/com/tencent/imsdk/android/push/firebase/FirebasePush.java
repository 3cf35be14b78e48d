/*
 * Registers a separate Firebase app under the fixed name "IMSDK", reads that app's push token, and
 * hands it to the listener as a small JSON string. It also subscribes or unsubscribes FCM topics
 * from a tag list. setTags and deleteTags share handleFCMTopic, and a boolean picks the direction.
 * Every outcome goes to the optional listener as an IMSDKResult, and 11 is the code used for
 * errors.
 */
package com.tencent.imsdk.android.push.firebase;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.base.push.IMSDKPushBase;
import com.tencent.imsdk.android.tools.InnerStat;
import com.tencent.imsdk.android.tools.T;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.util.List;

//
// Firebase's interfaces implementation
//

public class FirebasePush extends IMSDKPushBase
{
    // firebase register name
    private static final String IMSDK_LABEL = "IMSDK";
    /**
     * Built once in the constructor and reused, so each registerPush call reports one stat event
     * tagged "registerPush".
     */
    private InnerStat.Builder mSTBuilder;

    public FirebasePush(Context context)
    {
        super(context);
        this.mCtx = context;

        // The stat builder gets version "2.0.0" and the Play services version code as a string.
        this.mSTBuilder = new InnerStat.Builder(context, "2.0.0", String.valueOf(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE));
    }

    @Override
    public void registerPush(String registerName, IMSDKResultListener<IMSDKResult> listener)
    {
        mSTBuilder.setMethod("registerPush").create().reportEvent();

        IMSDKResult result;
        FirebaseOptions fo = FirebaseOptions.fromResource(mCtx);

        List<FirebaseApp> firebaseApps = FirebaseApp.getApps(mCtx);
        // The scan lets initializeApp run only once per process, because initialising an already
        // existing Firebase app name throws.
        boolean isNotContainIMSDK = true;
        for (FirebaseApp app : firebaseApps)
        {
            if (IMSDK_LABEL.equals(app.getName()))
            {
                isNotContainIMSDK = false;
            }
        }

        try
        {
            if (isNotContainIMSDK)
            {
                FirebaseApp.initializeApp(mCtx, fo, IMSDK_LABEL);
            }

            // The token comes from the named "IMSDK" app, not the default app, and it can be null
            // if no token exists yet.
            String token = FirebaseInstanceId.getInstance(FirebaseApp.getInstance(IMSDK_LABEL)).getToken();
            result = new IMSDKResult(1, 1);
            // For example, token abc gives {"token":"abc"}, and a null token gives {"token":null}
            // with no quotes.
            result.retExtraJson = "{\"token\":" + (token == null ? "null" : "\"" + token + "\"") + "}";

        }
        catch (Exception ex)
        {
            IMLogger.e("init firebase error : " + ex.getMessage());

            // Any exception from option loading, initialisation or the token read ends up here,
            // always with code 11 and the same fixed message about string resources.
            result = new IMSDKResult(11, 11, "arguments like 'google_api_key' in string.xml not set");
        }

        // The listener is optional, and the result is still computed when it is null.
        if (listener != null)
        {
            listener.onResult(result);
        }
    }

    @Override
    public void unregisterPush(String registerName, IMSDKResultListener<IMSDKResult> listener)
    {

    }

    @Override
    public void setTags(List<String> tags, IMSDKResultListener<IMSDKResult> listener)
    {
        handleFCMTopic(false, tags, listener);
    }

    @Override
    public void deleteTags(List<String> tags, IMSDKResultListener<IMSDKResult> listener)
    {
        handleFCMTopic(true, tags, listener);
    }

    /**
     * isDel picks unsubscribe (true) or subscribe (false) for every tag in order. The result
     * reflects the token state, not per-topic success.
     */
    private void handleFCMTopic(boolean isDel, List<String> tags, IMSDKResultListener<IMSDKResult> listener)
    {
        IMSDKResult result = null;
        if (tags != null && tags.size() > 0)
        {
            IMLogger.d("tags size = " + tags.size() + (isDel ? ", delete topic" : ", subscribe topic"));

            // This token comes from the default Firebase instance, not the "IMSDK" app set up by
            // registerPush.
            String token = FirebaseInstanceId.getInstance().getToken();

            try
            {
                for (String tag : tags)
                {
                    if (isDel)
                    {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(tag);
                    }
                    else
                    {
                        FirebaseMessaging.getInstance().subscribeToTopic(tag);
                    }

                }

                // The topic calls above have already been issued whichever branch runs here, so
                // code 9999 only reports the token state.
                if (T.ckIsEmpty(token))
                {
                    result = new IMSDKResult(9999, 0, "register token is null");
                }
                else
                {
                    result = new IMSDKResult(1);
                }
            }
            catch (IllegalArgumentException e)
            {
                // An exception stops the loop partway, so tags before the failing one stay
                // changed, and the exception message is passed through with code 11.
                result = new IMSDKResult(11, 11, e.getMessage());
            }
        }
        else
        {
            IMLogger.d("tags is empty or null");

            // Both a null list and an empty list get this code-11 result.
            result = new IMSDKResult(11, 11, "tags should not empty or null");
        }

        if (listener != null)
        {
            listener.onResult(result);
        }
    }
}

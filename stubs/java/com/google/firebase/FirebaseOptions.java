// Stand-in for Firebase's app options (com.google.firebase.FirebaseOptions): the app id and API key,
// read from the app's string resources google_app_id and google_api_key.
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

public final class FirebaseOptions {
    private final String applicationId;
    private final String apiKey;

    private FirebaseOptions(String applicationId, String apiKey) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
    }

    /** Null when the resources lack google_app_id or google_api_key. */
    public static FirebaseOptions fromResource(Context context) {
        String applicationId = readString(context, "google_app_id");
        String apiKey = readString(context, "google_api_key");
        // Firebase returns null only when google_app_id is missing; this stub also needs
        // google_api_key.
        if (TextUtils.isEmpty(applicationId) || TextUtils.isEmpty(apiKey)) {
            return null;
        }
        return new FirebaseOptions(applicationId, apiKey);
    }

    private static String readString(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : res.getString(id);
    }
}

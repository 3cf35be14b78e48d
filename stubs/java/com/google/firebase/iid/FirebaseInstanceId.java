// Stand-in for Firebase's instance ID (com.google.firebase.iid.FirebaseInstanceId): one token per
// app, made once and kept. As with Firebase, the first getToken starts making it and returns null;
// the token is there once the main looper has run that work.
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseInstanceId {
    private static final Map<FirebaseApp, FirebaseInstanceId> INSTANCES = new WeakHashMap<FirebaseApp, FirebaseInstanceId>();

    private String mToken;
    private boolean mMaking;

    public static FirebaseInstanceId getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
        FirebaseInstanceId iid = INSTANCES.get(app);
        if (iid == null) {
            iid = new FirebaseInstanceId();
            INSTANCES.put(app, iid);
        }
        return iid;
    }

    public synchronized String getToken() {
        if (mToken == null && !mMaking) {
            mMaking = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Unlike Firebase, the token is random and made here rather than issued by its
                    // servers, and no onTokenRefresh follows.
                    String token = newId(8) + ":" + newId(105);
                    synchronized (FirebaseInstanceId.this) {
                        mToken = token;
                    }
                }
            });
        }
        return mToken;
    }

    private static String newId(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}

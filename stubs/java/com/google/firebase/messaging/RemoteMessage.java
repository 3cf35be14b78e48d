// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging.RemoteMessage):
// the message's extras as Firebase delivers them.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Has no getters, unlike Firebase's RemoteMessage.
 */
public class RemoteMessage {
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }
}

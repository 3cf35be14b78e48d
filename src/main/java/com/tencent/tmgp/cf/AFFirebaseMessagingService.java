/*
 * Receives Firebase Cloud Messaging pushes through the platform service and drops every message
 * without acting on it.
 */
package com.tencent.tmgp.cf;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AFFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // incoming messages are ignored
    }
}

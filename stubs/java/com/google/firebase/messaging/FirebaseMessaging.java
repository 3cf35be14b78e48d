// Stand-in for Firebase Cloud Messaging's topics (com.google.firebase.messaging.FirebaseMessaging):
// the default app's subscribed topics, kept here; topic names are checked.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * Keeps each app's topics in an in-memory set and only logs each change, whereas Firebase Cloud
 * Messaging sends every subscribe and unsubscribe to its servers.
 */
public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final String TOPICS_PREFIX = "/topics/";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final Map<FirebaseApp, FirebaseMessaging> INSTANCES = new WeakHashMap<FirebaseApp, FirebaseMessaging>();

    private final Set<String> mTopics = new LinkedHashSet<String>();

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        FirebaseMessaging messaging = INSTANCES.get(app);
        if (messaging == null) {
            messaging = new FirebaseMessaging();
            INSTANCES.put(app, messaging);
        }
        return messaging;
    }

    public synchronized void subscribeToTopic(String topic) {
        topic = checkTopic(topic);
        mTopics.add(topic);
        Log.d(TAG, "subscribed to " + topic + ", topics " + mTopics);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topic = checkTopic(topic);
        mTopics.remove(topic);
        Log.d(TAG, "unsubscribed from " + topic + ", topics " + mTopics);
    }

    private static String checkTopic(String topic) {
        if (topic != null && topic.startsWith(TOPICS_PREFIX)) {
            topic = topic.substring(TOPICS_PREFIX.length());
        }
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        return topic;
    }
}

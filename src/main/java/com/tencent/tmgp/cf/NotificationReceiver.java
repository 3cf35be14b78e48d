/*
 * Turns an alarm broadcast into a posted notification. onReceive reads the id and message extras
 * and titles the notification with the app's label. It posts through NotificationManager under
 * that id, so a later broadcast with the same id replaces the earlier notification. On API 26 and
 * above it first creates the channel the builder requires. When the package has a launch activity,
 * tapping the notification opens it, and auto-cancel removes the notification.
 */
package com.tencent.tmgp.cf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Answers the alarms AFMainActivity.AddDelayedNotification sets: posts the message as a
 * notification under the alarm's id, which opens the game when tapped.
 */
public class NotificationReceiver extends BroadcastReceiver {
    static final String EXTRA_ID = "notification_id";
    static final String EXTRA_MSG = "notification_msg";
    static final String CHANNEL_ID = "game_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra falls back to 0, so all such broadcasts share one notification slot
        // and replace each other.
        int id = intent.getIntExtra(EXTRA_ID, 0);
        String msg = intent.getStringExtra(EXTRA_MSG);
        Log.i("NotificationReceiver", "Posting notification " + id + ": " + msg);

        CharSequence title = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists leaves it in place, so this can run on
            // every delivery instead of once at startup.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // The notification id is also the PendingIntent request code, so notifications with
            // different ids keep distinct pending intents; FLAG_IMMUTABLE stops the receiver of
            // the intent from altering it.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true);
        nm.notify(id, builder.build());
    }
}

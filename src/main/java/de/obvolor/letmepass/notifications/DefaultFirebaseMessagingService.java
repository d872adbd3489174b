/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message is logged, and if it carries a
 * notification payload it is shown as a high-priority system notification. Tapping that
 * notification opens an activity built from the message's data map. A token refresh only resets
 * the "isRegistered" flag in the default shared preferences.
 */
package de.obvolor.letmepass.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.IntentBuilder;

public class DefaultFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessaging";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        _sendNotification(remoteMessage);
    }

    /**
     * Called when a new token is generated or the token is refreshed.
     */
    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);

        // Mark as unregistered so the new token gets registered again
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor preferencesEditor = mPreferences.edit();
        preferencesEditor.putBoolean("isRegistered", false);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so this callback does not block on I/O.
        preferencesEditor.apply();
    }

    private void _sendNotification(RemoteMessage remoteMessage) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // This one id serves as the builder's channel and, from Android O, as both the created
        // channel's id and its name. The two must match, or the notification is not shown on those
        // versions.
        String channelId = "default";

        // Code to open App when tapping on notification
        Log.d(TAG, "DataPayload of Message: " + remoteMessage.getData().toString());
        // The current time in milliseconds is used twice: as a per-message action string and, cast
        // to int below, as the notification id.
        long notificationId = System.currentTimeMillis();
        Intent intent = IntentBuilder.createNotificationIntent(this, remoteMessage.getData());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // PendingIntent treats intents that differ only in extras as equal. With the fixed request
        // code 0 and FLAG_UPDATE_CURRENT, a new message would then overwrite the extras of earlier
        // notifications, and the unique action keeps each one separate.
        intent.setAction("" + notificationId);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, /* Request code */
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Data-only messages skip this block, so nothing is shown for them, although the pending
        // intent above has already been built.
        if (remoteMessage.getNotification() != null) {
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.haken)
                            .setContentTitle(remoteMessage.getNotification().getTitle())
                            .setContentText(remoteMessage.getNotification().getBody())
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setDefaults(23);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channel human readable title
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                // Re-creating an existing channel does not change its importance, so repeating
                // this for every message keeps the settings from the first creation.
                notificationManager.createNotificationChannel(channel);
            }

            // The cast keeps only the low 32 bits of the millisecond timestamp.
            notificationManager.notify((int) notificationId /* ID of notification */, notificationBuilder.build());
        }
    }
}

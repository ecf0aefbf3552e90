/*
 * Handles push messages and the push token. When a data message arrives, onMessageReceived reads a
 * notification id from its JSON "message" field. It then builds a tap intent whose target depends
 * on whether MainActivity is active, and posts a notification on a channel named after the app.
 * requestToken initializes Firebase, fetches the instance id asynchronously and stores the token
 * on ConsumerApi, then sets its ready flag whether or not a token was obtained.
 */
package net.melronex.himenu.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.api.ConsumerApi;

import androidx.core.app.NotificationCompat;

import app.task.internal.Task;
import app.task.internal.TaskExecutors;
import app.task.internal.TaskListener;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.scenes.MainActivity;
import net.melronex.himenu.ui.scenes.menu.MenuNotificationsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingServiceHelper extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payloads are handled, and a message with an empty data map posts nothing.
        if (remoteMessage.getData().size() > 0) {
            String message = remoteMessage.getData().get("message");
            // The message's uid is used both as the notification id and as the PendingIntent
            // request code. Messages with different uids therefore stay separate, while a repeated
            // uid replaces the earlier notification. A missing, null or unparsable uid leaves the
            // value at 0.
            int notificationId = 0;
            try {
                JSONObject obj = new JSONObject(message);
                if (obj.has("uid") && !obj.isNull("uid")) {
                    notificationId = obj.getInt("uid");
                }
            }
            catch (JSONException e) {
                Log.e(FirebaseMessagingServiceHelper.class.getName(), "Unable to get notification id: " + e, e);
            }
            Intent intent;
            // While the main screen is active, the raw JSON goes straight to the notifications
            // screen. Otherwise the main activity is started with the go_to_notification flag
            // instead of the message.
            if (MainActivity.isActive) {
                intent = new Intent(this, MenuNotificationsActivity.class);
                intent.putExtra("notification", message);
            } else {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("go_to_notification", true);
            }
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code, so a reused id opens the latest message.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The app name serves as both the channel id and the channel name.
            final String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher); /*Notification icon image*/
            notificationBuilder.setContentTitle(getString(R.string.app_name)); /*Notification title*/
            // The visible text is the payload's title field, while the notification's title line
            // is always the app name.
            notificationBuilder.setContentText(remoteMessage.getData().get("title")); /*Notification text*/
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // If android Version is Oreo or higher create a notification channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists with the same values does nothing, so
                // repeating this on every message changes nothing.
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(mChannel);
            }

            notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
        }
    }

    public static void requestToken(final Context applicationContext) {
        FirebaseApp.initializeApp(applicationContext);

        Task<InstanceIdResult> tokenTask = FirebaseInstanceId.getInstance().getInstanceId();
        TaskListener<InstanceIdResult> listener = new TaskListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // On failure the token is set to null rather than kept at a previous value.
                if (!task.isSuccessful()) {
                    Log.e(FirebaseMessagingServiceHelper.class.getName(), "Unable to get remote notification token: " + task.getException(), task.getException());
                    ConsumerApi.getInstance().pushToken = null;
                }
                else {
                    String pushToken = task.getResult().getToken();
                    ConsumerApi.getInstance().pushToken = pushToken;
                }
                // This is set in both branches, so ready means the request has finished, not that
                // a token is available.
                ConsumerApi.getInstance().ready = true;
            }
        };
        tokenTask.addOnCompleteListener(TaskExecutors.listenerExecutor, listener);
    }
}

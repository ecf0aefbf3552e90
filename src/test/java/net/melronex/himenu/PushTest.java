/*
 * Robolectric test of push handling: after login the push token that ConsumerApi keeps must equal
 * the one the gateway recorded for the logged-in number. Data messages handed to
 * FirebaseMessagingServiceHelper post notifications whose tap leads to MenuNotificationsActivity.
 * While MainActivity is resumed the tap opens that screen directly; once MainActivity is paused
 * the tap opens MainActivity, which then forwards to it.
 */
package net.melronex.himenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.api.ConsumerApi;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import net.melronex.himenu.ui.scenes.MainActivity;
import net.melronex.himenu.ui.scenes.menu.MenuNotificationsActivity;
import net.melronex.himenu.utils.FirebaseMessagingServiceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 18: the push token and the notifications that data messages post. */
public class PushTest extends AppTestBase {
    @Test
    public void tokenReachesLoginAndMessagesOpenNotifications() {
        // logIn requests the token as the app does, and waits for ConsumerApi.ready
        logIn();
        String token = ConsumerApi.getInstance().pushToken;
        assertNotNull(token);
        // The gateway's record for the login number must hold the same token that ConsumerApi
        // kept.
        assertEquals(token, gateway.pushToken("+393331234567"));

        FirebaseMessagingServiceHelper service = Robolectric.setupService(FirebaseMessagingServiceHelper.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With MainActivity resumed, the tap goes straight to the notifications screen and carries
        // the message JSON unchanged as the notification extra.
        Intent opened = post(service, "7");
        assertEquals(MenuNotificationsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{\"uid\": 7}", opened.getStringExtra("notification"));

        // Pausing MainActivity changes where the next notification's tap leads.
        main.pause();
        opened = post(service, "8");
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // MainActivity, opened by the tap, goes on to the notifications
        MainActivity tapped = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Intent next = shadowOf(tapped).getNextStartedActivity();
        assertEquals(MenuNotificationsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Hands the service a data message with this uid and gives the posted notification's tap. */
    static Intent post(FirebaseMessagingServiceHelper service, String uid) {
        Map<String, String> data = new HashMap<>();
        // The uid is put into the message JSON and later parsed as the notification id, so it must
        // be a decimal integer; the title value should show up as the notification's content text.
        data.put("message", "{\"uid\": " + uid + "}");
        data.put("title", "Your reservation is confirmed");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(Integer.parseInt(uid));
        assertEquals("Your reservation is confirmed", shadowOf(notification).getContentText().toString());
        // The saved intent of the content PendingIntent is the one a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}

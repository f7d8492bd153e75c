/*
 * Drives MyFirebaseMessagingService directly: a built RemoteMessage with and without data, a new
 * token, and a token request expected to fail here, checking the notifications posted and what
 * native code hears.
 */
package com.si.triplei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    private static RemoteMessage message(boolean withData)
    {
        Bundle bundle = new Bundle();
        // The gcm.n keys fill the message's notification part with title, body and click action;
        // the other keys become its data.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "New meeting");
        bundle.putString("gcm.n.body", "Join room 1");
        bundle.putString("gcm.n.click_action", "com.si.triplei.OPEN");
        if (withData) {
            bundle.putString("sender", "alice");
            bundle.putString("request", "join");
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void messageWithDataPostsOneNotificationThatOpensTheClickAction()
    {
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        service.onMessageReceived(message(false));
        // Without data entries no notification is posted, even though the message carries a
        // notification part.
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(message(true));
        assertEquals(1, shadowOf(manager).size());
        // The notification is expected under the fixed id 9999, so a later one would replace it
        // rather than add another.
        Notification notification = shadowOf(manager).getNotification(9999);
        assertEquals("New meeting", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Join room 1", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(service.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The tap intent opens the click action and carries each data entry as a string extra.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.si.triplei.OPEN", open.getAction());
        assertEquals("alice", open.getStringExtra("sender"));
        assertEquals("join", open.getStringExtra("request"));
    }

    @Test
    public void newTokenReachesNativeCode()
    {
        Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity.setNativeMethodInited();
        NativeMethodShadow.calls.clear();
        // A new token goes straight to native code as onGetToken with the token.
        service.onNewToken("t1");
        assertEquals(List.of("onGetToken t1"), NativeMethodShadow.calls);
    }

    @Test
    public void failedTokenRequestSendsNothing() throws Exception
    {
        Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity.setNativeMethodInited();
        NativeMethodShadow.calls.clear();
        PlayerActivity.getToken();
        boolean failed = false;
        // Polls for about five seconds for the failure log, idling the main looper each round in
        // case the listener runs there.
        for (int i = 0; i < 500 && !failed; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            failed = ShadowLog.getLogsForTag("dthPlayer").stream().anyMatch(l -> l.msg.equals("getInstanceId failed"));
        }
        assertTrue(failed);
        // After the failure no onGetToken call is made.
        assertTrue(NativeMethodShadow.calls.isEmpty());
    }
}

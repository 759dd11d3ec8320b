/*
 * Covers push registration, handling of incoming pushes and local notifications. Results are
 * checked in three places: the UnityPlayer stub's message lines, the backend's events list and
 * Robolectric's shadow notification manager. Events are read by index, so each test depends on the
 * order in which the binder sends them.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.push.BaiduPush;
import com.elbelor.sdk.push.PushManager;
import com.elbelor.sdk.unity.android.VPUnityBinder;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends HostTestBase {
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void gcmTokenGoesToTheBackend() throws Exception {
        binder.initGCM("sender");
        await(UnityPlayer.messages, "GCMReceiver.OnRegistered");
        // The GCM stub builds an id from the sender id, a colon and a random UUID, so only the
        // prefix can be checked.
        assertTrue(event(0).getString("token").startsWith("sender:"));
        binder.unregisterPushToken();
        await(UnityPlayer.messages, "GCMReceiver.OnUnregistered");
        // Index 1 is the event after the token registration at index 0.
        assertEquals("unregister", event(1).get("action"));
        binder.registerPushToken("t");
        assertEquals("t", event(2).get("token"));
    }

    @Test
    public void pushManagerHandsOnAllButTheSdksOwnMessages() throws Exception {
        binder.initGCM("sender");
        await(UnityPlayer.messages, "GCMReceiver.OnRegistered");
        PushManager receiver = new PushManager();
        receiver.onReceive(activity, new Intent().putExtra("message_type", "deleted_messages"));
        receiver.onReceive(activity, new Intent().putExtra("message_type", "send_error"));
        receiver.onReceive(activity, new Intent().putExtra("message", "hello"));
        receiver.onReceive(activity, new Intent().putExtra("elbelor", "own"));
        // The three pushes from outside the SDK reach Unity in arrival order, with deleted and
        // error types carrying 0. The intent with the elbelor extra adds no Unity line, and the
        // test expects one notification in all.
        assertEquals("[GCMReceiver.OnRegistered , GCMReceiver.OnDeleteMessages 0, GCMReceiver.OnError 0, GCMReceiver.OnMessage hello]",
                UnityPlayer.messages.toString());
        assertEquals(1, notifications().size());
    }

    @Test
    public void treatPushMessageShowsOnlyTheSdksOwnWhenEnabled() {
        // The color is ARGB. Android reads the vibrate pattern as a delay followed by an on time,
        // so here it is 0 ms wait, then 300 ms of vibration.
        binder.setNotificationLights(0xff00ff00, 100, 200);
        binder.setNotificationVibrate(new long[] {0, 300});
        Bundle own = new Bundle();
        own.putString("title", "Sale");
        own.putString("elbelor", "Half price");
        assertTrue(VPUnityBinder.treatPushMessage(activity, own));
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Sale Half price", shadowOf(notification).getContentTitle() + " " + shadowOf(notification).getContentText());
        assertEquals(0xff00ff00, notification.ledARGB);
        assertEquals(300, notification.vibrate[1]);
        // A bundle without the elbelor key is not one of the SDK's own pushes, so it gives false.
        assertFalse(VPUnityBinder.treatPushMessage(activity, new Bundle()));
        binder.setPushEnable(false);
        assertFalse(binder.isPushEnabled());
        // With push or notifications turned off, the SDK's own push still counts as handled
        // (true). The count at the end shows that no further notification was posted.
        assertTrue(VPUnityBinder.treatPushMessage(activity, own));
        binder.setPushEnable(true);
        binder.setNotificationsEnabled(false);
        assertTrue(VPUnityBinder.treatPushMessage(activity, own));
        binder.setNotificationsEnabled(true);
        assertEquals(1, notifications().size());
    }

    @Test
    public void notificationShowsWithSoundUntilCleared() {
        binder.showNotification(android.R.drawable.stat_notify_chat, "Title", "Text", true);
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Title Text", shadowOf(notification).getContentTitle() + " " + shadowOf(notification).getContentText());
        // defaults is a bit mask, so the check keeps only the DEFAULT_SOUND bit instead of
        // comparing the whole value.
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults & Notification.DEFAULT_SOUND);
        binder.clearAllNotifications();
        assertEquals(0, notifications().size());
    }

    @Test
    public void baiduChannelIdGoesToTheBackend() throws Exception {
        binder.initBaiduPush("key");
        // The Baidu stub derives the channel id only from the package name and the api key, so
        // calling bind again gives the same id the SDK sent.
        assertEquals(BaiduPush.bind(activity, "key"), event(0).get("token"));
    }
}

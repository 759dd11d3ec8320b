/*
 * Broadcast receiver that sorts incoming push intents by their message_type extra.
 * Deleted-messages and send-error types go to the matching callbacks on the static listener.
 * Anything else is first offered to ElbeLor.treatPushMessage and reaches OnMessage only when that
 * returns false. The listener and the notification flag are static, so every receiver instance
 * shares them.
 */
package com.elbelor.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elbelor.sdk.ElbeLor;

/** Receives GCM's intents and hands each to the app's listener, but the SDK's own messages. */
public class PushManager extends BroadcastReceiver {
    private static OnHandleListener listener;
    private static boolean showingNotificationEnabled = true;

    public interface OnHandleListener {
        void OnRegistered();
        void OnUnregistered();
        void OnDeletedMessages();
        void OnSendError();
        void OnMessage(String msg);
    }

    public static void setListener(OnHandleListener handleListener) {
        listener = handleListener;
    }

    public static OnHandleListener getListener() {
        return listener;
    }

    public static void setShowingNotificationEnabled(boolean enabled) {
        showingNotificationEnabled = enabled;
    }

    public static boolean isShowingNotificationEnabled() {
        return showingNotificationEnabled;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("message_type");
        if ("deleted_messages".equals(type)) {
            if (listener != null) listener.OnDeletedMessages();
        } else if ("send_error".equals(type)) {
            if (listener != null) listener.OnSendError();
        } else if (!ElbeLor.treatPushMessage(context, intent.getExtras()) && listener != null) {
            listener.OnMessage(intent.getStringExtra("message"));
        }
    }
}

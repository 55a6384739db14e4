/*
 * Stand-in for the OneSignal SDK's NotificationExtenderService. A push is delivered by starting the
 * app's subclass (declared in the manifest) with an Intent whose String extra "push" holds
 * {"title", "body", "bigPicture", "additionalData": {...}}: the received handler is told, then
 * onNotificationProcessing decides; if it returns false a plain notification is posted. A posted
 * notification's tap starts the same service with action "com.onesignal.OPENED", which hands the
 * push to the opened handler.
 */
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    static final String EXTRA_PUSH = "push";
    static final String ACTION_OPENED = "com.onesignal.OPENED";
    private static final String CHANNEL = "onesignal_push";
    private static int lastNotificationId;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private JSONObject push = new JSONObject();
    private OSNotificationPayload payload = OSNotificationPayload.from(push);

    /** Returns true when the push needs no default notification. */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String json = intent == null ? null : intent.getStringExtra(EXTRA_PUSH);
        if (json != null) {
            try {
                push = new JSONObject(json);
            } catch (JSONException e) {
                throw new IllegalArgumentException("Bad push: " + json, e);
            }
            payload = OSNotificationPayload.from(push);
            OSNotification notification = new OSNotification();
            notification.payload = payload;
            if (ACTION_OPENED.equals(intent.getAction())) {
                OneSignal.opened(notification);
            } else {
                OneSignal.received(notification);
                OSNotificationReceivedResult result = new OSNotificationReceivedResult();
                result.payload = payload;
                if (!onNotificationProcessing(result)) {
                    displayNotification(new OverrideSettings());
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Posts the current push as a notification, after the settings' extender has had its say. */
    protected OSNotificationDisplayedResult displayNotification(OverrideSettings settings) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id;
        synchronized (NotificationExtenderService.class) {
            id = ++lastNotificationId;
        }
        Intent open = new Intent(this, getClass()).setAction(ACTION_OPENED).putExtra(EXTRA_PUSH, push.toString());
        PendingIntent tap = PendingIntent.getService(this, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(payload.title)
                .setContentText(payload.body)
                .setAutoCancel(true)
                .setContentIntent(tap);
        if (settings != null && settings.extender != null) {
            builder = settings.extender.extend(builder);
        }
        manager.notify(id, builder.build());
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = id;
        return result;
    }
}

/*
 * Only logs the additional data of each notification OneSignal reports as received; it shows
 * nothing and changes no state.
 */
package beldedor.solutions.teva.handlers;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;
        Log.i("Marco", "Notificación en MyNotificationReceivedHandler: " + data);
    }
}

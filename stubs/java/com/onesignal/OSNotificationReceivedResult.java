/* Stand-in for the OneSignal SDK: a push handed to NotificationExtenderService. */
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}

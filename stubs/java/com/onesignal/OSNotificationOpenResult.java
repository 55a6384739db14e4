/* Stand-in for the OneSignal SDK: a push the user tapped. */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}

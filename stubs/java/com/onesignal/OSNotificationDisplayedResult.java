/* Stand-in for the OneSignal SDK: the notification that displayNotification posted. */
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}

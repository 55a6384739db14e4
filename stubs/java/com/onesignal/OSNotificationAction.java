/* Stand-in for the OneSignal SDK: what the user did with a push. */
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType {
        Opened
    }

    public ActionType type;
}

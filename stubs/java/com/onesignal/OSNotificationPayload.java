/* Stand-in for the OneSignal SDK: a push's content. */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public String bigPicture;
    public JSONObject additionalData;

    /** From a push as NotificationExtenderService receives it: {"title", "body", "bigPicture",
     *  "additionalData": {...}}, each optional. */
    static OSNotificationPayload from(JSONObject push) {
        OSNotificationPayload p = new OSNotificationPayload();
        p.title = push.isNull("title") ? null : push.optString("title");
        p.body = push.isNull("body") ? null : push.optString("body");
        p.bigPicture = push.isNull("bigPicture") ? null : push.optString("bigPicture");
        p.additionalData = push.optJSONObject("additionalData");
        return p;
    }
}

// Stand-in for the Baidu push SDK's PushManager: the calls are recorded in `calls`; startWork binds at once
// and sends the app the bind result as the broadcast (action ...pushservice.action.RECEIVE) that its
// PushMessageReceiver handles.
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushManager {

    /**
     * The calls made, one line each, e.g. "startWork KEY" or "setTags [V1.0, ...]".
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static BasicPushNotificationBuilder notificationBuilder;

    public static void setDefaultNotificationBuilder(Context context, BasicPushNotificationBuilder builder) {
        notificationBuilder = builder;
        calls.add("setDefaultNotificationBuilder");
    }

    public static void activityStarted(Activity activity) {
        calls.add("activityStarted " + activity.getClass().getSimpleName());
    }

    public static void activityStoped(Activity activity) {
        calls.add("activityStoped " + activity.getClass().getSimpleName());
    }

    public static void setTags(Context context, List<String> tags) {
        calls.add("setTags " + tags);
    }

    /**
     * The ids of the binding follow from the api key and the app, so a device binds the same each time.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        calls.add("startWork " + apiKey);
        String content = "{\"response_params\":{\"appid\":\"" + (apiKey.hashCode() & 0x7fffffff)
                + "\",\"channel_id\":\"" + (context.getPackageName().hashCode() & 0x7fffffff)
                + "\",\"user_id\":\"" + ((apiKey + context.getPackageName()).hashCode() & 0x7fffffff) + "\"}}";
        Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", "method_bind");
        intent.putExtra("error_msg", 0);
        intent.putExtra("content", content.getBytes());
        context.sendBroadcast(intent);
    }
}

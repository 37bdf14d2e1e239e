// Stand-in for the Umeng analytics SDK's MobclickAgent: events and error reports go to android.util.Log;
// the online config is the settings file standin.properties on the classpath (a system property of the
// same name overrides a value).
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static UmengOnlineConfigureListener onlineConfigureListener;

    public static void setSessionContinueMillis(long millis) {
        // sessions are not counted
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event: " + eventId);
    }

    public static void reportError(Context context, String error) {
        Log.e(TAG, "error report: " + error);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume: " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause: " + context.getClass().getSimpleName());
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "kill process");
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        onlineConfigureListener = listener;
    }

    /**
     * Like the SDK, the values arrive later on the main looper, for the listener registered by then.
     */
    public static void updateOnlineConfig(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onlineConfigureListener == null) {
                    return;
                }
                Properties settings = settings();
                JSONObject data = new JSONObject();
                try {
                    for (String key : settings.stringPropertyNames()) {
                        data.put(key, System.getProperty(key, settings.getProperty(key)));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "online config", e);
                }
                onlineConfigureListener.onDataReceived(data);
            }
        });
    }

    /**
     * @return the value of key, or "" when it is not set (as the SDK does)
     */
    public static String getConfigParams(Context context, String key) {
        String value = System.getProperty(key, settings().getProperty(key));
        return value == null ? "" : value;
    }

    private static Properties settings() {
        Properties settings = new Properties();
        InputStream in = MobclickAgent.class.getResourceAsStream("/standin.properties");
        if (in != null) {
            try {
                settings.load(in);
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "standin.properties", e);
            }
        }
        return settings;
    }
}

/*
 * Handles broadcasts from the Baidu push service. onReceive sends MESSAGE actions to
 * processMessage and RECEIVE actions to processReceive, and ignores any other action. A message
 * whose JSON dataType is history goes to processHitoryData, which parses the draw XML and sorts
 * that period's balls. getNotifyMessage then builds the text, and one of two notifyWith helpers
 * posts it through doNotify. When a RECEIVE result reports a successful bind, the device is tagged
 * with version and channel, the app, channel and user ids are stored as preferences, and the
 * active activity is signalled.
 */
package com.os.soft.superlotto.listeners;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.ExceptionHandlingUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.MainTabPageActivity;
import com.os.soft.superlotto.activities.OSFlashActivity;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.features.LtPushMessageFeature;
import com.os.soft.superlotto.utils.OSAppUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
    //Push服务接收客户端发送的各种请求，需要定义Receiver接收这些广播
    private NotificationManager notificationManager = null;

    /**
     * Preference keys under which processReceive stores the three ids returned by a successful
     * push bind.
     */
    private static final String PreferenceKey_AppId = "baidu_push_App_id";
    private static final String PreferenceKey_ChannelId = "baidu_push_Channel_id";
    private static final String PreferenceKey_UserId = "baidu_push_User_id";

    /**
     * Application meta-data key whose value becomes the channel tag sent after binding.
     */
    private static final String Channel_Meta_Key = "UMENG_CHANNEL";


    @Override
    public void onReceive(Context context, Intent intent) {
        // Logs the whole intent as a URI so every incoming broadcast can be traced.
        Log.d(getClass().getSimpleName(), intent.toURI());
        String action = intent.getAction();
        if (action.equals("com.baidu.android.pushservice.action.MESSAGE")) {
            processMessage(context, intent);
        } else if (action.equals("com.baidu.android.pushservice.action.RECEIVE")) {
            processReceive(context, intent);
        }

    }

    private void processMessage(Context context, Intent intent) {
        // The payload is a JSON string in the message_string extra, with string fields message and
        // dataType. An empty or missing payload is ignored without logging.
        String orignMessage = intent.getExtras().getString("message_string");
        if (!TextUtils.isEmpty(orignMessage)) {
            String dataType = null;
            String message = null;
            try {
                JSONObject jsonContent = new JSONObject(orignMessage);
                message = jsonContent.getString("message");
                dataType = jsonContent.getString("dataType");
            } catch (JSONException e) {
                Log.e(getClass().getSimpleName(), "接收推送消息出现异常。", e);
                MobclickAgent.reportError(context, "接收推送消息出现异常。\r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
            }
            if (!AlgorithmicUtils.hasEmpty(message, dataType)) {
                Log.d(getClass().getSimpleName(), "客户端接受到推送消息。 dataType:" + dataType + "\r\n message: " + message);

                // Only the history type is acted on, compared without regard to case. Any other
                // type is logged above and dropped.
                if ("history".equalsIgnoreCase(dataType)) {
                    processHitoryData(context, message);
                }
            } else {
                Log.d(getClass().getSimpleName(), "接受推送消息类型或消息体为空。");
            }
        }
    }

    /**
     * Both branches parse the same XML into period records and per-period ball lists. They differ
     * in whether HistoryData.processNewHistories runs now and in which activity the notification
     * opens.
     */
    private void processHitoryData(Context context, final String historyXml) {
        SharedPreferences sp = context.getSharedPreferences("PelrimexCommonPreferences", Context.MODE_PRIVATE);
        // Notifications are on unless the user has switched the setting off; the flag defaults to
        // true when it was never set.
        final boolean notifyEnabled = sp.getBoolean("settings_notification_enabled", true);

        // When isTopActivity is true, new histories are processed at once and the notification
        // carries the resulting Bundle to MainTabPageActivity. Otherwise nothing is processed
        // here, and the raw XML travels in the notification to OSFlashActivity. With notifications
        // off, the first branch still processes the data while the second does nothing.
        if (OSAppUtils.isTopActivity(context)) {
            Bundle drawnNotifyBundle = HistoryData.processNewHistories(context, historyXml);
            OnlineDataManager.getCurrentPeriodInfo(true);
            // If processNewHistories returns a null Bundle, no notification is posted, even when
            // notifications are enabled.
            if (notifyEnabled && drawnNotifyBundle != null) {
                ArrayList<ContentValues> histories = new ArrayList<ContentValues>();//期次记录
                HashMap<String, ArrayList<ContentValues>> numbers = new HashMap<String, ArrayList<ContentValues>>();//期次对应的红蓝球列表
                HashMap<String, ArrayList<ContentValues>> details = new HashMap<String, ArrayList<ContentValues>>();
                // parseXml fills the three collections passed in. Only the first period record and
                // that period's ball list are used below.
                HistoryData.parseXml(context, historyXml, histories, numbers, details);
                if (histories.size() > 0) {
                    // The first parsed record's period is the key for looking up its balls. If
                    // that period has no balls, no notification is posted.
                    String periodString = histories.get(0).getAsString("period");

                    ArrayList<ContentValues> numbersInPeriod = numbers.get(periodString);

                    if (numbersInPeriod != null && !numbersInPeriod.isEmpty()) {
                        // Sorts by color ignoring case, then by numeric value, so blue balls come
                        // before red and 12 comes after 9, where plain string order would put 12
                        // first. Numbers that fail to parse compare as equal.
                        Collections.sort(numbersInPeriod, new Comparator<ContentValues>() {

                            @Override
                            public int compare(ContentValues lhs, ContentValues rhs) {
                                String col1 = lhs.getAsString("color");
                                String col2 = rhs.getAsString("color");
                                int colRet = col1.compareToIgnoreCase(col2);
                                if (colRet == 0) {
                                    String num1 = lhs.getAsString("number");
                                    String num2 = rhs.getAsString("number");
                                    colRet = 0;
                                    try {
                                        // For 5 and 12 this gives -7, so 5 sorts first.
                                        colRet = Integer.parseInt(num1) - Integer.parseInt(num2);
                                    } catch (Exception e) {
                                    }
                                }
                                return colRet;
                            }
                        });

                        String message = getNotifyMessage(context, periodString, numbersInPeriod);
                        // The tap opens MainTabPageActivity with the Bundle from
                        // processNewHistories as extras.
                        notifyWithPendingBundle(context, message, MainTabPageActivity.class, drawnNotifyBundle);
                    }
                }

            }

        } else {
            if (notifyEnabled) {
                ArrayList<ContentValues> histories = new ArrayList<ContentValues>();//期次记录
                HashMap<String, ArrayList<ContentValues>> numbers = new HashMap<String, ArrayList<ContentValues>>();//期次对应的红蓝球列表
                HashMap<String, ArrayList<ContentValues>> details = new HashMap<String, ArrayList<ContentValues>>();
                // Same parse and sort as the first branch, except that the raw XML rather than a
                // processed Bundle goes with the notification.
                HistoryData.parseXml(context, historyXml, histories, numbers, details);
                if (histories.size() > 0) {
                    String periodString = histories.get(0).getAsString("period");

                    ArrayList<ContentValues> numbersInPeriod = numbers.get(periodString);

                    if (numbersInPeriod != null && !numbersInPeriod.isEmpty()) {
                        Collections.sort(numbersInPeriod, new Comparator<ContentValues>() {

                            @Override
                            public int compare(ContentValues lhs, ContentValues rhs) {
                                String col1 = lhs.getAsString("color");
                                String col2 = rhs.getAsString("color");
                                int colRet = col1.compareToIgnoreCase(col2);
                                if (colRet == 0) {
                                    String num1 = lhs.getAsString("number");
                                    String num2 = rhs.getAsString("number");
                                    colRet = 0;
                                    try {
                                        colRet = Integer.parseInt(num1) - Integer.parseInt(num2);
                                    } catch (Exception e) {
                                    }
                                }
                                return colRet;
                            }
                        });

                        String message = getNotifyMessage(context, periodString, numbersInPeriod);

                        // The tap opens OSFlashActivity with the unprocessed XML under the
                        // HistoryXml extra.
                        notifyWithPendingXml(context, message, OSFlashActivity.class, historyXml);
                    }
                }
            }
        }
    }

    /**
     * Joins the red numbers and the blue numbers, each comma-separated in list order, as
     * reds#blues, then formats that with the period into the notification string resource. For
     * sorted reds 3, 8, 21 and blues 5, 12 the joined text is 3,8,21#5,12. Balls of any other
     * color are left out.
     */
    private String getNotifyMessage(Context context, String periodString, ArrayList<ContentValues> numbersInPeriod) {
        StringBuffer sb = new StringBuffer();
        StringBuffer sbblue = new StringBuffer();
        for (ContentValues number : numbersInPeriod) {
            if ("red".equalsIgnoreCase(number.getAsString("color"))) {
                sb.append(number.getAsString("number"));
                sb.append(',');
            } else if ("blue".equalsIgnoreCase(number.getAsString("color"))) {
                sbblue.append(number.getAsString("number"));
                sbblue.append(',');
            }
        }
        // Drops the trailing comma the loop leaves after the last number of each color.
        sb.deleteCharAt(sb.length() - 1);
        sbblue.deleteCharAt(sbblue.length() - 1);
        sb.append('#');
        sb.append(sbblue);
        String message = context.getResources().getString(R.string.component_winningnotify_message, periodString, sb);
        return message;
    }

    private void notifyWithPendingBundle(Context context, String message, Class<?> clazz, Bundle bundle) {
        Intent notifyParam = new Intent(context, clazz);


        // NEW_TASK is set because the activity is started from a notification rather than from an
        // activity. CLEAR_TOP with SINGLE_TOP reuses a running instance instead of stacking
        // another. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the activity out of the back stack and
        // the recents list.
        notifyParam.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyParam.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        notifyParam.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        notifyParam.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyParam.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        notifyParam.putExtras(bundle);

        // Request code 0 with FLAG_UPDATE_CURRENT means intents for the same activity share one
        // PendingIntent, and its extras are replaced by the latest ones. An older notification
        // therefore also opens with the newest data.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyParam, PendingIntent.FLAG_UPDATE_CURRENT);

        doNotify(context, message, contentIntent);
    }


    private void notifyWithPendingXml(Context context, String message, Class<?> clazz, String xml) {
        Intent notifyParam = new Intent(context, clazz);


        // Uses the same launch flags as notifyWithPendingBundle.
        notifyParam.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyParam.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        notifyParam.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        notifyParam.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyParam.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Carries the draw XML itself, which OSFlashActivity receives under the HistoryXml key.
        notifyParam.putExtra("HistoryXml", xml);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyParam, PendingIntent.FLAG_UPDATE_CURRENT);

        doNotify(context, message, contentIntent);
    }

    private void doNotify(Context context, String message, PendingIntent contentIntent) {
        // Builds the notification with the field-based API: default lights, sound and vibration,
        // dismissed when tapped, and timestamped now. The message serves as ticker and body, and
        // the app name as title.
        Notification notification = new Notification();
        notification.icon = R.drawable.notification_icon;

        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();

        notification.tickerText = message;

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        String title = context.getResources().getString(R.string.app_name);
        notification.setLatestEventInfo(context, title, message, contentIntent);

        // A random id per call means a new notification normally appears alongside earlier ones,
        // since notify replaces a notification only when the id is equal.
        notificationManager.notify(new Random().nextInt(), notification);
    }

    private void processReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        // The result code arrives in the error_msg extra. A missing extra reads as 0, which is
        // treated as success.
        int errorCode = intent.getIntExtra("error_msg", 0);
        if (method.equals("method_bind")) {
            if (errorCode != 0) {
                // 绑定接口，返回0即代表绑定成功，其它返回错误
                Log.e("PelrimexAndroidCommon", "绑定推送失败，返回Code为：" + errorCode);
            } else {
                // Tags need the active activity for its meta-data and application context, so they
                // are set only while one is present. The ids below are saved either way.
                if (AppContext.activeActivity != null) {
                    String Channel_Meta_Value = DataUtils.getApplicationMeta(AppContext.activeActivity, Channel_Meta_Key);
                    List<String> lstTags = new ArrayList<String>();
                    // Three tags are sent: V followed by the version name, V followed by the
                    // version code, and the channel meta value followed by _Channel.
                    lstTags.add("V" + AppContext.getAppVersionName());
                    lstTags.add("V" + AppContext.getAppVersionCode());
                    lstTags.add(Channel_Meta_Value + "_Channel");
                    PushManager.setTags(AppContext.activeActivity.getApplicationContext(), lstTags);
                }
                // The bind response is JSON bytes whose response_params object holds appid,
                // channel_id and user_id. All three are read before any is saved, so one missing
                // field means none is saved and the activity is not signalled.
                String content = new String(intent.getByteArrayExtra("content"));
                try {
                    JSONObject params = new JSONObject(content).getJSONObject("response_params");
                    String appid = params.getString("appid");
                    String channelid = params.getString("channel_id");
                    String userid = params.getString("user_id");
                    DataUtils.savePreference(PreferenceKey_AppId, appid);
                    DataUtils.savePreference(PreferenceKey_ChannelId, channelid);
                    DataUtils.savePreference(PreferenceKey_UserId, userid);
                    // The active activity is told the push start succeeded only after all three
                    // ids are saved.
                    if (AppContext.activeActivity != null) {
                        ((AbstractBaseActivity) AppContext.activeActivity).sendActivityMessage(LtPushMessageFeature.Msg_Id_Start_Success);
                    }
                } catch (JSONException e) {
                    Log.e("OnHistoryReceiveListener::processAction", "接收到绑定成功消息，解析jason串出现异常。", e);
                }
            }
        }
        // Checked separately from the bind branch; a failed set-tags result is only logged.
        if (method.equals("method_set_tags")) {
            if (errorCode != 0) {
                Log.e("OnHistoryReceiveListener::processAction", "设置tag失败。 errorCode: " + errorCode);
            }
        }

    }

}

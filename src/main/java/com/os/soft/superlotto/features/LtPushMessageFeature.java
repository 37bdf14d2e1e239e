/*
 * Ties an activity to the Baidu push service. The constructor sets the notification style, caches
 * the API key and channel from application meta-data, and posts a start request that
 * processMessage passes to tryStartPushService. That method calls PushManager.startWork at most
 * once per five minutes, re-posting the request with the remaining wait when it is called too
 * early. handleIntent reads the bind result from the activity's intent, tags the device with
 * version and channel, stores the returned app, channel and user ids in preferences, and posts a
 * success message; together with the started flag, this makes later start requests do nothing.
 * Keys, timing and both flags are static, so every instance and activity shares them.
 */
package com.os.soft.superlotto.features;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.baidu.android.pushservice.BasicPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.feature.Feature;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.DataUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LtPushMessageFeature extends Feature {
	/**
	 * Preference keys under which the bind result ids are saved and read back by the getters.
	 */
	private static final String PreferenceKey_AppId = "baidu_push_App_id";
	private static final String PreferenceKey_ChannelId = "baidu_push_Channel_id";
	private static final String PreferenceKey_UserId = "baidu_push_User_id";
	/**
	 * Application meta-data names read in the constructor; their values are cached in the static
	 * fields below.
	 */
	private static final String Baidu_Api_Key = "BAIDU_API_KEY";
	private static final String Channel_Meta_Key = "UMENG_CHANNEL";

	/**
	 * Read once and shared by all instances; while the key is still null, each new constructor
	 * reads the meta-data again.
	 */
	private static String Baidu_Api_Key_Value = null;
	private static String Channel_Meta_Value = null;
	// 控制连接时间的频度
	private static long lastTryConnect = 0;
	/**
	 * Five minutes (300000 ms) is the minimum gap between startWork calls; lastTryConnect above
	 * holds the time of the last call.
	 */
	private static final long ConnectPushTimeOut = 5 * 60 * 1000; // pushTimeOut
																	// in
																	// 5
																	// minutes

	public LtPushMessageFeature(AbstractBaseActivity act) {
		super(act);
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder();
		// Notifications play the default sound and vibration and are removed when tapped.
		builder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		builder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		//设置通知栏小图标IconId,
        builder.setStatusbarIcon(R.drawable.notification_icon);
        
		PushManager.setDefaultNotificationBuilder(act, builder);
		// Without an API key the feature disables itself and returns before the start request is
		// posted.
		if (Baidu_Api_Key_Value == null) {
			Baidu_Api_Key_Value = DataUtils.getApplicationMeta(act,
					Baidu_Api_Key);
			if (Baidu_Api_Key_Value == null) {
				enabled = false;
				AndroidUtils.Toast("声明了百度推送功能，但是没有百度推送必须的：Api_Key，请在Meta-Data中声明:"+Baidu_Api_Key);
				return;
			}
		}
		if(Channel_Meta_Value==null){
			Channel_Meta_Value = DataUtils.getApplicationMeta(act,
					Channel_Meta_Key);
		}
		// Posts the start request; processMessage handles this id by calling tryStartPushService.
		targetActivity.sendActivityMessage(Msg_Id_Try_Start_Push_Service);
	}

	/**
	 * tryStartPushService stops calling startWork only when both flags are true. pushStarted is
	 * set after startWork, and pushSuccess only when the success message arrives.
	 */
	private static boolean pushStarted = false;
	private static boolean pushSuccess = false;
	public static final int Msg_Id_Try_Start_Push_Service = 99889;
	public static final int Msg_Id_Start_Success = 99890;

	@Override
	public void onStart() {
		// The intent's extras are removed for the duration of activityStarted and put back
		// afterwards, so the push library sees the intent without them while the activity keeps
		// them.
		Bundle bundle = targetActivity.getIntent().getExtras();
		if (bundle != null) {
			targetActivity.getIntent().replaceExtras((Bundle) null);
		}
		PushManager.activityStarted(targetActivity);
		if (bundle != null) {
			targetActivity.getIntent().putExtras(bundle);
		}
	}

	@Override
	public void onStop() {
		// Same removal and restoring of extras around activityStoped as in onStart.
		Bundle bundle = targetActivity.getIntent().getExtras();
		if (bundle != null) {
			targetActivity.getIntent().replaceExtras((Bundle) null);
		}
		PushManager.activityStoped(targetActivity);
		if (bundle != null) {
			targetActivity.getIntent().putExtras(bundle);
		}
	}

	@Override
	public int getFeatureType() {
		return LtFeatureType.PushMessageFeature;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		handleIntent(targetActivity.getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		// The new intent replaces the activity's own, so later getIntent calls, including those in
		// onStart and onStop, see it.
		targetActivity.setIntent(intent);
		handleIntent(intent);
	}

	// 处理绑定结果的消息。
	private void handleIntent(Intent intent) {
		if (intent == null)
			return;
		// A null intent or empty action is ignored; only the RECEIVE action is acted on.
		String action = intent.getAction();
		if (AlgorithmicUtils.isEmpty(action))
			return;
		if (action.equals("com.baidu.android.pushservice.action.RECEIVE")) {
			String method = intent
					.getStringExtra("method");
			int errorCode = intent.getIntExtra(
					"error_msg", 0);
			// A bind with error code 0 tags the device; version name 2.1, code 21 and channel abc
			// give the tags V2.1, V21 and abc_Channel.
			if (method.equals("method_bind")
					&& errorCode == 0) {
				List<String> lstTags = new ArrayList<String>();
				lstTags.add("V" + AppContext.getAppVersionName());
				lstTags.add("V" + AppContext.getAppVersionCode());
				lstTags.add(Channel_Meta_Value+"_Channel");
				PushManager.setTags(targetActivity.getApplicationContext(), lstTags);
				
				// The bind content is JSON whose response_params object holds appid, channel_id
				// and user_id; a parse failure is only logged, and the success message below is
				// still posted.
				String content = new String(intent
						.getByteArrayExtra("content"));
				JSONObject jsonContent;
				try {
					jsonContent = new JSONObject(content).getJSONObject("response_params");
					String appid=jsonContent.getString("appid");
					String channelid=jsonContent.getString("channel_id");
					String userid=jsonContent.getString("user_id");

					DataUtils.savePreference(PreferenceKey_AppId, appid);
					DataUtils.savePreference(PreferenceKey_ChannelId, channelid);
					DataUtils.savePreference(PreferenceKey_UserId, userid);
				} catch (JSONException e) {
					Log.e("LtPushMessageFeature::handleIntent",
							"接收到绑定成功消息，解析jason串出现异常。", e);
				}
				targetActivity.sendActivityMessage(Msg_Id_Start_Success);
			}
			// For tag results, only a non-zero error code is acted on, and it is logged.
			if (method.equals("method_set_tags")) {
				if (errorCode != 0) {
					Log.e("LtPushMessageFeature::handleIntent", "设置tag失败！ errorCode: "+errorCode);
				}
			}
		} else if (action.equals("com.baidu.android.pushservice.action.MESSAGE")) {
		}
	}

	/**
	 * Returns the id saved on the last successful bind, or an empty string if none was saved.
	 */
	public String getPushAppId() {
		return DataUtils.getPreference(PreferenceKey_AppId, "");
	}

	public String getPushChannelId() {
		return DataUtils.getPreference(PreferenceKey_ChannelId, "");
	}

	public String getPushUserId() {
		return DataUtils.getPreference(PreferenceKey_UserId, "");
	}

	

	@Override
	public void processMessage(Message msg) {
		// Dispatches on msg.what: the start request runs tryStartPushService when the key is
		// present, the success message sets pushSuccess, and any other id is only logged.
		if(msg.what==Msg_Id_Try_Start_Push_Service){
			if (!AlgorithmicUtils.isEmpty(Baidu_Api_Key_Value)) {
				tryStartPushService();
			}else {
				Log.d("PelrimexAndroidCommon", "收到消息，但是百度ApiKey没有找到，无法启动推送服务！");
			}
		}else if(msg.what == Msg_Id_Start_Success){
			pushSuccess = true;
			Log.d("PelrimexAndroidCommon", "收到消息，标记服务启动已经成功。");
		}else{
			Log.d("PelrimexAndroidCommon", "收到消息，并非启动push服务的消息。忽略之。");
		}
	}
	
	private void tryStartPushService(){
		try {
		if (!pushStarted || !pushSuccess) {
			if (AlgorithmicUtils.isEmpty(Baidu_Api_Key_Value)) {
				Log.e("PelrimexAndroidCommon", "BaiduApiKey is empty, Could Not Start Push Service.");
				return;
			}
			// Throttle: within five minutes of the last attempt, the request is re-posted for the
			// remaining time; an attempt 2 minutes ago gives a 3-minute delay.
			if (System.currentTimeMillis() - lastTryConnect < ConnectPushTimeOut) {
				targetActivity.sendActivityMessageDelay(Msg_Id_Try_Start_Push_Service,
						ConnectPushTimeOut
								- (System.currentTimeMillis() - lastTryConnect));
				return;
			}
			lastTryConnect = System.currentTimeMillis();
			// pushStarted is set only after startWork returns. An exception is caught and logged,
			// leaving the flag false and lastTryConnect already updated.
			PushManager.startWork(targetActivity.getApplicationContext(),
					0, Baidu_Api_Key_Value);
			pushStarted = true;
			return;
		}
	} catch (Exception e) {
		Log.e("PelrimexAndroidCommon",
				"Error occurs while Binding Push Service:", e);
	}
	}
	
	private static PushMessageHandler handler = null;
	/**
	 * The handler is static, so setting it from any instance replaces it for all of them.
	 */
	public void setPushMessageHandler(PushMessageHandler handler){
		LtPushMessageFeature.handler = handler;
	}
	/**
	 * Callback that receives a push message's title and content.
	 */
	public static interface PushMessageHandler{
		public void handleMessage(String title,String content);
	}
}

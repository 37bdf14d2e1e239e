/*
 * Configures the social-sharing SDK for one share action and opens its platform picker. Each
 * public doShare overload feeds setShareContent a different mix of caption, text, link and
 * picture. setShareContent registers a handler for each platform, resolves the link and the image,
 * builds one content object per platform, and reports the outcome to the first listener.
 * buildShareUrl makes a link by encrypting data and appending it to the server's share address.
 */
package com.os.soft.superlotto.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ImageUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.net.URLEncoder;

/**
 * 社交平台分享工具
 */
public class ShareUtils {

	/**
	 * Called with true when the share finished with code 200, and false otherwise.
	 */
	public static interface OnShareListener {
		void onComplete(boolean success);
	}

	public static void doShare(Activity activity, String title, String url, OnShareListener ... onShareListeners) {
		// Here url goes into the jsonObject slot, so it is encrypted into a share link by
		// buildShareUrl instead of being used as the link itself.
		setShareContent(activity, null, title, url, null, null, null, onShareListeners);
	}

	public static void doShare(Activity activity, String title, String url, Integer resPic,
			OnShareListener ... onShareListeners) {
		// Here url is used directly as the share link, and resPic is a drawable resource id used
		// as the picture.
		setShareContent(activity, null, title, null, url, resPic, null, onShareListeners);

	}

	public static void doShare(Activity activity, String caption, String shareDescription, String shareUrl,
			String uriPicturePath, OnShareListener ... onShareListeners) {
		// Passes a caption and a picture path instead of a drawable resource.
		setShareContent(activity, caption, shareDescription, null, shareUrl, null, uriPicturePath, onShareListeners);
	}

	/**
	 * 
	 * @param caption 分享标题
	 * @param title 分享说明
	 * @param jsonObject 要加密后附加到分享URL的数据
	 */
	private static void setShareContent(Activity activity, String caption, String title, String jsonObject, String shareUrl, Integer resPicture,
			String uriPicturePath, OnShareListener ... onShareListeners) {

		String captionText = caption;
		// With no caption, the app name from resources becomes the title.
		if (TextUtils.isEmpty(caption)) {
			captionText = activity.getString(R.string.app_name);
		}
		
		 // The service is looked up by package name, and each platform handler is registered with
		 // it before the content is set.
		 UMSocialService mController = UMServiceFactory.getUMSocialService(AppContext.activeContext.getPackageName());
		
		 UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, AppContext.OnlineParams.getQqappid(),
		 AppContext.OnlineParams.getQqappsecret());
		 qqSsoHandler.addToSocialSDK();
		
		 UMWXHandler wxHandler = new UMWXHandler(activity, AppContext.OnlineParams.getWeixinappid(),
		 AppContext.OnlineParams.getWeixinappsecret());
		 wxHandler.addToSocialSDK();
		
		 UMWXHandler wxCircleHandler = new UMWXHandler(activity, AppContext.OnlineParams.getWeixinappid(),
		 AppContext.OnlineParams.getWeixinappsecret());
		 wxCircleHandler.setToCircle(true);
		 wxCircleHandler.addToSocialSDK();
		
		 SmsHandler smsHandler = new SmsHandler();
		 smsHandler.addToSocialSDK();
		
		 EmailHandler emailHandler = new EmailHandler();
		 emailHandler.addToSocialSDK();
		
		 QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
				 AppContext.OnlineParams.getQqappid(), AppContext.OnlineParams.getQqappsecret());
		 qZoneSsoHandler.addToSocialSDK();

		// An explicit shareUrl takes priority. An encrypted link is built only when it is empty.
		String url = shareUrl;
		if (AlgorithmicUtils.isEmpty(url)) {
			url = buildShareUrl(jsonObject);
		}
		// No link could be made (empty data or an encryption error), so a network-error toast is
		// shown and nothing is shared.
		if (url == null) {
			AndroidUtils.Toast(R.string.msg_common_net_error);
		} else {
			String offcialWeb = AppContext.OnlineParams.getOffcialWeb();
			// The mail, SMS and microblog texts append this link. It is replaced whenever shareUrl
			// is non-null, even if empty.
			if (shareUrl != null) {
				offcialWeb = shareUrl;
			}
			activity.getWindow().getDecorView().setDrawingCacheEnabled(true);

			// Picture priority: uriPicturePath overrides resPicture, and with neither, a
			// screenshot of the window is used.
			UMImage shareMedia = null;
			if (resPicture != null) {
				shareMedia = new UMImage(activity, ImageUtils.getBitmapFromDrawable(activity.getResources().getDrawable(resPicture)));
			}
			if (uriPicturePath != null) {
				shareMedia = new UMImage(activity, uriPicturePath);
			}
			// Relies on the drawing cache enabled above to capture the current window.
			if (shareMedia == null) {
				// 使用截屏时
				shareMedia = new UMImage(activity, Bitmap.createBitmap(activity.getWindow().getDecorView().getDrawingCache()));
			}

			mController.setShareContent(title);

			// 微信好友
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareMedia(shareMedia);
			weixinContent.setTargetUrl(url);
			weixinContent.setShareContent(title);
			weixinContent.setTitle(captionText);
			mController.setShareMedia(weixinContent);

			// 微信朋友圈
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(title);
			circleMedia.setTitle(captionText);
			circleMedia.setShareMedia(shareMedia);
			circleMedia.setTargetUrl(url);
			mController.setShareMedia(circleMedia);

			// 设置QQ空间分享内容
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setTargetUrl(url);
			qzone.setTitle(captionText);
			qzone.setShareContent(title);
			qzone.setShareMedia(shareMedia);
			mController.setShareMedia(qzone);

			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareImage(shareMedia);
			qqShareContent.setTitle(captionText);
			qqShareContent.setTargetUrl(url);
			qqShareContent.setShareContent(title);
			mController.setShareMedia(qqShareContent);

			// 默认邮箱分享
			MailShareContent mail = new MailShareContent(shareMedia);
			mail.setTitle(captionText);
			// The caption becomes the mail subject, and the body is the text followed by the link.
			mail.setShareContent(title + offcialWeb);
			mController.setShareMedia(mail);

			// 微博
			String weiboTitle = caption;
			// The microblog and SMS texts use the caption when present, and otherwise the share
			// text.
			if (TextUtils.isEmpty(weiboTitle)) {
				weiboTitle = title;
			}
			TencentWbShareContent tencent = new TencentWbShareContent();
			tencent.setShareContent(weiboTitle + "@示例账号" + offcialWeb);
			tencent.setShareImage(shareMedia);
			mController.setShareMedia(tencent);

			// 短信分享，要以短信抬头及URL作为内容
			SmsShareContent sms = new SmsShareContent();
			sms.setShareContent(weiboTitle + offcialWeb);
			sms.setShareImage(shareMedia);
			mController.setShareMedia(sms);

			// 新浪微博
			SinaShareContent sinaContent = new SinaShareContent();
			sinaContent.setShareContent(weiboTitle + "@示例账号" + offcialWeb);
			sinaContent.setShareImage(shareMedia);
			mController.setShareMedia(sinaContent);

			// Sets the order in which the platforms appear in the picker.
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ,
					SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);
			

			mController.openShare(activity, new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
					// Only code 200 counts as success, and only the first listener passed in is
					// notified.
					if (eCode == 200) {
						if (onShareListeners != null && onShareListeners.length > 0) {
							onShareListeners[0].onComplete(true);
						}
					} else {
						if (onShareListeners != null && onShareListeners.length > 0) {
							onShareListeners[0].onComplete(false);
						}
					}
				}
			});
		}
	}

	/**
	 * 根据传入的数据，生成分享URL
	 */
	public static String buildShareUrl(String jsonObj) {
		String result = null;
		// Empty input, or any exception during encryption or encoding, returns null.
		if (!AlgorithmicUtils.isEmpty(jsonObj)) {
			try {
				String encoded = DesUtils.encrypt(jsonObj);
				// The DES-encrypted text is URL-encoded as UTF-8 so it can be carried as the
				// "data" query parameter.
				result = AppContext.OnlineParams.getAppServerUrl() + "share.action?data=" + URLEncoder.encode(encoded, "utf-8");
			} catch (Exception e) {
				// The exception is only logged, and the caller sees null.
				Log.e(ShareUtils.class.getName(), "加密数据时出现错误");
			}
		}
		return result;
	}
}

/*
 * Shows the signed-in user's account screen: nickname, cellphone, password, WeChat, QQ and Weibo
 * bindings, and a logout button. onCreate finds the rows, styles them and ties each row's click to
 * a request code, fills them from the cached User in UserBaseInfoBean, then registers the social
 * SDK handlers. A click either opens another activity, whose result returns through
 * onActivityResult, or runs thirdPartyClick, which does the SDK OAuth flow and then posts the
 * binding through OnlineDataManager. The three bound flags and each row's enabled state stop a
 * bound platform from being authorized again. Logout clears stored authorization, the cached user
 * and WebView cookies.
 */
package com.os.soft.superlotto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.pelrimex.common.components.CustomDialog;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.osauth.context.Enums;
import com.os.soft.osauth.context.Enums.ThirdPartyTypes;
import com.os.soft.osauth.pojo.ThirdPartyUser;
import com.os.soft.osauth.pojo.User;
import com.os.soft.osauth.utils.OSAuthManager;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.bo.UserBaseInfoBean;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.dialogs.OSDialogFactory;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.Serializable;
import java.util.List;

/**
 * The two Void type arguments go to OSContentBaseActivity; this screen turns the base loader off
 * and fills itself synchronously from UserBaseInfoBean.
 */
public class ContentMySpaceActivity extends OSContentBaseActivity<Void, Void> {
	
	/**
	 * 退出登录
	 */
	private Button loginOut;
	/**
	 * Shown from the start of an OAuth attempt until the SDK or the server replies; every end path
	 * of thirdPartyClick hides it again, and onPause hides it too.
	 */
	private ProgressBar progressBar;
	/**
	 * 昵称
	 */
	private LinearLayout ninknameContainer;
	
	/**
	 * 手机号
	 */
	private LinearLayout phoneContainer;
	
	/**
	 * 密码
	 */
	private LinearLayout passwordContainer;
	
	
	/**
	 * Each request code is both the row's click identifier in responseClickListener and the code
	 * passed to ActivityUtils.changeActivity and matched in onActivityResult, so all six values
	 * must stay distinct; two equal constants would not compile as switch cases.
	 */
	private static final int CODE_REQUEST_CELLPHONE = 9;
	
	private static final int CODE_REQUEST_NICKNAME = 7;
	
	private static final int CODE_REQUEST_PASSWORD = 13;
	
	// 第三方绑定请求码
	
	private static final int CODE_REQUEST_WECHAT = 10;// 微信
	
	/**
	 * Codes 10 to 12 never open another activity; they only select a platform in
	 * responseClickListener.
	 */
	private static final int CODE_REQUEST_QQ = 11;// QQ
	
	private static final int CODE_REQUEST_WEIBO = 12;// 新浪微博
	
	/**
	 * 【友盟Sdk】
	 */
	// 声明友盟SDK的集成控制器,用来控制第三方平台的登录、分享
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	// 标记 the bind of qq/weixin/weibo is true or false
	private boolean isQQBound = false;
	/**
	 * Set to true when setUserInfo finds the platform in the user's third-party list or when the
	 * server accepts a new binding; thirdPartyClick then returns early for that platform.
	 */
	private boolean isWeiXinBound = false;
	private boolean isWeiBoBound = false;
	
	/**
	 * Each row container holds an info TextView with id myspace_item_info and an arrow ImageView
	 * with id myspace_item_arrow, which the fill and bind code look up by id.
	 */
	private LinearLayout weixinContainer;
	private LinearLayout qqContainer;
	private LinearLayout weiboContainer;
	// 微信申明对象
	private UMWXHandler wxHandler;
	
	Bundle bundle = new Bundle();
	
	/**
	 * Returning false turns off the base class loader; the data comes from UserBaseInfoBean in
	 * populate instead.
	 */
	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}
	
	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_myspace);
	}
	
	@Override
	protected boolean displayLeftLogo() {
		// 不显示app图标
		return false;
	}
	
	@Override
	protected boolean displayRightButton() {
		// 不显示右侧按钮
		return false;
	}
	
	/**
	 * The order matters: findViews must run first because every later step reads the row fields,
	 * and formatViews sets the row titles and click listeners before populate writes the info
	 * text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.myspace);
		// 寻找视图
		findViews();
		
		// 格式化视图
		formatViews();
		
		// 设置事件
		setEvents();
		
		// 填充数据
		populate();
		
		// 初始化第三方登录SDK
		initThirdParty();
	}
	
	/**
	 * 
	 * 【初始化】
	 */
	private void initThirdParty() {
		// 添加QQ支持
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				AppContext.OnlineParams.getQqappid(), AppContext.OnlineParams.getQqappsecret());
		// Handlers are registered into the SDK here; doOauthVerify in thirdPartyClick relies on
		// them being present for QQ and WeChat.
		qqSsoHandler.addToSocialSDK();
		// 添加微信平台
		// 参数1为当前Activity， 参数2为开发者在微信开放平台申请的APP ID，参数3为开发者在微信开放平台申请的APP kEY
		wxHandler = new UMWXHandler(this, AppContext.OnlineParams.getWeixinappid(),
				AppContext.OnlineParams.getWeixinappsecret());
		wxHandler.addToSocialSDK();
		// wxHandler is kept in a field because thirdPartyClick calls isClientInstalled on it; it
		// stays null until initThirdParty runs.
		wxHandler.setRefreshTokenAvailable(false);
		// 朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, AppContext.OnlineParams.getWeixinappid(),
				AppContext.OnlineParams.getWeixinappsecret());
		// A second WeChat handler with the same credentials is flagged for the circle target and
		// registered alongside the first.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
	}
	
	/**
	 * Only RESULT_OK refreshes a row; a cancelled child screen leaves the row as populate drew it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			// The user is read again after the child screen returns, so any change it stored in
			// UserBaseInfoBean shows up here.
			User user = UserBaseInfoBean.getUserBaseInfo();
			switch (requestCode) {
			
				case CODE_REQUEST_CELLPHONE:
					// An empty cellphone leaves the row untouched, so it keeps showing the
					// not-bound text and arrow.
					if (user != null && !TextUtils.isEmpty(user.getCellphone())) {
						((TextView) phoneContainer.findViewById(R.id.myspace_item_info)).setText(String.valueOf(user
								.getCellphone()));
						((TextView) phoneContainer.findViewById(R.id.myspace_item_info)).setTextColor(getResources()
								.getColor(R.color.text_light));
						// INVISIBLE rather than GONE keeps the arrow's space, so the info text
						// does not shift sideways.
						setArrowImgVisible(phoneContainer, false);// 隐藏右箭头
					}
					break;
				case CODE_REQUEST_NICKNAME:
					if (user != null && UserBaseInfoBean.getUserBaseInfo().getNickname() != null) {
						((TextView) ninknameContainer.findViewById(R.id.myspace_item_info)).setText(user.getNickname());
					}
					break;
				case CODE_REQUEST_PASSWORD:
					// The row only switches to the change-password text once the user has a
					// password; with an empty one it keeps the not-set text.
					if (user != null && !AlgorithmicUtils.isEmpty(user.getPassword())) {
						((TextView) passwordContainer.findViewById(R.id.myspace_item_info)).setText(getResources()
								.getString(R.string.page_myspace_txt_changePassword));
						((TextView) passwordContainer.findViewById(R.id.myspace_item_info)).setTextColor(getResources()
								.getColor(R.color.text_light));
					}
					break;
				default:
					break;
			}
			
		}
	}
	
	/**
	 * These lookups must succeed against lt_page_myspace; a missing id would leave a field null
	 * and fail in formatViews.
	 */
	private void findViews() {
		loginOut = (Button) findViewById(R.id.myspace_logout);
		progressBar = (ProgressBar) findViewById(R.id.mine_progressBar);
		ninknameContainer = (LinearLayout) findViewById(R.id.myspace_nickname);
		phoneContainer = (LinearLayout) findViewById(R.id.myspace_phone);
		weixinContainer = (LinearLayout) findViewById(R.id.myspace_weixin);
		qqContainer = (LinearLayout) findViewById(R.id.myspace_qq);
		weiboContainer = (LinearLayout) findViewById(R.id.myspace_weibo);
		passwordContainer = (LinearLayout) findViewById(R.id.myspace_password);
		
	}
	
	private void formatViews() {
		// The default margin from AppContext is applied on all four sides of the logout button
		// and, in formatItmeContainer, as each row's padding.
		int margin = AppContext.getDefaultMargin();
		
		/* 按钮格式化 */
		LayoutUtils.formatHighlightButton(this, loginOut);
		((MarginLayoutParams) loginOut.getLayoutParams()).topMargin = margin;
		((MarginLayoutParams) loginOut.getLayoutParams()).bottomMargin = margin;
		((MarginLayoutParams) loginOut.getLayoutParams()).leftMargin = margin;
		((MarginLayoutParams) loginOut.getLayoutParams()).rightMargin = margin;
		
		/* 昵称 */
		formatItmeContainer(ninknameContainer, R.drawable.img_ninkname, R.string.page_myspace_item_nickname,
				CODE_REQUEST_NICKNAME);
		
		/* 微信 */
		formatItmeContainer(weixinContainer, R.drawable.img_weixin, R.string.page_myspace_item_wechat,
				CODE_REQUEST_WECHAT);
		/** 手机号 */
		formatItmeContainer(phoneContainer, R.drawable.img_phone, R.string.page_myspace_item_cellphone,
				CODE_REQUEST_CELLPHONE);
		
		/* QQ */
		formatItmeContainer(qqContainer, R.drawable.img_qq, R.string.page_myspace_item_qq, CODE_REQUEST_QQ);
		
		/* 微博 */
		formatItmeContainer(weiboContainer, R.drawable.img_weibo, R.string.page_myspace_item_weibo, CODE_REQUEST_WEIBO);
		
		/* 密码 */
		formatItmeContainer(passwordContainer, R.drawable.img_password, R.string.page_myspace_item_password,
				CODE_REQUEST_PASSWORD);
		
		LayoutUtils.formatProgressBar(this, progressBar);
	}
	
	/**
	 * 格式化子项布局
	 * 
	 * @param container 子项布局
	 * @param imgSrc 图标资源id
	 * @param id TextView对应的资源id
	 * @param requestCode 请求跳转的请求码
	 */
	private void formatItmeContainer(LinearLayout container, int imgSrc, int id, int requestCode) {
		
		// fontSize is applied with COMPLEX_UNIT_PX below, so AppContext.getItemFontSize must
		// return pixels, not sp.
		int fontSize = AppContext.getItemFontSize();
		int margin = AppContext.getDefaultMargin();
		// The click listener is attached before any styling, so every row that is formatted also
		// responds to clicks with its request code.
		setClickListener(container, requestCode);
		/* 设置默认边距 */
		container.setPadding(margin, margin, margin, margin);
		// Only direct children and, for LinearLayout children, their direct children are visited;
		// anything nested deeper is not styled.
		for (int i = 0; i < container.getChildCount(); i++) {
			
			View view = container.getChildAt(i);
			
			// Inside a nested LinearLayout the tag decides the styling: "indicator" on an
			// ImageView gets the detail arrow style, "point" gets a square size, and other
			// TextViews get the item font and colour.
			if (view instanceof LinearLayout) {
				for (int j = 0; j < ((LinearLayout) view).getChildCount(); j++) {
					View viewChild = ((LinearLayout) view).getChildAt(j);
					// The "indicator" check comes first; the "point" check has no type test, so a
					// TextView tagged "point" is sized rather than given the font.
					if (viewChild instanceof ImageView && viewChild.getTag() != null
							&& viewChild.getTag().equals("indicator")) {
						LayoutUtils.formatDetailIndicator((ImageView) viewChild);
						((MarginLayoutParams) viewChild.getLayoutParams()).leftMargin =
								AppContext.getDefaultPadding();
					} else if
					
					(viewChild.getTag() != null && viewChild.getTag().equals("point")) {
						// Both width and height use ComputeWidth(16), so the dot stays square at
						// any screen ratio.
						viewChild.getLayoutParams().width = ScreenAdapter.getInstance().ComputeWidth(16);
						viewChild.getLayoutParams().height = ScreenAdapter.getInstance().ComputeWidth(16);
						((MarginLayoutParams) viewChild.getLayoutParams()).rightMargin =
								AppContext.getDefaultPadding();
					} else if (viewChild instanceof TextView) {
						((TextView) viewChild).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
						((TextView) viewChild).setTextColor(getResources().getColorStateList(R.color.text_light));
					}
				}
				
			} else if (view instanceof ImageView) {
				// Only the direct ImageView tagged "ico" receives the row icon imgSrc, sized as a
				// ComputeWidth(38) square with the default margin to its right.
				if (view.getTag() != null && view.getTag().equals("ico")) {
					((ImageView) view).setBackgroundResource(imgSrc);
					((MarginLayoutParams) view.getLayoutParams()).height =
							ScreenAdapter.getInstance().ComputeWidth(38);
					((MarginLayoutParams) view.getLayoutParams()).width = ScreenAdapter.getInstance().ComputeWidth(38);
					((MarginLayoutParams) view.getLayoutParams()).rightMargin = margin;
				}
			} else if (view instanceof TextView) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				// Every direct TextView gets the font size, but only the one tagged "name" gets
				// the row title from the id string resource.
				if (view.getTag() != null && view.getTag().equals("name")) {
					((TextView) view).setTextColor(getResources().getColorStateList(R.color.text_light));
					((TextView) view).setText(getResources().getString(id));
				}
			}
			
		}
		
	}
	
	/**
	 * requestCode is captured per row, so the one shared responseClickListener knows which row was
	 * tapped.
	 */
	private void setClickListener(View view, final int requestCode) {
		view.setOnClickListener(new OnClickListener() {
			// Per-listener state: each row has its own lastClick, so the 800 ms window applies per
			// row, not across rows.
			private long lastClick = 0;
			
			@Override
			public void onClick(View v) {
				
				long currentTime = System.currentTimeMillis();
				// Clicks within 800 ms of the last accepted one are dropped; for example, accepted
				// at 1000 ms, a tap at 1500 is ignored (500 < 800) and one at 1900 passes (900).
				// lastClick starts at 0, so the first tap always passes.
				if (currentTime - lastClick >= 800) {
					lastClick = currentTime;
					responseClickListener(requestCode);
				}
			}
		});
	}
	
	/**
	 * 根据请求码响应不同的事件
	 * 
	 * @param requestCode
	 */
	private void responseClickListener(int requestCode) {
		// The cached user is read on every click so each branch acts on the current profile; null
		// means it was not loaded and the user-dependent branches show a toast.
		User user = UserBaseInfoBean.getUserBaseInfo();
		switch (requestCode) {
			// The three platform rows go straight to the OAuth flow without needing a loaded user;
			// thirdPartyClick does its own bound checks.
			case CODE_REQUEST_WECHAT:
				thirdPartyClick(SHARE_MEDIA.WEIXIN);
				break;
			case CODE_REQUEST_QQ:
				thirdPartyClick(SHARE_MEDIA.QQ);
				break;
			case CODE_REQUEST_WEIBO:
				thirdPartyClick(SHARE_MEDIA.SINA);
				break;
			// bindCellphone carries out the null check and toast itself.
			case CODE_REQUEST_CELLPHONE:
				bindCellphone(user);
				break;
			case CODE_REQUEST_NICKNAME:
				if (user != null) {
					ActivityUtils.changeActivity(ContentMySpaceActivity.this, ContentNickNameActivity.class,
							new int[] { requestCode });
				} else {
					AndroidUtils.Toast(R.string.page_myspace_initUserBaseInfo_fail);
				}
				break;
			case CODE_REQUEST_PASSWORD:
				if (user != null) {
					// A verified user goes to the change-password screen; an unverified one gets a
					// confirm dialog whose OK leads to phone binding instead.
					if (user.getVerified()) {
						ActivityUtils.changeActivity(ContentMySpaceActivity.this, ContentChangePasswordActivity.class,
								new int[] { requestCode });
					} else {
						showPasswordConfirmDialog();
					}
				} else {
					AndroidUtils.Toast(R.string.page_myspace_initUserBaseInfo_fail);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Opens the phone binding screen only for an unverified user, passing any existing number
	 * under the key "cellphone"; a verified user gets no action here, and setUserInfo also
	 * disables the row in that case.
	 */
	private void bindCellphone(User user) {
		if (user != null) {
			if (!user.getVerified()) {
				// Both branches use CODE_REQUEST_CELLPHONE, so either way the result lands in the
				// cellphone case of onActivityResult.
				if (!TextUtils.isEmpty(user.getCellphone())) {
					Bundle bundle = new Bundle();
					bundle.putString("cellphone", user.getCellphone());
					ActivityUtils.changeActivity(ContentMySpaceActivity.this, ContentBindingMobileActivity.class,
							bundle, new int[] { CODE_REQUEST_CELLPHONE });
				} else {
					ActivityUtils.changeActivity(ContentMySpaceActivity.this, ContentBindingMobileActivity.class, new int[] { CODE_REQUEST_CELLPHONE });
				}
			}
		} else {
			AndroidUtils.Toast(R.string.page_myspace_initUserBaseInfo_fail);
		}
		
		
	}
	
	/**
	 * Holds the last confirm dialog from showPasswordConfirmDialog so OnConfirmListener can
	 * dismiss it after acting.
	 */
	private CustomDialog passwordDialog;
	/**
	 * OK handler of the password confirm dialog, made Serializable like BtnOkClickListener for the
	 * dialog factory.
	 */
	private class OnConfirmListener implements OnClickListener, Serializable {
		private static final long serialVersionUID = -1448769652000942727L;
		
		@Override
		public void onClick(View v) {
			// The user is read at click time, so a profile cleared in the meantime reaches
			// bindCellphone as null and shows the failure toast.
			User user = UserBaseInfoBean.getUserBaseInfo();
			bindCellphone(user);
			
			// 移除蒙版
			if (passwordDialog != null) {
				// The null check guards the case where the field was never set or createDialog
				// returned null.
				passwordDialog.getDialog().dismiss();
			}
		}
	}
	
	/**
	 * The title and message are passed in a Bundle under the keys "notify_title" and
	 * "notify_message", the same keys the logout dialog uses.
	 */
	private void showPasswordConfirmDialog() {
		Bundle bundle = new Bundle();
		bundle.putString("notify_title", getString(R.string.common_warring));
		bundle.putString("notify_message", getString(R.string.page_changePassword_dialog_messaage));
		
		// The returned dialog is stored so OnConfirmListener can dismiss it; each call replaces
		// the previous reference.
		passwordDialog =
				OSDialogFactory.getInstance().createDialog(ContentMySpaceActivity.this, OSDialogFactory.DialogId.Confirm_Dialog, bundle,
						new OnConfirmListener());
	}
	
	private void setEvents() {
		/*
		 * 退出登录事件监听
		 */
		loginOut.setOnClickListener(new OnClickListener() {
			// Its own 800 ms debounce, separate from the row listeners, so a quick double tap
			// opens only one confirm dialog.
			private long lastTime = 0;
			
			@Override
			public void onClick(View v) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastTime >= 800) {
					lastTime = System.currentTimeMillis();
					// A fresh Bundle per tap with the exit title and logout message for the shared
					// confirm dialog.
					Bundle bundle = new Bundle();
					bundle.putString("notify_title", getString(R.string.common_exit));
					bundle.putString("notify_message", getString(R.string.page_myspace_msg_logout));					
					OSDialogFactory.getInstance().createDialog(ContentMySpaceActivity.this, OSDialogFactory.DialogId.Confirm_Dialog, bundle,
							new BtnOkClickListener());					
				}
			}
		});
	}
	
	/**
	 * 
	 * 确定退出登录按钮事件
	 * 
	 */
	private class BtnOkClickListener implements OnClickListener, Serializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Runs only after the user confirms logout; the three clean-up steps run before finish so
		 * the next screen sees no signed-in state.
		 */
		@Override
		public void onClick(View v) {
			
			// 清除认证信息
			OSAuthManager.clearAuthorization();
			
			// 清除用户基本信息
			UserBaseInfoBean.CleanUserBaseInfo();
			
			// 当退出登录时，需要清除cookie
			CookieSyncManager.createInstance(ContentMySpaceActivity.this);
			// createInstance must come before CookieSyncManager.getInstance, which fails if no
			// instance exists; sync then flushes the removal.
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
			
			// 返回
			finish();
		}
	}
	
	/**
	 * 
	 * 【填充数据】
	 */
	private void populate() {
		
		// With no cached user the rows keep their layout defaults and only show titles and icons.
		if (UserBaseInfoBean.getUserBaseInfo() != null) {
			// 设置用户信息
			setUserInfo();
		}
	}
	
	/**
	 * 
	 * 【设置用户信息】
	 */
	private void setUserInfo() {
		
		// Nickname and password show the stored value or a highlighted not-set text; the phone row
		// shows the number and is locked when verified.
		User user = UserBaseInfoBean.getUserBaseInfo();
		
		if (user != null) {
			// 昵称
			if (!AlgorithmicUtils.isEmpty(user.getNickname())) {
				((TextView) ninknameContainer.findViewById(R.id.myspace_item_info)).setText(user.getNickname());
			} else {
				((TextView) ninknameContainer.findViewById(R.id.myspace_item_info)).setText(getResources().getString(
						R.string.page_myspace_unsetting));
				((TextView) ninknameContainer.findViewById(R.id.myspace_item_info)).setTextColor(getResources()
						.getColor(R.color.text_highlight));
			}
			// 手机号
			if (user.getVerified()) {
				((TextView) phoneContainer.findViewById(R.id.myspace_item_info)).setText(String.valueOf(user
						.getCellphone()));
				((TextView) phoneContainer.findViewById(R.id.myspace_item_info)).setTextColor(getResources()
						.getColor(R.color.text_light));
				// A verified number cannot be rebound from here, so the arrow is hidden and the
				// row disabled; the else branch restores both.
				setArrowImgVisible(phoneContainer, false);// 隐藏右箭头
				phoneContainer.setEnabled(false);
			} else {
				((TextView) phoneContainer.findViewById(R.id.myspace_item_info)).setText(getResources().getString(
						R.string.page_myspace_unbinging));
				((TextView) phoneContainer.findViewById(R.id.myspace_item_info)).setTextColor(getResources()
						.getColor(R.color.text_highlight));
				setArrowImgVisible(phoneContainer, true);// 显示箭头
				phoneContainer.setEnabled(true);
			}
			
			// 密码
			if (!AlgorithmicUtils.isEmpty(user.getPassword())) {
				((TextView) passwordContainer.findViewById(R.id.myspace_item_info)).setText(getResources().getString(
						R.string.page_myspace_txt_changePassword));
				((TextView) passwordContainer.findViewById(R.id.myspace_item_info)).setTextColor(getResources()
						.getColor(R.color.text_light));
			} else {
				((TextView) passwordContainer.findViewById(R.id.myspace_item_info)).setText(getResources().getString(
						R.string.page_myspace_unsetting));
				((TextView) passwordContainer.findViewById(R.id.myspace_item_info)).setTextColor(getResources()
						.getColor(R.color.text_highlight));
			}
			// 第三方绑定信息
			List<ThirdPartyUser> thridPartyUserList = user.getThirdPartyUsersList();
			// A null list means no bindings; the loop below then changes nothing and all three
			// rows fall through to the not-bound text.
			if (thridPartyUserList != null) {
				for (ThirdPartyUser thridParty : thridPartyUserList) {
					// The stored type code is turned into a ThirdPartyTypes value; types that
					// match none of the three cases are skipped.
					switch (Enums.ThirdPartyTypes.parseCode(thridParty.getType())) {
						case WeiXin:
							isWeiXinBound = true;
							((TextView) weixinContainer.findViewById(R.id.myspace_item_info))
									.setText(R.string.page_myspace_bound);
							weixinContainer.setEnabled(false);
							setArrowImgVisible(weixinContainer, false);// 隐藏右箭头
							break;
						case QQ:
							isQQBound = true;
							((TextView) qqContainer.findViewById(R.id.myspace_item_info))
									.setText(R.string.page_myspace_bound);
							qqContainer.setEnabled(false);
							setArrowImgVisible(qqContainer, false);// 隐藏右箭头
							break;
						case SineWeiBo:
							isWeiBoBound = true;
							((TextView) weiboContainer.findViewById(R.id.myspace_item_info))
									.setText(R.string.page_myspace_bound);
							weiboContainer.setEnabled(false);
							setArrowImgVisible(weiboContainer, false);// 隐藏右箭头
							break;
						default:
							break;
					}
				}
			}
			// Any platform row whose info text is still empty after the loop is taken as not bound
			// and gets the highlighted not-bound text.
			if (AlgorithmicUtils.isEmpty(((TextView) weixinContainer.findViewById(R.id.myspace_item_info)).getText())) {
				((TextView) weixinContainer.findViewById(R.id.myspace_item_info)).setTextColor(getResources().getColor(
						R.color.text_highlight));
				((TextView) weixinContainer.findViewById(R.id.myspace_item_info)).setText(getResources().getString(
						R.string.page_myspace_unbinging));
			}
			if (AlgorithmicUtils.isEmpty(((TextView) qqContainer.findViewById(R.id.myspace_item_info)).getText())) {
				((TextView) qqContainer.findViewById(R.id.myspace_item_info)).setTextColor(getResources().getColor(
						R.color.text_highlight));
				((TextView) qqContainer.findViewById(R.id.myspace_item_info)).setText(getResources().getString(
						R.string.page_myspace_unbinging));
			}
			if (AlgorithmicUtils.isEmpty(((TextView) weiboContainer.findViewById(R.id.myspace_item_info)).getText())) {
				((TextView) weiboContainer.findViewById(R.id.myspace_item_info)).setTextColor(getResources().getColor(
						R.color.text_highlight));
				((TextView) weiboContainer.findViewById(R.id.myspace_item_info)).setText(getResources().getString(
						R.string.page_myspace_unbinging));
			}
			
		} else {
			// With no user the info column of every row is removed from layout, leaving just icon
			// and title.
			ninknameContainer.findViewById(R.id.myspace_item_info).setVisibility(View.GONE);
			phoneContainer.findViewById(R.id.myspace_item_info).setVisibility(View.GONE);
			weixinContainer.findViewById(R.id.myspace_item_info).setVisibility(View.GONE);
			weiboContainer.findViewById(R.id.myspace_item_info).setVisibility(View.GONE);
			qqContainer.findViewById(R.id.myspace_item_info).setVisibility(View.GONE);
			passwordContainer.findViewById(R.id.myspace_item_info).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 第三方登录的点击事件
	 * 
	 * @param type 第三方平台
	 */
	private void thirdPartyClick(final SHARE_MEDIA type) {
		// types is the server-side platform code sent with the binding; it is picked here and
		// captured by the callbacks below.
		final ThirdPartyTypes types;
		switch (type) {
			case SINA:
				types = Enums.ThirdPartyTypes.SineWeiBo;
				if (isWeiBoBound) {
					return;
				}
				break;
			case WEIXIN:
				types = Enums.ThirdPartyTypes.WeiXin;
				// For WEIXIN the installed-client check comes before the bound check, so a missing
				// client shows a toast even if WeChat is bound.
				if (!wxHandler.isClientInstalled()) {
					AndroidUtils.Toast(getString(R.string.page_login_msg_weixin_no_Installed));
					return;
				}
				if (isWeiXinBound) {
					return;
				}
				break;
			default:
				types = Enums.ThirdPartyTypes.QQ;
				if (isQQBound) {
					return;
				}
		}
		// 通过友盟SDk得到认证结果
		mController.doOauthVerify(ContentMySpaceActivity.this, type, new UMAuthListener() {
			
			// An SDK error ends the attempt with a toast and hides the progress bar, but the row
			// disabled in onStart is not re-enabled on this path.
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				AndroidUtils.Toast("授权失败");
				progressBar.setVisibility(View.GONE);
			}
			
			// The row disabled in onStart is re-enabled first; the server success path disables it
			// again once bound.
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				
				/*
				 * 恢复对应条目的点击
				 */
				switch (type) {
					case SINA:
						weiboContainer.setEnabled(true);
						break;
					case WEIXIN:
						weixinContainer.setEnabled(true);
						break;
					default:
						qqContainer.setEnabled(true);
						break;
				}
				// 判断用户id是否不为空
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					// 用户id，厂商唯一识别
					String thirdPartyUserId = value.getString("uid");
					// 授权到期时间
					String tokenExpiresIn = value.getString("expires_in");
					// 认证凭证字符串
					String accessToken;
					// Only SINA reads its token under "access_key"; WEIXIN and the QQ default both
					// use "access_token".
					switch (type) {
						
						case WEIXIN:
							accessToken = value.getString("access_token");
							break;
						case SINA:
							accessToken = value.getString("access_key");
							break;
						default:
							accessToken = value.getString("access_token");
							break;
					}
					
					// Shown again because the server round trip starts now; onResponse and
					// onErrorResponse both hide it.
					progressBar.setVisibility(View.VISIBLE);
					
					// Posts the SDK uid, platform code, token and expiry to the server; the Volley
					// listeners below decide how the row is updated.
					OnlineDataManager.bindThirdParty(thirdPartyUserId, types.getCode(), accessToken, tokenExpiresIn,
							new Listener<OSResponse<String>>() {
								@Override
								public void onResponse(OSResponse<String> response) {
									// Only a Success code marks the row bound, sets its flag and
									// refreshes the cached profile; every other outcome just shows
									// a toast.
									if (response.getCode() == com.os.soft.http.context.Enums.ResultCodes.Success) {
										// The profile is refreshed once the server has the binding.
										UserBaseInfoBean.getUserBaseInfo(null, AppContext.activeContext);
										// Each branch updates the matching row the same way: light
										// text colour, bound text, row disabled, flag set, arrow
										// hidden.
										switch (type) {
											case SINA:
												((TextView) weiboContainer.findViewById(R.id.myspace_item_info))
														.setTextColor(getResources().getColor(R.color.text_light));
												((TextView) weiboContainer.findViewById(R.id.myspace_item_info))
														.setText(R.string.page_myspace_bound);
												weiboContainer.setEnabled(false);
												isWeiBoBound = true;
												setArrowImgVisible(weiboContainer, false);// 隐藏右箭头
												break;
											case WEIXIN:
												((TextView) weixinContainer.findViewById(R.id.myspace_item_info))
														.setTextColor(getResources().getColor(R.color.text_light));
												((TextView) weixinContainer.findViewById(R.id.myspace_item_info))
														.setText(R.string.page_myspace_bound);
												weixinContainer.setEnabled(false);
												isWeiXinBound = true;
												setArrowImgVisible(weixinContainer, false);// 隐藏右箭头
												break;
											default:
												((TextView) qqContainer.findViewById(R.id.myspace_item_info))
														.setTextColor(getResources().getColor(R.color.text_light));
												((TextView) qqContainer.findViewById(R.id.myspace_item_info))
														.setText(R.string.page_myspace_bound);
												qqContainer.setEnabled(false);
												isQQBound = true;
												setArrowImgVisible(qqContainer, false);// 隐藏右箭头
												break;
										}
									} else if (response.getCode() == com.os.soft.http.context.Enums.ResultCodes.ThirdPartyUserExist) {
										// ThirdPartyUserExist gets a per-platform toast; the flag
										// stays false so the row can be tried again.
										switch (type) {
											case SINA:
												AndroidUtils
														.Toast(getString(R.string.page_mine_msg_sina_exist));
												break;
											case WEIXIN:
												AndroidUtils
														.Toast(getString(R.string.page_mine_msg_weixin_exist));
												break;
											default:
												AndroidUtils.Toast(getString(R.string.page_mine_msg_qq_exist));
												break;
										}
									} else if (response.getCode() == com.os.soft.http.context.Enums.ResultCodes.ThirdPartyUserExist) {
										switch (type) {
											case SINA:
												AndroidUtils.Toast(getString(R.string.page_mine_msg_sina_bound));
												break;
											case WEIXIN:
												AndroidUtils
														.Toast(getString(R.string.page_mine_msg_weixin_bound));
												break;
											default:
												AndroidUtils.Toast(getString(R.string.page_mine_msg_qq_bound));
												break;
										}
									} else {
										// Any other result code gets the generic failure toast.
										AndroidUtils.Toast("授权失败");
									}
									// Reached after every branch above, so the progress bar always
									// hides once the server answers.
									progressBar.setVisibility(View.GONE);
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// A network or Volley failure leaves the row enabled and the
									// flag unchanged, so the user can retry.
									AndroidUtils.Toast("授权失败");
									progressBar.setVisibility(View.GONE);
								}
							});
				} else {
					// The SDK finished without a uid, so nothing is sent to the server.
					AndroidUtils.Toast("授权失败");
					progressBar.setVisibility(View.GONE);
				}
				
			}
			
			// Cancel hides the progress bar and re-enables the row disabled in onStart, so a later
			// tap can retry.
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				progressBar.setVisibility(View.GONE);
				switch (type) {
					case SINA:
						weiboContainer.setEnabled(true);
						break;
					case WEIXIN:
						weixinContainer.setEnabled(true);
						break;
					default:
						qqContainer.setEnabled(true);
						break;
				}
			}
			
			// The row is disabled while OAuth runs so it cannot start a second authorization;
			// onComplete and onCancel re-enable it.
			@Override
			public void onStart(SHARE_MEDIA platform) {
				progressBar.setVisibility(View.VISIBLE);
				switch (type) {
					case SINA:
						weiboContainer.setEnabled(false);
						break;
					case WEIXIN:
						weixinContainer.setEnabled(false);
						break;
					default:
						qqContainer.setEnabled(false);
						break;
				}
			}
		});
	}
	
	/**
	 * Hides the progress bar when the screen loses focus, as during the external OAuth screen; the
	 * null check covers a pause before findViews has set the field.
	 */
	@Override
	protected void onPause() {
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		super.onPause();
	}
	
	/**
	 * 显示/隐藏 右箭头
	 * 
	 * @param view 布局
	 * @param isShow 是否显示
	 */
	private void setArrowImgVisible(View view, boolean isShow) {
		// Hiding uses INVISIBLE, not GONE, so the row's other views keep their places.
		int visibility = isShow ? View.VISIBLE : View.INVISIBLE;
		// Every row passed in must hold a myspace_item_arrow ImageView, or the call below fails on
		// null.
		ImageView img = (ImageView) view.findViewById(R.id.myspace_item_arrow);
		img.setVisibility(visibility);
	}
}

/*
 * Signs a user in, either with an account name and password or through QQ, Sina Weibo or WeChat
 * authorization, and on success closes itself with RESULT_OK. onCreate inflates lt_page_login,
 * sizes the widgets through ScreenAdapter, wires the click listeners and registers the platform
 * SSO handlers, with mController as the shared Umeng social service. Password login sends a User
 * to OnlineDataManager.login. Third-party login runs doOauthVerify, reads uid, token and expiry
 * through OauthHelper, fetches the platform user name, then calls
 * OnlineDataManager.thirdPartyLogin. Both paths show progressContainer while a request is pending,
 * and both end in loginSuccessProcess; onActivityResult forwards SSO results to their handler and
 * treats a successful return from registration as a login.
 */
package com.os.soft.superlotto.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.osauth.context.Enums;
import com.os.soft.osauth.pojo.User;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.bo.UserBaseInfoBean;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchUserListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Locale;

public class ContentLoginActivity extends OSContentBaseActivity<Void, Void> {

	// 第三方授权API
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	// 微信第三方授权处理句柄
	private UMWXHandler wxHandler;

	private ImageView imgLogo;
	private LinearLayout accountContainer, passWordContainer,
			otherBtnContainer;
	private RelativeLayout container, progressContainer,remindlineContainer;
	private TextView txtLosePwd, txtRegist, txtRemindUser;
	private EditText editAccount, editPassWord;

	private ImageView imgAccount, imgPassward;

	private Button btnLogin, btnQQ, btnSina, btnWeixin;

	private ProgressBar progressBar;

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_login);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: findViews must run before formatViews and setEventListener,
		// since both dereference the view fields it assigns.
		super.onCreate(savedInstanceState);

		// 设置新浪微博sso授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// Enters with slide_in_top; every exit path in this class uses slide_out_top, so the page
		// slides back the way it came.
		overridePendingTransition(R.anim.slide_in_top, R.anim.out_stay);

		setTitle(R.string.login);

		// 查找控件
		findViews();

		// 格式化界面元素
		formatViews();

		// 设置事件监听
		setEventListener();

		// 初始化第三方授权
		initThirdParty();
	}

	/**
	 * 初始化第三方授权
	 */
	private void initThirdParty() {
		// 设置QQ平台获取用户数据授权信息
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				AppContext.OnlineParams.getQqappid(), AppContext.OnlineParams.getQqappsecret());
		// The QQ app id and secret are read from AppContext.OnlineParams at this moment, and
		// registering adds the handler to the social SDK so QQ authorization can run.
		qqSsoHandler.addToSocialSDK();

		// 添加对微信平台进行用户授权
		wxHandler = new UMWXHandler(this, AppContext.OnlineParams.getWeixinappid(),
				AppContext.OnlineParams.getWeixinappsecret());
		wxHandler.addToSocialSDK();
		// 每次授权不保存授权信息
		wxHandler.setRefreshTokenAvailable(false);

		// A second handler with the same WeChat credentials, switched to circle mode by
		// setToCircle before it is registered; no listener in this class refers to it afterwards.
		UMWXHandler wxCircleHandler = new UMWXHandler(this,
				AppContext.OnlineParams.getWeixinappid(), AppContext.OnlineParams.getWeixinappsecret());
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

	}

	/**
	 * 查找视图
	 */
	private void findViews() {
		// Each lookup is cast to a concrete widget type, so an id in lt_page_login with a
		// different widget type throws ClassCastException here, and a missing id leaves the field
		// null until formatViews uses it.
		imgLogo = (ImageView) findViewById(R.id.login_imgLogo);
		accountContainer = (LinearLayout) findViewById(R.id.login_account_container);
		passWordContainer = (LinearLayout) findViewById(R.id.login_passWord_container);
		editAccount = (EditText) findViewById(R.id.login_editAccount);
		editPassWord = (EditText) findViewById(R.id.login_editPassWord);
		imgAccount = (ImageView) findViewById(R.id.login_imgAccount);
		imgPassward = (ImageView) findViewById(R.id.login_imgPassword);
		txtLosePwd = (TextView) findViewById(R.id.login_txtLosePwd);
		btnLogin = (Button) findViewById(R.id.login_btnLogin);
		txtRegist = (TextView) findViewById(R.id.login_txtRegister);
		btnQQ = (Button) findViewById(R.id.login_qqContainer);
		btnSina = (Button) findViewById(R.id.login_sinaContainer);
		container = (RelativeLayout) findViewById(R.id.login_container);
		progressBar = (ProgressBar) findViewById(R.id.login_progress);
		btnWeixin = (Button) findViewById(R.id.login_btnWeixin);

		otherBtnContainer = (LinearLayout) findViewById(R.id.login_otherBtnContainer);
		remindlineContainer = (RelativeLayout)findViewById(R.id.login_remindline);
		txtRemindUser = (TextView)findViewById(R.id.login_txtRemindUser);

		progressContainer = (RelativeLayout) findViewById(R.id.login_progressContainer);
	}

	/**
	 * 格式化视图
	 */
	private void formatViews() {
		// Both values are used as raw pixels: margins go into layout params and the font size is
		// applied with COMPLEX_UNIT_PX.
		int margin = AppContext.getDefaultMargin();
		int fontSize = AppContext.getContentFontSize();

		// ////////格式化视图的空间
		imgLogo.setScaleType(ScaleType.FIT_CENTER);

		// Both the width and the height go through ComputeWidth, the same conversion used for
		// every size in this method, rather than a separate height conversion.
		imgLogo.getLayoutParams().width = ScreenAdapter.getInstance().ComputeWidth(140);
		
		imgLogo.getLayoutParams().height = ScreenAdapter.getInstance().ComputeWidth(151);

		// 容器布局
		accountContainer
				.setPadding(0, margin, margin, margin);

		// Left padding is 0 on both input rows because the left inset comes from the margin set on
		// imgAccount and imgPassward below. The MarginLayoutParams casts that follow rely on each
		// parent producing margin-aware layout params.
		passWordContainer.setPadding(0, margin, margin, margin);

		remindlineContainer.setPadding(ScreenAdapter.getInstance().ComputeWidth(28), 0,
				ScreenAdapter.getInstance().ComputeWidth(28), 0);

		((MarginLayoutParams) remindlineContainer.getLayoutParams()).topMargin=ScreenAdapter.getInstance().ComputeWidth(10);

		((MarginLayoutParams) accountContainer.getLayoutParams()).leftMargin = margin;
		((MarginLayoutParams) accountContainer.getLayoutParams()).rightMargin = margin;

		((MarginLayoutParams) passWordContainer.getLayoutParams()).leftMargin = margin;
		((MarginLayoutParams) passWordContainer.getLayoutParams()).topMargin = margin;
		((MarginLayoutParams) passWordContainer.getLayoutParams()).rightMargin = margin;

		((MarginLayoutParams) txtLosePwd.getLayoutParams()).leftMargin = margin;
		((MarginLayoutParams) txtRegist.getLayoutParams()).setMargins(margin,
				0, margin, 0);

		((MarginLayoutParams) imgLogo.getLayoutParams()).setMargins(0,
				ScreenAdapter.getInstance().ComputeWidth(32), 0, ScreenAdapter.getInstance().ComputeWidth(34));

		((MarginLayoutParams) imgAccount.getLayoutParams()).setMargins(margin,
				0, margin, 0);
		((MarginLayoutParams) imgPassward.getLayoutParams()).setMargins(margin,
				0, margin, 0);

		((MarginLayoutParams) otherBtnContainer.getLayoutParams()).topMargin = ScreenAdapter.getInstance().ComputeWidth(25);
		((MarginLayoutParams) otherBtnContainer.getLayoutParams()).bottomMargin = ScreenAdapter.getInstance().ComputeWidth(35);

		((MarginLayoutParams) btnLogin.getLayoutParams()).setMargins(margin,
				ScreenAdapter.getInstance().ComputeWidth(41), margin,  ScreenAdapter.getInstance().ComputeWidth(14));

		// ///////格式化视图文字大小
		editAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		// With COMPLEX_UNIT_PX the value is taken as final pixels, so the system font-scale
		// setting does not enlarge these texts further.
		editPassWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txtLosePwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txtRegist.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txtRemindUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		// ///////设置输入框图标尺寸
		int iconWidth =  ScreenAdapter.getInstance().ComputeWidth(23), iconHeight =  ScreenAdapter.getInstance().ComputeWidth(30);
		((MarginLayoutParams) imgAccount.getLayoutParams()).width = iconWidth;
		((MarginLayoutParams) imgAccount.getLayoutParams()).height = iconHeight;
		((MarginLayoutParams) imgPassward.getLayoutParams()).width = iconWidth;
		((MarginLayoutParams) imgPassward.getLayoutParams()).height = iconHeight;

		// ////////格式化底部的第三方按钮
		formatOtherButton(btnQQ, R.drawable.lt_btn_qq_selector,
				 ScreenAdapter.getInstance().ComputeWidth(30));
		// The icon widths differ per platform (30, 35, 39 design units), while formatOtherButton
		// gives every icon the same height of ComputeWidth(32).
		formatOtherButton(btnSina, R.drawable.lt_btn_sina_selector,
				 ScreenAdapter.getInstance().ComputeWidth(35));
		formatOtherButton(btnWeixin, R.drawable.lt_btn_weixin_selector,
				 ScreenAdapter.getInstance().ComputeWidth(39));

		LayoutUtils.formatHighlightButton(this, btnLogin);

		// Only ImageView children get the vertical margins; the three platform Buttons in this
		// container are not ImageViews and keep their own layout params.
		for (int i = 0; i < otherBtnContainer.getChildCount(); i++) {
			View child = otherBtnContainer.getChildAt(i);
			if (child instanceof ImageView) {
				((MarginLayoutParams) child.getLayoutParams()).setMargins(0,
						 ScreenAdapter.getInstance().ComputeWidth(10), 0, 
						 ScreenAdapter.getInstance().ComputeWidth(10));
			}
		}

		LayoutUtils.formatProgressBar(this, progressBar);
	}

	/**
	 * 格式化第三方按钮
	 * @param button
	 * @param drawableId
	 * @param width
	 */
	@SuppressWarnings("deprecation")
	private void formatOtherButton(Button button, int drawableId, int width) {
		// The transparent background and zero padding leave only the top drawable and the label
		// visible.
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setPadding(0, 0, 0, 0);

		// getDrawable(int) is the deprecated Resources call, which is the reason for the
		// SuppressWarnings annotation.
		Drawable drawable = getResources().getDrawable(drawableId);

		// setCompoundDrawables, unlike setCompoundDrawablesWithIntrinsicBounds, draws the drawable
		// with whatever bounds it already has, so these bounds set the icon size on screen.
		drawable.setBounds(0, 0,
				width,  ScreenAdapter.getInstance().ComputeWidth(32));

		button.setCompoundDrawablePadding(AppContext.getDefaultPadding());
		
		// Placing the drawable in the top slot puts the icon above the button text, with the
		// default padding between them.
		button.setCompoundDrawables(null, drawable, null, null);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().ComputeWidth(20));
	}

	/**
	 * 设置事件监听
	 */
	private void setEventListener() {
		btnLogin.setOnClickListener(new OnClickListener() {

			// Each listener keeps its own lastTime, so the 800 ms guard limits repeat taps on this
			// button only.
			long lastTime = 0;

			@Override
			public void onClick(View v) {
				// Taps closer than 800 ms to the last accepted one are dropped. Example: accepted
				// at t=1000 ms, a tap at 1500 is ignored and leaves lastTime at 1000, and a tap at
				// 1900 is accepted.
				if (System.currentTimeMillis() - lastTime < 800)
					return;

				lastTime = System.currentTimeMillis();

				String userName = editAccount.getText().toString();
				final String passWord = editPassWord.getText().toString();

				// validateInput returns null when the input is valid, and TextUtils.isEmpty treats
				// null as empty, so only a real message is shown.
				String err = validateInput(userName, passWord);

				if (!TextUtils.isEmpty(err)) {
					AndroidUtils.Toast(err);
				} else {

					// The login type is the Cellphone code when LayoutUtils.validateCellPhone
					// accepts the account text, and the NickName code otherwise; the raw text is
					// sent as the login id in both cases.
					User user = new User();

					user.setLoginId(userName);

					// 判断登录方式
					user.setLoginType(String
							.valueOf(LayoutUtils.validateCellPhone(userName) ? Enums.LoginType.Cellphone
									.getCode() : Enums.LoginType.NickName
									.getCode()));

					user.setPassword(passWord);
					// 百度推送UserId
					String clientId = DataUtils.getPreference(
							"baidu_push_User_id", "");
					if (clientId != null)
						user.setClientId(clientId);

					// The network check comes before the progress view is shown, so an offline tap
					// shows only the toast and sends no request.
					if (!AppContext.isNetworkOk()) {

						AndroidUtils
								.Toast(getString(R.string.msg_common_net_error));
					} else {
						// 显示进度条
						progressContainer.setVisibility(View.VISIBLE);

						// 开始登录
						OnlineDataManager.login(user,
								new Listener<OSResponse<User>>() {

									@Override
									public void onResponse(
											OSResponse<User> response) {
										if (response != null) {
											// PasswordError and PasswordFormatError show the same
											// message, and any unlisted code shows the server's
											// own message text.
											switch (response.getCode()) {
											case Success:
												// 更新用户信息
												UserBaseInfoBean
														.updateUserBaseInfo(response
																.getObj());
												// The returned user is stored before
												// loginSuccessProcess finishes the activity.
												loginSuccessProcess();
												break;
												
											case PasswordError:
												AndroidUtils.Toast(getString(R.string.page_login_msg_password_wrong));
												break;
											case PasswordFormatError:
												AndroidUtils.Toast(getString(R.string.page_login_msg_password_wrong));
												break;
											case NoRegist:
												AndroidUtils.Toast(getString(R.string.page_login_msg_noregist));
												break;
												
											case NoPassword:
												AndroidUtils.Toast(getString(R.string.page_login_msg_no_password_wrong));
												break;
											case PasswordEmpty:
												AndroidUtils.Toast(getString(R.string.page_login_msg_password_empty));
												break;
											default:
												AndroidUtils.Toast(response
														.getMessage());
												break;
											}

											// 隐藏进度条
											progressContainer
													.setVisibility(View.GONE);
										}
									}
								}, new ErrorListener() {

									// A transport failure hides the progress view and shows the
									// generic network-error toast rather than any server text.
									@Override
									public void onErrorResponse(
											VolleyError error) {
										// 隐藏进度条
										progressContainer
												.setVisibility(View.GONE);

										AndroidUtils
												.Toast(getString(R.string.msg_common_net_error));
									}
								});
					}
				}
			}
		});

		txtRegist.setOnClickListener(new OnClickListener() {

			long lastTime = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastTime < 800)
					return;

				lastTime = System.currentTimeMillis();

				// Starting registration with requestRegistCode lets onActivityResult recognize the
				// return from that screen.
				ActivityUtils.changeActivity(ContentLoginActivity.this,
						ContentRegisterActivity.class, new int[] { requestRegistCode });
			}
		});

		txtLosePwd.setOnClickListener(new OnClickListener() {

			long lastTime = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastTime < 800)
					return;

				lastTime = System.currentTimeMillis();

				Bundle bundle = new Bundle();
				// The web page gets its title text from these extras, with displayTitle set to
				// false, and its address is the SSO server URL with verifyImage.jsp appended.
				bundle.putBoolean("displayTitle", false);
				bundle.putString("title", getResources().getString(R.string.findPassword));
				bundle.putString("url", AppContext.OnlineParams.getSsoServerUrl()+"verifyImage.jsp");

				ActivityUtils.changeActivity(ContentLoginActivity.this,
						ContentWebViewActivity.class, bundle, new int[] {});
			}
		});

		// Each platform gets its own listener instance, so each button debounces separately and
		// carries its own SHARE_MEDIA type.
		btnQQ.setOnClickListener(new ThirdPartyLoginClickListener(
				SHARE_MEDIA.QQ));
		btnSina.setOnClickListener(new ThirdPartyLoginClickListener(
				SHARE_MEDIA.SINA));
		btnWeixin.setOnClickListener(new ThirdPartyLoginClickListener(
				SHARE_MEDIA.WEIXIN));
	}
	
	/**
	 * Matched against requestCode in onActivityResult to detect a return from
	 * ContentRegisterActivity.
	 */
	private int requestRegistCode = 0x01;
	
	/**
	 * 请求回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//第三方授权回调
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Only results whose request code maps to a registered SSO handler are forwarded; without
		// this forwarding the authorization listeners would not receive the platform's answer.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		//注册回调
		if(resultCode==RESULT_OK&&requestCode==requestRegistCode){
			// A registration that returns RESULT_OK is handled exactly like a successful login.
			loginSuccessProcess();
		}
	}

	/**
	 * 第三方授权登录的点击事件监听器
	 */
	private class ThirdPartyLoginClickListener implements OnClickListener {

		/**
		 * Same 800 ms debounce as the other listeners, kept per instance.
		 */
		private long lastClick = 0;

		/**
		 * The QQ default is always replaced by the constructor argument.
		 */
		private SHARE_MEDIA type = SHARE_MEDIA.QQ;

		public ThirdPartyLoginClickListener(SHARE_MEDIA type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			if (System.currentTimeMillis() - lastClick < 800)
				return;

			lastClick = System.currentTimeMillis();

			if (!AppContext.isNetworkOk()) {

				AndroidUtils.Toast(getString(R.string.msg_common_net_error));

			} else {
				// 后台授权
				final Enums.ThirdPartyTypes types;
				// Maps the SDK platform to the server-side enum. WeChat also needs its client app
				// installed, otherwise a toast is shown and no authorization starts; any platform
				// other than WEIXIN or SINA is sent as QQ.
				switch (type) {
				case WEIXIN:
					if (!wxHandler.isClientInstalled()) {
						AndroidUtils.Toast(getString(R.string.page_login_msg_weixin_no_Installed));
						return;
					}
					types = Enums.ThirdPartyTypes.WeiXin;
					break;
				case SINA:
					types = Enums.ThirdPartyTypes.SineWeiBo;
					break;
				default: // qq
					types = Enums.ThirdPartyTypes.QQ;
					break;
				}

				mController.doOauthVerify(ContentLoginActivity.this, type,
						new UMAuthListener() {

							@Override
							public void onError(SocializeException e,
									SHARE_MEDIA platform) {
								// Authorization failed in the SDK: a fixed toast is shown and the
								// progress view is hidden.
								AndroidUtils.Toast("授权失败");
								progressContainer.setVisibility(View.GONE);
							}

							@Override
							public void onComplete(final Bundle value,
									SHARE_MEDIA platform) {
								// A non-empty uid in the result bundle is the only success test;
								// an absent bundle or uid falls through to the failure toast
								// below.
								if (value != null
										&& !TextUtils.isEmpty(value
												.getString("uid"))) {
									// uid
									final String thirdPartyUserId = OauthHelper
											.getUsid(
													ContentLoginActivity.this,
													type);

									// token过期
									final String tokenExpiresIn = String
											.valueOf(OauthHelper
													.getTokenExpiresIn(
															ContentLoginActivity.this,
															type));

									String accessTokenForLogin;

									// The token stored by OauthHelper is preferred; the callback
									// bundle is used only when no non-empty stored token exists.
									String[] tokens = OauthHelper
											.getAccessToken(
													ContentLoginActivity.this,
													type);

									if (tokens != null && tokens.length > 0
											&& !TextUtils.isEmpty(tokens[0])) {

										accessTokenForLogin = tokens[0];
									} else {
										// The bundle key differs by platform. Example: for SINA
										// with no stored token, the token is read from access_key;
										// WEIXIN and QQ use access_token.
										switch (type) {
										case WEIXIN:
											accessTokenForLogin = value
													.getString("access_token");
											break;
										case SINA:

											accessTokenForLogin = value
													.getString("access_key");
											break;
										default:
											accessTokenForLogin = value
													.getString("access_token");
											break;
										}
									}

									// 百度推送ClientId
									final String clientId = DataUtils
											.getPreference(
													"baidu_push_User_id",
													"");

									// Token
									final String accessToken = accessTokenForLogin;

									// 获取用户信息
									mController
											.getUserInfo(
													ContentLoginActivity.this,
													new FetchUserListener() {

														@Override
														public void onStart() {
															// 显示进度条
															progressContainer
																	.setVisibility(View.VISIBLE);
														}

														@Override
														public void onComplete(
																int status,
																SocializeUser user) {

															// Stays empty when the user info is missing or has
															// no account for this platform; the login is still
															// sent in that case.
															String thirdPartyUserName = "";

															if (user != null
																	&& user.mAccounts != null) {
																for (SnsAccount snsUser : user.mAccounts) {

																	// Accounts are matched by the lowercase enum name,
																	// e.g. SINA becomes sina. A fixed locale keeps the
																	// lowercasing the same on every device, and if
																	// several accounts match, the last one wins.
																	if (snsUser
																			.getPlatform()
																			.equals(type
																					.name()
																					.toLowerCase(
																							Locale.CHINA))) {
																		thirdPartyUserName = snsUser
																				.getUserName();
																	}
																}
															}

															// 开始登录
															OnlineDataManager
																	.thirdPartyLogin(
																			thirdPartyUserId,
																			types.getCode(),
																			clientId,
																			accessToken,
																			tokenExpiresIn,
																			thirdPartyUserName,
																			new Listener<OSResponse<User>>() {

																				@Override
																				public void onResponse(
																						OSResponse<User> response) {

																					// Only the Success code counts. Any other code,
																					// including server-side refusals, shows the
																					// network-error toast.
																					if (response
																							.getCode() == com.os.soft.http.context.Enums.ResultCodes.Success) {
																						User user = response
																								.getObj();
																						UserBaseInfoBean
																								.updateUserBaseInfo(user);
																						loginSuccessProcess();
																					} else {
																						AndroidUtils.Toast(getString(R.string.msg_common_net_error));
																					}

																					// 隐藏进度条
																					progressContainer
																							.setVisibility(View.GONE);

																				}
																			},
																			new ErrorListener() {

																				@Override
																				public void onErrorResponse(
																						VolleyError error) {
																					// 隐藏进度条
																					progressContainer
																							.setVisibility(View.GONE);

																					AndroidUtils
																							.Toast(getString(R.string.msg_common_net_error));
																				}
																			});
														}
													});

								} else {
									// Authorization finished without a uid, so the login cannot
									// continue.
									AndroidUtils.Toast("授权失败");
									progressContainer.setVisibility(View.GONE);
								}
							}

							@Override
							public void onCancel(SHARE_MEDIA platform) {
								// The user backed out of authorization; only the progress view is
								// reset, with no message.
								progressContainer.setVisibility(View.GONE);
							}

							@Override
							public void onStart(SHARE_MEDIA platform) {
								// 显示进度条
								progressContainer.setVisibility(View.VISIBLE);
							}
						});
			}
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED is set before finish so the caller sees the login was abandoned.
		setResult(RESULT_CANCELED);

		finish();

		overridePendingTransition(R.anim.out_stay, R.anim.slide_out_top);

		// If the starting intent carried a backContext class, that activity is opened next, with
		// backBundle as its extras when present.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			Class<?> backContext = (Class<?>) bundle
					.getSerializable("backContext");

			if (backContext != null) {
				Bundle backBundle = bundle.getParcelable("backBundle");

				if (backBundle == null) {
					ActivityUtils.changeActivity(ContentLoginActivity.this,
							backContext);
				} else {
					ActivityUtils.changeActivity(ContentLoginActivity.this,
							backContext, backBundle, new int[] {});
				}
			}
		}
	}

	/**
	 * 登录成功处理
	 */
	private void loginSuccessProcess() {

		// 更新用户信息
		UserBaseInfoBean.getUserBaseInfo(null, AppContext.activeContext);

		// 返回
		setResult(RESULT_OK);

		// Shared by password login, third-party login and registration. setResult must come before
		// finish so the caller receives RESULT_OK, after the user info refresh has been started.
		finish();

		overridePendingTransition(R.anim.out_stay, R.anim.slide_out_top);
	}

	/**
	 * 验证输入
	 * 
	 * @return 错误提示，输入有效时为null
	 */
	private String validateInput(String userName, String passWord) {
		// Only the password is checked here: null when LayoutUtils.validatePassword accepts it,
		// otherwise the wrong-password message.
		String err = null;

		// 校验密码
		if (!LayoutUtils.validatePassword(passWord)) {
			err = getString(R.string.page_login_msg_wrong_passWord);
		}

		return err;
	}

	@Override
	protected void onPause() {
		// 隐藏进度条
		if (progressContainer != null) {
			// Hides the spinner whenever the page leaves the foreground, for example when an
			// authorization app opens. The null check covers a pause before findViews has assigned
			// the field.
			progressContainer.setVisibility(View.GONE);
		}
		super.onPause();
	}

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected boolean displayLeftLogo() {
		return false;
	}

	@Override
	protected boolean displayRightButton() {
		return false;
	}

	@Override
	protected boolean reDefineLeftButton() {
		return true;
	}

	/**
	 * super runs first, and the label and listener set afterwards replace whatever it configured
	 * on the left button.
	 */
	@Override
	protected void initialLeftButton(Button leftButton) {
		super.initialLeftButton(leftButton);

		LayoutUtils.formatTitleFontButton(this, R.string.common_btn_cancel, leftButton);

		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike onBackPressed, this sets no result and opens no backContext; an activity
				// that never calls setResult reports RESULT_CANCELED to its caller.
				ContentLoginActivity.this.finish();

				overridePendingTransition(R.anim.out_stay,
						R.anim.slide_out_top);
			}
		});
	}
}

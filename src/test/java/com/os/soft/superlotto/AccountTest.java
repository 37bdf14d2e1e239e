/*
 * Robolectric tests that drive the app's account screens as a user would, through taps, typed text
 * and toasts. They run against a local HTTP server from Phone.server(0), whose port and issued SMS
 * codes the tests read directly. Each test creates its own accounts on that server with unique
 * phone numbers, opens the mine tab of the main activity and follows started pages with
 * Phone.follow. back() hands each finished page's result to the page that opened it. The helpers
 * at the bottom check that a view is enabled before tapping it, space out repeated taps on the
 * same view, and wait until the expected toast or state appears.
 */
package com.os.soft.superlotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.http.context.Enums.ResultCodes;
import com.os.soft.osauth.context.AuthenticationEntry;
import com.os.soft.osauth.pojo.User;
import com.os.soft.osauth.utils.LoginValidationAndProcess;
import com.os.soft.osauth.utils.OSAuthManager;
import com.os.soft.superlotto.activities.*;
import com.os.soft.superlotto.bo.UserBaseInfoBean;
import com.pelrimex.common.utils.DataUtils;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/** The account jobs (tab ④ mine page, login, register, session, my space) against the stand-in login server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Seeded from the clock so the numbers differ between runs. Every call draws a new value,
	 * which keeps phones, nicknames and uids distinct within a run.
	 */
	private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));
	/**
	 * Records when each view was last tapped. Weak keys let views of finished activities be
	 * collected.
	 */
	private static final Map<View, Long> TAPPED = new WeakHashMap<View, Long>();
	private StandInServer server;
	/**
	 * Set by mine(); later steps use it to switch tabs and reach the tab host's current activity.
	 */
	private static MainTabPageActivity main;

	@Before
	public void setUp() {
		server = Phone.server(0);
		// The cached user is cleared so no test starts with the previous test's user in
		// UserBaseInfoBean.
		ReflectionHelpers.setStaticField(UserBaseInfoBean.class, "userBaseInfo", null);
	}

	// ---- mine page and login ----

	@Test
	public void minePageRowsAndLogin() {
		String phone = phone();
		String nick = account(phone, "pass_123");
		Activity mine = mine();
		assertEquals("点击登录", text(mine, R.id.mine_userName));
		String[] rows = { ContentMyLotteryActivity.class.getName(), ContentLuckyListActivity.class.getName(),
				ContentFavoriteListActivity.class.getName(), ContentSysConfigActivity.class.getName() };
		int[] ids = { R.id.mine_boughtRecord_container, R.id.mine_lucky_container, R.id.mine_boughtstatistics_container,
				R.id.mine_sysconfig_container };
		// Each row tap must start the matching activity, pairing rows and ids by position.
		for (int i = 0; i < ids.length; i++) {
			tap(mine, ids[i]);
			assertEquals(rows[i], shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		}
		tap(mine, R.id.mine_boughtaccount_container);
		Intent web = shadowOf(mine).getNextStartedActivity();
		assertEquals(ContentCommonWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith("http://m.cai88.com/"));

		// Logging in replaces the header text with the account's nickname and stores the session
		// in the auth service's preferences.
		login(mine, phone, "pass_123");
		assertEquals(nick, text(mine, R.id.mine_userName));
		assertTrue(OSAuthManager.isAuthorizationReady());
		assertEquals(phone, UserBaseInfoBean.getUserBaseInfo().getCellphone());
		// the bound account service keeps the session
		String userName = OSAuthManager.getUser().getUserName();
		assertEquals(userName, prefs("OSAuthServicePreferences").getString("OSAuthService.userName", null));
		assertEquals(OSAuthManager.getUser().getToken(), prefs("OSAuthServicePreferences").getString("OSAuthService.token", null));
		// the header now opens my space
		tap(mine, R.id.mine_userInfo_container);
		assertEquals(ContentMySpaceActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginChecksAndErrorCodes() {
		String phone = phone();
		account(phone, "pass_123");
		String thirdNick = thirdPartyAccount(2, "qq" + phone);
		Activity mine = mine();
		ContentLoginActivity login = mySpace(mine);
		// The local password-format check comes first. The server then answers for an unknown
		// phone, a wrong password, and a third-party account that has no password.
		assertEquals("密码须为6至20位字母、数字或下划线", loginToast(login, phone, "abc"));
		assertEquals("该手机号尚未注册", loginToast(login, phone(), "pass_123"));
		assertEquals("账号或密码错误", loginToast(login, phone, "pass_124"));
		assertEquals("该账号尚未设置密码，请使用验证码登录后设置密码", loginToast(login, thirdNick, "pass_123"));
		// None of these failures may close the login page.
		assertFalse(login.isFinishing());

		// third-party sign-in: WeChat needs its app; the others are cancelled unless the platform hands over an account
		assertEquals("您还没有安装微信", toast(() -> tap(login, R.id.login_btnWeixin)));
		// The toast count is taken here to prove that the cancelled sign-in below shows no toast.
		int toasts = ShadowToast.shownToastCount();
		tap(login, R.id.login_qqContainer);
		assertEquals(View.GONE, login.findViewById(R.id.login_progressContainer).getVisibility());
		assertFalse(login.isFinishing());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// With an account set, the same tap signs in as the third-party account made earlier, so
		// the nickname must match that account.
		UMSocialService.setAccount("qq" + phone, "qq-token", 7200, "whoever");
		tap(login, R.id.login_qqContainer);
		Phone.waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(thirdNick, UserBaseInfoBean.getUserBaseInfo().getNickname());
		assertTrue(OSAuthManager.isAuthorizationReady());
	}

	// ---- the award ----

	@Test
	public void joinedPromotionOpensAwardPage() throws Exception {
		String phone = phone();
		account(phone, "pass_123");
		login(mine(), phone, "pass_123");
		String token = "token=" + OSAuthManager.getUser().getToken(); // the session, which the app's web views send as a cookie
		String app = "http://127.0.0.1:" + server.port() + "/app/";
		// Joins the promotion on the server directly by fetching the page with join=1 under this
		// session.
		Phone.fetch(app + "promotion.html?join=1", token);

		MainTabPageActivity main = Phone.launch(new Intent());
		// Advances the main looper 600 ms so the main activity's scheduled work runs before the
		// started page is followed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ContentPromotionWebViewActivity page = Phone.follow(main);
		WebView web = (WebView) page.findViewById(R.id.page_promotion_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// For a user who has joined, the promotion page loads the award page with popup=1.
		assertEquals(app + "award.html?popup=1", url);
		// Tapping the checkAward link in the fetched page opens the award page as another
		// activity.
		Phone.tapLink(web, Phone.fetch(url, token), "checkAward");
		ContentWebViewActivity award = Phone.follow(page);
		url = shadowOf((WebView) award.findViewById(R.id.pagewebview_webview)).getLastLoadedUrl();
		assertTrue(Phone.fetch(url, token).contains("获赠大乐透彩票一注"));
	}

	// ---- find password ----

	@Test
	public void findPasswordPageChangesPassword() {
		String phone = phone();
		account(phone, "pass_123");
		Activity mine = mine();
		ContentLoginActivity login = mySpace(mine);
		tap(login, R.id.login_txtLosePwd);
		ContentWebViewActivity page = Phone.follow(login);
		String url = shadowOf((WebView) page.findViewById(R.id.pagewebview_webview)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:" + server.port() + "/sso/verifyImage.jsp", url);
		// The form first refuses an unknown phone, then accepts the registered one and shows the
		// next form.
		String form = submit(url, get(url), "cellphone=" + phone());
		assertTrue(form, form.contains("用户不存在"));
		form = submit(url, form, "cellphone=" + phone);
		// Picks a code certain to differ from the one sent: 000001 when the real code is 000000,
		// otherwise 000000.
		String wrong = server.smsCode(phone).equals("000000") ? "000001" : "000000";
		form = submit(url, form, "cellphone=" + phone + "&verifyCode=" + wrong + "&password=pass_456");
		assertTrue(form, form.contains("验证码错误"));
		form = submit(url, form, "cellphone=" + phone + "&verifyCode=" + server.smsCode(phone) + "&password=pass_456");
		assertTrue(form, form.contains("密码已修改"));
		page.finish();
		login.finish();
		// The new password must now work through the app's own login.
		login(mine, phone, "pass_456");
		assertEquals(phone, UserBaseInfoBean.getUserBaseInfo().getCellphone());
	}

	/** Sends the page's form with these fields, each one of its inputs, as the web view does. */
	private static String submit(String url, String page, String fields) {
		// Each field name must appear as an input name in the page before the form is sent. Fields
		// are split on '&' and '=', so neither character may appear in a value.
		for (String field : fields.split("&")) {
			assertTrue(page, page.contains("name=\"" + field.split("=")[0] + "\""));
		}
		java.util.regex.Matcher action = java.util.regex.Pattern.compile("action=\"([^\"]+)\"").matcher(page);
		assertTrue(page, action.find());
		// The action is resolved against the page's directory, so .../sso/verifyImage.jsp with
		// action x.action posts to .../sso/x.action. The fields go as Phone.fetch's second
		// argument.
		return Phone.fetch(url.substring(0, url.lastIndexOf('/') + 1) + action.group(1), fields);
	}

	// ---- register ----

	@Test
	public void registerLogsIn() {
		Activity mine = mine();
		ContentLoginActivity login = mySpace(mine);
		tap(login, R.id.login_txtRegister);
		ContentRegisterActivity register = Phone.follow(login);
		String phone = phone();
		type(register, R.id.register_account_edt, phone);
		tap(register, R.id.register_btnGetVerifyCode);
		// Waits until the register page has started its next activity after asking for the code.
		Phone.waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
		ContentRegisterSubmitActivity submit = Phone.follow(register);
		assertTrue(text(submit, R.id.register2_cellphoneInfoText).endsWith(phone));
		// The resend button shows a countdown and stays disabled meanwhile.
		Phone.waitUntil(() -> text(submit, R.id.register2_btnVerifyCode).endsWith("秒后重发"));
		assertFalse(submit.findViewById(R.id.register2_btnVerifyCode).isEnabled());
		type(submit, R.id.register2_verifyCode_edt, server.smsCode(phone));
		type(submit, R.id.register2_password_edt, "pass_123");
		tap(submit, R.id.register2_btnRegist);
		Phone.waitUntil(submit::isFinishing);
		// Results are handed back one page at a time: submit to register, register to login, login
		// to mine. Each page must have finished before its result is delivered.
		back(register, submit);
		assertTrue(register.isFinishing());
		back(login, register);
		assertTrue(login.isFinishing());
		back(mine, login);
		assertTrue(OSAuthManager.isAuthorizationReady());
		assertEquals(phone, UserBaseInfoBean.getUserBaseInfo().getCellphone());
		assertEquals("", text(mine, R.id.mine_userName)); // no nickname yet
		// The password set at registration must log in directly on the server, where code 0 is the
		// success answer.
		assertTrue(JSON.parseObject(get(sso("login", "loginType=1&password=pass_123&loginId=" + phone))).getIntValue("code") == 0);
	}

	@Test
	public void registerChecksAndErrorCodes() {
		String used = phone();
		account(used, "pass_123");
		Activity mine = mine();
		ContentLoginActivity login = mySpace(mine);
		tap(login, R.id.login_txtRegister);
		ContentRegisterActivity register = Phone.follow(login);
		// The phone checks run in order: empty, then malformed, then already registered.
		assertEquals(register.getString(R.string.msg_emptyAccount), toast(() -> tap(register, R.id.register_btnGetVerifyCode)));
		type(register, R.id.register_account_edt, "2380000000");
		assertEquals(register.getString(R.string.msg_wrong_account), toast(() -> tap(register, R.id.register_btnGetVerifyCode)));
		type(register, R.id.register_account_edt, used);
		assertEquals(register.getString(R.string.msg_register_registered), toast(() -> tap(register, R.id.register_btnGetVerifyCode)));

		// the submit page: input checks, then the server's codes
		String phone = phone();
		Intent intent = new Intent(register, ContentRegisterSubmitActivity.class).putExtra("cellphone_number", phone);
		// The submit page is built directly with the phone extra, without a code request from the
		// register page.
		ContentRegisterSubmitActivity submit = Robolectric.buildActivity(ContentRegisterSubmitActivity.class, intent).setup().get();
		assertEquals(submit.getString(R.string.page_register_msg_emptyerifyCode), submitToast(submit, "", "pass_123"));
		assertEquals(submit.getString(R.string.msg_emptyPassWord), submitToast(submit, "123456", ""));
		assertEquals(submit.getString(R.string.msg_wrong_passWord), submitToast(submit, "123456", "abc-123"));
		assertEquals(submit.getString(R.string.msg_register_verifyCode_error), submitToast(submit, "123456", "pass_123"));
		tap(submit, R.id.register2_btnPassword); // show the password
		assertEquals(submit.getString(R.string.page_register_password_text_hide), text(submit, R.id.register2_btnPassword));
		submit.findViewById(R.id.register2_btnVerifyCode).setEnabled(true); // as after the 60 s
		tap(submit, R.id.register2_btnVerifyCode);
		// Resending must reach the server and disable the button again.
		Phone.waitUntil(() -> server.smsCode(phone) != null);
		assertFalse(submit.findViewById(R.id.register2_btnVerifyCode).isEnabled());
		String wrong = server.smsCode(phone).equals("000000") ? "000001" : "000000";
		assertEquals(submit.getString(R.string.msg_register_verifyCode_input_error), submitToast(submit, wrong, "pass_123"));
		Intent again = new Intent(register, ContentRegisterSubmitActivity.class).putExtra("cellphone_number", used);
		ContentRegisterSubmitActivity second = Robolectric.buildActivity(ContentRegisterSubmitActivity.class, again).setup().get();
		// A second submit page for the used phone gets the server's already-registered answer.
		assertEquals(submit.getString(R.string.msg_register_registered), submitToast(second, "123456", "pass_123"));
	}

	// ---- session keeping ----

	@Test
	public void sessionSurvivesRestartUntilServerAsksForLogin() {
		String phone = phone();
		String nick = account(phone, "pass_123");
		login(mine(), phone, "pass_123");
		String token = OSAuthManager.getUser().getToken();

		ReflectionHelpers.setStaticField(UserBaseInfoBean.class, "userBaseInfo", null); // the process ends
		Activity mine = mine();
		// With the cached user dropped, the mine page restores the user and token from the stored
		// session.
		assertEquals(nick, text(mine, R.id.mine_userName));
		assertTrue(OSAuthManager.isAuthorizationReady());
		assertEquals(token, OSAuthManager.getUser().getToken());

		// the server no longer knows the session: Relogin (2001) on the mine page's getUserInfo logs out
		prefs("OSAuthServicePreferences").edit().putString("OSAuthService.token", "gone").commit();
		DataUtils.savePreference("OSAuthManager_Token", "gone");
		OSAuthManager.getUser().setToken("gone");
		// Switching to another tab and back rebuilds the mine page, which asks the server for the
		// user info again.
		main.getTabButton(ContentForecastActivity.class).performClick();
		main.getTabButton(ContentMineActivity.class).performClick(); // the tab page is made anew
		Activity again = main.getLocalActivityManager().getCurrentActivity();
		Phone.waitUntil(() -> !OSAuthManager.isAuthorizationReady());
		assertEquals("点击登录", text(again, R.id.mine_userName));
		// Logout leaves the stored token as an empty string, not a missing key.
		assertEquals("", prefs("OSAuthServicePreferences").getString("OSAuthService.token", null));
	}

	// ---- my space ----

	@Test
	public void mySpaceShowsProfileBindsAndLogsOut() {
		String phone = phone();
		String nick = account(phone, "pass_123");
		String usedQq = "qq" + phone();
		thirdPartyAccount(2, usedQq);
		Activity mine = mine();
		login(mine, phone, "pass_123");
		ContentMySpaceActivity space = mySpace(mine);
		assertEquals(nick, info(space, R.id.myspace_nickname));
		assertEquals(phone, info(space, R.id.myspace_phone));
		assertEquals(space.getString(R.string.page_myspace_txt_changePassword), info(space, R.id.myspace_password));
		String unbound = space.getString(R.string.page_myspace_unbinging);
		assertEquals(unbound, info(space, R.id.myspace_qq));
		assertEquals(unbound, info(space, R.id.myspace_weibo));

		tap(space, R.id.myspace_qq); // no account: cancelled
		assertEquals(unbound, info(space, R.id.myspace_qq));
		UMSocialService.setAccount(usedQq, "t", 7200, "x");
		// A qq uid already used by another account is refused with a toast.
		assertEquals(space.getString(R.string.page_mine_msg_qq_exist), toast(() -> tap(space, R.id.myspace_qq)));
		UMSocialService.setAccount("wb" + phone, "t", 7200, "x");
		// performClick is used here instead of tap, because tap waits afterwards; the sent
		// requests must be checked right after the click.
		space.findViewById(R.id.myspace_weibo).performClick();
		assertFalse(sent(), sent().contains("getUserInfo")); // the profile is refreshed after the bind's answer, not beside it
		Phone.waitUntil(() -> info(space, R.id.myspace_weibo).equals(space.getString(R.string.page_myspace_bound)));
		// The server's user info now lists a third-party binding of type 1.
		assertTrue(get(sso("getUserInfo", "token=" + OSAuthManager.getUser().getToken())).contains("\"type\":1"));
		// Waits until the app's own profile refresh has been answered before my space is opened
		// again.
		Phone.waitUntil(() -> !sent().contains("getUserInfo"));
		assertEquals(space.getString(R.string.page_myspace_bound), info(mySpace(mine), R.id.myspace_weibo)); // reopened

		tap(space, R.id.myspace_logout);
		// Confirming the dialog finishes my space and clears both the session and the cached user.
		tapText(dialog(), space.getString(R.string.btn_ok));
		assertTrue(space.isFinishing());
		assertFalse(OSAuthManager.isAuthorizationReady());
		assertNull(UserBaseInfoBean.getUserBaseInfo());
		back(mine, space);
		assertEquals("点击登录", text(mine, R.id.mine_userName));
	}

	// ---- nickname ----

	@Test
	public void nicknameChecksAndSaves() {
		String phone = phone();
		String nick = account(phone, "pass_123");
		String other = account(phone(), "pass_123");
		Activity mine = mine();
		login(mine, phone, "pass_123");
		ContentMySpaceActivity space = mySpace(mine);
		tap(space, R.id.myspace_nickname);
		ContentNickNameActivity page = Phone.follow(space);
		assertEquals(nick, text(page, R.id.nickname_edt));
		assertEquals(page.getString(R.string.page_nickname_empty), nickToast(page, ""));
		assertEquals(page.getString(R.string.page_nickname_purenumber), nickToast(page, "12345"));
		assertEquals(page.getString(R.string.page_nickname_ruleError), nickToast(page, "a"));
		// other is the second account's nickname, so the server reports it as taken.
		assertEquals(page.getString(R.string.page_nickname_exist), nickToast(page, other));
		// A nickname not yet used in this run.
		String fresh = "新名" + NEXT.incrementAndGet();
		type(page, R.id.nickname_edt, fresh);
		tapText(page.getWindow().getDecorView(), "保存");
		Phone.waitUntil(page::isFinishing);
		back(space, page);
		assertEquals(fresh, info(space, R.id.myspace_nickname));
		assertEquals(fresh, stored().getNickname());
		assertTrue(get(sso("getUserInfo", "token=" + OSAuthManager.getUser().getToken())).contains(fresh));
	}

	// ---- bind mobile, set password ----

	@Test
	public void bindMobileThenSetPassword() {
		String used = phone();
		account(used, "pass_123");
		String qq = "qq" + phone();
		Activity mine = mine();
		ContentLoginActivity login = mySpace(mine);
		// Signs in through the qq button with a new uid, so the user has neither a mobile nor a
		// password.
		UMSocialService.setAccount(qq, "t", 7200, "q" + NEXT.incrementAndGet());
		tap(login, R.id.login_qqContainer);
		Phone.waitUntil(login::isFinishing);
		back(mine, login);
		ContentMySpaceActivity space = mySpace(mine);
		assertEquals(space.getString(R.string.page_myspace_unbinging), info(space, R.id.myspace_phone));
		assertEquals(space.getString(R.string.page_myspace_unsetting), info(space, R.id.myspace_password));

		// the password needs a bound mobile: the dialog leads there
		tap(space, R.id.myspace_password);
		tapText(dialog(), space.getString(R.string.btn_ok));
		ContentBindingMobileActivity bind = Phone.follow(space);
		assertEquals(bind.getString(R.string.bindingmobile_msg_emptyMobile), toast(() -> tap(bind, R.id.bindingmobile_btnVerifyCode)));
		type(bind, R.id.bindingmobile_edtCellphone, "1380000");
		assertEquals(bind.getString(R.string.bindingmobile_msg_wrongMobile), toast(() -> tap(bind, R.id.bindingmobile_btnVerifyCode)));
		type(bind, R.id.bindingmobile_edtCellphone, used);
		assertEquals(bind.getString(R.string.bindingmobile_msg_existMobile), toast(() -> tap(bind, R.id.bindingmobile_btnVerifyCode)));
		String phone = phone();
		type(bind, R.id.bindingmobile_edtCellphone, phone);
		tap(bind, R.id.bindingmobile_btnVerifyCode);
		Phone.waitUntil(() -> server.smsCode(phone) != null);
		// The code checks run in order: empty, wrong, then correct.
		assertEquals(bind.getString(R.string.bindingmobile_msg_emptyVerifyCode), toast(() -> tap(bind, R.id.bindingmobile_btnBinding)));
		String wrong = server.smsCode(phone).equals("000000") ? "000001" : "000000";
		type(bind, R.id.bindingmobile_edtVerifycode, wrong);
		assertEquals(bind.getString(R.string.msg_register_verifyCode_input_error), toast(() -> tap(bind, R.id.bindingmobile_btnBinding)));
		type(bind, R.id.bindingmobile_edtVerifycode, server.smsCode(phone));
		assertEquals(bind.getString(R.string.bindingmobile_msg_bind_success), toast(() -> tap(bind, R.id.bindingmobile_btnBinding)));
		assertTrue(bind.isFinishing());
		back(space, bind);
		assertEquals(phone, info(space, R.id.myspace_phone));
		// Binding a mobile marks the stored user as verified.
		assertTrue(stored().getVerified());

		tap(space, R.id.myspace_password);
		ContentChangePasswordActivity set = Phone.follow(space);
		// With no password set, the page hides the original-password field, and passwordToast
		// skips that field when old is null.
		assertEquals(View.GONE, set.findViewById(R.id.changePassword_container_originalPassword).getVisibility());
		assertEquals(set.getString(R.string.msg_register_wrong_passWord), passwordToast(set, null, "abc", "abc"));
		assertEquals(set.getString(R.string.msg_register_wrong_ConfirmPassWord), passwordToast(set, null, "pass_123", "pass_124"));
		assertEquals(set.getString(R.string.msg_result_successSetPassword), passwordToast(set, null, "pass_123", "pass_123"));
		assertTrue(set.isFinishing());
		back(space, set);
		assertEquals(space.getString(R.string.page_myspace_txt_changePassword), info(space, R.id.myspace_password));
		// The password set here logs in on the server with the newly bound phone.
		assertEquals(0, JSON.parseObject(get(sso("login", "loginType=1&password=pass_123&loginId=" + phone))).getIntValue("code"));
	}

	// ---- change password ----

	@Test
	public void changePasswordChecksAndCodes() {
		String phone = phone();
		account(phone, "pass_123");
		Activity mine = mine();
		login(mine, phone, "pass_123");
		ContentMySpaceActivity space = mySpace(mine);
		tap(space, R.id.myspace_password);
		ContentChangePasswordActivity page = Phone.follow(space);
		// Checks run in order: empty original, empty confirmation, bad format, mismatch, wrong
		// original from the server, then success.
		assertEquals(page.getString(R.string.msg_changePassword_emptyOriginalPassword), passwordToast(page, "", "pass_456", "pass_456"));
		assertEquals(page.getString(R.string.msg_changePassword_emptyConfirmPassword), passwordToast(page, "pass_123", "pass_456", ""));
		assertEquals(page.getString(R.string.msg_changePassword_wrong_NewPassword), passwordToast(page, "pass_123", "p-456", "p-456"));
		assertEquals(page.getString(R.string.msg_changePassword_wrong_passwordNotEqual), passwordToast(page, "pass_123", "pass_456", "pass_457"));
		assertEquals(page.getString(R.string.msg_password_error), passwordToast(page, "pass_999", "pass_456", "pass_456"));
		assertEquals(page.getString(R.string.msg_result_successSetPassword), passwordToast(page, "pass_123", "pass_456", "pass_456"));
		assertTrue(page.isFinishing());
		assertEquals(0, JSON.parseObject(get(sso("login", "loginType=1&password=pass_456&loginId=" + phone))).getIntValue("code"));
	}

	// ---- LoginValidationAndProcess ----

	@Test
	public void loginValidationOpensLoginWhenNobodyIsLoggedIn() {
		String phone = phone();
		account(phone, "pass_123");
		Activity mine = mine();
		// the library finds the login page from the manifest when nobody initialised it
		ReflectionHelpers.setStaticField(AuthenticationEntry.class, "loginActivityClass", null);
		// true means the login page was opened instead of the target. The target class travels in
		// the intent for use after login.
		assertTrue(LoginValidationAndProcess.validateAndProcess(mine, ContentMySpaceActivity.class, null, 5));
		Intent next = shadowOf(mine).getNextStartedActivity();
		assertEquals(ContentLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ContentMySpaceActivity.class, next.getSerializableExtra(LoginValidationAndProcess.Key_intentContext));
		// The overload without a target class also opens login, with Key_isJustFinish set.
		assertTrue(LoginValidationAndProcess.validateAndProcess(mine, 6));
		assertTrue(shadowOf(mine).getNextStartedActivity().getBooleanExtra(LoginValidationAndProcess.Key_isJustFinish, false));

		login(mine, phone, "pass_123");
		// Once logged in, the call returns false and starts the target directly.
		assertFalse(LoginValidationAndProcess.validateAndProcess(mine, ContentMySpaceActivity.class, null, 5));
		assertEquals(ContentMySpaceActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		OSResponse<String> other = new OSResponse<String>();
		other.setCode(ResultCodes.PasswordError);
		// Only Relogin asks for login, and that call also logs the user out; PasswordError leaves
		// the session as it is.
		assertFalse(LoginValidationAndProcess.needLoginByResultCode(other));
		assertTrue(OSAuthManager.isAuthorizationReady());
		other.setCode(ResultCodes.Relogin);
		assertTrue(LoginValidationAndProcess.needLoginByResultCode(other));
		assertFalse(OSAuthManager.isAuthorizationReady());
	}

	// ---- the user's steps ----

	private static Activity mine() {
		// Launches a new main activity and stores it in the shared static field.
		main = Phone.launch(new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Each call removes one started intent, so the loop drains the queue and ends when none
		// are left.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the promotion page the main page opens is left (its own job)
		}
		// Opens the mine tab. The tab host's current activity is then the mine page returned
		// below.
		main.getTabButton(ContentMineActivity.class).performClick();
		Phone.waitUntil(() -> true);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static void login(Activity mine, String account, String password) {
		// Requires a logged-out user, so the header leads to the login page.
		ContentLoginActivity login = mySpace(mine);
		type(login, R.id.login_editAccount, account);
		type(login, R.id.login_editPassWord, password);
		tap(login, R.id.login_btnLogin);
		Phone.waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		back(mine, login);
		// The user info arrives after login, so the helper waits for the cached bean before
		// returning.
		Phone.waitUntil(() -> UserBaseInfoBean.getUserBaseInfo() != null);
	}

	/** The header: my space when logged in, else the login page. */
	private static <T extends Activity> T mySpace(Activity mine) {
		tap(mine, R.id.mine_userInfo_container);
		return Phone.follow(mine);
	}

	/**
	 * Types both fields and returns the toast that the login tap shows.
	 */
	private static String loginToast(ContentLoginActivity login, String account, String password) {
		type(login, R.id.login_editAccount, account);
		type(login, R.id.login_editPassWord, password);
		return toast(() -> tap(login, R.id.login_btnLogin));
	}

	private static String submitToast(Activity submit, String code, String password) {
		type(submit, R.id.register2_verifyCode_edt, code);
		type(submit, R.id.register2_password_edt, password);
		return toast(() -> tap(submit, R.id.register2_btnRegist));
	}

	private static String nickToast(Activity page, String nick) {
		type(page, R.id.nickname_edt, nick);
		return toast(() -> tapText(page.getWindow().getDecorView(), "保存"));
	}

	/**
	 * A null old leaves the original-password field untouched, for pages where it is hidden.
	 */
	private static String passwordToast(Activity page, String old, String password, String confirm) {
		if (old != null) {
			type(page, R.id.changePassword_editTextOriginalPassword, old);
		}
		type(page, R.id.changePassword_editTextNewPassWord, password);
		type(page, R.id.changePassword_editTextConfirmPassWord, confirm);
		return toast(() -> tap(page, R.id.changePassword_btnChangePassword));
	}

	private static View dialog() {
		// The newest dialog's decor view, which tapText searches for its buttons.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static String info(Activity space, int row) {
		// Each my-space row holds its value in a child view with id myspace_item_info.
		return ((TextView) space.findViewById(row).findViewById(R.id.myspace_item_info)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A tap: enabled views only, after the pages' double-tap guards. */
	private static void tap(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	private static void tapText(View root, String text) {
		// Searches depth-first and clicks every matching TextView, not only the first one.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			click(root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				tapText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	private static void click(View view) {
		// A disabled view fails the test instead of silently ignoring the tap.
		assertTrue(view.isEnabled());
		// Waits until 810 ms have passed since this view's last tap. A view tapped at t=1000 and
		// again at t=1300 sleeps 510 ms. A view never tapped gives 0 + 810 - now, which is
		// negative, so there is no wait.
		long wait = TAPPED.getOrDefault(view, 0L) + 810 - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		TAPPED.put(view, System.currentTimeMillis());
		view.performClick();
		Phone.waitUntil(() -> true);
	}

	private static String toast(Runnable action) {
		// Counts toasts before the action so an earlier toast is not taken as the answer. It then
		// waits for a new toast and returns the latest text.
		int count = ShadowToast.shownToastCount();
		action.run();
		Phone.waitUntil(() -> ShadowToast.shownToastCount() > count);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The host hands the finished page's result to the page that started it. */
	private static void back(Activity caller, Activity done) {
		assertTrue(done.isFinishing());
		// Pages started from a tab's activity return their result to the tab host, which is that
		// activity's parent.
		Activity host = caller.getParent() != null ? caller.getParent() : caller;
		// Delivers the finished page's own intent as the request, together with its result code
		// and result data.
		shadowOf(host).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		Phone.waitUntil(() -> true);
	}

	/** The requests that the app's queue sent and whose answers the main looper has not yet handed on. */
	private static String sent() {
		java.util.Set<com.android.volley.Request<?>> requests = ReflectionHelpers.getField(
				ReflectionHelpers.getField(com.os.soft.http.utils.OSHttpUtils.getInstance(), "queue"), "mCurrentRequests");
		// Locks the set while streaming over it, because the queue's threads add and remove
		// requests.
		synchronized (requests) {
			return requests.stream().map(com.android.volley.Request::getUrl).collect(java.util.stream.Collectors.joining(" "));
		}
	}

	/** The user as the app stored it (UserBaseInfoBean's serialized preference). */
	private static User stored() {
		return (User) DataUtils.getSerializable("user_preference");
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	// ---- accounts made on the stand-in server directly ----

	private static String phone() {
		// 139 followed by the counter in eight digits: 123456 gives 13900123456.
		return String.format("139%08d", NEXT.incrementAndGet());
	}

	/** A registered account with a nickname; returns the nickname. */
	private String account(String phone, String password) {
		get(sso("getVerifyCode", "useType=1&cellphone=" + phone));
		JSONObject user = JSON.parseObject(get(sso("registerUser", "cellphone=" + phone + "&password=" + password + "&verifyCode="
				+ server.smsCode(phone)))).getJSONObject("obj");
		String nick = "nick" + NEXT.incrementAndGet();
		get(sso("setNickName", "nickName=" + nick + "&token=" + user.getString("token")).replace("_server", "_authServer"));
		return nick;
	}

	/** An account made by a third-party sign-in (no mobile, no password); returns its nickname. */
	private String thirdPartyAccount(int type, String uid) {
		String nick = "tp" + NEXT.incrementAndGet();
		get(sso("thirdPartyLogin", "thirdPartyType=" + type + "&thirdPartyUserId=" + uid + "&thirdPartyName=" + nick));
		return nick;
	}

	private String sso(String method, String query) {
		return "http://127.0.0.1:" + server.port() + "/sso/" + method + "_server.action?" + query;
	}

	private static String get(String url) {
		return Phone.fetch(url, null);
	}
}

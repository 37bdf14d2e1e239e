/*
 * Robolectric tests that drive the app from its main tab page into the more page, the mine page's
 * settings, the web pages and the donation page, and check what each shows, logs, stores or
 * starts. Each test first calls tab, which launches the app and waits until the chosen embedded
 * page has loaded. It then reaches deeper pages through open, which taps a view and builds the
 * activity that the tap started. row, screen, logged and js find tagged rows, render a page's
 * text, search captured logs and call a WebView's script bridge. Tests that set system properties
 * or sign in undo this in a finally block.
 */
package com.os.soft.superlotto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.os.soft.osauth.utils.OSAuthManager;
import com.os.soft.superlotto.activities.*;
import com.os.soft.superlotto.components.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The more page (menu ⑤) and the pages behind it, the system config of the mine page, the web pages and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Set by each call to tab, so it always holds the most recent launch of the main page.
	 */
	private MainTabPageActivity main;

	/** Starts the app and opens a tab of the drawer menu, once the page has loaded its data. */
	private Activity tab(Class<?> page) {
		Phone.server(0);
		main = Phone.launch(new Intent());
		main.getTabButton(page).performClick();
		// The tab click switches the embedded page, so this polls until the current embedded
		// activity has the requested class before waiting for its loading.
		Phone.waitUntil(() -> page.isInstance(main.getLocalActivityManager().getCurrentActivity()));
		Phone.loaded(main.getLocalActivityManager().getCurrentActivity());
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the view and opens the page it starts (other pages started meanwhile, like the promotion, are passed by). */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(View view, Class<T> page) {
		long now = System.currentTimeMillis();
		// More than 800 ms of clock time passes before every tap, so two taps made through this
		// helper are always at least that far apart.
		Phone.waitUntil(() -> System.currentTimeMillis() - now > 800);
		view.performClick();
		// The condition is already true, so this is a single pass of Phone.waitUntil between the
		// tap and reading the started intents.
		Phone.waitUntil(() -> true);
		Intent next;
		// Drains the application's queue of started intents, dropping those with no component or
		// another class, and stops at the first match. If the queue runs dry first, the assertion
		// below fails.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(page.getName())) {
				// setup runs the activity through create, start and resume with the matched
				// intent, so the page can read its extras.
				T activity = Robolectric.buildActivity(page, next).setup().get();
				Phone.waitUntil(() -> true);
				return activity;
			}
		}
		throw new AssertionError(page.getSimpleName() + " not started");
	}

	/**
	 * The more page tags its rows with activity class names, or with "feedback". This returns null
	 * when no view carries the tag.
	 */
	private static View row(Activity more, String tag) {
		return more.getWindow().getDecorView().findViewWithTag(tag);
	}

	private static String screen(Activity activity) {
		return Phone.screen(activity.getWindow().getDecorView());
	}

	/**
	 * Matches a substring of any message captured under the tag, so one log line can satisfy
	 * several checks.
	 */
	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	/** Calls the page's JS bridge as the page's script would. */
	private static Object js(WebView webView, String method, Object... args) throws Exception {
		// The bridge object is the one the page registered under the name "init_auth_external".
		Object bridge = shadowOf(webView).getJavascriptInterface("init_auth_external");
		// Only the method name is compared, so the first public overload found is invoked with the
		// given arguments. setAccessible lets the call through even when the bridge's own class is
		// not public.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				Object result = m.invoke(bridge, args);
				Phone.waitUntil(() -> true);
				return result;
			}
		}
		throw new AssertionError(method);
	}

	// the more page's rows open their pages, the app wall and the feedback
	@Test
	public void morePageRows() {
		Activity more = tab(ContentMoreActivity.class);
		assertTrue(logged("MobclickAgent", "resume: ContentMoreActivity"));
		assertTrue(logged("UmengUpdateAgent", "no update"));
		// The rendered text is each visible line followed by a newline, the last one included.
		assertEquals("更多\n预测说明\n玩法说明\n应用推荐\n精品应用\n预测参数\n意见反馈\n关于我们\n", screen(more));

		// The tag names one class but the row opens ContentTextAreaActivity, whose text must hold
		// the text_about string.
		assertTrue(screen(open(row(more, "com.os.soft.superlotto.activities.ContentTextAreaActivityInstruction"),
				ContentTextAreaActivity.class)).contains(more.getString(R.string.text_about)));
		String rules = screen(open(row(more, "com.os.soft.superlotto.activities.ContentInstructionActivity"),
				ContentInstructionActivity.class));
		assertTrue(rules, rules.startsWith("玩法说明\n") && rules.contains("一等奖\n前区5个+后区2个\n浮动奖") && rules.contains("六等奖"));
		assertTrue(screen(open(row(more, "com.os.soft.superlotto.activities.ContentAboutActivity"),
				ContentAboutActivity.class)).startsWith("关于我们\n当前版本 V1.0\n"));
		// Only checks that the parameters page is started.
		open(row(more, "com.os.soft.superlotto.activities.ContentForecastParamsActivity"), ContentForecastParamsActivity.class);

		// Neither this row nor the feedback row starts an activity here, so each is checked
		// through the log line it writes.
		row(more, "com.os.soft.superlotto.activities.ContentAppExchangeActivity").performClick();
		assertTrue(logged("QihooAdAgent", "loadAd"));
		row(more, "feedback").performClick();
		assertTrue(logged("FeedbackAgent", "feedback page"));
	}

	// the app wall row hides when the online setting names this channel (entries trimmed) or version
	@Test
	public void appRecommendClosedByOnlineSetting() {
		try {
			// The second entry has a space after the comma, and the row still hides.
			System.setProperty("CloseAppRecommendChannels", "Other, Local");
			View wall = row(tab(ContentMoreActivity.class), "com.os.soft.superlotto.activities.ContentAppExchangeActivity");
			assertEquals(View.GONE, wall.getVisibility());
			// With the channel list no longer hiding the row, the version list alone has to hide
			// it. It includes 1.0, the version the about page shows.
			System.setProperty("CloseAppRecommendChannels", "Other");
			System.setProperty("CloseAppRecommendVersions", "0.9,1.0");
			wall = row(tab(ContentMoreActivity.class), "com.os.soft.superlotto.activities.ContentAppExchangeActivity");
			assertEquals(View.GONE, wall.getVisibility());
			// "1.01" leaves the row visible, so versions are compared as whole entries rather than
			// as prefixes.
			System.setProperty("CloseAppRecommendVersions", "1.01");
			wall = row(tab(ContentMoreActivity.class), "com.os.soft.superlotto.activities.ContentAppExchangeActivity");
			assertEquals(View.VISIBLE, wall.getVisibility());
		} finally {
			System.clearProperty("CloseAppRecommendChannels");
			System.clearProperty("CloseAppRecommendVersions");
		}
	}

	// the app list shows the server's news of type 98, with their images; an app opens its text page, whose link opens the web page
	@Test
	public void appListTextPageAndWebPage() {
		Activity more = tab(ContentMoreActivity.class);
		Activity list = open(row(more, "com.os.soft.superlotto.activities.ContentPelrimexAppActivity"),
				ContentPelrimexAppActivity.class);
		ListView listView = (ListView) list.findViewById(R.id.pelrimex_app_listview);
		// The list fills after the server replies, so this waits for its two rows.
		Phone.waitUntil(() -> listView.getChildCount() == 2);
		assertEquals("精品应用\n彩票助手\n本机演示用的应用推荐。..了解更多请点击\n开奖助手\n开奖后提醒。..了解更多请点击\n", screen(list));
		ImageView image = (ImageView) listView.getChildAt(1).findViewById(R.id.pelrimex_app_head_item);
		// The width of 48 tells the image fetched from the server apart from the placeholder logo.
		Phone.waitUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48); // the server's, not the logo

		Activity plain = open(((ViewGroup) listView.getChildAt(0)).getChildAt(0), ContentTextAreaActivity.class);
		assertEquals("彩票助手\n彩票助手\n发布时间：2015-01-03 08:00:00\n\n本机演示用的应用推荐。\n", screen(plain));
		Activity text = open(((ViewGroup) listView.getChildAt(1)).getChildAt(0), ContentTextAreaActivity.class);
		Button link = (Button) text.findViewById(R.id.textarea_link);
		assertEquals("点击下载", link.getText().toString());

		// The expected address is built from the port of the server that Phone.server(0) returns.
		String apk = "http://127.0.0.1:" + Phone.server(0).port() + "/app/lottery-helper.apk";
		Activity web = open(link, ContentCommonWebViewActivity.class);
		assertTrue(screen(web).startsWith("开奖助手文件下载\n"));
		WebView webView = (WebView) web.findViewById(R.id.webview_webview);
		assertEquals(apk, webView.getUrl());
		// A download hands the file to an activity started with the download URL as its data.
		shadowOf(webView).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1);
		assertEquals(apk, shadowOf(web).getNextStartedActivity().getDataString());
		// Error code -2 makes the client load a generated page through loadDataWithBaseURL, and
		// the WebView stays visible.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "网络不可用", apk);
		String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("background-color:#f4f1ec") && page.contains("<p>网络不可用</p>"));
		assertEquals(View.VISIBLE, webView.getVisibility());
		// leaving the page destroys the WebView on the main thread once the zoom controls are gone
		new Instrumentation().callActivityOnDestroy(web);
		// Destruction is posted to the main looper, so the looper is idled for the zoom controls'
		// timeout before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getZoomControlsTimeout()));
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}

	// about's rows, the QQ group, and saving the donation QR image to the gallery
	@Test
	public void aboutAndDonation() {
		Activity about = open(row(tab(ContentMoreActivity.class), "com.os.soft.superlotto.activities.ContentAboutActivity"),
				ContentAboutActivity.class);
		assertTrue(screen(open(about.findViewById(R.id.about_sellService), ContentTextAreaActivity.class))
				.startsWith("售彩服务\n本软件不直接销售彩票"));
		about.findViewById(R.id.about_qq_number).performClick();
		// The group number row starts a view intent whose data is a scheme URL with a url
		// parameter.
		assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));

		Activity donation = open(about.findViewById(R.id.about_donation), ContentDonationActivity.class);
		donation.findViewById(R.id.donation_img).performClick();
		// The tap on the image opens a popup, which the application shadow records as its latest.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.donation_save_tophoto_save).performClick();
		assertFalse(popup.isShowing());
		assertEquals("二维码已保存到相册", ShadowToast.getTextOfLatestToast());
		ShadowContentResolver resolver = shadowOf(donation.getContentResolver());
		// The saved image is inserted into the external images table with the display name
		// "myPhoto".
		assertTrue(resolver.getInsertStatements().stream().anyMatch(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
				&& "myPhoto".equals(s.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME))));
	}

	// the draw-notification switch shows the stored setting and saves each tap where the push receiver reads it
	@Test
	public void sysConfigDrawNotification() {
		Activity mine = tab(ContentMineActivity.class);
		Activity config = open(mine.findViewById(R.id.mine_sysconfig_container), ContentSysConfigActivity.class);
		assertTrue(screen(config).startsWith("系统设置\n开奖通知\n"));
		SwitchButton button = (SwitchButton) config.findViewById(R.id.sysconfig_switchDrawNotify);
		// The test works from whatever state is stored, so it passes whichever way the switch
		// starts.
		boolean before = button.isChecked();
		button.performClick();
		assertEquals(!before, button.isChecked());
		// The default here is the old value, so the assertion can only pass if the tap actually
		// wrote the key.
		assertEquals(!before, config.getSharedPreferences("PelrimexCommonPreferences", 0).getBoolean("settings_notification_enabled", before));
		// A new instance of the page reads the stored value back into the switch.
		Activity again = open(mine.findViewById(R.id.mine_sysconfig_container), ContentSysConfigActivity.class);
		assertEquals(!before, ((SwitchButton) again.findViewById(R.id.sysconfig_switchDrawNotify)).isChecked());
		again.findViewById(R.id.sysconfig_switchDrawNotify).performClick();
		// The default is now the opposite value, so again only a write by the second tap makes
		// this pass.
		assertEquals(before, config.getSharedPreferences("PelrimexCommonPreferences", 0).getBoolean("settings_notification_enabled", !before));
	}

	// the promotion web page's JS bridge: share through the share panel, sign-in, client type, finish;
	// signed in, the page gets the token cookie; a load error shows the error page
	@Test
	public void webPageBridgeAndShare() throws Exception {
		try {
			Activity forecast = tab(ContentForecastActivity.class);
			ContentWebViewActivity web = open(forecast.findViewById(R.id.forecast_acitity_container), ContentWebViewActivity.class);
			WebView webView = (WebView) web.findViewById(R.id.pagewebview_webview);
			String url = "http://127.0.0.1:" + Phone.server(0).port() + "/app/promotion.html";
			assertEquals(url, webView.getUrl());
			// The page finishing its load is what makes the WebView visible.
			shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
			assertEquals(View.VISIBLE, webView.getVisibility());

			// No image argument is passed, yet the share log reports a bitmap image.
			js(webView, "share", "开奖啦", "快来看", "http://127.0.0.1/share", null);
			assertTrue(logged("UMSocialService", "share: 快来看"));
			assertTrue(logged("UMSocialService", "WeiXinShareContent: title=开奖啦, content=快来看, url=http://127.0.0.1/share, image=bitmap"));
			// The bridge reports client type 1 and asks for the title to be shown.
			assertEquals(1, js(webView, "getClientType"));
			assertEquals(true, js(webView, "displayTitle"));
			// An empty token leaves the user signed out, while a non-empty one signs in and stores
			// that token.
			js(webView, "synchronousAuth", "13800000000", "");
			assertFalse(OSAuthManager.isAuthorizationReady());
			js(webView, "synchronousAuth", "13800000000", "tk1");
			assertEquals("tk1", OSAuthManager.getUser().getToken());
			js(webView, "finishPage");
			assertTrue(web.isFinishing());

			// A reopened page finds the token in a cookie for the local host.
			web = open(forecast.findViewById(R.id.forecast_acitity_container), ContentWebViewActivity.class);
			assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("token=tk1"));
			webView = (WebView) web.findViewById(R.id.pagewebview_webview);
			shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "down", url);
			// After a load error the WebView's URL is the net_work_not_available string.
			assertEquals(web.getString(R.string.net_work_not_available), webView.getUrl());
		} finally {
			// Clearing the sign-in keeps later tests from starting signed in.
			OSAuthManager.clearAuthorization();
		}
	}
}

/*
 * Checks the draw side of the app: the paged draw list with pull-to-refresh and search, a draw's
 * prize table, the trend chart page, the history check of a choice against past draws, and push
 * messages that store a new draw and raise a notification. Each test calls start, which starts its
 * own server, fed by a draws file if given, points the app at it through the AppServerUrl property
 * and the OnlineParams cache, and launches the main tab page. stop runs after every test, points
 * both back at the shared server and stops the test's own. New draws reach the app through
 * server.addDraw followed by a pull-down refresh or a push broadcast carrying the server's XML.
 */
package com.os.soft.superlotto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushManager;
import com.os.soft.superlotto.activities.ContentDrawListActivity;
import com.os.soft.superlotto.activities.ContentManualChoiceActivity;
import com.os.soft.superlotto.activities.MainTabPageActivity;
import com.os.soft.superlotto.activities.OSFlashActivity;
import com.os.soft.superlotto.beans.BoughtPlan;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.PlanDetail;
import com.os.soft.superlotto.components.ManualChoicePanel;
import com.os.soft.superlotto.components.PullToRefreshListView;
import com.os.soft.superlotto.components.ResultBallPanel;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.features.LtPushMessageFeature;
import com.pelrimex.common.utils.DataUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * 开奖信息（列表、详情、走势图）、历史中奖查询与开奖推送：从应用启动起，经菜单与页面按钮完成各项工作。
 * 每个测试用自己的替身服务器（可加入新开奖），结束时把应用指回共用的服务器。
 */
@RunWith(RobolectricTestRunner.class)
public class DrawTest {

	/**
	 * This test's own server; it stays null if a test never calls start, which stop checks.
	 */
	private StandInServer server;
	private MainTabPageActivity main;

	/** Starts the app against an own stand-in server; drawsFile null: the usual draws. */
	private void start(String drawsFile) {
		Phone.server(0);
		if (drawsFile != null) {
			// The property is read only while the server starts and is cleared in finally, so
			// later servers get the usual draws.
			System.setProperty("DrawsFile", drawsFile);
		}
		try {
			// The server's port is read back through port() for every URL built below.
			server = StandInServer.start(0);
		} catch (java.io.IOException e) {
			// Turns the checked IOException into a test failure, so start needs no throws clause.
			throw new AssertionError(e);
		} finally {
			System.clearProperty("DrawsFile");
		}
		System.setProperty("AppServerUrl", "http://127.0.0.1:" + server.port() + "/app/");
		// 上一个测试的地址留在静态缓存里，启动页的在线参数回调前就会用到
		AppContext.OnlineParams.setAppServerUrl(System.getProperty("AppServerUrl"));
		main = Phone.launch(new Intent());
	}

	@After
	public void stop() {
		// Restores both the property and the static cache, since the next test, in this class or
		// another, reads the cached address first.
		System.setProperty("AppServerUrl", "http://127.0.0.1:" + Phone.server(0).port() + "/app/");
		AppContext.OnlineParams.setAppServerUrl(System.getProperty("AppServerUrl"));
		if (server != null) {
			server.stop();
		}
	}

	private Activity tab(Class<?> page) {
		main.getTabButton(page).performClick();
		Phone.waitUntil(() -> page.isInstance(main.getLocalActivityManager().getCurrentActivity()));
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private PullToRefreshListView drawList() {
		Activity page = tab(ContentDrawListActivity.class);
		// Waits for the list view to exist and for more than two children, that is, at least one
		// draw row beyond the two extra rows.
		Phone.waitUntil(() -> page.findViewById(R.id.drawinfo_listView) != null);
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.drawinfo_listView);
		Phone.waitUntil(() -> list.getChildCount() > 2);
		return list;
	}

	private static int period(PullToRefreshListView list, int row) {
		// The adapter counts one extra row before the draws, hence row + 1.
		return ((HistoryData) list.getAdapter().getItem(row + 1)).getPeriod();
	}

	private static String screen(Activity activity) {
		return Phone.screen(activity.getWindow().getDecorView());
	}

	private static String dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives an empty string when no dialog is showing, so assertions compare texts either way.
		return dialog != null && dialog.isShowing() ? Phone.screen(dialog.getWindow().getDecorView()) : "";
	}

	private static void search(Activity page, String keyword) {
		((EditText) page.findViewById(R.id.search_etSearch)).setText(keyword);
		page.findViewById(R.id.search_btnSearch).performClick();
		// Runs the work the search button posted before the caller reads toasts or the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The history check of a manual choice (tab ③, the big-award button): the page's texts. */
	private String historyCheck(int[] reds, int[] blues) {
		Activity manual = tab(ContentManualChoiceActivity.class);
		for (int n : reds) {
			((ManualChoicePanel) manual.findViewById(R.id.lt_page_manual_choice_redballs)).selectBall(n);
		}
		for (int n : blues) {
			((ManualChoicePanel) manual.findViewById(R.id.lt_page_manual_choice_blueballs)).selectBall(n);
		}
		// The big-award button opens the history check; its 合计 row appears once counting is done.
		manual.findViewById(R.id.lt_page_manual_bigAward).performClick();
		Activity check = Phone.follow(manual);
		Phone.waitUntil(() -> screen(check).contains("合计"));
		return screen(check);
	}

	/** A finger pulling the list down from its top. */
	private static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		// Presses at y = 50, moves down 65 px in each of ten steps to y = 700, then lifts, long
		// enough to trigger the list's pull-down refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 50 + 65 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 700, 0));
	}

	/** The draws of the periods as the app server gives them (the XML the push service carries). */
	private String historyXml(int period) throws Exception {
		// Fetches the same XML the app server gives for that period, to be sent as a push message.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/app/getHistoriesByPeriod_ltServer.action?period=" + period)
				.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void push(String xml) {
		Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(main.getPackageName());
		// The broadcast carries JSON with dataType history and the XML as its message.
		push.putExtra("message_string", JSON.toJSONString(Map.of("dataType", "history", "message", xml)));
		main.sendBroadcast(push);
		// Runs the receiver's work so the draw is stored before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification drawNotification() {
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the draw notification has ticker text; other notifications are skipped.
		return shadowOf(nm).getAllNotifications().stream().filter(n -> n.tickerText != null).findFirst().orElse(null);
	}

	@Test
	public void drawListPagesRefreshesAndExits() {
		start(null);
		PullToRefreshListView list = drawList();
		Activity page = main.getLocalActivityManager().getCurrentActivity();
		// 最新一期在前，一页 30 期；滚到底加载更早的 6 期
		assertEquals(15036, period(list, 0));
		assertEquals(15035, period(list, 1));
		// One page of 30 draws, newest first, plus the two extra rows.
		assertEquals(30 + 2, list.getCount());
		list.smoothScrollToPosition(list.getCount() - 1);
		// Scrolling to the end loads the older 6, giving 36 draws, 15036 down to 15001.
		Phone.waitUntil(() -> list.getCount() == 36 + 2);
		assertEquals(15001, period(list, 35));
		// 服务器开出新一期，下拉刷新后排在最前并存入数据库
		server.addDraw("15037 2015-03-28 02 08 15 27 33 04 11 1300000000 1:2:6000000 2:80:150000");
		list.setSelection(0);
		// Scrolling back to the top first, because the pull-down works only from there.
		shadowOf(Looper.getMainLooper()).idle();
		pullDown(list);
		Phone.waitUntil(() -> period(list, 0) == 15037);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Phone.screen(list), Phone.screen(list).startsWith("第15037期\n2015年03月28日\n第15036期"));
		// The refreshed draw was also stored locally.
		assertEquals(15037, HistoryData.getLatestLocalPeriod());
		// 公告：类型 99 的消息
		page.findViewById(R.id.operationBar_btnLeft).performClick();
		// The left button opens the announcement page.
		assertTrue(screen(Phone.follow(page)).contains("开奖公告\n发布时间：2015-01-03 08:30:00\n\n每周一、三、六晚开奖"));
		// 返回键：确认退出
		page.onBackPressed();
		// Back on the draw page asks for confirmation before exiting.
		assertEquals("退出\n确定要退出超级大乐透吗？\n确定\n取消\n", dialog());
	}

	@Test
	public void drawDetailShowsPrizeTable() {
		start(null);
		PullToRefreshListView list = drawList();
		Activity page = main.getLocalActivityManager().getCurrentActivity();
		((ViewGroup) list.getChildAt(2)).getChildAt(0).performClick();
		// This row opens the 15035 draw, as the asserted heading shows.
		Activity detail = Phone.follow(page);
		Phone.waitUntil(() -> screen(detail).contains("每注金额"));
		String text = screen(detail);
		assertTrue(text, text.contains("第15035期\n2015年03月23日\n"));
		assertTrue(text, text.contains("一等奖\n3\n7,810,000\n二等奖\n135\n261,650\n"));
		assertTrue(text, text.contains("二等奖(追加)\n54\n156,990\n"));
		// 14052 期起不再有七、八等奖
		assertTrue(text, !text.contains("七等奖"));
	}

	@Test
	public void trendChartLoadsServerPageOrErrorPage() {
		start(null);
		drawList();
		Activity page = main.getLocalActivityManager().getCurrentActivity();
		page.findViewById(R.id.operationBar_btnRight).performClick();
		Activity chart = Phone.follow(page);
		WebView web = (WebView) chart.findViewById(R.id.webview_webview);
		Phone.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The chart address comes from this test's server, so the port varies per run.
		assertEquals("http://127.0.0.1:" + server.port() + "/chart.html", shadowOf(web).getLastLoadedUrl());
		// 页面载完后执行服务器给的脚本
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// After page load the client runs a script that scrolls to the bottom.
		assertEquals("javascript:window.scrollTo(0,document.body.scrollHeight)", shadowOf(web).getLastLoadedUrl());
		// 载入失败：换成 assets 里的错误页，带上错误描述
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://127.0.0.1/chart.html");
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>net::ERR_NAME_NOT_RESOLVED</p>"));
		// The error page is shown inside the same web view, which stays visible.
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void historyCheckCountsWinsWithMoney() {
		start(null);
		// 15035 期的号码：一等奖 7,810,000 + 追加 4,686,000；另有两期中六等奖（5 元）
		String text = historyCheck(new int[] { 6, 18, 22, 25, 28 }, new int[] { 5, 8 });
		// A first prize of 7,810,000 plus the 4,686,000 add-on is 12,496,000; two sixth prizes at
		// 5 are 10; 3 wins total 12,496,010.
		assertTrue(text, text.contains("一等奖\n1\n12,496,000\n二等奖\n0\n0\n"));
		assertTrue(text, text.contains("六等奖\n2\n10\n"));
		assertTrue(text, text.contains("合计\n3\n12,496,010\n"));
	}

	@Test
	public void drawNotificationOpensDrawnDialog() throws Exception {
		// 推送服务每个进程只启动一次：当作新进程
		ReflectionHelpers.setStaticField(LtPushMessageFeature.class, "pushStarted", false);
		ReflectionHelpers.setStaticField(LtPushMessageFeature.class, "lastTryConnect", 0L);
		// Clears the record of push calls so the check below sees only this launch.
		PushManager.calls.clear();
		start(null);
		assertTrue(PushManager.calls.contains("startWork local-push-key"));
		// The push user id was saved into preferences after the push service started.
		assertTrue(!DataUtils.getPreference("baidu_push_User_id", "").isEmpty());
		// 应用在前台
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(main, MainTabPageActivity.class);
		// A task list with the main page on top makes the app count as in the foreground.
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		// 设置里关闭开奖通知：开奖存入，不发通知
		DataUtils.savePreference("settings_notification_enabled", false);
		server.addDraw("15037 2015-03-28 02 08 15 27 33 04 11 1300000000 1:2:6000000 2:80:150000");
		push(historyXml(15037));
		assertEquals(15037, HistoryData.getLatestLocalPeriod());
		// With notifications off, the draw is stored but no draw notification appears.
		assertNull(String.valueOf(drawNotification()), drawNotification());
		// 打开通知：买过的下期方案中了二等奖
		DataUtils.savePreference("settings_notification_enabled", true);
		// A one-bet bought plan for 15038: reds 1, 9, 17, 20, 30 and blues 3, 12.
		BoughtPlan plan = new BoughtPlan();
		plan.setPeriod(15038);
		plan.setCount(1);
		plan.setMultiple(1);
		List<PlanDetail> details = new ArrayList<PlanDetail>();
		int[] numbers = { 1, 9, 17, 20, 30, 3, 12 };
		for (int i = 0; i < 7; i++) {
			PlanDetail detail = new PlanDetail();
			detail.setColor(i < 5 ? "red" : "blue");
			detail.setNumber(numbers[i]);
			details.add(detail);
		}
		plan.setPlanDetails(details);
		BoughtPlan.insertBatch(Arrays.asList(plan));
		// The draw matches all five reds and blue 3, a second prize; the 180000 in the message
		// matches the draw's second-prize entry.
		server.addDraw("15038 2015-03-30 01 09 17 20 30 03 05 1310000000 1:1:7000000 2:60:180000 12:20:108000");
		push(historyXml(15038));
		Notification notification = drawNotification();
		assertEquals("大乐透第15038期开奖号码：1,9,17,20,30#3,5", notification.tickerText.toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// In the foreground the notification opens the main tab page directly.
		assertEquals(MainTabPageActivity.class.getName(), open.getComponent().getClassName());
		Robolectric.buildActivity(MainTabPageActivity.class, open).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening it shows the draw dialog with the win for the bought plan.
		assertTrue(dialog(), dialog().startsWith("第15038期开奖号码\n恭喜您！本期中得二等奖1注，奖金合计180000元。\n"));
		// 应用在后台：通知带着开奖数据打开启动页，启动页把开奖提示交给主页面
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
		// Reuses the same plan for 15039, against a draw with the same numbers.
		plan.setPeriod(15039);
		BoughtPlan.insertBatch(Arrays.asList(plan));
		server.addDraw("15039 2015-04-01 01 09 17 20 30 03 05 1320000000 1:1:7000000 2:60:180000 12:20:108000");
		((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Notifications were cancelled first, so drawNotification finds this draw's notification
		// and not the earlier one.
		push(historyXml(15039));
		open = shadowOf(drawNotification().contentIntent).getSavedIntent();
		// With no tasks the app counts as in the background, so the notification opens the launch
		// page instead.
		assertEquals(OSFlashActivity.class.getName(), open.getComponent().getClassName());
		Phone.launch(open);
		assertTrue(dialog(), dialog().startsWith("第15039期开奖号码\n恭喜您！本期中得二等奖1注"));
	}

	@Test
	public void searchChecksThePeriod() {
		start(null);
		PullToRefreshListView list = drawList();
		Activity page = main.getLocalActivityManager().getCurrentActivity();
		// Empty, too short and non-numeric inputs are each refused with the same toast.
		for (String wrong : new String[] { "", "1503", "15a35" }) {
			search(page, wrong);
			assertEquals(wrong, "请输入正确的期号", ShadowToast.getTextOfLatestToast());
		}
		search(page, "15037");
		// A period newer than the latest is not searched and leaves the list as it was.
		assertEquals("没有找到该期的开奖数据", ShadowToast.getTextOfLatestToast());
		assertEquals(15036, period(list, 0));
		search(page, "15002");
		// One found draw plus the two extra rows.
		Phone.waitUntil(() -> list.getCount() == 1 + 2);
		assertEquals(15002, period(list, 0));
		ResultBallPanel header = (ResultBallPanel) page.findViewById(R.id.drawinfo_item_highlight_numbers);
		assertArrayEquals(new Integer[] { 9, 14, 16, 26, 29 }, header.getBalls(Color.RED));
		// 不超过最新一期但本地没有：列表为空，显示占位文字
		search(page, "14999");
		// Only the two extra rows remain.
		Phone.waitUntil(() -> list.getCount() == 2);
		assertTrue(screen(page).contains("暂无开奖数据"));
	}

	@Test
	public void prizeRulesChangeAtPeriod14052() throws Exception {
		// 同一注 01 02 03 30 31 + 01 02：14052 期前按旧规则，之后按新规则
		File draws = File.createTempFile("draws", ".txt");
		draws.deleteOnExit();
		Files.writeString(draws.toPath(), String.join("\n",
				"14050 2014-04-28 01 02 03 10 11 05 06 100 6:9:10 16:9:5", // 3+0：旧规则不中
				"14051 2014-04-30 01 02 03 04 05 01 02 100 6:9:10 16:9:5 7:9:300", // 3+2：旧六等奖 10+5
				"14052 2014-05-03 01 02 03 04 05 01 02 100 4:9:3000 14:9:1500 6:9:10", // 3+2：新四等奖 3000+1500
				"14053 2014-05-05 01 02 20 21 22 01 02 100 5:9:600 15:9:300 7:9:300", // 2+2：新五等奖 600+300
				"14054 2014-05-07 01 02 03 10 11 05 06 100 6:9:5 16:9:0")); // 3+0：新六等奖 5
		start(draws.getPath());
		String text = historyCheck(new int[] { 1, 2, 3, 30, 31 }, new int[] { 1, 2 });
		// Fourth prize 3000 + 1500 = 4,500; fifth 600 + 300 = 900; sixth old 10 + 5 and new 5
		// gives 20 from 2 wins; the 14050 draw wins nothing.
		assertTrue(text, text.contains("三等奖\n0\n0\n四等奖\n1\n4,500\n五等奖\n1\n900\n六等奖\n2\n20\n七等奖\n0\n0\n"));
		// Four wins in all: 4,500 + 900 + 20 = 5,420.
		assertTrue(text, text.contains("合计\n4\n5,420\n"));
	}
}

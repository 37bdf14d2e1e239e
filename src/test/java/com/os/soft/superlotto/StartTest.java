package com.os.soft.superlotto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.os.soft.superlotto.activities.*;
import com.os.soft.superlotto.beans.Chromosome;
import com.os.soft.superlotto.beans.Plan;
import com.os.soft.superlotto.beans.PlanDetail;
import com.os.soft.superlotto.beans.PlanInCart;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.pelrimex.common.utils.DataUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The start: splash and start-up data, the main page and its menu, the promotion page, exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static String one(String sql, String... args) {
		List<java.util.HashMap<String, String>> rows = DataUtils.getSqlResult(sql, args);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	private static String screen(Activity a) {
		return Phone.screen(a.getWindow().getDecorView());
	}

	/** The start fills the database from the server and the main page shows its current period; a new draw shows on the next start. */
	@Test
	public void startLoadsServerData() throws Exception {
		Phone.server(0);
		// A server of this test's own, so the draw added below stays out of the other tests.
		StandInServer server = StandInServer.start(0);
		String app = System.getProperty("AppServerUrl"), sso = System.getProperty("Ssq_SsoServerUrl");
		System.setProperty("AppServerUrl", "http://127.0.0.1:" + server.port() + "/app/");
		System.setProperty("Ssq_SsoServerUrl", "http://127.0.0.1:" + server.port() + "/sso/");
		try {
			MainTabPageActivity main = Phone.launch(new Intent());
			assertEquals("36", one("select count(*) from tbl_history_data"));
			assertEquals("15036", one("select max(period) from tbl_history_data"));
			assertEquals("252", one("select count(*) from tbl_history_numbers"));
			assertEquals("9", one("select count(*) from tbl_forecast_news"));
			Phone.waitUntil(() -> "400".equals(one("select generation from tbl_forcast_params where type = ?", "3")));
			Phone.loaded(main.getLocalActivityManager().getCurrentActivity());
			String shown = screen(main);
			assertTrue(shown, shown.contains("第15036期开奖号码"));
			assertTrue(shown, shown.contains("第15037期 开奖时间\n03月28日"));

			server.addDraw("15037 2015-03-28 02 08 15 27 33 04 11");
			server.addDraw("15035 2015-03-23 01 18 22 25 28 05 08"); // a correction: fetched again, recorded
			main.finish();
			main = Phone.launch(new Intent());
			assertEquals("15037", one("select max(period) from tbl_history_data"));
			Phone.loaded(main.getLocalActivityManager().getCurrentActivity());
			shown = screen(main);
			assertTrue(shown, shown.contains("第15037期开奖号码"));
			assertTrue(shown, shown.contains("第15038期 开奖时间\n03月30日"));
			assertEquals("1", one("select number from tbl_history_numbers n, tbl_history_data d where n.dataid = d.id and period = ? and color = 'red' order by number", "15035"));
			assertEquals("15035", one("select period from tbl_history_change"));
			assertEquals("37", one("select count(*) from tbl_history_data"));
		} finally {
			System.setProperty("AppServerUrl", app);
			System.setProperty("Ssq_SsoServerUrl", sso);
			// The URLs the online config handed over stay in memory: back to the settings' ones.
			com.os.soft.superlotto.context.AppContext.OnlineParams.setAppServerUrl(null);
			com.os.soft.superlotto.context.AppContext.OnlineParams.setSsoServerUrl(null);
			server.stop();
		}
	}

	/** Offline: a later start without the server goes on to the main page on the stored draws and says there is no period info. */
	@Test
	public void offlineStart() throws Exception {
		Phone.server(0);
		Phone.launch(new Intent());
		StandInServer gone = StandInServer.start(0);
		gone.stop();
		String app = System.getProperty("AppServerUrl");
		System.setProperty("AppServerUrl", "http://127.0.0.1:" + gone.port() + "/app/");
		com.os.soft.superlotto.context.AppContext.OnlineParams.setAppServerUrl(null);
		try {
			MainTabPageActivity main = Phone.launch(new Intent());
			assertEquals(main.getString(R.string.msg_forecast_no_periodinfo), ShadowToast.getTextOfLatestToast());
			Phone.loaded(main.getLocalActivityManager().getCurrentActivity());
			String shown = screen(main);
			assertTrue(shown, shown.contains("第15036期开奖号码"));
			assertEquals("36", one("select count(*) from tbl_history_data"));
		} finally {
			System.setProperty("AppServerUrl", app);
			com.os.soft.superlotto.context.AppContext.OnlineParams.setAppServerUrl(null);
		}
	}

	/** The start's history thread: the standard of all draws, which counts each draw against the latest one (itself included). */
	@Test
	public void historyStandard() {
		Phone.server(0);
		Phone.launch(new Intent());
		Chromosome latest = LotteryUtils.getHistoryAssociation().getLatestChromosome();
		assertEquals(5, latest.getRepeatLast());
		assertNotNull(LotteryUtils.getHistoryAssociation().getStandard());
	}

	/** The drawer menu switches the embedded page, the forecast page first. */
	@Test
	public void menuSwitchesTabs() {
		Phone.server(0);
		MainTabPageActivity main = Phone.launch(new Intent());
		assertEquals(ContentForecastActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
		LinearLayout menu = (LinearLayout) main.findViewById(R.id.menu_left);
		assertEquals(5, menu.getChildCount());
		for (int i = menu.getChildCount() - 1; i >= 0; i--) {
			View button = menu.getChildAt(i);
			button.performClick();
			Phone.waitUntil(() -> main.getLocalActivityManager().getCurrentActivity().getClass() == button.getTag());
			Phone.loaded(main.getLocalActivityManager().getCurrentActivity()); // no page's loading outlives the test
			assertTrue(((android.widget.ToggleButton) button).isChecked());
			ViewGroup inner = (ViewGroup) main.findViewById(R.id.inner_container);
			assertEquals(1, inner.getChildCount());
			assertSame(main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), inner.getChildAt(0));
		}
		assertTrue(main.getTabButton(ContentForecastActivity.class) instanceof android.widget.ToggleButton);
	}

	/** The server's promotion (p1, not joined) opens the promotion page; once its "do not disturb" link is tapped it no longer does. */
	@Test
	public void promotionPage() throws Exception {
		StandInServer server = Phone.server(0);
		MainTabPageActivity main = Phone.launch(new Intent());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ContentPromotionWebViewActivity page = Phone.follow(main);
		WebView web = (WebView) firstWebView(page.getWindow().getDecorView());
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:" + server.port() + "/app/promotion.html?popup=1", url);

		Phone.tapLink(web, Phone.fetch(url, null), "doNotDisturb");
		assertTrue(page.isFinishing());
		main = Phone.launch(new Intent());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static View firstWebView(View v) {
		if (v instanceof WebView) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = firstWebView(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Back asks; cancel keeps the app; yes stores the cart and closes the activities. */
	@Test
	public void exitSavesCart() {
		Phone.server(0);
		MainTabPageActivity main = Phone.launch(new Intent());
		PlanInCart plan = new PlanInCart();
		List<PlanDetail> details = new ArrayList<PlanDetail>();
		for (String ball : "red:1 red:2 red:3 red:4 red:5 blue:1 blue:2".split(" ")) {
			PlanDetail d = new PlanDetail();
			d.setColor(ball.split(":")[0]);
			d.setNumber(Integer.parseInt(ball.split(":")[1]));
			details.add(d);
		}
		plan.setPlanDetails(details);
		plan.setCount(1);
		List<Plan> plans = new ArrayList<Plan>();
		plans.add(plan);
		PlanInCart.setPlans(plans);

		main.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String shown = Phone.screen(dialog.getWindow().getDecorView());
		assertTrue(shown, shown.contains(main.getString(R.string.msg_exit_confirm)));
		button(dialog, main.getString(R.string.btn_cancel)).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		main.onBackPressed();
		dialog = ShadowDialog.getLatestDialog();
		button(dialog, main.getString(R.string.btn_ok)).performClick();
		assertTrue(main.isFinishing());
		// The exit closes the app's database connection: the test reads through one of its own.
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				main.getDatabasePath("PelrimexCommonDatabase.db").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
		Phone.waitUntil(() -> android.database.DatabaseUtils.longForQuery(db, "select count(*) from tbl_lottery_cart_detail", null) == 7);
		assertEquals(1, android.database.DatabaseUtils.longForQuery(db, "select count(*) from tbl_lottery_cart", null));
		db.close();
	}

	private static Button button(Dialog dialog, String text) {
		ViewGroup row = (ViewGroup) dialog.getWindow().getDecorView().findViewById(R.id.osdialog_notify_operationContainer);
		for (int i = 0; i < row.getChildCount(); i++) {
			if (text.equals(((Button) row.getChildAt(i)).getText().toString())) {
				return (Button) row.getChildAt(i);
			}
		}
		throw new AssertionError("no button " + text);
	}
}

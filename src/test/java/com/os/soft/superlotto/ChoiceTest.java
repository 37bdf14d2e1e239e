/*
 * Drives the app under Robolectric from its main tab page, tapping the buttons and ball panels a
 * user would, and checks screens, toasts, the static cart in PlanInCart, database rows and reports
 * recorded by the shared server. Before each test, start() clears the cart and the manual page's
 * static ball arrays and relaunches the app, so no test sees another's picks. Small helpers chain
 * together: tab and current switch pages inside the tab host, panel picks balls, click taps and
 * settles, and Phone.follow returns the page a tap opened. toCart and buy build on them to put a
 * plan into the cart and then play the purchase page's script callback.
 */
package com.os.soft.superlotto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.os.soft.superlotto.activities.ContentCartActivity;
import com.os.soft.superlotto.activities.ContentDanTuoActivity;
import com.os.soft.superlotto.activities.ContentFavoriteListActivity;
import com.os.soft.superlotto.activities.ContentLotteryDetailActivity;
import com.os.soft.superlotto.activities.ContentLuckyListActivity;
import com.os.soft.superlotto.activities.ContentManualChoiceActivity;
import com.os.soft.superlotto.activities.ContentMineActivity;
import com.os.soft.superlotto.activities.ContentMyLotteryActivity;
import com.os.soft.superlotto.activities.ContentThirdPartyBuyActivity;
import com.os.soft.superlotto.activities.MainTabPageActivity;
import com.os.soft.superlotto.beans.LuckyPlan;
import com.os.soft.superlotto.beans.Plan;
import com.os.soft.superlotto.beans.PlanDetail;
import com.os.soft.superlotto.beans.PlanInCart;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.os.soft.superlotto.components.ManualChoicePanel;
import com.os.soft.superlotto.components.ResultBallPanel;
import com.pelrimex.common.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 选号、购物车、购买、已购、收藏与幸运号码：从应用启动起，经菜单与页面按钮完成各项工作。
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceTest {

	/**
	 * Tab host activity, relaunched before each test; tab() and current() read the page shown
	 * inside it.
	 */
	private MainTabPageActivity main;

	@Before
	public void start() {
		Phone.server(0);
		// The cart and both ball arrays are static, so without these resets one test's plans and
		// picks would carry into the next.
		PlanInCart.setPlans(null);
		ReflectionHelpers.setStaticField(ContentManualChoiceActivity.class, "redBalls", null);
		ReflectionHelpers.setStaticField(ContentManualChoiceActivity.class, "blueBalls", null);
		launch();
	}

	private void launch() {
		main = Phone.launch(new Intent());
		// 推广页在主页启动 500 毫秒后才打开，不属于这里的工作
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// The loop body is empty because each call removes one queued started activity; this
		// drains the promotion page and anything else started at launch, so later
		// getNextStartedActivity checks see only what the test opened.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
	}

	/** 页面的后台加载完成（进度条隐藏）。 */
	private static void loaded(Activity a) {
		// Pages that load in the background hide this bar when done, so asserting on their lists
		// before this wait could see them half filled.
		Phone.waitUntil(() -> a.findViewById(R.id.contentBase_progressBar).getVisibility() == View.GONE);
	}

	private Activity tab(Class<?> page) {
		main.getTabButton(page).performClick();
		return current(page);
	}

	private Activity current(Class<?> page) {
		// Switching tabs is not immediate, so this waits until the tab host's current activity is
		// of the wanted class before returning it.
		Phone.waitUntil(() -> page.isInstance(main.getLocalActivityManager().getCurrentActivity()));
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * With no numbers this only looks the panel up; each number goes through selectBall as a tap
	 * would, so the panel's caps and toasts apply.
	 */
	private static ManualChoicePanel panel(Activity a, int id, int... numbers) {
		ManualChoicePanel panel = (ManualChoicePanel) a.findViewById(id);
		for (int n : numbers) {
			panel.selectBall(n);
		}
		return panel;
	}

	private static String text(Activity a, int id) {
		return Phone.screen(a.findViewById(id));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Waiting on a condition that is already true acts as a settle step, letting work posted
		// by the click run before the caller asserts.
		Phone.waitUntil(() -> true);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static List<java.util.HashMap<String, String>> rows(String sql, String... args) {
		List<java.util.HashMap<String, String>> r = DataUtils.getSqlResult(sql, args);
		// getSqlResult can give null; an empty list lets callers use size() and toString() either
		// way.
		return r == null ? new java.util.ArrayList<java.util.HashMap<String, String>>() : r;
	}

	/** 手动选号后购买，返回购物车页。 */
	private ContentCartActivity toCart(int[] reds, int[] blues) {
		Activity manual = tab(ContentManualChoiceActivity.class);
		for (int id : new int[] { R.id.lt_page_manual_choice_redballs, R.id.lt_page_manual_choice_blueballs }) {
			// Selects each ball that is already chosen once more; toCart relies on this to clear
			// picks left on the page, so only the given reds and blues end up selected.
			for (int n : panel(manual, id).getBalls()) {
				panel(manual, id, n);
			}
		}
		panel(manual, R.id.lt_page_manual_choice_redballs, reds);
		panel(manual, R.id.lt_page_manual_choice_blueballs, blues);
		// The right operation-bar button adds the plan and opens the cart, which follow returns.
		click(manual, R.id.operationBar_btnRight);
		return Phone.follow(manual);
	}

	/** 购物车购买，网页以 showSource 回报买下的号码。 */
	private ContentThirdPartyBuyActivity buy(ContentCartActivity cart, String period, String numbers) throws Exception {
		click(cart, R.id.operationBar_btnRight);
		ContentThirdPartyBuyActivity buy = Phone.follow(cart);
		// The purchase page registers a JavaScript interface under this name; the test calls
		// showSource on it the way the web page would after buying.
		Object js = shadowOf(webView(buy)).getJavascriptInterface("confirm_buy_external");
		Method m = js.getClass().getMethod("showSource", String.class, String.class, String.class, int.class);
		// The interface class may not be public, so the method is made accessible before invoking
		// it reflectively.
		m.setAccessible(true);
		// Passes the user id, the game name and period joined by '&', the bought numbers, and 2;
		// purchase() finds these back as userId u1, the period and followups = 2 in
		// tbl_plans_bought.
		m.invoke(js, "u1", "ChaoJiDaLeTou&" + period, numbers, 2);
		return buy;
	}

	private static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.webview_webview);
	}

	/**
	 * Tuo panels are filled first and the red dan last, so when the red dan cap is hit its message
	 * is the latest toast; the red dan panel is returned for count checks.
	 */
	private static ManualChoicePanel dantuoPanels(Activity a, int[] redDan, int[] redTuo, int[] blueDan, int[] blueTuo) {
		panel(a, R.id.dan_tuo_content_redpanel_tuo, redTuo);
		panel(a, R.id.dan_tuo_content_bluepanel_tuo, blueTuo);
		panel(a, R.id.dan_tuo_content_bluepanel_dan, blueDan);
		return panel(a, R.id.dan_tuo_content_redpanel_dan, redDan);
	}

	private Activity danTuoPage() {
		Activity manual = tab(ContentManualChoiceActivity.class);
		// Tapping the title opens a popup menu for switching play types.
		manual.findViewById(R.id.commontitle_txtTitle).performClick();
		// The popup lives in its own window outside the activity's view tree, so every window's
		// root is searched for the dan-tuo item.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v.findViewById(R.id.title_popup_dantuo) != null) {
				v.findViewById(R.id.title_popup_dantuo).performClick();
			}
		}
		return current(ContentDanTuoActivity.class);
	}

	/** 手动选号：注数金额、评分、清空、随机，购买进购物车；从购物车点行编辑，改号后替换原方案。 */
	@Test
	public void manualChoice() {
		Activity manual = tab(ContentManualChoiceActivity.class);
		ManualChoicePanel reds = panel(manual, R.id.lt_page_manual_choice_redballs, 1, 2, 3, 4, 5, 6);
		panel(manual, R.id.lt_page_manual_choice_blueballs, 7, 8);
		// Six reds and two blues: C(6,5) × C(2,2) = 6 × 1 = 6 bets at 2 yuan, 12 yuan.
		assertTrue(text(manual, R.id.lt_page_manual_operationBar).contains("已选6注，共12元"));
		// The first score image starts unset or as money_0; waiting for another drawable shows the
		// choice was scored.
		Phone.waitUntil(() -> ((android.widget.ImageView) manual.findViewById(R.id.lt_page_manual_score_1)).getDrawable() != null
				&& shadowOf(((android.widget.ImageView) manual.findViewById(R.id.lt_page_manual_score_1)).getDrawable()).getCreatedFromResId() != R.drawable.money_0);
		// The left operation-bar button clears the choice, leaving no reds.
		click(manual, R.id.operationBar_btnLeft);
		assertEquals(0, reds.getBallCount());
		click(manual, R.id.lt_page_manual_btn_random);
		// Random fills five reds; the single bet of 2 yuan means the blues are a single pair as
		// well.
		assertEquals(5, reds.getBallCount());
		assertTrue(text(manual, R.id.lt_page_manual_operationBar).contains("已选1注，共2元"));
		click(manual, R.id.operationBar_btnRight);
		ContentCartActivity cart = Phone.follow(manual);
		assertEquals(1, PlanInCart.getPlans().size());
		assertTrue(Phone.screen(cart.findViewById(R.id.lt_page_cart_lst_items)).contains("机选 1注 2元"));
		ListView list = (ListView) cart.findViewById(R.id.lt_page_cart_lst_items);
		// Tapping the cart row reopens the manual page holding that plan's balls for editing.
		list.getChildAt(0).performClick();
		ContentManualChoiceActivity edit = Phone.follow(cart);
		ManualChoicePanel editReds = panel(edit, R.id.lt_page_manual_choice_redballs);
		assertEquals(5, editReds.getBallCount());
		// Picks the lowest red in 1–35 not yet chosen, making six reds.
		panel(edit, R.id.lt_page_manual_choice_redballs, java.util.stream.IntStream.rangeClosed(1, 35)
				.filter(n -> !java.util.Arrays.asList(editReds.getBalls()).contains(n)).findFirst().getAsInt()); // one more red
		click(edit, R.id.operationBar_btnRight);
		ContentCartActivity cart2 = Phone.follow(edit);
		// Still one plan: saving the edit replaced the original instead of adding a second; six
		// reds give 6 bets and the row now reads as self-picked.
		assertEquals(1, PlanInCart.getPlans().size());
		assertEquals(6, PlanInCart.getPlans().get(0).getCount());
		assertTrue(Phone.screen(cart2.findViewById(R.id.lt_page_cart_lst_items)).contains("自选 6注 12元"));
	}

	/** 标题下拉切到胆拖；胆码上限、胆拖互斥，注数，加入购物车；从购物车点行编辑，改号后替换原方案。 */
	@Test
	public void danTuo() {
		Activity dantuo = danTuoPage();
		// Five red dan are asked for but the cap keeps four; of blue dan 1 and 2 only one is kept.
		ManualChoicePanel redDan = dantuoPanels(dantuo, new int[] { 1, 2, 3, 4, 5 }, new int[0], new int[] { 1, 2 }, new int[0]);
		assertEquals(4, redDan.getBallCount());
		assertEquals("前区胆码最多只能选择4个", toast());
		assertEquals(1, ((ManualChoicePanel) dantuo.findViewById(R.id.dan_tuo_content_bluepanel_dan)).getBallCount());
		// Choosing 4 as a red tuo takes it out of the red dan, which drops to three, since a ball
		// cannot be both.
		panel(dantuo, R.id.dan_tuo_content_redpanel_tuo, 4, 6, 7);
		assertEquals(3, redDan.getBallCount());
		panel(dantuo, R.id.dan_tuo_content_bluepanel_tuo, 3, 4);
		// Three red dan leave 2 of the 5 reds to come from 3 tuo, C(3,2) = 3; one blue dan leaves
		// 1 of 2 blues from 2 tuo, C(2,1) = 2; 3 × 2 = 6 bets, 12 yuan.
		assertTrue(text(dantuo, R.id.dan_tuo_operationBar).contains("已选6注，共12元"));
		click(dantuo, R.id.operationBar_btnRight);
		ContentCartActivity cart = Phone.follow(dantuo);
		// Dan numbers show in parentheses before the tuo numbers, reds first, then blues.
		assertTrue(Phone.screen(cart.findViewById(R.id.lt_page_cart_lst_items)).contains("(01 02 03) 04 06 07 (01) 03 04"));
		assertTrue(PlanInCart.getPlans().get(0).getPlanDetails().get(0).isDan());
		((ListView) cart.findViewById(R.id.lt_page_cart_lst_items)).getChildAt(0).performClick();
		ContentDanTuoActivity edit = Phone.follow(cart);
		// Adding red tuo 8 gives C(4,2) × 2 = 12 bets, and the edit again replaces the one plan.
		panel(edit, R.id.dan_tuo_content_redpanel_tuo, 8);
		click(edit, R.id.operationBar_btnRight);
		ContentCartActivity cart2 = Phone.follow(edit);
		assertEquals(1, PlanInCart.getPlans().size());
		assertEquals(12, PlanInCart.getPlans().get(0).getCount());
		assertTrue(Phone.screen(cart2.findViewById(R.id.lt_page_cart_lst_items)).contains("(01 02 03) 04 06 07 08 (01) 03 04"));
	}

	/** 购物车：倍数、期数、追加计价，金额上限，收藏，删除；退出后再启动仍在。 */
	@Test
	public void cart() {
		ContentCartActivity cart = toCart(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, new int[] { 1, 2, 3, 4 });
		// Twelve reds and four blues: C(12,5) × C(4,2) = 792 × 6 = 4752 bets, 9504 yuan.
		assertTrue(text(cart, R.id.lt_page_cart_operationBar).contains("已选4752注，共9504元"));
		// 页面重建（如旋转屏幕）时，带来方案的 intent 不再重复加入
		org.robolectric.Robolectric.buildActivity(ContentCartActivity.class, cart.getIntent()).create(new android.os.Bundle());
		assertEquals(1, PlanInCart.getPlans().size());
		((android.view.ViewGroup) cart.findViewById(R.id.lt_page_cart_btn_qinum)).getChildAt(2).performClick();
		// The third child of the lt_page_cart_btn_qinum group doubles the total: 4752 × 2 × 2 =
		// 19008 yuan.
		assertTrue(text(cart, R.id.lt_page_cart_operationBar).contains("共19008元"));
		((android.widget.CheckBox) cart.findViewById(R.id.lt_page_cart_cb_zhuijia)).performClick();
		// Checking the add-on box raises each bet from 2 to 3 yuan: 4752 × 2 × 3 = 28512 yuan.
		assertTrue(text(cart, R.id.lt_page_cart_operationBar).contains("共28512元"));
		click(cart, R.id.operationBar_btnRight);
		// Over the 20000 yuan limit the purchase is refused with a toast and no page starts.
		assertEquals("单次购买金额不能超过20000元", toast());
		assertEquals(null, shadowOf(cart).getNextStartedActivity());
		click(cart, R.id.commontitle_lt_right_button);
		assertEquals("已加入收藏", toast());
		// The favorite row keeps the plan's bet count of 4752.
		assertTrue(rows("SELECT * FROM tbl_plans_favorite").toString().contains("count=4752"));
		// Runs the exit button's listener directly, with no view needed.
		new com.os.soft.superlotto.listeners.OnExitListener(main).onClick(null);
		// 退出时另起线程保存购物车，保存后关闭数据库
		Phone.waitUntil(() -> main.isFinishing() && ReflectionHelpers.getStaticField(DataUtils.class, "database") == null);
		// Emptying the in-memory cart means the 4752-bet plan seen after relaunch can only come
		// from what exit saved.
		PlanInCart.setPlans(null);
		launch();
		assertEquals(4752, PlanInCart.getPlans().get(0).getCount());
		ContentCartActivity again = toCart(new int[] { 1, 2, 3, 4, 5 }, new int[] { 1, 2 });
		// The cart's left button removes every plan.
		click(again, R.id.operationBar_btnLeft);
		assertEquals(0, PlanInCart.getPlans().size());
	}

	/** 购买页地址由购物车方案构成；网页回调保存已购方案、报告服务器、返回成功后移出购物车。 */
	@Test
	public void purchase() throws Exception {
		// Counts reports already on the shared server, so only the one this purchase adds is
		// checked.
		int reports = Phone.server(0).boughtReports().size();
		ContentCartActivity cart = toCart(new int[] { 3, 11, 19, 21, 32 }, new int[] { 1, 3 });
		ContentThirdPartyBuyActivity buy = buy(cart, "15036", "03,11,19,21,32#01,03");
		// The URL is built from the single cart plan: its numbers percent-encoded in datalist, and
		// multi=1.
		assertEquals("https://m.cai88.com/daletou/confirm.html?tid=897&n=ChaoJiDaLeTou&playcode=113-00-01&datalist=03%2C11%2C19%2C21%2C32%2301%2C03&multi=1",
				shadowOf(webView(buy)).getLastLoadedUrl());
		// The script callback stored a bought plan with the user, period, bet count and the 2
		// passed to showSource.
		assertTrue(rows("SELECT * FROM tbl_plans_bought WHERE userId = 'u1' AND period = 15036 AND followups = 2 AND count = 1").size() > 0);
		// The server report goes out in the background, so the test waits for the count to grow.
		Phone.waitUntil(() -> Phone.server(0).boughtReports().size() > reports);
		assertTrue(Phone.server(0).boughtReports().get(reports).get("data").contains("<period>15036</period>"));
		assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
		// The page finished with RESULT_OK; handing that result back to the cart removes the
		// bought plan.
		shadowOf(cart).receiveResult(buy.getIntent(), Activity.RESULT_OK, null);
		assertEquals(0, PlanInCart.getPlans().size());
	}

	/** 我的彩票：已购方案按期列出，点方案看详情。 */
	@Test
	public void boughtRecords() throws Exception {
		buy(toCart(new int[] { 3, 11, 19, 21, 32 }, new int[] { 1, 3 }), "15036", "03,11,19,21,32#01,03");
		long now = System.currentTimeMillis(); // the add button ignores a second tap within 800 ms
		// Busy-waits past 800 ms so the second purchase's add tap is not ignored.
		Phone.waitUntil(() -> System.currentTimeMillis() - now > 800);
		buy(toCart(new int[] { 6, 18, 22, 25, 28 }, new int[] { 5, 8 }), "15035", "06,18,22,25,28#05,08");
		// Both purchases are stored; the mine tab leads to the bought-records list.
		Activity mine = tab(ContentMineActivity.class);
		click(mine, R.id.mine_boughtRecord_container);
		ContentMyLotteryActivity my = Phone.follow(mine);
		loaded(my);
		ExpandableListView list = (ExpandableListView) my.findViewById(R.id.myLottery_expandable_list_view);
		assertTrue(Phone.screen(list).contains("第15036期"));
		// the list hands 15036's header row on to 15035's header: it shows 15035's draw alone
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		ViewGroup header = (ViewGroup) adapter.getChildView(1, 0, false, adapter.getChildView(0, 0, false, null, list), list);
		// In that row's layout the result ball panel is the second child of its first child.
		ResultBallPanel balls = (ResultBallPanel) ((ViewGroup) header.getChildAt(0)).getChildAt(1);
		assertArrayEquals(new Integer[] { 6, 18, 22, 25, 28 }, balls.getBalls(Color.RED));
		// Opens the first visible row that has a click listener, which is a plan row rather than a
		// period header.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i).findViewById(R.id.mylottery_item_container);
			if (row != null && row.hasOnClickListeners()) {
				row.performClick();
				break;
			}
		}
		ContentLotteryDetailActivity detail = Phone.follow(my);
		String screen = Phone.screen(detail.getWindow().getDecorView());
		// The first clickable row belongs to 15036, so its detail shows those numbers and that
		// period's draw.
		assertTrue(screen, screen.contains("03 11 19 21 32 01 03") && screen.contains("第15036期开奖号码"));
	}

	/** 收藏：购物车里收藏的方案列在我的收藏中，勾选后加入购物车，再删除。 */
	@Test
	public void favorites() {
		ContentCartActivity cart = toCart(new int[] { 5, 6, 7, 8, 9 }, new int[] { 10, 11 });
		// Favorites the plan, then clears the cart so later cart contents come only from the
		// favorites page.
		click(cart, R.id.commontitle_lt_right_button);
		click(cart, R.id.operationBar_btnLeft);
		Activity mine = tab(ContentMineActivity.class);
		// This container opens the favorites list, as the follow cast shows.
		click(mine, R.id.mine_boughtstatistics_container);
		ContentFavoriteListActivity fav = Phone.follow(mine);
		loaded(fav);
		ListView list = (ListView) fav.findViewById(R.id.favoriteList_listView);
		// Favorite rows separate numbers with a full-width space.
		assertTrue(Phone.screen(list).contains("05　 06　 07　 08　 09　 10　 11"));
		for (int i = 0; i < list.getChildCount(); i++) {
			android.widget.CheckBox box = (android.widget.CheckBox) list.getChildAt(i).findViewById(R.id.favoritelist_item_checkbox);
			// Leaves checked exactly the rows holding this plan and unchecks the rest, whatever
			// state earlier tests left.
			if (Phone.screen(list.getChildAt(i)).contains("05　 06　 07") != box.isChecked()) {
				box.performClick();
			}
		}
		click(fav, R.id.operationBar_btnRight);
		Phone.follow(fav);
		// Five reds plus two blues give 7 details in the plan added from favorites.
		assertEquals(7, PlanInCart.getPlans().get(0).getPlanDetails().size());
		click(fav, R.id.operationBar_btnLeft);
		// The left button deleted the checked favorites, so no single-bet favorite remains.
		assertFalse(rows("SELECT * FROM tbl_plans_favorite WHERE count = 1").toString().contains("count"));
	}

	private static void pause(long ms) {
		// Waits on the wall clock, not on looper time, because the buttons' repeat guard reads
		// real elapsed time.
		long end = System.currentTimeMillis() + ms;
		Phone.waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** The last view of that class in the tree, or null. */
	private static <T extends View> T last(View view, Class<T> type) {
		// Matches the view itself first; any matching descendant replaces it, and later children
		// replace earlier ones, so the last match in depth-first order wins.
		T found = type.isInstance(view) ? type.cast(view) : null;
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			T child = last(((android.view.ViewGroup) view).getChildAt(i), type);
			found = child != null ? child : found;
		}
		return found;
	}

	/** Taps the field, lets its picker show and lay out, turns its (last) wheel to {@code item} and confirms. */
	private static void pick(android.app.Dialog owner, int id, int item) {
		owner.findViewById(id).performClick();
		// The picker opens as the latest dialog; its height is 0 until laid out, and the wheel
		// cannot be turned before that.
		View picker = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Phone.waitUntil(() -> picker.getHeight() > 0);
		// Fields with a wheel take item; the birthday field has a DatePicker instead and ignores
		// item.
		com.pelrimex.widget.WheelView wheel = last(picker, com.pelrimex.widget.WheelView.class);
		if (wheel != null) {
			wheel.setCurrentItem(item);
		} else {
			// DatePicker months count from zero, so 4 is reported as month 05.
			last(picker, android.widget.DatePicker.class).updateDate(1985, 4, 6);
		}
		Phone.waitUntil(() -> true);
		java.util.ArrayList<View> ok = new java.util.ArrayList<View>();
		// Confirms by the first view whose text is 确定.
		picker.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
	}

	private android.app.Dialog luckyDialog(Activity lucky, String name, String mobile) {
		click(lucky, R.id.commontitle_lt_right_button);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.luckynumber_editdialog_txtUserName)).setText(name);
		((TextView) dialog.findViewById(R.id.luckynumber_editdialog_txtMobile)).setText(mobile);
		// Wheel items used: sex 1, job 1 and favorite number 3, which the lucky report shows as 女,
		// 企业●职员 and 3.
		pick(dialog, R.id.luckynumber_editdialog_txtSex, 1);
		pick(dialog, R.id.luckynumber_editdialog_txtBirthDay, 0);
		pick(dialog, R.id.luckynumber_editdialog_txtJob, 1);
		pick(dialog, R.id.luckynumber_editdialog_txtFavorNumber, 3);
		// Returns the dialog so callers can check that it stays open on bad input.
		dialog.findViewById(R.id.luckynumber_editdialog_btnOk).performClick();
		return dialog;
	}

	/** 幸运号码：填资料（性别、生日、职业、数字用选择框）生成号码并报告服务器；列表可加入购物车。 */
	@Test
	public void luckyNumbers() {
		int reports = Phone.server(0).luckyReports().size();
		// A random suffix keeps the name from clashing with one saved earlier, since a name can
		// create lucky numbers only once.
		String name = "张" + (System.nanoTime() % 1000);
		Activity mine = tab(ContentMineActivity.class);
		click(mine, R.id.mine_lucky_container);
		ContentLuckyListActivity lucky = Phone.follow(mine);
		loaded(lucky);
		luckyDialog(lucky, name, "13800138000");
		// The lucky report is sent in the background; waiting for a new entry avoids reading an
		// older one.
		Phone.waitUntil(() -> Phone.server(0).luckyReports().size() > reports);
		String report = Phone.server(0).luckyReports().get(reports).toString();
		assertTrue(report, report.contains("birthday=1985-05-06, gender=女, favor=3") && report.contains("job=企业●职员"));
		Phone.waitUntil(() -> Phone.screen(lucky.findViewById(R.id.luckyList_listView)).contains(name + "的幸运号码"));
		// Joins each lucky plan to its config row so the plan is found by the name and job
		// entered.
		String sql = "SELECT p.id FROM tbl_plans_lucky p JOIN tbl_lucky_config c ON p.luckyconfigid = c.id WHERE c.realname = ? AND c.job = ?";
		assertEquals(1, rows(sql, name, "企业●职员").size());
		click(lucky, R.id.operationBar_btnRight);
		Phone.follow(lucky);
		// The lucky page's right button puts its plan in the empty cart: five reds plus two blues,
		// 7 details.
		assertEquals(7, PlanInCart.getPlans().get(0).getPlanDetails().size());
		click(lucky, R.id.operationBar_btnLeft);
		// The left button deletes the entry, removing its plan row and its list line.
		assertEquals(0, rows(sql, name, "企业●职员").size());
		assertFalse(Phone.screen(lucky.findViewById(R.id.luckyList_listView)).contains(name));
	}

	/** 规则：注数计算、单方案金额上限、购物车重复与 90 个上限、胆拖成立条件、幸运号码生成、购买地址与回调解析。 */
	@Test
	public void rules() throws Exception {
		// 7 reds and 3 blues give C(7,5) × C(3,2) = 21 × 3 = 63 bets; 4 reds cannot make a bet, so
		// 0.
		assertEquals(63, LotteryUtils.computePlanCount(7, 3));
		assertEquals(0, LotteryUtils.computePlanCount(4, 2));
		// The counts fit red dan, red tuo, blue dan, blue tuo: C(6,3) × C(4,2) = 20 × 6 = 120;
		// C(5,5) × C(2,1) = 2; one dan with four tuo is only a plain five-red choice, 0; no dan at
		// all, 0.
		assertEquals(120, LotteryUtils.computeBetCount(2, 6, 0, 4));
		assertEquals(2, LotteryUtils.computeBetCount(0, 5, 1, 2));
		assertEquals(0, LotteryUtils.computeBetCount(1, 4, 0, 2));
		assertEquals(0, LotteryUtils.computeBetCount(0, 9, 0, 9));

		// 单方案 20000 元：18 红 2 蓝 8568 注可选，第 3 个蓝球被拒
		Activity manual = tab(ContentManualChoiceActivity.class);
		panel(manual, R.id.lt_page_manual_choice_redballs, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19);
		ManualChoicePanel blues = panel(manual, R.id.lt_page_manual_choice_blueballs, 1, 2, 3);
		assertEquals(2, blues.getBallCount());
		assertEquals("单个方案金额不能超过20000元", toast());
		// 8568 = C(18,5) × C(2,2), so only 18 reds stay; a third blue would give C(18,5) × C(3,2)
		// = 25704 bets, 51408 yuan.
		assertTrue(text(manual, R.id.lt_page_manual_operationBar).contains("已选8568注，共17136元"));

		// 购物车：同号重复拒绝，满 90 个拒绝
		toCart(new int[] { 1, 2, 3, 4, 5 }, new int[] { 1, 2 });
		Plan same = new Plan();
		// A new Plan holding a copy of the cart plan's details counts as the same plan, so adding
		// it is refused and no page opens.
		same.setPlanDetails(new java.util.ArrayList<PlanDetail>(PlanInCart.getPlans().get(0).getPlanDetails()));
		LotteryUtils.tryAddPlanToCart(manual, same);
		assertEquals("该方案已在购物车中", toast());
		assertEquals(null, shadowOf(manual).getNextStartedActivity());
		// Pads the cart with empty plans up to 90 to reach the limit.
		while (PlanInCart.getPlans().size() < 90) {
			PlanInCart.getPlans().add(new Plan());
		}
		LotteryUtils.tryAddPlanToCart(manual, same);
		assertEquals("购物车中的方案不能超过90个", toast());
		// Drops the padding, keeping the first real plan for the purchase at the end of this test.
		PlanInCart.getPlans().subList(1, 90).clear();

		// 胆拖：没有胆码、拖码不足均不能加入
		Activity dantuo = danTuoPage();
		// Six red tuo and two blue tuo with no dan at all.
		dantuoPanels(dantuo, new int[0], new int[] { 1, 2, 3, 4, 5, 6 }, new int[0], new int[] { 1, 2 });
		// The big-award button checks the dan-tuo choice too and refuses it.
		click(dantuo, R.id.dan_tuo_bigAward);
		assertEquals("请至少选择1个前区胆码或后区胆码", toast());
		assertEquals(null, shadowOf(dantuo).getNextStartedActivity());
		// Red dan 7 makes it valid: C(6,4) × C(2,2) = 15 bets.
		panel(dantuo, R.id.dan_tuo_content_redpanel_dan, 7);
		click(dantuo, R.id.operationBar_btnRight);
		ContentCartActivity cart2 = Phone.follow(dantuo);

		// 幸运号码：5 个不同红球 1–35、2 个蓝球 1–12；同名不能再建；手机号须合法
		Activity mine = tab(ContentMineActivity.class);
		click(mine, R.id.mine_lucky_container);
		ContentLuckyListActivity lucky = Phone.follow(mine);
		loaded(lucky);
		String name = "李" + (System.nanoTime() % 1000);
		android.app.Dialog dialog = luckyDialog(lucky, name, "12345");
		assertEquals("请输入正确的手机号码。", toast());
		// A wrong mobile number leaves the dialog open with its fields kept.
		assertTrue(dialog.isShowing());
		pause(900); // 确定、新建按钮都不理会 800 毫秒内的再次点击
		((TextView) dialog.findViewById(R.id.luckynumber_editdialog_txtMobile)).setText("13900139000");
		dialog.findViewById(R.id.luckynumber_editdialog_btnOk).performClick();
		Phone.waitUntil(() -> Phone.screen(lucky.findViewById(R.id.luckyList_listView)).contains(name));
		for (LuckyPlan plan : LuckyPlan.getLuckyPlans()) {
			java.util.Set<String> balls = new java.util.HashSet<String>();
			for (PlanDetail d : plan.getPlanDetails()) {
				// Every lucky plan has reds in 1–35 and blues in 1–12; seven distinct
				// color-and-number keys mean no ball repeats.
				assertTrue(d.getNumber() >= 1 && d.getNumber() <= ("red".equals(d.getColor()) ? 35 : 12));
				balls.add(d.getColor() + d.getNumber());
			}
			assertEquals(7, balls.size());
		}
		pause(900);
		luckyDialog(lucky, name, "13900139000");
		// Reusing the name is refused.
		assertEquals("这个姓名已经创建过幸运号码了哦。", toast());
		pause(900);
		String other = "王" + (System.nanoTime() % 1000);
		luckyDialog(lucky, other, "17700177000"); // 17x 号段
		Phone.waitUntil(() -> Phone.screen(lucky.findViewById(R.id.luckyList_listView)).contains(other));

		// 购买：胆拖与普通方案的地址；回调 "&amp;" 分隔、胆拖号码的解析
		ContentThirdPartyBuyActivity buy = buy(cart2, "15037", "07@01,02,03,04,05,06#01,02&amp;01,02,03,04,05#01,02");
		String url = shadowOf(webView(buy)).getLastLoadedUrl();
		// The URL carries both cart plans, the plain one first, joined by an encoded '|', each
		// with its own play code.
		assertTrue(url, url.endsWith("playcode=113-00-01%7C113-00-03&datalist=01%2C02%2C03%2C04%2C05%2301%2C02%7C07%4001%2C02%2C03%2C04%2C05%2C06%2301%2C02&multi=1"));
		String bought = rows("SELECT b.count, d.number, d.isdan FROM tbl_plans_bought b JOIN tbl_plans_bought_detail d ON b.id = d.planid WHERE b.period = 15037").toString();
		// The dan plan counts C(6,4) × C(2,2) = 15 bets; 7 is stored as dan, 6 as tuo.
		assertTrue(bought, bought.contains("{number=7, count=15, isdan=1}") && bought.contains("{number=6, count=15, isdan=0}"));
	}
}

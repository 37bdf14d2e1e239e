/*
 * Drives the lottery app's forecast pages under Robolectric the way a user would. Before each test
 * the app is relaunched through its splash screen, and the test picks up the forecast page
 * embedded in the main tab page. The helpers open, type and leave stand for a tap, an edit and the
 * page going to the background. screen collects the visible texts, and sql reads the app's
 * database directly, so what a page shows can be checked against what it saved. The rules test
 * skips the pages and calls the static validators and scorers directly.
 */
package com.os.soft.superlotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ToggleButton;

import com.os.soft.superlotto.activities.ContentForecastActivity;
import com.os.soft.superlotto.activities.ContentForecastHistoryActivity;
import com.os.soft.superlotto.activities.ContentForecastParamsActivity;
import com.os.soft.superlotto.activities.ContentScoreDetailActivity;
import com.os.soft.superlotto.activities.MainTabPageActivity;
import com.os.soft.superlotto.beans.Chromosome;
import com.os.soft.superlotto.beans.ForecastParams;
import com.os.soft.superlotto.beans.ForecastPlan;
import com.os.soft.superlotto.beans.PlanInCart;
import com.os.soft.superlotto.beans.RedBall;
import com.os.soft.superlotto.tasks.ForecastStartTask;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.pelrimex.common.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * 智能预测（首页、遗传算法预测、参数、预测历史、评分详情）：从应用启动起，经首页磁贴与页面按钮完成各项工作。
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

	/**
	 * main is the tab host; home is the tab it currently shows, read again after every launch.
	 */
	private MainTabPageActivity main;
	private ContentForecastActivity home;

	@Before
	public void start() {
		// Phone.server starts its server only on the first call and sets the server URLs as system
		// properties; the app is launched after this, so it gets those URLs. Port 0 takes any free
		// port.
		Phone.server(0);
		// The cart's plan list is reset here so that the cart count checked in forecast comes only
		// from that test.
		PlanInCart.setPlans(null);
		launch(new Intent());
	}

	private void launch(Intent intent) {
		main = Phone.launch(intent);
		// The cast needs the forecast tab to be the current tab right after launch.
		home = (ContentForecastActivity) main.getLocalActivityManager().getCurrentActivity();
		// Waits until the content page's progress bar is hidden, or until the page has no progress
		// bar.
		Phone.loaded(home);
	}

	/** Opens the page that a tile (or button) of {@code from} starts. */
	private static <T extends Activity> T open(Activity from, int id) {
		// The click only records the intent it starts; follow removes that intent from the shadow
		// and builds the activity, and throws AssertionError if the click started nothing.
		from.findViewById(id).performClick();
		// T is not checked here, so the caller's declared type has to match the page that was
		// really started.
		T page = Phone.follow(from);
		Phone.loaded(page);
		return page;
	}

	/** Types into a field and leaves it, as a user does. */
	private static void type(Activity page, int id, String text) {
		EditText field = (EditText) page.findViewById(id);
		// Focus is taken and then cleared so that a check that runs when the user leaves a field
		// also runs here; parameters reads the toast right after each type call.
		field.requestFocus();
		field.setText(text);
		field.clearFocus();
	}

	/** The page goes to the background (Back, or another page in front). */
	private static void leave(Activity page) {
		// performPause is not public, so it is called by reflection; parameters reads the saved
		// ForecastParams only after this pause.
		ReflectionHelpers.callInstanceMethod(Activity.class, page, "performPause");
	}

	private static String screen(Activity page) {
		// Taking the decor view means that everything the window shows is read, not just the
		// content area.
		return Phone.screen(page.getWindow().getDecorView());
	}

	private static ArrayList<HashMap<String, String>> sql(String sql, String... args) {
		// Each row maps a column name to its value as a string, which is why the tests compare
		// with strings such as "15037".
		return DataUtils.getSqlResult(sql, args);
	}

	@Test
	public void home() {
		String shown = screen(home);
		assertTrue(shown, shown.contains("第15036期开奖号码")); // the last draw in the database
		assertTrue(shown, shown.contains("第15037期 开奖时间")); // the next period from the server
		View jackpot = home.findViewById(R.id.forecast_drawInfo_panel_poolmoney);
		assertEquals(View.GONE, jackpot.getVisibility()); // flipped over on the first open
		home.findViewById(R.id.forecast_drawInfo_panel).performClick();
		// Tapping the panel does not switch it at once; the main looper has to run until the
		// jackpot view is visible.
		Phone.waitUntil(() -> jackpot.getVisibility() == View.VISIBLE);
		shown = screen(home);
		// The expected amount is built with awardChinese, so the test follows that method's
		// wording.
		assertTrue(shown, shown.contains("第15037期\n奖池" + LotteryUtils.awardChinese(1281645770) + "元"));
		assertEquals(10, ((ViewGroup) home.findViewById(R.id.panel_money_drawInfo_poolMoney)).getChildCount());
		assertEquals(View.GONE, home.findViewById(R.id.forecast_drawInfo_panel_opennumber).getVisibility());

		// Each open takes the next started intent away from home, so each call sees only the page
		// its own tap started.
		assertTrue(open(home, R.id.forecast_forecast_history_container) instanceof ContentForecastHistoryActivity);
		assertTrue(open(home, R.id.forecast_forecast_params_container) instanceof ContentForecastParamsActivity);
		Activity text = open(home, R.id.forecast_forecast_introduce_container);
		assertTrue(screen(text), screen(text).contains(text.getString(R.string.text_about)));
	}

	@Test
	public void forecast() {
		// few generations, set as a user does on the parameters page
		ContentForecastParamsActivity params = open(home, R.id.forecast_forecast_params_container);
		// Choosing custom enables the fields; under the preset the generation field is disabled,
		// as parameters shows.
		params.findViewById(R.id.forecastParams_radioCustom).performClick();
		type(params, R.id.forecastParams_etAssociation, "10");
		type(params, R.id.forecastParams_etGeneration, "10");
		// The pause saves the typed values as the current parameters that the forecast will use.
		leave(params);

		ViewGroup button = (ViewGroup) home.findViewById(R.id.forecast_dynamicButtonContainer);
		button.getChildAt(0).performClick();
		assertTrue(screen(home), screen(home).contains(home.getString(R.string.page_forecast_inprogress)));
		// Both conditions are needed: the task stops before the result views exist, and the done
		// bar appears only once the results are shown.
		Phone.waitUntil(() -> !ForecastStartTask.getInstance().isRunning() && home.findViewById(R.id.forecast_done_operationBar) != null);

		ArrayList<HashMap<String, String>> plans = sql("select * from tbl_plans_forecast order by sourcetype");
		// Ordering by sourcetype gives 10, 11, 12; here ordering the text values gives the same
		// order as ordering numbers.
		assertEquals(3, plans.size());
		String shown = screen(home);
		for (int i = 0; i < 3; i++) {
			HashMap<String, String> plan = plans.get(i);
			assertEquals(String.valueOf(10 + i), plan.get("sourcetype"));
			assertEquals("15037", plan.get("period"));
			// A score is shown as Float.toString plus "分", for example "49.9分".
			assertTrue(shown, shown.contains(Float.valueOf(plan.get("score")) + "分"));
			// Each row is a color, how many numbers it must have and its largest allowed number. A
			// TreeSet drops duplicates, so a repeated number would make the count come out short.
			for (String[] color : new String[][] { { "red", "5", "35" }, { "blue", "2", "12" } }) {
				TreeSet<Integer> numbers = new TreeSet<Integer>();
				for (HashMap<String, String> d : sql("select number from tbl_plans_forecast_detail where planid = ? and color = ?",
						plan.get("id"), color[0])) {
					numbers.add(Integer.valueOf(d.get("number")));
				}
				assertEquals(plan + " " + numbers, Integer.parseInt(color[1]), numbers.size());
				assertTrue(numbers.first() >= 1 && numbers.last() <= Integer.parseInt(color[2]));
			}
		}
		// the custom parameters that ran are the ones the plans name
		ForecastParams ran = ForecastParams.getForecastParamsById(Long.parseLong(plans.get(0).get("paramid")));
		// 0 is the type stored by the custom choice, the same value parameters checks.
		assertEquals(0, ran.getType());
		assertEquals(10, ran.getGeneration());

		// the nature plan's score detail counts its repeats against the last draw (15036), as its score does
		String balls = "";
		int repeats = 0;
		for (HashMap<String, String> d : sql("select color, number from tbl_plans_forecast_detail where planid = ? order by color desc, number", plans.get(0).get("id"))) {
			boolean red = "red".equals(d.get("color"));
			// Builds the "reds#blues" form. Ordering by color desc puts red before blue. Tracing
			// 3,11,19,21,32 then 1,3: the first red has no separator, the other reds get ",", the
			// first blue gets "#" and the second gets ",", giving "03,11,19,21,32#01,03".
			balls += (balls.isEmpty() ? "" : red || balls.contains("#") ? "," : "#") + String.format("%02d", Integer.valueOf(d.get("number")));
			// The stored number has no leading zero ("3"), which is why it can be matched against
			// this list.
			repeats += red && java.util.Arrays.asList("3", "11", "19", "21", "32").contains(d.get("number")) ? 1 : 0;
		}
		// The tolerance covers the score having gone through the database as text.
		assertEquals(balls, Float.parseFloat(plans.get(0).get("score")), LotteryUtils.computePlanScore(balls), 0.005);
		home.findViewById(R.id.forecast_nature_container).performClick();
		shown = screen(Phone.follow(home));
		// The score detail shows the repeat count with two decimals, for example "2.00".
		assertTrue(shown, shown.contains(home.getString(R.string.page_scoredetail_score_basis_name_repeatLast) + "\n" + repeats + ".00\n"));

		home.findViewById(R.id.forecast_done_cbconclude).performClick();
		home.findViewById(R.id.operationBar_btnRight).performClick();
		Phone.follow(home); // the cart
		assertEquals(1, PlanInCart.getPlans().size());
		// The plan that reaches the cart is the one with sourcetype 11, plans.get(1).
		assertEquals(plans.get(1).get("id"), String.valueOf(PlanInCart.getPlans().get(0).getId()));
	}

	@Test
	public void parameters() {
		ContentForecastParamsActivity page = open(home, R.id.forecast_forecast_params_container);
		ToggleButton preset = (ToggleButton) page.findViewById(R.id.forecastParams_radioDefault);
		EditText generation = (EditText) page.findViewById(R.id.forecastParams_etGeneration);
		assertTrue(preset.isChecked());
		assertFalse(generation.isEnabled());
		// These are the default preset's values: it is checked, and its generation of 112 cannot
		// be edited.
		assertEquals("112", generation.getText().toString());

		page.findViewById(R.id.forecastParams_radioMaxAward).performClick(); // the server's preset 3
		assertFalse(preset.isChecked());
		// Choosing the preset replaces the generation with that preset's own value.
		assertEquals("400", generation.getText().toString());

		page.findViewById(R.id.forecastParams_radioCustom).performClick();
		assertTrue(generation.isEnabled());
		type(page, R.id.forecastParams_etAssociation, "5");
		// Each bad value shows its toast as soon as the field loses focus; only the latest toast
		// is checked.
		assertEquals(page.getString(R.string.msg_forecastparams_validation_association), ShadowToast.getTextOfLatestToast());
		type(page, R.id.forecastParams_etMutateRate, "0.5");
		assertEquals(page.getString(R.string.msg_forecastparams_validation_mutaterate), ShadowToast.getTextOfLatestToast());
		type(page, R.id.forecastParams_etCrossRate, "x");
		assertEquals(page.getString(R.string.msg_forecastparams_validation_notnumeric), ShadowToast.getTextOfLatestToast());
		type(page, R.id.forecastParams_etGeneration, "20");
		type(page, R.id.forecastParams_etFixRate, "0.05");
		// The cross-rate field keeps its focus, so no check runs for it when the value is typed;
		// leaving the page has to save it anyway.
		EditText crossRate = (EditText) page.findViewById(R.id.forecastParams_etCrossRate);
		crossRate.requestFocus();
		crossRate.setText("0.5"); // still in this field when the page is left
		org.robolectric.Shadows.shadowOf(page).setCurrentFocus(crossRate); // Robolectric's Activity.getCurrentFocus reports only what it is told

		page.findViewById(R.id.forecastParams_helpGeneration).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		String helpText = Phone.screen(help.getWindow().getDecorView());
		// The help dialog is the latest dialog, and its text is read from its window.
		assertTrue(helpText, helpText.contains(page.getString(R.string.page_forecastparams_help_generation)));

		leave(page);
		ForecastParams current = ForecastParams.getCurrentForecastParams();
		assertEquals(0, current.getType());
		assertEquals(20, current.getGeneration());
		assertEquals(0.05f, current.getFixRate(), 1e-6);
		assertEquals(49, current.getAssociation()); // 5 was refused
		// The refused 0.5 leaves the rate that was there before.
		assertEquals(0.0618f, current.getMutateRate(), 1e-6);
		// The earlier "x" was refused, but the 0.5 still in the field was saved when the page
		// paused.
		assertEquals(0.5f, current.getCrossRate(), 1e-6);
	}

	/** The draw of 15037 as the push brings it to the app's start. */
	private static final String DRAW_15037 = "<?xml version=\"1.0\" encoding=\"utf-8\"?><list><history><period>15037</period>"
			+ "<opendate>2015-03-28</opendate><lttype>dlt</lttype>" + ball("red", 3) + ball("red", 11) + ball("red", 19)
			+ ball("red", 21) + ball("red", 32) + ball("blue", 1) + ball("blue", 3) + "</history></list>";

	private static String ball(String color, int number) {
		// One historynumber element of the pushed draw XML.
		return "<historynumber><color>" + color + "</color><number>" + number + "</number></historynumber>";
	}

	@Test
	public void historyAndScoreDetail() {
		long paramId = ForecastParams.getCurrentForecastParams().getId();
		// plans saved as the forecast saves them: two for 15037, one for 15038
		ForecastPlan.insertFromChromosome(new Chromosome("15037:03,11,19,21,32,01,03"), 10, paramId);
		ForecastPlan.insertFromChromosome(new Chromosome("15037:03,11,19,22,23,05,06"), 11, paramId);
		ForecastPlan.insertFromChromosome(new Chromosome("15038:01,02,03,04,05,06,07"), 12, paramId);
		// The draw is passed to the launch, so the plans for 15037 are graded as the app starts.
		launch(new Intent().putExtra("HistoryXml", DRAW_15037));
		ArrayList<HashMap<String, String>> rows = sql("select awardlevel, ballhits from tbl_plans_forecast order by id");
		// The first plan matches all five reds and both blues: 7 hits, level 1.
		assertEquals("1", rows.get(0).get("awardlevel"));
		assertEquals("7", rows.get(0).get("ballhits"));
		// The second plan matches reds 3, 11 and 19 and no blue: 3 hits, which is level 6 for 3+0
		// in the rules table.
		assertEquals("6", rows.get(1).get("awardlevel"));
		assertEquals("3", rows.get(1).get("ballhits"));
		// 15038 has not been drawn, so its plan stays at level 0.
		assertEquals("0", rows.get(2).get("awardlevel"));

		ContentForecastHistoryActivity page = open(home, R.id.forecast_forecast_history_container);
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.forecastHistory_expandable_list_view);
		list.collapseGroup(0); // taps on the groups' heads
		list.expandGroup(1);
		// The rows are only laid out once the main looper runs, so the test waits for two plan
		// checkboxes.
		Phone.waitUntil(() -> views(list, R.id.planHistory_item_checkbox).size() == 2);
		String shown = screen(page);
		assertTrue(shown, shown.contains("第15038期\n" + page.getString(R.string.page_forecasthistory_nodrawndate)));
		assertTrue(shown, shown.contains("命中7个号码\n" + LotteryUtils.getAwardLevelText(page, 1)));
		assertTrue(shown, shown.contains("命中3个号码\n" + LotteryUtils.getAwardLevelText(page, 6)));

		// a plan's score detail
		ContentScoreDetailActivity detail = Phone.follow(tap(views(list, R.id.planHistory_item_container).get(0), page));
		shown = screen(detail);
		assertTrue(shown, shown.contains(detail.getString(R.string.page_scoredetail_score_basis_name_sum)));
		// The expected score is read from the first plan's row and formatted the way the page
		// formats it.
		assertTrue(shown, shown.contains(LotteryUtils.formatScore(Float.parseFloat(sql("select score from tbl_plans_forecast where id = 1").get(0).get("score"))) + "分"));

		// the newest plan (15038) starts checked; the 3-hit plan is checked too, then both deleted
		views(list, R.id.planHistory_item_checkbox).get(1).performClick();
		page.findViewById(R.id.forecastHistory_operationBar).findViewById(R.id.operationBar_btnLeft).performClick();
		// After the delete, only the fully matching plan, id 1, is left.
		assertEquals("[{id=1}]", sql("select id from tbl_plans_forecast").toString());

		page.findViewById(R.id.commontitle_lt_right_button).performClick(); // clear all, confirmed
		ViewGroup ok = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.osdialog_notify_operationContainer);
		// The first button in the notify dialog confirms the clear.
		ok.getChildAt(0).performClick();
		assertTrue(sql("select id from tbl_plans_forecast").isEmpty());
	}

	/**
	 * Lets a click be passed straight into Phone.follow.
	 */
	private static Activity tap(View view, Activity page) {
		view.performClick();
		return page;
	}

	/**
	 * Searches depth-first with the root first, so index 0 is the first match in layout order; the
	 * root itself counts when its id matches.
	 */
	private static ArrayList<View> views(View root, int id) {
		ArrayList<View> found = new ArrayList<View>();
		if (root.getId() == id) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return found;
	}

	@Test
	public void rules() {
		ForecastParams p = new ForecastParams();
		// A new ForecastParams passes with its default values.
		assertTrue(ForecastParams.validateParams(p));
		p.setAssociation(9);
		// From here each step puts one field out of range, then brings it back into range before
		// the next. The final set shows that association 500, generation 10, mutate rate 0.1,
		// cross rate 1 and fix rate 0.001 are all accepted.
		assertFalse(ForecastParams.validateParams(p));
		p.setAssociation(500);
		p.setGeneration(501);
		assertFalse(ForecastParams.validateParams(p));
		p.setGeneration(10);
		p.setMutateRate(0.2f);
		assertFalse(ForecastParams.validateParams(p));
		p.setMutateRate(0.1f);
		p.setCrossRate(0.005f);
		assertFalse(ForecastParams.validateParams(p));
		p.setCrossRate(1f);
		p.setFixRate(0f);
		assertFalse(ForecastParams.validateParams(p));
		p.setFixRate(0.001f);
		assertTrue(ForecastParams.validateParams(p));
		// null is refused rather than throwing.
		assertFalse(ForecastParams.validateParams(null));

		// prize levels by red and blue hits (the table since 2014)
		int[][] levels = { { 5, 2, 1 }, { 5, 0, 3 }, { 4, 2, 3 }, { 4, 0, 5 }, { 3, 0, 6 }, { 2, 1, 6 }, { 2, 0, 0 }, { 0, 2, 6 }, { 1, 1, 0 } };
		for (int[] l : levels) {
			assertEquals(l[0] + "+" + l[1], l[2], LotteryUtils.getAwardLevelNew(l[0], l[1]));
		}

		// scoring against the draws in the database
		float score = LotteryUtils.computePlanScore("03,11,19,21,32#01,03");
		assertTrue(String.valueOf(score), score > 0 && score <= 100);
		// A chromosome built from the same numbers in another order scores the same through its
		// toString.
		assertEquals(score, LotteryUtils.computePlanScore(new Chromosome("0:32,21,19,11,3,3,1").toString()), 1e-6);
		// Seven numbers with no "#" score 49.9, and four reds with two blues score 0.
		assertEquals(49.9f, LotteryUtils.computePlanScore("03,11,19,21,32,01,03"), 1e-6);
		assertEquals(0f, LotteryUtils.computePlanScore("03,11,19,21#01,03"), 1e-6);

		// a drawn chromosome's balls are read while its indexes are computed (the forecast threads share it)
		Chromosome drawn = new Chromosome("15036:03,11,19,21,32,01,03");
		for (RedBall red : drawn.getRedBalls()) {
			// The value is checked on every pass while getRedBalls is being iterated, so reading
			// the balls and computing the index happen together.
			assertEquals(1, drawn.getContinuous());
		}
	}
}

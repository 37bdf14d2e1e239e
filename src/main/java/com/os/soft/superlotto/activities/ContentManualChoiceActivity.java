/*
 * Lets the user pick red and blue lottery balls on two panels, shows the bet count and cost, and
 * turns the picks into a Plan for the score detail page, the winning-history page or the cart.
 * Each pick or unpick on a panel recomputes the bet count through LotteryUtils and restarts two
 * background tasks: one computes a score into scoreResult and redraws the digit images, the other
 * counts past big wins and only logs them. The random button or a shake replaces the whole
 * selection and marks it as random. The selection is kept in static arrays on stop and restored on
 * the next start when no plan is passed in.
 */
package com.os.soft.superlotto.activities;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.listener.ShakeListener;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.HistoryNumber;
import com.os.soft.superlotto.beans.Plan;
import com.os.soft.superlotto.beans.PlanDetail;
import com.os.soft.superlotto.components.ManualChoicePanel;
import com.os.soft.superlotto.components.OperationBar;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 手动选号界面。
 */
public class ContentManualChoiceActivity extends OSContentBaseActivity<Void, Void> {
	/**
	 * Bundle key under which an incoming Plan is read in onCreate and an outgoing Plan is sent to
	 * the score detail page.
	 */
	public final static String Data_Key_Plan = "plan";
	/**
	 * Upper bound on the cost of a selection; choose() compares it with two units per bet, so
	 * 10001 bets (20002) is refused.
	 */
	private static final int MAX_PLAN_MONEY = 20000;
	/**
	 * Static, so the last red selection saved in onStop outlives this instance and is restored by
	 * populateData in a later instance that gets no plan.
	 */
	private static Integer[] redBalls;
	private static Integer[] blueBalls;
	private OperationBar operationBar;
	private LinearLayout containerTopInfo = null;
	private LinearLayout containerScore = null;
	private TextView lblScore = null;
	private ImageView point = null;
	private Button btnBigAward = null;
	private Button btnRandom = null;

	private TextView lblRedballs = null;
	private ManualChoicePanel pnlRedballs = null;

	private TextView lblBlueballs = null;
	private ManualChoicePanel pnlBlueballs = null;

	private ComputeScoreTask computeScoreTask;
	private QueryBigAwardTask queryBigAwardTask;
	private ShakeListener shakeListener;
	/**
	 * True after random() fills the panels, false after a manual pick; buildPlanFromSelection
	 * turns it into the plan's source type 1 or 0.
	 */
	private boolean isRandom;
	private long lastClick = 0;
	/**
	 * Formatted score text; "0" means no valid selection yet, which the score click and
	 * populateScore treat as a special case.
	 */
	private String scoreResult = "0";
	private TextView				title;

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected boolean displayLeftLogo() {
		return true;
	}

	@Override
	protected boolean displayRightButton() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A plan that already has details arrives from an edit, so the title's drop-down arrow is
		// removed and its click disabled; title is the view stored by pullDownTitle.
		super.onCreate(savedInstanceState);
		
		
        setTitle(R.string.lt_tab_button_manual);
		Plan plan = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Object object = bundle.get(Data_Key_Plan);
			if (object != null && object instanceof Plan) {
				plan = (Plan) object;
			}
		}
		if (plan != null && plan.getPlanDetails() != null && plan.getPlanDetails().size() > 0) {
			
			title.setCompoundDrawables( null, null, null, null);
			title.setClickable(false);
		}
		// Views must be found before formatting and listeners, and populateScore runs first so the
		// digit images show zeros before any data is loaded.
		findViews();
		formatViews();
		populateScore();
		setEventListeners(plan);
		populateData(plan);

	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_manual);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shake listener only runs between onResume and onPause, so shakes while the page is
		// hidden do not re-roll the numbers.
		if (shakeListener != null) {
			shakeListener.start();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (shakeListener != null) {
			shakeListener.stop();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (pnlRedballs != null) {
			// The current picks are copied into the static arrays here, which populateData reads
			// back when the page is created again without a plan.
			redBalls = pnlRedballs.getBalls();
		}
		if (pnlBlueballs != null) {
			blueBalls = pnlBlueballs.getBalls();
		}
	}

	/**
	 * 根据原有进行数据填充。如果传入的方案有效，则采用方案明细；否则，如果静态变量有值则采用静态变量；
	 * 否则不填充，作为空的手动方案处理。
	 * 
	 * @param plan
	 *            要显示的方案；可为null。
	 */
	private void populateData(Plan plan) {
		// Without a usable plan the static arrays from a previous visit are used; if both are
		// empty nothing is filled and the page starts as an empty manual selection.
		if (plan == null || plan.getPlanDetails() == null || plan.getPlanDetails().isEmpty()) {

			if (redBalls != null && redBalls.length > 0) {
				// The red panel gets the two-argument setBalls when blue balls will follow, the
				// same form used by random() and the plan path.
				if (blueBalls != null && blueBalls.length > 0) {
					pnlRedballs.setBalls(redBalls, false);
				} else {
					pnlRedballs.setBalls(redBalls);
				}
			}
			if (blueBalls != null && blueBalls.length > 0) {
				pnlBlueballs.setBalls(blueBalls);
			}

			populateScore();
			return;
		}
		// 根据方案进行数据填充
		ArrayList<Integer> reds = new ArrayList<Integer>();
		ArrayList<Integer> blues = new ArrayList<Integer>();
		for (PlanDetail pd : plan.getPlanDetails()) {
			if ("red".equalsIgnoreCase(pd.getColor())) {
				reds.add(pd.getNumber());
			} else if ("blue".equalsIgnoreCase(pd.getColor())) {
				blues.add(pd.getNumber());
			}
		}
		// The panels are filled only when the plan has both red and blue numbers; otherwise they
		// stay empty.
		if (reds.size() > 0 && blues.size() > 0) {
			pnlRedballs.setBalls(reds.toArray(new Integer[0]), false);
			pnlBlueballs.setBalls(blues.toArray(new Integer[0]));
		}
	}

	private void findViews() {
		containerTopInfo = (LinearLayout) findViewById(R.id.lt_page_manual_container_top_info);
		containerScore = (LinearLayout) findViewById(R.id.lt_page_manual_container_score);
		lblScore = (TextView) findViewById(R.id.lt_page_manual_score_text);
		btnBigAward = (Button) findViewById(R.id.lt_page_manual_bigAward);
		btnRandom = (Button) findViewById(R.id.lt_page_manual_btn_random);
		lblRedballs = (TextView) findViewById(R.id.lt_page_manual_lbl_redballs);
		pnlRedballs = (ManualChoicePanel) findViewById(R.id.lt_page_manual_choice_redballs);
		lblBlueballs = (TextView) findViewById(R.id.lt_page_manual_lbl_blueballs);
		pnlBlueballs = (ManualChoicePanel) findViewById(R.id.lt_page_manual_choice_blueballs);
		operationBar = (OperationBar) findViewById(R.id.lt_page_manual_operationBar);
		point = (ImageView) findViewById(R.id.lt_page_manual_score_point);
	}

	private void formatViews() {
		// Sizes below go through ScreenAdapter.ComputeWidth so they scale with screen width;
		// margin and padding are the app-wide defaults.
		int padding = AppContext.getDefaultPadding();
		int margin = AppContext.getDefaultMargin();

		((MarginLayoutParams) containerTopInfo.getLayoutParams()).setMargins(margin, 0, margin, 0);
		containerTopInfo.setPadding(0, margin, 0, margin - padding);
		((MarginLayoutParams) containerScore.getLayoutParams()).rightMargin = margin;
		((MarginLayoutParams) containerScore.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(126);
		((MarginLayoutParams) point.getLayoutParams()).width = ScreenAdapter.getInstance().ComputeWidth(10);
		((MarginLayoutParams) point.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(10);
		((MarginLayoutParams) point.getLayoutParams()).setMargins(padding / 2, 0, padding / 2, ScreenAdapter.getInstance().ComputeWidth(1));

		lblScore.setIncludeFontPadding(false);
		lblScore.setPadding(ScreenAdapter.getInstance().ComputeWidth(10), 0, 0, 0);
		containerScore.setPadding(margin - padding, margin, margin / 2, margin);
		btnRandom.setBackgroundColor(Color.TRANSPARENT);
		btnRandom.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getMagnetFontSize());
		// setCompoundDrawables uses the drawable's bounds, so the bounds must be set first or the
		// icon would not be drawn at the intended size.
		Drawable drawable = getResources().getDrawable(R.drawable.lt_btn_vibrate_selector);
		int drawSize = ScreenAdapter.getInstance().ComputeWidth(24);
		drawable.setBounds(0, 0, drawSize, drawSize);
		btnRandom.setCompoundDrawables(drawable, null, null, null);
		btnRandom.setCompoundDrawablePadding(padding);
		((MarginLayoutParams) btnRandom.getLayoutParams()).rightMargin = margin;
		btnRandom.setPadding(margin, 0, 0, 0);
		lblRedballs.setPadding(margin, 0, margin, padding);
		lblBlueballs.setPadding(margin, 0, margin, padding);

		int fontSize = AppContext.getContentFontSize();
		// One span instance colors both instruction labels from the fourth character (index 3) to
		// the end.
		ForegroundColorSpan textColor = new ForegroundColorSpan(getResources().getColor(R.color.text_button_highlight));
		SpannableString bString = new SpannableString(getString(R.string.page_manual_blueballs_instruction));
		bString.setSpan(textColor, 3, bString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		lblBlueballs.setText(bString);

		SpannableString rString = new SpannableString(getString(R.string.page_manual_redballs_instruction));
		rString.setSpan(textColor, 3, rString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		lblRedballs.setText(rString);

		lblScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().ComputeWidth(26));
		lblRedballs.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		lblBlueballs.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		btnBigAward.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().ComputeWidth(26));

		operationBar.setMargin(margin, 0, margin, margin - padding);
		operationBar.setHeight(ScreenAdapter.getInstance().ComputeWidth(64));
		operationBar.setLeftButtonMargin(0, 0, margin - padding, 0);
		operationBar.setRightButtonMargin(margin - padding, 0, 0, 0);
		operationBar.setLeftButtonBackGround(R.drawable.lt_common_bg_red_selector);
		operationBar.setLeftButtonTextColor(getResources().getColorStateList(R.color.txt_magnet_selector));

		// Starts the operation bar at zero bets and zero cost before any ball is picked.
		setTotalInfo(0);
	}

	/**
	 * Loads one digit drawable into a score slot and sizes it to a scaled 54 by 90 box with
	 * half-margin side padding.
	 */
	private void popuScorePanel(ImageView imageContainer, int image) {
		imageContainer.setImageDrawable(getResources().getDrawable(image));
		((MarginLayoutParams) imageContainer.getLayoutParams()).width = ScreenAdapter.getInstance().ComputeWidth(54);
		((MarginLayoutParams) imageContainer.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(90);
		((MarginLayoutParams) imageContainer.getLayoutParams()).setMargins(AppContext.getDefaultPadding() / 2, 0, AppContext.getDefaultPadding() / 2, 0);
		imageContainer.setPadding(AppContext.getDefaultMargin() / 2, ScreenAdapter.getInstance().ComputeWidth(26), AppContext.getDefaultMargin() / 2, ScreenAdapter.getInstance()
				.ComputeWidth(26));
	}

	private void setEventListeners(final Plan plan) {
		// 评分详情：点击评分触发
		containerScore.setOnClickListener(new View.OnClickListener() {
			// Each listener keeps its own lastClick, so the 800 ms throttle here does not affect
			// the other buttons.
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();
				// A score of "0" means no bet is complete, so a toast is shown instead of opening
				// the detail page.
				if (scoreResult.equals("0")) {
					AndroidUtils.Toast(R.string.msg_manual_selection_invalid);
				} else {
					Plan plan = buildPlanFromSelection();
					Bundle bundle = new Bundle();
					bundle.putSerializable(Data_Key_Plan, plan);
					ActivityUtils.changeActivity(ContentManualChoiceActivity.this, ContentScoreDetailActivity.class, bundle);
				}
			}
		});
		// 中奖历史查询：点击大奖触发
		btnBigAward.setOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();
				// History lookup needs at least 5 red and 2 blue balls; the arrays are copied into
				// ArrayLists so they can go into the Bundle as serializable values under the keys
				// "red" and "blue".
				if (pnlRedballs.getBallCount() >= 5 && pnlBlueballs.getBallCount() >= 2) {
					ArrayList<Integer> redBalls = new ArrayList<Integer>();
					for (int redBall : pnlRedballs.getBalls()) {
						redBalls.add(redBall);
					}
					ArrayList<Integer> blueBalls = new ArrayList<Integer>();
					for (int blueBall : pnlBlueballs.getBalls()) {
						blueBalls.add(blueBall);
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("red", redBalls);
					bundle.putSerializable("blue", blueBalls);
					ActivityUtils.changeActivity(ContentManualChoiceActivity.this, ContentHistoryDrawnActivity.class, bundle);
				} else {
					AndroidUtils.Toast(R.string.msg_manual_selection_invalid);
				}
			}
		});
		// 随机：点击触发
		btnRandom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				random();
			}
		});
		// 随机：摇一摇触发
		if (shakeListener == null) {
			shakeListener = new ShakeListener(this);
		}
		shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			private long lastClick = 0;

			@Override
			public void onShake() {
				// Shakes within 500 ms of the last handled one are dropped, so a single shake
				// gesture does not roll several times.
				if (System.currentTimeMillis() - lastClick < 500) {
					return;
				}
				lastClick = System.currentTimeMillis();
				random();
				AndroidUtils.vibrate(ContentManualChoiceActivity.this);
			}
		});

		// Both panels share one listener type; each instance holds its own panel so choose() can
		// act on the panel that fired.
		pnlRedballs.setChooseListner(new BallPanelChooseChangeListner(pnlRedballs));
		pnlBlueballs.setChooseListner(new BallPanelChooseChangeListner(pnlBlueballs));

		operationBar.setLeftOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 500) {
					return;
				}
				lastClick = System.currentTimeMillis();
				// Clearing also cancels any running score and history tasks; their onPostExecute
				// checks isCancelled, so a late result cannot overwrite the reset score.
				pnlRedballs.clearBalls();
				pnlBlueballs.clearBalls();
				setTotalInfo(0);
				if (computeScoreTask != null && computeScoreTask.getStatus() != AsyncTask.Status.FINISHED) {
					computeScoreTask.cancel(false);
				}
				if (queryBigAwardTask != null && queryBigAwardTask.getStatus() != AsyncTask.Status.FINISHED) {
					queryBigAwardTask.cancel(false);
				}
				scoreResult = "0";
				populateScore();
			}
		});

		// The buy listener captures the incoming plan, which is null for a fresh manual selection.
		operationBar.setRightOnClickListener(new OnBuyClickListener(plan));
		operationBar.setRightButtonText(getString(R.string.btn_buy));
	}

	/**
	 * Recomputes bet count, cost and score whenever a ball on either panel is toggled, always
	 * using the counts of both panels.
	 */
	private final class BallPanelChooseChangeListner extends ManualChoicePanel.ChooseChangeListner {

		private ManualChoicePanel pane;

		public BallPanelChooseChangeListner(ManualChoicePanel pane) {
			this.pane = pane;
		}

		@Override
		public void unChoose(int ballNumber) {
			// Unpicking can only lower the cost, so there is no money check here, and isRandom is
			// left as it was.
			int planCount = LotteryUtils.computePlanCount(pnlRedballs.getBallCount(), pnlBlueballs.getBallCount());
			updatePlanInfo(planCount);
			if (pnlRedballs.getBallCount() <= 0 && pnlBlueballs.getBallCount() <= 0) {

			}
		}

		@Override
		public void choose(int ballNumber) {
			int planCount = LotteryUtils.computePlanCount(pnlRedballs.getBallCount(), pnlBlueballs.getBallCount());
			// Cost is two units per bet; when the new pick pushes it past MAX_PLAN_MONEY the
			// number is passed back to the panel's selectBall and totals, score and isRandom are
			// not updated.
			if (planCount * 2 > MAX_PLAN_MONEY) {
				AndroidUtils.Toast(ContentManualChoiceActivity.this.getString(R.string.msg_manualchoice_over_maxmoney, MAX_PLAN_MONEY));
				pane.selectBall(ballNumber);
			} else {
				updatePlanInfo(planCount);
				isRandom = false;
			}
		}

		/**
		 * 在方案的基础信息发生改变时更新信息，如注数、最高中奖度等。
		 * 
		 * @param planCount
		 *            当前注数。
		 */
		private void updatePlanInfo(int planCount) {
			// Zero bets means no complete selection, so the score is reset directly instead of
			// starting tasks.
			setTotalInfo(planCount);
			if (planCount == 0) {
				scoreResult = "0";
				populateScore();
			} else {
				// cancel(false) only flags the old task; the task checks the flag during its short
				// start delay and before publishing, so rapid taps leave only the newest task's
				// result.
				if (computeScoreTask != null && computeScoreTask.getStatus() != AsyncTask.Status.FINISHED) {
					computeScoreTask.cancel(false);
				}
				computeScoreTask = new ComputeScoreTask();
				computeScoreTask.execute();
				// 取得历史号码大奖数
				if (queryBigAwardTask != null && queryBigAwardTask.getStatus() != AsyncTask.Status.FINISHED) {
					queryBigAwardTask.cancel(false);
				}
				queryBigAwardTask = new QueryBigAwardTask();
				queryBigAwardTask.execute();

			}
		}
	}

	/**
	 * Adds the selection to the cart, or, when a plan was passed in, writes the edited selection
	 * back to that cart entry.
	 */
	private final class OnBuyClickListener implements android.view.View.OnClickListener {
		private long lastClick = 0;

		private Plan	plan;

		private OnBuyClickListener(Plan plan) {
			this.plan = plan;
		}

		@Override
		public void onClick(View v) {
			if (System.currentTimeMillis() - lastClick < 800) {
				return;
			}
			lastClick = System.currentTimeMillis();
			if ( pnlRedballs.getBallCount() >= 5
					&& pnlBlueballs.getBallCount() >= 2 ) {
				if (plan != null) {
					// Captured before updatePlanBySelection gives the plan a new detail list, so
					// the old numbers can be compared with the new ones.
					List<PlanDetail> detailsBeforeChange = plan.getPlanDetails();
					updatePlanBySelection(plan);
					ArrayList<Plan> plansAfterChange = new ArrayList<Plan>(1);
					plansAfterChange.add(plan);
					// When the old numbers are not found in the updated plan the selection
					// changed, so a fresh plan is built and takes over the old plan's id; the
					// field is reassigned, so later taps update that new plan.
					boolean equal = LotteryUtils.isPlanInPlans(detailsBeforeChange, plansAfterChange);
					if (!equal) {
						Plan newPlan = buildPlanFromSelection();
						newPlan.copyId(plan);
						plan = newPlan;
					}
					LotteryUtils.updatePlanInCart(ContentManualChoiceActivity.this, plan);
				} else {
					Plan newPlan = buildPlanFromSelection();
					LotteryUtils.tryAddPlanToCart(ContentManualChoiceActivity.this, newPlan);
				}
			} else {
				AndroidUtils.Toast(R.string.msg_manual_selection_invalid);
			}
		}
	}

	/**
	 * 随机选号。该方法立即改变了界面上号码的选择状态。
	 */
	private void random() {
		// Both panels are replaced at once, and isRandom is set last so the resulting plan is
		// recorded with source type 1.
		Integer[] redballs = LotteryUtils.randomBalls(Color.RED);
		Integer[] blueBalls = LotteryUtils.randomBalls(Color.BLUE);
		pnlRedballs.setBalls(redballs, false);
		pnlBlueballs.setBalls(blueBalls);
		isRandom = true;
	}

	/**
	 * 从界面上当前的选择状态创建方案。
	 */
	private Plan buildPlanFromSelection() {
		Plan plan = new Plan();
		// Fills score, type, count and details from the panels, then sets source type 1 for a
		// random selection or 0 for a manual one.
		updatePlanBySelection(plan);
		plan.setSourcetype(isRandom ? 1 : 0);
		return plan;
	}

	/**
	 * 根据界面当前的选择状态更新目标方案。
	 * 
	 * @param plan
	 *            要更新的方案。
	 */
	private void updatePlanBySelection(Plan plan) {
		// scoreResult is always a number string ("0", a formatted score or "99.99"), so parsing it
		// into the plan's score works here.
		plan.setScore(Float.parseFloat(scoreResult));
		plan.setLttype("dlt");
		// The count is recomputed from the panels rather than reused from the operation bar, so it
		// always matches the details written below.
		int count = LotteryUtils.computePlanCount(pnlRedballs.getBallCount(), pnlBlueballs.getBallCount());
		plan.setCount(count);
		// Red details are written before blue ones, each as a new PlanDetail with its color and
		// number.
		ArrayList<PlanDetail> details = new ArrayList<PlanDetail>();
		for (int number : pnlRedballs.getBalls()) {
			PlanDetail detail = new PlanDetail();
			detail.setColor("red");
			detail.setNumber(number);
			details.add(detail);
		}
		for (int number : pnlBlueballs.getBalls()) {
			PlanDetail detail = new PlanDetail();
			detail.setColor("blue");
			detail.setNumber(number);
			details.add(detail);
		}
		plan.setPlanDetails(details);
	}

	/**
	 * 设置显示方案的整体信息，即注数和金额。
	 * 
	 * @param planCount
	 *            当前注数。
	 */
	private void setTotalInfo(int planCount) {
		// Each bet costs 2, so 3 bets show a cost of 6; the count and cost strings are joined into
		// the bar's center text.
		int cost = planCount * 2;
		String totalCount = getString(R.string.page_manual_count, planCount);
		String totalCost = getString(R.string.page_manual_money, cost);
		SpannableString ss = new SpannableString(totalCount + totalCost);
		operationBar.setCenterText(ss);
	}

	private void populateScore() {
		// The four image slots show the score's digits in order.
		ImageView scoreImgs[] = new ImageView[] { (ImageView) containerScore.findViewById(R.id.lt_page_manual_score_1),
				(ImageView) containerScore.findViewById(R.id.lt_page_manual_score_2), (ImageView) containerScore.findViewById(R.id.lt_page_manual_score_3),
				(ImageView) containerScore.findViewById(R.id.lt_page_manual_score_4) };

		char[] award;
		if (scoreResult.equals("0")) {
			// "0" is drawn as "00.00", so the four slots show zeros; getAwardImgArray skips the
			// point, giving four digits.
			award = "00.00".toCharArray();
		} else {
			award = scoreResult.toCharArray();
		}
		// For example "87.50" yields the drawables for 8, 7, 5 and 0, one per slot.
		List<Integer> resources = getAwardImgArray(award);
		for (int i = 0; i < resources.size(); i++) {
			popuScorePanel(scoreImgs[i], resources.get(i));
		}
	}

	/**
	 * 异步计算当前所选号码的评分。
	 * 
	 * <ul>
	 * <li>计算不应阻塞UI线程执行，可使用<b>AsyncTask</b>框架。</li>
	 * <li>计算结果写入到{@link #scoreResult}变量中，并更新界面评分显示。</li>
	 * </ul>
	 * 
	 */
	private class ComputeScoreTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Waits about 200 ms in four 50 ms steps, checking for cancellation between them, so a
			// task replaced by a newer tap returns "0" without doing the calculation.
			for (int i = 0; i < 4; i++) {
				if (isCancelled()) {
					Log.d(getClass().getSimpleName(), "进入主处理逻辑前被取消。");
					return "0";
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Log.e(getClass().getSimpleName(), "启动前线程等待异常。", e);
				}
			}
			// The panels are read after the delay, so the score reflects the selection at that
			// moment.
			Integer[] red = pnlRedballs.getBalls();
			Integer[] blue = pnlBlueballs.getBalls();

			float planScore = LotteryUtils.computePlanScore(red, blue);
			// The score is formatted with two decimals using a fixed locale, so the decimal
			// separator is a point that populateScore and Float.parseFloat can handle.
			return String.format(Locale.CHINA, "%1$3.2f", planScore);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A task cancelled by a newer pick or by clearing must not overwrite scoreResult with
			// a stale value.
			if (!isCancelled()) {// 可能已经过期
				// Scores of 100 or above are capped at "99.99" so they still fit the four digit images.
				if (Float.parseFloat(result) >= 100) {
					scoreResult = "99.99";
				} else {
					scoreResult = result;
				}

				populateScore();
			}
		}

	}

	/**
	 * Maps each digit character to its drawable in order; the point and any other non-digit
	 * character are skipped, and null or empty input returns null.
	 */
	private List<Integer> getAwardImgArray(char[] award) {
		List<Integer> resources = new ArrayList<Integer>();
		if (award == null || award.length == 0) {
			return null;
		}
		for (char a : award) {
			switch (a) {
				case '0' :
					resources.add(R.drawable.money_0);
					break;
				case '1' :
					resources.add(R.drawable.money_1);
					break;
				case '2' :
					resources.add(R.drawable.money_2);
					break;
				case '3' :
					resources.add(R.drawable.money_3);
					break;
				case '4' :
					resources.add(R.drawable.money_4);
					break;
				case '5' :
					resources.add(R.drawable.money_5);
					break;
				case '6' :
					resources.add(R.drawable.money_6);
					break;
				case '7' :
					resources.add(R.drawable.money_7);
					break;
				case '8' :
					resources.add(R.drawable.money_8);
					break;
				case '9' :
					resources.add(R.drawable.money_9);
					break;
			}
		}
		return resources;
	}
	/**
	 * 异步查询给定号码的历史大奖数。
	 * 
	 * <ul>
	 * <li>查询不应阻塞UI线程执行，可使用<b>AsyncTask</b>框架。</li>
	 * <li>查询完成后仅记录耗时日志。</li>
	 * </ul>
	 * 
	 */
	private class QueryBigAwardTask extends AsyncTask<Void, Void, String> {

		/**
		 * Start time of the query itself, taken after the start delay, used only for the
		 * elapsed-time log.
		 */
		private long past;

		@Override
		protected String doInBackground(Void... params) {
			// Same cancellable start delay as ComputeScoreTask, so a quickly superseded query
			// never reaches the database.
			for (int i = 0; i < 4; i++) {
				if (isCancelled()) {
					Log.d(getClass().getSimpleName(), "进入主处理逻辑前被取消。");
					return "0";
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Log.e(getClass().getSimpleName(), "启动前线程等待异常。", e);
				}
			}

			past = System.currentTimeMillis();
			// 查询历史号码中奖个数
			Cursor cursor = null;
			int billCount = 0;
			try {
				// Each row gives red hits in column 0, blue hits in column 1 and the draw period
				// in column 3.
				cursor = HistoryNumber.getBallHitsInHistoryCursor(pnlRedballs.getBalls(), pnlBlueballs.getBalls());
				if (cursor != null) {
					int awardLevel;// 中奖等级
					while (cursor.moveToNext()) {
						// Cancellation is also checked per row; the cursor is closed before the
						// early return, and the finally block skips it because it is already
						// closed.
						if (isCancelled()) {
							Log.d(getClass().getSimpleName(), "主处理逻辑运行后被取消。");
							cursor.close();
							return "0";
						}
						int hitRed = cursor.getInt(0);
						int hitBlue = cursor.getInt(1);
						int period = cursor.getInt(3);
						// Periods below 14052 are graded with getAwardLevel, later periods with
						// getAwardLevelNew.
						if (period < 14052) {
							awardLevel = LotteryUtils.getAwardLevel(hitRed, hitBlue);
						} else {
							awardLevel = LotteryUtils.getAwardLevelNew(hitRed, hitBlue);
						}
						// Only award levels 1 and 2 are counted as big wins.
						if (awardLevel > 0 && awardLevel < 3) {
							billCount++;
						}
					}
				}
			} catch (Exception e) {
				// On an exception the count gathered so far is still returned after the cursor is
				// closed in finally.
				Log.e(getClass().getSimpleName(), "取得历史大奖数时出现异常。", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return String.valueOf(billCount);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The count is not shown anywhere; only the time since past is logged.
			Log.d(getClass().getSimpleName(), "QueryBigAwardTask 运行完成，耗时： " + (System.currentTimeMillis() - past));
		}

	}
	
	@Override
	protected void pullDownTitle(final TextView txtTitle){
		// The title view is stored so onCreate can remove the arrow and disable clicks when an
		// existing plan is edited.
		this.title= txtTitle;
		Drawable drawable = LayoutUtils.getTitleDrawable(this, R.drawable.pull_down_down);
		// The arrow is set with setCompoundDrawables, so its bounds come from the drawable
		// LayoutUtils returns.
		txtTitle.setCompoundDrawables(null, null, drawable, null);
	
		txtTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutUtils.titleClickLogic(ContentManualChoiceActivity.this, txtTitle);
			}
		});
	}

}

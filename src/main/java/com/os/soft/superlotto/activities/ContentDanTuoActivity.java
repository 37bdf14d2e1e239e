/*
 * Runs a lottery selection screen with four ManualChoicePanel components: red dan, red tuo, blue
 * dan and blue tuo. onCreate reads an optional Plan from the intent extras, then finds and sizes
 * the views, wires the listeners and fills the panels from that plan. Each pick enforces the dan
 * limit, removes any ball selected in both panels of a colour, and recomputes the bet count under
 * a 20000 money cap. setTotalInfo shows the count and money and starts a ComputeScoreTask; that
 * task's result is drawn as digit images. The buttons build a Plan for the cart, the score detail
 * screen, or the history screen, and each ignores clicks within 800 ms of the last accepted one.
 */
package com.os.soft.superlotto.activities;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.Plan;
import com.os.soft.superlotto.beans.PlanDetail;
import com.os.soft.superlotto.components.ManualChoicePanel;
import com.os.soft.superlotto.components.ManualChoicePanel.ChooseChangeListner;
import com.os.soft.superlotto.components.OperationBar;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 胆拖选号
 */
public class ContentDanTuoActivity extends OSContentBaseActivity<Void,Void> {

	/**
	 * Red and blue each have a dan and a tuo panel; every count, plan and score here is read from
	 * the balls currently selected in these four panels.
	 */
	private ManualChoicePanel redDanPanel;
	private ManualChoicePanel redTuoPanel;
	private ManualChoicePanel blueDanPanel;

	private ManualChoicePanel blueTuoPanel;
	/**
	 * Latest score computation, kept so that a newer bet count can cancel it before it reports.
	 */
	private ComputeScoreTask computeScoreTask;

	private LinearLayout containerTopInfo = null;
	private LinearLayout containerScore = null;
	private TextView lblScore = null;
	private ImageView point = null;
	private Button btnBigAward = null;

	private TextView redDanTxt;
	private TextView redTuoTxt;
	private TextView blueDanTxt;
	private OperationBar operationBar;
	private LinearLayout panelContainer;
	private TextView blueTuoTxt;
	/**
	 * Score text shown as digit images and parsed into a new Plan; set to "00.00" whenever the
	 * count is 0, otherwise set by ComputeScoreTask or by a loaded plan.
	 */
	private String scoreResult = "00.00";
	/**
	 * Extras key read in onCreate; the score-detail click uses the same literal "plan" when it
	 * passes a Plan on.
	 */
	public static final String Data_Key_Plan = "plan";
	public static final String Data_Key_IsShowTitle = "isShowTitle";
	private TextView title;

	/**
	 * Must run before formatViews and setEventListeners, which use every widget stored here.
	 */
	private void findViews() {
		this.containerTopInfo = (LinearLayout) this.findViewById(R.id.dan_tuo_container_top_info);
		this.containerScore = (LinearLayout) this.findViewById(R.id.dan_tuo_container_score);
		this.lblScore = (TextView) this.findViewById(R.id.dan_tuo_score_text);
		this.btnBigAward = (Button) this.findViewById(R.id.dan_tuo_bigAward);
		this.point = (ImageView) this.findViewById(R.id.dan_tuo_score_point);

		this.panelContainer = (LinearLayout) this.findViewById(R.id.dan_tuo_panel_Container);

		this.redDanPanel = (ManualChoicePanel) this.findViewById(R.id.dan_tuo_content_redpanel_dan);
		this.redTuoPanel = (ManualChoicePanel) this.findViewById(R.id.dan_tuo_content_redpanel_tuo);
		this.blueDanPanel = (ManualChoicePanel) this.findViewById(R.id.dan_tuo_content_bluepanel_dan);
		this.blueTuoPanel = (ManualChoicePanel) this.findViewById(R.id.dan_tuo_content_bluepanel_tuo);

		this.redDanTxt = (TextView) this.findViewById(R.id.dan_tuo_panel_red_dan);
		this.redTuoTxt = (TextView) this.findViewById(R.id.dan_tuo_panel_red_tuo);
		this.blueDanTxt = (TextView) this.findViewById(R.id.dan_tuo_panel_blue_dan);

		this.operationBar = (OperationBar) this.findViewById(R.id.dan_tuo_operationBar);

		this.blueTuoTxt = (TextView) this.findViewById(R.id.dan_tuo_panel_blue_tuo);
	}

	/**
	 * Fixed sizes are scaled through ScreenAdapter.ComputeWidth, and spacing comes from the
	 * AppContext defaults, so the layout follows the screen width.
	 */
	private void formatViews() {

		int padding = AppContext.getDefaultPadding();
		int margin = AppContext.getDefaultMargin();

		this.panelContainer.setPadding(margin, margin, margin, margin);

		((MarginLayoutParams) this.redDanPanel.getLayoutParams()).setMargins(0, margin, 0, margin);
		((MarginLayoutParams) this.redTuoPanel.getLayoutParams()).setMargins(0, margin, 0, margin);
		((MarginLayoutParams) this.blueDanPanel.getLayoutParams()).setMargins(0, margin, 0, margin);

		((MarginLayoutParams) this.containerTopInfo.getLayoutParams()).setMargins(margin, 0, margin, 0);

		this.containerTopInfo.setPadding(0, margin, 0, margin - padding);
		 ((MarginLayoutParams) this.containerScore.getLayoutParams()).rightMargin = margin;
		 ((MarginLayoutParams) this.containerScore.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(126);
		 ((MarginLayoutParams) this.point.getLayoutParams()).width = ScreenAdapter.getInstance().ComputeWidth(10);
		 ((MarginLayoutParams) this.point.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(10);
		 ((MarginLayoutParams) this.point.getLayoutParams()).setMargins(padding / 2, 0, padding / 2, ScreenAdapter.getInstance().ComputeWidth(
				1));

		this.lblScore.setIncludeFontPadding(false);
		this.lblScore.setPadding(ScreenAdapter.getInstance().ComputeWidth(10), 0, 0, 0);

		this.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().ComputeWidth(26));
		
		this.containerScore.setPadding(margin-padding,margin,margin/2,margin);

		this.redDanTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,AppContext.getContentFontSize());
		this.redTuoTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,AppContext.getContentFontSize());
		this.blueDanTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,AppContext.getContentFontSize());

		// Starts the screen at zero bets, which also resets the score to "00.00" without starting
		// a task; a loaded plan's score replaces it later in populateData.
		this.setTotalInfo(0);

		this.operationBar.setRightButtonText(this.getString(R.string.btn_buy));
		this.operationBar.setMargin(margin, margin, margin, margin - padding);
		this.operationBar.setHeight(ScreenAdapter.getInstance().ComputeWidth(64));
		this.operationBar.setLeftButtonMargin(0, 0, margin - padding, 0);
		this.operationBar.setRightButtonMargin(margin - padding, 0, 0, 0);

		this.operationBar.setLeftButtonBackGround(R.drawable.lt_common_bg_red_selector);
		this.operationBar.setLeftButtonTextColor(getResources().getColorStateList(R.color.txt_magnet_selector));
		this.btnBigAward.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().ComputeWidth(26));
		
		
		this.blueTuoTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
		
		
		 ((MarginLayoutParams) this.redTuoTxt.getLayoutParams()).rightMargin = padding;
		 ((MarginLayoutParams) this.redDanTxt.getLayoutParams()).rightMargin = padding;
		 ((MarginLayoutParams) this.blueDanTxt.getLayoutParams()).rightMargin = padding;
		 ((MarginLayoutParams) this.blueTuoTxt.getLayoutParams()).rightMargin = padding;
		 
		 ((MarginLayoutParams) this.blueTuoPanel.getLayoutParams()).setMargins(0, margin, 0, margin);
		 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(R.string.lt_tab_dan_tuo);

		Plan plan = null;

		Bundle bData = this.getIntent().getExtras();

		if (bData != null && bData.containsKey(Data_Key_Plan)) {
			Object obj = bData.get(Data_Key_Plan);
			boolean isShowTitle = bData.getBoolean(Data_Key_IsShowTitle);
			if (obj != null && obj instanceof Plan) {
				plan = (Plan) obj;
			}

			// title is assigned only in pullDownTitle, so that method must have run before this
			// point. A caller asking for a plain title gets it without the pull-down arrow and
			// click behaviour.
			if (isShowTitle) {
				this.title.setCompoundDrawables(null, null, null, null);
				this.title.setClickable(false);

			}
		}

		// The order matters: formatViews needs the found views, and populateData runs last so the
		// plan's balls and score overwrite the zero state set during formatting.
		this.findViews();
		this.formatViews();
		this.setEventListeners(plan);
		this.populateData(plan);
		
	}

	/**
	 * plan is the one passed in the extras, or null. The buy button captures it to decide between
	 * updating an existing cart entry and adding a new one.
	 */
	private void setEventListeners(Plan plan) {


		this.redDanPanel.setChooseListner(new ChooseChangeListner() {
			@Override
			public void unChoose(int i) {
				// A removal needs no limit or overlap check; the bet count and score are only
				// recomputed.
				computeBetCount();
			}

			@Override
			public void choose(int i) {
				// At most 4 red dan balls are allowed; a fifth pick makes the length 5 > 4, so it
				// is undone with a toast.
				checkBallCount(redDanPanel,4,i);
				/**
				 * 胆拖互斥
				 */
				dantuoMutex(redTuoPanel,redDanPanel,redTuoPanel);
				// redDanPanel is the panel whose pick is undone if the new count breaks the money
				// cap.
				computeBetCount(redDanPanel,redTuoPanel,i);
			}
		});

		this.redTuoPanel.setChooseListner(new ChooseChangeListner() {
			@Override
			public void unChoose(int i) {
				computeBetCount();
			}

			@Override
			public void choose(int i) {
				/**
				 * 胆拖互斥
				 */
				dantuoMutex(redDanPanel,redDanPanel,redTuoPanel);
				computeBetCount(redTuoPanel,redDanPanel,i);
			}
		});
		this.blueDanPanel.setChooseListner(new ChooseChangeListner() {
			@Override
			public void unChoose(int i) {
				computeBetCount();
			}

			@Override
			public void choose(int i) {
				// Blue dan is limited to a single ball.
				checkBallCount(blueDanPanel,1,i);
				/**
				 * 胆拖互斥
				 */
				dantuoMutex(blueTuoPanel,blueDanPanel,blueTuoPanel);
				computeBetCount(blueDanPanel, null,i);
			}
		});

		this.blueTuoPanel.setChooseListner(new ChooseChangeListner() {
			@Override
			public void unChoose(int i) {
				computeBetCount();
			}

			@Override
			public void choose(int i) {
				/**
				 * 胆拖互斥
				 */
				dantuoMutex(blueDanPanel, blueDanPanel, blueTuoPanel);
				computeBetCount(blueTuoPanel,null,i);
			}
		});


		this.operationBar.setRightOnClickListener(new View.OnClickListener() {
			long lastClick = 1;

			@Override
			public void onClick(View v) {
				// The debounce takes clicks within 800 ms of the last accepted one and drops them.
				// lastClick starts at 1, so the first click always passes.
				if (System.currentTimeMillis() - this.lastClick < 800) {

				} else {
					this.lastClick = System.currentTimeMillis();
					if (!checkBuildPlan()) {
						return;
					}
					
						// Each bet costs 2, so any count above 10000 is refused; for example,
						// 10001 bets gives 20002 > 20000.
						if (LotteryUtils.computeBetCount(redDanPanel.getBalls().length,redTuoPanel.getBalls().length, blueDanPanel.getBalls().length, blueTuoPanel.getBalls().length)
							* 2 > 20000) {
						AndroidUtils.Toast(getString(R.string.dan_tuo_msg_money_check));
					} else {
						Plan newPlan = buildPlanFromSelection();
						if (plan != null) {
							// An edited cart plan keeps its id and replaces itself in the cart.
							newPlan.copyId(plan);
							LotteryUtils.updatePlanInCart(ContentDanTuoActivity.this, newPlan);
						} else {
							LotteryUtils.tryAddPlanToCart(ContentDanTuoActivity.this, newPlan);
						}
					}
				}
			}
		});

		this.operationBar.setLeftOnClickListener(new View.OnClickListener() {
			long lastClick = 1;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - this.lastClick < 800) {

				} else {
					this.lastClick = System.currentTimeMillis();

					clearBalls();
					setTotalInfo(0);
				}
			}
		});
		
// lastClick starts at 0 here, which has the same effect as 1: the first click is accepted.
this.btnBigAward.setOnClickListener(new View.OnClickListener() {
			
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - this.lastClick < 800) {

				} else {
					this.lastClick = System.currentTimeMillis();
					
					if (!checkBuildPlan()) {
						return;
					}
					
					// red and blue hold dan and tuo balls together, dan first, while reddan and
					// bluedan hold only the dan balls. This lets the history screen tell them
					// apart.
					ArrayList<Integer> balls = new ArrayList<Integer>();
					
					ArrayList<Integer> redDans =new ArrayList<Integer>();
					
					for (int redDan : redDanPanel.getBalls()) {
						redDans.add(redDan);
						balls.add(redDan);
					}
					
					for (int redTuo : redTuoPanel.getBalls()) {
						balls.add(redTuo);
					}
					
					ArrayList<Integer> blueDans =new ArrayList<Integer>();
					
					ArrayList<Integer> blueBalls = new ArrayList<Integer>();
					for (int blueDan : blueDanPanel.getBalls()) {
						blueBalls.add(blueDan);
						blueDans.add(blueDan);
					}
					
					for (int blueTuo : blueTuoPanel.getBalls()) {
						blueBalls.add(blueTuo);
					}
					
					
					// These four keys are what ContentHistoryDrawnActivity receives; each value is
					// an ArrayList of Integer.
					Bundle bundle = new Bundle();
					bundle.putSerializable("red", balls);
					bundle.putSerializable("reddan", redDans);
					bundle.putSerializable("blue", blueBalls);
					bundle.putSerializable("bluedan", blueDans);
					ActivityUtils.changeActivity(ContentDanTuoActivity.this, ContentHistoryDrawnActivity.class,bundle);
				}
				
			}
		});

		// Tapping the score opens ContentScoreDetailActivity with a Plan built from the current
		// selection, once the selection passes checkBuildPlan.
		this.containerScore.setOnClickListener(new View.OnClickListener() {
			long lastClick = 1;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - this.lastClick < 800) {

				} else {
					this.lastClick = System.currentTimeMillis();
					if (!checkBuildPlan()) {
						return;
					}
					Plan plan = buildPlanFromSelection();
					Bundle bundle = new Bundle();
					bundle.putSerializable("plan", plan);
					ActivityUtils.changeActivity(ContentDanTuoActivity.this, ContentScoreDetailActivity.class,bundle);

				}
			}
		});

	}

	/**
	 * 检查胆码个数 checkBallCount
	 *
	 * @param panel
	 *            当前面板
	 */
	private void checkBallCount(ManualChoicePanel panel,int count,int ball) {
		// Called right after a ball is added, so the panel already includes it. count is the
		// maximum number of balls allowed, and a count of 1 selects the blue message.
		Integer[] blueDanBalls = panel.getBalls();
		if (blueDanBalls != null && blueDanBalls.length > count) {
			if(count==1){
				AndroidUtils.Toast(getResources().getString(R.string.dan_tuo_msg_blue_dan_max));
			}else{
				AndroidUtils.Toast(getResources().getString(R.string.dan_tuo_msg_red_dan_max));
			}
			// selectBall is called again on the ball just picked to undo it; dantuoMutex uses the
			// same call to drop an overlapping ball.
			panel.selectBall(ball);
		}
	}



	/**
	 * 从用户选择构建方案
	 *
	 * @return 用户选择构建成的方案
	 */
	private Plan buildPlanFromSelection() {
		// The plan carries the bet count and the displayed score. A score of "00.00" parses to
		// 0.0f.
		Plan plan = new Plan();
		plan.setSourcetype(0);
		plan.setScore(Float.parseFloat(this.scoreResult));
		plan.setLttype("dlt");
		plan.setCount(LotteryUtils.computeBetCount(redDanPanel.getBalls().length, redTuoPanel.getBalls().length,blueDanPanel.getBalls().length, blueTuoPanel.getBalls().length));

		// Details are added as red dan, red tuo, blue dan, then blue tuo, each with its colour and
		// dan flag; populateData reverses this split.
		List<PlanDetail> planDetails = new ArrayList<>();
		for (int red : redDanPanel.getBalls()) {
			PlanDetail detail = new PlanDetail();
			detail.setColor("red");
			detail.setNumber(red);
			detail.setDan(true);
			planDetails.add(detail);
		}

		for (int red : redTuoPanel.getBalls()) {
			PlanDetail detail = new PlanDetail();
			detail.setColor("red");
			detail.setNumber(red);
			detail.setDan(false);
			planDetails.add(detail);
		}
		
		for (int blue : blueDanPanel.getBalls()) {
			PlanDetail detail = new PlanDetail();
			detail.setColor("blue");
			detail.setNumber(blue);
			detail.setDan(true);
			planDetails.add(detail);
		}
		for (int blue : blueTuoPanel.getBalls()) {
			PlanDetail detail = new PlanDetail();
			detail.setColor("blue");
			detail.setNumber(blue);
			detail.setDan(false);
			planDetails.add(detail);
		}

		plan.setPlanDetails(planDetails);

		return plan;
	}

	/**
	 * Used after a removal: it recounts without applying the money cap.
	 */
	private void computeBetCount() {

		int count = LotteryUtils.computeBetCount(redDanPanel.getBalls().length, redTuoPanel.getBalls().length,blueDanPanel.getBalls().length, blueTuoPanel.getBalls().length);
		setTotalInfo(count);
	}

	/**
	 * Used after a pick: operationPanel is the panel just clicked, and ball is the ball just
	 * added.
	 */
	private void computeBetCount(ManualChoicePanel operationPanel,ManualChoicePanel panel,int ball) {

		int count = LotteryUtils.computeBetCount(redDanPanel.getBalls().length, redTuoPanel.getBalls().length,blueDanPanel.getBalls().length, blueTuoPanel.getBalls().length);
		// When a pick pushes the cost over 20000 it is undone, and the count is read again, so the
		// bar never shows a count above the cap.
		if (count * 2 > 20000) {
			AndroidUtils.Toast(getString(R.string.dan_tuo_msg_money_check));
			operationPanel.selectBall(ball);
			count = LotteryUtils.computeBetCount(redDanPanel.getBalls().length, redTuoPanel.getBalls().length, blueDanPanel.getBalls().length, blueTuoPanel.getBalls().length);
		}

		setTotalInfo(count);
	}

	/**
	 * 设置总码信息
	 *
	 * @param count
	 *            总码数
	 */
	private void setTotalInfo(int count) {

		// Money is count * 2; for example, 12 bets shows 24.
		String strCount = this.getString(R.string.page_manual_count, count);
		String strMoney = this.getString(R.string.page_manual_money, count * 2);

		SpannableString strTotal = new SpannableString(strCount + strMoney);


		this.operationBar.setCenterText(strTotal);

		// With no bets the score is reset at once; otherwise it is computed off the UI thread.
		if (count == 0) {
			this.scoreResult = "00.00";
			populateScore();
		} else {
			// Cancelling the previous task makes it stop at its next isCancelled poll, so a burst
			// of picks ends with only the newest task reporting a score.
			if (this.computeScoreTask != null) {
				this.computeScoreTask.cancel(false);
			}
			this.computeScoreTask = new ComputeScoreTask();

			this.computeScoreTask.execute();
		}

	}



	/**
	 * 检查是否有有效选码
	 *
	 * @return 选码是否有效
	 */
	private boolean checkBuildPlan() {

		// Rules, checked in order: at least one red or blue dan ball. With no red dan, at least 5
		// red tuo and at least 3 blue balls in total. With red dan but no blue dan, at least 6 red
		// balls in total and at least 2 blue tuo. With both, at least 6 red and at least 3 blue.
		// Only the first failing rule is toasted.
		boolean isValid = true;
		
		if(redDanPanel.getBallCount() < 1 && blueDanPanel.getBallCount() < 1){
			AndroidUtils.Toast(getString(R.string.dan_tuo_msg_reddan_bluedan));
			isValid = false;
			return isValid;
		}
		
		// Example: no red dan, 5 red tuo, 1 blue dan and 2 blue tuo passes, with 5 red tuo and 3
		// blue in total.
		if(redDanPanel.getBallCount() < 1){
			if(redTuoPanel.getBallCount() < 5){
				AndroidUtils.Toast(getString(R.string.dan_tuo_msg_red_tuo));
				isValid = false;
				return isValid;
			}
			if(blueDanPanel.getBallCount() + blueTuoPanel.getBallCount() < 3){
				AndroidUtils.Toast(getString(R.string.dan_tuo_msg_blue_tuo));
				isValid = false;
				return isValid;
			}
		}else{
		
			// Example: 2 red dan plus 3 red tuo makes 5 < 6, so the red message is shown.
			if(blueDanPanel.getBallCount() < 1){
				if(redDanPanel.getBallCount() + redTuoPanel.getBallCount() < 6){
					AndroidUtils.Toast(getString(R.string.dan_tuo_msg_red));
					isValid = false;
					return isValid;
				}
				if(blueTuoPanel.getBallCount() < 2){
					AndroidUtils.Toast(getString(R.string.dan_tuo_msg_blue_tuo));
					isValid = false;
					return isValid;
				}
			}else{
				if(redDanPanel.getBallCount() + redTuoPanel.getBallCount() < 6){
					AndroidUtils.Toast(getString(R.string.dan_tuo_msg_red));
					isValid = false;
					return isValid;
				}
				if(blueDanPanel.getBallCount() + blueTuoPanel.getBallCount() < 3){
					AndroidUtils.Toast(getString(R.string.dan_tuo_msg_blue_tuo));
					isValid = false;
					return isValid;
				}
			}	
		}
		return isValid;
	}

	/**
	 * 清空选择清单
	 */
	private void clearBalls() {
		this.redDanPanel.clearBalls();
		this.redTuoPanel.clearBalls();
		this.blueDanPanel.clearBalls();
		this.blueTuoPanel.clearBalls();
	}

	/**
	 * populateData:数据载入并显示在页面 . <br/>
	 */
	private void populateData(Plan plan) {
		// A null plan, or one with no details, leaves the empty screen as set up by formatViews.
		if (plan == null || plan.getPlanDetails() == null || plan.getPlanDetails().size() <= 0) {
			return;
		}
		ArrayList<Integer> blueDans = new ArrayList<>();
		ArrayList<Integer> blueTuos = new ArrayList<>();
		ArrayList<Integer> reddTuos = new ArrayList<>();
		ArrayList<Integer> reddans = new ArrayList<>();
		// Colours are matched ignoring case; details of any other colour are skipped.
		for (PlanDetail planDetail : plan.getPlanDetails()) {
			if ("red".equalsIgnoreCase(planDetail.getColor())) {
				if (planDetail.isDan()) {
					reddans.add(planDetail.getNumber());
				} else {
					reddTuos.add(planDetail.getNumber());
				}
			} else if ("blue".equalsIgnoreCase(planDetail.getColor())) {
				if (planDetail.isDan()) {
					blueDans.add(planDetail.getNumber());
				} else {
					blueTuos.add(planDetail.getNumber());
				}
			}
		}
		this.redDanPanel.setBalls(reddans.toArray(new Integer[0]),false);
		this.redTuoPanel.setBalls(reddTuos.toArray(new Integer[0]),false);
		this.blueDanPanel.setBalls(blueDans.toArray(new Integer[0]));
		this.blueTuoPanel.setBalls(blueTuos.toArray(new Integer[0]));
        // The stored score is shown as is; String.valueOf(87.5f) gives "87.5", which becomes the
        // three digit images 8, 7 and 5.
        this.scoreResult =  String.valueOf(plan.getScore());
        populateScore();
	}


	/**
	 * dantuoMutex:(胆拖互斥  谁后点击就去掉前面的). <br/>
	 */
	public void dantuoMutex(ManualChoicePanel operationPanel ,ManualChoicePanel danPanel,ManualChoicePanel tuoPanel) {
		// A null operationPanel makes this do nothing. For each dan ball also found in the tuo
		// panel, selectBall is called on operationPanel with that ball, so the overlap is removed
		// from the panel passed as operationPanel.
		if (operationPanel != null) {
			Integer[] danBalls = danPanel.getBalls();
			Integer[] tuoBalls = tuoPanel.getBalls();

			for (int i : danBalls) {
				for (int z : tuoBalls) {
					if (i == z) {
						operationPanel.selectBall(z);
						// Stops the inner scan at the first match for this dan ball.
						break;
					}
				}
			}

		}
	}
	
	
	/**
	 * Computes the score on a background thread and posts it as text to scoreResult.
	 */
	private class ComputeScoreTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Four 50 ms waits, about 200 ms in all, give setTotalInfo time to cancel this task if
			// the selection changes again quickly.
			for (int i = 0; i < 4; i++) {
				if (this.isCancelled()) {
					return "00.00";
				}
				try {
					Thread.sleep(50);
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), "启动前线程等待异常。", e);
				}
			}

			float scoreValue = LotteryUtils.computePlanScore(redDanPanel.getBalls(),
					redTuoPanel.getBalls(), blueDanPanel.getBalls(), blueTuoPanel.getBalls(), 5);

			// Rounds to two decimals with a minimum width of 3; for example, 7.456 becomes "7.46"
			// and 12.3 becomes "12.30".
			String scoreText = String.format(Locale.CHINA, "%1$3.2f", scoreValue);

			return scoreText;
		}

		@Override
		protected void onPostExecute(String result) {

			if (!this.isCancelled()) {
				// Scores of 100 or above are shown as "99.99", keeping the display at two digits before
				// the point; for example 123.45 becomes 99.99. A score of exactly 100.00 also
				// becomes 99.99.
				if(Float.parseFloat(result)>=100.00f){
					ContentDanTuoActivity.this.scoreResult = "99.99";
				}else{
					ContentDanTuoActivity.this.scoreResult = result;
				}
				
				populateScore();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * The four digit image views come from containerScore, and images are filled from the left,
	 * one per digit of scoreResult.
	 */
	private void populateScore(){
		// 积分数字图片控件
		ImageView[]  numberContainers = { (ImageView) this.containerScore.findViewById(R.id.dan_tuo_score_1),
				(ImageView) this.containerScore.findViewById(R.id.dan_tuo_score_2),
				(ImageView) this.containerScore.findViewById(R.id.dan_tuo_score_3),
				(ImageView) this.containerScore.findViewById(R.id.dan_tuo_score_4)};
		char[] awardChar = this.scoreResult.toCharArray();
		List<Integer> awardImgArray = getScoreArray(awardChar);
		// One image is drawn per digit. "99.99" fills all four views, while "7.46" fills only the
		// first three.
		for(int i=0;i<awardImgArray.size();i++){
			popuScorePanel(numberContainers[i],awardImgArray.get(i));
		}
	}

	/**
	 * 获取积分数字图片
	 * @param awardChar
	 * @return
	 */
	private List<Integer> getScoreArray(char[] awardChar){
		// Each character that is a decimal digit becomes the id of drawable money_<digit>, found
		// by name through findResourceId; '.' and other characters are skipped. Empty or null
		// input returns null.
		List<Integer> awardImgArray = new ArrayList<Integer>();
		if (awardChar == null || awardChar.length == 0) {
			awardImgArray = null;
		} else {
			for (char c : awardChar) {
				if (isInteger(String.valueOf(c))) {
					awardImgArray.add(findResourceId("drawable.money_"+ c));
				}
			}
		}
		return awardImgArray;
	}


	public boolean isInteger(String str) {
		// Called with single characters here, so it is true exactly for '0' to '9'.
		Pattern pattern = Pattern.compile("^-?\\d+$");
		Matcher isNumDot = pattern.matcher(str);
		return isNumDot.find();
	}
	/**
	 * 填充积分数字
	 * @param numberContainer  积分数字图片控件
	 * @param id 数字图片id
	 */
	private void popuScorePanel(ImageView numberContainer,int id){
		// Sets the digit image and gives every digit view the same scaled size, margins and
		// padding.
		numberContainer.setImageDrawable(getResources().getDrawable(id));


		((MarginLayoutParams) numberContainer.getLayoutParams()).width = ScreenAdapter.getInstance().ComputeWidth(54);
		((MarginLayoutParams) numberContainer.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(90);
		((MarginLayoutParams) numberContainer.getLayoutParams()).setMargins(AppContext.getDefaultPadding() / 2, 0,
				AppContext.getDefaultPadding() / 2, 0);

		numberContainer.setPadding(AppContext.getDefaultMargin()/2,  ScreenAdapter.getInstance().ComputeWidth(26), AppContext.getDefaultMargin()/2,
				ScreenAdapter.getInstance().ComputeWidth(26));
	}
	
	@Override
	protected void pullDownTitle(final TextView txtTitle) {
		super.pullDownTitle(txtTitle);
		
		// Keeps the title view so onCreate can remove its arrow and click handler when isShowTitle
		// is true.
		this.title = txtTitle;
		
		Drawable drawableDown = LayoutUtils.getTitleDrawable(this, R.drawable.pull_down_down);
		txtTitle.setCompoundDrawables(null, null, drawableDown, null);
		
		txtTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutUtils.titleClickLogic(ContentDanTuoActivity.this, txtTitle);
			}
		});
	}
	
	@Override
	protected boolean isLoaderEnabled() {
		// This screen loads nothing through the base class loader; all data comes from the intent
		// and the panels.
		return false;
	}
	
	@Override
	protected View getContentView() {
		// lt_page_dan_tuo must contain every id that findViews and populateScore look up.
		return this.inflateView(R.layout.lt_page_dan_tuo);
	}
	
	@Override
	protected boolean displayLeftLogo() {
		return true;
	}
	
	@Override
	protected boolean displayRightButton() {
		return false;
	}
}

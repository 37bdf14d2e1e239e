/*
 * Runs the lottery forecast screen. A background load gathers the latest draw history, the current
 * period info and the cloud bought statistics. onLoadDataCompleted then fills the scroll area and
 * the dynamic button slot with one of three panels: an init menu with the start button, a
 * forecasting panel with a progress bar and news while ForecastStartTask runs, or a done panel
 * showing the three resulting plans. Task progress arrives through processMessage and feeds
 * ForecastDoneViewWrapper, and the completion message swaps in the done panel. Two static fields
 * carry the running state across a pause, so a later load can restore the plans that a forecast
 * produced while the screen was away.
 */
package com.os.soft.superlotto.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.animal.ReverseAnimation;
import com.os.soft.superlotto.beans.Chromosome;
import com.os.soft.superlotto.beans.ForecastParams;
import com.os.soft.superlotto.beans.ForecastPlan;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.HistoryNumber;
import com.os.soft.superlotto.beans.PeriodInfo;
import com.os.soft.superlotto.beans.Plan;
import com.os.soft.superlotto.beans.PlanDetail;
import com.os.soft.superlotto.beans.PlanStatistics;
import com.os.soft.superlotto.components.ForecastNewsView;
import com.os.soft.superlotto.components.OperationBar;
import com.os.soft.superlotto.components.PeriodInfoDrawer;
import com.os.soft.superlotto.components.ResultBallPanel;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.tasks.BaseForecastTask;
import com.os.soft.superlotto.tasks.ForecastStartTask;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base class calls doLoadData with Void input and hands the resulting string-keyed map to
 * onLoadDataCompleted. Views are looked up only after that load completes, so view fields stay
 * null until then.
 */
public class ContentForecastActivity extends OSContentBaseActivity<Void, Map<String,Object>>{
	
	/**
	 * Set only by createProgressBar, so it stays null until the forecasting panel has been built
	 * once. The done wrapper's progress setters skip the update while it is null.
	 */
	private ProgressBar progressBar;
	
	/**
	 * Static, so the values outlive this activity instance. onPause writes them, and doLoadData
	 * reads them and clears them after restoring plans.
	 */
	private static boolean wasForecasting;
	/**
	 * Time text from StringUtils.formatNowDateTime, later passed to
	 * ForecastPlan.getLastPlansByTime to fetch plans created after the screen was left.
	 */
	private static String forecastExitTime;
	/**
	 * Loaded during doLoadData and reloaded on every forecast click, so edits made on the
	 * parameters page take effect on the next run.
	 */
	private ForecastParams forecastParams;
	/**
	 * Period the forecast targets. It comes from the period info, or when that is missing, from
	 * the latest local period plus one.
	 */
	private int period;
	
	private LinearLayout container;
	private ScrollView scrollContainer;
	private RelativeLayout dynamicButtonContainer;
	
	/**
	 * Collects plans and stage progress for one run. A forecast click resets it to null, and the
	 * first progress message of the new run creates a fresh one.
	 */
	private ForecastDoneViewWrapper doneViewWrapper;
	ForecastInitViewWrapper forecastInitViewWrapper;
	ForecastNewsView newsContainer;
	@Override
	protected boolean displayRightButton(){
		return true;
	}
	@Override
	protected void initialRightButton(Button rightButton) {
		// The refresh button ignores clicks within 500 ms of the last accepted one. For example,
		// accepted clicks at 1000 ms mean a click at 1300 ms is dropped and one at 1500 ms passes,
		// since 1500 - 1000 >= 500.
		LayoutUtils.formatTitleButton(this, R.drawable.lt_btn_refresh_selector, rightButton);
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			private long lastClick = 0;
			
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= 500) {
					lastClick = System.currentTimeMillis();
					//条用刷新方法
					refresh();					
				}
			}
		});
	}
	@Override
	protected boolean displayLeftLogo() {
		return true;
	}
	
	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.forecast);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers this instance with the shared task on every resume, so messages from a
		// forecast started by an earlier instance reach the current screen.
		ForecastStartTask.getInstance().setActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Records whether the task was running at pause. The exit time is written only when it
		// was, and the restore in doLoadData needs both the flag and a non-empty time.
		wasForecasting = ForecastStartTask.getInstance().isRunning();
		if (wasForecasting) {
			forecastExitTime = StringUtils.formatNowDateTime();
		}
	}

	/**
	 * Needs the page layout inflated, which is why onLoadDataCompleted calls it before touching
	 * any of these containers.
	 */
	private void findViews() {
		container = (LinearLayout)findViewById(R.id.forecast_container);
		dynamicButtonContainer = (RelativeLayout)findViewById(R.id.forecast_dynamicButtonContainer);
		scrollContainer = (ScrollView)findViewById(R.id.forecast_scrollView);
	}

	@Override
	protected Map<String,Object> doLoadData(Void datas[]) {
		long startTime = System.currentTimeMillis();
		HistoryData history = HistoryData.getLatestHistoryWithoutDetail();
		// The inherited isRefreshing flag is passed through, so the refresh button path and the
		// first load ask the online manager differently.
		PeriodInfo periodInfo = OnlineDataManager.getCurrentPeriodInfo(isRefreshing);
		forecastParams = ForecastParams.getCurrentForecastParams();
		
		PlanStatistics scoreDifference = null;
		List<PlanStatistics> statisticsList = OnlineDataManager.getCloudBoughtStatistics(isRefreshing);
		// Keeps the entry whose source type group equals 99. If several match, the last one wins;
		// if none match or the list is null or empty, the value stays null.
		if (statisticsList != null && !statisticsList.isEmpty()) {
			for (PlanStatistics statistics : statisticsList) {
				if (statistics.getSourcetypegroup() == 99) {
					scoreDifference = statistics;
				}
			}
		}
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("history", history);
		map.put("PeriodInfo", periodInfo);
		map.put("BoughtStatistics", scoreDifference);
		// Restores only when the task has finished, a forecast was running at the last pause and
		// an exit time was recorded. Clearing both flags afterwards makes the restore happen once
		// per finished run.
		if (!ForecastStartTask.getInstance().isRunning() && wasForecasting && !TextUtils.isEmpty(forecastExitTime)) {
			List<ForecastPlan> plans = ForecastPlan.getLastPlansByTime(forecastExitTime);
			map.put("LastPlans", plans);
			//预测结束
			wasForecasting = false;
			forecastExitTime = "";
		}
		//保证加载至少耗时200毫秒
		if (System.currentTimeMillis() - startTime < 200) {
			try {
				Thread.sleep(200 - (System.currentTimeMillis() - startTime));
			} catch (InterruptedException e) {
				Log.d("ContentForecastActivity:doLoadData", "线程休眠报错");
			}
		}
		return map;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_forecast);
	}

	@Override
	protected void onLoadDataCompleted(Map<String,Object> result) {
		//初始化view
		findViews();
		
		HistoryData history = (HistoryData)result.get("history");
		PlanStatistics bps = (PlanStatistics) result.get("BoughtStatistics");
		PeriodInfo periodInfo = null;
		Object periodResult = result.get("PeriodInfo");
		// When period info is missing, the panel shows period 0 while the forecast period falls
		// back to local data. For example, a latest local period of 120 gives 121. The toast
		// appears only on a user refresh.
		if (periodResult != null) {
			periodInfo = (PeriodInfo)periodResult;
			period = periodInfo.getPeriod();
		} else {
			periodInfo = new PeriodInfo();
			periodInfo.setPeriod(0);
			
			period = HistoryData.getLatestLocalPeriod() + 1;
			
			if (isRefreshing) {
				AndroidUtils.Toast(getString(R.string.msg_forecast_no_periodinfo));
			}
		}
		
		initializeView();
		
		//last forecast plan(s)
		Object plansResult = result.get("LastPlans");
		if (ForecastStartTask.getInstance().isRunning()) {
			//switch to forecasting
			switchDynamicPanelToForecasting();
		} else if (plansResult != null && ((List<?>)plansResult).size() == 3) {
			doneViewWrapper = new ForecastDoneViewWrapper();
			doneViewWrapper.addPlans((List<ForecastPlan>)plansResult);
			//switch to done
			switchDynamicPanelToDone();
		} else {
			//switch to initial
			switchDynamicPanelToInit(periodInfo, bps, history);
			
			//开启动画
			Bundle data = getIntent().getExtras();
			// The flip animation on the draw info panel runs only when the launching intent
			// carried isFirst true. Its pivot sits at half the screen width and one sixth of its
			// height.
			if(data != null && data.getBoolean("isFirst")){
				ReverseAnimation reverseAnimation = new ReverseAnimation(forecastInitViewWrapper.drawInfo_openNumber,
						forecastInitViewWrapper.drawInfo_poolMoney,forecastInitViewWrapper.drawInfoContainer);
				reverseAnimation.reverse(ScreenAdapter.getInstance().getDeviceWidth()/2,
						ScreenAdapter.getInstance().getDeviceHeight()/6);
			}
		}
		
	}
	
	private void initializeView() {
		container.setPadding(0, 0, 0, 0);
		scrollContainer.setVerticalFadingEdgeEnabled(false);
	}
	
	/**
	 * Clears both slots before rebuilding, so repeated calls do not stack buttons or panels. The
	 * button is built with center false, giving the vertical icon-over-label style.
	 */
	private void switchDynamicPanelToInit(PeriodInfo periodInfo,PlanStatistics bps, HistoryData history) {
		if (dynamicButtonContainer.getChildCount() > 0) {
			dynamicButtonContainer.removeAllViews();
		}
		
		LinearLayout btnForecast = new LinearLayout(this);
		formatDynamicButton(btnForecast, false);
		btnForecast.setOnClickListener(new OnForecastClickListener(0));
		
		dynamicButtonContainer.addView(btnForecast);
		
		//draw content view of init call
		if (scrollContainer.getChildCount() > 0) {
			scrollContainer.removeAllViews();
		}
		forecastInitViewWrapper = new ForecastInitViewWrapper();
		// The wrapper looks views up through the activity's findViewById, so the menu must be
		// attached here before findViews, formatViews and the init calls run.
		scrollContainer.addView(forecastInitViewWrapper.getView());
		
		forecastInitViewWrapper.findViews();
		forecastInitViewWrapper.formatViews();
		forecastInitViewWrapper.setListener();
		forecastInitViewWrapper.initPoolMoney(periodInfo);
		forecastInitViewWrapper.initopenNumber(history,periodInfo);
		
	}
	/**
	 * Shared by the init and done start buttons. The constructor argument is not kept, and the 500
	 * ms gate is per button instance.
	 */
	private final class OnForecastClickListener implements View.OnClickListener {
		private long lastClick = 0;
		
		private OnForecastClickListener(int source) {}
		
		@Override
		public void onClick(View v) {
			if (System.currentTimeMillis() - lastClick >= 500) {
				lastClick = System.currentTimeMillis();
				// Dropping the old wrapper makes the coming progress messages start from an empty
				// plan list and zero progress, instead of mixing two runs.
				doneViewWrapper = null;
				// The parameters page may have changed the current parameters since the page loaded.
				forecastParams = ForecastParams.getCurrentForecastParams();
				// The task gets this activity as its receiver; its messages come back through
				// processMessage.
				ForecastStartTask.getInstance().startForecast(period, forecastParams, ContentForecastActivity.this);
				//switch to forecasting
				switchDynamicPanelToForecasting();
			}
		}
	};
	
	/**
	 * Replaces the button with the progress bar and the content with the news view, sliding the
	 * old content out left and the news in from the right. getContent is called only after the
	 * news view is attached.
	 */
	private void switchDynamicPanelToForecasting() {
		if (dynamicButtonContainer.getChildCount() > 0) {
			dynamicButtonContainer.removeAllViews();
		}
		
		FrameLayout progressBar = createProgressBar();
		dynamicButtonContainer.addView(progressBar);
		//draw content view of forecasting
		if (scrollContainer.getChildCount() > 0) {
			View view = scrollContainer.getChildAt(0);
			Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			view.startAnimation(slideOut);
			scrollContainer.removeAllViews();
		}
		newsContainer = new ForecastNewsView(this, this, period);
		View newsView = newsContainer.getView();
		scrollContainer.addView(newsView);
		newsContainer.getContent();
		
		Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		newsView.startAnimation(slideIn);
	}
	
	
	/**
	 * Besides returning the wrapper layout, this stores the new bar in the progressBar field. That
	 * is how the done wrapper's progress setters reach it.
	 */
	private FrameLayout createProgressBar() {
		int defaultMargin = AppContext.getDefaultMargin();
		
		FrameLayout layout = new FrameLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.leftMargin = defaultMargin;
		lp.rightMargin = defaultMargin;
		lp.topMargin = AppContext.getDefaultPadding();
		lp.bottomMargin = defaultMargin;
		layout.setLayoutParams(lp);
		layout.setPadding(0, 0, 0, defaultMargin);
		
		progressBar = (ProgressBar)inflateView(R.layout.lt_common_horizontal_progressbar);
		FrameLayout.LayoutParams progressBarLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		progressBarLP.setMargins(defaultMargin, AppContext.getDefaultPadding(), defaultMargin, 0);
		progressBarLP.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(progressBarLP);
		
		// Three stages each report 0 to 100, and getProgress sums them. For example, nature 100,
		// conclude 50 and composite 0 give 150 of 300, a half-filled bar.
		progressBar.setMax(100 * 3);
		Drawable progressDrawable = this.getResources().getDrawable(R.drawable.lt_progressbar_forecast);
		progressBar.setProgressDrawable(progressDrawable);
		
		layout.addView(progressBar);
		
		TextView txtInProgress = new TextView(this);
		FrameLayout.LayoutParams txtInProgressLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		txtInProgressLP.gravity = Gravity.CENTER;
		txtInProgress.setLayoutParams(txtInProgressLP);
		
		txtInProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
		// ARGB colour with a partly transparent alpha byte over a dark grey.
		txtInProgress.setTextColor(0x982a2a2a);
		txtInProgress.setText(R.string.page_forecast_inprogress);
		txtInProgress.setShadowLayer(0.1f, 0, 1.0f, 0xff4d4d4d);
		txtInProgress.getPaint().setAntiAlias(true);
		layout.addView(txtInProgress);
		return layout;
	}
	
	/**
	 * Needs a non-null doneViewWrapper holding the plans. formatView must follow addView because
	 * its lookups go through the activity, and the populate calls must follow formatView because
	 * they use the panels and text views it binds.
	 */
	private void switchDynamicPanelToDone() {
		if (dynamicButtonContainer.getChildCount() > 0) {
			dynamicButtonContainer.removeAllViews();
		}
		
		LinearLayout btnForecast = new LinearLayout(this);
		//按钮格式化
		formatDynamicButton(btnForecast, true);
		//为预测按钮设置事件
		btnForecast.setOnClickListener(new OnForecastClickListener(0));
		
		dynamicButtonContainer.addView(btnForecast);
		
		//draw content view of forecast done
		if (scrollContainer.getChildCount() > 0) {
			View view = scrollContainer.getChildAt(0);
			Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			view.startAnimation(slideOut);
			scrollContainer.removeAllViews();
		}
		View plansContainer = doneViewWrapper.getView();
		scrollContainer.addView(plansContainer);
		doneViewWrapper.formatView();
		
		//动画
		Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		plansContainer.startAnimation(slideIn);
		
		doneViewWrapper.populateNumbers();
		doneViewWrapper.populateScores();
	}
	/**
	 * With center false the icon sits above the label, used on the init panel. With center true
	 * they sit side by side at fixed scaled left margins, used on the done panel.
	 */
	private void formatDynamicButton(LinearLayout buttonContainer, boolean center) {
		int defaultMargin = AppContext.getDefaultMargin();
		
		buttonContainer.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lt_common_bg_red_selector));
		RelativeLayout.LayoutParams buttonContainerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		buttonContainerLP.setMargins(defaultMargin, AppContext.getDefaultPadding(), defaultMargin, defaultMargin);
		buttonContainer.setGravity(Gravity.CENTER);
		buttonContainer.setLayoutParams(buttonContainerLP);
		
		ImageView image = new ImageView(this);
		image.setImageDrawable(this.getResources().getDrawable(R.drawable.lt_page_forecast_forecast_selector));
		RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Width and height both go through ComputeWidth, so the icon keeps its 72 by 69 proportion
		// on any screen.
		imageLP.width = ScreenAdapter.getInstance().ComputeWidth(72);
		imageLP.height = ScreenAdapter.getInstance().ComputeWidth(69);
		image.setLayoutParams(imageLP);
		// Duplicating the parent state lets the icon and label selectors show pressed along with
		// the clickable container.
		image.setDuplicateParentStateEnabled(true);
		
		TextView text = new TextView(this);
		text.setShadowLayer(0.1f, 0, 1.0f, 0x5f303030);
		text.setText(getResources().getString(R.string.page_forecast_btn_forecast));
		text.setTextColor(getResources().getColorStateList(R.color.txt_magnet_selector));
		RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		text.setLayoutParams(textLP);
		text.setDuplicateParentStateEnabled(true);
		
		if (!center) {
			buttonContainer.setOrientation(LinearLayout.VERTICAL);
			
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getMagnetFontSize());
		} else {
			buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
			
			imageLP.leftMargin = ScreenAdapter.getInstance().ComputeWidth(165);
			textLP.leftMargin = ScreenAdapter.getInstance().ComputeWidth(240);
			//保持与content字体同样大小
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
		}
		
		buttonContainer.addView(image);
		buttonContainer.addView(text);
	}
	
	@Override
	protected void processMessage(Message msg) {
		switch (msg.what) {
			case BaseForecastTask.Msg_Update_Composite:
				if (doneViewWrapper == null) {
					doneViewWrapper = new ForecastDoneViewWrapper();
				}
				//复式
				int progress = msg.arg1;
				doneViewWrapper.setCompositeProgress(progress);
				// A plan is added only at exactly 100, so each stage contributes one plan per run
				// as long as it reports 100 once.
				if (progress == 100) {
					Chromosome chrom = (Chromosome)msg.obj;
					doneViewWrapper.addPlan(chrom.getPlan());
				}
				break;
			case BaseForecastTask.Msg_Update_Nature:
				if (doneViewWrapper == null) {
					doneViewWrapper = new ForecastDoneViewWrapper();
				}
				//自然规律
				int progress2 = msg.arg1;
				doneViewWrapper.setNatureProgress(progress2);
				if (progress2 == 100) {
					Chromosome chrom = (Chromosome)msg.obj;
					doneViewWrapper.addPlan(chrom.getPlan());
				}
				break;
			case BaseForecastTask.Msg_Update_Conclude:
				if (doneViewWrapper == null) {
					doneViewWrapper = new ForecastDoneViewWrapper();
				}
				//结论推理
				int progress3 = msg.arg1;
				doneViewWrapper.setConcludeProgress(progress3);
				if (progress3 == 100) {
					Chromosome chrom = (Chromosome)msg.obj;
					doneViewWrapper.addPlan(chrom.getPlan());
				}
				break;
			//全部演化完成
			case ForecastStartTask.MsgId_ForeCast_Complete:
				if (newsContainer != null) {
					newsContainer.stop();
				}
				// The done panel is skipped while the task reports stopping, or when the page
				// views were never found, so a cancelled run leaves the current panel in place.
				if (!ForecastStartTask.getInstance().isStopping() && dynamicButtonContainer != null) {
					switchDynamicPanelToDone();
				}
				break;
		}
	}
	
	/*
	 * For done view
	 */
	private class ForecastDoneViewWrapper {
		private TextView txtNatureScore;
		private TextView txtConcludeScore;
		private TextView txtCompositeScore;
		
		private ResultBallPanel natureBalls;
		private ResultBallPanel concludeBalls;
		private ResultBallPanel compositeBalls;
		private OperationBar btnBar;
		
		private CheckBox cbNature;
		private CheckBox cbConclude;
		private CheckBox cbComposite;
		
		/**
		 * Holds up to the three stage plans, distinguished by source type 10, 11 or 12.
		 */
		private List<ForecastPlan> plans = new ArrayList<ForecastPlan>(3);
		/**
		 * Keys 1, 2 and 3 hold the nature, conclude and composite progress. A repeated report for
		 * a stage overwrites its value rather than adding to it.
		 */
		private SparseIntArray progressMap = new SparseIntArray(3);
		
		private View getView() {
			return inflateView(R.layout.lt_page_forecast_panel_done);
		}
		/**
		 * Binds the done panel's views, applies the spacing and font sizes, and wires the
		 * operation bar and row listeners. It needs lt_page_forecast_panel_done attached to the
		 * window first.
		 */
		private void formatView() {
			
			LinearLayout contentContainer = (LinearLayout)findViewById(R.id.forecast_done_contentContainer);
			TextView txtDescription = (TextView)findViewById(R.id.forecast_done_description);
			
			txtNatureScore = (TextView)findViewById(R.id.forecast_done_nature_score);
			txtConcludeScore = (TextView)findViewById(R.id.forecast_done_conclude_score);
			txtCompositeScore = (TextView)findViewById(R.id.forecast_done_composite_score);
			
			natureBalls = (ResultBallPanel)findViewById(R.id.forecast_done_nature_balls);
			concludeBalls = (ResultBallPanel)findViewById(R.id.forecast_done_conclude_balls);
			compositeBalls = (ResultBallPanel)findViewById(R.id.forecast_done_composite_balls);
			
			btnBar = (OperationBar)findViewById(R.id.forecast_done_operationBar);
			
			cbNature = (CheckBox)findViewById(R.id.forecast_done_cbnature);
			cbConclude = (CheckBox)findViewById(R.id.forecast_done_cbconclude);
			cbComposite = (CheckBox)findViewById(R.id.forecast_done_cbcomposite);
			
			LinearLayout natureContainer = (LinearLayout)findViewById(R.id.forecast_nature_container);
			LinearLayout concludeContainer = (LinearLayout)findViewById(R.id.forecast_conclude_container);
			LinearLayout compositeContainer = (LinearLayout)findViewById(R.id.forecast_composite_container);
			//格式化
			int defaultPadding = AppContext.getDefaultPadding();
			int defaultMargin = AppContext.getDefaultMargin();
			
			contentContainer.setPadding(0, defaultMargin, 0, 0);
			txtDescription.setPadding(defaultMargin, defaultMargin, defaultPadding, 0);
			txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
			
			formatLinearContainer(natureContainer);
			formatLinearContainer(concludeContainer);
			formatLinearContainer(compositeContainer);
			
			// Top padding of margin minus padding offsets the spacing already set on the rows
			// above.
			natureContainer.setPadding(0, defaultMargin - defaultPadding, 0, defaultMargin);
			concludeContainer.setPadding(0, defaultMargin - defaultPadding, 0, defaultMargin);
			compositeContainer.setPadding(0, defaultMargin - defaultPadding, 0, defaultMargin);
			
			btnBar.setMargin(defaultMargin, defaultPadding, defaultMargin, defaultPadding);
			// The operation bar's left, center and right buttons open the parameters page, open
			// the history page and add selected plans to the cart, each behind an 800 ms click
			// gate.
			btnBar.setLeftOnClickListener(new View.OnClickListener() {
				
				private long lastClick = 0;
				
				@Override
				public void onClick(View v) {
					if (System.currentTimeMillis() - lastClick >= 800) {
						lastClick = System.currentTimeMillis();
						//go to parameters page
						ActivityUtils.changeActivity(ContentForecastActivity.this, ContentForecastParamsActivity.class, new int[] {0});
					}
				}
			});
			btnBar.setCenterOnClickListener(new View.OnClickListener() {
				
				private long lastClick = 0;
				
				@Override
				public void onClick(View v) {
					if (System.currentTimeMillis() - lastClick >= 800) {
						lastClick = System.currentTimeMillis();
						//go to history page
						ActivityUtils.changeActivity(ContentForecastActivity.this, ContentForecastHistoryActivity.class, new int[] {1});
					}
				}
			});
			btnBar.setRightOnClickListener(new View.OnClickListener() {
				
				private long lastClick = 0;
				
				@Override
				public void onClick(View v) {
					if (System.currentTimeMillis() - lastClick >= 800) {
						lastClick = System.currentTimeMillis();
						// Collects the ticked plans and hands them to the cart helper. An empty
						// selection also shows a toast.
						List<ForecastPlan> selectedPlans = getSelectedPlans();
						if (selectedPlans.isEmpty()) {
							AndroidUtils.Toast(R.string.page_forecast_noplantobuy);
						}
						LotteryUtils.tryAddToLotteryCart(ContentForecastActivity.this, selectedPlans);
					}
				}
			});
			
			//为各个预测结果的容器设置事件responsed
			natureContainer.setOnClickListener(new OnContainerClickListener(10));
			// Each result row opens the score detail of the plan with the matching source type: 10
			// for nature, 11 for conclude, 12 for composite.
			concludeContainer.setOnClickListener(new OnContainerClickListener(11));
			compositeContainer.setOnClickListener(new OnContainerClickListener(12));
		}
		/**
		 * Walks children recursively. CheckBox is tested before TextView because a CheckBox is
		 * also a TextView and would otherwise get text formatting instead of compound button
		 * formatting.
		 */
		private void formatLinearContainer(LinearLayout linearContainer) {
			int defaultMargin = AppContext.getDefaultMargin();
			for (int i = 0; i < linearContainer.getChildCount(); i++) {
				View view = linearContainer.getChildAt(i);
				if (view instanceof CheckBox) {
					LayoutUtils.formatCompoundButton(ContentForecastActivity.this, (CheckBox)view);
				} else if (view instanceof ImageView) {
					LayoutUtils.formatDetailIndicator((ImageView)view);
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
					lp.rightMargin = defaultMargin;
				} else if (view instanceof TextView) {
					((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
					view.setPadding(defaultMargin, 0, defaultMargin, defaultMargin);
				} else if (view instanceof LinearLayout) {
					formatLinearContainer((LinearLayout) view);
				}
			}
		}
		/**
		 * Warns when fewer than three plans arrived but still fills the panels it has. A plan with
		 * any other source type is skipped.
		 */
		private void populateNumbers() {
			if (plans.size() < 3) {
				AndroidUtils.Toast(getString(R.string.msg_forecast_failed_incomplete));
			}
			for (ForecastPlan plan : plans) {
				switch (plan.getSourcetype()) {
					case 10:
						doPopulateNumbers(plan, natureBalls);
						break;
					case 11:
						doPopulateNumbers(plan, concludeBalls);
						break;
					case 12:
						doPopulateNumbers(plan, compositeBalls);
						break;
				}
			}
		}
		
		/**
		 * Shows each plan's score through the lt_char_fen format string with a Float argument. A
		 * row with no matching plan keeps its layout text.
		 */
		private void populateScores() {
			for (ForecastPlan plan : plans) {
				switch (plan.getSourcetype()) {
					case 10:
						txtNatureScore.setText(getString(R.string.lt_char_fen, Float.valueOf(plan.getScore())));
						break;
					case 11:
						txtConcludeScore.setText(getString(R.string.lt_char_fen, Float.valueOf(plan.getScore())));
						break;
					case 12:
						txtCompositeScore.setText(getString(R.string.lt_char_fen, Float.valueOf(plan.getScore())));
						break;
				}
			}
		}
		
		/**
		 * Adds one ball per plan detail in list order. Color.parseColor throws
		 * IllegalArgumentException on a colour string it cannot parse.
		 */
		private void doPopulateNumbers(Plan plan, ResultBallPanel ballPanel) {
			List<PlanDetail> planDetails = plan.getPlanDetails();
			for (PlanDetail pd : planDetails) {
				ballPanel.addBall(Color.parseColor(pd.getColor()), pd.getNumber());
			}
		}
		
		/**
		 * Appends without checking for a plan of the same source type already present.
		 */
		private void addPlan(ForecastPlan plan) {
			this.plans.add(plan);
		}
		
		/**
		 * Used by the restore path, which has already checked that the list holds exactly three
		 * plans.
		 */
		private void addPlans(List<ForecastPlan> plans) {
			this.plans.addAll(plans);
		}
		
		/**
		 * Checkboxes are read at click time, so this needs formatView to have run. Plans whose
		 * source type is not 10, 11 or 12 are never selected.
		 */
		private List<ForecastPlan> getSelectedPlans() {
			List<ForecastPlan> selectedPlans = new ArrayList<ForecastPlan>(3);
			for (ForecastPlan plan : plans) {
				switch (plan.getSourcetype()) {
					case 10:
						if (cbNature.isChecked()) {
							selectedPlans.add(plan);
						}
						break;
					case 11:
						if (cbConclude.isChecked()) {
							selectedPlans.add(plan);
						}
						break;
					case 12:
						if (cbComposite.isChecked()) {
							selectedPlans.add(plan);
						}
						break;
				}
			}
			return selectedPlans;
		}
		
		/**
		 * After storing its own stage, each setter pushes the summed total of all stages reported
		 * so far to the bar.
		 */
		private void setNatureProgress(int progress) {
			progressMap.put(1, progress);
			if (progressBar != null) {
				int progressTotal = getProgress();
				progressBar.setProgress(progressTotal);
			}
		}
		
		private void setConcludeProgress(int progress) {
			progressMap.put(2, progress);
			if (progressBar != null) {
				int progressTotal = getProgress();
				progressBar.setProgress(progressTotal);
			}
		}
		
		private void setCompositeProgress(int progress) {
			progressMap.put(3, progress);
			if (progressBar != null) {
				int progressTotal = getProgress();
				progressBar.setProgress(progressTotal);
			}
		}
		
		/**
		 * Sums every stored stage. With only nature reported at 40, the total is 40 of 300; after
		 * all three reach 100 it is 300.
		 */
		private int getProgress() {
			int total = 0;
			for (int i = 0; i < progressMap.size(); i++) {
				total += progressMap.valueAt(i);
			}
			
			return total;
		}

		/**
		 * Passes the first plan whose source type matches. When none matches, the detail page
		 * still opens, with a bundle that has no plan.
		 */
		private class OnContainerClickListener implements View.OnClickListener {
			int sourceType;
			private long lastClick = 0;
			
			public OnContainerClickListener(int sourceType) {
				this.sourceType = sourceType;
			}
			
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= 800) {
					lastClick = System.currentTimeMillis();
					Bundle bundle = new Bundle();
					
					for (ForecastPlan plan : plans) {
						if (plan.getSourcetype() == sourceType) {
							bundle.putSerializable("plan", plan);
							break;
						}
					}
					
					ActivityUtils.changeActivity(ContentForecastActivity.this, ContentScoreDetailActivity.class, bundle);
				}
			}
		}
	}
	
	/*
	 * for init view
	 */
	private class ForecastInitViewWrapper {
		LinearLayout baseContainer;
		RelativeLayout forecastIntroduceContainer;
		RelativeLayout forecastHistoryContainer;
		RelativeLayout forecastParamsContainer;
		RelativeLayout activityContainer;
		RelativeLayout qqContainer;
		RelativeLayout weiXinContainer;
		RelativeLayout drawInfoContainer;
		RelativeLayout drawInfo_openNumber;
		RelativeLayout drawInfo_poolMoney;
		
		private View getView() {
			return inflateView(R.layout.lt_page_forecast_menu);
		}
		
		/**
		 * The pool money and open number panels are looked up inside the draw info panel rather
		 * than from the activity root.
		 */
		private void findViews() {
			//主界面
			baseContainer = (LinearLayout)findViewById(R.id.forecast_baseContainer);
			//开奖信息面板
			drawInfoContainer = (RelativeLayout)findViewById(R.id.forecast_drawInfo_panel);
			// 特惠活动
			activityContainer = (RelativeLayout)findViewById(R.id.forecast_acitity_container);
			qqContainer = (RelativeLayout)findViewById(R.id.forecast_qq_container);
			weiXinContainer = (RelativeLayout)findViewById(R.id.forecast_weixin_container);
			
			forecastIntroduceContainer = (RelativeLayout)findViewById(R.id.forecast_forecast_introduce_container);
			forecastHistoryContainer = (RelativeLayout)findViewById(R.id.forecast_forecast_history_container);
			forecastParamsContainer = (RelativeLayout)findViewById(R.id.forecast_forecast_params_container);
			//开奖信息面板子信息
			drawInfo_poolMoney = (RelativeLayout)drawInfoContainer.findViewById(R.id.forecast_drawInfo_panel_poolmoney);
			drawInfo_openNumber = (RelativeLayout)drawInfoContainer.findViewById(R.id.forecast_drawInfo_panel_opennumber);
		}
		
		private void formatViews() {
			int defaultMargin = AppContext.getDefaultMargin();
			int defaultPadding = AppContext.getDefaultPadding();
			baseContainer.setPadding(defaultMargin, 0, defaultMargin, 0);
			((MarginLayoutParams)drawInfoContainer.getLayoutParams()).setMargins(0, 0, 0,defaultPadding);
			((MarginLayoutParams)activityContainer.getLayoutParams()).setMargins(0,defaultPadding, 0,defaultPadding);
			((MarginLayoutParams)qqContainer.getLayoutParams()).setMargins(0,defaultPadding,defaultPadding, defaultPadding);
			((MarginLayoutParams)weiXinContainer.getLayoutParams()).setMargins(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
			((MarginLayoutParams)forecastIntroduceContainer.getLayoutParams()).setMargins(defaultPadding, defaultPadding, 0, defaultPadding);
			((MarginLayoutParams)forecastHistoryContainer.getLayoutParams()).setMargins(0, defaultPadding, defaultPadding, defaultPadding);
			((MarginLayoutParams)forecastParamsContainer.getLayoutParams()).setMargins(defaultPadding, defaultPadding, 0, defaultPadding);
			//格式化开奖信息面板，2个
			ImageView drawInfoimgp = (ImageView)drawInfo_poolMoney.findViewById(R.id.panel_money_drawInfo_img);
			((MarginLayoutParams)drawInfoimgp.getLayoutParams()).width = ScreenAdapter.getInstance().ComputeWidth(24);
			((MarginLayoutParams)drawInfoimgp.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(24);
			((MarginLayoutParams)drawInfoimgp.getLayoutParams()).rightMargin = defaultMargin/2;
			
			ImageView drawInfoimgo = (ImageView)drawInfo_openNumber.findViewById(R.id.panel_number_drawInfo_img);
			((MarginLayoutParams)drawInfoimgo.getLayoutParams()).width = ScreenAdapter.getInstance().ComputeWidth(24);
			((MarginLayoutParams)drawInfoimgo.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(24);
			((MarginLayoutParams)drawInfoimgo.getLayoutParams()).rightMargin = defaultMargin/2;
			formatLinearContent(activityContainer);
			formatLinearContent(qqContainer);
			formatLinearContent(weiXinContainer);
			formatLinearContent(forecastHistoryContainer);
			formatLinearContent(forecastParamsContainer);
				
			// Only the introduction tile gets the extra left padding on its image, passed through
			// the optional vararg.
			formatLinearContent(forecastIntroduceContainer,ScreenAdapter.getInstance().ComputeWidth(10));
			
			formatDrawInfoContent(drawInfo_poolMoney);
			formatDrawInfoContent(drawInfo_openNumber);
			
			drawInfo_poolMoney.setPadding(defaultMargin/2, defaultMargin-defaultPadding, defaultMargin/2, defaultMargin-defaultPadding);
			((MarginLayoutParams)drawInfo_poolMoney.getLayoutParams()).topMargin = defaultMargin;
			
			drawInfo_openNumber.setPadding(defaultMargin/2, defaultMargin-defaultPadding,defaultMargin/2,defaultMargin);
			((MarginLayoutParams)drawInfo_openNumber.getLayoutParams()).topMargin = defaultMargin;
			
			// This attaches the draw info click listener here as well; switchDynamicPanelToInit
			// calls setListener again afterwards, which just replaces it on the same view.
			setListener();
		}
		/**
		 * 初始化开奖信息面板1
		 */
		private void initPoolMoney(PeriodInfo periodInfo){
			//奖池面板
			TextView textPeriod = (TextView)drawInfo_poolMoney.findViewById(R.id.panel_money_drawInfo_period_textView);
			// Fills the pool money side: period label, award amount in words, time left until the
			// draw, and a row of ten digit tiles for the award.
			textPeriod.setText(getString(R.string.page_forecast_period, periodInfo.getPeriod()));
			
			TextView textOpenMoney = (TextView)drawInfo_poolMoney.findViewById(R.id.panel_money_drawInfo_money_textView);
			textOpenMoney.setText(getString(R.string.page_forecast_period_totoal, LotteryUtils.awardChinese(periodInfo.getAwardInPool())));
			//显示开奖时间
			TextView textOpenTime = (TextView)drawInfo_poolMoney.findViewById(R.id.panel_money_drawInfo_time_text);
			// Parses the draw date joined with the open_time resource, so that string must match
			// this pattern for the time-left calculation.
			DateFormat drawTimeFormat = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//距离开奖时间还有此时间
			String stopSaleTimeString = periodInfo.getDrawDate() + " " +
					ContentForecastActivity.this.getResources().getString(R.string.open_time);
			
			textOpenTime.setText(PeriodInfoDrawer.calculateTimeLeft(ContentForecastActivity.this,stopSaleTimeString,drawTimeFormat));
			// Splits the award's decimal text into characters, one tile per digit.
			char[] awardChar = String.valueOf(periodInfo.getAwardInPool()).toCharArray();
			LinearLayout poolMoney_moneyPanel = (LinearLayout)drawInfo_poolMoney.findViewById(R.id.panel_money_drawInfo_poolMoney);
			
			((MarginLayoutParams)poolMoney_moneyPanel.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(96);
			
			List<Integer> awardImgArray = getAwardImgArray(awardChar);
			// 添加0占位，共10位
			int fill0forPoolMoney = 10 - awardImgArray.size();
			poolMoney_moneyPanel.setPadding(AppContext.getAppGaps(), AppContext.getAppGaps(), AppContext.getAppGaps(), AppContext.getAppGaps());
			// Pads with zero tiles up to ten. For example, an award of 12345678 has eight digits,
			// so two zero tiles come first, followed by the tiles for 1 through 8.
			for (int i = 0; i < fill0forPoolMoney; i++) {
				popuMoneyPanel(poolMoney_moneyPanel, R.drawable.money_0);
			}
			for (int moneyImg : awardImgArray) {
				popuMoneyPanel(poolMoney_moneyPanel, moneyImg);
			}
		}
		
		/**
		 * Zero width with weight 1 makes every tile take an equal share of the row, one tenth each
		 * when ten are added.
		 */
		private void popuMoneyPanel(LinearLayout poolMoney_moneyPanel, int drawable) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.setMargins(AppContext.getAppGaps() / 4, 0, AppContext.getAppGaps() / 4, 0);
			lp.weight = 1.0f;
			ImageView numberContainer = new ImageView(ContentForecastActivity.this);
			numberContainer.setBackgroundResource(R.drawable.lt_bg_poolmoney_number);
			numberContainer.setImageDrawable(getResources().getDrawable(drawable));
			//高度调小一点
			numberContainer.setPadding(AppContext.getDefaultMargin() / 2, ScreenAdapter.getInstance().ComputeWidth(26), AppContext.getDefaultMargin() / 2, ScreenAdapter.getInstance().ComputeWidth(26));
			poolMoney_moneyPanel.addView(numberContainer, lp);
		}
		
		/**
		 * Maps each digit character to its tile drawable and skips any other character. An empty
		 * or null array yields null instead of a list.
		 */
		private List<Integer> getAwardImgArray(char awardChar[]){
			List<Integer> awardImgArray = new ArrayList<Integer>();
			if (awardChar == null || awardChar.length == 0) {
				awardImgArray = null;
			}else{
				for (char c : awardChar) {
					switch (c) {
					case '0':
						awardImgArray.add(Integer.valueOf(R.drawable.money_0));
						break;
					case '1':
						awardImgArray.add(Integer.valueOf(R.drawable.money_1));
						break;
					case '2':
						awardImgArray.add(Integer.valueOf(R.drawable.money_2));
						break;
					case '3':
						awardImgArray.add(Integer.valueOf(R.drawable.money_3));
						break;
					case '4':
						awardImgArray.add(Integer.valueOf(R.drawable.money_4));
						break;
					case '5':
						awardImgArray.add(Integer.valueOf(R.drawable.money_5));
						break;
					case '6':
						awardImgArray.add(Integer.valueOf(R.drawable.money_6));
						break;
					case '7':
						awardImgArray.add(Integer.valueOf(R.drawable.money_7));
						break;
					case '8':
						awardImgArray.add(Integer.valueOf(R.drawable.money_8));
						break;
					case '9':
						awardImgArray.add(Integer.valueOf(R.drawable.money_9));
						break;
					}
				}
			}
			return awardImgArray;
		}

		/**
		 * 初始化开奖信息面板2
		 */
		private void initopenNumber(HistoryData historyData,PeriodInfo periodInfo){
			// Fills the drawn numbers side: the last drawn period, the next period with its draw
			// time, and balls coloured by LayoutUtils.ballColor for each history number.
			TextView textPeriod = (TextView)drawInfo_openNumber.findViewById(R.id.panel_number_drawInfo_period_textView);
			textPeriod.setText(getString(R.string.componen_drawnumbers_period, historyData.getPeriod()));
			//显示开奖时间
			TextView textOpenTime = (TextView)drawInfo_openNumber.findViewById(R.id.panel_number_drawInfo_time_text);
			textOpenTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getGridFontSize());
			String stopSaleNextFormat = getString(R.string.page_forecast_period, periodInfo.getPeriod());
			TextView nextPeriod = (TextView) drawInfo_openNumber.findViewById(R.id.panel_number_drawInfo_nextPeriod);
			((MarginLayoutParams)nextPeriod.getLayoutParams()).leftMargin = AppContext.getDefaultMargin()/2;
			nextPeriod.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getGridFontSize());
			nextPeriod.setText(stopSaleNextFormat + " 开奖时间"); 
			String drawDate = periodInfo.getDrawDate() + " " + ContentForecastActivity.this.getResources().getString(R.string.open_time);
			// Reformats the combined draw date and open time with the short date-time format
			// resource.
			textOpenTime.setText(StringUtils.formatSpecificDateTime(drawDate,getString(R.string.format_date_time_short)));
			
			//显示开奖码
			LinearLayout openNumber_numPanel = (LinearLayout)drawInfo_openNumber.findViewById(R.id.panel_number_drawInfo_opennumber);
			((MarginLayoutParams)openNumber_numPanel.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(96);

			
			ResultBallPanel drawnNumbersPanel = (ResultBallPanel)drawInfo_openNumber.findViewById(R.id.panel_number_drawInfo_drawnNumbersPanel);
			drawnNumbersPanel.setBallWidth(ScreenAdapter.getInstance().ComputeWidth(50));
			for (HistoryNumber number : historyData.getNumbers()) {
				drawnNumbersPanel.addBall(LayoutUtils.ballColor(number), number.getNumber());
			}
		}
		
		/**
		 * Sizes tile icons and labels, then picks the click action from the container's tag. Three
		 * fixed tags open a text page, the tag activity opens the promotion web page, and any
		 * other non-empty tag is loaded as a class name and opened. A container without a tag gets
		 * no listener.
		 */
		private void formatLinearContent(RelativeLayout linearContainer,int...imgMargin) {
			for (int i = 0; i < linearContainer.getChildCount(); i++) {
				View view = linearContainer.getChildAt(i);
				
			if (view instanceof ImageView) {
					((MarginLayoutParams)view.getLayoutParams()).width = ScreenAdapter.getInstance().ComputeWidth(72);
					((MarginLayoutParams)view.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(69);
					// Called without the vararg, imgMargin is an empty array, so only an explicit
					// value sets the left padding.
					if (imgMargin!=null && imgMargin.length>0) {
						view.setPadding(imgMargin[0],0 , 0, 0);
					}
				} else if (view instanceof TextView) {
					((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getMagnetFontSize());
					view.setPadding(0, 0, 0, 0);
				}
			}
			
			String tag = (String)linearContainer.getTag();
			if (!AlgorithmicUtils.isEmpty(tag)) {
				if (tag.equals("com.os.soft.lotterynew.activities.ContentTextAreaActivityInstruction")) {
					linearContainer.setOnClickListener(new View.OnClickListener() {
						private long lastClick = 0;
						@Override
						public void onClick(View v) {
							if (System.currentTimeMillis() - lastClick >= 800) {
								lastClick = System.currentTimeMillis();
								Bundle bundle = new Bundle();
								bundle.putSerializable(ContentTextAreaActivity.Data_Key_Title, getString(R.string.forecast_instruction));
								bundle.putSerializable(ContentTextAreaActivity.Data_Key_Content, getString(R.string.text_about));
								ActivityUtils.changeActivity(ContentForecastActivity.this, ContentTextAreaActivity.class, bundle);
							}
						}
					});
				} else if (tag.equals("com.os.soft.lotterynew.activities.ContentTextAreaActivityQQ")) {
					linearContainer.setOnClickListener(new View.OnClickListener() {
						private long lastClick = 0;
						@Override
						public void onClick(View v) {
							if (System.currentTimeMillis() - lastClick >= 800) {
								lastClick = System.currentTimeMillis();
								Bundle bundle = new Bundle();
								bundle.putSerializable(ContentTextAreaActivity.Data_Key_Title, getString(R.string.page_forecast_intruction_qq));
								bundle.putSerializable(ContentTextAreaActivity.Data_Key_Content, getString(R.string.page_forecast_intruction_qq_detail));
								ActivityUtils.changeActivity(ContentForecastActivity.this, ContentTextAreaActivity.class, bundle);
							}
						}
					});
				} else if (tag.equals("com.os.soft.lotterynew.activities.ContentTextAreaActivityWeixin")) {
					linearContainer.setOnClickListener(new View.OnClickListener() {
						private long lastClick = 0;
						@Override
						public void onClick(View v) {
							if (System.currentTimeMillis() - lastClick >= 800) {
								lastClick = System.currentTimeMillis();
								Bundle bundle = new Bundle();
								bundle.putSerializable(ContentTextAreaActivity.Data_Key_Title, getString(R.string.page_forecast_intruction_weixin));
								bundle.putSerializable(ContentTextAreaActivity.Data_Key_Content, getString(R.string.page_forecast_intruction_weixin_detail, getResources().getString(R.string.page_about_weixin)));
								ActivityUtils.changeActivity(ContentForecastActivity.this, ContentTextAreaActivity.class, bundle);
							}
						}
					});
					
				//特惠活动界面
				} else if (tag.equals("activity")) {
					linearContainer.setOnClickListener(new View.OnClickListener() {
						// 声明时间
						long lastTime = 0;
						@Override
						public void onClick(View v) {
							if (System.currentTimeMillis() - lastTime>= 500) {
								lastTime = System.currentTimeMillis();
								Bundle bundle = new Bundle();
								bundle.putBoolean("displayTitle", true);
								bundle.putString("title",getString(R.string.promotion));
								bundle.putString("url",AppContext.OnlineParams.getPromotionUrl());
								ActivityUtils.changeActivity(ContentForecastActivity.this, ContentWebViewActivity.class, bundle);
							}
						}
					});
				} else {
					linearContainer.setOnClickListener(new View.OnClickListener() {
						private long lastClick = 0;
						@Override
						public void onClick(View v) {
							if (System.currentTimeMillis() - lastClick >= 800) {
								lastClick = System.currentTimeMillis();
								try {
									// The clicked view is this same container, so its tag is the
									// class name tested above. A name that does not resolve is
									// only logged and nothing opens.
									String className = (String)v.getTag();
									Class<?> clazz = Class.forName(className);
									ActivityUtils.changeActivity(ContentForecastActivity.this, clazz);
								} catch (ClassNotFoundException e) {
									Log.e("首页", "未找到相应页面");
								}
							}
						}
					});
				}
			}
		}
		
		/**
		 * Recurses into nested LinearLayouts so every TextView in the draw info panel gets the
		 * content font size and half-margin right spacing.
		 */
		private void formatDrawInfoContent(ViewGroup container) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View view = container.getChildAt(i);
				
				if (view instanceof TextView) {
					((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
					((MarginLayoutParams)view.getLayoutParams()).rightMargin = AppContext.getDefaultMargin()/2;
				} else if (view instanceof LinearLayout) {
					formatDrawInfoContent((LinearLayout) view);
				}
				
			}
		}
		
		/**
		 * A tap on the draw info panel flips between the pool money and drawn numbers sides. It
		 * uses a 300 ms gate and the animation's default pivot, unlike the first-visit flip, which
		 * passes screen-based coordinates.
		 */
		private void setListener(){
			//设置事件
			//当前层级布局  开奖信息点击切换监听事件  之页面
			drawInfoContainer.setOnClickListener(new View.OnClickListener() {
				private long lastClick = 0;
				@Override
				public void onClick(View v) {
					if (System.currentTimeMillis() - lastClick >= 300) {
						lastClick = System.currentTimeMillis();
						ReverseAnimation reverseAnimation = new ReverseAnimation(ForecastInitViewWrapper.this.drawInfo_openNumber,
								ForecastInitViewWrapper.this.drawInfo_poolMoney,ForecastInitViewWrapper.this.drawInfoContainer);
						reverseAnimation.reverse();
					}
				}
			});
		}
	}
}

/*
 * Collapsible section listing past forecast plans, each showing its predicted balls, its hits
 * against the actual draw and its award level, plus a button that opens the full forecast history
 * screen. The constructor stores the plan list before calling getContent, which builds the
 * container, fills it through populateData and wires up the button. refresh clears and rebuilds
 * only the list of items, reusing the container that getContent created. The content starts
 * collapsed.
 */
package com.os.soft.superlotto.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentForecastHistoryActivity;
import com.os.soft.superlotto.beans.Chromosome;
import com.os.soft.superlotto.beans.ForecastPlan;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.HistoryNumber;
import com.os.soft.superlotto.beans.PlanDetail;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.DrawerUtils;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ForecastHistoryDrawer extends ExpandableDrawer {
	private List<ForecastPlan> forecastPlans;
	private LinearLayout forecastHistoryDataContainer;

	/**
	 * forecastPlans must be assigned before getContent runs, because getContent reads it to build
	 * the items.
	 */
	public ForecastHistoryDrawer(Context context, List<ForecastPlan> forecastPlans, boolean initializeExpandedButton) {
		super(context, initializeExpandedButton);
		this.forecastPlans = forecastPlans;
		this.addContent(getContent(), false);
	}
	
	@Override
	protected View getContent() {
		LinearLayout forecastHistoryContainer = new LinearLayout(getContext());
		forecastHistoryContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams forecastHistoryContainerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		forecastHistoryContainer.setLayoutParams(forecastHistoryContainerLayout);
		forecastHistoryContainer.setBackgroundColor(getContext().getResources().getColor(R.color.bg_content));
		
		// Kept as a field so refresh can later empty and refill it without rebuilding the button.
		forecastHistoryDataContainer = new LinearLayout(getContext());
		forecastHistoryDataContainer.setOrientation(LinearLayout.VERTICAL);
		DrawerUtils.formatDrawerContentContainer(getContext(), forecastHistoryDataContainer);
		populateData(forecastPlans);
		forecastHistoryContainer.addView(forecastHistoryDataContainer);
		
		Button btnMore = DrawerUtils.createButton(getContext(), getContext().getString(R.string.page_forecast_btn_more));
		// Taps within 800 ms of the last accepted one are ignored, so a double tap opens a single
		// screen; the first tap always passes because lastClick starts at 0. After the screen
		// change is requested, an analytics event is logged through MobclickAgent.
		btnMore.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;
			@Override
			public void onClick(View view) {
				if ((System.currentTimeMillis() - lastClick) < 800) return;
				lastClick = System.currentTimeMillis();
				
				Activity activity;
				// Uses this view's own context when it is an Activity, and otherwise falls back to
				// the globally tracked active activity.
				if (getContext() instanceof Activity) {
					activity = (Activity)getContext();
				} else {
					activity = AppContext.activeActivity;
				}
				ActivityUtils.changeActivity(activity, ContentForecastHistoryActivity.class, 1);
				
				MobclickAgent.onEvent(AppContext.activeActivity, "ForecastPage_ForecastHistoryMore");
			}
		});
		forecastHistoryContainer.addView(btnMore);
		
		return forecastHistoryContainer;
	}
	
	/**
	 * Adds one item per plan in list order. An empty list leaves the container empty, and the list
	 * must not be null because it is iterated directly.
	 */
	private void populateData(List<ForecastPlan> forecastPlans) {
		for (ForecastPlan forecastPlan : forecastPlans) {
			LinearLayout tmpLayout = generateForecastHistoryItem(getContext(), forecastPlan);
			forecastHistoryDataContainer.addView(tmpLayout);
		}
	}
	
	/**
	 * Returns a vertical card with the plan's predicted balls on top, followed by either the hit
	 * count and award line or a not-yet-drawn message.
	 */
	private LinearLayout generateForecastHistoryItem(Context context, ForecastPlan plan) {
		LinearLayout tmpLayout;
		
		LinearLayout forecastHistoryItem = new LinearLayout(context);
		forecastHistoryItem.setOrientation(LinearLayout.VERTICAL);
		int margin = ScreenAdapter.getInstance().ComputeWidth(2);
		int padding = AppContext.getDefaultPadding();
		LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only right and bottom margins are set, 2 width units scaled by ScreenAdapter, which
		// leaves a thin gap between stacked cards.
		layout1.setMargins(0, 0, margin, margin);
		forecastHistoryItem.setLayoutParams(layout1);
		forecastHistoryItem.setBackgroundColor(context.getResources().getColor(R.color.bg_content));
		forecastHistoryItem.setPadding(padding, padding, padding, padding);	
		
		ResultBallPanel ballPane = new ResultBallPanel(context);
		ballPane.setEventOn(false);
		ballPane.setMultiMode(false);
		LinearLayout.LayoutParams layout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ballPane.setLayoutParams(layout2);
		// Each detail's color string goes through Color.parseColor, which throws
		// IllegalArgumentException when the string cannot be parsed. A plan with no details gets
		// an empty ball panel.
		if (plan.getPlanDetails() != null && !plan.getPlanDetails().isEmpty()) {
			for (PlanDetail planDetail : plan.getPlanDetails()) {
				ballPane.addBall(Color.parseColor(planDetail.getColor()), planDetail.getNumber());
			}
		}
		forecastHistoryItem.addView(ballPane);
		
		HistoryData historyData = plan.getHistoryData();
		
		// The draw counts as done only when it exists and has at least one number; otherwise the
		// card shows the not-drawn text instead of hit data.
		if (historyData != null && historyData.getNumbers() != null && !historyData.getNumbers().isEmpty()) {
			Chromosome chromo = new Chromosome();
			for (HistoryNumber number : historyData.getNumbers()) {
				// Colors match case-insensitively, so "Red" and "RED" both count. Numbers with a
				// null or any other color are left out of the chromosome given to the ball panel.
				if (number.getColor() != null && number.getColor().equalsIgnoreCase("red")) {
					chromo.addRedBall(number.getNumber());
				} else if (number.getColor() != null && number.getColor().equalsIgnoreCase("blue")) {
					chromo.addBlueBall(number.getNumber());
				}
			}
			
			ballPane.setHitBallsData(chromo);
			
			LinearLayout awardInfo = new LinearLayout(context);
			LinearLayout.LayoutParams layout7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			awardInfo.setLayoutParams(layout7);
						
			tmpLayout = awardInfo;

			TextView txtBallHits = new TextView(context);
			LinearLayout.LayoutParams layout4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			txtBallHits.setLayoutParams(layout4);
			txtBallHits.setTextColor(context.getResources().getColor(R.color.text_normal));
			txtBallHits.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)AppContext.getContentFontSize());
			txtBallHits.setText(context.getResources().getString(R.string.page_forecast_ballhits, plan.getBallHits()));
			tmpLayout.addView(txtBallHits);
					
			// Only levels 1 to 6 get a label; a level of 0 or 7, for example, shows just the hit
			// count.
			int level = plan.getAwardlevel();
			if (level > 0 && level < 7) {
				TextView awardLevel = new TextView(context);
				LinearLayout.LayoutParams layout9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout9.leftMargin = padding;
				awardLevel.setLayoutParams(layout9);
				awardLevel.setText(LotteryUtils.getAwardLevelText(context, level));
				awardLevel.setTextColor(context.getResources().getColor(R.color.text_caption));
				awardLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)AppContext.getContentFontSize());
				tmpLayout.addView(awardLevel);
			}
			forecastHistoryItem.addView(tmpLayout);
		} else {
			TextView txtNotDrawn = new TextView(context);
			LinearLayout.LayoutParams layout4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			txtNotDrawn.setLayoutParams(layout4);
			txtNotDrawn.setTextColor(context.getResources().getColor(R.color.text_normal));
			txtNotDrawn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)AppContext.getContentFontSize());
			txtNotDrawn.setText(context.getResources().getString(R.string.lottery_hasnotdrawn));
			forecastHistoryItem.addView(txtNotDrawn);
		}
		
		return forecastHistoryItem;
	}
	
	/**
	 * This relies on getContent having run, which the constructor guarantees. The header, the
	 * button and the expanded state are left untouched.
	 */
	public void refresh(List<ForecastPlan> forecastPlans) {
		forecastHistoryDataContainer.removeAllViews();
		populateData(forecastPlans);
	}
}

/*
 * Shows the details of one bought plan: doLoadData takes the serialized plan from the launching
 * intent and attaches its draw details, then onLoadDataCompleted runs findViews, formatViews,
 * populateData and setEventListeners in that order. What the award section shows depends on
 * whether the plan's draw has numbers yet and on the plan's award level, including a separate row
 * for the zhuijia award. The operation bar leads back to the main tab page or adds the plan to the
 * cart, and tapping the plan area opens its score detail. Each of these click handlers ignores
 * repeat taps within 800 ms.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.BoughtPlan;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.HistoryDetail;
import com.os.soft.superlotto.components.DrawnNumbersPanel;
import com.os.soft.superlotto.components.OperationBar;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.os.soft.superlotto.utils.ParseUtil;

import java.text.NumberFormat;
import java.util.List;

/**
 * The loader produces a BoughtPlan from no input, and the same plan object is later captured by
 * the click listeners.
 */
public class ContentLotteryDetailActivity extends OSContentBaseActivity<Void,BoughtPlan> {
	
	private DrawnNumbersPanel drawnNumbersPanel;
	private TextView txtCreatedDate;
	private TextView txtSourceType;
	private TextView txtCount;
	private TextView txtMultiple;
	private TextView txtOringinMoney;
	private TextView txtPlanNumbers;
	private TextView txtScore;
	private ImageView imgScoreIndicator;
	private OperationBar operationBar;
	private TableLayout planDetailTable;
	/**
	 * txtNoAward and the two award rows are switched by populateData; the rows keep their layout
	 * visibility unless a winning level is found.
	 */
	private TextView txtNoAward;
	private TableRow hasAwardRow;
	private TextView txtAwardLevel;
	private TextView txtAwardMoney;
	private TableRow hasZhuijiaAwardRow;
	private TextView txtZhuijiaAwardLevel;
	private TextView txtZhuijiaAwardMoney;
	private LinearLayout planContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lottery_detail);
	}
	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}

	@Override
	protected boolean displayLeftLogo() {
		return false;
	}

	@Override
	protected boolean displayRightButton() {
		return false;
	}

	@Override
	protected BoughtPlan doLoadData(Void[] params) {
		// The launching code must put a serializable BoughtPlan under the key "plan"; nothing here
		// guards against a missing extras bundle or a missing plan.
		BoughtPlan plan=(BoughtPlan) getIntent().getExtras().getSerializable("plan");
		HistoryData history=plan.getHistoryData();
		// Draw details are fetched only for a history with an id of 0 or more, so an id of -1
		// leaves the history's details as they came in the extra.
		if(history.getId()>-1){
			List<HistoryDetail> details=HistoryDetail.getHistoryDetailsByHistoryId(history.getId());
			history.setDetails(details);
		}
		return plan;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_lotterydetail);
	}

	@Override
	protected void onLoadDataCompleted(BoughtPlan result) {
		// findViews must run first because the other three steps read the view fields it assigns.
		findViews();
		formatViews();
		populateData(result);
		setEventListeners(result);
	}
	
	private void setEventListeners(final BoughtPlan plan) {
		operationBar.setLeftOnClickListener(new View.OnClickListener() {
			// Each listener keeps its own lastClick, so a tap counts only if 800 ms have passed
			// since the last accepted tap: with an accepted tap at t=1000, a tap at t=1500 is
			// ignored and one at t=1800 goes through.
			private long lastClick=0;
			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis()-lastClick>=800L){
					lastClick=System.currentTimeMillis();
					ActivityUtils.changeActivity(ContentLotteryDetailActivity.this, MainTabPageActivity.class);
				}
			}
		});
		operationBar.setRightOnClickListener(new View.OnClickListener() {
			private long lastClick=0;
			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis()-lastClick>=800L){
					lastClick=System.currentTimeMillis();
					LotteryUtils.tryAddPlanToCart(ContentLotteryDetailActivity.this, plan);
				}
			}
		});
		
		// Tapping the plan area passes the same plan on to the score detail screen under the same
		// "plan" key.
		planContainer.setOnClickListener(new View.OnClickListener() {
			private long lastClick=0;
			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis()-lastClick>=800L){
					lastClick=System.currentTimeMillis();
					Bundle bundle=new Bundle();
					bundle.putSerializable("plan", plan);
					ActivityUtils.changeActivity(ContentLotteryDetailActivity.this, ContentScoreDetailActivity.class, bundle);
				}
			}
		});
	}
	private void populateData(BoughtPlan plan) {
		HistoryData history=plan.getHistoryData();
		drawnNumbersPanel.populateData(history, false,true,false);
		String createdDate=StringUtils.formatSpecificDateTime(plan.getCreatedate(), getString(R.string.format_date_time_short));
		txtCreatedDate.setText(createdDate);
		txtSourceType.setText(ParseUtil.parseFlagColumn(plan.getSourcetype(), "sourcetypegroup"));
		txtCount.setText(plan.getCount()+getString(R.string.lt_char_zhu));
		txtMultiple.setText(plan.getMultiple()+getString(R.string.lt_char_bei));
		txtOringinMoney.setText(getString(R.string.lt_char_yuan, plan.getOriginMoney()));
		txtPlanNumbers.setText(Html.fromHtml(LayoutUtils.getNumberString(this, plan.getPlanDetails())));
		txtScore.setText(getString(R.string.lt_char_fen, LotteryUtils.formatScore(plan.getScore())));
		// A null or empty number list means the draw has not happened, so only the not-drawn
		// message is shown and no award lookup is made.
		if(history.getNumbers()==null||history.getNumbers().isEmpty()){
			txtNoAward.setText(R.string.lottery_hasnotdrawn);
		}else{
			int awardlevel=plan.getAwardlevel();
			// Only levels 1 through 8 count as a win; for 0 or any other value, txtNoAward is left
			// as the layout defines it.
			if(awardlevel>0&&awardlevel<9){
				txtNoAward.setVisibility(View.GONE);
				hasAwardRow.setVisibility(View.VISIBLE);
				txtAwardLevel.setText(LotteryUtils.getAwardLevelText(this, awardlevel));
				int award=LotteryUtils.getAward(history, awardlevel);
				// When the draw data gives no amount for a level above 3, the amount comes from
				// getSmallAward instead. For example, level 5 with an award of 0 uses
				// getSmallAward(5), while level 2 with 0 stays 0.
				if(award==0&&awardlevel>3){
					award=LotteryUtils.getSmallAward(awardlevel);
				}
				// An amount of 0 leaves the money cell's text unchanged, and a positive amount is
				// formatted with locale grouping separators.
				if(award>0){
					txtAwardMoney.setText(getString(R.string.lt_char_yuan, NumberFormat.getIntegerInstance().format(award)));
				}
				// The zhuijia row appears only for zhuijia plans at levels 1 to 7. After the
				// shift, a threshold of 13 mirrors the base threshold of 3: base level 4 becomes
				// 14, so a 0 amount falls back to getSmallAward(14).
				if(plan.isZhuijia()&&awardlevel<8){
					hasZhuijiaAwardRow.setVisibility(View.VISIBLE);
					// zhuijia award levels are the base level plus 10
					awardlevel+=10;
					txtZhuijiaAwardLevel.setText(LotteryUtils.getAwardLevelText(this, awardlevel));
					int awardZhuijia=LotteryUtils.getAward(history, awardlevel);	
					if(awardZhuijia==0&&awardlevel>13){
						awardZhuijia=LotteryUtils.getSmallAward(awardlevel);
					}
					if(awardZhuijia>0){
						txtZhuijiaAwardMoney.setText(getString(R.string.lt_char_yuan, NumberFormat.getIntegerInstance().format(awardZhuijia)));
					}		
				}
			}
		}
	}
	private void formatViews() {
		int padding=AppContext.getDefaultPadding();
		int margin=AppContext.getDefaultMargin();
		((ViewGroup.MarginLayoutParams) drawnNumbersPanel.getLayoutParams()).bottomMargin=margin;
		// TextViews inside TableRows are centred, use the grid font size and get padding of margin
		// left/right and twice padding top/bottom. Other direct children get margin on all sides
		// if they are LinearLayouts, or margin left/right and padding top/bottom otherwise.
		for(int i = 0; i < planDetailTable.getChildCount(); i++){
			View row=planDetailTable.getChildAt(i);
			if(row instanceof TableRow){
				TableRow tableRow=(TableRow) row;
				for(int j = 0; j < tableRow.getChildCount(); j++){
					View view=tableRow.getChildAt(j);
					if(view instanceof TextView){
						TextView txt=(TextView) view;
						txt.setPadding(margin, padding*2, margin, padding*2);
						ViewGroup.MarginLayoutParams layoutParams=(ViewGroup.MarginLayoutParams) txt.getLayoutParams();
						txt.setGravity(Gravity.CENTER);
						txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getGridFontSize());
					}
				}
			}else{
				ViewGroup.MarginLayoutParams layoutParams=(ViewGroup.MarginLayoutParams) row.getLayoutParams();
				if(row instanceof LinearLayout){
					row.setPadding(margin, margin, margin, margin);
				}else{
					row.setPadding(margin, padding, margin, padding);
				}
			}
		}
		txtPlanNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getGridFontSize());
		txtNoAward.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getGridFontSize());
		txtPlanNumbers.setEllipsize(TextUtils.TruncateAt.END);
		txtScore.setPadding(margin, 0, margin, 0);
		txtScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getGridFontSize());
		ViewGroup.MarginLayoutParams params=(android.view.ViewGroup.MarginLayoutParams) imgScoreIndicator.getLayoutParams();
		// The score indicator is made square, with both sides scaled from 26 by the screen
		// adapter.
		params.width=params.height=ScreenAdapter.getInstance().ComputeWidth(26);
		operationBar.setContainerBackGround(getResources().getDrawable(R.drawable.lt_common_opertionbar_bg_layer));
		operationBar.setPadding(margin,margin,margin,margin);
		// The bar height is the scaled 64 plus the top and bottom padding of margin set just
		// above, so the content keeps its full 64 units.
		operationBar.setHeight(ScreenAdapter.getInstance().ComputeWidth(64)+margin*2);
		operationBar.setLeftButtonMargin(0,0,AppContext.getDefaultMargin()*2,0);
		operationBar.setRightButtonMargin(AppContext.getDefaultMargin()*2,0,0,0);
		operationBar.setRightButtonBackGround(R.drawable.lt_common_bg_red_selector);
		operationBar.setRightButtonTextColor(getResources().getColorStateList(R.color.txt_magnet_selector));
	}
	private void findViews() {
		drawnNumbersPanel=(DrawnNumbersPanel) findViewById(R.id.lotteryDetail_drawnNumbersPanel);
		txtCreatedDate=(TextView) findViewById(R.id.lotteryDetail_createdDate);
		txtSourceType=(TextView) findViewById(R.id.lotteryDetail_sourceType);
		txtCount=(TextView) findViewById(R.id.lotteryDetail_count);
		txtMultiple=(TextView) findViewById(R.id.lotteryDetail_multiple);
		txtOringinMoney=(TextView) findViewById(R.id.lotteryDetail_oringinMoney);
		txtPlanNumbers=(TextView) findViewById(R.id.lotteryDetail_planNumbers);
		txtScore=(TextView) findViewById(R.id.lotteryDetail_score);
		imgScoreIndicator=(ImageView) findViewById(R.id.lotteryDetail_scoreIndicator);
		operationBar=(OperationBar) findViewById(R.id.lotteryDetail_operationBar);
		planDetailTable=(TableLayout) findViewById(R.id.lotteryDetail_planDetailTable);
		txtNoAward=(TextView) findViewById(R.id.lotteryDetail_noAward);
		hasAwardRow=(TableRow)findViewById(R.id.lotteryDetail_hasAward);
		txtAwardLevel=(TextView) findViewById(R.id.lotteryDetail_awardLevel);
		txtAwardMoney=(TextView) findViewById(R.id.lotteryDetail_awardMoney);
		hasZhuijiaAwardRow=(TableRow) findViewById(R.id.lotteryDetail_hasZuijiaAward);
		txtZhuijiaAwardLevel=(TextView) findViewById(R.id.lotteryDetail_awardZhuijiaLevel);
		txtZhuijiaAwardMoney=(TextView) findViewById(R.id.lotteryDetail_awardZhuijiaMoney);
		planContainer=(LinearLayout) findViewById(R.id.lotteryDetail_planContainer);
	}
}

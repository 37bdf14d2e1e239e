/*
 * Shows one draw's period, date and drawn balls from an inflated layout, and can open a detail
 * screen when the numbers area is tapped. Both constructors run the same setup: inflate the
 * layout, look up the child views, then apply margins and pixel font sizes from AppContext.
 * populateData fills the views from a HistoryData and switches between the ball panel and the
 * in-progress text depending on whether the draw has any numbers.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentDrawDetailActivity;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.HistoryNumber;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;

public class DrawnNumbersPanel extends LinearLayout {
	private TextView txtPeriod;
	private TextView txtDrawDate;
	private ResultBallPanel numbers;
	private TextView txtInProgress;
	private LinearLayout drawInfoContainer;
	private LinearLayout numbersContainer;
	
	public DrawnNumbersPanel(Context context) {
		super(context);
		initialize(context);
	}
	
	public DrawnNumbersPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	
	/**
	 * The order is required: findViews only finds children once the layout is inflated into this
	 * panel, and formatView dereferences the fields that findViews sets.
	 */
	private void initialize(Context context) {
		inflate(context, R.layout.lt_component_drawn_numbers_panel, this);
		findViews();
		formatView();
	}
	
	private void findViews() {
		drawInfoContainer = (LinearLayout)findViewById(R.id.drawnNumbersPanel_drawInfo);
				
		txtPeriod = (TextView)findViewById(R.id.drawnNumbersPanel_period);
		txtDrawDate = (TextView)findViewById(R.id.drawnNumbersPanel_drawDate);
		
		numbersContainer = (LinearLayout)findViewById(R.id.drawnNumbersPanel_numbersContainer);
		
		numbers = (ResultBallPanel)findViewById(R.id.drawnNumbersPanel_numbers);
		txtInProgress = (TextView)findViewById(R.id.drawnNumbersPanel_inProgress);
	}
	
	private void formatView() {		
		int defaultMargin = AppContext.getDefaultMargin();

		drawInfoContainer.setPadding(defaultMargin, defaultMargin, defaultMargin, 0);
		numbersContainer.setPadding(defaultMargin, 0, defaultMargin, 0);
		
		// AppContext sizes are applied as raw pixels, so no density scaling is added here.
		txtPeriod.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)AppContext.getItemFontSize());
		txtDrawDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)AppContext.getItemFontSize());
		
		txtInProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)AppContext.getContentFontSize());
	}
	
	/**
	 * A null historyData returns at once and leaves every view as it was. The period is formatted
	 * into the short or long string resource chosen by shortDescription; for example, period 42
	 * with shortDescription true uses the short format.
	 */
	public void populateData(HistoryData historyData, boolean shortDescription, boolean showOpendate, boolean canClick) {
		if (historyData == null) return;
		
		int periodResId = -1;
		if (shortDescription) {
			periodResId = R.string.componen_drawnumbers_period_short;
		} else {
			periodResId = R.string.componen_drawnumbers_period;
		}
		
		// This only hides the date; nothing here makes it visible again, and its text is still set
		// below.
		if (!showOpendate) {
			txtDrawDate.setVisibility(View.GONE);
		}
		
		txtPeriod.setText(getContext().getString(periodResId, historyData.getPeriod()));
		String drawDate = StringUtils.formatSpecificDate(historyData.getOpendate(), getContext().getString(R.string.format_date_long));
		txtDrawDate.setText(drawDate);
		// A null or empty number list is treated as not yet drawn, so the ball panel is hidden and
		// the in-progress text is shown instead.
		if (historyData.getNumbers() != null && !historyData.getNumbers().isEmpty()) {
			txtInProgress.setVisibility(View.GONE);
			numbers.setVisibility(View.VISIBLE);
			for (HistoryNumber historyNumber : historyData.getNumbers()) {
				// A number with no color counts as red; Color.parseColor throws
				// IllegalArgumentException on an unparseable color string.
				numbers.addBall(LayoutUtils.ballColor(historyNumber), historyNumber.getNumber());
			}
		} else {
			numbers.setVisibility(View.GONE);
			txtInProgress.setVisibility(View.VISIBLE);
		}
		
		// Only clickable panels get the listener and the selector background for press feedback,
		// and both go on the numbers area rather than the whole panel.
		if (canClick) {
			OnDrawNumberClickListener onDrawNumberClickListener = new OnDrawNumberClickListener();
			onDrawNumberClickListener.setHistory(historyData);
			numbersContainer.setOnClickListener(onDrawNumberClickListener);
			numbersContainer.setBackgroundResource(R.drawable.lt_common_list_item_selector);
		}
	}
	
	/**
	 * Holds the draw to open and ignores taps that come less than 800 ms after the last accepted
	 * one. For example, taps at 1000 and 1500 ms open the detail screen once.
	 */
	private final class OnDrawNumberClickListener implements OnClickListener{
		private HistoryData history;
		private long lastClick = 0;
		
		public void onClick(View view) {
			if ((System.currentTimeMillis() - lastClick) < 800) return;
			lastClick = System.currentTimeMillis();
			
			Bundle data = new Bundle();
			// The detail screen gets the draw as a Serializable under the "history" key, and
			// AppContext.activeActivity is the starting activity rather than this view's context.
			data.putSerializable("history", this.history);
			ActivityUtils.changeActivity(AppContext.activeActivity, ContentDrawDetailActivity.class, data);
		}

		public void setHistory(HistoryData history) {
			this.history = history;
		}
	}
}

/*
 * Shows forecast parameters in an expandable drawer: a table of five labelled values filled from a
 * ForecastParams. Below the table, a button opens ContentForecastParamsActivity and logs an
 * analytics event. The constructor builds the content once and hands it to addContent. Later
 * values come in through refresh, which rewrites the same text views without rebuilding anything.
 */
package com.os.soft.superlotto.components;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentForecastParamsActivity;
import com.os.soft.superlotto.beans.ForecastParams;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.DrawerUtils;
import com.umeng.analytics.MobclickAgent;

public class ForecastParamsDrawer extends ExpandableDrawer {

	private ForecastParams forecastParams;
	private TextView txtAssociation;
	private TextView txtGeneration;
	private TextView txtMutateRate;
	private TextView txtCrossRate;
	private TextView txtFixRate;

	public ForecastParamsDrawer(Context context,
			ForecastParams forecastParams, boolean expandable) {
		super(context, expandable);
		// Assigned before getContent runs on the next line, because getContent reads it to fill
		// the rows.
		this.forecastParams = forecastParams;
		addContent(getContent(), true);
	}

	@Override
	protected View getContent() {
		// Vertical container that holds the table first, then the button.
		LinearLayout forecastParamsContainer = new LinearLayout(getContext());
		forecastParamsContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		forecastParamsContainer.setLayoutParams(params);
		
		forecastParamsContainer.setBackgroundColor(getContext().getResources().getColor(R.color.bg_content));

		TableLayout table1 = new TableLayout(getContext());

		DrawerUtils.formatDrawerContentContainer(getContext(), table1);

		// Each generateTableRow call adds one labelled row to table1 and returns its value view,
		// which is kept in a field so refresh can update it.
		txtAssociation = DrawerUtils.generateTableRow(getContext(), table1,
				getContext().getString(R.string.page_forecastparams_association));
		txtGeneration = DrawerUtils.generateTableRow(getContext(), table1,
				getContext().getString(R.string.page_forecastparams_generation));
		txtMutateRate = DrawerUtils.generateTableRow(getContext(), table1,
				getContext().getString(R.string.page_forecastparams_mutaterate));
		txtCrossRate = DrawerUtils.generateTableRow(getContext(), table1,
				getContext().getString(R.string.page_forecastparams_crossrate));
		txtFixRate = DrawerUtils.generateTableRow(getContext(), table1,
				getContext().getString(R.string.page_forecastparams_fixrate));


		// Needs all five value views assigned above.
		setTableRowText(forecastParams);

		forecastParamsContainer.addView(table1);
		
		Button btnAdjust = DrawerUtils.createButton(getContext(),
				getContext().getString(R.string.page_forecast_btn_params_adjust));

		btnAdjust.setOnClickListener(new View.OnClickListener() {
			// 与上一次点击间隔不足800毫秒时忽略
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				// Clicks less than 800 ms after the last accepted one are ignored, so a double tap
				// opens the screen only once.
				if ((System.currentTimeMillis() - lastClick) >= 800L) {
					lastClick = System.currentTimeMillis();
					Activity src;
					// When the context is not an Activity, AppContext.activeActivity is used as
					// the source that starts the screen.
					if(getContext() instanceof Activity){
						src = (Activity)getContext();
					}else
					{
						src = AppContext.activeActivity;
					}
					
					ActivityUtils.changeActivity(src,
							ContentForecastParamsActivity.class, 0);
					
					// Umeng analytics event, always reported against AppContext.activeActivity,
					// whichever source started the screen.
					MobclickAgent.onEvent(AppContext.activeActivity, "ForecastPage_ForecastParamsAdjust");
				}
			}
		});
		forecastParamsContainer.addView(btnAdjust);

		return forecastParamsContainer;
	}

	/**
	 * A null ForecastParams blanks all five rows instead of throwing; otherwise each value is
	 * shown with String.valueOf.
	 */
	private void setTableRowText(ForecastParams fp) {
		txtAssociation.setText(fp == null ? "" : String.valueOf(fp
				.getAssociation()));
		txtGeneration.setText(fp == null ? "" : String.valueOf(fp
				.getGeneration()));
		txtMutateRate.setText(fp == null ? "" : String.valueOf(fp
				.getMutateRate()));
		txtCrossRate.setText(fp == null ? "" : String
				.valueOf(fp.getCrossRate()));
		txtFixRate.setText(fp == null ? "" : String
				.valueOf(fp.getFixRate()));
	}

	/**
	 * Only updates the text, so the layout and button stay as the constructor built them.
	 */
	public void refresh(ForecastParams fp) {
		setTableRowText(fp);
	}

}

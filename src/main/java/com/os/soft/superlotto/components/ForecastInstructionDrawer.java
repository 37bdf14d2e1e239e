/*
 * Collapsible section of four instruction rows, each an underlined text that opens another screen
 * when tapped. The constructor stores the target activity before building the content. Each row's
 * click handler starts either a text screen, filled through a Bundle with a title and a body
 * string, or the instruction screen. The content starts collapsed.
 */
package com.os.soft.superlotto.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentInstructionActivity;
import com.os.soft.superlotto.activities.ContentTextAreaActivity;
import com.os.soft.superlotto.utils.DrawerUtils;

public class ForecastInstructionDrawer extends ExpandableDrawer {
	private Activity activity;

	public ForecastInstructionDrawer(Context context, Activity activity, boolean initializeExpandedButton) {
		super(context, initializeExpandedButton);
		// Assigned before getContent so the click handlers, which read this field when tapped,
		// have an activity to start from.
		this.activity = activity;
		this.addContent(getContent(), false);
	}
	
	@Override
	protected View getContent() {
		TableLayout forecastInstructionContainer = new TableLayout(getContext());
		DrawerUtils.formatDrawerContentContainer(getContext(), forecastInstructionContainer);
		
		// Each call appends a row with the given label to the table and returns that row's value
		// TextView, which is then filled and made clickable below.
		TextView txtAlgorithm = DrawerUtils.generateTableRow(getContext(), forecastInstructionContainer, getContext().getString(R.string.page_forecast_intruction_algorithm));
		TextView txtQQ = DrawerUtils.generateTableRow(getContext(), forecastInstructionContainer, getContext().getString(R.string.page_forecast_intruction_qq));
		TextView txtWeixin = DrawerUtils.generateTableRow(getContext(), forecastInstructionContainer, getContext().getString(R.string.page_forecast_intruction_weixin));
		TextView txtMethod = DrawerUtils.generateTableRow(getContext(), forecastInstructionContainer, getContext().getString(R.string.page_forecast_intruction_method));
		
		// The algorithm and method rows show the same "more" text but lead to different screens.
		txtAlgorithm.setText(getContext().getString(R.string.page_forecast_intruction_more));
		txtAlgorithm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtQQ.setText(getContext().getString(R.string.page_forecast_intruction_qq_content));
		txtQQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtWeixin.setText(getContext().getString(R.string.page_forecast_intruction_weixin_content));
		txtWeixin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtMethod.setText(getContext().getString(R.string.page_forecast_intruction_more));
		txtMethod.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		// Each row has its own lastClick, so the 800 ms guard only blocks repeat taps on the same
		// row; quick taps on two different rows both go through.
		txtAlgorithm.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;
			@Override
			public void onClick(View view) {
				if ((System.currentTimeMillis() - lastClick) < 800) return;
				lastClick = System.currentTimeMillis();
				
				Bundle data = new Bundle();
				// The title and body go under ContentTextAreaActivity's two data keys, and this
				// row pairs the forecast instruction title with the about text.
				data.putSerializable(ContentTextAreaActivity.Data_Key_Title, getContext().getString(R.string.forecast_instruction));
				data.putSerializable(ContentTextAreaActivity.Data_Key_Content, getContext().getString(R.string.text_about));
				ActivityUtils.changeActivity(activity, ContentTextAreaActivity.class, data);
			}
		});
		
		txtQQ.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;
			@Override
			public void onClick(View view) {
				if ((System.currentTimeMillis() - lastClick) < 800) return;
				lastClick = System.currentTimeMillis();
				
				Bundle data = new Bundle();
				// Same pattern with the QQ title and detail strings; the Weixin row below differs
				// only in its string resources.
				data.putSerializable(ContentTextAreaActivity.Data_Key_Title, getContext().getString(R.string.page_forecast_intruction_qq));
				data.putSerializable(ContentTextAreaActivity.Data_Key_Content, getContext().getString(R.string.page_forecast_intruction_qq_detail));
				ActivityUtils.changeActivity(activity, ContentTextAreaActivity.class, data);
			}
		});
		
		txtWeixin.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;
			@Override
			public void onClick(View view) {
				if ((System.currentTimeMillis() - lastClick) < 800) return;
				lastClick = System.currentTimeMillis();
				
				Bundle data = new Bundle();
				data.putSerializable(ContentTextAreaActivity.Data_Key_Title, getContext().getString(R.string.page_forecast_intruction_weixin));
				data.putSerializable(ContentTextAreaActivity.Data_Key_Content, getContext().getString(R.string.page_forecast_intruction_weixin_detail));
				ActivityUtils.changeActivity(activity, ContentTextAreaActivity.class, data);
			}
		});
		
		txtMethod.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;
			@Override
			public void onClick(View view) {
				if ((System.currentTimeMillis() - lastClick) < 800) return;
				lastClick = System.currentTimeMillis();
				
				// Unlike the three text rows, no Bundle is built here and null is passed as the
				// data.
				ActivityUtils.changeActivity(activity, ContentInstructionActivity.class, null);
			}
		});
		
		return forecastInstructionContainer;
	}
}

/*
 * Settings screen with one switch that mirrors the draw-notification flag in the SysConfig
 * singleton: populateData copies the stored flag into the switch, and the listener writes every
 * later toggle back.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.SysConfig;
import com.os.soft.superlotto.components.SwitchButton;
import com.os.soft.superlotto.context.AppContext;

public class ContentSysConfigActivity extends OSContentBaseActivity<Void, Void> {
	// View
	private LinearLayout drawNotifyContainer;
	private TextView txtDrawNotify;
	private SwitchButton sbDrawNotify;

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_sysconfig);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.sys_config);
		findViews();
		formatViews();
		populateData();
		// The listener is attached after populateData, so the initial changeChecked call runs
		// before any listener is registered.
		setEventListener();
	}

	private void findViews() {
		this.drawNotifyContainer = (LinearLayout) findViewById(R.id.sysconfig_drawNotifyContainer);
		this.txtDrawNotify = (TextView) findViewById(R.id.sysconfig_drawNotifyLabel);
		this.sbDrawNotify = (SwitchButton) findViewById(R.id.sysconfig_switchDrawNotify);
	}

	private void formatViews() {
		int margin = AppContext.getDefaultMargin();
		int defaultPadding = AppContext.getDefaultPadding() * 2;
		int fontSize = AppContext.getItemFontSize();
		// Bottom padding is the margin minus twice the default padding, e.g. margin 20 and padding
		// 4 give a bottom of 12.
		this.drawNotifyContainer.setPadding(margin, margin, margin, margin - defaultPadding);
		this.txtDrawNotify.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}

	private void populateData() {
		boolean drawnNotifying = SysConfig.getInstance().isDrawnNotifying();
		this.sbDrawNotify.changeChecked(drawnNotifying);
	}

	private void setEventListener() {
		this.sbDrawNotify.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton sb, boolean isChecked) {
				// Stores the switch's state as read from the view rather than the isChecked
				// argument.
				SysConfig.getInstance().setDrawnNotifying(sbDrawNotify.isChecked());
			}

			@Override
			public boolean onCheckedChanging(SwitchButton sb, boolean isChecked) {
				return false;
			}
		});
	}
}

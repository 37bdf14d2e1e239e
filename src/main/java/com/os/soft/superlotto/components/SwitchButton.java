/*
 * A two-state switch view that inflates its own layout and shows the checked state through the
 * container background, the cursor image and which side the cursor sits on. A click offers the
 * opposite state to the listener's onCheckedChanging, which can veto it. Otherwise changeChecked
 * stores the state and redraws, and then onCheckedChanged is told. Code that calls changeChecked
 * directly redraws the view but never reaches the listener.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.os.soft.superlotto.R;

/**
 * 开关按钮，点击切换开/关状态。
 */
public class SwitchButton extends FrameLayout {

	/**
	 * 状态改变监听。onCheckedChanging在改变前调用，返回true则取消本次改变。
	 */
	public interface OnCheckedChangeListener {
		/**
		 * Runs only after the new state has been stored and drawn.
		 */
		void onCheckedChanged(SwitchButton sb, boolean isChecked);

		boolean onCheckedChanging(SwitchButton sb, boolean isChecked);
	}

	private boolean checked = false;

	private View container;

	private ImageView cursor;

	private OnCheckedChangeListener listener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.lt_component_switchbutton, this);
		container = findViewById(R.id.sv_container);
		cursor = (ImageView) findViewById(R.id.iv_switch_cursor);
		// Draws the initial unchecked state; container and cursor have to be found before this
		// call because updateView uses both.
		updateView();

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean newState = !checked;
				if (listener != null && listener.onCheckedChanging(SwitchButton.this, newState)) {
					return;
				}
				changeChecked(newState);
				if (listener != null) {
					listener.onCheckedChanged(SwitchButton.this, newState);
				}
			}
		});
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置状态，不通知监听
	 */
	public void changeChecked(boolean checked) {
		this.checked = checked;
		updateView();
	}

	public boolean isChecked() {
		return checked;
	}

	private void updateView() {
		container.setBackgroundResource(checked ? R.drawable.lt_switch_hight_bg : R.drawable.lt_switch_normal_bg);
		cursor.setImageResource(checked ? R.drawable.lt_switch_hight : R.drawable.lt_switch_normal);
		((FrameLayout.LayoutParams) cursor.getLayoutParams()).gravity = (checked ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
		cursor.requestLayout();
	}
}

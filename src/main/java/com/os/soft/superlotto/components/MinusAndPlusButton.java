/*
 * A numeric stepper: a minus button, a value text and a plus button laid out in one row. The
 * current integer is stored as the text view's tag, and the shown text is that value followed by
 * unit; setValue, the click handler and the long-click handler write both, and getValue reads the
 * tag back. A click steps by one, kept at no less than 1 when positive and no more than maxLimit
 * when nonzero, then reports to the listener given through setOnClickListener. A long press jumps
 * to 1 on minus, or to the limit (or 999) on plus.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;

public class MinusAndPlusButton extends LinearLayout {
	
	/**
	 * A scaled 2 px value, used as the layout's padding on all sides.
	 */
	private int totalPadding = 0;
	
	private Button btnMinus = null;
	private Button btnPlus = null;
	private TextView txtValue =null;
	/** 单位*/
	private String unit = "";
	
	/**
	 * When true (the default), a click never leaves the value below 1.
	 */
	private boolean positive = true;
	
	/**
	 * 0 means clicks have no upper bound and a long press on plus jumps to 999.
	 */
	private int maxLimit = 0;
	
	/**
	 * Receives this control, not the pressed button, after each accepted step.
	 */
	private OnClickListener clickListner = null;

	public MinusAndPlusButton(Context context) {
		this(context, null);
	}

	public MinusAndPlusButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		/** 初始化控件 */
		if (btnMinus == null) {
			btnMinus = new Button(context);
			btnMinus.setGravity(Gravity.CENTER);
			// Fixed ids let the shared handlers tell the plus button from the minus button.
			btnMinus.setId(1111);
		}
		
		if (btnPlus == null) {
			btnPlus = new Button(context);
			btnPlus.setGravity(Gravity.CENTER);
			btnPlus.setId(1112);
		}

		if (txtValue == null) {
			txtValue = new TextView(context);
			txtValue.setGravity(Gravity.CENTER);
		}
		
		// The add order gives minus, value, plus from left to right, and addView supplies the
		// layout params that initialComponents edits, so it must run first.
		addView(btnMinus);
		
		addView(txtValue);
		
		addView(btnPlus);
		
		initialComponents();
	}
	
	private void initialComponents(){
		
		/** padding */
		totalPadding = ScreenAdapter.getInstance().ComputeWidth(2);
		setPadding(totalPadding, totalPadding, totalPadding, totalPadding);
		
		if(btnMinus.getLayoutParams() != null){
			btnMinus.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		}
		// Weight 1 lets the value take the width left between the buttons. Its side margins end up
		// as the default margin, because setMargins runs last.
		if(txtValue.getLayoutParams() != null){
			txtValue.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)txtValue.getLayoutParams()).rightMargin = totalPadding;
			((LinearLayout.LayoutParams)txtValue.getLayoutParams()).leftMargin = totalPadding;
			((LinearLayout.LayoutParams)txtValue.getLayoutParams()).weight = 1;
			((MarginLayoutParams)txtValue.getLayoutParams()).setMargins(AppContext.getDefaultMargin(),0, AppContext.getDefaultMargin(),0);
		}
		if(btnPlus.getLayoutParams() != null){
			btnPlus.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		}
		
		int defaultTextSize = AppContext.getContentFontSize();
		int defaultMargin = AppContext.getDefaultMargin();
		int defaultPadding = AppContext.getDefaultPadding();
		
		txtValue.setBackgroundDrawable(getResources().getDrawable(R.drawable.edt_black));
		txtValue.setTextColor(getResources().getColor(R.color.text_content));
		txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		txtValue.setPadding(defaultMargin, ScreenAdapter.getInstance().ComputeWidth(9), defaultMargin, ScreenAdapter.getInstance().ComputeWidth(9));
		
		/** 按钮设置样式 */
		int hPadding = defaultPadding * 2;
		
		Drawable drawableMinus = getResources().getDrawable(R.drawable.lt_btn_minus_selecter);
		// setCompoundDrawables uses the bounds already on the drawable, so each icon needs its
		// 36-scaled square set first.
		drawableMinus.setBounds(0, 0, 
				ScreenAdapter.getInstance().ComputeWidth(36), 
				ScreenAdapter.getInstance().ComputeWidth(36));
		btnMinus.setCompoundDrawables(drawableMinus, null, null, null);
		btnMinus.setPadding(hPadding, 0, hPadding, 0);
		btnMinus.setBackgroundColor(Color.TRANSPARENT);
		btnMinus.setTypeface(Typeface.MONOSPACE);

		
		Drawable drawablePlus = getResources().getDrawable(R.drawable.lt_btn_plus_selector);
		drawablePlus.setBounds(0, 0, 
				ScreenAdapter.getInstance().ComputeWidth(36), 
				ScreenAdapter.getInstance().ComputeWidth(36));
		btnPlus.setCompoundDrawables(drawablePlus, null, null, null);
		btnPlus.setBackgroundColor(Color.TRANSPARENT);
		btnPlus.setPadding(hPadding, 0, hPadding, 0);
		btnPlus.setTypeface(Typeface.MONOSPACE);
		
		/** 单击 */
		OnClickListener btnClicker = new OnClickListener() {
			/** 上一次点击时间 */
			private long lastClick = 0;
			public void onClick(View v) {
				// One listener instance serves both buttons, so a click within 100 ms of the last
				// accepted click on either button is ignored.
				if(System.currentTimeMillis() - lastClick >= 100){
					lastClick = System.currentTimeMillis();
					/** 单击增，减一次 */
					int flag = btnPlus.getId() == v.getId() ? 1 : -1;
					
					int originValue = 0;
					if(txtValue.getTag() != null){
						originValue = Integer.parseInt(txtValue.getTag().toString());
					}
					// For example, at 1 with positive set, minus gives 0, which is raised back to
					// 1. With maxLimit 5, plus at 5 gives 6, which is cut to 5.
					originValue = originValue + flag;
					
					if(positive){
						originValue = originValue > 0 ? originValue : 1;
					} 
					
					if(maxLimit != 0){
						if(originValue > maxLimit){
							originValue = maxLimit;
						}
					}
					txtValue.setTag(originValue);
					txtValue.setText( originValue + unit );
					
					if(clickListner != null){
						clickListner.onClick(MinusAndPlusButton.this);
					}
				}
			}
		};
		btnMinus.setOnClickListener(btnClicker);
		btnPlus.setOnClickListener(btnClicker);
		
		/** 长按 */
		OnLongClickListener longClick = new OnLongClickListener() {
			private long lastClick = 0;
			public boolean onLongClick(View v) {
				// A long press ignores positive and does not notify clickListner. Returning false
				// leaves it unconsumed, so a click still fires on release and steps once from the
				// value set here.
				if(System.currentTimeMillis() - lastClick >= 100){
					lastClick = System.currentTimeMillis();
					int originValue = 1;
					if(btnPlus.getId() == v.getId()){
						/** 最大值为0时表示不限制 */
						originValue = maxLimit > 0 ? maxLimit : 999;
					}
					
					txtValue.setTag(originValue);
					txtValue.setText( originValue + unit);
				}
				return false;
			}
		};
		
		btnMinus.setOnLongClickListener(longClick);
		btnPlus.setOnLongClickListener(longClick);
		
		// Starts at 0. The positive rule applies only when a click happens.
		setValue(0);
		
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is stored rather than attached to the layout, so taps on the container's
		// own area report nothing.
		this.clickListner = l;
	}
	/** 设置 最大值*/
	public void setMaxLimit(int max){
		this.maxLimit = max;
	}
	/** 设置正数*/
	public void setPositive(boolean positive){
		this.positive = positive;
	}
	
	/**
	 * The current value is re-rendered so the shown text picks up the new unit.
	 */
	public void setUnit(String unit){
		this.unit = unit;
		/** 更新数值中的单位 */
		setValue(getValue());
	}
	
	public void setValue(int value){
		if(txtValue != null){
			txtValue.setTag(value);
		}
		txtValue.setText( value + unit );
	}
	
	public int getValue(){
		// The tag always holds a boxed Integer, because every writer stores an int.
		return txtValue != null && txtValue.getTag() != null ? ((Integer)txtValue.getTag()).intValue() : 0;
	}
	
	/**
	 * The size is in pixels and is applied to the value and to both buttons' text.
	 */
	public void setTextSize(float sizeInPx){
		if(txtValue != null){
			txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPx);
		}
		
		if(btnMinus != null){
			btnMinus.setTextSize(TypedValue.COMPLEX_UNIT_PX,  sizeInPx);
		}
		
		if(btnPlus != null){
			btnPlus.setTextSize(TypedValue.COMPLEX_UNIT_PX,  sizeInPx);
		}
	}
	
	public void setTextColor(int textColor){
		if(txtValue != null){
			txtValue.setTextColor(textColor);
		}
		
		if(btnMinus != null){
			btnMinus.setTextColor(textColor);
		}
		
		if(btnPlus != null){
			btnPlus.setTextColor(textColor);
		}
	}
}

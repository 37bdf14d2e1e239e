/*
 * A bottom action bar that inflates a fixed layout with a left button, a right button and a center
 * slot that is either a text label or a button, then restyles every child with app-wide padding,
 * margins and font size. The XML constructor reads seven styled attributes and applies them
 * through the public setters. It sets the center mode first, because setCenterText,
 * setCenterWeight and the center margin setter act only on whichever center view is visible.
 * Padding, margins and height given to the bar go to the inner container, and visibility changes
 * play a slide animation.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;

/**
 * 底部操作区
 * 
 */
public class OperationBar extends LinearLayout {
	public OperationBar(Context context) {
		super(context);
		initialize(context);
	}

	public OperationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);

		// 设置自定义属性值。
		Theme ctxTheme = context.getTheme();
		// Attributes are read by position 0 to 6 in the styleable's declared order, so reordering
		// that styleable changes which value lands where; missing attributes leave texts null and
		// mode and weights at 0.
		TypedArray a = ctxTheme.obtainStyledAttributes(attrs,
				R.styleable.com_os_soft_lotterynew_components_OperationBar, 0, 0);
		String leftButtonText = null;
		String rightButtonText = null;
		String textCenterText = null;
		int centerMode;
		float leftWeight = 0;
		float rightWeight = 0;
		float centerWeight = 0;

		try {
			leftButtonText = a.getString(0);
			rightButtonText = a.getString(1);
			textCenterText = a.getString(2);
			// The default of 0 equals TEXT, so a bar without this attribute shows the center label
			// and hides the center button.
			centerMode = a.getInt(3, 0);
			leftWeight = a.getFloat(4, 0f);
			rightWeight = a.getFloat(5, 0f);
			centerWeight = a.getFloat(6, 0f);
		} finally {
			a.recycle();
		}

		// This must run before the center text and weight setters below, since they pick their
		// target by visibility; in NONE mode those setters do nothing.
		setCenterMode(centerMode);

		if (!TextUtils.isEmpty(leftButtonText)) {
			setLeftButtonText(leftButtonText);
		}

		if (!TextUtils.isEmpty(rightButtonText)) {
			setRightButtonText(rightButtonText);
		}

		if (!TextUtils.isEmpty(textCenterText)) {
			setCenterText(textCenterText);
		}

		// Only positive weights are applied, so a weight left at the default of 0 keeps the widths
		// defined by the layout.
		if (leftWeight > 0) {
			setLeftWeight(leftWeight);
		}

		if (rightWeight > 0) {
			setRightWeight(rightWeight);
		}

		if (centerWeight > 0) {
			setCenterWeight(centerWeight);
		}
	}

	/**
	 * 对象初始化
	 */
	private void initialize(Context context) {
		// 使用Inflater将底部控件作为视图添加到底部。
		LayoutInflater.from(context).inflate(R.layout.lt_component_operationbar, this);
		// These fields are assigned once here and every setter relies on them, so initialize must
		// run before any setter.
		container = (LinearLayout) findViewById(R.id.operationBar_container);
		this.btnLeft = (Button) findViewById(R.id.operationBar_btnLeft);
		this.btnRight = (Button) findViewById(R.id.operationBar_btnRight);
		this.btnCenter = (Button) findViewById(R.id.operationBar_btnCenter);
		this.txtCenter = (TextView) findViewById(R.id.operationBar_txtCenter);

		// 对控件中的属性进行动态设定。
		int horizontalPadding = AppContext.getDefaultPadding();
		// Vertical padding is the default margin minus the default padding: margin 12 and padding
		// 8 give 4 px top and bottom, and a margin smaller than the padding gives negative
		// padding.
		int verticalPadding = AppContext.getDefaultMargin() - horizontalPadding;

		// Every direct child gets left and right margins equal to the padding; the cast assumes
		// each child's layout params support margins. TextView children, which include the
		// buttons, also get the content font size in pixels.
		for (int i = 0; i < container.getChildCount(); i++) {
			View view = container.getChildAt(i);
			if (view instanceof TextView) {
				TextView txtView = (TextView) view;
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
				txtView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			}

			((MarginLayoutParams) view.getLayoutParams()).setMargins(horizontalPadding, 0, horizontalPadding, 0);
		}

		// The center label is set to a single line ending in an ellipsis, so long text is cut off
		// instead of wrapping onto more lines.
		txtCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
		txtCenter.setSingleLine();
		txtCenter.setEllipsize(TruncateAt.END);

		// 预先测量底层容器。
		container.measure(0, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 设置左侧按钮的文本。
	 * 
	 * @param text
	 *            文本。
	 */
	public void setLeftButtonText(CharSequence text) {
		btnLeft.setText(text);
	}

	/**
	 * 设置右侧按钮的文本。
	 * 
	 * @param text
	 *            文本。
	 */
	public void setRightButtonText(CharSequence text) {
		btnRight.setText(text);
	}
	
	/**
	 * The drawable is bounded to a square whose side ScreenAdapter computes from 34 and is placed
	 * left of the right button's text, replacing any other compound drawables on that button.
	 */
	public void setRightButtonCompoundDrawables(int CompoundDrawableResId){
		int itemHeight = ScreenAdapter.getInstance().ComputeWidth(34);
		Drawable drawable = getResources().getDrawable(CompoundDrawableResId);
		drawable.setBounds(0, 0, itemHeight, itemHeight);
		btnRight.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 设置中部按钮或文本的文字。
	 * 
	 * @param text
	 *            文本内容。
	 */
	public void setCenterText(CharSequence text) {
		// The label wins when visible; if neither center view is visible (NONE mode), the text is
		// silently dropped.
		if (txtCenter.getVisibility() == View.VISIBLE) {
			txtCenter.setText(text);
		} else if (btnCenter.getVisibility() == View.VISIBLE) {
			btnCenter.setText(text);
		}
	}

	/**
	 * 设置中部显示文本的内容。
	 * 
	 * @param centerMode
	 *            中部显示内容。
	 */
	public void setCenterMode(int centerMode) {
		// Values other than the three constants leave both center views as they are.
		switch (centerMode) {
		case TEXT:
			txtCenter.setVisibility(View.VISIBLE);
			btnCenter.setVisibility(View.GONE);
			break;
		case BUTTON:
			txtCenter.setVisibility(View.GONE);
			btnCenter.setVisibility(View.VISIBLE);
			break;
		case NONE:
			txtCenter.setVisibility(View.GONE);
			btnCenter.setVisibility(View.GONE);
			break;

		}
	}

	/**
	 * 底部左侧按钮所占的权重。
	 * 
	 * @param weight
	 *            权重。
	 */
	public void setLeftWeight(float weight) {
		// A zero width lets the weight alone decide the button's share of the row; a weight of 0
		// or less still overwrites params.weight but keeps the current width.
		if (weight > 0f) {
			btnLeft.setWidth(0);
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnLeft.getLayoutParams();
		params.weight = weight;
	}

	/**
	 * 底部右侧按钮所占的权重。
	 * 
	 * @param weight
	 *            权重。
	 */
	public void setRightWeight(float weight) {
		// Same rule as the left button: zero width for a positive weight, weight written in every
		// case.
		if (weight > 0f) {
			btnRight.setWidth(0);
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnRight.getLayoutParams();
		params.weight = weight;
	}

	/**
	 * 底部中间显示文本所占权重。
	 * 
	 * @param weight
	 *            权重。
	 */
	public void setCenterWeight(float weight) {
		// Only the visible center view is changed, so call setCenterMode first; in NONE mode
		// nothing happens.
		if (btnCenter.getVisibility() == View.VISIBLE) {
			if (weight > 0) {
				btnCenter.setWidth(0);
			}

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnCenter.getLayoutParams();
			params.weight = weight;
		} else if (txtCenter.getVisibility() == View.VISIBLE) {
			if (weight > 0) {
				txtCenter.setWidth(0);
			}

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtCenter.getLayoutParams();
			params.weight = weight;
		}
	}

	/**
	 * 设置底部左侧按钮的点击事件处理程序。
	 * 
	 * @param listener
	 *            点击事件的处理程序。
	 */
	public void setLeftOnClickListener(OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	/**
	 * 设置底部右侧按钮的点击事件处理程序。
	 * 
	 * @param listener
	 *            点击事件的处理程序。
	 */
	public void setRightOnClickListener(OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	/**
	 * 设置底部中间按钮的点击事件处理程序。
	 * 
	 * @param listener
	 *            点击事件的处理程序。
	 */
	public void setCenterOnClickListener(OnClickListener listener) {
		btnCenter.setOnClickListener(listener);
	}

	/**
	 * 底部左侧按钮的宽度
	 * 
	 * @param leftwidth
	 */
	public void setLeftWidth(int leftwidth) {
		btnLeft.setWidth(leftwidth);
	}

	/**
	 * 底部右侧按钮的宽度
	 * 
	 * @param rightwidth
	 */
	public void setRightWidth(int rightwidth) {

		btnRight.setWidth(rightwidth);
	}

	@Override
	public void setVisibility(int visibility) {
		// Only a real change is handled. The inner setVisibility call finds the state already
		// updated and returns at this check, so each change starts exactly one slide-in (to
		// VISIBLE) or slide-out (to any other value) animation.
		if (getVisibility() != visibility) {
			if (visibility == View.VISIBLE) {
				super.setVisibility(visibility);
				setVisibility(View.VISIBLE);
				Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
				startAnimation(inAnimation);

			} else {
				super.setVisibility(visibility);
				setVisibility(visibility);
				Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
				startAnimation(outAnimation);

			}
		}
	}

	/**
	 * 设置左侧按钮的边距
	 */
	public void setLeftButtonMargin(int left, int top, int right, int bottom) {
		MarginLayoutParams params = (MarginLayoutParams) btnLeft.getLayoutParams();
		params.setMargins(left, top, right, bottom);
	}

	/**
	 * 设置右侧按钮的边距
	 */
	public void setRightButtonMargin(int left, int top, int right, int bottom) {
		MarginLayoutParams params = (MarginLayoutParams) btnRight.getLayoutParams();
		params.setMargins(left, top, right, bottom);
	}
	
	/**
	 * 设置中间显示按钮或Text的边距
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void getCenterViewMaring(int left, int top, int right, int bottom){
		// Margins go to the visible center view, with the button checked first; in NONE mode the
		// call has no effect.
		if (btnCenter.getVisibility() == View.VISIBLE) {
			MarginLayoutParams params = (MarginLayoutParams) btnCenter.getLayoutParams();
			params.setMargins(left, top, right, bottom);
		} else if (txtCenter.getVisibility() == View.VISIBLE) {
			MarginLayoutParams params = (MarginLayoutParams) txtCenter.getLayoutParams();
			params.setMargins(left, top, right, bottom);
		}
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// The bar's own padding is never changed; it is forwarded to the inner container, and
		// calls made before initialize has set container are ignored.
		if (container != null) {
			container.setPadding(left, top, right, bottom);
		}
	}

	public void setMargin(int left, int top, int right, int bottom) {
		if (container != null) {
			// These margins position the inner container inside the bar, not the bar within its
			// parent.
			MarginLayoutParams params = (MarginLayoutParams) container.getLayoutParams();
			params.setMargins(left, top, right, bottom);
		}
	}

	public void setHeight(int height) {
		if (container != null) {
			MarginLayoutParams params = (MarginLayoutParams) container.getLayoutParams();
			params.height = height;
		}
	}

	/**
	 * 设置右侧按钮的背景
	 * 
	 * @param drawableResId
	 */
	public void setRightButtonBackGround(int drawableResId) {
		if (btnRight != null) {
			btnRight.setBackgroundResource(drawableResId);
		}
	}

	/**
	 * 设置右侧按钮的文字颜色
	 * 
	 * @param colorlist
	 */
	public void setRightButtonTextColor(ColorStateList colorlist) {
		if (btnRight != null) {
			btnRight.setTextColor(colorlist);
		}
	}

	/**
	 * 设置左侧按钮的背景
	 * 
	 * @param drawableResId
	 */
	public void setLeftButtonBackGround(int drawableResId) {
		if (btnLeft != null) {
			btnLeft.setBackgroundResource(drawableResId);
		}
	}

	/**
	 * 设置左侧按钮的文字颜色
	 * 
	 * @param colorlist
	 */
	public void setLeftButtonTextColor(ColorStateList colorlist) {
		if (btnLeft != null) {
			btnLeft.setTextColor(colorlist);
		}
	}

	/**
	 * 设置中部布局的背景
	 * 
	 * @param containerbackground
	 */
	public void setContainerBackGround(Drawable containerbackground) {

		// A background drawable can carry its own padding and replace the container's, so the
		// current padding is read first and restored afterwards; a null drawable leaves the
		// background unchanged.
		if (containerbackground != null) {
			int padding_left = container.getPaddingLeft();
			int padding_top = container.getPaddingTop();
			int padding_right = container.getPaddingRight();
			int padding_bottom = container.getPaddingBottom();
			container.setBackgroundDrawable(containerbackground);
			container.setPadding(padding_left, padding_top, padding_right, padding_bottom);
		}
	}

	/**
	 * Center modes accepted by setCenterMode; TEXT matches the attribute default of 0.
	 */
	public static final int TEXT = 0x0;
	public static final int BUTTON = 0x1;
	public static final int NONE = 0x2;

	/**
	 * Children of the inflated layout, assigned in initialize and never reassigned.
	 */
	private LinearLayout container;
	private Button btnLeft;
	private Button btnRight;
	private TextView txtCenter;
	private Button btnCenter;
}

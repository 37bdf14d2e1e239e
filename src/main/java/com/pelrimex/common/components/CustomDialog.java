/*
 * Wraps an Android Dialog that is configured through setters. The layout can come from a resource
 * id, a resource name or a given container, with size, position, centering, dim level, animation
 * and cancel rules alongside. initialize() builds the Dialog from these fields. show() builds it
 * on first use and reapplies the window settings on every call. Later size, position, centering,
 * dim and animation changes therefore take effect at the next show(). The content, transparent
 * background, back key and outside-touch settings stay as they were at initialize().
 */
package com.pelrimex.common.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.os.soft.superlotto.R;

/**
 * 自定义对话框：先设置布局与窗口参数，再调用initialize()生成对话框。
 * The constructor does not initialize, so subclasses can set their fields first.
 */
public class CustomDialog {

	/**
	 * Owning activity; it also inflates the layout and resolves layout names.
	 */
	protected AbstractBaseActivity activity;

	private Dialog dialog = null;
	private ViewGroup dialogContainer = null;
	/**
	 * 0 means no layout resource, so the content must come from setLayoutContainer() or the dialog
	 * gets no content view.
	 */
	private int layoutId = 0;

	private Point size = null;
	private Point location = null;
	private boolean centerX = false;
	private boolean centerY = false;
	private float maskalpha = 0f;
	private int windowAnimation = 0;
	private boolean disableBackKey = false;
	private boolean customWindowStyle = false;
	private boolean cancelOnTouchOutside = true;

	public CustomDialog(AbstractBaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * 生成对话框，布局内容为getDialogContainer()
	 */
	public void initialize() {
		dialog = new Dialog(activity, R.style.CustomDialog);
		if (customWindowStyle) {
			// Only the container's own background shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// This call inflates layoutId on first use and stores the result in dialogContainer, which
		// the next line reads.
		if (getDialogContainer() != null) {
			dialog.setContentView(dialogContainer);
		}
		// Not cancelable means the back key does not dismiss the dialog.
		dialog.setCancelable(!disableBackKey);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		applyWindowSettings();
	}

	/**
	 * Settings made after initialize() take effect here, on show().
	 */
	public void show() {
		if (dialog == null) {
			initialize();
		}
		// Reapplied here so setters called after initialize() still reach the window.
		applyWindowSettings();
		dialog.show();
	}

	private void applyWindowSettings() {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// With centerX true and centerY false this gives CENTER_HORIZONTAL|TOP; x and y are then
		// offsets from the horizontal center and from the top edge.
		params.gravity = (centerX ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT) | (centerY ? Gravity.CENTER_VERTICAL : Gravity.TOP);
		// A null size keeps the width and height the window already has.
		if (size != null) {
			params.width = size.x;
			params.height = size.y;
		}
		if (location != null) {
			params.x = location.x;
			params.y = location.y;
		}
		// The default 0 sets the dim flag but darkens nothing behind the dialog.
		params.dimAmount = maskalpha;
		window.setAttributes(params);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// 0 keeps the animations of the dialog style.
		if (windowAnimation != 0) {
			window.setWindowAnimations(windowAnimation);
		}
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * 对话框的根视图；设置了布局编号时，首次调用时加载该布局
	 */
	public ViewGroup getDialogContainer() {
		// Inflates only once; once a container exists, later setLayoutId() calls no longer change
		// the content.
		if (dialogContainer == null && layoutId != 0) {
			dialogContainer = (ViewGroup) activity.inflateView(layoutId);
		}
		return dialogContainer;
	}

	public Context getContext() {
		return activity;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * @param layoutName 布局名，如"R.layout.lt_dialog_notify"
	 */
	public void setLayoutId(String layoutName) {
		// The name is resolved now, through the activity, and only the resulting id is kept.
		this.layoutId = activity.findResourceId(layoutName);
	}

	public void setLayoutContainer(ViewGroup container) {
		// Takes precedence over layoutId, because getDialogContainer() inflates only while the
		// container is null.
		this.dialogContainer = container;
	}

	/**
	 * x/y may be ViewGroup.LayoutParams.MATCH_PARENT or WRAP_CONTENT.
	 */
	public void setSize(Point size) {
		// Applied on each show(), even after initialize().
		this.size = size;
	}

	public void setLocation(Point location) {
		this.location = location;
	}

	public void setCenterX(boolean centerX) {
		this.centerX = centerX;
	}

	public void setCenterY(boolean centerY) {
		this.centerY = centerY;
	}

	/**
	 * @param maskalpha 对话框背后遮罩的透明度（0~1）
	 */
	public void setMaskalpha(float maskalpha) {
		this.maskalpha = maskalpha;
	}

	public void setWindowAnimation(int windowAnimation) {
		this.windowAnimation = windowAnimation;
	}

	public void setDisableBackKey(boolean disableBackKey) {
		this.disableBackKey = disableBackKey;
	}

	public void setCustomWindowStyle(boolean customWindowStyle) {
		this.customWindowStyle = customWindowStyle;
	}

	public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
		this.cancelOnTouchOutside = cancelOnTouchOutside;
	}
}

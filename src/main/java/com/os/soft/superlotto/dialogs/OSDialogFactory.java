/*
 * Builds, configures and shows the app's dialogs from a numeric dialog id, an optional Bundle of
 * parameters and optional click listeners. createDialog picks a layout or a dedicated dialog
 * subclass by id and lets buildNotifyDialog or buildGuidDialog fill in the views and text. It then
 * applies any position or size overrides from the Bundle, shows the dialog and returns it.
 * DialogId holds the ids handled here and DialogParams the Bundle keys read here. The notify and
 * confirm dialogs share one layout: the confirm variant first builds the notify dialog, then
 * replaces its button row with OK and cancel buttons.
 */
package com.os.soft.superlotto.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.CustomDialog;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 新对话框工厂
 * 
 */
public class OSDialogFactory {

	/**
	 * Ids handled by createDialog; Empty_Dialog and any unlisted id get no configuration, yet the
	 * bare dialog is still shown.
	 */
	public static class DialogId {
		public static final int Empty_Dialog = 0;
		/** 提示框 */
		public static final int Notify_Dialog = 9000001;
		/** 确认提示框 */
		public static final int Confirm_Dialog = 9000002;
		/** 向导 */
		public static final int Guide = 9000003;

		/** 编辑自选号码 */
		public static final int Edit_Lucky_Number = 9000008;
		/** 开奖提示框 */
		public static final int DrawnNotifyDialog = 9000009;

		private DialogId() {
		}
	}

	/**
	 * Bundle keys read by createDialog and buildNotifyDialog. The OK listener stored under
	 * Dialog_Confirm_Ok_Listner is picked up only if it is both Serializable and an
	 * OnClickListener.
	 */
	public static class DialogParams {
		public static final String Dialog_Position_X = "dialog--x";
		public static final String Dialog_Position_Y = "dialog--y";
		public static final String Dialog_Size_Width = "dialog--width";
		public static final String Dialog_Size_Height = "dialog--height";

		public static final String Notify_Title = "notify_title";
		public static final String Notify_Message = "notify_message";

		public static final String Dialog_Confirm_Ok_Listner = "dialog--oklistner";

		private DialogParams() {
		}
	}

	private OSDialogFactory() {
	}

	private static OSDialogFactory instance = null;

	/**
	 * Creates the single factory on the first call and returns that same object afterwards; the
	 * factory keeps no other state.
	 */
	public final static OSDialogFactory getInstance() {
		if (instance == null) {
			instance = new OSDialogFactory();
		}
		return instance;
	}

	/**
	 * 应用对话框风格，创建对话框。
	 */
	public CustomDialog createDialog(final AbstractBaseActivity targetActivity,
			int dialogId, Bundle dialogData, OnClickListener... buttonListners) {
		// Sentinel that getInt returns when a position or size key is absent, so a caller cannot
		// request exactly -9988 as a coordinate or dimension.
		final int notSeted = -9988;

		CustomDialog customDialog = new CustomDialog(targetActivity);
		// The default size is the full device width with a content-wrapped height; the Bundle size
		// overrides below change this same Point.
		final Point defaultSize = new Point();
		defaultSize.x = ScreenAdapter.getInstance().getDeviceWidth();
		defaultSize.y = ViewGroup.LayoutParams.WRAP_CONTENT;

		switch (dialogId) {
		case DialogId.Empty_Dialog:
			break;
		// Plain notification: the shared notify layout with a 0.7 mask alpha, and title and
		// message read from dialogData, which must therefore be non-null.
		case DialogId.Notify_Dialog:
			customDialog.setLayoutId(R.layout.lt_dialog_notify);
			customDialog.setSize(defaultSize);
			customDialog.setMaskalpha(0.7f);
			buildNotifyDialog(targetActivity, customDialog, dialogData);
			break;
		// Confirm reuses the notify build, then swaps the row's single button for an OK/cancel
		// pair; if the layout has no such row, the notify button stays.
		case DialogId.Confirm_Dialog:
			customDialog.setLayoutId(R.layout.lt_dialog_notify);
			customDialog.setSize(defaultSize);
			customDialog.setMaskalpha(0.7f);
			buildNotifyDialog(targetActivity, customDialog, dialogData);
			LinearLayout operationContainer = (LinearLayout) customDialog
					.getDialogContainer().findViewById(
							R.id.osdialog_notify_operationContainer);
			if (operationContainer != null) {
				final int margin = AppContext.getDefaultMargin();
				operationContainer.removeAllViews();
				operationContainer.setOrientation(LinearLayout.HORIZONTAL);
				operationContainer.setGravity(Gravity.CENTER
						| Gravity.CENTER_HORIZONTAL);

				LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT);
				buttonParam.weight = 1;
				// Half a margin on each side of a button plus half a margin of container padding
				// gives a full margin at the outer edges and between the buttons; with margin 20,
				// that is 10 + 10 = 20 in both places.
				buttonParam.setMargins(margin / 2, margin, margin / 2, margin);
				operationContainer.setPadding(margin / 2, 0, margin / 2, 0);
				Button btnConfirm = new Button(targetActivity);
				LayoutUtils.formatDialogButton(targetActivity, btnConfirm,
						R.drawable.lt_common_bg_blue_selector,
						R.color.txt_magnet_selector);
				btnConfirm.setText(targetActivity.getResources().getString(
						R.string.btn_ok));
				// OK listeners run in order, the one from the Bundle first and then each vararg
				// listener, and the dialog is dismissed only after all of them return.
				Serializable objListner = dialogData
						.getSerializable(DialogParams.Dialog_Confirm_Ok_Listner);
				final List<OnClickListener> lstListners = new ArrayList<OnClickListener>();
				if (objListner != null && objListner instanceof OnClickListener) {
					lstListners.add((OnClickListener) objListner);
				}
				if (buttonListners != null && buttonListners.length > 0) {
					for (OnClickListener listner : buttonListners)
						lstListners.add(listner);
				}
				final Dialog dialog = customDialog.getDialog();
				btnConfirm.setOnClickListener(new OnClickListener() {
					private long lastClick = 0;

					@Override
					public void onClick(View v) {
						// Debounce: a click within 800 ms of the last accepted one is ignored;
						// clicks at 1000 ms and 1500 ms run the listeners once.
						if (System.currentTimeMillis() - lastClick < 800)
							return;
						lastClick = System.currentTimeMillis();
						for (OnClickListener listner : lstListners)
							listner.onClick(v);
						dialog.dismiss();
					}
				});
				operationContainer.addView(btnConfirm, buttonParam);

				Button btnCancel = new Button(targetActivity);
				LayoutUtils.formatDialogButton(targetActivity, btnCancel,
						R.drawable.lt_common_bg_red_selector,
						R.color.txt_magnet_selector);
				btnCancel.setText(targetActivity.getResources().getString(
						R.string.btn_cancel));
				// Cancel only dismisses the dialog; none of the OK listeners run.
				btnCancel.setOnClickListener(new OnClickListener() {
					private long lastClick = 0;

					@Override
					public void onClick(View v) {
						if (System.currentTimeMillis() - lastClick < 800)
							return;
						lastClick = System.currentTimeMillis();
						dialog.dismiss();
					}
				});
				operationContainer.addView(btnCancel, buttonParam);
			}
			break;
		case DialogId.Guide:
			buildGuidDialog(customDialog);
			break;
		// Dedicated dialog subclasses replace the CustomDialog created above. Edit_Lucky_Number
		// needs at least one listener, since the first vararg is passed without a length check.
		case DialogId.Edit_Lucky_Number: {
			customDialog = new LuckyNumberEditDialog(targetActivity,
					dialogData, buttonListners[0]);
			customDialog.setSize(defaultSize);
			break;
		}
		case DialogId.DrawnNotifyDialog: {
			customDialog = new DrawnNotifyDialog(targetActivity, dialogData);
			customDialog.setSize(defaultSize);
			break;
		}
		default:
			break;
		}

		// Overrides are applied after the switch, so they take precedence over each branch's
		// defaults and act on whichever dialog object the branch ended with.
		if (dialogData != null) {
			int locationX = dialogData.getInt(
					DialogParams.Dialog_Position_X, notSeted);
			int locationY = dialogData.getInt(
					DialogParams.Dialog_Position_Y, notSeted);
			// Position is set only when both X and Y are present; an X of 100 with no Y is
			// ignored.
			if (locationX != notSeted && locationY != notSeted) {
				customDialog.setLocation(new Point(locationX, locationY));
			}
			int dialogWidth = dialogData.getInt(
					DialogParams.Dialog_Size_Width, notSeted);
			int dialogHeight = dialogData.getInt(
					DialogParams.Dialog_Size_Height, notSeted);
			// Width and height are written separately into the shared Point, so a height of 400
			// alone keeps the device width and sets the height to 400.
			if (dialogWidth != notSeted) {
				defaultSize.x = dialogWidth;
				customDialog.setSize(defaultSize);
			}
			if (dialogHeight != notSeted) {
				defaultSize.y = dialogHeight;
				customDialog.setSize(defaultSize);
			}
		}
		customDialog.show();
		return customDialog;
	}

	/**
	 * Full-screen guide overlay with a 0.5 mask alpha. Its image's size (240 by 158) and margins
	 * (50 and 168) are scaled through ScreenAdapter.ComputeWidth, so every one of them follows
	 * screen width. A click on the container dismisses it, with the same 800 ms guard.
	 */
	private void buildGuidDialog(final CustomDialog customDialog) {
		customDialog.setLayoutId(R.layout.lt_dialog_guide);
		customDialog.setSize(new Point(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		customDialog.setMaskalpha(0.5f);
		ImageView iv_forecast = (ImageView) customDialog.getDialogContainer()
				.findViewById(R.id.osdialog_guide_forecast);
		iv_forecast.getLayoutParams().width = ScreenAdapter.getInstance()
				.ComputeWidth(240);
		iv_forecast.getLayoutParams().height = ScreenAdapter.getInstance()
				.ComputeWidth(158);
		((ViewGroup.MarginLayoutParams) iv_forecast.getLayoutParams()).leftMargin = ScreenAdapter
				.getInstance().ComputeWidth(50);
		((ViewGroup.MarginLayoutParams) iv_forecast.getLayoutParams()).bottomMargin = ScreenAdapter
				.getInstance().ComputeWidth(168);
		customDialog.initialize();
		final Dialog dialog = customDialog.getDialog();
		customDialog.getDialogContainer().setOnClickListener(
				new OnClickListener() {
					private long lastClick = 0;

					@Override
					public void onClick(View v) {
						if (System.currentTimeMillis() - lastClick < 800)
							return;
						lastClick = System.currentTimeMillis();
						dialog.dismiss();
					}
				});
	}

	/**
	 * 构建通知对话框
	 */
	private static void buildNotifyDialog(Context context,
			final CustomDialog customDialog, Bundle dialogData) {
		// Centres the dialog on both axes, and calls initialize() before the views are looked up
		// and styled.
		customDialog.setCenterX(true);
		customDialog.setCenterY(true);
		customDialog.initialize();

		// 取得控件
		ScrollView messageContainer = (ScrollView) customDialog
				.getDialogContainer().findViewById(
						R.id.osdialog_notify_messageContainer);
		TextView txtTitle = (TextView) customDialog.getDialogContainer()
				.findViewById(R.id.osdialog_notify_title);
		TextView txtMessage = (TextView) customDialog.getDialogContainer()
				.findViewById(R.id.osdialog_notify_message);
		Button btnConfirm = (Button) customDialog.getDialogContainer()
				.findViewById(R.id.osdialog_notify_btnConfirm);

		// 格式化控件
		customDialog.setWindowAnimation(R.anim.dialog_anim);

		ViewGroup totalContainer = customDialog.getDialogContainer();

		// The blurred bitmap replaces the container background only when LayoutUtils returns one;
		// the cast requires context to be an Activity.
		Bitmap blurBg = LayoutUtils.getBlurBg((Activity) context);
		if (blurBg != null)
			totalContainer.setBackgroundDrawable(new BitmapDrawable(blurBg));
		// The content panel is 90% of device width, e.g. 972 on a 1080-wide screen.
		ViewGroup container = (ViewGroup) totalContainer
				.findViewById(R.id.osdialog_notify_container);
		((ViewGroup.MarginLayoutParams) container.getLayoutParams()).width = (int) (ScreenAdapter
				.getInstance().getDeviceWidth() * 0.9f);
		// Any touch that reaches the outer container dismisses the dialog at once; returning false
		// leaves the event unconsumed.
		totalContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				customDialog.getDialog().dismiss();
				return false;
			}
		});
		// The message area is at least a fifth of device width tall, 216 for a width of 1080.
		messageContainer.setMinimumHeight((int) (ScreenAdapter.getInstance()
				.getDeviceWidth() * 0.2f));
		LayoutUtils.formatDialogTitle(context, txtTitle);
		int margin = AppContext.getDefaultMargin();
		txtMessage.setPadding(ScreenAdapter.getInstance().ComputeWidth(24),
				margin, ScreenAdapter.getInstance().ComputeWidth(24), 0);
		((ViewGroup.MarginLayoutParams) btnConfirm.getLayoutParams())
				.setMargins(margin, margin, margin, margin);
		txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppContext.getDialogContentFontSize());
		// Adds 1 to each line's height and then multiplies it by 1.5.
		txtMessage.setLineSpacing(1, 1.5f);
		btnConfirm.setPadding(margin * 2, margin / 2, margin * 2, margin / 2);
		btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppContext.getHighlightButtonFontSize());

		// 初始化设置通知对话框的相应消息。
		String title = dialogData.getString(DialogParams.Notify_Title);
		String message = dialogData.getString(DialogParams.Notify_Message);
		// A missing title or message is only logged; the texts are still set, to null if the key
		// is absent.
		if (AlgorithmicUtils.hasEmpty(title, message)) {
			Log.w("PelrimexAndroidCommon",
					"无法获取通知对话框消息标题或者消息内容，请确认创建对话框时已传入对应的参数！");
		}
		txtTitle.setText(title);
		txtMessage.setText(message);

		// 初始化各相应按钮的点击事件。
		btnConfirm.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800)
					return;
				lastClick = System.currentTimeMillis();
				customDialog.getDialog().dismiss();
			}
		});
	}
}

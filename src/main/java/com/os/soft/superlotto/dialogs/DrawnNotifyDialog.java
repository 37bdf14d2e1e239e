/*
 * Shows a modal dialog with one lottery draw's numbers and how the user's bought plans did against
 * that draw. The constructor stores the Bundle and sets the window options, then calls
 * initialize(). initialize() runs findViews, formatViews, populateData and setEventListeners in
 * that order, so each view is found before it is styled or filled. populateData reads the draw
 * and, when the bundle also holds a non-empty plan list, passes that list to
 * populateWinningSummary for per-level counts and a prize total, and to populateWinningDetails for
 * a sorted table with one row per plan. The OK button, or a touch that reaches the outer
 * container, closes the dialog.
 */
package com.os.soft.superlotto.dialogs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.CustomDialog;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.OSTotalBaseActivity;
import com.os.soft.superlotto.beans.BoughtPlan;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.HistoryNumber;
import com.os.soft.superlotto.components.ResultBallPanel;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.os.soft.superlotto.utils.ShareUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class DrawnNotifyDialog extends CustomDialog {
	/**
	 * The layout is given by its resource name as a string and passed to setLayoutId in the
	 * constructor.
	 */
	public static final String C_String_DialogLayoutId = "R.layout.lt_dialog_drawn_notify";// 对话框界面对应的xml文件
	/**
	 * The Bundle key for a HistoryData; populateData casts the value to that type.
	 */
	public static final String Dialog_Params_DrawnInfo = "DrawnInfo"; // 中奖号码
	/**
	 * The Bundle key for an ArrayList of BoughtPlan; a missing, empty or differently typed value
	 * hides the summary and the table.
	 */
	public static final String Dialog_Params_Plans = "plans";// 方案的中奖信息列表

	private ViewGroup totalContainer = null;

	private ResultBallPanel drawnNumbersPanel;
	private TextView txtTitle = null;
	private TextView txtWinningSummary = null;// 本期中奖情况（总结）
	private TableLayout winningDetails = null;// 本期中奖详情
	private Button btnOk = null;
	private Button btnShare = null;
	private LinearLayout btnContainer = null;

	/**
	 * Read only by populateData, which runs inside initialize().
	 */
	private Bundle bundleData = null;

	/**
	 * 构造函数，初始化对话框据
	 * 
	 * @param activity
	 *            Activity对象
	 * @param bundle
	 *            包含弹出对话框中需要的数据的bundle对象
	 */
	public DrawnNotifyDialog(AbstractBaseActivity activity, Bundle bundle) {
		super(activity);

		// Must be assigned before initialize() on the last line, because populateData reads it
		// from there.
		bundleData = bundle;
		setDisableBackKey(false);
		setCustomWindowStyle(true);
		setMaskalpha(0.7f);
		setCenterX(true);
		setCenterY(true);
		setCancelOnTouchOutside(false);
		setWindowAnimation(R.style.LeftTopAnimation);// 设置弹出动画
		setLayoutId(C_String_DialogLayoutId);
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();

		// 获取需要的视图控件
		totalContainer = this.getDialogContainer();
		findViews(totalContainer);
		// 格式化视图控件
		formatViews();
		// 填充数据
		populateData();
		// 设置事件监听器
		setEventListeners();
		setWindowAnimation(R.anim.dialog_anim);
		// A blurred image built from the activity becomes the background; when it is null the
		// layout's own background stays.
		Bitmap screen_image = LayoutUtils.getBlurBg(activity);
		if (screen_image != null) {
			totalContainer.setBackgroundDrawable(new BitmapDrawable(screen_image));
		}

		ViewGroup lnlayout = (ViewGroup) totalContainer.findViewById(R.id.drawnNotify_container);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) lnlayout.getLayoutParams();
		// The content panel takes 90% of the device width; for example, 1080 px gives (int) 972.0
		// = 972 px.
		layoutParams.width = (int) (ScreenAdapter.getInstance().getDeviceWidth() * 0.9f);
		// Dismisses on any touch event that reaches the container. Returning false leaves the
		// event unconsumed.
		totalContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getDialog().dismiss();
				return false;
			}
		});
	}

	/**
	 * 获取需要的视图控件
	 * 
	 * @param view
	 *            对话框界面布局文件对应的父视图控件
	 */
	private void findViews(ViewGroup view) {
		drawnNumbersPanel = (ResultBallPanel) view.findViewById(R.id.drawnNotify_drawnNumbersPanel);
		txtTitle = (TextView) view.findViewById(R.id.drawnNotify_txtTitle);
		txtWinningSummary = (TextView) view.findViewById(R.id.drawnNotify_txtwinningsummary);
		winningDetails = (TableLayout) view.findViewById(R.id.drawnNotify_winningDetails);
		btnOk = (Button) view.findViewById(R.id.drawnNotify_btnOk);
		btnShare = (Button) view.findViewById(R.id.drawnNotify_btnShare);
		btnContainer = (LinearLayout) view.findViewById(R.id.drawnNotify_btn_container);
	}

	/**
	 * 根据屏幕尺寸设置当前activity中用到的各个视图控件的样式
	 */
	private void formatViews() {
		LayoutUtils.formatDialogTitle(getContext(), txtTitle);

		int defaultMargin = AppContext.getDefaultMargin();
		// The summary text uses twice the app's default padding on all four sides.
		int defaultPadding = AppContext.getDefaultPadding() * 2;

		// （总结）- winningSummary
		ViewGroup.MarginLayoutParams winningSummaryLayoutParams = (ViewGroup.MarginLayoutParams) drawnNumbersPanel.getLayoutParams();
		winningSummaryLayoutParams.setMargins(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
		winningSummaryLayoutParams = (ViewGroup.MarginLayoutParams) txtWinningSummary.getLayoutParams();
		winningSummaryLayoutParams.setMargins(defaultMargin, 0, defaultMargin, defaultMargin);

		// （详情）表格的位置
		((ViewGroup.MarginLayoutParams) winningDetails.getLayoutParams()).leftMargin = defaultMargin;
		((ViewGroup.MarginLayoutParams) winningDetails.getLayoutParams()).rightMargin = defaultMargin;

		// 按钮区域
		btnContainer.setPadding(AppContext.getBigMargin() / 2, 0, AppContext.getBigMargin() / 2, 0);
		// The size is in raw pixels, so the value from AppContext is used unscaled.
		txtWinningSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getDialogContentFontSize());
		txtWinningSummary.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);

		this.formatButtons();
		btnShare.setVisibility(View.GONE);
	}

	/**
	 * 设置界面上点击控件时需要响应的函数
	 */
	private void setEventListeners() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			// Each listener keeps its own timestamp. The first click always passes, because the
			// timestamp starts at 0.
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				// A click within 800 ms of the last accepted click is ignored, which stops a
				// double tap from acting twice.
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();
				getDialog().dismiss();
			}
		});
		btnShare.setOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();
				// 分享
				if (activity instanceof OSTotalBaseActivity) {
					ShareUtils.doShare(activity, activity.getString(R.string.component_share_text_drawn), null, null);
					getDialog().dismiss();
				}
			}
		});
	}

	/**
	 * 设置对话框底部按钮的样式
	 */
	private void formatButtons() {
		int defaultMargin = AppContext.getDefaultMargin();

		// Both buttons use the same text color selector and differ only in background selector.
		LayoutUtils.formatDialogButton(activity, btnOk, R.drawable.lt_common_bg_orange_selector, R.color.txt_magnet_selector);
		LayoutUtils.formatDialogButton(activity, btnShare, R.drawable.lt_common_bg_red_selector, R.color.txt_magnet_selector);
		ScreenAdapter.getInstance().ComputeWidth(20);
		((ViewGroup.MarginLayoutParams) btnOk.getLayoutParams()).setMargins(AppContext.getBigMargin() / 2, defaultMargin, AppContext.getBigMargin()
				/ 2, defaultMargin);
		((ViewGroup.MarginLayoutParams) btnShare.getLayoutParams()).setMargins(AppContext.getBigMargin() / 2, defaultMargin, AppContext.getBigMargin()
				/ 2, defaultMargin);

	}

	/**
	 * 填充数据
	 */
	private void populateData() {
		HistoryData drawnInfo = (HistoryData) bundleData.getSerializable(Dialog_Params_DrawnInfo);

		// 数据校验，若校验不通过退出，终止下面代码的执行
		if ((drawnInfo == null) || (drawnInfo.getNumbers() == null) || (drawnInfo.getNumbers().isEmpty())) {
			// 无中奖号码信息，无法初始化该对话框
			Log.w(getClass().getSimpleName(), "无法初始化对话框，无法获取开奖期号信息！");
			// Returning here leaves the title, the ball panel and the summary as the layout
			// defines them, and plans are never read.
			return;
		}

		this.txtTitle.setText(getContext().getString(R.string.componen_drawnumbers_period, drawnInfo.getPeriod()));

		if ((drawnInfo.getNumbers() == null) || (drawnInfo.getNumbers().isEmpty())) {
			drawnNumbersPanel.setVisibility(View.GONE);
		} else {
			drawnNumbersPanel.setVisibility(View.VISIBLE);
			for (HistoryNumber number : drawnInfo.getNumbers()) {
				// Balls are added in list order, each coloured by LayoutUtils.ballColor for that
				// number.
				drawnNumbersPanel.addBall(LayoutUtils.ballColor(number), number.getNumber());
			}
		}

		final Serializable s = bundleData.getSerializable(Dialog_Params_Plans);
		// The cast to ArrayList<BoughtPlan> is unchecked, so the elements are assumed to be
		// BoughtPlan.
		if (s == null || !(s instanceof ArrayList<?>) || ((ArrayList<BoughtPlan>) s).isEmpty()) {
			txtWinningSummary.setVisibility(View.GONE);
			winningDetails.setVisibility(View.GONE);
			return;
		}

		ArrayList<BoughtPlan> plans = (ArrayList<BoughtPlan>) s;
		// 填充中奖总结信息
		populateWinningSummary(plans, drawnInfo);
		// 填充中奖详细信息
		populateWinningDetails(plans, drawnInfo);
	}

	/**
	 * 填充本期中奖总结信息
	 * 
	 * @param plans
	 *            需要检查的方案列表
	 * @param drawnInfo
	 *            开奖号码对应的对象
	 */
	private void populateWinningSummary(ArrayList<BoughtPlan> plans, HistoryData drawnInfo) {
		// A TreeMap keeps the levels in ascending key order, so the summary lists lower level
		// numbers first. Each value counts the plans at that level.
		TreeMap<Integer, Integer> levels = new TreeMap<Integer, Integer>();
		boolean needRedeem = false;// 表示存在需要兑奖的方案，不需要兑奖的方案不包括在奖金总额之内
		String winningDetailStr;
		long sumAward = 0;
		for (BoughtPlan plan : plans) {
			int plevel = plan.getAwardlevel();
			// Only levels 1 to 6 count as winning. Levels 0 and 7 add nothing here, and the detail
			// table labels them as no award.
			if ((plevel > 0) && (plevel < 7)) {
				int count = 0;
				if (levels.containsKey(plevel)) {
					count = levels.get(plevel);
				}
				count++;
				levels.put(plevel, count);

				int award = LotteryUtils.getAward(drawnInfo, plevel);
				// For levels 3 and up, a zero prize from the draw data falls back to
				// LotteryUtils.getSmallAward. Levels 1 and 2 have no fallback.
				if ((award == 0) && (plevel >= 3)) {
					award = LotteryUtils.getSmallAward(plevel);// 只有三等奖（含）以下的才需要获取小奖的奖金数额
				}
				// If the prize is still 0 the amount is unknown. needRedeem then makes the summary
				// drop the total.
				if (award == 0) {
					needRedeem = true;// award为0时，即表示该方案中奖需要兑奖
				}
				// A long accumulator keeps the sum of int prizes from overflowing.
				sumAward += award;
			}
		}

		if (!levels.isEmpty()) {
			StringBuffer buffer = new StringBuffer();
			// Example: plan levels 3, 3, 5 and 0 give levels {3=2, 5=1}. The loop appends the
			// level-3 text, 2, the unit string and a comma, then the level-5 text, 1, the unit and
			// a comma.
			for (Map.Entry<Integer, Integer> entry : levels.entrySet()) {
				buffer.append(LotteryUtils.getAwardLevelText(getContext(), entry.getKey()));
				buffer.append(entry.getValue());
				buffer.append(getContext().getString(R.string.lt_char_zhu));
				buffer.append("，");
			}
			// Removes the full-width comma left after the last entry. levels is non-empty here, so
			// there is always one to remove.
			buffer.deleteCharAt(buffer.length() - 1);// 去掉最后的，
			if (needRedeem) {
				// Only the level list is formatted, with no amount, because at least one plan's
				// prize could not be found.
				winningDetailStr = getContext().getString(R.string.dialog_drawn_notify_winningsummary_win_nodetail, buffer);
			} else {
				winningDetailStr = getContext().getString(R.string.dialog_drawn_notify_winningsummary_win, buffer, sumAward);
			}
		} else {
			// No plan landed on levels 1 to 6.
			winningDetailStr = getContext().getString(R.string.dialog_drawn_notify_winningsummary_notwin);
		}
		txtWinningSummary.setText(winningDetailStr);
	}

	/**
	 * 填充本期中奖详细信息
	 * 
	 * @param plans
	 *            需要检查的方案列表
	 * @param drawnInfo
	 *            开奖号码对应的对象
	 */
	private void populateWinningDetails(ArrayList<BoughtPlan> plans, HistoryData drawnInfo) {
		// 对方案按中奖等级排序
		Collections.sort(plans, new Comparator<BoughtPlan>() {
			@Override
			public int compare(BoughtPlan lhs, BoughtPlan rhs) {
				int lhsLevel = lhs.getAwardlevel();
				int rhsLevel = rhs.getAwardlevel();
				// 0级奖和7级奖排在最后
				boolean lhsLast = lhsLevel == 0 || lhsLevel == 7;
				boolean rhsLast = rhsLevel == 0 || rhsLevel == 7;
				// Levels 0 and 7 compare as equal to each other and greater than any other level.
				// Other levels sort ascending. Collections.sort is stable, so [7, 2, 0, 1] becomes
				// [1, 2, 7, 0]. The list passed in is sorted in place, after
				// populateWinningSummary has already used it.
				if (lhsLast || rhsLast) {
					return (lhsLast ? 1 : 0) - (rhsLast ? 1 : 0);
				}
				return lhsLevel - rhsLevel;
			}
		});

		LayoutUtils.formatTable(getContext(), winningDetails);
		// Stretching all columns lets the number column and the level column share the table
		// width.
		winningDetails.setStretchAllColumns(true);
		for (int i = 0; (plans != null) && (i < plans.size()); i++) {
			// 号码
			TableRow trow = new TableRow(getContext());
			// The number cell shows the plan's details as a span-styled string from LayoutUtils.
			SpannableString spannstr = LayoutUtils.getNumberSpannableString(plans.get(i).getPlanDetails());
			String levelString;
			int level = plans.get(i).getAwardlevel();
			// Uses the same 1-to-6 winning range as the summary, so both views agree on what
			// counts as a win.
			if ((level > 0) && (level < 7)) {
				levelString = LotteryUtils.getAwardLevelText(getContext(), level);
			} else {
				levelString = getContext().getString(R.string.lt_noaward);
			}
			// The last row uses table_line_right for the number cell and no background (0) for the
			// level cell. Every other row uses table_line and table_line_bottom.
			if (i == plans.size() - 1) {
				TextView numberView = LayoutUtils.createTableCell(getContext(), spannstr, R.color.number_red, R.drawable.table_line_right);
				// Long plans are cut to one line with a trailing ellipsis, at a width scaled by
				// ScreenAdapter from 280.
				numberView.setMaxWidth(ScreenAdapter.getInstance().ComputeWidth(280));
				numberView.setSingleLine();
				numberView.setEllipsize(TextUtils.TruncateAt.END);
				trow.addView(numberView);
				TextView levelView = LayoutUtils.createTableCell(getContext(), levelString, R.color.text_caption, 0);
				trow.addView(levelView);
			} else {
				TextView numberView = LayoutUtils.createTableCell(getContext(), spannstr, R.color.number_red, R.drawable.table_line);
				numberView.setMaxWidth(ScreenAdapter.getInstance().ComputeWidth(280));
				numberView.setSingleLine();
				numberView.setEllipsize(TextUtils.TruncateAt.END);
				trow.addView(numberView);
				TextView levelView = LayoutUtils.createTableCell(getContext(), levelString, R.color.text_caption, R.drawable.table_line_bottom);
				trow.addView(levelView);
			}
			// Rows are appended after the table's existing children, in sorted plan order.
			winningDetails.addView(trow);
		}
	}

}

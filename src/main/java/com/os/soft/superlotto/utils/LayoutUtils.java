/*
 * Static UI helpers for the lottery screens. They check phone, password and nickname input with
 * regexes, and build table cells whose padding, text size and row params come from AppContext
 * sizes. Other helpers apply drawables, colors and ScreenAdapter-scaled sizes to existing views,
 * make a blurred screen capture or a round-cornered bitmap, and show a title popup that switches
 * the tab content. The number text builders share sortBalls and isRed, so all of them order red
 * before blue and treat a number with no color as red.
 */
package com.os.soft.superlotto.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentDanTuoActivity;
import com.os.soft.superlotto.activities.ContentManualChoiceActivity;
import com.os.soft.superlotto.activities.MainTabPageActivity;
import com.os.soft.superlotto.beans.LotteryNumber;
import com.os.soft.superlotto.beans.PlanDetail;
import com.os.soft.superlotto.context.AppContext;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 界面排版工具：校验输入、创建表格单元格、按屏幕统一格式化各类控件、号码显示。
 */
public class LayoutUtils {

	/**
	 * 昵称校验结果
	 */
	public enum NickNameValidation {
		Success, PureNumberError, RuleError
	}

	private LayoutUtils() {
	}

	// ////////////////////////////////////////////////////校验/////////////////////////////////

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean validateCellPhone(String cellphone) {
		// The regex is anchored, so the input must be exactly 11 characters: a leading 1 and ten
		// digits. Null gives false instead of throwing; for example, "12345678901" passes and
		// "+8612345678901" fails.
		return cellphone != null && cellphone.matches("^1\\d{10}$");
	}

	/**
	 * 密码：6-20位字母、数字或下划线
	 */
	public static boolean validatePassword(String password) {
		// Null gives false; "abc_12" (6 characters) passes, while "abc12" (5 characters) and "abc
		// 123" (contains a space) fail.
		return password != null && password.matches("^[0-9a-zA-Z_]{6,20}$");
	}

	/**
	 * 昵称：2-16位汉字、字母、数字或下划线，且不能全是数字
	 */
	public static NickNameValidation validateNickName(String nickName) {
		// nickName must not be null. The all-digit test runs first, so both "1" and a 20-digit
		// string get PureNumberError rather than RuleError, even though their length also breaks
		// the rule.
		if (nickName.matches("^\\d+$")) {
			return NickNameValidation.PureNumberError;
		}
		if (!nickName.matches("^[\\u4e00-\\u9fa5_a-zA-Z0-9]{2,16}$")) {
			return NickNameValidation.RuleError;
		}
		return NickNameValidation.Success;
	}

	// ////////////////////////////////////////////////////表格/////////////////////////////////

	/**
	 * 表格外框
	 */
	public static void formatTable(Context context, TableLayout table) {
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.TRANSPARENT);
		// The border stroke and the table padding use the same width, so the cells sit inside the
		// stroke instead of under it.
		border.setStroke(AppContext.getDefaultBorderWidth(), context.getResources().getColor(R.color.border_common));
		table.setBackgroundDrawable(border);
		int width = AppContext.getDefaultBorderWidth();
		table.setPadding(width, width, width, width);
	}

	/**
	 * 文字单元格
	 * 
	 * @param bgDrawableRes 单元格边线背景，0表示无
	 */
	public static TextView createTableCell(Context context, CharSequence text, int textColorRes, int bgDrawableRes) {
		TextView cell = new TextView(context);
		cell.setText(text);
		cell.setTextColor(context.getResources().getColor(textColorRes));
		cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
		cell.setGravity(Gravity.CENTER);
		int padding = AppContext.getDefaultPadding();
		if (bgDrawableRes != 0) {
			cell.setBackgroundResource(bgDrawableRes);
		}
		// Padding is set after the background because setting a background resource can replace
		// the padding with the drawable's own.
		cell.setPadding(padding, padding, padding, padding);
		// 调用方在加入表格前即设置宽度
		cell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		return cell;
	}

	/**
	 * 文字单元格
	 * 
	 * @param fillHeight 为true时单元格高度充满整行
	 */
	public static TextView createTableCell(Context context, CharSequence text, int textColorRes, int bgDrawableRes, boolean fillHeight) {
		TextView cell = createTableCell(context, text, textColorRes, bgDrawableRes);
		if (fillHeight) {
			// Replaces the wrap-content params set by the base overload; with MATCH_PARENT height,
			// a short cell fills a row that a taller neighbour has sized.
			cell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
		}
		return cell;
	}

	/**
	 * 多行文字单元格，每个item一行
	 */
	public static LinearLayout createLinearLayoutTableCell(Context context, int textColorRes, int bgDrawableRes, String... items) {
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		if (bgDrawableRes != 0) {
			cell.setBackgroundResource(bgDrawableRes);
		}
		int padding = AppContext.getDefaultPadding();
		cell.setPadding(padding, padding, padding, padding);
		// Unlike createTableCell, this cell always fills the row height; an empty items array
		// gives an empty padded cell.
		cell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
		for (String item : items) {
			TextView txt = new TextView(context);
			txt.setText(item);
			txt.setTextColor(context.getResources().getColor(textColorRes));
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
			txt.setGravity(Gravity.CENTER);
			cell.addView(txt);
		}
		return cell;
	}

	/**
	 * 图片单元格
	 */
	public static ImageView createImgTableCell(Context context, int heightPx, int imgRes, int bgDrawableRes) {
		ImageView cell = new ImageView(context);
		cell.setImageResource(imgRes);
		cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (bgDrawableRes != 0) {
			cell.setBackgroundResource(bgDrawableRes);
		}
		int padding = AppContext.getDefaultPadding();
		cell.setPadding(padding, padding, padding, padding);
		// The height adds the padding on both sides, so heightPx is the image area alone; heightPx
		// 40 with padding 10 gives a 60-pixel cell.
		cell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, heightPx + padding * 2));
		return cell;
	}

	// ////////////////////////////////////////////////////格式化/////////////////////////////////

	public static void formatListView(Context context, ListView listView) {
		// The divider color and thickness match the table border. The transparent cache hint and
		// selector keep the list from painting a background while it scrolls or a highlight when
		// an item is pressed.
		listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.border_common)));
		listView.setDividerHeight(AppContext.getDefaultBorderWidth());
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 列表为空时显示的文字
	 */
	public static void formatEmptyPlaceholder(Context context, TextView placeholder, String text) {
		placeholder.setText(text);
		placeholder.setTextColor(context.getResources().getColor(R.color.text_light));
		placeholder.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
		placeholder.setGravity(Gravity.CENTER);
		int margin = AppContext.getBigMargin();
		placeholder.setPadding(margin, margin, margin, margin);
	}

	/**
	 * 加载中的圆形进度条
	 */
	public static void formatProgressBar(Context context, ProgressBar progressBar) {
		int size = ScreenAdapter.getInstance().ComputeWidth(49);
		// Existing params are resized in place so their type and margins are kept; new
		// MarginLayoutParams are created only when the bar has none.
		if (progressBar.getLayoutParams() != null) {
			progressBar.getLayoutParams().height = size;
			progressBar.getLayoutParams().width = size;
		} else {
			progressBar.setLayoutParams(new ViewGroup.MarginLayoutParams(size, size));
		}

		try {
			// Sets ProgressBar's private mDuration field by reflection to 500 ms; if the field is
			// missing or inaccessible, the exception is only logged and the rest of the formatting
			// still runs.
			Field dField = ProgressBar.class.getDeclaredField("mDuration");
			dField.setAccessible(true);
			dField.set(progressBar, 500);
		} catch (Exception e) {
			Log.e(LayoutUtils.class.getName(), "用反射给progressBar设置动画执行时间时出错", e);
		}
		progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.lt_web_progress));
	}

	/**
	 * 醒目的大按钮（登录、注册、保存等）
	 */
	public static void formatHighlightButton(Context context, Button button) {
		button.setBackgroundResource(R.drawable.lt_common_highlight_btn_selector);
		button.setTextColor(context.getResources().getColor(R.color.text_button_highlight));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
		// All four sides get the larger default margin as padding, where dialog buttons get the
		// smaller default padding.
		int padding = AppContext.getDefaultMargin();
		button.setPadding(padding, padding, padding, padding);
	}

	/**
	 * 文本框右侧的按钮（获取验证码等）
	 */
	public static void formatEditRightButton(Context context, Button button) {
		button.setBackgroundResource(R.drawable.lt_btn_edt_right_bg);
		button.setTextColor(context.getResources().getColorStateList(R.color.lt_btn_edt_right_txt_color));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
		int padding = AppContext.getDefaultPadding();
		// With no vertical padding, the button height comes from its layout params, text and
		// background.
		button.setPadding(padding, 0, padding, 0);
	}

	/**
	 * 标题栏的图标按钮
	 */
	public static void formatTitleButton(Context context, int drawableRes, Button button) {
		// Clearing the text leaves the background drawable as the only icon.
		button.setText(null);
		button.setBackgroundResource(drawableRes);
	}

	/**
	 * 标题栏的文字按钮
	 */
	public static void formatTitleFontButton(Context context, int strRes, Button button) {
		button.setText(strRes);
		button.setBackgroundResource(R.drawable.lt_btn_title_selector);
		button.setTextColor(context.getResources().getColorStateList(R.color.text_title_btn_selector));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
		int padding = AppContext.getDefaultPadding();
		button.setPadding(padding, 0, padding, 0);
		// The width becomes wrap content only when params already exist; without params, the
		// parent sets the width later.
		if (button.getLayoutParams() != null) {
			button.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * 帮助（问号）按钮
	 */
	public static void formatHelpButton(Context context, Button button) {
		button.setText(null);
		button.setBackgroundResource(R.drawable.lt_btn_help_selector);
		int size = ScreenAdapter.getInstance().ComputeWidth(36);
		// Uses the same resize-or-create pattern as formatProgressBar, with a square of 36 design
		// units.
		if (button.getLayoutParams() != null) {
			button.getLayoutParams().width = size;
			button.getLayoutParams().height = size;
		} else {
			button.setLayoutParams(new ViewGroup.MarginLayoutParams(size, size));
		}
	}

	/**
	 * 单选样式的开关按钮
	 */
	public static void formatTogButton(Context context, ToggleButton button) {
		button.setBackgroundResource(R.drawable.lt_common_bg_radiobutton_selector);
		button.setTextColor(context.getResources().getColorStateList(R.color.bt_radiobtn_text_selecter));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
	}

	/**
	 * 复选框，选中/未选中两种图片
	 */
	public static void formatCompoundButton(Context context, CompoundButton button) {
		StateListDrawable drawable = new StateListDrawable();
		// The state list uses the first entry that matches and the empty state set matches
		// everything, so the checked entry has to come first.
		drawable.addState(new int[] { android.R.attr.state_checked }, context.getResources().getDrawable(R.drawable.checkbox_checked));
		drawable.addState(new int[] {}, context.getResources().getDrawable(R.drawable.checkbox_unchecked));
		int size = ScreenAdapter.getInstance().ComputeWidth(40);
		drawable.setBounds(0, 0, size, size);
		// The usual button image is replaced by a transparent one and the state drawable goes on
		// the background, so the box scales with the view; the size is changed only when params
		// exist.
		button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		button.setBackgroundDrawable(drawable);
		if (button.getLayoutParams() != null) {
			button.getLayoutParams().width = size;
			button.getLayoutParams().height = size;
		}
	}

	/**
	 * 列表项右侧的详情箭头
	 */
	public static void formatDetailIndicator(ImageView indicator) {
		indicator.setImageResource(R.drawable.indicator_arrow);
		indicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int size = ScreenAdapter.getInstance().ComputeWidth(24);
		// Without existing layout params, the indicator keeps its natural size.
		if (indicator.getLayoutParams() != null) {
			indicator.getLayoutParams().width = size;
			indicator.getLayoutParams().height = size;
		}
	}

	/**
	 * 列表项图片的大小（设计尺寸sizeUnits，按屏幕换算）
	 */
	public static void formatListViewImage(ImageView image, int sizeUnits) {
		int size = ScreenAdapter.getInstance().ComputeWidth(sizeUnits);
		if (image.getLayoutParams() != null) {
			image.getLayoutParams().width = size;
			image.getLayoutParams().height = size;
		}
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	/**
	 * 对话框按钮
	 */
	public static void formatDialogButton(Context context, Button button, int bgRes, int colorStateRes) {
		button.setBackgroundResource(bgRes);
		button.setTextColor(context.getResources().getColorStateList(colorStateRes));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
		int padding = AppContext.getDefaultPadding();
		button.setPadding(padding, padding, padding, padding);
	}

	/**
	 * 对话框标题
	 */
	public static void formatDialogTitle(Context context, TextView title) {
		title.setTextColor(context.getResources().getColor(R.color.dialog_title));
		// Dialog titles use the 28-unit size, larger than the 24-unit body text.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getMagnetFontSize());
		int margin = AppContext.getDefaultMargin();
		title.setPadding(margin, margin, margin, margin);
	}

	/**
	 * 底部弹出菜单的选项按钮
	 */
	public static void formatBottomDialogItem(Button button, Context context) {
		button.setBackgroundResource(R.drawable.common_bottom_dialog_item_selector);
		button.setTextColor(context.getResources().getColor(R.color.bottom_dialog_item_text));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
		int margin = AppContext.getDefaultMargin();
		button.setPadding(margin, margin, margin, margin);
	}

	// ////////////////////////////////////////////////////图片/////////////////////////////////

	/**
	 * 当前界面的模糊截图（缩小后再放大），界面还没有尺寸时返回null
	 */
	public static Bitmap getBlurBg(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		int width = decor.getWidth();
		int height = decor.getHeight();
		// Each side is divided by 8, and createBitmap rejects a zero size, so a window under 8
		// pixels, or one not yet laid out, returns null.
		if (width < 8 || height < 8) {
			return null;
		}
		Bitmap small = Bitmap.createBitmap(width / 8, height / 8, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(small);
		// Scaling the canvas by 1/8 draws the whole window into the small bitmap, and enlarging it
		// back with filtering smears the detail into a blur; for example, a 720x1280 window is
		// drawn at 90x160 and then stretched back.
		canvas.scale(1f / 8, 1f / 8);
		decor.draw(canvas);
		return Bitmap.createScaledBitmap(small, width, height, true);
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radiusPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is painted first as a mask, and SRC_IN then keeps bitmap pixels
		// only where the mask is opaque, so the corners become transparent.
		canvas.drawRoundRect(new RectF(rect), radiusPx, radiusPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 标题右侧的小图标
	 */
	public static Drawable getTitleDrawable(Context context, int drawableRes) {
		Drawable drawable = context.getResources().getDrawable(drawableRes);
		int size = ScreenAdapter.getInstance().ComputeWidth(20);
		// The bounds are needed because setCompoundDrawables draws with the drawable's own bounds,
		// unlike the WithIntrinsicBounds variant.
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}

	/**
	 * 点击标题时弹出选号方式菜单（普通选号/胆拖选号），选中后在当前标签页中切换
	 */
	public static void titleClickLogic(final Activity activity, final TextView title) {
		View content = LayoutInflater.from(activity).inflate(R.layout.lt_common_title_pop, null);
		// The popup is focusable and has a background drawable, which lets outside touches and the
		// back key close it.
		final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Whatever closes the popup, this puts back the down arrow, undoing the up arrow
				// set just before the popup is shown.
				title.setCompoundDrawables(null, null, getTitleDrawable(activity, R.drawable.pull_down_down), null);
			}
		});
		bindTitlePopupItem(activity, popup, content.findViewById(R.id.title_popup_manual_choice), ContentManualChoiceActivity.class);
		bindTitlePopupItem(activity, popup, content.findViewById(R.id.title_popup_dantuo), ContentDanTuoActivity.class);

		title.setCompoundDrawables(null, null, getTitleDrawable(activity, R.drawable.pull_down_up), null);
		popup.showAsDropDown(title);
	}

	private static void bindTitlePopupItem(final Activity activity, final PopupWindow popup, View item, final Class<?> target) {
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Choosing the page that is already shown only closes the popup; any other choice
				// switches the tab host's content to the chosen activity.
				if (!target.equals(activity.getClass())) {
					OSAppUtils.chageTabContent(MainTabPageActivity.class, target);
				}
			}
		});
	}

	// ////////////////////////////////////////////////////号码/////////////////////////////////

	/**
	 * 号码文字，红球默认颜色，蓝球为蓝色
	 */
	public static SpannableString getNumberSpannableString(List<? extends LotteryNumber> numbers) {
		String redString = "";
		String blueString = "";
		String format = "%1$02d\u3000 ";
		if (!AlgorithmicUtils.isEmpty(numbers)) {
			// sortBalls reorders the caller's list in place, so all red text comes before all blue
			// text and a single span at the end can cover the blue part.
			sortBalls(numbers);
			for (LotteryNumber number : numbers) {
				if (isRed(number)) {
					redString += String.format(format, number.getNumber());
				} else {
					blueString += String.format(format, number.getNumber());
				}
			}
		}
		// activeActivity must be set, because the color is read from its resources rather than
		// from a Context passed in.
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppContext.activeActivity.getResources().getColor(R.color.number_blue));
		SpannableString spanString = new SpannableString(redString + blueString);
		// The span runs from the end of the red text to the end of the string. For example, red 01
		// and 05 take 8 characters and blue 03 takes 4, so the span covers characters 8 to 12.
		spanString.setSpan(colorSpan, redString.length(), (redString + blueString).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	/**
	 * 方案号码的HTML文字（供Html.fromHtml）：红胆、红球、蓝胆、蓝球依次排列，胆码加括号
	 */
	public static String getNumberString(Context context, List<PlanDetail> details) {
		StringBuilder redDans = new StringBuilder();
		StringBuilder reds = new StringBuilder();
		StringBuilder blueDans = new StringBuilder();
		StringBuilder blues = new StringBuilder();
		if (details != null) {
			sortBalls(details);
			for (PlanDetail detail : details) {
				// Each number is padded to two digits and followed by a space, so 7 becomes "07 ".
				String number = String.format("%1$02d ", detail.getNumber());
				if (isRed(detail)) {
					(detail.isDan() ? redDans : reds).append(number);
				} else {
					(detail.isDan() ? blueDans : blues).append(number);
				}
			}
		}
		StringBuilder html = new StringBuilder();
		// Red dans 01 02, red 05 and blue 07 give <font color="#RRGGBB">(01 02) 05 </font>
		// followed by <font color="#RRGGBB">07 </font>.
		html.append(fontHtml(context, R.color.number_red, danText(redDans) + reds));
		html.append(fontHtml(context, R.color.number_blue, danText(blueDans) + blues));
		return html.toString().trim();
	}

	private static String danText(StringBuilder dans) {
		// An empty group gives nothing, so no empty parentheses appear; otherwise the trailing
		// space is trimmed inside the brackets and added back after them.
		return dans.length() == 0 ? "" : "(" + dans.toString().trim() + ") ";
	}

	private static String fontHtml(Context context, int colorRes, String text) {
		// Masking with 0xFFFFFF drops the alpha byte so the color prints as six hex digits; opaque
		// 0xFFCC0000 becomes #CC0000.
		int color = context.getResources().getColor(colorRes) & 0xFFFFFF;
		return String.format("<font color=\"#%06X\">%s</font>", color, text);
	}

	/**
	 * 排序：红球在前、蓝球在后，各自从小到大（直接改变传入的列表）
	 */
	public static void sortBalls(List<? extends LotteryNumber> numbers) {
		if (numbers == null) {
			return;
		}
		// Red sorts before blue, and within each color the numbers go in ascending order; [blue 3,
		// red 12, red 5] becomes [red 5, red 12, blue 3]. The list must be modifiable.
		Collections.sort(numbers, new Comparator<LotteryNumber>() {
			@Override
			public int compare(LotteryNumber n1, LotteryNumber n2) {
				boolean red1 = isRed(n1);
				boolean red2 = isRed(n2);
				if (red1 != red2) {
					return red1 ? -1 : 1;
				}
				return n1.getNumber() - n2.getNumber();
			}
		});
	}

	/**
	 * 号码球的颜色值，没有颜色的号码按红球处理
	 */
	public static int ballColor(LotteryNumber number) {
		// Color.parseColor accepts names such as red and #RRGGBB strings, and throws
		// IllegalArgumentException for anything else.
		return Color.parseColor(AlgorithmicUtils.isEmpty(number.getColor()) ? "red" : number.getColor());
	}

	/**
	 * 没有颜色的号码按红球处理
	 */
	private static boolean isRed(LotteryNumber number) {
		// Any non-empty color other than red, in any letter case, counts as blue for sorting and
		// text building.
		return AlgorithmicUtils.isEmpty(number.getColor()) || "red".equalsIgnoreCase(number.getColor());
	}
}

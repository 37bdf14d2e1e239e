/*
 * Builds the drawer's table views in code. Each row helper makes a TableRow whose height is scaled
 * by ScreenAdapter and adds it to the given TableLayout, while adjustTableCellStyle gives every
 * cell the same font size, padding, colours and half-width weight. Row helpers return a TextView
 * so callers can fill its text later. createButton and formatDrawerContentContainer style a button
 * and the table's outer LinearLayout, and DrawersRequestCode holds request codes for dialog
 * callbacks.
 */
package com.os.soft.superlotto.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;

public class DrawerUtils {

	/**
	 * 用于给表格生成标题和内容行，并将标题和内容生成好，添加至表格中。
	 * 
	 * @param contextObj
	 * @param tl
	 * @param str
	 */
	public static TextView generateTableRow(Context contextObj, TableLayout tl,
			String str) {
		// The left cell holds str as a caption; the right-hand cell is returned empty for the
		// caller to fill.
		ScreenAdapter adapter = ScreenAdapter.getInstance();

		// 生成每个标题及显示字段
		TableRow tr = new TableRow(contextObj);
		TableLayout.LayoutParams trlp = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, adapter.ComputeWidth(44));
		// Weight 1 lets rows share any spare table height equally.
		trlp.weight = 1;
		tr.setLayoutParams(trlp);

		TextView tv1 = new TextView(contextObj);
		adjustTableCellStyle(contextObj, tv1, R.color.bg_caption,
				R.color.text_caption, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv1.setText(str);
		tr.addView(tv1);

		// 此处是显示内容的列，返回给调用方以便之后填值
		TextView tv2 = new TextView(contextObj);
		adjustTableCellStyle(contextObj, tv2, R.color.bg_content,
				R.color.text_highlight, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tr.addView(tv2);

		tl.addView(tr);

		return tv2;
	}
	
	public static TextView generateTableRowOne(Context contextObj, TableLayout tl,int gravity
			) {
		// Single-cell variant: the one cell is styled as a caption with the caller's gravity and
		// returned empty.
		ScreenAdapter adapter = ScreenAdapter.getInstance();

		// 生成单列的行
		TableRow tr = new TableRow(contextObj);
		TableLayout.LayoutParams trlp = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, adapter.ComputeWidth(44));
		trlp.weight = 1;
		tr.setLayoutParams(trlp);

		TextView tv1 = new TextView(contextObj);
		adjustTableCellStyle(contextObj, tv1, R.color.bg_caption,
				R.color.text_caption, gravity);
		tr.addView(tv1);

		tl.addView(tr);

		return tv1;
	}
	
	public static void addViewTOTableRow(Context contextObj, TableLayout tl,View view) {
		// Wraps any view in a row with the same height and weight as the other row helpers.
		ScreenAdapter adapter = ScreenAdapter.getInstance();
		TableRow tr = new TableRow(contextObj);
		TableLayout.LayoutParams trlp = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, adapter.ComputeWidth(44));
		trlp.weight = 1;
		tr.setLayoutParams(trlp);
		tr.addView(view);
		tl.addView(tr);
	}

	/**
	 * 调整表格格式样式。
	 * 
	 * @param context
	 * @param textView
	 * @param bgColor
	 * @param textColor
	 */
	private static void adjustTableCellStyle(Context context,

	TextView textView,

	int bgColor, int textColor,

	int textAlignment) {

		ScreenAdapter adapter = ScreenAdapter.getInstance();
		int borderWidth = adapter.ComputeWidth(2);

		int padding = AppContext.getDefaultPadding();

		// Width 0 with weight .5 makes two cells split the row's width evenly, whatever their text
		// length. The right and bottom margins of borderWidth leave a gap where the background
		// behind the cell shows as a line.
		TableRow.LayoutParams rlp = new TableRow.LayoutParams(0,
				TableRow.LayoutParams.WRAP_CONTENT, .5f);
		rlp.setMargins(0, 0, borderWidth, borderWidth);
		textView.setLayoutParams(rlp);
		// The size is in raw pixels, so AppContext.getContentFontSize must already give pixels.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppContext.getContentFontSize());
		textView.setTextColor(context.getResources().getColor(textColor));
		textView.setPadding(padding, padding * 2, padding, padding * 2);
		textView.setBackgroundColor(context.getResources().getColor(bgColor));
		textView.setGravity(textAlignment);
	}

	/**
	 * 创建标准样式的按钮，并设置文字内容。
	 * 
	 * @param context
	 * @param labelContent
	 */
	public static Button createButton(Context context, String labelContent) {
		Button button = new Button(context);

		// Margins on all sides are twice the default padding; the horizontal centring takes effect
		// only inside a LinearLayout parent.
		int padding = AppContext.getDefaultPadding() * 2;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.setMargins(padding, padding, padding, padding);

		button.setLayoutParams(layoutParams);
		LayoutUtils.formatDialogButton(context, button,
				R.drawable.lt_common_bg_orange_selector,
				R.color.txt_magnet_selector);
		button.setText(labelContent);
		return button;
	}

	/**
	 * 对表格容器LinearLayout进行格式化。
	 * 
	 * @param context
	 * @param container
	 */
	public static void formatDrawerContentContainer(Context context,
			LinearLayout container) {
		ScreenAdapter adapter = ScreenAdapter.getInstance();
		int tableMagin = adapter.ComputeWidth(8);
		int borderWidth = adapter.ComputeWidth(2);

		LinearLayout.LayoutParams tllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Side margins of 8 scaled units inset the table. The left padding of borderWidth, over
		// the border colour background, draws the left edge line that the cells' right and bottom
		// margins do not give.
		tllp.setMargins(tableMagin, 0, tableMagin, 0);

		container.setPadding(borderWidth, 0, 0, 0);
		container.setLayoutParams(tllp);
		container.setBackgroundColor(context.getResources().getColor(
				R.color.border_common));
	}

	// 定义抽屉中所有涉及到FragmentDialog回调的操作的请求码，方便抽屉中统一管理。
	public static class DrawersRequestCode {
		/**
		 * Codes route dialog results back to the drawer, so each value must differ from the other.
		 */
		public static final int RequestCode_ForecastParamsAdjust = 0;

		public static final int RequestCode_ForecastHistoryBrowse = 1;
	}
}

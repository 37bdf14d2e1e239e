/*
 * Builds a static rules page that shows a six-level award table. Loading is disabled, so onCreate
 * sets the title and then runs findViews, formatViews and populateData directly in that order.
 * populateData makes one TableLayout with a header row and one row per level. Each level row holds
 * the level text, an image, a cell listing the red-plus-blue hit combinations, and a prize remark.
 * Image heights come from ScreenAdapter.ComputeWidth and text sizes from AppContext, both applied
 * in pixels.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

public class ContentInstructionActivity extends OSContentBaseActivity<Void, Void> {

	/**
	 * Bound in findViews. baseContainer is only padded, tableContainer receives the award table,
	 * and the four text views get margins and font sizes in formatViews.
	 */
	private LinearLayout baseContainer;
	private LinearLayout tableContainer;
	private TextView txtDrawnTime;
	private TextView txtRule;
	private TextView rule;
	private TextView txtAwardRule;

	@Override
	protected boolean isLoaderEnabled() {
		// With loading disabled, the page builds all its content synchronously inside onCreate.
		return false;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_dlt_instruction);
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

		setTitle(R.string.dlt_instruction);
		// findViews must run before formatViews and populateData, which both dereference the
		// fields it sets.
		findViews();
		formatViews();
		populateData();
	}

	private void populateData() {

		TableLayout table = new TableLayout(this);
		LayoutUtils.formatTable(this, table);
		table.setStretchAllColumns(true);
		// All columns stretch, but column 0 may also shrink, so long level text can wrap instead
		// of widening the table.
		table.setColumnShrinkable(0, true);
		// Every header and level/prize cell gets this font size as raw pixels via COMPLEX_UNIT_PX.
		int fontSize = AppContext.getMagnetFontSize();
		TableRow headersRow = new TableRow(this);
		TextView txtLevel = LayoutUtils.createTableCell(this, getString(R.string.page_dltInstruction_level), R.color.table_title,
				R.drawable.table_line);
		txtLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		headersRow.addView(txtLevel);
		TextView txtCount = LayoutUtils.createTableCell(this, getString(R.string.page_dltInstruction_awardFactor), R.color.table_title,
				R.drawable.table_line);
		txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		headersRow.addView(txtCount);
		TextView txtPrize = LayoutUtils.createTableCell(this, getString(R.string.page_dltInstruction_awardInstruction), R.color.table_title,
				R.drawable.table_line);
		txtPrize.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		headersRow.addView(txtPrize);
		TextView txtAwardMoney = LayoutUtils.createTableCell(this, getString(R.string.page_dltInstruction_awardMoney), R.color.table_title,
				R.drawable.table_line_bottom);
		txtAwardMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		headersRow.addView(txtAwardMoney);
		table.addView(headersRow);

		// Levels 1 to 6. In the sixth row, the level and image cells use table_line_right and the
		// prize cell gets drawable 0, unlike the rows above.
		for (int i = 1; i <= 6; i++) {
			int imageLayout = R.drawable.table_line;
			int moneyLayout = R.drawable.table_line_bottom;
			// The default of 40 is always overridden below. Height grows with the number of listed
			// combinations: 72 for one or two, 86 for three, 108 for four.
			int imageHeight = ScreenAdapter.getInstance().ComputeWidth(40);
			if (i == 6) {
				imageLayout = R.drawable.table_line_right;
				moneyLayout = 0;
			}

			String level = LotteryUtils.getAwardLevelText(this, i);
			TableRow row = new TableRow(this);

			TextView txtItemLevel = LayoutUtils.createTableCell(this, level, R.color.table_title, imageLayout, true);
			txtItemLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			row.addView(txtItemLevel);

			// These placeholders would only survive for an i outside 1 to 6, which this loop never
			// produces.
			int imgId = -1;
			String remark = "";
			LinearLayout layCell = null;

			if (i == 1) {
				imgId = R.drawable.level_1;
				// Each combination is the red-ball format string, a "+" and the blue-ball format
				// string. Level 1 lists only 5+2, while level 3 lists 5+0 and 4+2.
				String item1 = getString(R.string.page_dltInstruction_redBalls, "5") + "+"
						+ getString(R.string.page_dltInstruction_blueBalls, "2");
				layCell = LayoutUtils.createLinearLayoutTableCell(this, R.color.text_content, R.drawable.table_line, item1);
				// Levels 1 to 3 show the floating-award text; levels 4, 5 and 6 show fixed amounts
				// of 200, 10 and 5 through lt_char_yuan.
				remark = getString(R.string.page_dltInstruction_awardFloat);
				imageHeight = ScreenAdapter.getInstance().ComputeWidth(72);
			} else if (i == 2) {
				imgId = R.drawable.level_2;
				String item1 = getString(R.string.page_dltInstruction_redBalls, "5") + "+"
						+ getString(R.string.page_dltInstruction_blueBalls, "1");
				layCell = LayoutUtils.createLinearLayoutTableCell(this, R.color.text_content, R.drawable.table_line, item1);
				remark = getString(R.string.page_dltInstruction_awardFloat);
				imageHeight = ScreenAdapter.getInstance().ComputeWidth(72);
			} else if (i == 3) {
				imgId = R.drawable.new_level_3;
				String item1 = getString(R.string.page_dltInstruction_redBalls, "5") + "+"
						+ getString(R.string.page_dltInstruction_blueBalls, "0");
				String item2 = getString(R.string.page_dltInstruction_redBalls, "4") + "+"
						+ getString(R.string.page_dltInstruction_blueBalls, "2");

				layCell = LayoutUtils.createLinearLayoutTableCell(this, R.color.text_content, R.drawable.table_line, item1, item2);
				remark = getString(R.string.page_dltInstruction_awardFloat);
				imageHeight = ScreenAdapter.getInstance().ComputeWidth(72);
			} else if (i == 4) {
				imgId = R.drawable.new_level_4;
				String item1 = getString(R.string.page_dltInstruction_redBalls, "4") + "+"
						+ getString(R.string.page_dltInstruction_blueBalls, "1");
				String item2 = getString(R.string.page_dltInstruction_redBalls, "3") + "+"
						+ getString(R.string.page_dltInstruction_blueBalls, "2");

				layCell = LayoutUtils.createLinearLayoutTableCell(this, R.color.text_content, R.drawable.table_line, item1, item2);
				remark = getString(R.string.lt_char_yuan, "200");
				imageHeight = ScreenAdapter.getInstance().ComputeWidth(72);
			} else if (i == 5) {
				imgId = R.drawable.new_level_5;
				String item1 = getString(R.string.page_dltInstruction_redBalls, "4") + "+"
						+ getString(R.string.page_dltInstruction_blueBalls, "0");
				String item2 = getString(R.string.page_dltInstruction_redBalls, "3") + "+"
						+ getString(R.string.page_dltInstruction_blueBalls, "1");
				String item3 = getString(R.string.page_dltInstruction_redBalls, "2") + "+"
						+ getString(R.string.page_dltInstruction_blueBalls, "2");

				layCell = LayoutUtils.createLinearLayoutTableCell(this, R.color.text_content, R.drawable.table_line, item1, item2, item3);
				remark = getString(R.string.lt_char_yuan, "10");
				imageHeight = ScreenAdapter.getInstance().ComputeWidth(86);
			} else if (i == 6) {
				imgId = R.drawable.new_level_6;
				String item1 = getString(R.string.page_dltInstruction_redBalls, "3") + "+"
						+ getString(R.string.page_dltInstruction_blueBalls, "0");
				String item2 = getString(R.string.page_dltInstruction_redBalls, "2") + "+"
						+ getString(R.string.page_dltInstruction_blueBalls, "1");
				String item3 = getString(R.string.page_dltInstruction_redBalls, "1") + "+"
						+ getString(R.string.page_dltInstruction_blueBalls, "2");
				String item4 = getString(R.string.page_dltInstruction_redBalls, "0") + "+"
						+ getString(R.string.page_dltInstruction_blueBalls, "2");

				layCell = LayoutUtils.createLinearLayoutTableCell(this, R.color.text_content, R.drawable.table_line_right, item1, item2,
						item3, item4);
				remark = getString(R.string.lt_char_yuan, "5");
				imageHeight = ScreenAdapter.getInstance().ComputeWidth(108);
			}

			ImageView imgItemRedBalls = LayoutUtils.createImgTableCell(this, imageHeight, imgId, imageLayout);
			row.addView(imgItemRedBalls);
			row.addView(layCell);
			TextView txtItemPrize = LayoutUtils.createTableCell(this, remark, R.color.text_content, moneyLayout);
			txtItemPrize.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			row.addView(txtItemPrize);

			table.addView(row);

			// This runs on every row, and the table is already attached after the first pass.
			// Clearing the container before addView keeps the table as its single child and avoids
			// the IllegalStateException Android throws when adding a view that still has a parent.
			if (tableContainer.getChildCount() > 0) {
				tableContainer.removeAllViews();
			}

			tableContainer.addView(table);
		}

	}

	private void findViews() {
		this.baseContainer = (LinearLayout) findViewById(R.id.dltInstruction_baseContainer);
		this.tableContainer = (LinearLayout) findViewById(R.id.dltInstruction_tableContainer);
		this.txtDrawnTime = (TextView) findViewById(R.id.dltInstruction_txt_drawnTime);
		this.txtRule = (TextView) findViewById(R.id.dltInstruction_txt_rule);
		this.rule = (TextView) findViewById(R.id.dltInstruction_rule);
		this.txtAwardRule = (TextView) findViewById(R.id.dltInstruction_awardRule);
	}

	private void formatViews() {
		int margin = AppContext.getDefaultMargin();
		int padding = AppContext.getDefaultPadding();
		// The top padding is the margin less half the default padding; with a margin of 20 and
		// padding of 10 it is 15. The four text views below each get a bottom margin of half the
		// default margin.
		baseContainer.setPadding(margin, margin - padding / 2, margin, AppContext.getDefaultPadding());
		((ViewGroup.MarginLayoutParams) txtDrawnTime.getLayoutParams()).bottomMargin = margin / 2;
		((ViewGroup.MarginLayoutParams) txtRule.getLayoutParams()).bottomMargin = margin / 2;
		((ViewGroup.MarginLayoutParams) rule.getLayoutParams()).bottomMargin = margin / 2;
		((ViewGroup.MarginLayoutParams) txtAwardRule.getLayoutParams()).bottomMargin = margin / 2;

		// All four text views use the grid font size, in pixels.
		this.txtDrawnTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getGridFontSize());
		this.txtRule.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getGridFontSize());
		this.rule.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getGridFontSize());
		this.txtAwardRule.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getGridFontSize());
	}
}

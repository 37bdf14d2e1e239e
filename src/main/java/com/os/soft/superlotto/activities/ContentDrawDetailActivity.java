/*
 * Shows the result of one draw. The base class's loader calls doLoadData, which reads the
 * serialized HistoryData passed in the intent and attaches its per-level HistoryDetail records.
 * onLoadDataCompleted then looks up the views, sets their spacing and builds the screen. The drawn
 * numbers go into the panel, and a three-column table (level, number of winning bets, amount per
 * bet) is built row by row and added to the container. findViews must run first, because
 * formatViews and populateData both use the fields it sets.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.HistoryDetail;
import com.os.soft.superlotto.components.DrawnNumbersPanel;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

import java.text.NumberFormat;
import java.util.List;

/**
 * 开奖详情页的内容包装类
 * 
 */
public class ContentDrawDetailActivity extends OSContentBaseActivity<Void, HistoryData> {

	/**
	 * Both fields are set in findViews and are used only after loading has completed.
	 */
	private DrawnNumbersPanel drawnNumbersPanel;
	private LinearLayout contentContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.draw_detail);
	}

	@Override
	protected boolean isLoaderEnabled() {
		return true;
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
	protected HistoryData doLoadData(Void[] params) {
		// The intent must carry a HistoryData under the "history" extra; its id is then used to
		// read that draw's detail rows.
		final HistoryData history = (HistoryData) getIntent().getExtras().getSerializable("history");
		final List<HistoryDetail> details = HistoryDetail.getHistoryDetailsByHistoryId(history.getId());
		// The details are attached to the same object, so populateData reads them back through
		// history.getDetails().
		history.setDetails(details);
		return history;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_drawdetail);
	}

	@Override
	protected void onLoadDataCompleted(HistoryData result) {
		findViews();
		formatViews();
		populateData(result);
	}

	private void findViews() {
		drawnNumbersPanel = (DrawnNumbersPanel) findViewById(R.id.drawDetail_drawnNumbersPanel);
		contentContainer = (LinearLayout) findViewById(R.id.drawDetail_container);
	}

	private void formatViews() {
		((ViewGroup.MarginLayoutParams) drawnNumbersPanel.getLayoutParams()).bottomMargin = AppContext.getDefaultMargin();
		// Horizontal padding only, so the table added later is inset from both sides but not from
		// the top or bottom.
		contentContainer.setPadding(AppContext.getDefaultMargin(), 0, AppContext.getDefaultMargin(), 0);
	}

	private void populateData(HistoryData history) {
		// 绘制开奖结果
		drawnNumbersPanel.populateData(history, true, true, false);

		// 添加表格
		final TableLayout table = new TableLayout(this);
		LayoutUtils.formatTable(this, table);
		// The table fills the container in both directions.
		final ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		table.setLayoutParams(params);
		// Stretching every column spreads the three columns over the full table width.
		table.setStretchAllColumns(true);

		// 表头
		TableRow row = new TableRow(this);
		// The header row uses the title colour. The first two header cells use table_line, and the
		// last uses table_line_bottom, the same pattern as ordinary body rows.
		final TextView titleLevel = LayoutUtils.createTableCell(this, "奖项", R.color.table_title, R.drawable.table_line);
		row.addView(titleLevel);
		final TextView titleCount = LayoutUtils.createTableCell(this, "中奖注数", R.color.table_title, R.drawable.table_line);
		row.addView(titleCount);
		final TextView titleAward = LayoutUtils.createTableCell(this, "每注金额", R.color.table_title, R.drawable.table_line_bottom);
		row.addView(titleAward);
		table.addView(row);

		// 表内容
		int period = history.getPeriod();
		// If the details are null, the loop never runs and only the header row is shown.
		for (int i = 0; history.getDetails() != null && i < history.getDetails().size(); i++) {
			final HistoryDetail detail = history.getDetails().get(i);
			// For periods above 14051, levels 7, 8, 17 and 18 get no row. For example, period
			// 14052 with level 7 is skipped, while period 14051 keeps it.
			if (period > 14051 && (detail.getLevel() == 7 || detail.getLevel() == 8 || detail.getLevel() == 17 || detail.getLevel() == 18)) {
				continue;
			}
			final String levelText = LotteryUtils.getAwardLevelText(this, detail.getLevel());
			final int count = detail.getCount();
			// The award is formatted with the default-locale NumberFormat, so 5000000 is shown as
			// "5,000,000" in an English locale.
			final String award = NumberFormat.getInstance().format(detail.getAward());

			row = new TableRow(this);
			TextView txtLevel, txtCount, txtAward;
			// The check uses the position in the full details list. The entry at the last index
			// gets table_line_right on its first two cells and no background (0) on its award
			// cell.
			if (i == history.getDetails().size() - 1) {
				txtLevel = LayoutUtils.createTableCell(this, levelText, R.color.table_title, R.drawable.table_line_right);
				txtCount = LayoutUtils.createTableCell(this, String.valueOf(count), R.color.text_content, R.drawable.table_line_right);
				txtAward = LayoutUtils.createTableCell(this, award, R.color.number_red, 0);
			} else {
				txtLevel = LayoutUtils.createTableCell(this, levelText, R.color.table_title, R.drawable.table_line);
				txtCount = LayoutUtils.createTableCell(this, String.valueOf(count), R.color.text_content, R.drawable.table_line);
				txtAward = LayoutUtils.createTableCell(this, award, R.color.number_red, R.drawable.table_line_bottom);
			}
			row.addView(txtLevel);
			row.addView(txtCount);
			row.addView(txtAward);
			table.addView(row);
		}
		// The table is added to the container once, after all rows are built.
		contentContainer.addView(table);
	}
}

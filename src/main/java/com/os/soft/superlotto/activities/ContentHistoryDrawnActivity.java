/*
 * Works out how a chosen set of red and blue numbers, optionally with dan lists, would have fared
 * across past draws, and shows the result. doLoadData reads the number lists from the intent
 * extras and gets per-issue hit counts from HistoryNumber. It turns each issue's hits into an
 * award level through LotteryUtils and adds up counts and prize money per level into a six-slot
 * array. onLoadDataCompleted then binds and pads the views, and populateData draws the numbers
 * dan-first in the ResultBallPanel. It also builds an eight-level award table with a totals row.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.HistoryDetail;
import com.os.soft.superlotto.beans.HistoryNumber;
import com.os.soft.superlotto.components.ResultBallPanel;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContentHistoryDrawnActivity extends OSContentBaseActivity<Void, Object[]> {
	// 数据键值
	protected static final String Data_Key_RedBalls = "red";
	protected static final String Data_Key_RedDanBalls = "reddan";
	protected static final String Data_Key_BlueBalls = "blue";
	protected static final String Data_Key_BlueDanBalls = "bluedan";

	// 控件
	private ResultBallPanel numbers;
	/**
	 * container receives the award table built in populateData; numbersContainer is only given
	 * padding.
	 */
	private LinearLayout container;
	private LinearLayout numbersContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.history_drawn);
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
	protected Object[] doLoadData(Void... params) {
		Bundle b = getIntent().getExtras();
		ArrayList<Integer> redNumbers = (ArrayList<Integer>) b.getSerializable(Data_Key_RedBalls);
		ArrayList<Integer> redDanBalls = (ArrayList<Integer>) b.getSerializable(Data_Key_RedDanBalls);
		ArrayList<Integer> blueNumbers = (ArrayList<Integer>) b.getSerializable(Data_Key_BlueBalls);
		ArrayList<Integer> blueDanBalls = (ArrayList<Integer>) b.getSerializable(Data_Key_BlueDanBalls);

		List<HashMap<String, String>> hits;
		// The two-argument overload is used only when both dan lists are absent; the four-argument
		// call dereferences both dan lists, so they must be supplied together.
		if (redDanBalls == null && blueDanBalls == null) {
			hits = HistoryNumber.getBallHitsInHistory(redNumbers.toArray(new Integer[0]), blueNumbers.toArray(new Integer[0]));
		} else {
			hits = HistoryNumber.getBallHitsInHistory(redNumbers.toArray(new Integer[0]), blueNumbers.toArray(new Integer[0]), redDanBalls.toArray(new Integer[0]), blueDanBalls.toArray(new Integer[0]));
		}

		long[] awardsCount = new long[8];
		long[] awardsMoney = new long[8];
		if (hits != null) {
			for (HashMap<String, String> h : hits) {
				// Each hit map carries its fields as strings; a missing key counts as 0, while a
				// non-numeric value throws NumberFormatException.
				int redHits = h.get("redhits") == null ? 0 : Integer.parseInt(h.get("redhits"));
				int blueHits = h.get("bluehits") == null ? 0 : Integer.parseInt(h.get("bluehits"));
				long issueId = h.get("id") == null ? 0 : Long.parseLong(h.get("id"));
				int period = h.get("period") == null ? 0 : Integer.parseInt(h.get("period"));

				// 中奖球
				int redDanHits = h.get("reddanhits") == null ? 0 : Integer.parseInt(h.get("reddanhits"));
				int blueDanHits = h.get("bluedanhits") == null ? 0 : Integer.parseInt(h.get("bluedanhits"));
				// Tuo hits are total hits minus dan hits, capped so dan plus tuo cannot exceed 5
				// red or 2 blue. Example: 2 red dan balls, redHits 6 and redDanHits 2 give 4 tuo
				// hits, capped to 3, so 5 red hits reach the level lookup.
				int redTuoHits = redHits - redDanHits;
				if (redDanBalls != null) {
					if (redTuoHits > 5 - redDanBalls.size()) {
						redTuoHits = 5 - redDanBalls.size();
					}
				}
				int blueTuoHits = blueHits - blueDanHits;
				if (blueDanBalls != null) {
					if (blueTuoHits > 2 - blueDanBalls.size()) {
						blueTuoHits = 2 - blueDanBalls.size();
					}
				}
				int awardLevel;
				// Issues with a period below 14052 are graded with getAwardLevel, later ones with
				// getAwardLevelNew.
				if(period < 14052)
				{
					awardLevel = LotteryUtils.getAwardLevel(redTuoHits + redDanHits, blueTuoHits + blueDanHits);					
				}
				else
				{
					awardLevel = LotteryUtils.getAwardLevelNew(redTuoHits + redDanHits, blueTuoHits + blueDanHits);
				}
								

				// Only levels 1 to 8 are tallied, stored at index level-1; any other returned
				// level is skipped.
				if (awardLevel > 0 && awardLevel < 9) {
					awardsCount[awardLevel - 1]++;

					// The prize for an issue is the amount stored for this level plus the one
					// stored for level+10. For example, a level 3 hit adds the entries for levels
					// 3 and 13 of that issue.
					int awardCash = HistoryDetail.getAwardByHistoryIdAndLevel(issueId, awardLevel);
					int additionalAward = HistoryDetail.getAwardByHistoryIdAndLevel(issueId, awardLevel + 10);
					awardsMoney[awardLevel - 1] += (awardCash + additionalAward);
				}
			}
		}

		// Slot order is fixed and read back by index in populateData: 0 red, 1 blue, 2 counts, 3
		// money, 4 red dan, 5 blue dan; the dan slots may be null.
		Object[] values = new Object[6];
		values[0] = redNumbers;
		values[1] = blueNumbers;
		values[2] = awardsCount;
		values[3] = awardsMoney;
		values[4] = redDanBalls;
		values[5] = blueDanBalls;
		return values;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_common_plandetail);
	}

	@Override
	protected void onLoadDataCompleted(Object[] result) {
		// findViews must run first because formatViews and populateData use the fields it sets.
		findViews();
		formatViews();
		populateData(result);
	}

	private void findViews() {
		this.numbers = (ResultBallPanel) findViewById(R.id.planDetail_numbers);
		this.container = (LinearLayout) findViewById(R.id.planDetail_container);
		this.numbersContainer = (LinearLayout) findViewById(R.id.planDetail_numbersContainer);
	}

	private void formatViews() {
		int padding = AppContext.getDefaultMargin();
		this.numbersContainer.setPadding(padding, padding, padding, padding);
	}

	private void populateData(Object[] result) {
		List<Integer> redNumbers = (List<Integer>) result[0];
		List<Integer> blueNumbers = (List<Integer>) result[1];
		List<Integer> redDanBalls = (List<Integer>) result[4];
		List<Integer> blueDanBalls = (List<Integer>) result[5];
		long[] awardsCount = (long[]) result[2];
		long[] awardsMoney = (long[]) result[3];

		// Empty lists stand in for absent dan lists, so the contains, sort, addAll and toArray
		// calls below also work for plain picks.
		if (redDanBalls == null) {
			redDanBalls = new ArrayList<Integer>(1);
		}
		if (blueDanBalls == null) {
			blueDanBalls = new ArrayList<Integer>(1);
		}
		
		// 分离拖码
		List<Integer> redTuoBalls = new ArrayList<Integer>();
		List<Integer> blueTuoBalls = new ArrayList<Integer>();
		// Tuo balls are the picked numbers not found in the matching dan list, kept in their
		// original order until sorted.
		for (Integer redNumber : redNumbers) {
			if (!redDanBalls.contains(redNumber)) {
				redTuoBalls.add(redNumber);
			}
		}
		for (Integer blueNumber : blueNumbers) {
			if (!blueDanBalls.contains(blueNumber)) {
				blueTuoBalls.add(blueNumber);
			}
		}
		
		// 合并乱序号码
		Collections.sort(redDanBalls);
		Collections.sort(redTuoBalls);
		Collections.sort(blueTuoBalls);
		
		// The lists from the result are cleared and refilled in place, dan first and then tuo.
		// Example: red 3,12,7,20,1 with red dan 12 becomes 12,1,3,7,20.
		redNumbers.clear();
		redNumbers.addAll(redDanBalls);
		redNumbers.addAll(redTuoBalls);
		
		blueNumbers.clear();
		blueNumbers.addAll(blueDanBalls);
		blueNumbers.addAll(blueTuoBalls);

		numbers.addBalls(redNumbers, blueNumbers, true);
		// Only the dan arrays are passed; the other two arguments are null.
		numbers.setHitBallsData(null, redDanBalls.toArray(new Integer[0]), null, blueDanBalls.toArray(new Integer[0]));


		TableLayout table = new TableLayout(this);
		LayoutUtils.formatTable(this, table);
		table.setStretchAllColumns(true);

		TableRow headersRow = new TableRow(this);
		TextView txtLevel = LayoutUtils.createTableCell(this, getString(R.string.page_historydrawn_awardlevel), R.color.table_title,
				R.drawable.table_line);
		headersRow.addView(txtLevel);
		TextView txtCount = LayoutUtils.createTableCell(this, getString(R.string.page_historydrawn_awardcount), R.color.table_title,
				R.drawable.table_line);
		headersRow.addView(txtCount);
		TextView txtPrize = LayoutUtils.createTableCell(this, getString(R.string.page_historydrawn_awardamount), R.color.table_title,
				R.drawable.table_line_bottom);
		headersRow.addView(txtPrize);
		table.addView(headersRow);

		long sumCount = 0;
		long sumMoney = 0;
		// One row per award level 1 to 8, with its text from LotteryUtils. Counts and money are
		// summed into the footer totals, and amounts use the default-locale NumberFormat.
		for (int i = 0; i < 8; i++) {
			String level = LotteryUtils.getAwardLevelText(this, i + 1);
			long count = awardsCount[i];
			long money = awardsMoney[i];

			NumberFormat format = NumberFormat.getInstance();
			String formatedAmount = format.format(money);

			sumCount += count;
			sumMoney += money;

			TableRow row = new TableRow(this);

			TextView txtItemLevel = LayoutUtils.createTableCell(this, level, R.color.table_title, R.drawable.table_line);
			row.addView(txtItemLevel);
			TextView txtItemCount = LayoutUtils
					.createTableCell(this, String.valueOf(count), R.color.text_content, R.drawable.table_line);
			row.addView(txtItemCount);
			TextView txtItemPrize = LayoutUtils.createTableCell(this, formatedAmount, R.color.number_red,
					R.drawable.table_line_bottom);
			row.addView(txtItemPrize);

			table.addView(row);
		}

		TableRow footersRow = new TableRow(this);
		TextView txtSum = LayoutUtils.createTableCell(this, getString(R.string.page_historydrawn_sum), R.color.table_title,
				R.drawable.table_line_right);
		footersRow.addView(txtSum);
		TextView txtSumCount = LayoutUtils.createTableCell(this, String.valueOf(sumCount), R.color.text_content,
				R.drawable.table_line_right);
		footersRow.addView(txtSumCount);
		// The last footer cell passes 0 as its background drawable, unlike the other cells.
		TextView txtSumMoney = LayoutUtils.createTableCell(this, NumberFormat.getInstance().format(sumMoney), R.color.number_red, 0);
		footersRow.addView(txtSumMoney);

		table.addView(footersRow);

		container.addView(table);

	}
}

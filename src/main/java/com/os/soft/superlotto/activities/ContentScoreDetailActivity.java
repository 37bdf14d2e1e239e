/*
 * Shows the scoring breakdown of one lottery plan passed in the intent extras. populateData splits
 * the plan's details by color and by the dan flag, puts the sorted numbers into the ball panel,
 * then reads them back from the panel to compute the plan's score basis and compare it with the
 * historical basis. Each non-final field of LotteryScoreBasis is found by reflection and becomes
 * one table row, followed by a row with the plan's total score. The title-bar right button opens a
 * help text screen.
 */
package com.os.soft.superlotto.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.Plan;
import com.os.soft.superlotto.beans.PlanDetail;
import com.os.soft.superlotto.components.ResultBallPanel;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryScoreBasis;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.os.soft.superlotto.utils.ParseUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContentScoreDetailActivity extends OSContentBaseActivity<Void, Void> {
	/**
	 * Extras key under which the caller stores a serializable Plan; nothing is shown if the plan
	 * is absent or has no details.
	 */
	public static final String Data_Key_Plan = "plan";

	/**
	 * Filled first by populateData, then read back for the red and blue balls that the plan's
	 * score basis is computed from.
	 */
	private ResultBallPanel numbers;
	private LinearLayout container;
	private LinearLayout numbersContainer;

	@Override
	protected boolean displayLeftLogo() {
		return false;
	}

	@Override
	protected boolean displayRightButton() {
		return true;
	}

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}
	
	@Override
	protected void initialRightButton(Button rightButton) {
		LayoutUtils.formatTitleButton(this, R.drawable.lt_btn_score_help_selector, rightButton);
		rightButton.setOnClickListener(new View.OnClickListener() {
			// Time of the last accepted click for this listener; it starts at 0 so the first click
			// always passes.
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				// A click is handled only if at least 800 ms have passed since the last accepted
				// one, e.g. accepted at 1000, ignored at 1500, accepted again at 1800.
				if (System.currentTimeMillis() - lastClick >= 800) {
					this.lastClick = System.currentTimeMillis();
					Bundle bundle = new Bundle();
					bundle.putSerializable(ContentTextAreaActivity.Data_Key_Title,
							getString(R.string.score_help));
					bundle.putSerializable(ContentTextAreaActivity.Data_Key_Content,
							getString(R.string.text_score_help));
					ActivityUtils.changeActivity(ContentScoreDetailActivity.this,
							ContentTextAreaActivity.class, bundle);
				}
			}
		});
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_common_plandetail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.plan_score);
		// findViews must run first, since formatViews and populateData use the fields it sets.
		findViews();
		formatViews();
		populateData();
	}

	private void formatViews() {
		int padding = AppContext.getDefaultMargin();
		this.numbersContainer.setPadding(padding, padding, padding, padding);
	}

	private void findViews() {
		this.numbers = (ResultBallPanel) findViewById(R.id.planDetail_numbers);
		this.container = (LinearLayout) findViewById(R.id.planDetail_container);
		this.numbersContainer = (LinearLayout) findViewById(R.id.planDetail_numbersContainer);
	}

	private void populateData() {
		Bundle bundle = this.getIntent().getExtras();
		Plan plan = (Plan) bundle.getSerializable(Data_Key_Plan);
		if (plan != null && plan.getPlanDetails() != null) {
			List<Integer> redtuoballs = new ArrayList<Integer>();
			List<Integer> bluetuoballs = new ArrayList<Integer>();
			List<Integer> reddanballs = new ArrayList<Integer>();
			List<Integer> bluedanballs = new ArrayList<Integer>();
			for (PlanDetail detail : plan.getPlanDetails()) {
				// Color matching ignores case; details whose color is neither red nor blue are
				// left out of the panel.
				String color = detail.getColor().toLowerCase();
				if (color.equals("red")) {
					if (detail.isDan())
						reddanballs.add(detail.getNumber());
					else
						redtuoballs.add(detail.getNumber());
				}

				else if (color.equals("blue")) {
					if (detail.isDan())
						bluedanballs.add(detail.getNumber());
					else
						bluetuoballs.add(detail.getNumber());
				}
			}

			List<Integer> redballs = new ArrayList<Integer>();
			List<Integer> blueballs = new ArrayList<Integer>();

			// Each group is sorted so the panel shows dan numbers first, ascending, then tuo
			// numbers, ascending; e.g. red dan [7, 3] and tuo [20, 1] give [3, 7, 1, 20].
			Collections.sort(reddanballs);
			Collections.sort(bluedanballs);
			Collections.sort(redtuoballs);
			Collections.sort(bluetuoballs);

			redballs.addAll(reddanballs);
			redballs.addAll(redtuoballs);
			blueballs.addAll(bluedanballs);
			blueballs.addAll(bluetuoballs);

			this.numbers.addBalls(redballs, blueballs, true);
			// Only the sorted dan numbers of each color go in as hit data, in the second and
			// fourth arguments; the other two slots are null.
			this.numbers.setHitBallsData(null, reddanballs.toArray(new Integer[0]), null,
					bluedanballs.toArray(new Integer[0]));

			TableLayout table = new TableLayout(this);
			LayoutUtils.formatTable(this, table);
			table.setStretchAllColumns(true);
			TableRow row = new TableRow(this);
			TextView titleIndex = LayoutUtils.createTableCell(this,
					getString(R.string.page_scoredetail_score_basis_index), R.color.table_title,
					R.drawable.table_line);
			row.addView(titleIndex);
			TextView titlePlan = LayoutUtils.createTableCell(this,
					getString(R.string.page_scoredetail_score_basis_plan), R.color.table_title,
					R.drawable.table_line);
			row.addView(titlePlan);
			TextView titleHistory = LayoutUtils.createTableCell(this,
					getString(R.string.page_scoredetail_score_basis_hist), R.color.table_title,
					R.drawable.table_line_bottom);
			row.addView(titleHistory);
			table.addView(row);

			LotteryScoreBasis basis = LotteryScoreBasis.getHistoricalBasis();
			// Scores come from the balls read back from the panel, not from the local lists, so
			// they match what is displayed.
			LotteryScoreBasis basisInstance = LotteryScoreBasis.computeScoreBasis(
					this.numbers.getBalls(Color.RED), this.numbers.getBalls(Color.BLUE));
			// Rows follow the order getDeclaredFields returns, which the JVM does not guarantee to
			// be declaration order.
			Field[] totalFields = LotteryScoreBasis.class.getDeclaredFields();
			for (Field field : totalFields) {
				// Only non-final fields are score indexes
				if ((field.getModifiers() & Modifier.FINAL) == 0) {
					// The row label is derived from the field name by ParseUtil.parseFlagColumn
					// with this resource-name prefix.
					String basisName = ParseUtil.parseFlagColumn(field.getName(),
							"page_scoredetail_score_basis_name");
					// Starting empty means a failed reflective read still yields a row with blank
					// score cells; if only the historical read fails, the plan score is kept.
					String planScore = "";
					String historyScore = "";
					try {
						// Two decimal places, e.g. 0.5f becomes "0.50".
						planScore = String.format(Locale.CHINA, "%1$3.2f",
								field.getFloat(basisInstance));
						historyScore = String.format(Locale.CHINA, "%1$3.2f", field.getFloat(basis));
					} catch (IllegalArgumentException e) {
						Log.e(getClass().getSimpleName(), "获取方案评分详细失败。", e);
					} catch (IllegalAccessException e) {
						Log.e(getClass().getSimpleName(), "获取方案评分详细失败。", e);
					}
					row = new TableRow(this);
					TextView txtBasis = LayoutUtils.createTableCell(this, basisName,
							R.color.table_title, R.drawable.table_line);
					row.addView(txtBasis);
					TextView txtPlan = LayoutUtils.createTableCell(this, planScore,
							R.color.number_red, R.drawable.table_line);
					row.addView(txtPlan);
					TextView txtHistory = LayoutUtils.createTableCell(this, historyScore,
							R.color.text_content, R.drawable.table_line_bottom);
					row.addView(txtHistory);
					table.addView(row);
				}
			}
			// Closing full-width cell with the plan's total score, formatted by
			// LotteryUtils.formatScore into the lt_char_fen string; it passes 0 where other cells
			// pass a line drawable.
			TextView txtScore = LayoutUtils.createTableCell(this,
					getString(R.string.lt_char_fen, LotteryUtils.formatScore(plan.getScore())),
					R.color.text_content, 0);
			txtScore.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			table.addView(txtScore);
			((ViewGroup.MarginLayoutParams) txtScore.getLayoutParams()).rightMargin = AppContext
					.getDefaultBorderWidth();
			((ViewGroup.MarginLayoutParams) txtScore.getLayoutParams()).bottomMargin = AppContext
					.getDefaultBorderWidth();
			this.container.addView(table);
		}
	}
}

/*
 * Shows saved forecast plans grouped under their draw periods in an expandable list, and lets the
 * user delete or cart selected plans or clear them all. doLoadData fetches the draw histories and
 * the plans, adds a placeholder history for each plan period that has no draw, and sorts periods
 * newest first. onLoadDataCompleted then finds the views, styles them, builds the adapter and
 * wires the listeners, in that order, because the listeners use the adapter and the operation bar.
 * Each click handler ignores clicks that come within 500 ms of its last accepted click.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.CustomDialog;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.adapters.ForecastHistoryExpandableListAdapter;
import com.os.soft.superlotto.beans.ForecastPlan;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.PeriodInfo;
import com.os.soft.superlotto.components.OperationBar;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.dialogs.OSDialogFactory;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads with no parameters; the result is a two-element array of the history list and the plan
 * list.
 */
public class ContentForecastHistoryActivity extends
		OSContentBaseActivity<Void, Object[]> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(R.string.forecast_history);

	}

	/**
	 * These stay null until onLoadDataCompleted runs findViews and populateData, so the listeners
	 * must not touch them before loading finishes.
	 */
	private ExpandableListView listView;
	private OperationBar operationBar;
	private ForecastHistoryExpandableListAdapter adapter;
	private TextView emptyPlaceholder;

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
		return true;
	}

	@Override
	protected void initialRightButton(final Button rightButton) {

		LayoutUtils.formatTitleButton(this, R.drawable.lt_btn_clear_selector,
				rightButton);
		rightButton.setOnClickListener(new View.OnClickListener() {

			private long lastClick = 0;

			@Override
			public void onClick(View v) {

				// lastClick starts at 0, so the first click always passes; a second click 300 ms
				// later is dropped.
				if (System.currentTimeMillis() - lastClick >= 500) {
					lastClick = System.currentTimeMillis();

					if (listView != null) {
						ExpandableListAdapter listAdapter = listView
								.getExpandableListAdapter();
						// With no adapter or no rows there is nothing to clear, so no confirm
						// dialog is opened.
						if (listAdapter == null || listAdapter.isEmpty()) {
							return;
						}

						ForecastHistoryExpandableListAdapter adapter = (ForecastHistoryExpandableListAdapter) listView
								.getExpandableListAdapter();
						Bundle bundle = new Bundle();
						bundle.putString("notify_title",
								getString(R.string.btn_clear));
						bundle.putString("notify_message",
								getString(R.string.msg_forecasthistory_clear_confirm));

						// The listener goes into the Bundle as a Serializable and receives the
						// adapter directly. The dialog is attached only after it is created from
						// that bundle.
						ConfirmClearListner listner = new ConfirmClearListner();
						listner.setAdapter(adapter);

						bundle.putSerializable("dialog--oklistner", listner);
						CustomDialog dialog = OSDialogFactory.getInstance()
								.createDialog(
										(AbstractBaseActivity) AppContext.activeActivity,
										OSDialogFactory.DialogId.Confirm_Dialog,
										bundle);
						listner.setDialog(dialog);
					}

				}

			}
		});

	}

	@Override
	protected Object[] doLoadData(final Void[] params) {

		List<HistoryData> histories = HistoryData.getHistoriesWithForecast();
		List<ForecastPlan> forecastHistories = ForecastPlan
				.getForecastPlans();
		// 由于将以开奖作为预测的界限，导致部分预测没有开奖数据，需要将数据空，
		// 追加历史开奖数据，以展示所有预测信息。

		tryAddMissingHistories(histories, forecastHistories);

		return new Object[] { histories, forecastHistories };
	}

	private void tryAddMissingHistories(List<HistoryData> histories,
			List<ForecastPlan> forecastHistories) {

		// planPeriod skips the search for a plan whose period matches the plan just before it. For
		// plan periods 105, 105, 104 and histories {104}, the first 105 is not found and gets a
		// placeholder, the second 105 is skipped, and 104 is found.
		int planPeriod = -1;
		PeriodInfo currentPeriodInfo = OnlineDataManager.getCurrentPeriodInfo(false);
		for (ForecastPlan plan : forecastHistories) {

			if (planPeriod != plan.getPeriod()) {
				planPeriod = plan.getPeriod();
				boolean found = false;
				for (HistoryData history : histories) {
					if (plan.getPeriod() == history.getPeriod()) {
						found = true;
						break;
					}
				}
				if (!found) {
					HistoryData fakeHistory = new HistoryData();
					fakeHistory.setPeriod(plan.getPeriod());
					histories.add(fakeHistory);
					// Only a placeholder for the current online period gets a draw date; other
					// placeholders carry just their period.
					if(currentPeriodInfo != null && currentPeriodInfo.getPeriod() == plan.getPeriod()){
						fakeHistory.setOpendate(currentPeriodInfo.getDrawDate());
					}
				}

			}
		}

		// Sorts newest period first, with null entries ahead of the rest. For periods 104 and 105,
		// compare(104, 105) returns 105 - 104 = 1, so 105 comes first.
		Collections.sort(histories, new Comparator<HistoryData>() {

			@Override
			public int compare(HistoryData object1, HistoryData object2) {
				return object1 == null && object2 == null ? 0
						: object1 == null ? -1
								: object2 == null ? 1 : object2.getPeriod()
										- object1.getPeriod();
			}
		});

	}

	@Override
	protected View getContentView() {
		return this.inflateView(R.layout.lt_page_forecasthistory);
	}

	@Override
	protected void onLoadDataCompleted(final Object[] resultData) {
		// Views must be found before they are formatted, and the adapter must exist before
		// setEventListeners registers on it.
		findViews();
		formatViews();
		populateData(resultData);
		setEventListeners();

	}

	private void setEventListeners() {

		adapter.setOnItemCheckedChangeListener(new ForecastHistoryExpandableListAdapter.OnItemCheckedChangeListener() {

			@Override
			public void onItemCheckedChanged(final boolean checked) {
				// The bar's visibility follows whatever checked state the adapter reports.
				operationBar.setVisibility(checked ? View.VISIBLE : View.GONE);
			}

		});

		operationBar.setLeftOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(final View v) {
				if (System.currentTimeMillis() - lastClick < 500) {
					return;
				}
				lastClick = System.currentTimeMillis();

				// Removes the selected plans from storage first, then from the adapter, which
				// still holds the selection when getSelectedPlans is called.
				ForecastPlan.delete(adapter.getSelectedPlans());
				adapter.deleteSelected();
			}

		});

		operationBar.setRightOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(final View v) {
				if (System.currentTimeMillis() - lastClick < 500) {
					return;
				}
				lastClick = System.currentTimeMillis();

				// Hands the currently selected plans to the cart helper; the selection itself is
				// left unchanged here.
				LotteryUtils.tryAddToLotteryCart(
						ContentForecastHistoryActivity.this,
						adapter.getSelectedPlans());

			}

		});
	}

	private void populateData(final Object[] resultData) {

		adapter = new ForecastHistoryExpandableListAdapter(this,
				(List<HistoryData>) resultData[0],
				(List<ForecastPlan>) resultData[1]);
		listView.setAdapter(adapter);
		// The adapter was just created, so it is never null here. Group 0 is the newest period
		// after the sort in tryAddMissingHistories.
		if (adapter != null && !adapter.isEmpty()) {
			listView.expandGroup(0);
			this.operationBar.setVisibility(View.VISIBLE);
		}
	}

	private void formatViews() {
		int margin = AppContext.getDefaultMargin();
		// The bar starts hidden, and populateData shows it only when the list has data.
		this.operationBar.setVisibility(View.GONE);

		LayoutUtils.formatListView(this, listView);

		LayoutUtils.formatEmptyPlaceholder(this, emptyPlaceholder,
				getString(R.string.page_forecasthistory_nodata));
		// The placeholder text appears in place of the list whenever the adapter is empty.
		listView.setEmptyView(emptyPlaceholder);

		operationBar.setContainerBackGround(this.getResources().getDrawable(
				R.drawable.lt_common_opertionbar_bg_layer));

		operationBar.setPadding(margin, margin, margin, margin);
		// The height is the screen-scaled width of 64 plus the top and bottom margins.
		operationBar.setHeight(ScreenAdapter.getInstance().ComputeWidth(64)
				+ margin * 2);

		operationBar.setLeftButtonMargin(0, 0, AppContext.getDefaultMargin()
				* 2, 0);
		operationBar.setRightButtonMargin(AppContext.getDefaultMargin() * 2, 0,
				0, 0);
		operationBar.setRightButtonBackGround(R.drawable.lt_common_bg_red_selector);
		operationBar.setRightButtonTextColor(this.getResources()
				.getColorStateList(R.color.txt_magnet_selector));
	}

	private void findViews() {
		listView = (ExpandableListView) this
				.findViewById(R.id.forecastHistory_expandable_list_view);
		this.operationBar = (OperationBar) this
				.findViewById(R.id.forecastHistory_operationBar);

		this.emptyPlaceholder = (TextView) this
				.findViewById(R.id.forecastHistory_empty_placeholder);

	};

	/**
	 * Acts as the OK handler of the clear-confirm dialog. As an inner class, it reaches the
	 * activity's operation bar through the outer instance.
	 */
	public class ConfirmClearListner implements View.OnClickListener,
			Serializable {

		private static final long serialVersionUID = 1L;

		private ForecastHistoryExpandableListAdapter adapter;

		private CustomDialog dialog;
		private long lastClick = 0;

		@Override
		public void onClick(final View v) {
			if (System.currentTimeMillis() - lastClick < 500) {
				return;
			}
			lastClick = System.currentTimeMillis();

			// 执行清空操作
			ForecastPlan.clear();
			// Stored plans are cleared before the adapter, then the bar is hidden, since nothing
			// is left to select.
			adapter.clear();

			ContentForecastHistoryActivity.this.operationBar
					.setVisibility(View.GONE);

			// dialog stays null until setDialog is called, and in that case only the data is
			// cleared.
			if (dialog != null) {
				dialog.getDialog().dismiss();
			}
		}

		public void setAdapter(final ForecastHistoryExpandableListAdapter adapter) {
			this.adapter = adapter;
		}

		public void setDialog(final CustomDialog dialog) {
			this.dialog = dialog;
		}
	}
}

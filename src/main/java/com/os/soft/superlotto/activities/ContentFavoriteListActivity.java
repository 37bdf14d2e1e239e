/*
 * Shows the user's favorite plans in a checkable list. doLoadData reads the favorite plans, then
 * onLoadDataCompleted finds the views, hides the operation bar, sets the adapter and wires the
 * listeners. The bar starts hidden and is shown if the list has any plans. After that it follows
 * the adapter's checked-item callback. Its left button deletes the selected plans from storage and
 * from the adapter; its right button passes them to LotteryUtils.tryAddToLotteryCart. Each button
 * ignores clicks within 500 ms of its own last accepted click.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.os.soft.superlotto.R;
import com.os.soft.superlotto.adapters.FavoriteListAdapter;
import com.os.soft.superlotto.beans.Plan;
import com.os.soft.superlotto.components.OperationBar;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

import java.util.List;

/**
 * 收藏列表页的内容包装类
 * 
 */
public class ContentFavoriteListActivity extends OSContentBaseActivity<Void, List<Plan>> {

	private ListView listView;
	private FavoriteListAdapter adapter;
	private TextView emptyPlaceholder;
	private OperationBar operationBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.favorite_list);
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
	protected List<Plan> doLoadData(Void[] params) {
		return Plan.getFavoritePlans();
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_favoritelist);
	}

	@Override
	protected void onLoadDataCompleted(List<Plan> result) {
		findViews();
		formatViews();
		populateData(result);
		setEventListeners();
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.favoriteList_listView);
		operationBar = (OperationBar) findViewById(R.id.favoriteList_operationBar);
		emptyPlaceholder = (TextView) findViewById(R.id.favoriteList_empty_placeholder);
	}

	private void formatViews() {
		// Hidden until populateData finds at least one plan.
		operationBar.setVisibility(View.GONE);
		LayoutUtils.formatListView(this, listView);
		LayoutUtils.formatEmptyPlaceholder(this, emptyPlaceholder, getString(R.string.page_favoritelist_nodata));
		listView.setEmptyView(emptyPlaceholder);
	}

	private void populateData(List<Plan> plans) {
		adapter = new FavoriteListAdapter(this, plans);
		listView.setAdapter(adapter);
		// The bar is shown when the list starts non-empty; later changes come from the
		// checked-state callback.
		if (adapter != null & !adapter.isEmpty()) {
			operationBar.setVisibility(View.VISIBLE);
		}
	}

	private void setEventListeners() {
		adapter.setOnItemCheckedChangeListener(new FavoriteListAdapter.OnItemCheckedChangeListener() {
			@Override
			public void onItemCheckedChanged(boolean hasCheckedItem) {
				// Shows the bar while at least one item is checked and hides it once none are.
				operationBar.setVisibility(hasCheckedItem ? View.VISIBLE : View.GONE);
			}
		});

		operationBar.setLeftOnClickListener(new View.OnClickListener() {
			// Each listener keeps its own lastClick, so the two buttons are throttled
			// independently.
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= 500) {
					lastClick = System.currentTimeMillis();
					// The selected plans are read and deleted from storage before deleteSelected
					// updates the adapter.
					Plan.deleteFavoritePlans(adapter.getSelectedPlans());
					adapter.deleteSelected();
				}
			}
		});

		operationBar.setRightOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= 500) {
					lastClick = System.currentTimeMillis();
					// The current selection is passed on without being cleared or deleted.
					LotteryUtils.tryAddToLotteryCart(ContentFavoriteListActivity.this, adapter.getSelectedPlans());
				}
			}
		});
	}
}

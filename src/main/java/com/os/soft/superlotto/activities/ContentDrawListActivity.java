/*
 * Lists past draws and lets the user search, refresh and page through them. doLoadData reads the
 * latest locally stored period into latestPeriod and returns all stored histories, taking at least
 * about 200 ms. onLoadDataCompleted then finds and formats the views, gives the list to a
 * DrawInfoListAdapter and wires the listeners. Search, pull-to-refresh and load-more each start an
 * AsyncTask whose onPostExecute replaces or extends the adapter's data and then ends the list's
 * refresh or loading state. The operation bar opens the latest notice in ContentTextAreaActivity
 * or opens the trend chart, and Back asks for confirmation before exiting.
 */
package com.os.soft.superlotto.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.adapters.DrawInfoListAdapter;
import com.os.soft.superlotto.beans.ForecastNews;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.components.OperationBar;
import com.os.soft.superlotto.components.PullToRefreshListView;
import com.os.soft.superlotto.components.SearchPanel;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.dialogs.OSDialogFactory;
import com.os.soft.superlotto.listeners.OnExitListener;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;

import java.util.List;

/**
 * 开奖信息的内容包装类
 * 
 */
public class ContentDrawListActivity extends OSContentBaseActivity<Void, List<HistoryData>> {

	private PullToRefreshListView listView;
	private DrawInfoListAdapter adapter;
	private TextView emptyPlaceholder;
	private SearchPanel searchPanel;
	private OperationBar operationBar;
	/**
	 * Set in doLoadData from local data; OnSearch rejects any period greater than this one.
	 */
	private int latestPeriod;
	private OnExitListener onExitListener;
	/**
	 * Time of the last accepted Back press, used to ignore repeats within 500 ms.
	 */
	private long lastClick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lt_tab_button_drawinfo);
		this.onExitListener = new OnExitListener(this);

	}

	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}

	@Override
	protected boolean displayLeftLogo() {
		return true;
	}

	@Override
	protected boolean displayRightButton() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// With lastClick at 10000, a press at 10300 is ignored and a press at 10500 opens the
		// dialog. This keeps a quick double press from stacking two confirm dialogs.
		if (System.currentTimeMillis() - lastClick >= 500) {
			lastClick = System.currentTimeMillis();
			final Bundle bundle = new Bundle();
			bundle.putString("notify_title", getString(R.string.common_exit));
			bundle.putString("notify_message", getString(R.string.msg_exit_confirm));
			// The OnExitListener created in onCreate is passed as the dialog's listener.
			OSDialogFactory.getInstance().createDialog(this, OSDialogFactory.DialogId.Confirm_Dialog, bundle, this.onExitListener);
		}
	}

	@Override
	protected List<HistoryData> doLoadData(Void[] params) {
		final long startTime = System.currentTimeMillis();
		final String latestLocalPeriodString = HistoryData.getLatestLocalPeriodString();
		// The stored period string must parse as an int, or parseInt throws NumberFormatException.
		this.latestPeriod = Integer.parseInt(latestLocalPeriodString);
		// If reading took 50 ms, the thread sleeps the remaining 150 ms, so this step lasts at
		// least about 200 ms in all.
		if (System.currentTimeMillis() - startTime < 200) {
			try {
				Thread.sleep(200 - (System.currentTimeMillis() - startTime));
			} catch (InterruptedException e) {
				Log.d("ContentDrawListActivity:doLoadData", "线程休眠报错");
			}
		}
		// Passes Integer.MAX_VALUE as the period argument; LoadingMoreTask makes the same call
		// with the last shown period instead.
		return HistoryData.getHistories(Integer.MAX_VALUE);
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_drawinfo);
	}

	@Override
	protected void onLoadDataCompleted(List<HistoryData> result) {
		findViews();
		formatViews();
		populateData(result);
		setEventListeners();
	}

	private void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.drawinfo_listView);
		emptyPlaceholder = (TextView) findViewById(R.id.drawinfo_empty_placeholder);
		searchPanel = (SearchPanel) findViewById(R.id.draw_search);
		operationBar = (OperationBar) findViewById(R.id.drawinfo_operationBar);
	}

	private void formatViews() {
		final int defaultMargin = AppContext.getDefaultMargin();
		final int defaultPadding = AppContext.getDefaultPadding();
		// listView
		LayoutUtils.formatListView(this, listView);
		LayoutUtils.formatEmptyPlaceholder(this, emptyPlaceholder, getString(R.string.page_drawinfo_nodata));
		listView.setEmptyView(emptyPlaceholder);
		// 查询栏
		((ViewGroup.MarginLayoutParams) searchPanel.getLayoutParams()).topMargin = defaultMargin;
		((ViewGroup.MarginLayoutParams) searchPanel.getLayoutParams()).bottomMargin = defaultPadding * 3;
		((ViewGroup.MarginLayoutParams) searchPanel.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(64);
		// Number-only input plus a five-character LengthFilter keeps the entry in step with the
		// five-digit check in OnSearch.
		searchPanel.setInputType(InputType.TYPE_CLASS_NUMBER);
		final InputFilter fileter[] = new InputFilter[1];
		fileter[0] = new InputFilter.LengthFilter(5);
		searchPanel.setFilters(fileter);
		// 操作栏
		operationBar.setContainerBackGround(getResources().getDrawable(R.drawable.lt_common_opertionbar_bg_layer));

		operationBar.setPadding(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
		// The bar's height is the 64-unit scaled button height plus one margin above and one
		// below, matching the padding set just before.
		operationBar.setHeight(ScreenAdapter.getInstance().ComputeWidth(64) + defaultMargin * 2);
		operationBar.setLeftButtonMargin(0, 0, AppContext.getDefaultMargin() * 2, 0);
		operationBar.setRightButtonMargin(AppContext.getDefaultMargin() * 2, 0, 0, 0);
		operationBar.setRightButtonBackGround(R.drawable.lt_common_bg_red_selector);
		operationBar.setRightButtonTextColor(getResources().getColorStateList(R.color.txt_magnet_selector));
	}

	private void populateData(List<HistoryData> histories) {
		adapter = new DrawInfoListAdapter(this, histories);
		listView.setAdapter(adapter);
	}

	private void setEventListeners() {
		// 查询面板各个点击事件
		searchPanel.setOnSearchListener(new SearchPanel.OnSearchListener() {
			@Override
			public void OnSearch() {
				final String keyword = searchPanel.getEditTextText();
				// Only exactly five digits pass: "1234" or "12a45" shows the invalid-input toast.
				final boolean isNumber = keyword.matches("^\\d{5}$");
				// 判断是否是5位数字
				if (isNumber) {
					// 输入的期数不能大于最近一期的开奖期数
					final int keywordInt = Integer.parseInt(keyword);
					// With latestPeriod 14060, the keyword 14061 shows the not-found toast, while
					// 14060 starts a search.
					if (latestPeriod < keywordInt) {
						AndroidUtils.Toast(getString(R.string.page_drawinfo_notfountdata));
					} else {
						final SearchTask task = new SearchTask();
						task.execute(keyword);
					}
				} else {
					AndroidUtils.Toast(getString(R.string.page_drawinfo_invalid_nodata));
				}

			}
		});
		// 开奖信息列表事件
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				final RefreshTask task = new RefreshTask();
				task.execute();
			}
		});
		listView.setOnLoadingMoreListener(new PullToRefreshListView.OnLoadingMoreListener() {
			@Override
			public void onLoadingMore() {
				final LoadingMoreTask task = new LoadingMoreTask();
				task.execute();
			}
		});

		// 最新公告
		operationBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks up the notice stored under type "99".
				final ForecastNews news = ForecastNews.getNewsByType("99");
				if (news == null) {
					AndroidUtils.Toast(R.string.page_drawInfo_empty_notice);
					return;
				}
				final String newsIdString = Long.toString(news.getId());
				// The notice is opened only if it exists and its id is positive; otherwise the
				// empty-notice toast is shown and the click ends.
				if (AlgorithmicUtils.isEmpty(newsIdString) || "0".equals(newsIdString)) {
					AndroidUtils.Toast(R.string.page_drawInfo_empty_notice);
					return;
				}
				if (AlgorithmicUtils.isEmpty(news) || news.getId() <= 0) {
					AndroidUtils.Toast(R.string.page_drawInfo_empty_notice);
					return;
				}
				final Bundle bundle = new Bundle();
				int typetitle = R.string.notice_default_title;
				bundle.putSerializable(ContentTextAreaActivity.Data_Key_Title, getResources().getString(typetitle));
				// The detail text is built from one format string filled with the notice's title,
				// modification time and content, in that order.
				String contentString = getResources().getString(R.string.page_notice_detail_content, news.getTitle(), news.getModify(),
						news.getContent());
				bundle.putSerializable(ContentTextAreaActivity.Data_Key_Content, contentString);
				// The notice type is parsed as an int to choose the header image.
				int imageSrc = getImageSrc(Integer.valueOf(news.getType()));
				bundle.putSerializable(ContentTextAreaActivity.Data_Key_Top_Image, imageSrc);
				bundle.putSerializable(ContentTextAreaActivity.Data_Key_Link, news.getLink());
				ActivityUtils.changeActivity(ContentDrawListActivity.this, ContentTextAreaActivity.class, bundle);
			}
		});
		// 走势图
		operationBar.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.changeActivity(ContentDrawListActivity.this, ContentTrendChartActivity.class);
			}
		});
	}

	private int getImageSrc(int type) {
		final Integer[] drawableArray = new Integer[] { R.drawable.lt_page_forecastint_type_1, R.drawable.lt_page_forecastint_type_2,
				R.drawable.lt_page_forecastint_type_3 };
		// Types 1 to 3 select the three drawables by position, and anything larger falls back to
		// the type 1 image. For example, type 2 gives type_2 and type 99 gives type_1.
		return (type <= drawableArray.length) ? drawableArray[type - 1] : R.drawable.lt_page_forecastint_type_1;
	}

	private class SearchTask extends AsyncTask<String, Void, List<HistoryData>> {

		@Override
		protected List<HistoryData> doInBackground(String... params) {
			List<HistoryData> histories;
			// An empty keyword reloads every history; otherwise only histories matching that
			// period are loaded.
			if (AlgorithmicUtils.isEmpty(params[0])) {
				histories = HistoryData.getHistories(Integer.MAX_VALUE);
			} else {
				final int period = Integer.valueOf(params[0]);
				histories = HistoryData.getHistoriesByPeriod(period);
			}
			return histories;
		}

		@Override
		protected void onPostExecute(List<HistoryData> result) {
			if (adapter != null) {
				adapter.refreshData(result);
			}
			// Ends the list's refresh state once the search results have replaced the adapter's
			// data.
			listView.onRefreshComplete();
		}

	}

	private class RefreshTask extends AsyncTask<Void, Void, List<HistoryData>> {
		@Override
		protected List<HistoryData> doInBackground(Void... params) {
			List<HistoryData> result = null;
			// If the adapter is still null (initial load not finished), nothing is fetched and the
			// result stays null.
			if (adapter != null) {
				// Newer histories are fetched and the current-period info is updated before the
				// local list is read again, so the returned list includes any rows just stored.
				HistoryData.tryRetriveAndProcessLaterHistories(ContentDrawListActivity.this);
				OnlineDataManager.getCurrentPeriodInfo(true);
				result = HistoryData.getHistories(Integer.MAX_VALUE);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<HistoryData> result) {
			if (adapter != null) {
				adapter.refreshData(result);
			}
			listView.onRefreshComplete();
		}
	}

	private class LoadingMoreTask extends AsyncTask<Void, Void, List<HistoryData>> {
		@Override
		protected List<HistoryData> doInBackground(Void... params) {
			List<HistoryData> result = null;
			if (adapter != null) {
				// The last shown item's period becomes the bound for the next page. If that item
				// is not a HistoryData, the result stays null.
				final Object item = adapter.getItem(adapter.getCount() - 1);
				if (item instanceof HistoryData) {
					final int period = ((HistoryData) item).getPeriod();
					result = HistoryData.getHistories(period);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<HistoryData> result) {
			if (adapter != null) {
				// New rows are appended to the existing data rather than replacing it, and then
				// the list's loading-more state is ended.
				adapter.appendData(result);
			}
			listView.onLoadingMoreComplete();
		}
	}
}

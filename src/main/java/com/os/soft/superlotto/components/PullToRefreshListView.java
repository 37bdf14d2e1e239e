/*
 * A ListView with a pull-down refresh header and a load-more footer. onTouchEvent tracks how far
 * the finger drags while the list is at its top, and showState drives four states (done, pull,
 * release, refreshing) by changing the header's top padding. Lifting the finger in the release
 * state calls the refresh listener, and the owner must then call onRefreshComplete to hide the
 * header. Loading more starts when scrolling stops with the last row visible and no refresh
 * running; the owner must call onLoadingMoreComplete afterwards, or further loads stay blocked.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.os.soft.superlotto.R;

/**
 * 下拉刷新、滚动到底部加载更多的列表。
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadingMoreListener {
		void onLoadingMore();
	}

	private static final int State_Done = 0;
	private static final int State_Pull = 1;
	private static final int State_Release = 2;
	private static final int State_Refreshing = 3;

	/**
	 * Set only through showState, so the header's padding, icon and text always match it.
	 */
	private int state = State_Done;
	/**
	 * True from startLoadingMore until onLoadingMoreComplete; it keeps a second load from starting
	 * meanwhile.
	 */
	private boolean loadingMore = false;
	/**
	 * -1 means there is no drag anchor. An anchor is set only while the first row is visible.
	 */
	private float startY = -1;

	private View header;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private TextView headerText;
	private int headerHeight;

	private ProgressBar footerProgress;
	private TextView footerText;

	private OnRefreshListener onRefreshListener;
	private OnLoadingMoreListener onLoadingMoreListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		header = inflater.inflate(R.layout.lt_common_pull_to_refresh_header, this, false);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		// Measuring with UNSPECIFIED gives the header's natural height before any layout;
		// showState needs this height to hide the header with a negative top padding.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// Starts hidden: a visible height of 0 gives the header a padding of -headerHeight.
		showState(State_Done, 0);
		// Header and footer are added as non-selectable rows.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.lt_common_pull_to_refresh_footer, this, false);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_refresh_footer_progressBar);
		footerText = (TextView) footer.findViewById(R.id.pull_to_refresh_footer_text);
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.componen_ptrlistview_loadmore);
		addFooterView(footer, null, false);

		// 停止滚动时若已到底部，加载更多
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header and footer, so a last visible position of
				// getCount() - 1 means the footer row itself is showing.
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoadingMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadingMoreListener(OnLoadingMoreListener onLoadingMoreListener) {
		this.onLoadingMoreListener = onLoadingMoreListener;
	}

	/**
	 * 刷新完成，收起列表头
	 */
	public void onRefreshComplete() {
		showState(State_Done, 0);
	}

	/**
	 * 加载更多完成
	 */
	public void onLoadingMoreComplete() {
		loadingMore = false;
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.componen_ptrlistview_loadmore);
	}

	private void startLoadingMore() {
		// No load starts while one is running, during a refresh, or when no listener is set.
		if (!loadingMore && state != State_Refreshing && onLoadingMoreListener != null) {
			loadingMore = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText(R.string.component_ptrlistview_refreshing);
			onLoadingMoreListener.onLoadingMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only begin when the list is at its top; otherwise the drag is plain
			// scrolling.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags are ignored while refreshing, so the header stays fully shown.
			if (state == State_Refreshing) {
				break;
			}
			// A drag that began mid-list becomes a pull once the list has scrolled up to its first
			// row.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// 下拉距离的一半作为列表头露出的高度
				int distance = (int) ((ev.getY() - startY) / 2);
				if (distance > 0) {
					// For example, with a 100 px header, a 150 px drag gives distance 75 and Pull,
					// while a 220 px drag gives 110, which is at least 100, so Release.
					showState(distance >= headerHeight ? State_Release : State_Pull, distance);
				} else if (state != State_Done) {
					showState(State_Done, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// A refresh starts only when the finger lifts in Release with a listener set; the
			// header is then held at its full height.
			if (state == State_Release && onRefreshListener != null) {
				showState(State_Refreshing, headerHeight);
				onRefreshListener.onRefresh();
			} else if (state != State_Refreshing) {
				showState(State_Done, 0);
			}
			break;
		}
		// The event always reaches ListView as well, so normal scrolling keeps working during a
		// pull.
		return super.onTouchEvent(ev);
	}

	private void showState(int newState, int visibleHeight) {
		state = newState;
		// Top padding is visibleHeight - headerHeight: 0 hides the header (padding -headerHeight),
		// headerHeight shows it fully (padding 0), and larger values stretch it below.
		header.setPadding(0, visibleHeight - headerHeight, 0, 0);
		headerProgress.setVisibility(newState == State_Refreshing ? View.VISIBLE : View.GONE);
		headerImage.setVisibility(newState == State_Refreshing ? View.GONE : View.VISIBLE);
		// The arrow turns 180° in Release to show that lifting the finger will refresh.
		headerImage.setRotation(newState == State_Release ? 180 : 0);
		if (newState == State_Release) {
			headerText.setText(R.string.component_ptrlistview_release);
		} else if (newState == State_Refreshing) {
			headerText.setText(R.string.component_ptrlistview_refreshing);
		} else {
			headerText.setText(R.string.component_ptrlistview_pull);
		}
	}
}

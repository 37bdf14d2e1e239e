/*
 * Draws a vertical picker from adapter views. onMeasure measures every item to get a common item
 * height, and onDraw paints the current item and its neighbours shifted by scrollingOffset. Drags
 * call doScroll directly, while flings run through the Scroller, and computeScroll feeds each step
 * into doScroll. Whenever the offset passes half an item, the current item changes and the changed
 * listeners are told. After the finger lifts or a fling ends, justify animates the remaining
 * offset back to zero. The scrollingPerformed flag makes the scroll listeners hear start and
 * finish once per gesture.
 */
package com.pelrimex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A vertical wheel that draws the adapter's item views around the current item, scrolls them by
 * drag and fling, and settles on the item nearest the centre.
 */
public class WheelView extends View {

	private static final int Justify_Duration = 300;
	private static final int Center_Color = 0x30808080;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private int itemHeight = 0;

	/**
	 * How far, in pixels, the items are moved down from the rest position of the current item.
	 */
	private int scrollingOffset = 0;
	private boolean scrollingPerformed = false;
	private int lastScrollY = 0;

	/**
	 * Item views kept for reuse as convertView, one per drawing slot.
	 */
	private View[] itemViews = new View[0];

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private Paint centerPaint = new Paint();

	public WheelView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or settle animation in progress. Returning true lets
				// the detector report the scroll and fling events that follow.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the upward movement since the last event, so its negative moves the
				// items down with the finger.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				// The fling starts at 0 so computeScroll can apply only the change since
				// lastScrollY. The bounds are huge because doScroll, not the scroller, stops the
				// wheel at its ends.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		centerPaint.setColor(Center_Color);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects the item (kept within the adapter's range) and tells the changing listeners.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamps the index into range: with 5 items, 9 becomes 4 and -1 becomes 0. The offset is
		// reset so the chosen item sits at rest.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private View getItemView(int slot, int index) {
		if (slot >= itemViews.length) {
			// The cache grows on demand. Slot 0 is shared between measuring and drawing the
			// topmost slot.
			itemViews = Arrays.copyOf(itemViews, slot + 1);
		}
		itemViews[slot] = viewAdapter.getItem(index, itemViews[slot], null);
		return itemViews[slot];
	}

	/**
	 * As wide as the widest item (at least the minimum width), as high as visibleItems items.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		// Every item is measured unbounded, so itemHeight is the tallest item. With no adapter or
		// no items it stays 0, the wheel asks for zero height, and onDraw draws nothing.
		itemHeight = 0;
		if (viewAdapter != null) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
				View view = getItemView(0, i);
				view.measure(unspecified, unspecified);
				width = Math.max(width, view.getMeasuredWidth());
				itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
			}
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || itemHeight == 0) {
			return;
		}
		int width = getWidth();
		// top is the upper edge of the centre slot. For example, 5 visible items of 40 px give a
		// 200 px view and top = (200 - 40) / 2 = 80.
		int top = (getHeight() - itemHeight) / 2;
		// One extra item is drawn on each side so items sliding in during a scroll are already
		// painted. For example, 5 visible items give half = 3, which draws slots -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= viewAdapter.getItemsCount()) {
				continue;
			}
			View view = getItemView(i + half, index);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.translate(0, top + i * itemHeight + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.drawRect(0, top, width, top + itemHeight, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || itemHeight == 0) {
			return super.onTouchEvent(event);
		}
		// When the detector did not consume the up event, meaning there was no fling, the wheel
		// settles onto the nearest item.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels; every half item passed changes the current item. The wheel
	 * stops at its first and last items.
	 */
	private void doScroll(int delta) {
		int count = viewAdapter.getItemsCount();
		int item = currentItem;
		scrollingOffset += delta;
		// Passing more than half an item turns offset into a change of item. With height 40 and
		// offset 25, the wheel moves to the previous item and the offset becomes -15. Both loops
		// stop at the first and last items.
		while (scrollingOffset > itemHeight / 2 && item > 0) {
			item--;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2 && item < count - 1) {
			item++;
			scrollingOffset += itemHeight;
		}
		// At the first or last item, an offset pointing beyond the end is dropped and any fling is
		// stopped, so the wheel cannot be pulled past its ends.
		if ((item == 0 && scrollingOffset > 0) || (item == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			notifyChangingListeners(old, item);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Scroller positions count from the start of the animation, so only the change since
			// the last frame is applied. doScroll's invalidate keeps computeScroll being called
			// while the animation runs.
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// When a fling or settle animation ends, justify is called again. It either starts the
			// final settle or, once the offset is 0, reports the end of scrolling.
			if (scroller.isFinished()) {
				justify();
			}
		}
	}

	/**
	 * Scrolls back to the nearest item's rest position, then ends the scrolling.
	 */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Scrolls by minus the offset, so an offset of 15 scrolls 15 px up to rest.
			// computeScroll drives this animation and calls justify again when it ends.
			scroller.startScroll(0, 0, 0, -scrollingOffset, Justify_Duration);
			invalidate();
		} else if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}
}

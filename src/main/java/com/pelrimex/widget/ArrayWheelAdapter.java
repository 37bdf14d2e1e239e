/*
 * Supplies WheelView with one single-line, centred TextView per array element. It reuses the view
 * passed in when that view is already a TextView. Registered data-set observers are kept in a
 * DataSetObservable. The text size is in pixels and also sets the vertical padding, so it decides
 * how tall each item measures.
 */
package com.pelrimex.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is shown as one line of centred text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private static final int Text_Color = 0xFF101010;
	private static final int Default_Text_Size = 24;

	private Context context;
	private T[] items;
	private int textSize = Default_Text_Size;
	private DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public CharSequence getItemText(int index) {
		// An index outside the array gives null text instead of an exception. Elements must be
		// non-null: the text is the element itself when it is a CharSequence, otherwise its
		// toString.
		if (index < 0 || index >= items.length) {
			return null;
		}
		T item = items[index];
		return item instanceof CharSequence ? (CharSequence) item : item.toString();
	}

	/**
	 * @param textSize 文字大小（像素）
	 */
	public void setTextSize(int textSize) {
		// Only views configured after this call use the new size. WheelView reads the item height
		// in onMeasure, so the wheel has to be measured again for the size to take effect.
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		if (view.getLayoutParams() == null) {
			// The wheel reuses this view unattached; setText on a laid-out TextView reads its layout params.
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		view.setText(getItemText(index));
		view.setTextColor(Text_Color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine();
		// Padding is a third of the text size above and below. For example, 24 px text gets 8 px
		// at top and bottom, which adds 16 px to the item's measured height.
		view.setPadding(0, textSize / 3, 0, textSize / 3);
		return view;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// No view is supplied for empty positions.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}

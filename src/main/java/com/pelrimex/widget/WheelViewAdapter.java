package com.pelrimex.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel; getItem and getEmptyItem may reuse convertView.
 */
public interface WheelViewAdapter {

	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Number of items the adapter can supply.
	 */
	int getItemsCount();

	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Registers an observer that is notified when the data changes.
	 * @param observer
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregisters an observer previously registered with this adapter.
	 * @param observer
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

}

/*
 * Builds a search row by inflating a layout into this panel, then sizes the text field and button
 * from AppContext and ScreenAdapter values. Button clicks are passed on to an OnSearchListener, if
 * one is set. The text field's content and input settings are read and written directly through
 * the setters.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;

public class SearchPanel extends RelativeLayout {
	private static final String TAG = "SearchPanel";

	// 点击按钮事件监听
	private OnSearchListener mOnSearchListener;
	/**
	 * inflate with this as the parent returns the parent, so this field is the panel itself.
	 */
	private RelativeLayout mSearchView;
	private EditText txtSearch;
	private Button btnSearch;

	/**
	 * This constructor inflates the same layout as the two-argument one, without attributes.
	 */
	public SearchPanel(Context context) {
		this(context, null);
	}

	public SearchPanel(Context context, AttributeSet attr) {
		super(context, attr);

		mSearchView = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.lt_common_search, this);

		// Must run after inflating, because formatViews uses the views found here.
		findViews();
		formatViews(context);

	}

	private void formatViews(final Context context) {
		int appGaps = AppContext.getDefaultMargin();
		int fontGaps = AppContext.getDefaultPadding();

		// The size is given in raw pixels, so it is used as AppContext gives it.
		txtSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppContext.getContentFontSize());
		txtSearch.setPadding(appGaps, fontGaps, appGaps, fontGaps);
		((MarginLayoutParams) txtSearch.getLayoutParams()).height = ScreenAdapter
				.getInstance().ComputeWidth(64);

		// Horizontal padding only, so the row's height comes from the text field's fixed height.
		mSearchView.setPadding(appGaps, 0, appGaps, 0);

		formatButton(context, btnSearch);

		btnSearch.setOnClickListener(new OnClickSearchListener());
		// Every callback is empty, so typing triggers nothing; a search starts only from the
		// button.
		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void formatButton(final Context context, final Button b) {
		// The icon is a square whose side is scaled by ScreenAdapter and whose left edge sits
		// inside the button's large left padding.
		int size = ScreenAdapter.getInstance().ComputeWidth(32);

		Drawable searchIcon = context.getResources().getDrawable(
				R.drawable.lt_btn_bg_search_selector);
		searchIcon.setBounds(0, 0, size, size);
		b.setCompoundDrawables(searchIcon, null, null, null);
		b.setPadding(AppContext.getBigMargin(), 0, 0, 0);
	}

	private void findViews() {
		btnSearch = (Button) findViewById(R.id.search_btnSearch);
		txtSearch = (EditText) findViewById(R.id.search_etSearch);
	}

	public interface OnSearchListener {
		void OnSearch();
	}

	private class OnClickSearchListener implements OnClickListener {
		/**
		 * With no listener set, a click is only logged.
		 */
		public void onClick(View v) {
			Log.d(TAG, "执行刷新");

			if (mOnSearchListener != null) {
				mOnSearchListener.OnSearch();
			}
		}
	}

	public void setOnSearchListener(OnSearchListener l) {
		mOnSearchListener = l;
	}

	public void setEditTextText(String text) {
		txtSearch.setText(text);
	}

	public String getEditTextText() {
		return txtSearch.getText().toString();
	}

	/**
	 * Guarded because the field is null if the layout lacks the search_etSearch id.
	 */
	public void setInputType(int type) {
		if (txtSearch != null)
			txtSearch.setInputType(type);
	}

	public void setFilters(InputFilter[] filters) {
		if (txtSearch != null)
			txtSearch.setFilters(filters);
	}
}

/*
 * Backs a list of saved plans where each row shows a plan's numbers, source type, count, money and
 * score, with a checkbox feeding a shared selection list. getView inflates a row layout once,
 * caches an ItemViewWrapper in the view's tag, and rebinds it to the current position on every
 * call. Checkbox clicks add or remove the row's plan in selectedPlans and report through the
 * optional listener whether anything is still selected, and deleteSelected removes those plans
 * from the list. Tapping a row opens a detail screen with the plan passed in a Bundle.
 */
package com.os.soft.superlotto.adapters;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.ActivityUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentScoreDetailActivity;
import com.os.soft.superlotto.beans.Plan;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.ParseUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends BaseAdapter
{
	private AbstractBaseActivity activity;
	/**
	 * Holds the caller's list itself rather than a copy when one is given, so deleteSelected also
	 * removes entries from the caller's list.
	 */
	private List<Plan> plans;
	/**
	 * Holds references to entries of plans; contains, remove and removeAll match them through Plan
	 * equality.
	 */
	private ArrayList<Plan> selectedPlans;
	private OnItemCheckedChangeListener listener;

	public FavoriteListAdapter(AbstractBaseActivity activity, List<Plan> plans) 
	{
		super();
		this.activity = activity;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.plans = plans == null ? new ArrayList<Plan>() : plans;
		this.selectedPlans = new ArrayList<Plan>();
		// The first plan starts selected, but no listener is set yet, so nobody is notified of
		// this initial selection.
		if(plans != null && !plans.isEmpty())
		{
			selectedPlans.add(plans.get(0));
		}
	}
	
	public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener l)
	{
		listener = l;
	}
	
	public List<Plan> getSelectedPlans()
	{
		// Returns the live selection list, so changes made by the caller alter what deleteSelected
		// removes.
		return selectedPlans;
	}
	
	public void deleteSelected()
	{
		// Removes every plan equal to any selected one before the selection is cleared; reversing
		// these two lines would remove nothing.
		plans.removeAll(selectedPlans);
		selectedPlans.clear();
		notifyDataSetChanged();
		if(listener != null)
		{
			// The selection was just cleared, so this always reports false.
			listener.onItemCheckedChanged(!selectedPlans.isEmpty());
		}
	}

	@Override
	public int getCount()
	{
		return plans.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// Returns -1 for an empty list; otherwise position must be within 0 to size - 1.
		return plans.isEmpty() ? -1 : plans.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemViewWrapper itemViewWrapper = null;
		if(convertView == null)
		{
			convertView = activity.inflateView(R.layout.lt_page_favoritelist_item);
			itemViewWrapper = new ItemViewWrapper(convertView);
			itemViewWrapper.initializeView();
			convertView.setTag(itemViewWrapper);
		}
		else
		{
			itemViewWrapper = (ItemViewWrapper) convertView.getTag();
		}
		// Runs for both new and recycled rows, so every bind resets the row's text, checkbox state
		// and click listeners.
		itemViewWrapper.populateViewData(position);
		return convertView;
	}
	
	private class ItemViewWrapper 
	{
		private LinearLayout container;
		private LinearLayout contentContainer;
		private TextView txtNumbers;
		private TextView txtSourceType;
		private TextView txtCount;
		private TextView txtOriginMoney;
		private TextView txtScore;
		private ImageView indicator;
		private CheckBox cb;

		private ItemViewWrapper(View itemView) 
		{
			findViews(itemView);
		}
		
		private void findViews(View itemView)
		{
			container = (LinearLayout) itemView.findViewById(R.id.favoritelist_item_container);
			contentContainer = (LinearLayout) itemView.findViewById(R.id.favoritelist_item_contentContainer);
			txtNumbers = (TextView) itemView.findViewById(R.id.favoritelist_item_numbers);
			txtSourceType = (TextView) itemView.findViewById(R.id.favoritelist_item_sourceType);
			txtCount = (TextView) itemView.findViewById(R.id.favoritelist_item_count);
			txtOriginMoney = (TextView) itemView.findViewById(R.id.favoritelist_item_originMoney);
			txtScore = (TextView) itemView.findViewById(R.id.favoritelist_item_score);
			indicator = (ImageView) itemView.findViewById(R.id.favoritelist_item_indicator);
			cb = (CheckBox) itemView.findViewById(R.id.favoritelist_item_checkbox);
		}
		
		private void initializeView()
		{
			int margin = AppContext.getDefaultMargin();
			int padding = AppContext.getDefaultPadding();
			// Vertical padding is twice the default padding, for example 20 px top and bottom when
			// the default is 10.
			container.setPadding(margin, padding * 2, margin, padding * 2);
			LayoutUtils.formatCompoundButton(activity, cb);
			contentContainer.setPadding(0, 0, padding, 0);
			((ViewGroup.MarginLayoutParams) txtNumbers.getLayoutParams()).bottomMargin = padding;
			txtNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
			txtNumbers.setSingleLine();
			txtNumbers.setEllipsize(TextUtils.TruncateAt.END);
			((ViewGroup.MarginLayoutParams) txtSourceType.getLayoutParams()).rightMargin = margin;
			txtSourceType.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
			((ViewGroup.MarginLayoutParams) txtCount.getLayoutParams()).rightMargin = padding;
			txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
			((ViewGroup.MarginLayoutParams) txtOriginMoney.getLayoutParams()).rightMargin = padding;
			txtOriginMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
			txtScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
			LayoutUtils.formatDetailIndicator(indicator);
		}
		
		private void populateViewData(int position)
		{
			final Plan plan = plans.get(position);
			// A null entry only logs a warning, leaving a recycled row showing its previous plan's
			// data and listeners.
			if(plan == null)
			{
				Log.w(getClass().getName() + "::populateViewData", "无法取得当前行数据。 行号：" + position);
			}
			else
			{
				txtNumbers.setText(LayoutUtils.getNumberSpannableString(plan.getPlanDetails()));
				txtSourceType.setText(ParseUtil.parseFlagColumn(plan.getSourcetype(), "sourcetypegroup"));
				txtCount.setText(plan.getCount() + activity.getString(R.string.lt_char_zhu));
				txtOriginMoney.setText(activity.getString(R.string.lt_char_yuan, plan.getOriginMoney()));
				txtScore.setText(activity.getString(R.string.lt_char_fen, plan.getScore()));
				// The checked state must be set on every bind because a recycled checkbox keeps
				// the state of the row it last showed.
				if(selectedPlans.contains(plan))
				{
					cb.setChecked(true);
				}
				else
				{
					cb.setChecked(false);
				}
				cb.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CheckBox checkBox = (CheckBox) v;
						// By the time onClick runs the checkbox has already toggled, so isChecked
						// is the new state.
						if(checkBox.isChecked())
						{
							selectedPlans.add(plan);
						}
						else
						{
							selectedPlans.remove(plan);
						}
						// Reports after each toggle whether at least one plan remains selected.
						if(listener != null)
						{
							listener.onItemCheckedChanged(!selectedPlans.isEmpty());
						}
					}
				});
				container.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Bundle bundle = new Bundle();
						// The plan travels under the key "plan", so Plan must be Serializable for
						// putSerializable.
						bundle.putSerializable("plan", plan);
						ActivityUtils.changeActivity(activity, ContentScoreDetailActivity.class, bundle, new int[0]);
						// Records an analytics event for each opening of the detail screen.
						MobclickAgent.onEvent(activity, "FavoritePage_ScoreDetail");
					}
				});
			}
		}
	}
	
	public static interface OnItemCheckedChangeListener
	{
		/**
		 * hasSelected is true when the selection holds at least one plan after the change.
		 */
		void onItemCheckedChanged(boolean hasSelected);
	}
}

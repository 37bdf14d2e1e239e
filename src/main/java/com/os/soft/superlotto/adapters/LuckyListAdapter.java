/*
 * Binds a list of LuckyPlan entries to rows that show a title, a panel of coloured numbered balls
 * and a checkbox, and keeps track of which plans the user has checked. A row is inflated once and
 * then reused through a wrapper stored in its tag. Each bind refreshes the title, the balls and
 * the checked state from the shared selection list. Checkbox clicks and deleteSelected both change
 * that selection and tell an optional listener whether any plan is still selected.
 */
package com.os.soft.superlotto.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.LuckyPlan;
import com.os.soft.superlotto.beans.PlanDetail;
import com.os.soft.superlotto.components.ResultBallPanel;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <strong>摇号结果列表</strong>
 */
public class LuckyListAdapter extends BaseAdapter {

	/** 当前Activity实例 */
	private AbstractBaseActivity activity;
	/** 待显示数据 */
	private List<LuckyPlan> plans = null;
	/** 保存被选中项 */
	private ArrayList<LuckyPlan> selectedPlans = null;
	/** 复选框事件监听器 */
	private OnItemCheckedChangeListener listener = null;

	/** 复选框事件监听 */
	public interface OnItemCheckedChangeListener {

		/**
		 * <strong>当前项选中状态改变时执行</strong>
		 * 
		 * @param hasSelected
		 *            是否有被选中项
		 * @return void
		 */
		public void onItemCheckedChanged(boolean hasSelected);
	}

	/**
	 * <p>
	 * <code>
	 * 	<strong>private class ItemViewWrapper {...}</strong>
	 * </code>
	 * </p>
	 * 
	 * <strong>内部控件包装类(私有)</strong>
	 */
	private class ItemViewWrapper {

		/** 控件对象 */
		private CheckBox cb;
		private ResultBallPanel numbers;
		private TextView title;

		/**
		 * Only finds the child views; getView calls initializeView once, right after this, for
		 * newly inflated rows.
		 */
		private ItemViewWrapper(View itemView) {
			findViews(itemView);
		}

		/** 查找控件 */
		private void findViews(View itemView) {
			cb = (CheckBox) itemView.findViewById(R.id.luckylist_item_checkbox);
			numbers = (ResultBallPanel) itemView.findViewById(R.id.luckylist_item_numbers);
			title = (TextView) itemView.findViewById(R.id.luckylist_item_title);
		}

		/** 初始化视图 */
		private void initializeView() {
			// Sizing runs only when a row is first inflated, because recycled rows keep these
			// settings.
			int margin = AppContext.getDefaultMargin();
			int padding = AppContext.getDefaultPadding();
			title.setPadding(margin, padding * 2, margin, 0);
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the item font size is taken as raw pixels.
			title.setTextSize(0, AppContext.getItemFontSize());
			((ViewGroup.MarginLayoutParams) numbers.getLayoutParams()).rightMargin = margin;
			LayoutUtils.formatCompoundButton(activity, cb);
			cb.setSingleLine();
			cb.setEllipsize(TextUtils.TruncateAt.END);
		}

		/** 填充视图数据 */
		private void populateViewData(int position) {
			// An out-of-range position throws here; a null entry is logged and skipped, so the row
			// keeps whatever the earlier bind set.
			final LuckyPlan plan = plans.get(position);
			if (plan == null) {
				Log.w(getClass().getName() + "::populateViewData", "无法取得当前行数据。 行号："
						+ position);
				return;
			}
			title.setText(activity.getString(R.string.page_luckylist_name, plan.getLuckyConfig().getRealname()));
			// Cleared first because a recycled row still holds the balls of the plan it showed
			// before.
			numbers.clearBalls();
			for (PlanDetail planDetail : plan.getPlanDetails()) {
				numbers.addBall(Color.parseColor(planDetail.getColor()), planDetail.getNumber());
			}
			// The checked state is set on every bind because a recycled row could otherwise show
			// the previous plan's state; membership is tested through LuckyPlan.equals.
			if (selectedPlans.contains(plan)) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			// Each bind replaces the click listener, so the click captures the plan now at this
			// position; isChecked already reflects the state after the toggle.
			cb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					if (checkBox.isChecked()) {
						selectedPlans.add(plan);
					} else {
						selectedPlans.remove(plan);
					}
					if (listener != null) {
						// Reports whether at least one plan is still selected, e.g. unchecking the
						// only checked plan passes false.
						listener.onItemCheckedChanged(!selectedPlans.isEmpty());
					}
				}
			});
		}
	}

	/**
	 * <p>
	 * <code>
	 * 	<strong>public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {...}</strong>
	 * </code>
	 * </p>
	 * 
	 * <strong>设置复选框事件监听器</strong>
	 * 
	 * @param listener
	 */
	public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * <p>
	 * <code>
	 * 	<strong>public List<LuckyPlan> getSelectedPlans() {...}</strong>
	 * </code>
	 * </p>
	 * 
	 * <strong>获取选中项</strong>
	 * 
	 * @return 选中项列表
	 */
	public List<LuckyPlan> getSelectedPlans() {
		// Returns the adapter's own selection list, so changes made by the caller also change
		// which rows show as checked.
		return selectedPlans;
	}

	/**
	 * <p>
	 * <code>
	 * 	<strong>public void deleteSelected() {...}</strong>
	 * </code>
	 * </p>
	 * 
	 * <strong>删除选中项</strong>
	 */
	public void deleteSelected() {
		// Removal matches through equals; because the selection is then cleared, the listener
		// below always receives false.
		plans.removeAll(selectedPlans);
		selectedPlans.clear();
		this.notifyDataSetChanged();
		if (listener != null) {
			listener.onItemCheckedChanged(!selectedPlans.isEmpty());
		}
	}

	/**
	 * <p>
	 * <code>
	 * 	<strong>public LuckyListAdapter(AbstractBaseActivity activity, List<LuckyPlan> plans) {...}</strong>
	 * </code>
	 * </p>
	 * 
	 * <strong>构造函数</strong>
	 * 
	 * @param activity
	 *            当前Activity实例
	 * @param plans
	 *            待显示数据
	 */
	public LuckyListAdapter(AbstractBaseActivity activity, List<LuckyPlan> plans) {
		this.activity = activity;
		// A null argument becomes an empty list so getCount works; otherwise the caller's list is
		// kept and changed in place by deleteSelected.
		this.plans = plans == null ? new ArrayList<LuckyPlan>() : plans;
		selectedPlans = new ArrayList<LuckyPlan>();
		// The first plan starts out selected; no listener can be set yet, so nobody is notified of
		// this initial state.
		if (plans != null && !plans.isEmpty()) {
			selectedPlans.add(plans.get(0));
		}
	}

	public int getCount() {
		return plans.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// Returns -1 for an empty list, otherwise the plan's own id.
		return plans.isEmpty() ? -1 : plans.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewWrapper itemViewWrapper = null;
		// A new row is inflated, sized and tagged with its wrapper; a recycled row gets its
		// wrapper back from the tag.
		if (convertView == null) {
			convertView = activity.inflateView(R.layout.lt_page_luckylist_item);
			itemViewWrapper = new ItemViewWrapper(convertView);
			itemViewWrapper.initializeView();
			convertView.setTag(itemViewWrapper);
		} else {
			itemViewWrapper = (ItemViewWrapper) convertView.getTag();
		}
		itemViewWrapper.populateViewData(position);
		return convertView;
	}
}

/*
 * Backs the cart list with a list of Plan objects and a second list of the plans whose checkboxes
 * are ticked. The second list starts as a copy of every plan, so all rows begin checked. The
 * constructor, addPlan, deleteSelected and each checkbox click report to the
 * OnItemCheckedChangeListener, so the owner can recompute totals such as getSelectedLotteryCount.
 * getView formats a row once when it is inflated and rebinds its text, checkbox state and click
 * handlers on every call. Tapping a row stores its position in the static editingIndex and opens
 * the editing screen for that plan.
 */
package com.os.soft.superlotto.adapters;

import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.Plan;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.os.soft.superlotto.utils.ParseUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CartDataAdapter extends BaseAdapter {
	
	private AbstractBaseActivity activity = null;
	
	/**
	 * Static, so the value outlives this adapter instance; it starts at -1 and is set to the
	 * tapped row's position just before the editing screen opens.
	 */
	private static int editingIndex = -1;
	
	private OnItemCheckedChangeListener listener = null;
	
	public static int getEditingIndex() {
		return editingIndex;
	}
	
	/**
	 * Called with the adapter after any change to the data or the ticked set, so the implementer
	 * can read getSelectedPlans or getSelectedLotteryCount.
	 */
	public static interface OnItemCheckedChangeListener{
		void onItemCheckedChanged(CartDataAdapter adapter);
	}
	
	public CartDataAdapter(AbstractBaseActivity activtiy, List<Plan> data, OnItemCheckedChangeListener listner) {
		this.activity = activtiy;
		// A non-null list is kept by reference, so addPlan and deleteSelected also change the
		// caller's list; only the selection below is a separate copy.
		this.data = (data == null) ? (new ArrayList<Plan>()) : data;
		this.selectedPlans = new ArrayList<Plan>(this.data);
		this.listener = listner;
		// Notified once here because every plan starts selected, so the owner can show the initial
		// totals before any click.
		if(this.listener != null) 
			this.listener.onItemCheckedChanged(this);
	}
	
	private List<Plan> data;
	private List<Plan> selectedPlans;

	public int getSelectedLotteryCount(){
		// Sums Plan.getCount over the ticked plans; e.g. ticked plans with counts 2 and 5 give 7,
		// and an empty selection gives 0.
		int count = 0;
		if(!AlgorithmicUtils.isEmpty(selectedPlans)){
			for (Plan plan : selectedPlans) {
				count += plan.getCount();
			}
		}
		return count;
	}

	/**
	 * Returns the live list, so changes the caller makes alter which rows show as checked on the
	 * next bind.
	 */
	public List<Plan> getSelectedPlans() {
		return selectedPlans;
	}

	public List<Plan> getData() {
		return data;
	}
	//列表数据发生变化
	
	public void addPlan(int location, Plan plan){
		// location must lie between 0 and the current size or List.add throws; the plan is
		// appended to the selection, so the new row shows checked wherever it is inserted.
		this.data.add(location, plan);
		this.selectedPlans.add(plan);
		onDataChange();
	}
	
	private void onDataChange(){
		this.notifyDataSetChanged();
		if(listener != null){
			listener.onItemCheckedChanged(this);
		}
	}
	public void deleteSelected() {
		// Removes every element equal to a selected plan, then empties the selection, so no row is
		// checked afterwards.
		this.data.removeAll(selectedPlans);
		this.selectedPlans.clear();
		onDataChange();
	}

	public int getCount() {
		return this.data.size();
	}

	public Object getItem(int position) {
		return this.data.get(position);
	}

	public long getItemId(int position) {
		final Plan plan = this.data.get(position);
		return plan == null ? -1 : plan.getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Falls back to the list's context when the constructor got a null activity, since
		// inflation and string lookups below need one.
		if(this.activity == null){
			this.activity = (AbstractBaseActivity) parent.getContext();
		}
		if(convertView == null){
			// Sizes and paddings are set only on freshly inflated rows; recycled rows keep them,
			// so only data is rebound after this.
			convertView = this.activity.inflateView(R.layout.lt_page_cart_item);
			formatRowView(convertView);
		}
		bindRowViewData(convertView, position);
		return convertView;
	}
	
	/**
	 * 格式化一个行
	 * @param rowView 
	 */
	private void formatRowView(View rowView) {
		final int margin = AppContext.getDefaultMargin();
		final int fontSize = AppContext.getItemFontSize();
		// Left padding is zero; e.g. a margin of 20 gives 10 at top and bottom and 20 on the
		// right, and an odd margin rounds down in the halving.
		rowView.setPadding(0, margin / 2, margin, margin / 2);
		
		final TextView txtItemNumbers= (TextView)rowView.findViewById(R.id.lt_page_cart_item_lbl_plan);		
		final TextView txtItemInfo = (TextView)rowView.findViewById(R.id.lt_page_cart_item_lbl_info);
		final TextView txtItemScore = (TextView)rowView.findViewById(R.id.lt_page_cart_item_lbl_score);
		final CheckBox btnCheckBox = (CheckBox)rowView.findViewById(R.id.lt_page_cart_item_img_checkbox);
		
		((MarginLayoutParams)txtItemNumbers.getLayoutParams()).bottomMargin = margin;
		txtItemNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txtItemInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txtItemScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		LayoutUtils.formatCompoundButton(this.activity, btnCheckBox);
	}

	/**
	 * 绑定每一行的数据到界面
	 * @param rowView
	 * @param position 
	 * @return void
	 */
	
	private void bindRowViewData(View rowView, int position) {
		if(rowView == null){
			Log.w("PelrimexAndroidCommon", "不能创建购彩车ListView，行控件为空！");
		} else {
			rowView.setBackgroundResource(R.drawable.lt_common_list_item_selector);
			final ItemHandler handler;
			// The ItemHandler tag caches the three text views so later binds skip the lookups; the
			// checkbox is not cached and is looked up on each bind.
			if (rowView.getTag() == null) {
				final TextView txtItemNumbers= (TextView)rowView.findViewById(R.id.lt_page_cart_item_lbl_plan);		
				final TextView txtItemInfo = (TextView)rowView.findViewById(R.id.lt_page_cart_item_lbl_info);
				final TextView txtItemScore = (TextView)rowView.findViewById(R.id.lt_page_cart_item_lbl_score);
				handler = new ItemHandler();
				handler.txtLotteryNumber = txtItemNumbers;
				handler.txtNumberInfo = txtItemInfo;
				handler.txtScore = txtItemScore;
				rowView.setTag(handler);
			} else {
				handler = (ItemHandler) rowView.getTag();
			}
			// Cleared first so a recycled row shows no text from its previous plan when this plan
			// is null.
			handler.txtLotteryNumber.setText("");
			handler.txtScore.setText("");
			handler.txtNumberInfo.setText("");
			final Plan plan = (Plan) this.getItem(position);
			if(plan == null){
				Log.e(this.getClass().getSimpleName(), "无法找到购彩车行数据，行号：" + position);
				MobclickAgent.reportError(activity, "无法找到购彩车行数据，行号：" + position);
			}else{
				setNumbers(handler.txtLotteryNumber, plan);
				setInfo(handler.txtNumberInfo, plan);
				setScore(handler.txtScore, plan);
				
				// A new listener per bind ties the click to this row's plan and position, so its
				// 500 ms debounce restarts whenever the row is rebound.
				rowView.setOnClickListener(new LotteryPlanClickListner(plan, position));
				
				CheckBox btnCb = (CheckBox) rowView.findViewById(R.id.lt_page_cart_item_img_checkbox);
				
				// Set from the selection on every bind, because a recycled checkbox still shows
				// its previous row's state.
				if(this.selectedPlans.contains(plan)){
					btnCb.setChecked(true);
				} else {
					btnCb.setChecked(false);
				}
				
				btnCb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final CheckBox chkBox = (CheckBox) v;   
						// CheckBox toggles itself before calling this listener, so isChecked is
						// already the new state: ticked adds the plan to the selection, unticked
						// removes it.
						if(chkBox.isChecked()) {   
							CartDataAdapter.this.selectedPlans.add(plan);
						} else {
							CartDataAdapter.this.selectedPlans.remove(plan);
						}
						if(CartDataAdapter.this.listener != null) {
							CartDataAdapter.this.listener
									.onItemCheckedChanged(CartDataAdapter.this);
						}
					}   
				});
			}
		}
	}
	
	private void setScore(TextView txtScore, Plan plan){
		txtScore.setText(activity.getString(R.string.lt_char_fen, LotteryUtils.formatScore(plan.getScore())));
	}
	
	private void setNumbers(TextView txtNumbers, Plan plan){
		final String numberSpannableString = LayoutUtils.getNumberString(activity, plan.getPlanDetails());
		txtNumbers.setText(Html.fromHtml(numberSpannableString));
	}
	
	private void setInfo(TextView txtInfo, Plan plan){
		if(activity == null)
			activity = (AbstractBaseActivity) AppContext.activeActivity;
		// Builds the line as the play name looked up for sourcetypegroup, the count with the
		// lt_char_zhu unit, then the amount through lt_char_yuan, each followed by a space except
		// the last.
		final String playString = ParseUtil.parseFlagColumn(plan.getSourcetype(), "sourcetypegroup");
		final StringBuilder infoBuilder = new StringBuilder();
		infoBuilder.append(playString).append(" ");
		infoBuilder.append(plan.getCount()).append(activity.getString(R.string.lt_char_zhu)).append(" ");
		infoBuilder.append(activity.getString(R.string.lt_char_yuan, plan.getOriginMoney()));
		final String text = infoBuilder.toString();
		txtInfo.setText(text);
	}
	
	private class ItemHandler{
		public TextView txtLotteryNumber = null;
		public TextView txtNumberInfo = null;
		public TextView txtScore = null;
	}
	
	/**
	 * Opens the editing screen for one plan and ignores a tap that comes within 500 ms of the last
	 * tap this instance handled.
	 */
	private class LotteryPlanClickListner implements OnClickListener{
		private Plan plan;
		private int position;
		private long lastClick = 0;

		public LotteryPlanClickListner(final Plan plan, int position){
			this.plan = plan;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// 防止快速点击
			if(System.currentTimeMillis() - lastClick < 500) {
				return;
			}
			// The time is stored before navigating, so a double tap opens the screen once; e.g.
			// taps at 1000 ms and 1300 ms are 300 apart, so the second returns early.
			lastClick = System.currentTimeMillis();
			
			//跳转到编辑界面
			CartDataAdapter.editingIndex = position;
			// editingIndex is already set here, so getEditingIndex returns this row's position by
			// the time the jump starts.
			LotteryUtils.jumpToManunalDanTuo(activity, plan);
			//友盟统计点击编辑
			MobclickAgent.onEvent(activity, "CartPage_Edit");
		}
	}
}

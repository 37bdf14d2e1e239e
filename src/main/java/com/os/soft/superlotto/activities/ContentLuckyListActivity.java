/*
 * Lists the stored lucky plans and lets the user add, delete or buy them. Both the title's right
 * button and the empty placeholder open the lucky-number edit dialog. Its result is kept in
 * configToInsert, and refresh() reruns the loader, whose doLoadData stores the pending config
 * before reading the plan list again. The operation bar starts hidden and follows the adapter's
 * checked state: its left button deletes the selected plans, and its right button adds them to the
 * lottery cart.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.adapters.LuckyListAdapter;
import com.os.soft.superlotto.beans.LuckyConfig;
import com.os.soft.superlotto.beans.LuckyPlan;
import com.os.soft.superlotto.components.OperationBar;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.dialogs.OSDialogFactory;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

import java.util.List;

public class ContentLuckyListActivity extends OSContentBaseActivity<Void,List<LuckyPlan>> {
	
	private ListView listView;
	private OperationBar operationBar;
	private TextView emptyPlaceholder;
	private LuckyListAdapter adapter;
	/**
	 * This holds a config between the dialog callback and the next doLoadData, and it is set back
	 * to null after the insert so a later refresh does not insert it twice.
	 */
	private LuckyConfig configToInsert=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lucky_number);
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
		return true;
	}
	@Override
	protected void initialRightButton(Button rightButton) {
		LayoutUtils.formatTitleButton(this, R.drawable.lt_btn_new_selector, rightButton);
		rightButton.setOnClickListener(new View.OnClickListener() {
			private long lastClick=0;
			@Override
			public void onClick(View v) {
				// Taps within 500 ms of the last accepted tap are ignored, so a double tap does
				// not open two dialogs.
				if(System.currentTimeMillis()-lastClick>=500L){
					lastClick=System.currentTimeMillis();
					OSDialogFactory.getInstance().createDialog(ContentLuckyListActivity.this, OSDialogFactory.DialogId.Edit_Lucky_Number,null,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog hands back its LuckyConfig as the tag of the clicked
							// view.
							configToInsert=(LuckyConfig) v.getTag();
							refresh();
						}
					});
				}
			}
		});
	}
	@Override
	protected List<LuckyPlan> doLoadData(Void[] params) {
		// The insert comes before the query so the new plan is already in the returned list.
		if(this.configToInsert!=null){
			LuckyConfig.insert(this.configToInsert);
			this.configToInsert=null;
		}
		return LuckyPlan.getLuckyPlans();
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_luckylist);
	}

	@Override
	protected void onLoadDataCompleted(List<LuckyPlan> result) {
		findViews();
		formatViews();
		populateData(result);
		setEventListeners();
	}
	
	private void findViews() {
		listView=(ListView) findViewById(R.id.luckyList_listView);
		operationBar=(OperationBar) findViewById(R.id.luckyList_operationBar);
		emptyPlaceholder=(TextView) findViewById(R.id.luckyList_empty_placeholder);
	}
	
	private void formatViews() {
		// The bar is hidden until populateData finds a non-empty list or an item's checked state
		// changes.
		operationBar.setVisibility(View.GONE);
		LayoutUtils.formatListView(this, listView);
		int margin=AppContext.getDefaultMargin();
		LayoutUtils.formatEmptyPlaceholder(this, emptyPlaceholder, getString(R.string.page_luckylist_nodata));
		listView.setEmptyView(emptyPlaceholder);
		operationBar.setContainerBackGround(getResources().getDrawable(R.drawable.lt_common_opertionbar_bg_layer));
		operationBar.setPadding(margin,margin,margin,margin);
		operationBar.setHeight(ScreenAdapter.getInstance().ComputeWidth(64)+margin*2);
		operationBar.setLeftButtonMargin(0,0,AppContext.getDefaultMargin()*2,0);
		operationBar.setRightButtonMargin(AppContext.getDefaultMargin()*2,0,0,0);
		operationBar.setRightButtonBackGround(R.drawable.lt_common_bg_red_selector);
		operationBar.setRightButtonTextColor(getResources().getColorStateList(R.color.txt_magnet_selector));
	}
	
	private void populateData(List<LuckyPlan> result) {
		adapter=new LuckyListAdapter(this, result);
		listView.setAdapter(adapter);
		if(adapter!=null&(!adapter.isEmpty())){
			operationBar.setVisibility(View.VISIBLE);
		}
	}
	
	private void setEventListeners() {
		adapter.setOnItemCheckedChangeListener(new LuckyListAdapter.OnItemCheckedChangeListener() {
			@Override
			public void onItemCheckedChanged(boolean hasCheckedItem) {
				// This runs on each change in the adapter's checked items, showing the bar only
				// while at least one item is checked.
				operationBar.setVisibility(hasCheckedItem?View.VISIBLE:View.GONE);
			}
		});
		operationBar.setLeftOnClickListener(new View.OnClickListener() {
			private long lastClick=0;
			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis()-lastClick>=500L){
					lastClick=System.currentTimeMillis();
					// The selected plans are removed from storage first, and only then are they
					// removed from the adapter's list.
					LuckyPlan.deleteLuckyPlans(adapter.getSelectedPlans());
					adapter.deleteSelected();
				}
			}
		});
		operationBar.setRightOnClickListener(new View.OnClickListener() {
			private long lastClick=0;
			@Override
			public void onClick(View v) {
				// This handler uses an 800 ms gap, longer than the 500 ms used by the other
				// buttons on this screen.
				if(System.currentTimeMillis()-lastClick>=800L){
					lastClick=System.currentTimeMillis();
					LotteryUtils.tryAddToLotteryCart(ContentLuckyListActivity.this, adapter.getSelectedPlans());
				}
			}
		});
		// When the list is empty, the placeholder opens the same dialog as the title button, going
		// through the same configToInsert and refresh path.
		emptyPlaceholder.setOnClickListener(new View.OnClickListener() {
			private long lastClick=0;
			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis()-lastClick>=500L){
					lastClick=System.currentTimeMillis();
					OSDialogFactory.getInstance().createDialog(ContentLuckyListActivity.this, OSDialogFactory.DialogId.Edit_Lucky_Number,null,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							configToInsert=(LuckyConfig) v.getTag();
							refresh();
						}
					});
				}
			}
		});
	}
}

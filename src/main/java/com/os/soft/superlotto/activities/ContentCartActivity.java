/*
 * Cart screen for lottery plans. Its list adapter works directly on PlanInCart's plan list, and
 * the multiple, period-count and zhuijia controls feed a running bet count and cost shown in the
 * operation bar. Plans arrive through intent extras, either added at the front or replacing the
 * plan being edited, and the cart is persisted on every pause. Buying sends the selected plans to
 * ContentThirdPartyBuyActivity for a result, and a successful result removes them from the cart.
 * Delete and buy ignore clicks within 500 ms of the last accepted one.
 */
package com.os.soft.superlotto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.adapters.CartDataAdapter;
import com.os.soft.superlotto.beans.Plan;
import com.os.soft.superlotto.beans.PlanInCart;
import com.os.soft.superlotto.components.MinusAndPlusButton;
import com.os.soft.superlotto.components.OperationBar;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 购彩车页面：列出购彩车中的方案，可删除选中方案，或按倍数、是否追加购买选中方案。
 */
public class ContentCartActivity extends OSContentBaseActivity<Void, Void> {
	/** Data参数KEY,要加入购彩车的方案列表。 */
	public static final String Data_Key_PlansToAdd = "com.os.soft.lotterynew.plansToAdd";
	/** Data参数KEY,编辑后替换购彩车中正在编辑的方案。 */
	public static final String Data_Key_PlanToUpdate = "com.os.soft.lotterynew.planToUpdate";

	/**
	 * Request code matched in onActivityResult to recognise the purchase result.
	 */
	private static final int Request_Buy = 1;

	/** 一次购买的最大金额 */
	private static final int Max_Buy_Money = 20000;

	private ListView listView;
	private MinusAndPlusButton btnMultiple;
	private MinusAndPlusButton btnQinum;
	private CheckBox cbZhuijia;
	private OperationBar operationBar;
	/**
	 * Created in onCreate over the shared cart list; the selection and totals are all read through
	 * it.
	 */
	private CartDataAdapter adapter;

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected boolean displayLeftLogo() {
		return false;
	}

	@Override
	protected boolean displayRightButton() {
		return true;
	}

	/**
	 * 标题右按钮：选中方案加入收藏（已收藏的跳过）
	 */
	@Override
	protected void initialRightButton(Button rightButton) {
		LayoutUtils.formatTitleFontButton(this, R.string.btn_favorite, rightButton);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.getSelectedPlans().isEmpty()) {
					AndroidUtils.Toast(R.string.page_cart_buy_invalid_noplan);
				} else {
					// Plans already in the favorites list are filtered out before inserting, so
					// pressing the button twice does not store duplicates.
					Plan.insertFavoritePlans(Plan.filterPlansAleadyInFavoriteList(adapter.getSelectedPlans(), Plan.getFavoritePlans()));
					AndroidUtils.Toast(R.string.msg_add_to_favorite_succeed);
				}
			}
		});
	}

	@Override
	protected boolean forceHideCartHandle() {
		return true;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_cart_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lottery_cart);
		findViews();
		formatViews();
		// 直接使用购彩车的方案列表，列表中的增删即购彩车的增删
		adapter = new CartDataAdapter(this, PlanInCart.getPlans(), new CartDataAdapter.OnItemCheckedChangeListener() {
			@Override
			public void onItemCheckedChanged(CartDataAdapter cartAdapter) {
				populateTotal(cartAdapter);
			}
		});
		listView.setAdapter(adapter);
		// Only on a fresh start. After recreation getIntent returns the same extras, and applying
		// them again would add the same plans to the shared cart a second time.
		if (savedInstanceState == null) {
			applyIntentData(getIntent());
		}
		// Listeners are attached after the adapter exists, because every callback reads it.
		setEventListeners();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it and not the one that first
		// started the screen.
		setIntent(intent);
		applyIntentData(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Writes the shared cart list out on each pause, so additions, edits and deletions made
		// here are saved.
		PlanInCart.persistCartPlans();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 购买成功，已购买的方案移出购彩车
		if (requestCode == Request_Buy && resultCode == RESULT_OK) {
			adapter.deleteSelected();
			AndroidUtils.Toast(R.string.msg_cart_buy_succeed);
		}
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.lt_page_cart_lst_items);
		btnMultiple = (MinusAndPlusButton) findViewById(R.id.lt_page_cart_btn_multyply);
		btnQinum = (MinusAndPlusButton) findViewById(R.id.lt_page_cart_btn_qinum);
		cbZhuijia = (CheckBox) findViewById(R.id.lt_page_cart_cb_zhuijia);
		operationBar = (OperationBar) findViewById(R.id.lt_page_cart_operationBar);
	}

	private void formatViews() {
		int margin = AppContext.getDefaultMargin();
		LayoutUtils.formatListView(this, listView);

		btnMultiple.setPositive(true);
		// Both counters are capped at 99 and start at 1, which bounds computeMoney; for example 10
		// bets × 3 × 99 × 99 = 294,030.
		btnMultiple.setMaxLimit(99);
		btnMultiple.setUnit(getString(R.string.lt_char_bei));
		btnMultiple.setValue(1);
		btnQinum.setPositive(true);
		btnQinum.setMaxLimit(99);
		btnQinum.setUnit(getString(R.string.lt_char_qi));
		btnQinum.setValue(1);

		cbZhuijia.setText(R.string.lt_zhuijia);
		cbZhuijia.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());

		operationBar.setContainerBackGround(getResources().getDrawable(R.drawable.lt_common_opertionbar_bg_layer));
		operationBar.setPadding(margin, margin, margin, margin);
		// The bar's height is a width-scaled 64 plus the margin above and below, matching the
		// padding set just before.
		operationBar.setHeight(ScreenAdapter.getInstance().ComputeWidth(64) + margin * 2);
		operationBar.setLeftButtonText(getString(R.string.btn_delete));
		operationBar.setRightButtonText(getString(R.string.btn_buy));
		operationBar.setRightButtonBackGround(R.drawable.lt_common_bg_red_selector);
		operationBar.setRightButtonTextColor(getResources().getColorStateList(R.color.txt_magnet_selector));
	}

	/**
	 * 加入新方案（放在最前面），或替换正在编辑的方案
	 */
	@SuppressWarnings("unchecked")
	private void applyIntentData(Intent intent) {
		Bundle data = intent.getExtras();
		if (data == null) {
			return;
		}
		Serializable plansToAdd = data.getSerializable(Data_Key_PlansToAdd);
		// The instanceof check skips a missing key (null) or a value of another type. Element
		// types are not checked, so the list must hold Plan objects.
		if (plansToAdd instanceof ArrayList<?>) {
			// Each plan is inserted at index 0, so an incoming list [A, B, C] ends up as C, B, A
			// ahead of the plans already in the cart.
			for (Plan plan : (ArrayList<Plan>) plansToAdd) {
				adapter.addPlan(0, plan);
			}
		}
		Serializable planToUpdate = data.getSerializable(Data_Key_PlanToUpdate);
		// The update applies only while the editing index points inside the current list;
		// otherwise the extra is ignored.
		int index = CartDataAdapter.getEditingIndex();
		if (planToUpdate instanceof Plan && index >= 0 && index < adapter.getCount()) {
			Plan oldPlan = adapter.getData().set(index, (Plan) planToUpdate);
			// If the old plan was selected, the edited plan takes its place in the selection so
			// the totals count it; an unselected plan stays unselected.
			if (adapter.getSelectedPlans().remove(oldPlan)) {
				adapter.getSelectedPlans().add((Plan) planToUpdate);
			}
			adapter.notifyDataSetChanged();
			// The replaced plan may hold a different number of bets, so the totals are recomputed.
			populateTotal(adapter);
		}
	}

	private void setEventListeners() {
		btnMultiple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				populateTotal(adapter);
			}
		});
		btnQinum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				populateTotal(adapter);
			}
		});
		cbZhuijia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				populateTotal(adapter);
			}
		});

		// 删除选中方案
		operationBar.setLeftOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				// A click counts only if at least 500 ms have passed since the last accepted one.
				// lastClick starts at 0, so the first click always passes.
				if (System.currentTimeMillis() - lastClick >= 500) {
					lastClick = System.currentTimeMillis();
					adapter.deleteSelected();
				}
			}
		});

		// 购买选中方案
		operationBar.setRightOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 500) {
					return;
				}
				lastClick = System.currentTimeMillis();
				List<Plan> selectedPlans = adapter.getSelectedPlans();
				if (selectedPlans.isEmpty()) {
					AndroidUtils.Toast(R.string.page_cart_buy_invalid_noplan);
				} else if (computeMoney(adapter) > Max_Buy_Money) {
					AndroidUtils.Toast(getString(R.string.page_cart_buy_invalid_too_much_cost, Max_Buy_Money));
				} else {
					Bundle bundle = new Bundle();
					// Sends a new ArrayList built from the selection, so later changes to the
					// adapter's selection do not change the plans handed over.
					bundle.putSerializable(ContentThirdPartyBuyActivity.Data_Key_Plans, new ArrayList<Plan>(selectedPlans));
					bundle.putSerializable(ContentThirdPartyBuyActivity.Data_Key_Multiple, Integer.valueOf(btnMultiple.getValue()));
					bundle.putBoolean(ContentThirdPartyBuyActivity.Data_Key_Zhuijia, cbZhuijia.isChecked());
					ActivityUtils.changeActivity(ContentCartActivity.this, ContentThirdPartyBuyActivity.class, bundle, Request_Buy);
				}
			}
		});
	}

	/**
	 * 金额：注数 × 每注金额（2元，追加3元）× 倍数 × 期数
	 */
	private int computeMoney(CartDataAdapter cartAdapter) {
		// For example, 5 bets without zhuijia, multiple 2 and 3 periods give 5 × 2 × 2 × 3 = 60.
		return cartAdapter.getSelectedLotteryCount() * (cbZhuijia.isChecked() ? 3 : 2) * btnMultiple.getValue() * btnQinum.getValue();
	}

	private void populateTotal(CartDataAdapter cartAdapter) {
		// Called after every change to the selection or to the controls, so the bet count and cost
		// in the centre text stay current.
		operationBar.setCenterText(getString(R.string.page_cart_selected_count, cartAdapter.getSelectedLotteryCount(), computeMoney(cartAdapter)));
	}
}

/*
 * Shows the forecast parameter sets (type 0 custom, 1 system default, 2 average award, 3 maximum
 * win rate), lets the user choose one and lets them edit only the custom set. After the list
 * loads, onLoadDataCompleted binds and styles the views, attaches listeners and then clicks the
 * toggle of the set marked current. The toggle listener fills the five edit fields from the chosen
 * set and keeps exactly one toggle checked through currentChecked. The focus listener validates
 * each field when it loses focus and writes it into the in-memory custom set, raising
 * customChanged. onPause saves which set is current and, if customChanged is set, stores the
 * custom set.
 */
package com.os.soft.superlotto.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.ForecastParams;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.dialogs.OSDialogFactory;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.OSAppUtils;

import java.util.List;

/**
 * <strong>功能描述：预测参数配置页</strong><br>
 * 参数类型：0 自定义，1 系统默认，2 平均奖金，3 最大中奖率
 */
public class ContentForecastParamsActivity extends OSContentBaseActivity<Void, List<ForecastParams>> {
	
	/** 所有预测参数配置 */
	private List<ForecastParams> forecastParams;
	
	/** 当前选中的ToggleButton */
	private ToggleButton currentChecked;
	
	/** 自定义参数修改标识 */
	public boolean customChanged;
	
	/** 组件：- 帮助提示容器 -*/
	private LinearLayout helpContainer;
	/** 组件：- 参数配置容器 -*/
	private LinearLayout configContainer;
	
	/** 组件：- 帮助提示按钮 -*/
	private Button btnHelp;
	/** 组件：- 选项提示按钮 -*/
	private Button btnHelpAssociation;
	/** 组件：- 世代提示按钮 -*/
	private Button btnHelpGeneration;
	/** 组件：- 变异概率提示按钮 -*/
	private Button btnHelpMutateRate;
	/** 组件：- 交叉比例提示按钮 -*/
	private Button btnHelpCrossRate;
	/** 组件：- 固定部分比例提示按钮 -*/
	private Button btnHelpFixRate;
	
	/** 组件：- 系统默认参数配置切换按钮 -*/
	private ToggleButton toggleDefault;
	/** 组件：- 最大中奖率参数配置切换按钮 -*/
	private ToggleButton toggleMaxAward;
	/** 组件：- 平均奖金参数配置切换按钮 -*/
	private ToggleButton toggleAverage;
	/** 组件：- 自定义参数配置切换按钮 -*/
	private ToggleButton toggleCustom;
	
	/** 组件：- 帮助提示标题 -*/
	private TextView helpTitle;
	
	/** 组件：- 参数配置表 -*/
	private TableLayout tabLayout;
	
	/** 组件：- 选项文本输入框 -*/
	private EditText etAssociation;
	/** 组件：- 世代文本输入框 -*/
	private EditText etGeneration;
	/** 组件：- 变异概率文本输入框 -*/
	private EditText etMutateRate;
	/** 组件：- 交叉比例文本输入框 -*/
	private EditText etCrossRate;
	/** 组件：- 固定比例文本输入框 -*/
	private EditText etFixRate;
	
	@Override protected View getContentView() { return inflateView(R.layout.lt_page_forecastparams); }
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.forecast_params_config);
	}
	@Override protected boolean isLoaderEnabled() { return true; }
	@Override protected boolean displayRightButton() { return false; }
	@Override protected boolean displayLeftLogo() { return false; }
	@Override protected List<ForecastParams> doLoadData(Void... params) { return ForecastParams.getForecastParams(); }
	@Override protected void onLoadDataCompleted(List<ForecastParams> result) {
		// 保存加载到的预测参数
		forecastParams = result;
		// The order matters: the fields must be bound before formatting and wiring touch them, and
		// listeners must exist before populateData. populateData selects through performClick,
		// which fills the edit fields only because ToggleButtonClickListener is already attached.
		// forecastParams is assigned first because that listener reads it through
		// findParamsByType.
		findViews();
		formatViews();
		setEventListeners();
		populateData(result);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// onPause can run before loading completes; the views are then unbound and
		// findParamsByType would iterate a null list.
		if (forecastParams == null) { return; }
		// 清除焦点，使正在编辑的自定义参数经焦点监听器保存
		View focused = getCurrentFocus();
		// Losing focus fires OnEditFocusChangeListner with hasFocus false, so a half-typed custom
		// value is validated and may set customChanged before the check below.
		if (focused != null) { focused.clearFocus(); }
		// 保存当前选中的参数配置
		int type = getType(currentChecked);
		ForecastParams selectedParams = findParamsByType(type);
		if (selectedParams != null) {
			// If no set has this type, the stored current selection is left unchanged.
			ForecastParams.updateCurrent(selectedParams.getId());
		}
		// 保存自定义参数修改
		if (customChanged) {
			// customChanged only becomes true after saveEditTextValue has already modified this
			// type-0 entry, so it exists here.
			ForecastParams customParams = findParamsByType(0);
			ForecastParams.insertOrUpdate(customParams);
			customChanged = false;
		}
	}
	private void findViews() {
		helpContainer = (LinearLayout) findViewById(R.id.forecastParams_helpContainer);
		configContainer = (LinearLayout) findViewById(R.id.forecastParams_configContainer);
		
		btnHelp = (Button) findViewById(R.id.forecastParams_helpButton);
		toggleDefault = (ToggleButton) findViewById(R.id.forecastParams_radioDefault);
		toggleMaxAward = (ToggleButton) findViewById(R.id.forecastParams_radioMaxAward);
		toggleAverage = (ToggleButton) findViewById(R.id.forecastParams_radioAverage);
		toggleCustom = (ToggleButton) findViewById(R.id.forecastParams_radioCustom);
		helpTitle = (TextView) findViewById(R.id.forecastParams_helpTitle);
		
		etAssociation = (EditText) findViewById(R.id.forecastParams_etAssociation);
		etGeneration = (EditText) findViewById(R.id.forecastParams_etGeneration);
		etMutateRate = (EditText) findViewById(R.id.forecastParams_etMutateRate);
		etCrossRate = (EditText) findViewById(R.id.forecastParams_etCrossRate);
		etFixRate = (EditText) findViewById(R.id.forecastParams_etFixRate);
		
		btnHelpAssociation = (Button) findViewById(R.id.forecastParams_helpAssociation);
		btnHelpGeneration = (Button) findViewById(R.id.forecastParams_helpGeneration);
		btnHelpMutateRate = (Button) findViewById(R.id.forecastParams_helpMutateRate);
		btnHelpCrossRate = (Button) findViewById(R.id.forecastParams_helpCrossRate);
		btnHelpFixRate = (Button) findViewById(R.id.forecastParams_helpFixRate);
		
		tabLayout = (TableLayout) findViewById(R.id.forecastParams_editTable);
	}
	private void formatViews() {
		/** 页面边距 */
		int margin = AppContext.getDefaultMargin();
		int padding = AppContext.getDefaultPadding();
		
		// 参数配置容器格式化
		configContainer.setPadding(margin, 0, margin, 0);
		
		// 帮助提示容器格式化
		helpTitle.setPadding(margin, margin - padding, margin, margin - padding);
		helpTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getMagnetFontSize());
		((MarginLayoutParams) helpContainer.getLayoutParams()).bottomMargin = margin;
		helpContainer.setPadding(margin, margin - padding, margin, 0);
		Drawable helpDrawable = getResources().getDrawable(R.drawable.lt_btn_params_selector);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set first to a
		// 44-unit square scaled by screen width; without bounds the icon would have no size.
		helpDrawable.setBounds(0, 0, ScreenAdapter.getInstance().ComputeWidth(44), ScreenAdapter.getInstance().ComputeWidth(44));
		btnHelp.setCompoundDrawables(null, helpDrawable, null, null);
		btnHelp.setPadding(
				0, 
				ScreenAdapter.getInstance().ComputeWidth(22), 
				0, 
				ScreenAdapter.getInstance().ComputeWidth(10));
		btnHelp.setCompoundDrawablePadding(margin - 1 * AppContext.getDefaultPadding());
		btnHelp.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getMagnetFontSize());
		
		// 参数编辑表格格式化
		formatContent(tabLayout);
		((MarginLayoutParams) configContainer.getLayoutParams()).topMargin = margin / 2 + margin;
		
		// 设置ToggleButton文本和边距
		toggleDefault.setText(getResources().getString(R.string.page_forecastparams_type_default));
		toggleMaxAward.setText(getResources().getString(R.string.page_forecastparams_type_maxaward));
		toggleAverage.setText(getResources().getString(R.string.page_forecastparams_type_average));
		toggleCustom.setText(getResources().getString(R.string.page_forecastparams_type_custom));
		((MarginLayoutParams) toggleMaxAward.getLayoutParams()).setMargins(margin, 0, padding, margin / 2);
		((MarginLayoutParams) toggleAverage.getLayoutParams()).setMargins(padding, 0, margin, margin / 2);
		((MarginLayoutParams) toggleDefault.getLayoutParams()).setMargins(margin, 0, padding, margin * 2);
		((MarginLayoutParams) toggleCustom.getLayoutParams()).setMargins(padding, 0, margin, margin * 2);
		
		// 设置ToggleButton样式
		LayoutUtils.formatTogButton(this, toggleDefault);
		LayoutUtils.formatTogButton(this, toggleMaxAward);
		LayoutUtils.formatTogButton(this, toggleAverage);
		LayoutUtils.formatTogButton(this, toggleCustom);
	}
	/**
	 * Walks the children recursively. Button and EditText are both subclasses of TextView, so they
	 * must be tested before the TextView branch or they would get label styling. TableRow layout
	 * params extend MarginLayoutParams, so the cast in that branch holds.
	 */
	private void formatContent(ViewGroup viewGroup) {
		if (viewGroup == null) { return; }
		int padding = AppContext.getDefaultPadding();
		int margin = AppContext.getDefaultMargin();
		int total = viewGroup.getChildCount();
		for (int i = 0 ; i < total ; i ++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof Button) {
				Button button = (Button) view;
				LayoutUtils.formatHelpButton(this, button);
				
			} else if (view instanceof EditText) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
				view.setPadding(margin, margin - padding, 0, margin - padding);
				
			} else if (view instanceof TextView) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
				// Labels get asymmetric padding; for example, margin 20 and padding 8 give 4 on
				// the left and 12 on the right.
				view.setPadding(margin - padding * 2, 0, margin - padding, 0);
				
			} else if (view instanceof TableRow) {
				((MarginLayoutParams) view.getLayoutParams()).topMargin = margin / 2;
				((MarginLayoutParams) view.getLayoutParams()).bottomMargin = margin / 2;
				formatContent((ViewGroup) view);
			}
		}
	}
	/**
	 * Uses the first entry whose isCurrent is true. The switch clicks the toggle for its type,
	 * which runs ToggleButtonClickListener exactly as a user tap would.
	 */
	private void populateData(List<ForecastParams> datas) {
		ForecastParams currentParam = null;
		for (ForecastParams params : datas) {
			if (params.isCurrent()) {
				currentParam = params;
				break;
			}
		}
		// 没有任何当前使用的预测参数配置
		if (currentParam == null) {
			// No toggle is checked and the fields keep their layout text; currentChecked stays
			// null, so onPause would then mark the custom set current.
			Log.e(getClass().getName() + "::populateData", "没有任何当前使用的预测参数。");
			
		} else {
			switch (currentParam.getType()) {
				case 0:
					// 开启自定义参数
					toggleCustom.performClick();
					break;
				case 1:
					// 开启默认参数
					toggleDefault.performClick();
					break;
				case 2:
					// 开启平均奖金参数
					toggleAverage.performClick();
					break;
				case 3:
					// 开启最大中奖概率参数
					toggleMaxAward.performClick();
					break;
				default:
					Log.e(getClass().getName() + "::populateData", "非法的参数配置类型，type: " + currentParam.getType());
					break;
			}
		}
	}
	private void setEventListeners() {
		// These listener instances hold no state. The single focus listener is shared by all five
		// fields because it branches on the view id.
		toggleCustom.setOnClickListener(new ToggleButtonClickListener());
		toggleDefault.setOnClickListener(new ToggleButtonClickListener());
		toggleAverage.setOnClickListener(new ToggleButtonClickListener());
		toggleMaxAward.setOnClickListener(new ToggleButtonClickListener());
		
		OnEditFocusChangeListner onEditFocusChangeListner = new OnEditFocusChangeListner();
		etAssociation.setOnFocusChangeListener(onEditFocusChangeListner);
		etGeneration.setOnFocusChangeListener(onEditFocusChangeListner);
		etMutateRate.setOnFocusChangeListener(onEditFocusChangeListner);
		etCrossRate.setOnFocusChangeListener(onEditFocusChangeListner);
		etFixRate.setOnFocusChangeListener(onEditFocusChangeListner);
		
		// Each help button gets its own listener, so the 500 ms click throttle in
		// OnHelpClickListener applies per button, not across buttons.
		btnHelp.setOnClickListener(new OnHelpClickListener(
				getString(R.string.page_forecastparams_btnhelp), 
				getString(R.string.page_forecastparams_help)));
		
		btnHelpAssociation.setOnClickListener(new OnHelpClickListener(
				getString(R.string.page_forecastparams_association),
				getString(R.string.page_forecastparams_help_association)));
		btnHelpGeneration.setOnClickListener(new OnHelpClickListener(
				getString(R.string.page_forecastparams_generation),
				getString(R.string.page_forecastparams_help_generation)));
		btnHelpMutateRate.setOnClickListener(new OnHelpClickListener(
				getString(R.string.page_forecastparams_mutaterate),
				getString(R.string.page_forecastparams_help_mutaterate)));
		btnHelpCrossRate.setOnClickListener(new OnHelpClickListener(
				getString(R.string.page_forecastparams_crossrate),
				getString(R.string.page_forecastparams_help_crossrate)));
		btnHelpFixRate.setOnClickListener(new OnHelpClickListener(
				getString(R.string.page_forecastparams_fixrate),
				getString(R.string.page_forecastparams_help_fixrate)));
	}
	
	/**
	 * 根据type类型查询对应的参数配置
	 * @param type 类型
	 */
	private ForecastParams findParamsByType(int type) {
		// Returns the first entry with a matching type, or null when none matches; forecastParams
		// must already be loaded.
		ForecastParams val = null;
		for (ForecastParams params : forecastParams) {
			if (type == params.getType()) { val = params; break; }
		}
		return val;
	}
	/**
	 * 根据选中的ToggleButton对象返回对应的参数类型
	 * @param checked 选中的ToggleButton，为空时视为自定义
	 * @return 参数类型
	 */
	private int getType(ToggleButton checked) {
		// Any toggle other than default, average or max award, including the custom one, falls
		// through to 0.
		int type = 0;
		if (checked != null) {
			if (checked.getId() == R.id.forecastParams_radioDefault) {
				type = 1;
				
			} else if (checked.getId() == R.id.forecastParams_radioAverage) {
				type = 2;
				
			} else if (checked.getId() == R.id.forecastParams_radioMaxAward) {
				type = 3;
			}
		}
		return type;
	}
	/**
	 * 组件：- 编辑框获得焦点事件监听器 -
	 */
	private class OnEditFocusChangeListner implements View.OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			// Only the losing-focus event of an enabled field is saved. Values shown for the
			// non-custom sets sit in disabled fields, so they are never copied into the custom
			// set.
			if (!hasFocus && v instanceof EditText && v.isEnabled()) {
				saveEditTextValue((EditText) v);
			}
		}
		private void saveEditTextValue(EditText txtInput) {
			// When AlgorithmicUtils.hasEmpty reports the field or its text as empty, nothing is
			// changed and the custom set keeps its previous value.
			if (AlgorithmicUtils.hasEmpty(txtInput, txtInput.getText())) { return; }
			ForecastParams customParams = findParamsByType(0);
			// 校验输入域是否为数字
			String s = txtInput.getText().toString();
			float inputValue = 0;
			// Non-numeric text only shows a toast. The custom set is untouched, and the text stays
			// in the field.
			try { inputValue = Float.parseFloat(s); }
			catch (NumberFormatException e) { AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation_notnumeric)); return; }
			
			switch (txtInput.getId()) {
				case R.id.forecastParams_etAssociation:
					// The comparison uses the truncated value, so typing 120.7 when 120 is stored
					// counts as unchanged. The range test below uses the untruncated float, so
					// 500.5 is rejected and 10 is accepted.
					if (customParams.getAssociation() == (int) inputValue) { break; }
					if (inputValue < 10 || inputValue > 500) {
						AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation_association));
						// Invalid input stays in the field, the stored value is not changed, and
						// focus is handed back so the user can correct it.
						setFocus(txtInput);
						break;
					}
					customChanged = true;
					customParams.setAssociation((int) inputValue);
					break;
					
				case R.id.forecastParams_etGeneration:
					// Unlike association, the comparison here uses the raw float. For example,
					// 120.5 against a stored 120 differs by 0.5, passes the range test and is
					// stored as 120.
					if (Math.abs(customParams.getGeneration() - inputValue) <= 0.000001f) { break; }
					if (inputValue < 10 || inputValue > 500) { 
						AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation_generation));
						setFocus(txtInput);
						break;
					}
					customChanged = true;
					customParams.setGeneration((int) inputValue);
					break;
					
				case R.id.forecastParams_etMutateRate:
					if (Math.abs(customParams.getMutateRate() - inputValue) <= 0.000001f) { break; }
					// The bounds are inclusive: 0.001 and 0.1 pass, 0.05 passes, and 0.2 or 0.0005
					// are rejected.
					if (inputValue < 0.001 || inputValue > 0.1) {
						AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation_mutaterate));
						setFocus(txtInput);
						break;
					}
					customChanged = true;
					customParams.setMutateRate(inputValue);
					break;
					
				case R.id.forecastParams_etCrossRate:
					if (Math.abs(customParams.getCrossRate() - inputValue) <= 0.000001f) { break; }
					// The cross rate accepts 0.01 through 1 inclusive.
					if (inputValue < 0.01 || inputValue > 1) {
						AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation_crossrate));
						setFocus(txtInput);
						break;
					}
					customChanged = true;
					customParams.setCrossRate(inputValue);
					break;
					
				case R.id.forecastParams_etFixRate:
					if (Math.abs(customParams.getFixRate() - inputValue) <= 0.000001f) { break; }
					// The fix rate uses the same inclusive 0.001 to 0.1 range as the mutation
					// rate.
					if (inputValue < 0.001 || inputValue > 0.1) {
						AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation_fixrate));
						setFocus(txtInput);
						break;
					}
					customChanged = true;
					customParams.setFixRate(inputValue);
					break;
			}
		}
		private void setFocus(final EditText txtInput) {
			// Posting to the view's queue runs requestFocus after the current focus change has
			// finished dispatching, instead of inside it.
			if (txtInput != null) { txtInput.post(new Runnable() { public void run() { txtInput.requestFocus(); } }); }
		}
	}
	/**
	 * 组件：- 帮助提示按钮点击事件监听器 -
	 */
	private final class OnHelpClickListener implements View.OnClickListener {
		private String title;
		private String message;
		private OnHelpClickListener(String title, String message) {
			this.title = title;
			this.message = message;
		}
		/** 上次点击时间 */
		private long lastClick = 0;
		@Override
		public void onClick(View v) {
			// lastClick starts at 0, so the first click always opens the dialog. For example,
			// clicks at t and t+300 ms open one dialog, and a click at t+600 ms opens another.
			if (System.currentTimeMillis() - lastClick >= 500) {
				lastClick = System.currentTimeMillis();
				Bundle bundle = new Bundle();
				bundle.putString("notify_title", title);
				bundle.putString("notify_message", message);
				OSDialogFactory.getInstance().createDialog(ContentForecastParamsActivity.this, 
						OSDialogFactory.DialogId.Notify_Dialog, bundle);
			}
		}
	}
	/**
	 * 组件：- 类型切换按钮点击事件监听器 -
	 */
	private class ToggleButtonClickListener implements View.OnClickListener {
		@Override public void onClick(View v) {
			// 关闭输入法
			View view = ContentForecastParamsActivity.this.getWindow().getCurrentFocus();
			// Clearing focus first fires the edit focus listener, which saves a pending custom
			// edit before the fields are overwritten below with another set's values.
			if (view != null) { view.clearFocus(); OSAppUtils.closeSoftKeyboard(view); }
			int type = getType((ToggleButton) v);
			
			// 设置文本输入框可用状态，仅自定义参数可编辑
			etAssociation.setEnabled(type == 0);
			etGeneration.setEnabled(type == 0);
			etMutateRate.setEnabled(type == 0);
			etCrossRate.setEnabled(type == 0);
			etFixRate.setEnabled(type == 0);
			
			// 设置文本输入框内容
			ForecastParams paramsToSwitch = findParamsByType(type);
			// When no set matches, the field enabled states above have already changed, but the
			// text is not updated and currentChecked keeps pointing at the previous toggle.
			if (paramsToSwitch == null) {
				Log.w(getClass().getName() + "::onCheckedChanged", "type对应的参数配置未找到，type: " + type);
				
			} else {
				etAssociation.setText(String.valueOf(paramsToSwitch.getAssociation()));
				etGeneration.setText(String.valueOf(paramsToSwitch.getGeneration()));
				etMutateRate.setText(String.valueOf(paramsToSwitch.getMutateRate()));
				etCrossRate.setText(String.valueOf(paramsToSwitch.getCrossRate()));
				etFixRate.setText(String.valueOf(paramsToSwitch.getFixRate()));
				
				// A ToggleButton flips its own checked state when clicked, so re-clicking the
				// checked one would turn it off. Unchecking the previous toggle and then forcing v
				// on keeps exactly one checked, like a radio group, even when v is currentChecked.
				if (currentChecked != null) { currentChecked.setChecked(false); }
				((ToggleButton) v).setChecked(true);
				currentChecked = (ToggleButton) v;
			}
		}
	}
}

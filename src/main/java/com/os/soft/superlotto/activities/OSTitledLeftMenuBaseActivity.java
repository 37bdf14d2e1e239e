/*
 * Builds a screen with a left slide-out drawer menu whose toggle buttons each carry an activity
 * class as their tag; choosing one embeds that activity's window in the content area through the
 * local activity manager. onCreate wires things in a fixed order: find views, hook up the title
 * button and drawer slide, build the menu, size the views, then open the start tab that subclasses
 * name through initialTabView(). setActiveButton keeps the single checked button in btnActive, and
 * getTabButton maps a class back to its button so the public initialTabView overload can switch
 * tabs from code.
 */
package com.os.soft.superlotto.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelrimex.common.feature.IFeatureFactory;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.features.LtFeatureFactory;

import java.lang.ref.WeakReference;

public abstract class OSTitledLeftMenuBaseActivity extends
		OSTotalBaseActivity {

	private DrawerLayout drawerLayout;
	private LinearLayout left_container;
	private LinearLayout menuLeft;
	private Button leftButton;
	private LinearLayout inner_container;
	private ToggleButton btnActive = null;

	private ImageView userImage;
	private TextView userName;
	private LinearLayout userInfoContainer;

	/**
	 * Shared listener used only by the public initialTabView overload; the menu buttons built in
	 * initialTabs each get their own instance.
	 */
	private MenuButtonClickListenre buttonClicker;

	@Override
	protected int[] assignFeatures() {
		// Requests feature id 100, the same id that OSTotalBaseActivity.initialPushFeature looks
		// up and casts to LtPushMessageFeature.
		return new int[] { 100 };
	}

	@Override
	protected IFeatureFactory getFeatureFactory() {
		return LtFeatureFactory.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_menu);
		// Held through a weak reference so other code can reach the current tab host without
		// keeping a finished activity alive.
		AppContext.activeTabWraper = new WeakReference<OSTitledLeftMenuBaseActivity>(
				this);
		if (buttonClicker == null) {
			buttonClicker = new MenuButtonClickListenre();
		}
		// Order matters: initEvents and initMenu need the views found here, and formatView sizes
		// userImage and userName, which are only assigned in initMenu. The start tab opens last,
		// once the menu buttons exist for getTabButton to find.
		initialContentView();
		initEvents();
		initMenu();
		formatView();
		initialTabFeature();
		// 空的点击监听，由菜单区域自身消费点击
		left_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Opens the subclass's start tab and checks its menu button when one has a matching class tag.
	 * The isFirst=true extra goes only to this first launch, not to tabs opened later from the
	 * menu.
	 */
	private void initialTabFeature() {
		Object objTabView = initialTabView();
		if (objTabView != null) {
			Button btnParam = null;
			if (objTabView instanceof Class) {
				btnParam = getTabButton((Class<?>) objTabView);
			}
			if (btnParam != null) {
				setActiveButton((ToggleButton) btnParam);
			}
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFirst", true);
			startTabView((Class<?>) objTabView, bundle);
		}
	}

	/**
	 * 开启新的Tab页
	 * 
	 * @param contentClass
	 *            需要启动的EntryActivity界面
	 * @param bundles
	 *            启动的参数
	 */
	private void startTabView(Class<?> contentClass, Bundle... bundles) {
		Intent intent = new Intent(this, contentClass);
		// Only the first bundle is used and any further varargs are ignored; a null or empty array
		// starts the activity without extras.
		if (bundles != null && bundles.length > 0 && bundles[0] != null) {
			intent.putExtras(bundles[0]);
		}
		// Every tab is started under the same id, the simple name of ContentForecastActivity,
		// whatever class is passed. Its decor view replaces whatever the container held and fills
		// it.
		inner_container.removeAllViews();
		inner_container
				.addView(
						getLocalActivityManager()
								.startActivity(
										ContentForecastActivity.class
												.getSimpleName(), intent)
								.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		drawerLayout.closeDrawers();// 关闭菜单
	}

	/**
	 * 初始化UI
	 */
	protected void initialContentView() {
		drawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
		// Fully transparent scrim, so the content is not dimmed while the drawer is open.
		drawerLayout.setScrimColor(0x00000000);
		left_container = (LinearLayout) findViewById(R.id.left_container);
		menuLeft = (LinearLayout) findViewById(R.id.menu_left);

		leftButton = (Button) findViewById(R.id.inner_titleButton);
		inner_container = (LinearLayout) findViewById(R.id.inner_container);
		userInfoContainer = (LinearLayout) left_container
				.findViewById(R.id.userInfoContainer);
	}

	/**
	 * 根据不同的屏幕和分辨率调整View的大小
	 */
	private void formatView() {
		((ViewGroup.MarginLayoutParams) left_container.getLayoutParams()).width = ScreenAdapter
				.getInstance().ComputeWidth(320);
		((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = ScreenAdapter
				.getInstance().ComputeWidth(60);
		((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = ScreenAdapter
				.getInstance().ComputeWidth(60);

		// Sizes in this method go through ScreenAdapter.ComputeWidth, so fixed numbers such as the
		// 320 drawer width and the 60 title button scale with the screen. Heights also use
		// ComputeWidth, so the 60 button and the 90 avatar stay square.
		userInfoContainer.setPadding(0, ScreenAdapter.getInstance()
				.ComputeWidth(60), 0, ScreenAdapter.getInstance()
				.ComputeWidth(60));
		((ViewGroup.MarginLayoutParams) userImage.getLayoutParams()).setMargins(0, 0, 0,
				AppContext.getDefaultMargin());
		((ViewGroup.MarginLayoutParams) userImage.getLayoutParams()).width = ScreenAdapter
				.getInstance().ComputeWidth(90);
		((ViewGroup.MarginLayoutParams) userImage.getLayoutParams()).height = ScreenAdapter
				.getInstance().ComputeWidth(90);
		userName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppContext.getContentFontSize());

		// The menu icon is a selector drawable in a scaled 40 square placed above the text.
		// setCompoundDrawables draws only within the bounds given by setBounds.
		Drawable top = getResources().getDrawable(
				R.drawable.lt_btn_menubar_selector);
		int drawSize = ScreenAdapter.getInstance().ComputeWidth(40);
		top.setBounds(0, 0, drawSize, drawSize);
		leftButton.setCompoundDrawables(null, top, null, null);
		leftButton.setPadding(AppContext.getDefaultMargin(), ScreenAdapter
				.getInstance().ComputeWidth(10), 0, 0);
		leftButton.setBackgroundColor(0x00000000);
	}

	/**
	 * 初始化Menu
	 */
	private void initMenu() {
		userImage = (ImageView) left_container.findViewById(R.id.userImage);
		userName = (TextView) left_container.findViewById(R.id.userName);
		// All menu buttons share this one params object: full drawer width and a scaled height of
		// 72.
		LinearLayout.LayoutParams menuLayotuParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ScreenAdapter
						.getInstance().ComputeWidth(72));

		ToggleButton[] buttons = initialTabs();
		// A subclass may return null or an empty array from initialTabs, which leaves the menu
		// without buttons.
		if (buttons != null && buttons.length > 0) {
			for (ToggleButton button : buttons) {
				formatToggleButton(button);
				menuLeft.addView(button, menuLayotuParams);
			}
		}
	}

	/**
	 * 初始化Menu上的Button的格式
	 * 
	 * @param button
	 *            按钮对象
	 */
	private void formatToggleButton(ToggleButton button) {
		button.setPadding(
				ScreenAdapter.getInstance().ComputeWidth(
						66), 0, 0, 0);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setCompoundDrawablePadding(ScreenAdapter.getInstance()
				.ComputeWidth(18));
		button.setTextColor(this.getResources().getColor(
				R.color.text_button_highlight));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppContext.getContentFontSize());
		// ToggleButton shows textOn or textOff rather than its own text, depending on its checked
		// state. Setting both to the current label keeps it unchanged when setActiveButton toggles
		// the button, so setText must already have run, as it does in initialTabs.
		button.setTextOn(button.getText());
		button.setTextOff(button.getText());
	}

	/**
	 * 定制Tab页，子类可以通过直接变更结果自定义Tab页
	 * 
	 * @return 返回定制好的Tab对象的结果集合
	 */
	protected ToggleButton[] initialTabs() {
		// Subclasses may override this to change the menu. Each button's tag must be the activity
		// Class to open, because getTabButton matches on it and openTab launches it. Icons are a
		// scaled 40 by 40.
		int width = ScreenAdapter.getInstance().ComputeWidth(
				40);
		int height = ScreenAdapter.getInstance()
				.ComputeWidth(40);
		ToggleButton tabButton1 = new ToggleButton(this);
		tabButton1.setTag(ContentForecastActivity.class);
		tabButton1.setOnClickListener(new MenuButtonClickListenre());
		// Only the first button uses the top-row background selector; the rest share the base one.
		tabButton1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.lt_common_menu_bg_top_base_selector));
		Drawable drawable1 = getResources().getDrawable(
				R.drawable.menu_forecast);
		drawable1.setBounds(0, 0, width, height);
		tabButton1.setCompoundDrawables(drawable1, null, null, null);
		tabButton1.setText(R.string.menu_left_forecast);

		ToggleButton tabButton2 = new ToggleButton(this);
		tabButton2.setTag(ContentDrawListActivity.class);
		tabButton2.setOnClickListener(new MenuButtonClickListenre());
		tabButton2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.lt_common_menu_bg_base_selector));
		Drawable drawable2 = getResources().getDrawable(
				R.drawable.menu_drawinfo);
		drawable2.setBounds(0, 0, width, height);
		tabButton2.setCompoundDrawables(drawable2, null, null, null);
		tabButton2.setText(R.string.menu_left_drawInfo);

		ToggleButton tabButton3 = new ToggleButton(this);
		tabButton3.setTag(ContentManualChoiceActivity.class);
		tabButton3.setOnClickListener(new MenuButtonClickListenre());
		tabButton3.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.lt_common_menu_bg_base_selector));
		Drawable drawable3 = getResources()
				.getDrawable(R.drawable.menu_manual);
		drawable3.setBounds(0, 0, width, height);
		tabButton3.setCompoundDrawables(drawable3, null, null, null);
		tabButton3.setText(R.string.menu_left_manual);

		ToggleButton tabButton4 = new ToggleButton(this);
		tabButton4.setTag(ContentMineActivity.class);
		tabButton4.setOnClickListener(new MenuButtonClickListenre());
		tabButton4.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.lt_common_menu_bg_base_selector));
		Drawable drawable4 = getResources().getDrawable(
				R.drawable.menu_mylottery);
		drawable4.setBounds(0, 0, width, height);
		tabButton4.setCompoundDrawables(drawable4, null, null, null);
		tabButton4.setText(R.string.menu_left_myLottery);

		ToggleButton tabButton5 = new ToggleButton(this);
		tabButton5.setTag(ContentMoreActivity.class);
		tabButton5.setOnClickListener(new MenuButtonClickListenre());
		tabButton5.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.lt_common_menu_bg_base_selector));
		Drawable drawable5 = getResources().getDrawable(
				R.drawable.menu_help);
		drawable5.setBounds(0, 0, width, height);
		tabButton5.setText(R.string.menu_left_Instruction);
		tabButton5.setCompoundDrawables(drawable5, null, null, null);
		// 所有Tab设置结束
		return new ToggleButton[] { tabButton1, tabButton2, tabButton3, tabButton4, tabButton5 };
	}

	/**
	 * 设置激活的Button，将上一个激活的Button的状态变更为未选中状态
	 * 
	 * @param btn
	 *            需要激活的按钮
	 */
	private void setActiveButton(ToggleButton btn) {
		// Keeps at most one menu button checked: the previous btnActive is unchecked before the
		// new one is checked. A null argument changes nothing.
		if (btn != null) {
			if (btnActive != null) {
				btnActive.setChecked(false);
			}
			btn.setChecked(true);
			btnActive = btn;
		}
	}

	private void initEvents() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				drawerLayout.openDrawer(Gravity.LEFT);// 打开指定方向的菜单
			}
		});

		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			TranslateAnimation animationContent;

			@Override
			public void onDrawerStateChanged(int arg0) {
			}

			@Override
			public void onDrawerSlide(View mMenu, float slideOffset) {
				View mContent = drawerLayout.getChildAt(0);
				// Because scale is 1 - slideOffset, the target x works out to menu width times
				// slideOffset: for a 300 px menu at offset 0.5 the content moves to 150 px,
				// starting from the menu's right edge.
				float scale = 1 - slideOffset;

				// Only a drawer view whose tag is the string "LEFT" moves the content, so the menu
				// view needs a non-null tag here.
				if (mMenu.getTag().equals("LEFT")) {
					animationContent = new TranslateAnimation(mMenu.getRight(),
							mMenu.getMeasuredWidth() * (1 - scale), 0, 0);
					mContent.startAnimation(animationContent);
					// setFillAfter keeps the content at the animation's end position instead of
					// snapping back after each short per-slide animation.
					animationContent.setFillAfter(true);
				}
			}

			@Override
			public void onDrawerOpened(View arg0) {
			}

			@Override
			public void onDrawerClosed(View arg0) {
			};
		});
	}

	/**
	 * Public way to switch tabs from code. A class with a matching menu button goes through
	 * openTab, which hides the keyboard and checks the button. A class without a button is started
	 * directly and leaves the checked button unchanged. An argument that the utility reports as
	 * empty only logs an error.
	 */
	public void initialTabView(Object objTabView, Bundle... bundles) {
		if (AlgorithmicUtils.isEmpty(objTabView)) {
			Log.e("PelrimexAndroidCommon", "没有提供初始化Tab页需要的参数，无法初始化标签！");
		} else {
			Button btnParam = null;
			if (objTabView instanceof Class) {
				btnParam = getTabButton((Class<?>) objTabView);
			}
			if (btnParam != null) {
				if (buttonClicker != null) {
					buttonClicker.openTab(btnParam, bundles);
				}
			} else {
				if (objTabView instanceof Class) {
					startTabView((Class<?>) objTabView, bundles);
				}
			}
		}
	}

	/**
	 * Scans the menu's children in order and returns the first whose tag equals the class; for
	 * example, ContentMineActivity gives the fourth default button. Returns null before
	 * initialContentView has run or when no tag matches, and casts every child to ToggleButton.
	 */
	public Button getTabButton(Class<?> clsNextPage) {
		if (menuLeft == null) {
			return null;
		} else {
			int total = menuLeft.getChildCount();
			ToggleButton btn = null;
			for (int i = 0; i < total; i++) {
				btn = (ToggleButton) menuLeft.getChildAt(i);
				if (btn.getTag() != null) {
					if (clsNextPage.equals((Class<?>) btn.getTag())) {
						return btn;
					}
				}
			}
			return null;
		}
	}

	/**
	 * 子类设置首页，具体请自行设置
	 * 
	 * @return 如果希望设置首页请返回非空，否则请返回空值
	 */
	protected abstract Object initialTabView();

	class MenuButtonClickListenre implements View.OnClickListener {
		public void onClick(View v) {
			openTab(v);
		}

		private void openTab(View v, Bundle... bundles) {
			// The soft keyboard is hidden before switching so it does not stay open over the new
			// tab.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View focus = getCurrentFocus();
			if (imm != null && imm.isActive() && focus != null) {
				imm.hideSoftInputFromWindow(
						focus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The tapped view must be a ToggleButton whose tag is the Class to launch, as
			// initialTabs sets up.
			setActiveButton((ToggleButton) v);
			startTabView((Class<?>) v.getTag(), bundles);
		}
	}
}

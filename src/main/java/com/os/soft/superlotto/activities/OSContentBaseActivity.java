/*
 * Base screen for content activities: it builds a shared title bar, a container holding the
 * subclass view, a progress bar and a cart side handle, and can load data off the UI thread. In
 * onCreate it sets up the title, inflates the layout, sizes views by screen width, inserts
 * getContentView() into the container and wires the cart handle. If isLoaderEnabled() is true, it
 * hides the content, shows the progress bar and runs LoadDataTask with getParams_2(). LoadDataTask
 * calls doLoadData in the background, then reveals the content and calls onLoadDataCompleted.
 * onResume shows the cart handle only when the cart holds plans, and refresh() repeats the load.
 */
package com.os.soft.superlotto.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.feature.CommonTitleFeature;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.Plan;
import com.os.soft.superlotto.beans.PlanInCart;
import com.os.soft.superlotto.components.SideHandle;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Params and Result are the task types: getParams_2() supplies Params, doLoadData turns them into
 * Result, and onLoadDataCompleted receives that Result.
 */
public abstract class OSContentBaseActivity<Params, Result> extends OSTotalBaseActivity {

	/**
	 * Only refresh() sets this to true, and it is cleared after onLoadDataCompleted, so during
	 * that callback it tells a refresh apart from the first load in onCreate.
	 */
	protected boolean isRefreshing;

	private ProgressBar progressBar;
	private FrameLayout container;
	private SideHandle cartHandle;
	private View contentView;

	private Button btnLeft = null;
	private Button btnRight = null;
	private LinearLayout layoutRightContainer = null;

	/**
	 * 抽象方法
	 */
	protected abstract View getContentView();

	/**
	 * 是否开启异步线程加载数据
	 * 
	 * @see doLoadData(Params[] params)
	 * @see onLoadDataCompleted(Result result)
	 */
	protected abstract boolean isLoaderEnabled();

	protected abstract boolean displayRightButton();

	protected abstract boolean displayLeftLogo();

	// ////////////////////////////////////////////////////virtual/////////////////////////////////

	protected FrameLayout getBaseContainer() {
		return container;
	}

	protected Params[] getParams_2() {
		return null;
	}

	/**
	 * Runs on the AsyncTask worker thread, so it must not touch views; its return value reaches
	 * onLoadDataCompleted on the UI thread.
	 */
	protected Result doLoadData(Params[] params) {
		return null;
	}

	protected void onLoadDataCompleted(Result result) {
	}

	/**
	 * 是否隐藏购物车按钮
	 */
	protected boolean forceHideCartHandle() {
		return false;
	}

	protected void initialRightButton(Button rightButton) {

	}

	/**
	 * 如过想自定义左按钮，请Overriding，并返回true
	 */
	protected boolean reDefineLeftButton() {
		return false;
	}

	protected void initialLeftButton(Button leftButton) {

	}

	protected void pullDownTitle(TextView txtTitle) {
	}

	@Override
	protected int[] assignFeatures() {
		// Must match the id passed to getFeature in initiaTitleFeature; if they differ,
		// titleFeature is null and all title setup is skipped.
		return new int[] { 224 };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the opening animation slides in from the right, mirrored
		// by the back button's animation.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		super.onCreate(savedInstanceState);

		// Held through a WeakReference, so this static holder does not keep a finished activity
		// alive.
		AppContext.activeContent = new WeakReference<>(this);
		// 统计
		MobclickAgent.onEvent(this, getClass().getSimpleName());

		initiaTitleFeature();

		setContentView(R.layout.lt_common_content_base);

		// 进度条
		progressBar = (ProgressBar) findViewById(R.id.contentBase_progressBar);
		// 容器
		container = (FrameLayout) findViewById(R.id.contentBase_container);
		// 购物车按钮
		cartHandle = (SideHandle) findViewById(R.id.contentBase_cartHandle);

		// 设置进度条
		progressBar.getLayoutParams().width = ScreenAdapter.getInstance().ComputeWidth(416);
		progressBar.getLayoutParams().height = ScreenAdapter.getInstance().ComputeWidth(40);

		// 设置自定义Drawable
		Drawable drawable = getResources().getDrawable(R.drawable.lt_common_progress_bg);
		progressBar.setProgressDrawable(drawable);

		// 设置购物车按钮
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cartHandle.getLayoutParams();
		// The width and height set here are replaced below by 48 and 104; only the topMargin from
		// this block remains.
		layoutParams.width = ScreenAdapter.getInstance().ComputeWidth(40);
		layoutParams.height = ScreenAdapter.getInstance().ComputeWidth(108);
		// Puts the handle's top edge at half the device height.
		layoutParams.topMargin = ScreenAdapter.getInstance().getDeviceHeight() / 2;

		// contentView获取
		contentView = getContentView();
		if (contentView != null) {
			// 重新设置contentView的LayoutParams
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			contentView.setLayoutParams(params);
			// Index 1 places the content after the container's first child; this needs the
			// inflated container to already hold at least one child, or addView throws.
			container.addView(contentView, 1);
		}

		// 设置购物车参数
		cartHandle.setBackgroundResource(R.drawable.lt_common_cart_selector);
		((ViewGroup.MarginLayoutParams) cartHandle.getLayoutParams()).width = ScreenAdapter.getInstance().ComputeWidth(48);
		((ViewGroup.MarginLayoutParams) cartHandle.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(104);
		cartHandle.setOnClickListener(new View.OnClickListener() {

			// Each listener keeps its own timestamp, and the start value of 0 lets the first click
			// through.
			private long lastClick = 0;

			@Override
			public void onClick(View v) {

				// Example: a click at 1000 ms after one at 500 ms is ignored, since 500 < 800.
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}

				// 点击事件800毫秒内无效
				lastClick = System.currentTimeMillis();

				Intent intent = new Intent();
				intent.setClass(OSContentBaseActivity.this, ContentCartActivity.class);
				// If the cart activity is already in the task, the activities above it are
				// finished and it is reused instead of stacked again.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		if (isLoaderEnabled()) {
			if (contentView != null) {
				contentView.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.VISIBLE);

			LoadDataTask task = new LoadDataTask();
			// With the default getParams_2, null reaches doLoadData as its params.
			task.execute(getParams_2());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		AppContext.activeContent = new WeakReference<>(this);
		// Checked on every resume, so returning from the cart shows its current state;
		// forceHideCartHandle() overrides the cart contents.
		if (!forceHideCartHandle()) {
			List<Plan> plans = PlanInCart.getPlans();
			if (plans != null && !plans.isEmpty()) {
				cartHandle.setVisibility(View.VISIBLE);
			} else {
				cartHandle.setVisibility(View.GONE);
			}
		} else {
			cartHandle.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Does nothing when the loader is disabled; otherwise it starts a new LoadDataTask on the same
	 * path as onCreate.
	 */
	protected void refresh() {
		if (isLoaderEnabled()) {
			if (contentView != null) {
				contentView.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.VISIBLE);

			isRefreshing = true;

			LoadDataTask task = new LoadDataTask();
			task.execute(getParams_2());
		}
	}

	private class LoadDataTask extends AsyncTask<Params, Void, Result> {

		@Override
		protected Result doInBackground(Params... params) {
			return doLoadData(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so view changes and the subclass callback are
			// done here.
			progressBar.setVisibility(View.GONE);
			if (contentView != null) {
				contentView.setVisibility(View.VISIBLE);
			}

			onLoadDataCompleted(result);
			// Cleared after the callback so that onLoadDataCompleted still sees true during a
			// refresh.
			isRefreshing = false;
		}
	}

	private void initiaTitleFeature() {

		ScreenAdapter adapter = ScreenAdapter.getInstance();
		// Null when the feature is absent, which skips every step below.
		CommonTitleFeature titleFeature = (CommonTitleFeature) getFeature(224);

		if (titleFeature != null) {

			RelativeLayout layoutTitle = (RelativeLayout) titleFeature.getComponent(R.id.commontitle_titleContainer);
			if (layoutTitle != null) {
				int height = adapter.ComputeWidth(60);
				layoutTitle.getLayoutParams().height = height;
			}

			btnRight = (Button) titleFeature.getComponent(R.id.commontitle_lt_right_button);

			layoutRightContainer = (LinearLayout) titleFeature.getComponent(523);

			btnLeft = (Button) titleFeature.getComponent(423);

			final int defaultGap = adapter.ComputeWidth(12);
			TextView txtTitle = (TextView) titleFeature.getComponent(223);
			// -1 is the ARGB int 0xFFFFFFFF, opaque white.
			txtTitle.setTextColor(-1);
			// Pixel size from ComputeWidth, so the text scales with screen width instead of using
			// sp.
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.ComputeWidth(26));
			txtTitle.setPadding(defaultGap, 0, defaultGap, 0);

			// If any of the four components is missing, the error is logged and the button setup
			// and pullDownTitle are skipped; the title height set above still applies.
			if (AlgorithmicUtils.hasEmpty(txtTitle, btnLeft, btnRight, layoutRightContainer)) {
				Log.e(getClass().getSimpleName(), "初始化标题功能失败，查找功能组件失败，请检查标题功能必须的组件！");
			} else {
				int defaultButtonSize = adapter.ComputeWidth(60);
				// 右按钮样式
				if (btnRight.getLayoutParams() != null) {
					btnRight.getLayoutParams().width = defaultButtonSize;
					btnRight.getLayoutParams().height = defaultButtonSize;
					((ViewGroup.MarginLayoutParams) btnRight.getLayoutParams()).rightMargin = defaultGap;
					((ViewGroup.MarginLayoutParams) btnRight.getLayoutParams()).leftMargin = defaultGap;

				}

				// The right container is shown, and initialRightButton is called, only when
				// displayRightButton() returns true.
				if (displayRightButton()) {
					layoutRightContainer.setVisibility(View.VISIBLE);
					initialRightButton(btnRight);
				} else if (!displayRightButton()) {
					layoutRightContainer.setVisibility(View.GONE);
				}

				btnLeft.setText(null);
				if (btnLeft.getLayoutParams() != null) {
					btnLeft.getLayoutParams().width = defaultButtonSize;
					btnLeft.getLayoutParams().height = defaultButtonSize;
				}

				// Order of precedence: a custom left button first, then hiding it for a logo,
				// otherwise the default back arrow.
				if (reDefineLeftButton()) {
					initialLeftButton(btnLeft);
				} else if (displayLeftLogo()) {
					btnLeft.setVisibility(View.GONE);
				} else {
					LayoutUtils.formatTitleButton(this, R.drawable.lt_title_back_arrow_selector, btnLeft);
					// The click handler checks this tag, so a subclass that changes it stops the
					// button from closing the screen.
					btnLeft.setTag("Back");
					btnLeft.setOnClickListener(new View.OnClickListener() {

						private long lastClick = 0;

						@Override
						public void onClick(View v) {

							// Clicks within 500 ms of the last accepted click are dropped.
							if (System.currentTimeMillis() - lastClick < 500) {
								return;
							}
							lastClick = System.currentTimeMillis();

							if (btnLeft.getTag().equals("Back")) {
								finish();
								// Set after finish() so closing slides the opposite way from the
								// opening animation in onCreate.
								overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
							}
						}
					});
				}

				// Called last, after the buttons are configured, so subclasses can change the
				// title text on top of the defaults.
				pullDownTitle(txtTitle);
			}
		}
	}
}

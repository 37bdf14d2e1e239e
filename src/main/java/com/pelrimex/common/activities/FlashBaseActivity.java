/*
 * Runs a splash page whose content comes from getLayoutId(). onPostCreate starts
 * asyncInitialization() on a background thread and posts a checker to messageHandler. The checker
 * re-posts itself every 100 ms until initialCompleted() is true and the FlashFeature's minimum
 * display time has passed. It then opens getNextPageClass() with the optional bundle and finishes
 * this page. The background work and initialCompleted() run on different threads, so the state
 * between them is the subclass's to share. onDestroy removes pending checks so none runs after the
 * page is gone.
 */
package com.pelrimex.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrimex.common.feature.FeatureType;
import com.pelrimex.common.feature.FlashFeature;

/**
 * 启动页基础类：显示启动界面，在后台线程中执行异步初始化，初始化完成且达到最短显示时间后进入下一页面。
 */
public abstract class FlashBaseActivity extends AbstractBaseActivity {

	/**
	 * How often the main thread checks whether the next page may open.
	 */
	private static final long Check_Interval = 100;

	/**
	 * 启动页的布局：布局资源编号（Integer）或View
	 */
	public abstract Object getLayoutId();

	/**
	 * Activity class started once the checker lets the splash page go.
	 */
	public abstract Class<?> getNextPageClass();

	/**
	 * 向下一页面传递的数据，返回空表示不传递
	 */
	public abstract Bundle getBundleForNextPage();

	/**
	 * Polled by the checker on every tick; while it returns false the splash page stays.
	 */
	public abstract boolean initialCompleted();

	/**
	 * 在后台线程中执行
	 */
	public abstract void asyncInitialization();

	@Override
	protected int[] assignFeatures() {
		// Requests the FlashFeature, whose isMinDisplayTimeElapsed() gates the move to the next
		// page.
		return new int[] { FeatureType.FlashFeature };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object layout = getLayoutId();
		if (layout instanceof View) {
			setContentView((View) layout);
		} else {
			// Any value that is not a View is unboxed as a layout resource id, so a value of
			// another type throws ClassCastException and null throws NullPointerException.
			setContentView((Integer) layout);
		}
	}

	/**
	 * Runs after the subclass's onCreate, so the initialization starts on a fully set-up page.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				asyncInitialization();
			}
		});
		thread.setName("FlashAsyncInitialization");
		thread.start();
		// The first check runs 100 ms after this point, not at once.
		messageHandler.postDelayed(nextPageChecker, Check_Interval);
	}

	@Override
	protected void onDestroy() {
		messageHandler.removeCallbacks(nextPageChecker);
		super.onDestroy();
	}

	private Runnable nextPageChecker = new Runnable() {
		@Override
		public void run() {
			// Stops polling for a page that is already finishing, so the next page is not started
			// a second time.
			if (isFinishing()) {
				return;
			}
			FlashFeature flashFeature = (FlashFeature) getFeature(FeatureType.FlashFeature);
			// A missing feature counts as elapsed, so only initialCompleted() then decides.
			if (initialCompleted() && (flashFeature == null || flashFeature.isMinDisplayTimeElapsed())) {
				Intent intent = new Intent(FlashBaseActivity.this, getNextPageClass());
				Bundle bundle = getBundleForNextPage();
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				startActivity(intent);
				finish();
			} else {
				// Not ready yet: check again after another Check_Interval.
				messageHandler.postDelayed(this, Check_Interval);
			}
		}
	};
}

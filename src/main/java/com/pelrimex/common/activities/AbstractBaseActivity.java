/*
 * A base ActivityGroup. On creation it adds itself to a static list used by exitApp, publishes
 * itself as the active activity or tab, and builds the Feature objects whose type codes the
 * subclass returns from assignFeatures. It forwards onCreate, onStart, onStop and onNewIntent, and
 * every message posted through messageHandler, to the enabled features in insertion order;
 * messages then go to the page's own processMessage. When a title feature exists, setContentView
 * places the content inside that feature's inner container instead of the window.
 */
package com.pelrimex.common.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.feature.CommonTitleFeature;
import com.pelrimex.common.feature.Feature;
import com.pelrimex.common.feature.FeatureFactory;
import com.pelrimex.common.feature.FeatureType;
import com.pelrimex.common.feature.IFeatureFactory;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有Activity的基础类：维护AppContext，管理功能（Feature），并在主线程上处理发给本页面的消息。
 */
public abstract class AbstractBaseActivity extends ActivityGroup {

	/**
	 * Activities created and not yet destroyed, for exitApp. Touched on the main thread only.
	 */
	private static final List<Activity> liveActivities = new ArrayList<Activity>();

	/**
	 * Features are keyed by type so getFeature can find them. LinkedHashMap keeps the
	 * assignFeatures order for every dispatch loop, and a repeated type replaces the earlier
	 * feature but keeps its position.
	 */
	private final Map<Integer, Feature> features = new LinkedHashMap<Integer, Feature>();

	/**
	 * Main-looper handler: a message goes to every enabled feature, then to processMessage.
	 */
	protected Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			for (Feature feature : features.values()) {
				if (feature.isEnabled()) {
					feature.processMessage(msg);
				}
			}
			processMessage(msg);
		}
	};

	/**
	 * 需要启用的功能编号，默认没有
	 */
	protected int[] assignFeatures() {
		return null;
	}

	protected IFeatureFactory getFeatureFactory() {
		return FeatureFactory.getInstance();
	}

	/**
	 * 页面进入时的动画，0表示不设置
	 */
	public int getStartAnimation() {
		return 0;
	}

	/**
	 * 处理发给本页面的消息（主线程）
	 */
	protected void processMessage(Message msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy; exitApp finishes the pages held in this list.
		liveActivities.add(this);
		setActive();
		ScreenAdapter.getInstance(this);

		// requestWindowFeature must run before any content is set, so a subclass has to call
		// super.onCreate before its own setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getStartAnimation() != 0) {
			// Only the enter animation is overridden; the 0 means no exit animation.
			overridePendingTransition(getStartAnimation(), 0);
		}

		int[] featureTypes = assignFeatures();
		if (featureTypes != null) {
			IFeatureFactory factory = getFeatureFactory();
			for (int featureType : featureTypes) {
				Feature feature = factory.createFeature(featureType, this);
				// A factory may return null for a type it cannot build; such a type is left out,
				// and getFeature returns null for it.
				if (feature != null) {
					features.put(featureType, feature);
				}
			}
		}
		// All features are created before any of them gets onCreate, so a feature's onCreate can
		// reach the others through getFeature.
		for (Feature feature : features.values()) {
			if (feature.isEnabled()) {
				feature.onCreate(savedInstanceState);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (Feature feature : features.values()) {
			if (feature.isEnabled()) {
				feature.onStart();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming publishes this page again, since another page may have replaced the static
		// references in the meantime.
		setActive();
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (Feature feature : features.values()) {
			if (feature.isEnabled()) {
				feature.onStop();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (Feature feature : features.values()) {
			if (feature.isEnabled()) {
				feature.onNewIntent(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		liveActivities.remove(this);
	}

	/**
	 * An embedded tab page makes its host the active activity and itself the active tab.
	 */
	private void setActive() {
		AppContext.activeContext = getApplicationContext();
		if (getParent() != null) {
			AppContext.activeActivity = getParent();
			AppContext.activeTab = this;
		} else {
			AppContext.activeActivity = this;
		}
	}

	public Feature getFeature(int featureType) {
		return features.get(featureType);
	}

	/**
	 * With the title feature, the content goes into the title layout's inner container.
	 */
	@Override
	public void setContentView(int layoutResID) {
		ViewGroup container = getTitleInnerContainer();
		if (container == null) {
			super.setContentView(layoutResID);
		} else {
			// Earlier content in the container is removed, so a second call replaces it rather
			// than adding to it.
			container.removeAllViews();
			getLayoutInflater().inflate(layoutResID, container);
		}
	}

	@Override
	public void setContentView(View view) {
		ViewGroup container = getTitleInnerContainer();
		if (container == null) {
			super.setContentView(view);
		} else {
			container.removeAllViews();
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	private ViewGroup getTitleInnerContainer() {
		CommonTitleFeature titleFeature = (CommonTitleFeature) getFeature(FeatureType.TitleFeature);
		// Returns null when no title feature was assigned, which makes setContentView use the
		// normal window content.
		return titleFeature == null ? null : (ViewGroup) titleFeature.getComponent(R.id.commontitle_innerContainer);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		CommonTitleFeature titleFeature = (CommonTitleFeature) getFeature(FeatureType.TitleFeature);
		if (titleFeature != null) {
			titleFeature.setTitle(title);
		}
	}

	public View inflateView(int layoutId) {
		return getLayoutInflater().inflate(layoutId, null);
	}

	/**
	 * @param strId 资源名，如"drawable.money_3"或"R.layout.lt_dialog_drawn_notify"
	 */
	public int findResourceId(String strId) {
		return AndroidUtils.findResourceId(strId, getPackageName());
	}

	/**
	 * May be called from any thread; the message is handled on the main thread.
	 */
	public void sendActivityMessage(Message msg) {
		messageHandler.sendMessage(msg);
	}

	public void sendActivityMessage(int what) {
		messageHandler.sendEmptyMessage(what);
	}

	public void sendActivityMessageDelay(int what, long delayMillis) {
		messageHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	/**
	 * Finishes every open activity; an embedded page goes with its host.
	 */
	public void exitApp() {
		// The loop runs over a copy because finishing pages can lead onDestroy to remove entries
		// from the list.
		for (Activity activity : new ArrayList<Activity>(liveActivities)) {
			if (activity.getParent() == null) {
				activity.finish();
			}
		}
	}
}

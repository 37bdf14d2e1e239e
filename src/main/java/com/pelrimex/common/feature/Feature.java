package com.pelrimex.common.feature;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.pelrimex.common.activities.AbstractBaseActivity;

/**
 * A part of an activity's behaviour; the activity hands its life cycle and messages to every
 * enabled feature.
 */
public abstract class Feature {

	protected AbstractBaseActivity targetActivity;

	/**
	 * A disabled feature gets no life cycle calls and no messages.
	 */
	protected boolean enabled = true;

	/**
	 * Subclasses override only the hooks they need; every hook does nothing by default.
	 */
	public Feature(AbstractBaseActivity act) {
		this.targetActivity = act;
	}

	/**
	 * Must return the id under which the factory creates this feature.
	 */
	public abstract int getFeatureType();

	public boolean isEnabled() {
		return enabled;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void processMessage(Message msg) {
	}
}

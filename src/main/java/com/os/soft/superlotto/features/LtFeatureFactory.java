/*
 * Singleton feature factory that builds the app's push-message feature and hands every other
 * feature type to the shared FeatureFactory, which it obtains once in the static initializer.
 */
package com.os.soft.superlotto.features;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.feature.Feature;
import com.pelrimex.common.feature.FeatureFactory;
import com.pelrimex.common.feature.IFeatureFactory;

public class LtFeatureFactory implements IFeatureFactory {
	private static IFeatureFactory superFactory = null;
	static {
		superFactory = FeatureFactory.getInstance();
	}
	private LtFeatureFactory() {
	}

	private static LtFeatureFactory instance = null;

	public static IFeatureFactory getInstance() {
		if (instance == null) {
			instance = new LtFeatureFactory();
		}
		return instance;
	}

	@Override
	public Feature createFeature(int featureType,
			AbstractBaseActivity act) {
		Feature feature = null;
		switch (featureType) {
		// Types 1 and 100 both produce the push feature, so neither reaches the parent factory.
		case 1:
		case LtFeatureType.PushMessageFeature:
			feature = new LtPushMessageFeature(act);
			break;
		default:
			feature = superFactory.createFeature(featureType, act);
		}
		return feature;
	}
}

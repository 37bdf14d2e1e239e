/*
 * Singleton factory that maps the library's FeatureType ids to new CommonTitleFeature or
 * FlashFeature objects for an activity.
 */
package com.pelrimex.common.feature;

import com.pelrimex.common.activities.AbstractBaseActivity;

/**
 * Creates the library's own features.
 */
public class FeatureFactory implements IFeatureFactory {

	private static FeatureFactory instance = new FeatureFactory();

	/**
	 * Protected: callers go through getInstance(), while subclasses can still extend the factory.
	 */
	protected FeatureFactory() {
	}

	public static IFeatureFactory getInstance() {
		return instance;
	}

	@Override
	public Feature createFeature(int featureType, AbstractBaseActivity act) {
		switch (featureType) {
		case FeatureType.TitleFeature:
			return new CommonTitleFeature(act);
		case FeatureType.FlashFeature:
			return new FlashFeature(act);
		default:
			// Unknown ids give null, as IFeatureFactory allows.
			return null;
		}
	}
}

package com.pelrimex.common.feature;

import com.pelrimex.common.activities.AbstractBaseActivity;

/**
 * Creates the feature for an id, or null when the id is unknown.
 */
public interface IFeatureFactory {
	/**
	 * Returns null when the id is unknown.
	 */
	Feature createFeature(int featureType, AbstractBaseActivity act);
}

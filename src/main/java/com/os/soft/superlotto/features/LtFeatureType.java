/*
 * Adds feature type 100, the push-message feature, to the inherited types.
 */
package com.os.soft.superlotto.features;

import com.pelrimex.common.feature.FeatureType;

public class LtFeatureType extends FeatureType {
	public static final int PushMessageFeature = 100;
}

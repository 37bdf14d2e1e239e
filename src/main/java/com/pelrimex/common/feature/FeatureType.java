package com.pelrimex.common.feature;

/**
 * Feature ids of the library; apps extend this class with their own ids.
 */
public class FeatureType {
	/**
	 * App ids must not reuse these values, or the factory would return the wrong feature.
	 */
	public static final int TitleFeature = 224;
	public static final int FlashFeature = 226;
}

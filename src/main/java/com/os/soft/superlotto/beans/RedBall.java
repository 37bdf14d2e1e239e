/*
 * A number ball that is red from construction and only accepts numbers from 1 to 35.
 */
package com.os.soft.superlotto.beans;

import android.graphics.Color;

/**
 * 号码球，红球
 * 
 */
public class RedBall extends Geno {
	private static final long serialVersionUID = 1L;
	
	public RedBall() {
		setColor(Color.RED);
	}
	
	public RedBall(final int number) {
		this();
		this.setNumber(number);
	}
	
	/**
	 * Values outside the range are ignored, so setNumber(36) leaves the previous number in place.
	 */
	@Override
	public void setNumber(final int number) {
		// number是红球选择数字，范围从1-35
		if (number <= 35 && number >= 1) {
			super.setNumber(number);
		}
	}
	
}

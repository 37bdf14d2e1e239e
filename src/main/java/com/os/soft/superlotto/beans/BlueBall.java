/*
 * Blue ball gene: its colour is set to blue on construction, and setNumber accepts 1 to 16.
 */
package com.os.soft.superlotto.beans;

import android.graphics.Color;

public class BlueBall extends Geno {
	private static final long serialVersionUID = 1L;

	public BlueBall() {
		super();
		this.setColor(Color.BLUE);
	}

	public BlueBall(int number) {
		this();
		this.setNumber(number);
	}

	@Override
	public void setNumber(int number) {
		// Out-of-range values are ignored, and the previous number is kept.
		if (number <= 16 && number >= 1) {
			super.setNumber(number);
		}
	}
}

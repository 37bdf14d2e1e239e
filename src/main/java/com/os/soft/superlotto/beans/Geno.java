/*
 * Serializable holder pairing a ball's number with an int color, read and set through plain
 * getters and setters.
 */
package com.os.soft.superlotto.beans;

import java.io.Serializable;

/**
 * 号码球基类，号码加颜色（android.graphics.Color）
 */
public class Geno implements Serializable {
	private static final long serialVersionUID = 1L;

	private int number;
	private int color;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}

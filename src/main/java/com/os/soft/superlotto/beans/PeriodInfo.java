/*
 * Serializable holder for one draw period. drawDate is kept as text and never parsed here, and the
 * pool amount is a long.
 */
package com.os.soft.superlotto.beans;

import java.io.Serializable;

/**
 * 期号信息：期号、开奖日期（yyyy-MM-dd）、奖池金额
 */
public class PeriodInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int period;
	private String drawDate;
	/**
	 * A long, so large pool amounts do not overflow an int.
	 */
	private long awardInPool;

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public String getDrawDate() {
		return drawDate;
	}

	public void setDrawDate(String drawDate) {
		this.drawDate = drawDate;
	}

	public long getAwardInPool() {
		return awardInPool;
	}

	public void setAwardInPool(long awardInPool) {
		this.awardInPool = awardInPool;
	}
}

/*
 * Extends a plan with the draw period, award level and count of matched balls, for plans kept in a
 * table that each subclass names. populatePlanHistory fills these fields from a result row after
 * the base columns. updateAwardInfo writes the award level and hit count back to the row whose id
 * matches this plan.
 */
package com.os.soft.superlotto.beans;

import android.content.ContentValues;

import com.pelrimex.common.utils.DataUtils;

import java.util.HashMap;

public abstract class PlanHistory extends Plan {

	private static final long serialVersionUID = 3111906337460101034L;

	protected static final String Key_Period = "period";
	protected static final String Key_AwardLevel = "awardlevel";
	protected static final String Key_BallHits = "ballhits";

	protected int period;
	protected int awardlevel;
	protected int ballHits;
	/**
	 * Not read or written by the database methods here.
	 */
	private HistoryData historyData;

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getAwardlevel() {
		return awardlevel;
	}

	public void setAwardlevel(int awardlevel) {
		this.awardlevel = awardlevel;
	}

	public int getBallHits() {
		return ballHits;
	}

	public void setBallHits(int ballHits) {
		this.ballHits = ballHits;
	}

	public HistoryData getHistoryData() {
		return historyData;
	}

	public void setHistoryData(HistoryData historyData) {
		this.historyData = historyData;
	}

	protected static void populatePlanHistory(PlanHistory ph,
			HashMap<String, String> map) {
		Plan.populatePlan(ph, map);

		// Each of these columns becomes 0 when absent.
		ph.period = map.get(Key_Period) == null ? 0 : Integer.valueOf(map
				.get(Key_Period));
		ph.awardlevel = map.get(Key_AwardLevel) == null ? 0 : Integer
				.valueOf(map.get(Key_AwardLevel));
		ph.ballHits = map.get(Key_BallHits) == null ? 0 : Integer
				.valueOf(map.get(Key_BallHits));
	}

	public void updateAwardInfo() {
		ContentValues content = new ContentValues(2);
		
		content.put(Key_AwardLevel, this.awardlevel);
		content.put("ballHits", this.ballHits);
		// Updates only the row whose id equals this plan's id, in the table that getTableName
		// returns.
		DataUtils.update(getTableName(), content, "id = ?", String.valueOf(this.id));
	}

	// 子类提供保存该方案的表名
	protected abstract String getTableName();

}

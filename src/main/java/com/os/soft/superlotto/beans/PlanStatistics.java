/*
 * Holds per-group summary figures for bought plans and moves them between the database and Java
 * objects. computeAndUpdateFromBought recomputes the figures in SQL from bought plans and drawn
 * award details, and writes them to tbl_plan_statistics under type 1. getBoughtStatistics reads
 * the type 1 rows back and turns each row into an object. The two steps share only that table, so
 * a read reflects the last recompute. Only six fields are filled from the database, so id, type,
 * count, awardcount and ballhits stay at their defaults on loaded objects.
 */
package com.os.soft.superlotto.beans;

import com.pelrimex.common.utils.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 复式统计对象
 * @Description 根据复式购买、中奖信息统计结果
 */
public class PlanStatistics {
	/**
	 * Plans fall into group 0 when sourcetype is below 10 and group 99 when it is 10 or more. Each
	 * bought plan with awardlevel above 0 is joined to the award details of the same period at the
	 * same level, and also at awardlevel+10 when zhuijia is 1. bigawardcount counts joined rows at
	 * levels 1 to 2, and hitratio is the share of joined rows with an award above 0. returnrate
	 * divides the total award by each joined row's count doubled, so one row with count 5 and
	 * award 30 gives 30/(5*2)=3.0.
	 */
	private final static String Sql_ComputeAndUpdateFromBought = "INSERT OR REPLACE "
																+ " INTO tbl_plan_statistics "
																+ " (type, sourcetypegroup, sumaward, maxaward, bigawardcount, hitratio, returnrate) "
																+ " SELECT 1, "
																+ " (CASE WHEN [plan].sourcetype>=10 THEN 99 ELSE 0 END) AS sourcetypegroup, "
																+ " SUM([detail].award) AS sumaward, " 
																+ " MAX([detail].award) AS maxaward, "
																+ " SUM(CASE WHEN [plan].awardlevel <= 2 AND [plan].awardlevel >= 1 THEN 1 ELSE 0 END) AS bigawardcount, "
																+ " SUM(CASE WHEN [detail].award > 0 THEN 1.0 ELSE 0.0 END) / COUNT(1) AS hitratio, "
																+ " SUM([detail].award) * 1.0 / SUM([plan].count * 2) AS returnrate "
																+ " FROM (SELECT tb.period,tb.awardlevel,tb.sourcetype,tb.count,tb.zhuijia FROM tbl_plans_bought tb WHERE tb.awardlevel > 0) [plan] INNER JOIN "
																+ " (SELECT tl.level,tl.award,td.period FROM tbl_history_detail tl INNER JOIN tbl_history_data td ON tl.dataid = td.id) [detail] "
																+ " ON [plan].period = [detail].period AND ([detail].level = [plan].awardlevel OR CASE WHEN [plan].zhuijia = 1 THEN [plan].awardlevel+10 = [detail].level ELSE 0 END) "
																+ " GROUP BY sourcetypegroup "
																+ " ORDER BY sourcetypegroup ";
	
	/**
	 * Reads the stored figures for one type; the bought figures are stored under type 1.
	 */
	private final static String Sql_SelectStatistics = "SELECT sourcetypegroup, sumaward, maxaward, bigawardcount, hitratio, returnrate FROM tbl_plan_statistics WHERE type = ?";
	
	private int id;
	private int type;
	private int sourcetypegroup;
	private int count;
	private int awardcount;// 总计中奖注数
	private int sumaward;
	private int maxaward;
	private float hitratio;//命中比率
	/**
	 * Not read from the database, so this stays 0 on objects built from query results.
	 */
	private float ballhits;//注数猜中比率
	private int bigawardcount;// 中大奖本数
	private float returnrate;//投入回报率
	
	public PlanStatistics(final int id, final int type, final int sourcetypegroup, final int count, final int awardcount, final int sumaward, final int maxaward, final float hitratio, final float ballhits,
			final int bigawardcount, final float returnrate) {
		this.id = id;
		this.type = type;
		this.sourcetypegroup = sourcetypegroup;
		this.count = count;
		this.awardcount = awardcount;
		this.sumaward = sumaward;
		this.maxaward = maxaward;
		this.hitratio = hitratio;
		this.ballhits = ballhits;
		this.bigawardcount = bigawardcount;
		this.returnrate = returnrate;
	}
	
	public PlanStatistics() {
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(final int type) {
		this.type = type;
	}
	
	
	public int getSourcetypegroup() {
		return sourcetypegroup;
	}

	public void setSourcetypegroup(int sourcetypegroup) {
		this.sourcetypegroup = sourcetypegroup;
	}

	public int getCount() {
		return count;
	}
	
	public void setCount(final int count) {
		this.count = count;
	}
	
	public int getAwardcount() {
		return awardcount;
	}
	
	public void setAwardcount(final int awardcount) {
		this.awardcount = awardcount;
	}
	
	public int getSumaward() {
		return sumaward;
	}
	
	public void setSumaward(final int sumaward) {
		this.sumaward = sumaward;
	}
	
	public int getMaxaward() {
		return maxaward;
	}
	
	public void setMaxaward(final int maxaward) {
		this.maxaward = maxaward;
	}
	
	public float getHitratio() {
		return hitratio;
	}
	
	public void setHitratio(final float hitratio) {
		this.hitratio = hitratio;
	}
	
	public float getBallhits() {
		return ballhits;
	}
	
	public void setBallhits(final float ballhits) {
		this.ballhits = ballhits;
	}
	
	public int getId() {
		return id;
	}
	
	public int getBigawardcount() {
		return bigawardcount;
	}
	
	public void setBigawardcount(final int bigawardcount) {
		this.bigawardcount = bigawardcount;
	}
	
	public float getReturnrate() {
		return returnrate;
	}
	
	public void setReturnrate(final float returnrate) {
		this.returnrate = returnrate;
	}
	
	public static void computeAndUpdateFromBought() {
		DataUtils.execSQL(Sql_ComputeAndUpdateFromBought);
	}
	
	public static List<PlanStatistics> getBoughtStatistics() {
		// The type is passed as the text "1" to match the type 1 that the compute statement
		// writes.
		return getStatistics("1");
	}
	
	private static List<PlanStatistics> getStatistics(String type) {
		ArrayList<HashMap<String, String>> cursor = DataUtils.getSqlResult(Sql_SelectStatistics, type);
		// A null or empty query result gives a new empty list rather than null.
		return cursor == null || cursor.isEmpty() ? new ArrayList<PlanStatistics>() : buildFromSqlResult(cursor);
	}
	
	private static List<PlanStatistics> buildFromSqlResult(ArrayList<HashMap<String, String>> cursor) {
		// Builds one object per result row, presized to the row count.
		List<PlanStatistics> result = new ArrayList<PlanStatistics>(cursor.size());
		for (HashMap<String, String> map : cursor) {
			PlanStatistics planStatistics = new PlanStatistics();
			// A missing column becomes 0, and text that is not a number makes parseInt or
			// parseFloat throw NumberFormatException.
			planStatistics.setSourcetypegroup(map.get("sourcetypegroup") == null ? 0 : Integer.parseInt(map.get("sourcetypegroup")));
			planStatistics.setSumaward(map.get("sumaward") == null ? 0 : Integer.parseInt(map.get("sumaward")));
			planStatistics.setMaxaward(map.get("maxaward") == null ? 0 : Integer.parseInt(map.get("maxaward")));
			planStatistics.setBigawardcount(map.get("bigawardcount") == null ? 0 : Integer.parseInt(map.get("bigawardcount")));
			planStatistics.setHitratio(map.get("hitratio") == null ? 0 : Float.parseFloat(map.get("hitratio")));
			planStatistics.setReturnrate(map.get("returnrate") == null ? 0 : Float.parseFloat(map.get("returnrate")));
			result.add(planStatistics);
		}
		return result;
	}
	
}

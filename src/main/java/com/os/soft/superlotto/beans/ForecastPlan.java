/*
 * Stores and loads lottery forecast plans: each plan is a row in tbl_plans_forecast, and its
 * numbers are rows in tbl_plans_forecast_detail linked by planid. Every query joins the two
 * tables, so one plan comes back as several rows, and buildForecastPlansFromSqlResult folds those
 * rows into one ForecastPlan per id with its detail list. insertFromChromosome writes a plan and
 * its details in one transaction. The delete paths remove plans and details, then start a
 * background thread that clears forecast parameters no plan still references through paramid.
 */
package com.os.soft.superlotto.beans;

import android.content.ContentValues;

import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForecastPlan extends PlanHistory {

	private static final long serialVersionUID = 1202309098769022747L;

	private static final String Sql_SelectForecastPlans = "SELECT [plan].*, detail.color, detail.number "//
			+ " FROM tbl_plans_forecast [plan] INNER JOIN tbl_plans_forecast_detail detail"//
			+ " ON [plan].id = detail.planid "//
			+ " ORDER BY plan.period DESC, plan.createdate DESC";

	/**
	 * LIMIT 21 counts joined detail rows, not plans, so how many plans come back depends on how
	 * many detail rows each has, and a plan whose rows straddle the limit can come back with only
	 * part of its details.
	 */
	private static final String Sql_SelectTop3ForecastPlansInTheSamePeriod = "SELECT [plan].id, [plan].period, [plan].awardlevel, [plan].ballhits, detail.color, detail.number "//
			+ " FROM tbl_plans_forecast [plan] "//
			+ " INNER JOIN tbl_plans_forecast_detail detail ON [plan].id = detail.planid "//
			+ " WHERE [plan].period = "//
			+ " (SELECT MAX(period) FROM tbl_plans_forecast) "//
			+ " ORDER BY [plan].createdate DESC, [plan].sourcetype ASC LIMIT 21";

	/**
	 * The date filter sits in the inner join's condition, so it drops plans just as a WHERE clause
	 * would. The bound string is compared with createdate as written by insertFromChromosome
	 * through StringUtils.formatNowDateTime, so callers should pass that same format.
	 */
	private static final String Sql_SelectTop3ForecastPlansByTime = "SELECT [plan].id, [plan].period, [plan].sourcetype, [plan].score, detail.color, detail.number "//
			+ " FROM tbl_plans_forecast [plan] "//
			+ " INNER JOIN tbl_plans_forecast_detail detail ON [plan].id = detail.planid "//
			+ " AND [plan].createdate >= ?"//
			+ " ORDER BY [plan].createdate DESC LIMIT 21";

	private static final String Sql_SelectForecastPlanByPeriod = "SELECT forecast.id, forecast.sourcetype, forecast.createdate, forecast.lttype, forecast.score, forecast.period, forecast.awardlevel, forecast.ballhits, "//
			+ " detail.color, detail.number"//
			+ " FROM tbl_plans_forecast forecast INNER JOIN tbl_plans_forecast_detail detail ON forecast.id = detail.planid"//
			+ " WHERE period = ?";

	private static final String Table_Name = "tbl_plans_forecast";

	private long paramId;

	public long getParamId() {
		return paramId;
	}

	public void setParamId(long paramId) {
		this.paramId = paramId;
	}

	@Override
	public int getCount() {
		return 1;
	}

	/**
	 * Returns an empty list rather than null when nothing matches. paramId stays 0 on the results
	 * because this query does not select paramid.
	 */
	public static List<ForecastPlan> getByPeriod(String period) {
		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(
				Sql_SelectForecastPlanByPeriod, period);
		if (sqlResult != null && !sqlResult.isEmpty()) {
			return buildForecastPlansFromSqlResult(sqlResult);
		} else {
			return new ArrayList<ForecastPlan>();
		}
	}

	/**
	 * The subquery gives every row the same period, so history for the first plan's period is
	 * looked up once and the same HistoryData instance is attached to every plan. This happens
	 * only when that history has numbers; otherwise the plans carry no history.
	 */
	public static List<ForecastPlan> getTop3InTheSamePeriod() {
		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_SelectTop3ForecastPlansInTheSamePeriod);
		if (sqlResult != null && !sqlResult.isEmpty()) {
			List<ForecastPlan> fps = buildForecastPlansFromSqlResult(sqlResult);
			if (fps != null && !fps.isEmpty()) {
				HistoryData historyData = HistoryData.getHistoryWithoutDetailByPeriod(fps.get(0).getPeriod());
				if (historyData != null && historyData.getNumbers() != null && !historyData.getNumbers().isEmpty()) {
					for (ForecastPlan fp : fps) {
						fp.setHistoryData(historyData);
					}
				}
			}

			return fps;
		} else {
			return new ArrayList<ForecastPlan>();
		}
	}

	public static List<ForecastPlan> getLastPlansByTime(String date) {
		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_SelectTop3ForecastPlansByTime, date);
		if (sqlResult != null && !sqlResult.isEmpty()) {
			return buildForecastPlansFromSqlResult(sqlResult);
		} else {
			return new ArrayList<ForecastPlan>();
		}
	}

	public static List<ForecastPlan> getForecastPlans() {
		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_SelectForecastPlans);

		if (sqlResult != null && !sqlResult.isEmpty()) {
			return buildForecastPlansFromSqlResult(sqlResult);
		} else {
			return new ArrayList<ForecastPlan>();
		}
	}

	/**
	 * Ids are joined with commas and the trailing comma is removed, e.g. [4, 9] gives "id IN
	 * (4,9)". Plan rows and detail rows are removed by separate calls with no transaction here.
	 * The argument 2 matches the one insertFromChromosome passes to PlanDetail.insertDetails.
	 */
	public static void deleteByIds(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (long id : ids) {
			sb.append(id);
			sb.append(',');
		}
		sb.deleteCharAt(sb.length() - 1);
		DataUtils.delete(Table_Name, String.format("id IN (%1$s)", sb));
		PlanDetail.deleteDetailsByPlanIds(2, ids);

		// 删除预测方案后, 如果原来产生的预测参数没有被使用了, 则在新线程里删除预测参数
		clearUnusedForecastParamsAsync();
	}

	public static void delete(List<ForecastPlan> plans) {
		if (plans == null || plans.isEmpty()) {
			return;
		}
		ArrayList<Long> ids = new ArrayList<Long>(plans.size());
		for (ForecastPlan plan : plans) {
			ids.add(plan.getId());
		}
		deleteByIds(ids);
	}

	/**
	 * Deletes every plan row and every detail row.
	 */
	public static void clear() {
		DataUtils.delete(Table_Name, null);
		DataUtils.delete("tbl_plans_forecast_detail", null);

		// 删除预测方案后, 如果原来产生的预测参数没有被使用了, 则在新线程里删除预测参数
		clearUnusedForecastParamsAsync();
	}

	/**
	 * Starts a plain thread and returns at once, so callers do not wait; right after a delete
	 * returns, unused parameters may still exist.
	 */
	private static void clearUnusedForecastParamsAsync() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ForecastParams.clearUnusedOverridden();
			}
		});
		thread.start();
	}

	/**
	 * Returns null for a null chromosome. The plan row is inserted first so its generated id can
	 * be given to the detail rows. If any step throws, setTransactionSuccessful is skipped,
	 * endTransaction still runs, and the exception reaches the caller.
	 */
	public static ForecastPlan insertFromChromosome(Chromosome chromosome, int type, long paramId) {
		ForecastPlan plan = null;

		if (chromosome != null) {
			plan = new ForecastPlan();
			plan.createdate = StringUtils.formatNowDateTime();
			plan.lttype = "dlt";
			plan.sourcetype = type;
			plan.score = LotteryUtils.computePlanScore(chromosome.toString());
			plan.paramId = paramId;
			plan.period = chromosome.getPeriod();

			try {
				// 事务开始
				DataUtils.beginTransaction();
				long id = insert(plan);
				ArrayList<PlanDetail> details = convertChromosomeToPlanDetails(chromosome, id);
				plan.setPlanDetails(details);

				PlanDetail.insertDetails(2, details);
				DataUtils.setTransactionSuccessful();
			} finally {
				// 事务结束
				DataUtils.endTransaction();
			}

		}

		return plan;
	}

	/**
	 * As a side effect, stores the generated row id on the plan as well as returning it.
	 */
	private static long insert(ForecastPlan plan) {
		ContentValues values = new ContentValues();
		values.clear();
		values.put("sourcetype", plan.sourcetype);
		values.put("createdate", plan.createdate);
		values.put("lttype", plan.lttype);
		values.put("score", plan.score);
		values.put("paramid", plan.paramId);
		values.put("period", plan.period);

		long id = DataUtils.insert(Table_Name, null, values);
		plan.setId(id);
		return id;
	}

	/**
	 * Rows are grouped by their id string in a LinkedHashMap, so plans keep the order of their
	 * first row. Example: rows (id 5, red 3), (id 5, blue 9), (id 8, red 1) give plan 5 with two
	 * details, then plan 8 with one. A null paramid or number becomes 0, and a non-numeric value
	 * makes valueOf throw.
	 */
	private static List<ForecastPlan> buildForecastPlansFromSqlResult(ArrayList<HashMap<String, String>> sqlResult) {

		Map<String, ForecastPlan> forecastPlansMap = new LinkedHashMap<String, ForecastPlan>();

		for (HashMap<String, String> item : sqlResult) {

			if (!forecastPlansMap.containsKey(item.get("id"))) {
				ForecastPlan plan = new ForecastPlan();
				populatePlanHistory(plan, item);

				plan.paramId = item.get("paramid") == null ? 0 : Long.valueOf(item.get("paramid"));

				plan.setPlanDetails(new ArrayList<PlanDetail>());

				forecastPlansMap.put(item.get("id"), plan);
			}

			PlanDetail detail = new PlanDetail();
			detail.setNumber(item.get("number") == null ? 0 : Integer.valueOf(item.get("number")));
			detail.setColor(item.get("color"));

			forecastPlansMap.get(item.get("id")).getPlanDetails().add(detail);
		}

		return new ArrayList<ForecastPlan>(forecastPlansMap.values());
	}

	@Override
	protected String getTableName() {
		return Table_Name;
	}

	private static final String Sql_HasParamsId = "SELECT 1 FROM tbl_plans_forecast WHERE paramid = ?";

	/**
	 * True when at least one plan row carries this paramid.
	 */
	public static boolean hasParamsId(long paramId) {

		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_HasParamsId,
				String.valueOf(paramId));
		return sqlResult != null && !sqlResult.isEmpty();
	}
}

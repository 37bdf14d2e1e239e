/*
 * Stores draw history (period, open date, drawn coloured numbers and prize-tier details) in local
 * SQL tables and folds joined query rows back into HistoryData objects. New draws arrive as XML,
 * either fetched by tryRetriveAndProcessLaterHistories or passed in directly. processNewHistories
 * parses the XML into ContentValues keyed by period and sorts them newest first.
 * insertOrUpdateHistories then writes them and marks each period 1 (newly inserted) or 2 (details
 * filled in). processCorrespondingPlans reads those marks to recompute hits on forecast and bought
 * plans and returns the newest new draw in a Bundle. processNewHistories and
 * getLatestLocalPeriodString are synchronized on the class, so those two never run at once.
 */
package com.os.soft.superlotto.beans;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.Xml;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.ExceptionHandlingUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serializable lets instances go into a Bundle through putSerializable, as
 * processCorrespondingPlans does. The lint suppression covers the locale-less toLowerCase calls in
 * parseXml.
 */
@SuppressLint("DefaultLocale")
public class HistoryData implements Serializable {

	// region Database

	public static final String Key_Table_Name = "tbl_history_data";
	/**
	 * These keys serve as column names, as keys of the SQL result maps and as lowercase XML child
	 * tag names. parseXml and insertOrUpdateHistories rely on all three matching.
	 */
	public static final String Key_Id = "id";
	public static final String Key_Period = "period";
	public static final String Key_Opendate = "opendate";
	public static final String Key_Lttype = "lttype";

	/**
	 * LIMIT counts joined number rows, not draws, because each drawn number is its own row.
	 */
	private static final String Sql_SelectHistoriesDescByPeriod = "SELECT history.id, history.period, history.opendate, numbers.color, numbers.number " +
"" +
" FROM tbl_history_data history INNER JOIN tbl_history_numbers numbers ON history.id = numbers.dataid " +
"" +
" WHERE history.period = ? " +
"" +
" ORDER BY history.period DESC LIMIT 210";

	/**
	 * Strictly earlier periods than the argument, newest first, capped at 210 joined rows. The
	 * rows stay in SQL order when folded by the LinkedHashMap in
	 * buildHistoryWithoutDetailFromSqlResult.
	 */
	private static final String Sql_Select30HistoriesDescByPeriod = "SELECT history.id, history.period, history.opendate, numbers.color, numbers.number " +
			"" +
			" FROM tbl_history_data history INNER JOIN tbl_history_numbers numbers ON history.id = numbers.dataid " +
			"" +
			" WHERE history.period < ? " +
			"" +
			" ORDER BY history.period DESC LIMIT 210";

	/**
	 * LEFT JOIN keeps a draw that has no detail rows; it comes back as one row with NULL level,
	 * count and award. buildHistoryDataWithDetailFromSqlResult skips that row, so the draw ends up
	 * with an empty details list.
	 */
	private static final String Sql_SelectHistoryWithDetailByPeriod = "SELECT history.id, history.period, history.opendate, detail.level, detail.count, detail.award" +
"" +
" FROM tbl_history_data history LEFT JOIN tbl_history_detail detail ON history.id = detail.dataid" +
"" +
" WHERE history.period = ?";

	/**
	 * MAX over an empty table still yields one row whose period is NULL, so callers must handle an
	 * empty or null string.
	 */
	private static final String Sql_LatestPeriod = "SELECT MAX(period) AS period FROM tbl_history_data";

	private static final String Sql_SelectHistoriesWithForecast = "SELECT history.id, history.period, history.opendate, numbers.color, numbers.number " +
"" +
" FROM tbl_history_data history INNER JOIN tbl_history_numbers numbers ON history.id = numbers.dataid " +
"" +
" WHERE history.period IN (SELECT period FROM tbl_plans_forecast) " +
"" +
" ORDER BY history.period DESC";

	private static final String Sql_SelectHistoriesWithBought = "SELECT history.id, history.period, history.opendate, numbers.color, numbers.number " +
"" +
" FROM tbl_history_data history INNER JOIN tbl_history_numbers numbers ON history.id = numbers.dataid " +
"" +
" WHERE history.period IN (SELECT period FROM tbl_plans_bought) " +
"" +
" ORDER BY history.period DESC";

	private static final String Sql_SelectLatestHistoryWithoutDetail = "SELECT history.id, history.period, history.opendate, number.color, number.number " +
"" +
" FROM tbl_history_data history INNER JOIN tbl_history_numbers number ON history.id = number.dataid " +
"" +
" WHERE history.period = (SELECT MAX(period) FROM tbl_history_data)";

	/**
	 * Only the period filters here, so several ids sharing one period would all come back. Callers
	 * take just the first.
	 */
	private static final String Sql_SelectHistoryWithoutDetailByPeriod = "SELECT history.id, history.period, history.opendate, number.color, number.number " +
			"" +
			" FROM tbl_history_data history INNER JOIN tbl_history_numbers number ON history.id = number.dataid " +
			"" +
			" WHERE history.period = ?";

	/**
	 * Highest period that has at least one detail row. Draws stored with numbers but no details
	 * are not counted.
	 */
	private static final String Sql_LatestPeriodForCompleteDetails = "SELECT MAX(history.period) AS period FROM tbl_history_data history WHERE EXISTS (SELECT 1 FROM tbl_history_detail detail WHERE history.id = detail.dataid)";

	// endregion

	private static final long serialVersionUID = 3277358888107851379L;

	public HistoryData() {

	}
	/**
	 * Leaves numbers and details as the empty lists from their initialisers.
	 */
	public HistoryData(long id, int period, String opendate, String lttype) {

		this.id = id;
		this.period = period;
		this.opendate = opendate;
		this.lttype = lttype;
	}

	/**
	 * Stays -1 for objects built by buildHistory from parsed XML; only database reads set a real
	 * id.
	 */
	private long id = -1;
	private int period = 0;
	private String opendate = null;
	private String lttype = null;
	/**
	 * Filled one entry per joined row, in the order the query returned them.
	 */
	private List<HistoryNumber> numbers = new ArrayList<HistoryNumber>();
	private List<HistoryDetail> details = new ArrayList<HistoryDetail>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public String getOpendate() {
		return opendate;
	}

	public void setOpendate(String opendate) {
		this.opendate = opendate;
	}

	public String getLttype() {
		return lttype;
	}

	public void setLttype(String lttype) {
		this.lttype = lttype;
	}

	public List<HistoryNumber> getNumbers() {

		return numbers;
	}

	public void setNumbers(List<HistoryNumber> numbers) {
		this.numbers = numbers;
	}

	public List<HistoryDetail> getDetails() {
		return details;
	}

	public void setDetails(List<HistoryDetail> details) {
		this.details = details;
	}

	/**
	 * Never returns null; with no rows the caller gets an empty list.
	 */
	public static List<HistoryData> getHistories(int period) {

		List<HistoryData> result = null;
		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_Select30HistoriesDescByPeriod, String.valueOf(period));

		if (sqlResult == null || sqlResult.isEmpty()) {

			result = new ArrayList<HistoryData>();
		}
		else {
			result = buildHistoryWithoutDetailFromSqlResult(sqlResult);
		}

		return result;
	}

	/**取指定期号的开奖信息。*/
	public static List<HistoryData> getHistoriesByPeriod(int period) {

		// Rows are grouped by id, so this list normally holds at most one draw, unless several ids
		// share the period.
		List<HistoryData> result = null;
		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_SelectHistoriesDescByPeriod, String.valueOf(period));

		if (sqlResult == null || sqlResult.isEmpty()) {

			result = new ArrayList<HistoryData>();
		}
		else {
			result = buildHistoryWithoutDetailFromSqlResult(sqlResult);
		}

		return result;
	}

	/**
	 * Returns "" when the query gives no row. With an empty table it returns whatever DataUtils
	 * maps the NULL maximum to.
	 */
	public synchronized static String getLatestLocalPeriodString() {

		String result = "";

		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_LatestPeriod);
		if (sqlResult != null && !sqlResult.isEmpty()) {

			result = sqlResult.get(0).get(Key_Period);
		}

		return result;
	}

	public static int getLatestLocalPeriod() {

		int result = 0;
		String resultString = getLatestLocalPeriodString();
		Log.d("PelrimexAndroidCommon", "processNewHistories: 本地最大期号: " + resultString);
		// Guards both null and empty, so an empty table yields 0 instead of a parse failure.
		if (resultString != null && resultString.length() > 0) {

			result = Integer.parseInt(resultString);
		}

		return result;
	}

	/**
	 * Gives -1 when no draw has detail rows yet, including when the table is empty.
	 */
	public static int getLatestPeriodForCompleteDetails() {

		int result = -1;
		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_LatestPeriodForCompleteDetails);
		if (sqlResult != null && !sqlResult.isEmpty()) {

			String resultString = sqlResult.get(0).get(Key_Period);
			result = TextUtils.isEmpty(resultString) ? -1 : Integer.parseInt(resultString);
		}

		return  result;
	}

	public static HistoryData getLatestHistoryWithoutDetail() {

		HistoryData result = null;
		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_SelectLatestHistoryWithoutDetail);
		if (sqlResult != null && !sqlResult.isEmpty()) {

			// The query already restricts to one period, so index 0 is that draw.
			result = buildHistoryWithoutDetailFromSqlResult(sqlResult).get(0);
		}

		return result;
	}

	public static HistoryData getHistoryWithoutDetailByPeriod(int period) {

		HistoryData result = null;
		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_SelectHistoryWithoutDetailByPeriod, String.valueOf(period));
		if (sqlResult != null && !sqlResult.isEmpty()) {

			result = buildHistoryWithoutDetailFromSqlResult(sqlResult).get(0);
		}

		return result;
	}

	public static List<HistoryData> getHistoriesWithForecast() {

		List<HistoryData> result = null;
		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_SelectHistoriesWithForecast);
		if (sqlResult == null || sqlResult.isEmpty()) {

			result =  new ArrayList<HistoryData>();
		}
		else {
			result = buildHistoryWithoutDetailFromSqlResult(sqlResult);
		}

		return  result;
	}

	public static List<HistoryData> getHistoriesWithBought() {

		List<HistoryData> result = null;
		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_SelectHistoriesWithBought);
		if (sqlResult == null || sqlResult.isEmpty()) {

			result = new ArrayList<HistoryData>();
		}
		else {
			result = buildHistoryWithoutDetailFromSqlResult(sqlResult);
		}

		return  result;
	}

	/**
	 * Each input row carries one drawn number. The first row for an id creates the HistoryData,
	 * and every row, including that first one, appends its number. For example, rows (id 5, red
	 * 3), (id 5, red 8), (id 5, blue 2) become one draw with three numbers.
	 */
	private static List<HistoryData> buildHistoryWithoutDetailFromSqlResult(ArrayList<HashMap<String, String>> sqlResult) {

		// LinkedHashMap keeps first-seen order, so a DESC-ordered query yields a DESC-ordered
		// list.
		Map<String, HistoryData> historyDataMap = new LinkedHashMap<String, HistoryData>();
		for (HashMap<String, String> dataItem : sqlResult) {

			// 如果已经有该期开奖数据了，则直接补充开奖号码即可。
			if (!historyDataMap.containsKey(dataItem.get(Key_Id))) {

				// 替换数据库中的日期值为可读的日期值。
				HistoryData drawnHistory = new HistoryData();
				drawnHistory.setId(Long.valueOf(dataItem.get(Key_Id)));
				drawnHistory.setPeriod(Integer.valueOf(dataItem.get(Key_Period)));
				String opendate = dataItem.get(Key_Opendate);
				if (!TextUtils.isEmpty(opendate)) {

					// Slashes become hyphens before StringUtils.formatDate parses the date.
					opendate = StringUtils.formatDate(opendate.replaceAll("/", "-"));
				}
				drawnHistory.setOpendate(opendate);

				historyDataMap.put(dataItem.get(Key_Id), drawnHistory);
			}

			HistoryNumber drawnNumber = new HistoryNumber();
			drawnNumber.setColor(dataItem.get("color"));
			drawnNumber.setNumber(Integer.valueOf(dataItem.get("number")));
			// The lookup cannot miss, because the entry for this id was put on its first row.
			historyDataMap.get(dataItem.get(Key_Id)).getNumbers().add(drawnNumber);
		}

		return new ArrayList<HistoryData>(historyDataMap.values());
	}

	/**
	 * Starts from the latest period that has details, or -1 if none. This way, draws stored
	 * without details are asked for again and can get them later.
	 */
	public static Bundle tryRetriveAndProcessLaterHistories(Context context) {

		int startPeriod = HistoryData.getLatestPeriodForCompleteDetails();
		String resultXml = OnlineDataManager.getLaterHistories(startPeriod);

		Bundle result = processNewHistories(context, resultXml);
		return result;
	}

	/**
	 * Returns null when the XML is empty or holds no history element, and also when no newly
	 * inserted period is the newest one in the batch.
	 */
	public synchronized static Bundle processNewHistories(Context context, String resultXml) {

		if (resultXml == null || resultXml.length() == 0) {

			Log.i("HistoryData", "processNewHistories: 未收到新的开奖数据。");
			return null;
		}

		// 解析xml文件
		ArrayList<ContentValues> dataList = new ArrayList<ContentValues>();
		HashMap<String, ArrayList<ContentValues>> numberList = new HashMap<String, ArrayList<ContentValues>>();
		HashMap<String, ArrayList<ContentValues>> detailList = new HashMap<String, ArrayList<ContentValues>>();
		HistoryData.parseXml(context, resultXml, dataList, numberList, detailList);

		// parseXml swallows its exceptions, so a malformed document shows up here as an empty or
		// partial list.
		if (dataList.size() == 0) {
			return null;
		}

		// 根据期数从大到小排列（最新的开奖号码排在第一位）
		Collections.sort(dataList, new Comparator<ContentValues>() {
			
			@Override
			public int compare(ContentValues lhs,
					ContentValues rhs) {
				// Values parsed from XML are strings; getAsInteger parses them. Every history
				// element therefore needs a numeric period, or unboxing fails. Descending order
				// puts the newest draw at index 0, which processCorrespondingPlans relies on.
				return rhs.getAsInteger(Key_Period)
						- lhs.getAsInteger(Key_Period);
			}
		});

		// 将历史数据插入数据库或者更新数据库。
		SparseIntArray dataStatusArray = insertOrUpdateHistories(dataList, numberList, detailList);

		// 处理新开奖中对应的方案。
		Bundle result = processCorrespondingPlans(dataList, numberList, detailList, dataStatusArray);

		return result;
	}

	/**
	 * Example: the batch is sorted as periods 101, 100. Period 101 was new (status 1) and 100 only
	 * got details (status 2). At i=0 the forecast and bought plans for 101 get hit counts and
	 * levels, and the Bundle is built. At i=1 bought plans for 100 only set planUpdated. The
	 * statistics are then recomputed once.
	 */
	public static Bundle processCorrespondingPlans(ArrayList<ContentValues> dataList, HashMap<String,
			ArrayList<ContentValues>> numberList, HashMap<String, ArrayList<ContentValues>> detailList,
                                                       SparseIntArray dataStatusArray) {

		// 刷新投注方案。
		boolean planUpdated = false;
		// Stays null unless the newest period in the batch was newly inserted. A batch whose
		// newest draw only gained details returns null.
		Bundle result = null;
		for (int i = 0; i < dataList.size(); i++) {

			// The period string also keys numberList and detailList, which parseXml filled with
			// the same getAsString value.
			String periodStr = dataList.get(i).getAsString(Key_Period);
			int period = Integer.parseInt(periodStr);

			// 如果当前期是新插入的开奖信息，则刷新对应的预测和投注方案的中奖情况。
			if (dataStatusArray.get(period) == 1) {

				// SparseIntArray.get returns 0 for periods insertOrUpdateHistories left out, which
				// skips draws that were already complete.
				ArrayList<ContentValues> numberValues = numberList.get(periodStr);

				// 刷新胆码预测。
				List<ForecastPlan> forecastList = ForecastPlan.getByPeriod(periodStr);
				// Forecast updates persist their own award info but do not set planUpdated, so
				// they never trigger the bought statistics on their own.
				if (forecastList != null && forecastList.size() > 0) {

					updateAwardInfo(numberValues, forecastList);
				}

				// 刷新真实投注方案。
				List<BoughtPlan> boughtList = BoughtPlan.getByPeriod(periodStr);
				if (boughtList != null && boughtList.size() > 0) {

					updateAwardInfo(numberValues, boughtList);

					planUpdated = true;
				}

				// 最新一期的开奖信息和投注方案作为返回结果。
				if (i == 0) {

					ArrayList<ContentValues> detailValues = detailList.get(periodStr);
					HistoryData drawed = buildHistory(period, numberValues, detailValues);
					result = new Bundle();
					result.putSerializable("DrawnInfo", drawed);
					// boughtList may be null or empty here; the Bundle then carries that value
					// under "plans".
					result.putSerializable("plans", (ArrayList<BoughtPlan>)boughtList);
				}
			}
			/* 如果当前期只补全了开奖详细信息，则只需要重新计算投注统计。 */
			else if (dataStatusArray.get(period) == 2) {

				// Status 2 plans keep their stored hit counts, because the numbers did not change.
				// Only the statistics are recomputed, since they can depend on the newly stored
				// prize details.
				ArrayList<ContentValues> detailValues = detailList.get(periodStr);
				// 如果细节信息不存在，就暂时不处理投注方案
				if (detailValues != null && !detailValues.isEmpty()) {

					List<BoughtPlan> boughtList = BoughtPlan.getByPeriod(periodStr);
					if (boughtList != null && boughtList.size() > 0) {
						planUpdated = true;
					}
				}
			}
		}

		// Recomputing once after the loop, not once per period, keeps a multi-draw batch to a
		// single statistics pass.
		if (planUpdated) {
			computeBoughtStatistic();
		}

		return result;
	}

	/**
	 * Builds the object straight from parsed XML values. id stays -1 and opendate stays null.
	 * details stays the initial empty list when the XML gave none.
	 */
	private static HistoryData buildHistory(int period,
                                            ArrayList<ContentValues> numberValues, ArrayList<ContentValues> detailValues) {

		HistoryData drawedHistory = new HistoryData();
		drawedHistory.setPeriod(period);
		List<HistoryNumber> numbers = new ArrayList<HistoryNumber>(numberValues.size());
		for (ContentValues contentValues : numberValues) {

			HistoryNumber drawedNumber = new HistoryNumber();
			drawedNumber.setColor(contentValues.getAsString("color"));
			drawedNumber.setNumber(contentValues.getAsInteger("number"));
			numbers.add(drawedNumber);
		}
		drawedHistory.setNumbers(numbers);
		if (detailValues != null && !detailValues.isEmpty()) {

			List<HistoryDetail> details = new ArrayList<HistoryDetail>(detailValues.size());
			for (ContentValues valuesItem : detailValues) {

				HistoryDetail detailItem = new HistoryDetail();
				detailItem.setLevel(valuesItem.getAsInteger("level"));
				detailItem.setAward(valuesItem.getAsInteger("award"));
				detailItem.setCount(valuesItem.getAsInteger("count"));
				details.add(detailItem);
			}
			drawedHistory.setDetails(details);
		}

		return drawedHistory;
	}

	private static void computeBoughtStatistic() {

		PlanStatistics.computeAndUpdateFromBought();
	}

	/**
	 * Each plan is scored against the drawn numbers of its period. The hit total and award level
	 * are set on it, then written back through its own updateAwardInfo.
	 */
	private static void updateAwardInfo(ArrayList<ContentValues> numberValues,
										List<? extends PlanHistory> boughtList) {

		Integer[] result;
		for (PlanHistory planItem : boughtList) {

			result = computeAwardLevel(numberValues, planItem);
			int awardLevel = result[0];
			int ballCount = result[1];
			planItem.setBallHits(ballCount);
			planItem.setAwardlevel(awardLevel);
			planItem.updateAwardInfo();
		}
	}

	/**
	 * Each plan number is compared with every drawn number of the same colour, ignoring case.
	 * Example: plan red 3, red 5, blue 7 against a draw holding red 5 and blue 7 gives redHitCount
	 * 1 and blueHitCount 1. The result is then {getAwardLevelNew(1, 1), 2}. A number repeated in
	 * the plan counts once per repeat.
	 */
	private static Integer[] computeAwardLevel(ArrayList<ContentValues> numberValues,
                                               Plan planItem) {

		int redHitCount = 0;
		int blueHitCount = 0;
		for (PlanDetail planDetailItem : planItem.getPlanDetails()) {

			for (ContentValues historyNumber : numberValues) {

				if ("red".equalsIgnoreCase(planDetailItem.getColor())
						&& "red".equalsIgnoreCase(historyNumber.getAsString("color"))
						&& planDetailItem.getNumber() == historyNumber.getAsInteger("number")) {

					redHitCount++;
				}
				else if ("blue".equalsIgnoreCase(planDetailItem.getColor())
						&& "blue".equalsIgnoreCase(historyNumber.getAsString("color"))
						&& planDetailItem.getNumber() == historyNumber.getAsInteger("number")) {

					blueHitCount++;
				}
			}
		}

		int level = LotteryUtils.getAwardLevelNew(redHitCount, blueHitCount);

		// Index 0 is the award level and index 1 is the combined red and blue hits, which is the
		// order updateAwardInfo reads them in.
		return new Integer[] {level, redHitCount + blueHitCount};
	}

	/**
	 * Returns period -> 1 for a draw inserted with its numbers and details, and period -> 2 for an
	 * existing draw that only had details added. Draws that already had details get no entry, and
	 * their numbers are never rewritten.
	 */
	public static SparseIntArray insertOrUpdateHistories(
			ArrayList<ContentValues> dataList,
			HashMap<String, ArrayList<ContentValues>> numberList,
			HashMap<String, ArrayList<ContentValues>> detailList) {

		SparseIntArray result = new SparseIntArray();
		for (ContentValues dataValues : dataList) {

			// 首先查看当期是否已经有开奖信息，如果有，则比较记录是否完整，对于不完整的记录只需要补全缺的信息。
			HistoryData drawedHistory = HistoryData.getHistoryWithDetailByPeriod(dataValues.getAsInteger(Key_Period));
			// 如果当期没有开奖信息，则向数据库插入该期完整的开奖信息。
			if (drawedHistory == null) {

				// dataValues carries every child tag of the history element as a column, so XML
				// tag names must match tbl_history_data columns.
				DataUtils.insert(HistoryData.Key_Table_Name, null, dataValues);
				// Read right after the insert so that it refers to this history row. The number
				// and detail rows below link to it through dataid.
				String dataId = DataUtils.getLastInsertId();

				// These same ContentValues objects get dataid added in place, and
				// processCorrespondingPlans later reads them again.
				ArrayList<ContentValues> numbers = numberList.get(dataValues.getAsString(Key_Period));
				if (numbers != null) {

					for (ContentValues numberItem : numbers) {
						numberItem.put("dataid", dataId);
						DataUtils.insert("tbl_history_numbers", null, numberItem);
					}
				}
				ArrayList<ContentValues> details = detailList.get(dataValues.getAsString(Key_Period));
				if (details != null) {

					for (ContentValues detailItem : details) {
						detailItem.put("dataid", dataId);
						DataUtils.insert("tbl_history_detail", null, detailItem);
					}
				}

				// Marked 1 even when the XML had no numbers or details for this period.
				result.put(dataValues.getAsInteger(Key_Period), 1);
			}
			else {
				// 如果有开奖信息，则查看开奖信息是否有详细信息。
				if (drawedHistory.getDetails().isEmpty()) {

					// 如果没有开奖详细信息，则补齐详细信息。
					ArrayList<ContentValues> details = detailList.get(dataValues.getAsString(Key_Period));
					// With no details in the XML the period stays unmarked, so it is skipped in
					// processCorrespondingPlans. It is requested again next time because its
					// period stays above getLatestPeriodForCompleteDetails.
					if (details != null && !details.isEmpty()) {

						for (ContentValues detailItem : details) {

							// Links the new detail rows to the id already stored for this period.
							detailItem.put("dataid", drawedHistory.getId());
							DataUtils.insert("tbl_history_detail", null, detailItem);
						}

						result.put(dataValues.getAsInteger(Key_Period), 2);
					}
				}
			}
		}

		return result;
	}

	private static HistoryData getHistoryWithDetailByPeriod(int period) {

		HistoryData drawedInfo = null;
		ArrayList<HashMap<String, String>> dataList = DataUtils.getSqlResult(Sql_SelectHistoryWithDetailByPeriod, String.valueOf(period));
		if (dataList != null && !dataList.isEmpty()) {

			List<HistoryData> result = buildHistoryDataWithDetailFromSqlResult(dataList);
			if (result != null && !result.isEmpty()) {

				drawedInfo = result.get(0);
			}
		}

		return drawedInfo;
	}

	private static List<HistoryData> buildHistoryDataWithDetailFromSqlResult(
			ArrayList<HashMap<String, String>> dataList) {

		Map<String, HistoryData> dataMap = new LinkedHashMap<String, HistoryData>();
		for (HashMap<String, String> itemMap : dataList) {

			if (!dataMap.containsKey(itemMap.get(Key_Id))) {

				HistoryData item = new HistoryData();
				item.setId(Long.valueOf(itemMap.get(Key_Id)));
				item.setPeriod(Integer.valueOf(itemMap.get(Key_Period)));
				String opendate = itemMap.get(Key_Opendate);
				if (!TextUtils.isEmpty(opendate)) {

					opendate = StringUtils.formatDate(opendate.replaceAll("/", "-"));
				}
				item.setOpendate(opendate);
				dataMap.put(itemMap.get(Key_Id), item);
			}

			// Skips the all-NULL row that the LEFT JOIN yields for a draw without details, so such
			// a draw keeps an empty details list.
			if (AlgorithmicUtils.hasEmpty(itemMap.get("level"), itemMap.get("count"),
					itemMap.get("award"))) {
				continue;
			}

			HistoryDetail detailItem = new HistoryDetail();
			detailItem.setLevel(Integer.parseInt(itemMap.get("level")));
			detailItem.setCount(Integer.parseInt(itemMap.get("count")));
			detailItem.setAward(Integer.parseInt(itemMap.get("award")));
			dataMap.get(itemMap.get(Key_Id)).getDetails().add(detailItem);
		}

		return new ArrayList<HistoryData>(dataMap.values());
	}

	/**
	 * Fills the three output collections in place. dataList gets one ContentValues per history
	 * element. numberList and detailList get that element's children under its period string, and
	 * only when there is at least one child.
	 */
	@SuppressLint("DefaultLocale")
	public static void parseXml(Context context, String resultXml, ArrayList<ContentValues> dataList,
			Map<String, ArrayList<ContentValues>> numberList,
			Map<String, ArrayList<ContentValues>> detailList) {

		XmlPullParser xmlpull = Xml.newPullParser();
        try {

            xmlpull.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlpull.setInput(new StringReader(resultXml));
            int eventType = xmlpull.getEventType();

            // The parser keeps three pieces of state: the name of the last start tag, the last
            // text read, and which record (history, historydetail or historynumber) a leaf value
            // belongs to.
            String currentCdata = "";
            String tagName = "";
            String parentTag = "";
            ContentValues dataValues = null;
            ContentValues detailValues = null;
            ContentValues numberValues = null;
            ArrayList<ContentValues> detailArrayList = null;
            ArrayList<ContentValues> numberArrayList = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    // 开始文档。
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }

                    // 开始标签。
                    case XmlPullParser.START_TAG: {

                        // Lowercasing makes tag matching and the stored keys case-insensitive, so
                        // "Period" and "period" both land under "period".
                        tagName = xmlpull.getName().toLowerCase();
                        if (tagName.equals("history")) {
                            // A fresh record and fresh child lists start at each history element.
                            // Children that appear before any history element hit null lists and
                            // end in the NullPointerException handler.
                            parentTag = tagName;
                            dataValues = new ContentValues();
                            numberArrayList = new ArrayList<ContentValues>();
							detailArrayList = new ArrayList<ContentValues>();
                        }
                        else if (tagName.equals("historydetail")) {
                            parentTag = tagName;
							detailValues = new ContentValues();
                        }
                        else if (tagName.equals("historynumber")) {
                            parentTag = tagName;
							numberValues = new ContentValues();
                        }

                        break;
                    }

                    // 文本。
                    case XmlPullParser.TEXT: {

                        // Whitespace between tags also arrives as text, but the text read just
                        // before a leaf's end tag is its own content.
                        currentCdata = xmlpull.getText();
                        break;
                    }

                    // 结束标签。
                    case XmlPullParser.END_TAG: {

                        // 字段值以最近一个开始标签的名称保存。
                        String endTagName = xmlpull.getName().toLowerCase();
                        if (endTagName.equals("history")) {
                            parentTag = "";
							dataList.add(dataValues);
							// Periods with no numbers or no details get no map entry. Callers
							// therefore see null for them, not an empty list.
							if (!numberArrayList.isEmpty()) {
								numberList.put(dataValues.getAsString(Key_Period),
										numberArrayList);
							}
							if (!detailArrayList.isEmpty()) {
								detailList.put(dataValues.getAsString(Key_Period),
										detailArrayList);
							}
							dataValues = null;
                        }
                        else if (endTagName.equals("historydetail")) {
                            // Resetting parentTag means leaf tags after a number or detail child
                            // but still inside history are not stored. A history's own fields must
                            // come before its children.
                            parentTag = "";
							detailArrayList.add(detailValues);
                        }
                        else if (endTagName.equals("historynumber")) {
                            parentTag = "";
							numberArrayList.add(numberValues);
                        }
                        else {

                            // The value goes under the most recent start tag name, into whichever
                            // record is open. Leaf tags outside any record are ignored.
                            if (parentTag.equals("history")) {
								dataValues.put(tagName, currentCdata);
                            }
                            else if (parentTag.equals("historydetail")) {
								detailValues.put(tagName, currentCdata);
                            }
                            else if (parentTag.equals("historynumber")) {
								numberValues.put(tagName, currentCdata);
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }

                // Anything already added to the output collections stays there if a later event
                // throws.
                eventType = xmlpull.next();
            }
        } catch (XmlPullParserException e) {

            // Parse and read errors are logged and reported through MobclickAgent, not rethrown.
            // The caller gets only the records completed before the failure.
            Log.e("PelrimexAndroidCommon", "Xml解析异常:。", e);
			MobclickAgent.reportError(context, "Xml解析异常: \r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
        } catch (IOException e) {

            Log.e("PelrimexAndroidCommon", "Xml解析异常:。", e);
			MobclickAgent.reportError(context, "Xml解析异常: \r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
        } catch (NullPointerException e) {

            // A NullPointerException here comes from malformed nesting, such as a child or leaf
            // outside an open record, or a history end tag with no matching start.
            Log.e("PelrimexAndroidCommon", "推送开奖历史数据解析出错,xml格式不正确。", e);
			MobclickAgent.reportError(context, "推送开奖历史数据解析出错,xml格式不正确。\r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
		}
    }
}

/*
 * Represents one saved lottery number plan and stores it in the favourite tables. A plan row
 * carries source type, creation time, score, lottery type and bet count. Its numbers live as
 * PlanDetail rows linked by planid. Favourites are written by insertFavoritePlan and read back by
 * getFavoritePlans, whose join yields one row per number that buildPlansFromSqlResult folds into
 * plans. They are removed by id from both tables. The static helpers populatePlan and
 * convertChromosomeToPlanDetails are shared with subclasses that map rows and generated results
 * the same way.
 */
package com.os.soft.superlotto.beans;

import android.content.ContentValues;
import android.util.Log;

import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Plan implements Serializable {

	private static final long serialVersionUID = 4762367898257820029L;

	/**
	 * Source type codes stored in the sourcetype column; PlanInCart treats 3, 10, 11, 12 and 99 as
	 * the codes that also carry a period and parameter id.
	 */
	public static final int SourceTypeCode_Manual = 0;
	public static final int SourceTypeCode_Random = 1;
	public static final int SourceTypeCode_Lucky = 2;
	public static final int SourceTypeCode_ForecastHistory = 3;
	public static final int SourceTypeCode_Nature = 10;
	public static final int SourceTypeCode_Conclude = 11;
	public static final int SourceTypeCode_Composite = 12;
	public static final int SourceTypeCode_Forecast_General = 99;
	
	/**
	 * Column names used both when writing ContentValues and when reading result maps, so a rename
	 * must match the table schema.
	 */
	protected static final String Key_Id = "id";
	public static final String Key_SourceType = "sourcetype";
	protected static final String Key_Createdate = "createdate";
	protected static final String Key_Score = "score";
	protected static final String Key_Lttype = "lttype";
	protected static final String Key_Count = "count";

	/**
	 * Stays -1 until set or copied from a stored row; populatePlan sets 0 instead when the id
	 * column is absent.
	 */
	protected long id = -1;
	protected int sourcetype = SourceTypeCode_Manual;
	protected String createdate = null;
	protected float score = 0;
	protected String lttype = null;
	protected int count;

	/**
	 * The join returns one row per number, so a plan with seven numbers comes back as seven rows
	 * that repeat the plan columns.
	 */
	private static final String Sql_getFavoritePlans = "SELECT [plan].*, detail.planid, detail.color, detail.number "
			+ "FROM tbl_plans_favorite [plan] INNER JOIN tbl_plans_favorite_detail detail ON [plan].id = detail.planid ";

	protected List<PlanDetail> planDetails;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Two per bet: a count of 5 gives 10.
	 */
	public int getOriginMoney() {
		return getCount() * 2;
	}

	public int getSourcetype() {
		return sourcetype;
	}

	public void setSourcetype(int sourcetype) {
		this.sourcetype = sourcetype;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	/**
	 * Returns the fixed value dlt, not the field set by setLttype or populatePlan, so every insert
	 * here writes that value to the lttype column.
	 */
	public String getLttype() {
		return "dlt";
	}

	public void setLttype(String lttype) {
		this.lttype = lttype;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public List<PlanDetail> getPlanDetails() {
		return planDetails;
	}

	public void setPlanDetails(List<PlanDetail> planDetails) {
		this.planDetails = planDetails;
	}

	/**
	 * Takes only the id; a null argument leaves this plan unchanged.
	 */
	public void copyId(Plan otherPlan) {
		if (otherPlan != null) {
			this.id = otherPlan.id;
		}
	}

	/**
	 * 判断传入收藏的彩票重复
	 */
	public static boolean isFavoritePlanAlreadyExisted(
			Plan favoritePlan, List<Plan> existingFavoritePlans) {
		// A null plan, or one without numbers, counts as not existing, so the filter below keeps
		// it.
		if (favoritePlan == null || favoritePlan.getPlanDetails() == null || favoritePlan.getPlanDetails().isEmpty()) {
			return false;
		}
		
		return LotteryUtils.isPlanInPlans(favoritePlan.getPlanDetails(), existingFavoritePlans);
	}

	/**
	 * 过滤重复的收藏彩票
	 * @param plans 彩票列表
	 * @param existingFavoritePlans 已存在的彩票收藏列表
	 */
	public static ArrayList<Plan> filterPlansAleadyInFavoriteList(
			List<? extends Plan> plans, List<Plan> existingFavoritePlans) {
		// Keeps the input order and drops every plan whose numbers LotteryUtils finds among the
		// given favourites.
		ArrayList<Plan> result = new ArrayList<Plan>();
		for (Plan plan : plans) {
			if (!isFavoritePlanAlreadyExisted(plan, existingFavoritePlans))
				result.add(plan);
		}
		return result;
	}

	/**
	 * 获取收藏的彩票列表
	 */
	public static List<Plan> getFavoritePlans() {
		ArrayList<HashMap<String, String>> result = DataUtils
				.getSqlResult(Sql_getFavoritePlans);
		// Returns null rather than an empty list when there are no favourites, so callers must
		// check for null.
		if (result == null || result.isEmpty()) {
			return null;
		}
		return buildPlansFromSqlResult(result);
	}

	/**
	 * 批量插入收藏的彩票列表
	 * @param plans 彩票
	 */
	public static void insertFavoritePlans(List<? extends Plan> plans) {
		if (plans == null || plans.isEmpty()) {
			Log.w("Plan::insertFavoritePlans", "传入plans为空");
			return;
		}
		for (Plan plan : plans) {
			insertFavoritePlan(plan);
		}
	}

	/**
	 * 插入收藏的彩票
	 * @param plan 彩票
	 */
	public static void insertFavoritePlan(Plan plan) {
		if (plan == null) {
			Log.w("Plan", "传入plans空");
			return;
		}
		// The plan row is inserted first because its generated id must be written into each detail
		// before the details are inserted. If any step throws, setTransactionSuccessful is skipped
		// and endTransaction still runs in the finally block.
		try {
			DataUtils.beginTransaction();
			final ContentValues values = new ContentValues(6);
			values.put(Key_SourceType, plan.getSourcetype());
			values.put(Key_Createdate, StringUtils.formatNowDateTime());
			values.put(Key_Lttype, plan.getLttype());
			values.put(Key_Score, plan.getScore());
			values.put(Key_Count, plan.getCount());
			long planId = DataUtils.insert(
					"tbl_plans_favorite", null, values);
			for (PlanDetail planDetail : plan.getPlanDetails()) {
				planDetail.setPlanid(planId);
			}
			PlanDetail.insertDetails(PlanDetail.Detail_Type_Favorate,
					plan.getPlanDetails());
			DataUtils.setTransactionSuccessful();
		} finally {
			DataUtils.endTransaction();
		}
	}

	/**
	 * 删除收藏的彩票列表
	 * @param plans 彩票
	 */
	public static void deleteFavoritePlans(List<Plan> plans) {
		if (plans == null || plans.isEmpty()) {
			Log.w("Plan::deleteFavoritePlans", "传入plans为空");
			return;
		}
		// Only the ids are needed; the rest of each plan is ignored.
		List<Long> planIds = new ArrayList<Long>(plans.size());
		for(Plan plan : plans){
			planIds.add(plan.getId());
		}
		deleteFavoritePlansByIds(planIds);
	}

	/**
	 * 从收藏中批量删除彩票列表
	 * @param planIds 方案ID
	 */
	public static void deleteFavoritePlansByIds(List<Long> planIds) {
		if (planIds == null || planIds.isEmpty()) {
			return;
		}
		// 将ID串起来
		final StringBuffer sbIds = new StringBuffer();
		// For ids 3 and 7 this builds 3,7, and the condition becomes id IN (3,7).
		for (long planId : planIds) {
			sbIds.append(planId).append(',');
		}
		// 去掉最后一个逗号
		sbIds.deleteCharAt(sbIds.length() - 1);

		DataUtils.delete("tbl_plans_favorite", String.format(
				"id IN (%1$s)", sbIds));

		// Detail rows are removed by planid so no numbers remain for the deleted plans.
		PlanDetail.deleteDetailsByPlanIds(PlanDetail.Detail_Type_Favorate,
				planIds);
	}

	// 根据合并后的结果构建收藏彩票信息
	private static List<Plan> buildPlansFromSqlResult(
			ArrayList<HashMap<String, String>> result) {
		// 保持彩票方案次序,sql语句没有order by,这里用LinkedHashMap按检索顺序保存
		Map<String, Plan> plans = new LinkedHashMap<String, Plan>();
		// Rows are grouped by the planid column: rows (4, red 3), (4, blue 9), (6, red 1) give two
		// plans, the first with two numbers and the second with one.
		for (HashMap<String, String> map : result) {
			if (!plans.containsKey(map.get(PlanDetail.Key_Planid))) {
				Plan plan = new Plan();
				populatePlan(plan, map);
				plan.setPlanDetails(new ArrayList<PlanDetail>());
				plans.put(map.get(PlanDetail.Key_Planid), plan);
			}

			// 构建了Plan，现在创建Detail
			PlanDetail planDetail = new PlanDetail();
			// A missing number becomes 0; a non-numeric one makes Integer.valueOf throw.
			planDetail
					.setNumber(map.get(PlanDetail.Key_Number) == null ? 0 : Integer
							.valueOf(map.get(PlanDetail.Key_Number)));
			planDetail.setColor(map.get(PlanDetail.Key_Color));

			// 追加到plan上
			plans.get(map.get(PlanDetail.Key_Planid)).getPlanDetails()
					.add(planDetail);
		}

		return new ArrayList<Plan>(plans.values());
	}

	/**
	 * Absent numeric columns become 0 and absent text columns stay null; present values must
	 * parse, or valueOf throws NumberFormatException.
	 */
	protected static void populatePlan(Plan plan, HashMap<String, String> map) {
		plan.id = map.get(Key_Id) == null ? 0 : Integer.valueOf(map.get(Key_Id));
		plan.sourcetype = map.get(Key_SourceType) == null ? 0 : Integer
				.valueOf(map.get(Key_SourceType));
		plan.createdate = map.get(Key_Createdate);
		plan.lttype = map.get(Key_Lttype);
		plan.score = map.get(Key_Score) == null ? 0 : Float.valueOf(map.get(Key_Score));
		plan.count = map.get(Key_Count) == null ? 0 : Integer
				.valueOf(map.get(Key_Count));
	}
	
	protected static ArrayList<PlanDetail> convertChromosomeToPlanDetails(
			Chromosome result, long planId) {
		ArrayList<PlanDetail> planDetails = new ArrayList<PlanDetail>();
		// Red balls are added before blue ones, each with detail id -1 and the given planId, using
		// lowercase color names.
		for (RedBall redball : result.getRedBalls()) {
			PlanDetail planDetail = new PlanDetail(-1, planId,
					"red", redball.getNumber());
			planDetails.add(planDetail);
		}
		for (BlueBall blueball : result.getBlueBalls()) {
			PlanDetail planDetail = new PlanDetail(-1, planId,
					"blue", blueball.getNumber());
			planDetails.add(planDetail);
		}

		return planDetails;
	}
}

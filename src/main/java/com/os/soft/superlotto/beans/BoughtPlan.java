/*
 * Bought-plan record that adds multiple, follow-ups, zhuijia, a user id and a parameter link to
 * PlanHistory, with storage through DataUtils and XML export. insertBatch writes each plan row,
 * copies the returned key into the plan's details as their plan id, then stores the details in
 * tbl_plans_bought_detail. Both readers join plans to details, so each result row carries one
 * detail, and buildBoughtPlansFromSqlResult folds rows that share an id back into one plan.
 * appendXmlData writes the plan, its details and any attached params as nested elements.
 */
package com.os.soft.superlotto.beans;

import android.content.ContentValues;
import android.util.Log;

import com.pelrimex.common.utils.DataUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class BoughtPlan extends PlanHistory implements XmlSerializable {

	private static final long serialVersionUID = -2070120710352689033L;
	private static final String Table_Name = "tbl_plans_bought";
	/**
	 * Because of the INNER JOIN, a plan with no detail rows is never returned; results are ordered
	 * by highest period first, then latest createdate.
	 */
	private static final String Sql_SelectBoughtPlans = "SELECT [plan].*, detail.color, detail.number, detail.isdan  FROM tbl_plans_bought [plan] "
			+ "INNER JOIN tbl_plans_bought_detail detail ON [plan].id = detail.planid  "
			+ "ORDER BY plan.period DESC, plan.createdate DESC";
	/**
	 * The only filter is the period, bound to the single ? placeholder.
	 */
	private static final String Sql_SelectBoughtPlanByPeriod = "SELECT bought.id, bought.sourcetype, bought.createdate, bought.lttype, bought.score, "
			+ "bought.period, bought.awardlevel, bought.ballhits,  bought.multiple, bought.followups, bought.zhuijia, bought.count, bought.userId, bought.paramsid, detail.color, detail.number,"
			+ "detail.isdan FROM tbl_plans_bought bought INNER JOIN tbl_plans_bought_detail detail ON bought.id = detail.planid WHERE period = ?";

	private int multiple;

	public int getMultiple() {
		return multiple;
	}

	public void setMultiple(int multiple) {
		this.multiple = multiple;
	}

	private int followups = 0;

	public int getFollowups() {
		return followups;
	}

	public void setFollowups(int followups) {
		this.followups = followups;
	}

	private String userId;
	private boolean zhuijia;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isZhuijia() {
		return zhuijia;
	}

	public void setZhuijia(boolean zhuijia) {
		this.zhuijia = zhuijia;
	}

	/**
	 * 将全部已购买方案存储到数据库中
	 * 
	 * @param boughtPlans
	 */
	public static void insertBatch(List<BoughtPlan> boughtPlans) {
		// Null or empty input only logs a warning and inserts nothing.
		if (boughtPlans == null || boughtPlans.size() == 0) {
			Log.w("BoughtPlan", "无法插入，传入plans为空。");
			return;
		}

		for (BoughtPlan boughtPlan : boughtPlans) {
			ContentValues values = new ContentValues();
			values.put("sourcetype", boughtPlan.getSourcetype());
			values.put("createdate", boughtPlan.getCreatedate());
			values.put("lttype", boughtPlan.getLttype());
			values.put("score", boughtPlan.getScore());
			values.put("count", boughtPlan.getCount());
			values.put("period", boughtPlan.getPeriod());
			values.put("multiple", boughtPlan.getMultiple());
			values.put("followups", boughtPlan.getFollowups());
			values.put("zhuijia", boughtPlan.isZhuijia());
			values.put("userid", boughtPlan.getUserId());
			values.put("paramsid", boughtPlan.getParamsId());

			// 将已购买实体表数据插入数据库，并得到主键id
			long planId = DataUtils.insert(Table_Name, null, values);

			// Each detail gets the new key before its own insert, which is what the planid join in
			// both queries relies on.
			for (PlanDetail detail : boughtPlan.getPlanDetails()) {
				detail.setPlanid(planId);
			}

			// 将已购买方案投注明细存储到数据库
			PlanDetail.insertDetails(Table_Name + "_detail", boughtPlan.getPlanDetails());
		}
	}

	/**
	 * 获取对象关联的参数ID
	 */
	private long paramsId;

	/**
	 * 获取对象关联的参数ID
	 * 
	 * @return the paramsId
	 */
	public long getParamsId() {
		return paramsId;
	}

	/**
	 * 设置对象关联的参数ID
	 * 
	 * @param paramsId
	 *            the paramsId to set
	 */
	public void setParamsId(long paramsId) {
		this.paramsId = paramsId;
	}

	/**
	 * insertBatch does not store this object; only paramsId is persisted, and the readers leave it
	 * null.
	 */
	private ForecastParams params;

	/**
	 * 获取对象关联的参数对象
	 * 
	 * @return the params
	 */
	public ForecastParams getParams() {
		return params;
	}

	/**
	 * 设置对象关联的参数对象
	 * 
	 * @param params
	 *            the params to set
	 */
	public void setParams(ForecastParams params) {
		this.params = params;
	}

	/**
	 * @Title: getByPeriod
	 * @Description: 根据期次号获取已购的复式方案
	 * @param period
	 *            期号
	 * @return List 返回类型
	 */
	public static List<BoughtPlan> getByPeriod(String period) {
		// A null or empty result gives a new empty list, never null.
		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_SelectBoughtPlanByPeriod, period);
		List<BoughtPlan> boughtPlans = new ArrayList<BoughtPlan>();

		if (sqlResult != null && !sqlResult.isEmpty()) {
			return buildBoughtPlansFromSqlResult(sqlResult);
		} else {
			return boughtPlans;
		}
	}

	/**
	 * @Title: getBoughtPlans
	 * @Description: 获取全部已投注方案
	 * @return List<BoughtPlan> 返回类型
	 */
	public static List<BoughtPlan> getBoughtPlans() {
		ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_SelectBoughtPlans);
		List<BoughtPlan> boughtPlans = new ArrayList<BoughtPlan>();

		if (sqlResult != null && !sqlResult.isEmpty()) {
			return buildBoughtPlansFromSqlResult(sqlResult);
		} else {
			return boughtPlans;
		}
	}

	/**
	 * @Title: buildBoughtPlansFromSqlResult
	 * @Description: 根据数据库查询结果构建符合业务逻辑要求的已购买方案对象，即具有关联详情列表的方案对象
	 * @param sqlResult
	 * @return List<BoughtPlan> 返回类型
	 */
	private static List<BoughtPlan> buildBoughtPlansFromSqlResult(ArrayList<HashMap<String, String>> sqlResult) {
		// The LinkedHashMap is keyed by the id column and keeps plans in query order; rows with
		// ids 7, 7 and 9 yield two plans, the first with two details.
		Map<String, BoughtPlan> plans = new LinkedHashMap<String, BoughtPlan>();
		BoughtPlan p;
		PlanDetail d;
		for (HashMap<String, String> map : sqlResult) {
			if (!plans.containsKey(map.get("id"))) {
				p = new BoughtPlan();

				populatePlanHistory(p, map);

				p.multiple = map.get("multiple") == null ? 0 : Integer.valueOf(map.get("multiple"));
				// Flags are stored as integers: a missing value or 0 means false, and any other
				// value means true.
				p.zhuijia = map.get("zhuijia") == null ? false : Integer.valueOf(map.get("zhuijia")) == 0 ? false
						: true;
				p.followups = map.get("followups") == null ? 0 : Integer.valueOf(map.get("followups"));
				p.userId = map.get("userId");
				p.paramsId = map.get("paramsid") == null ? 0 : Long.valueOf(map.get("paramsid"));

				// A new plan gets an empty detail list so the add below also works for its first
				// row.
				p.setPlanDetails(new ArrayList<PlanDetail>());
				plans.put(map.get("id"), p);
			}

			// Runs for every row, including the one that created the plan, so each row adds
			// exactly one detail.
			d = new PlanDetail();
			d.setNumber(map.get("number") == null ? 0 : Integer.valueOf(map.get("number")));
			d.setColor(map.get("color"));
			d.setDan(map.get("isdan") == null ? false : Integer.valueOf(map.get("isdan")) == 0 ? false : true);

			plans.get(map.get("id")).getPlanDetails().add(d);
		}

		return new ArrayList<BoughtPlan>(plans.values());
	}

	@Override
	protected String getTableName() {
		return Table_Name;
	}

	@Override
	public void appendXmlData(XmlSerializer serializer) {
		// A null serializer writes nothing.
		if (serializer == null)
			return;

		try {
			serializer.startTag(null, "plan");

			serializer.startTag(null, "sourcetype");
			serializer.text(String.valueOf(sourcetype));
			serializer.endTag(null, "sourcetype");

			serializer.startTag(null, "createdate");
			serializer.text(createdate);
			serializer.endTag(null, "createdate");

			serializer.startTag(null, "score");
			serializer.text(String.valueOf(score));
			serializer.endTag(null, "score");

			serializer.startTag(null, "lttype");
			serializer.text(lttype);
			serializer.endTag(null, "lttype");

			serializer.startTag(null, "count");
			serializer.text(String.valueOf(count));
			serializer.endTag(null, "count");

			serializer.startTag(null, "originmoney");
			// originmoney comes from getOriginMoney, not from a stored field.
			serializer.text(String.valueOf(getOriginMoney()));
			serializer.endTag(null, "originmoney");

			serializer.startTag(null, "period");
			serializer.text(String.valueOf(period));
			serializer.endTag(null, "period");

			serializer.startTag(null, "multiple");
			serializer.text(String.valueOf(multiple));
			serializer.endTag(null, "multiple");

			serializer.startTag(null, "followups");
			serializer.text(String.valueOf(followups));
			serializer.endTag(null, "followups");

			serializer.startTag(null, "zhuijia");
			serializer.text(String.valueOf(zhuijia));
			serializer.endTag(null, "zhuijia");

			serializer.startTag(null, "userid");
			// String.valueOf turns a null userId into the text "null".
			serializer.text(String.valueOf(userId));
			serializer.endTag(null, "userid");

			serializer.startTag(null, "planDetails");
			// Each detail writes its own element inside planDetails; params, when present, follow
			// as a sibling of planDetails.
			for (PlanDetail pd : planDetails) {
				pd.appendXmlData(serializer);
			}
			serializer.endTag(null, "planDetails");

			if (params != null) {
				params.appendXmlData(serializer);
			}

			serializer.endTag(null, "plan");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

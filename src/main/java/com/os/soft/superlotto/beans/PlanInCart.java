/*
 * Keeps the shopping cart of plans in one static list and syncs it with the cart tables.
 * loadCartPlans replaces the list with rows read through a join and grouped into plans, and
 * setPlans replaces it with a caller's list. persistCartPlans wipes both cart tables and rewrites
 * the list, so the database then holds what the list held at that moment. Each cart plan adds
 * period, parameter id, multiple and follow-up count to the base plan columns. The methods that
 * change the list lock on the list object itself.
 */
package com.os.soft.superlotto.beans;

import android.content.ContentValues;
import android.util.Log;

import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlanInCart extends Plan {
	private static final long serialVersionUID = 2383399134162551873L;

	/**
	 * Like the favourites join, this yields one row per number, here with the dan flag as well.
	 */
	private static final String Sql_SelectPlansInCart =

	"SELECT [plan].*, detail.color, detail.number "
			+ ",detail.isdan "
			+ " FROM tbl_lottery_cart [plan] INNER JOIN tbl_lottery_cart_detail detail ON [plan].id = detail.planid ";

	private long paramId;
	private int period;
	private int multiple;
	private int followups;

	// 由于该类的plans是个静态变量,必须在线程里同步这个变量
	private static List<Plan> cartPlans = new ArrayList<Plan>();

	public long getParamId() {
		return paramId;
	}

	public void setParamId(long paramId) {
		this.paramId = paramId;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getMultiple() {
		return multiple;
	}

	public void setMultiple(int multiple) {
		this.multiple = multiple;
	}

	public int getFollowups() {
		return followups;
	}

	public void setFollowups(int followups) {
		this.followups = followups;
	}

	/**
	 * 持久化购彩篮的号码
	 */
	public static void persistCartPlans() {
		// Delete must come before insert, or each persist would add a second copy of every plan;
		// both run under the lock so the list can't change midway.
		synchronized (cartPlans) {
			deleteAllPlans();
			insertPlans(cartPlans);
		}
	}

	// 从购彩蓝中删除所有彩票号码
	private static void deleteAllPlans() {
		// No condition, so all cart plans are removed.
		DataUtils.delete("tbl_lottery_cart", null);

		PlanDetail.clearDetails(PlanDetail.Detail_Type_Cart);
	}

	// 将彩票方案及其号码插入购彩篮表
	private static void insertPlans(List<Plan> plans) {
		if (plans == null || plans.isEmpty()) {
			Log.w("PlanInCart::insertPlans", "传入plans为空");
			return;
		}

		// Each plan gets a new row id from the insert, and its details are re-pointed to that id
		// before they are written, so ids from earlier loads are not kept.
		for (Plan plan : plans) {
			final ContentValues values = new ContentValues();
			values.put(Key_SourceType, plan.getSourcetype());
			values.put(Key_Createdate, StringUtils.formatNowDateTime());
			values.put(Key_Lttype, plan.getLttype());
			values.put(Key_Score, plan.getScore());
			values.put(Key_Count, plan.getCount());
			// Other plan types in the cart get no multiple or followups values.
			if (plan instanceof PlanInCart) {
				values.put("multiple", ((PlanInCart) plan).getMultiple());
				values.put("followups", ((PlanInCart) plan).getFollowups());
			}

			// Only the forecast-related source codes store a period and parameter id, taken from a
			// ForecastPlan or a PlanInCart; other plans leave both unset.
			switch (plan.getSourcetype()) {
			case SourceTypeCode_Forecast_General:
			case SourceTypeCode_Nature:
			case SourceTypeCode_Conclude:
			case SourceTypeCode_Composite:
			case SourceTypeCode_ForecastHistory:
				if (plan instanceof ForecastPlan) {
					ForecastPlan forecastPlan = (ForecastPlan) plan;
					values.put("period", forecastPlan.getPeriod());
					values.put("paramsId", forecastPlan.getParamId());
				} else if (plan instanceof PlanInCart) {
					PlanInCart cartPlan = (PlanInCart) plan;
					values.put("period", cartPlan.getPeriod());
					values.put("paramsId", cartPlan.getParamId());
				}
				break;
			default:

			}

			long planId = DataUtils.insert("tbl_lottery_cart", null,
					values);
			for (PlanDetail planDetail : plan.getPlanDetails()) {
				planDetail.setPlanid(planId);
			}

			PlanDetail.insertDetails("tbl_lottery_cart_detail",
					plan.getPlanDetails());
		}
	}

	/**
	 * Returns the shared list itself, so changes made through it change the cart; the lock is held
	 * only while returning.
	 */
	public static List<Plan> getPlans() {
		synchronized (cartPlans) {
			return cartPlans;
		}
	}

	public static void setPlans(List<Plan> plans) {
		synchronized (cartPlans) {
			// A null argument leaves the cart empty.
			cartPlans.clear();
			if (plans != null) {
				cartPlans.addAll(plans);

				for (Plan plan : cartPlans) {
					LayoutUtils.sortBalls(plan.getPlanDetails());
				}
			}
		}
	}

	public static void loadCartPlans() {
		synchronized (cartPlans) {
			// Clearing first means an empty query result leaves the cart empty rather than
			// unchanged.
			cartPlans.clear();

			ArrayList<HashMap<String, String>> result = DataUtils
					.getSqlResult(Sql_SelectPlansInCart);
			if (result == null || result.isEmpty()) {
				return;
			}

			List<PlanInCart> plans = buildPlansFromSqlResult(result);

			cartPlans.addAll(plans);

			for (Plan plan : cartPlans) {
				LayoutUtils.sortBalls(plan.getPlanDetails());
			}
		}
	}

	public static boolean isPlanAlreadyInCart(List<PlanDetail> details) {
		// Compares against the in-memory cart, not the database, so plans added since the last
		// persist count too.
		return LotteryUtils.isPlanInPlans(details, cartPlans);
	}

	public static boolean isPlanAlreadyInCartDan(List<PlanDetail> details) {
		return LotteryUtils.isPlanInPlanDans(details, cartPlans);
	}

	public static ArrayList<Plan> filterPlansAleadyInCart(List<? extends Plan> plans) {
		ArrayList<Plan> result = new ArrayList<Plan>();
		// Keeps the input order and drops plans whose numbers are already in the cart.
		for (Plan plan : plans) {
			if (!isPlanAlreadyInCart(plan.getPlanDetails()))
				result.add(plan);
		}
		return result;
	}

	private static List<PlanInCart> buildPlansFromSqlResult(
			ArrayList<HashMap<String, String>> result) {
		// 保持彩票方案次序,sql语句没有order by,这里用LinkedHashMap按检索顺序保存
		Map<String, PlanInCart> plans = new LinkedHashMap<String, PlanInCart>();
		for (HashMap<String, String> map : result) {
			// Grouping uses the plan table's id column, since this query selects no detail id or
			// planid.
			if (!plans.containsKey(map.get(PlanDetail.Key_Id))) {
				PlanInCart plan = new PlanInCart();
				populateCartPlan(plan, map);
				plan.setPlanDetails(new ArrayList<PlanDetail>());
				plans.put(map.get(PlanDetail.Key_Id), plan);
			}

			// 构建了Plan，现在创建Detail
			PlanDetail planDetail = new PlanDetail();
			planDetail
					.setNumber(map.get(PlanDetail.Key_Number) == null ? 0 : Integer
							.valueOf(map.get(PlanDetail.Key_Number)));
			planDetail.setColor(map.get(PlanDetail.Key_Color));
			// A missing isdan becomes false, and any non-zero value becomes true.
			planDetail.setDan(map.get(PlanDetail.Key_Dan) == null ? false
					: Integer.valueOf(map.get(PlanDetail.Key_Dan)) != 0);

			// 追加到plan上
			plans.get(map.get(PlanDetail.Key_Id)).getPlanDetails()
					.add(planDetail);
		}

		return new ArrayList<PlanInCart>(plans.values());
	}

	private static void populateCartPlan(PlanInCart plan,
			HashMap<String, String> map) {
		Plan.populatePlan(plan, map);

		// Each extra cart column defaults to 0 when absent.
		plan.period = map.get("period") == null ? 0 : Integer.valueOf(map
				.get("period"));
		plan.paramId = map.get("paramsid") == null ? 0 : Long.valueOf(map
				.get("paramsid"));
		plan.multiple = map.get("multiple") == null ? 0 : Integer.valueOf(map
				.get("multiple"));
		plan.followups = map.get("followups") == null ? 0 : Integer.valueOf(map
				.get("followups"));
	}
}

/*
 * Holds one number of a plan, with its color, owning plan id and a dan flag, and writes or deletes
 * such rows in one of several detail tables. An integer detail type picks the table through
 * getTableName. One overload of insertDetails instead takes the table name directly and also
 * stores the dan flag. Rows read back as string maps are turned into objects by populateCartPlan,
 * and appendXmlData writes the same values as an XML element.
 */
package com.os.soft.superlotto.beans;

import android.content.ContentValues;
import android.util.Log;

import com.pelrimex.common.utils.DataUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class PlanDetail implements LotteryNumber, Serializable, XmlSerializable {

	private static final long serialVersionUID = -4039755941909612835L;

	/**
	 * Stays -1 unless set by the four-argument constructor or populateCartPlan; insertDetails
	 * never writes it, leaving row ids to the table.
	 */
	private long id = -1L;
	public static final String Key_Id = "id";
	private long planid;
	public static final String Key_Planid = "planid";
	private String color;
	public static final String Key_Color = "color";
	private int number;
	public static final String Key_Number = "number";
	private boolean isDan = false;
	public static final String Key_Dan = "isdan";

	public static final int Detail_Type_Bought = 0;
	public static final int Detail_Type_Favorate = 1;
	public static final int Detail_Type_Forecast = 2;
	public static final int Detail_Type_Lucky = 3;
	public static final int Detail_Type_Cart = 4;

	public PlanDetail() {

	}

	public PlanDetail(long id, long planid, String color, int number) {
		this.id = id;
		this.planid = planid;
		this.color = color;
		this.number = number;
	}

	public long getId() {
		return id;
	}

	public long getPlanid() {
		return planid;
	}

	public void setPlanid(long planid) {
		this.planid = planid;
	}

	@Override
	public String getColor() {
		return color;
	}

	@Override
	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public int getNumber() {
		return number;
	}

	@Override
	public void setNumber(int number) {
		this.number = number;
	}

	public boolean isDan() {
		return isDan;
	}

	public void setDan(boolean isDan) {
		this.isDan = isDan;
	}

	/**
	 * 将PlanDetail列表插入到数据库
	 */
	public static void insertDetails(int detailType,
			List<PlanDetail> planDetails) {
		// Writes only planid, color and number, so this overload does not store the dan flag; each
		// detail's planid must already point at its parent row.
		List<ContentValues> lstNumbers = new ArrayList<ContentValues>();
		for (PlanDetail planDetail : planDetails) {
			ContentValues values = new ContentValues();
			values.put(Key_Planid, planDetail.getPlanid());
			values.put(Key_Color, planDetail.getColor());
			values.put(Key_Number, planDetail.getNumber());
			lstNumbers.add(values);
		}
		DataUtils.insertBatch(getTableName(detailType), null, lstNumbers);
	}

	/**
	 * 将PlanDetail列表插入到数据库
	 */
	public static void insertDetails(String tableName,
			List<PlanDetail> planDetails) {
		// Same as the overload above, plus isdan stored as 1 or 0.
		List<ContentValues> lstNumbers = new ArrayList<ContentValues>();
		for (PlanDetail planDetail : planDetails) {
			ContentValues values = new ContentValues();
			values.put(Key_Planid, planDetail.getPlanid());
			values.put(Key_Color, planDetail.getColor());
			values.put(Key_Number, planDetail.getNumber());
			values.put(Key_Dan, planDetail.isDan() ? 1 : 0);
			lstNumbers.add(values);
		}
		DataUtils.insertBatch(tableName, null, lstNumbers);
	}

	public static void deleteDetailsByPlanIds(int detailType,
			List<Long> planIds) {
		if (planIds == null || planIds.isEmpty()) {
			return;
		}
		// 将ID串起来
		final StringBuffer sbIds = new StringBuffer();
		// For plan ids 3 and 7 the condition becomes planid IN (3,7).
		for (long planId : planIds) {
			sbIds.append(planId).append(',');
		}
		// 去掉最后一个逗号
		sbIds.deleteCharAt(sbIds.length() - 1);

		// An unknown detail type maps to an empty table name.
		String tableName = getTableName(detailType);
		DataUtils.delete(tableName,
				String.format("planid IN (%1$s)", sbIds));
	}

	/**
	 * 清空细节信息表
	 */
	public static void clearDetails(int detailType) {
		String tableName = getTableName(detailType);
		// Passes no condition, so every row of the chosen table is removed.
		DataUtils.delete(tableName, null);
	}

	// 根据合并后的结果构建彩票细节方案信息
	protected static void populateCartPlan(PlanDetail detail,
			HashMap<String, String> map) {
		// Missing numeric columns become 0, a missing color becomes Red, and isdan is true for any
		// non-zero integer, so 0 or an absent value means false.
		detail.id = map.get(Key_Id) == null ? 0 : Integer.valueOf(map.get(Key_Id));
		detail.planid = map.get(Key_Planid) == null ? 0 : Integer
				.valueOf(map.get(Key_Planid));
		detail.color = map.get(Key_Color) == null ? "Red" : map
				.get(Key_Color);
		detail.number = map.get(Key_Number) == null ? 0 : Integer
				.valueOf(map.get(Key_Number));
		detail.isDan = map.get(Key_Dan) == null ? false : Integer.valueOf(map
				.get(Key_Dan)) != 0;
	}

	private static String getTableName(int detailType) {
		// Types without a case return the empty string set here.
		String tableName = "";
		switch (detailType) {
		case Detail_Type_Bought:
			tableName = "tbl_plans_bought_detail";
			break;

		case Detail_Type_Cart:
			tableName = "tbl_lottery_cart_detail";
			break;

		case Detail_Type_Favorate:
			tableName = "tbl_plans_favorite_detail";
			break;

		case Detail_Type_Forecast:
			tableName = "tbl_plans_forecast_detail";
			break;

		case Detail_Type_Lucky:
			tableName = "tbl_plans_lucky_detail";
			break;
		}
		return tableName;
	}

	@Override
	public void appendXmlData(XmlSerializer serializer) {
		if (serializer == null) {
			return;
		}
		try {
			// Emits planDetail with color, number and isDan children; isDan is written as true or
			// false, not as the 1 or 0 stored in the database.
			serializer.startTag(null, "planDetail");

			serializer.startTag(null, "color");
			serializer.text(this.color);
			serializer.endTag(null, "color");

			serializer.startTag(null, "number");
			serializer.text(String.valueOf(this.number));
			serializer.endTag(null, "number");
			
			serializer.startTag(null, "isDan");
			serializer.text(String.valueOf(this.isDan));
			serializer.endTag(null, "isDan");
			
			serializer.endTag(null, "planDetail");
		} catch (Exception e) {
			Log.e(getClass().getName(), "appendXmlData 序列化错误");
		}
	}

}

/*
 * Keeps sets of five tuning values (association, generation, mutate, cross and fix rates) in a
 * local table through DataUtils, with at least one row in use for each of the types 0 to 3. Reads
 * go through buildForecastParamsFromSqlResult, and tryAddMissingParams or getCurrentForecastParams
 * insert default rows when a type or the current row is absent. Edits either overwrite a row in
 * place or, when ForecastPlan reports that a plan already uses its id, flag the old row as
 * overridden and insert a new one. The cloud path starts asynchronously, and its listener parses
 * the returned XML and applies the same insert-or-update rules. appendXmlData writes only the five
 * values into an XML stream.
 */
package com.os.soft.superlotto.beans;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.utils.OnCompleteListener;
import com.os.soft.superlotto.utils.OnlineDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlSerializer;

/**
 * 预测入参对象。
 */
public class ForecastParams implements XmlSerializable {

	/**
	 * Table that every query, insert, update and delete in this class works on; the Key_ constants
	 * below are its column names.
	 */
	private static final String Key_Table_Name = "tbl_forcast_params";

	private static final String Key_Id = "id";
	private static final String Key_CreateDate = "createdate";
	private static final String Key_Type = "type";
	private static final String Key_IsCurrent = "iscurrent";
	// 是否被用户更改过，如果更改过则记为不再启用了。
	private static final String Key_IsOverridden = "isoverridden";
	private static final String Key_Association = "association";
	private static final String Key_Generation = "generation";
	private static final String Key_MutateRate = "mutaterate";
	private static final String Key_CrossRate = "crossrate";
	private static final String Key_FixRate = "fixrate";

	/**
	 * Matches rows that are flagged current and not overridden; getCurrentForecastParams keeps
	 * only the first match.
	 */
	private static final String Sql_getCurrentForecastParams = "SELECT * FROM "
			+ Key_Table_Name + " WHERE " + Key_IsCurrent + " = 1 and "
			+ Key_IsOverridden + " = 0";

	/**
	 * Overridden rows are excluded here, so the list shown to callers holds only rows still open
	 * to editing.
	 */
	private static final String Sql_getForecastParamsNotOverridden = "SELECT * FROM "
			+ Key_Table_Name + " WHERE " + Key_IsOverridden + " = 0";

	private static final String Sql_GetById = "SELECT * FROM " + Key_Table_Name
			+ " WHERE " + Key_Id + " = ?";

	/**
	 * Stays -1 until insert stores the row id returned by DataUtils.insert; an object that was
	 * never stored therefore matches no row in update.
	 */
	private long id = -1;
	private int type;
	/**
	 * Defaults for new objects, and so for every row made by generateParamsAndInsert; all fall
	 * within validateParams: 49 and 112 lie in 10..500, 0.0618 lies in 0.001..0.1, and 0.618 lies
	 * in 0.01..1.0.
	 */
	private int association = 49;
	private int generation = 112;
	private float mutateRate = 0.0618f;
	private float crossRate = 0.618f;
	private float fixRate = 0.0618f;
	private boolean isCurrent;
	/**
	 * Set from StringUtils.formatNowDateTime when a row is generated; update rewrites the stored
	 * column without touching this field.
	 */
	private String createDate;

	/**
	 * 获取预测参数类型。
	 * 
	 * @return {@code int} 预测参数类型。
	 */
	public int getType() {
		return type;
	}

	/**
	 * 设置预测参数类型。
	 * 
	 * @param type
	 *            {@code int} 预测参数类型。
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 获取关联率。
	 * 
	 * @return int 关联率。
	 */
	public int getAssociation() {
		return association;
	}

	/**
	 * 设置关联率。
	 * 
	 * @param association
	 *            int 关联率。
	 */
	public void setAssociation(int association) {
		this.association = association;
	}

	/**
	 * 获取演化代数。
	 * 
	 * @return int 演化代数。
	 */
	public int getGeneration() {
		return generation;
	}

	/**
	 * 设置演化代数。
	 * 
	 * @param generation
	 *            int 演化代数。
	 */
	public void setGeneration(int generation) {
		this.generation = generation;
	}

	/**
	 * 获取变异率。
	 * 
	 * @return float 变异率。
	 */
	public float getMutateRate() {
		return mutateRate;
	}

	/**
	 * 设置变异率。
	 * 
	 * @param mutateRate
	 *            float 变异率。
	 */
	public void setMutateRate(float mutateRate) {
		this.mutateRate = mutateRate;
	}

	/**
	 * 获取交叉率。
	 * 
	 * @return float 交叉率。
	 */
	public float getCrossRate() {
		return crossRate;
	}

	/**
	 * 设置交叉率。
	 * 
	 * @param crossRate
	 *            float 交叉率。
	 */
	public void setCrossRate(float crossRate) {
		this.crossRate = crossRate;
	}

	/**
	 * 获取选择率。
	 * 
	 * @return float 选择率。
	 */
	public float getFixRate() {
		return fixRate;
	}

	/**
	 * 设置选择率。
	 * 
	 * @param fixRate
	 *            float 选择率。
	 */
	public void setFixRate(float fixRate) {
		this.fixRate = fixRate;
	}

	/**
	 * 判断当前参数是否是当前参数。
	 * 
	 * @return boolean 当前参数返回true，否则返回false。
	 */
	public boolean isCurrent() {
		return isCurrent;
	}

	/**
	 * 设置是否为当前参数。
	 * 
	 * @param isCurrent
	 *            boolean 是否为当前参。
	 */
	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}

	/**
	 * 获取创建日期。
	 * 
	 * @return java.lang.String 创建日期。
	 */
	public String getCreateDate() {
		return createDate;
	}

	/**
	 * 设置创建日期。
	 * 
	 * @param createDate
	 *            java.lang.String 创建日期。
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public long getId() {
		return id;
	}

	/**
	 * Returns at once; the stored rows change only later, when OnForecastParamsRetrivedlistener
	 * receives the response.
	 */
	public static void updateCloudForecastParams() {
		OnlineDataManager
				.retriveForecastParams(new OnForecastParamsRetrivedlistener());
	}

	/**
	 * 获取预测参数。
	 * 
	 * @return java.util.List<ForecastParams> 预测参数。
	 */
	public static List<ForecastParams> getForecastParams() {
		List<ForecastParams> result = null;
		ArrayList<HashMap<String, String>> sqlResult = DataUtils
				.getSqlResult(Sql_getForecastParamsNotOverridden);
		// With no stored rows, all four types are generated and inserted, so the result never
		// comes back empty.
		if (sqlResult == null || sqlResult.isEmpty()) {
			result = tryAddMissingParams(null);
		} else {
			final List<ForecastParams> fps = buildForecastParamsFromSqlResult(sqlResult);
			result = tryAddMissingParams(fps);
		}

		return result;
	}

	/**
	 * 将入参的预测参数设置为当前参数，其他为非当前参数。
	 * 
	 * @param id
	 *            long 预测参数ID。
	 */
	public static void updateCurrent(long id) {
		final String keyId = "id";
		ContentValues values = new ContentValues(1);
		values.put(Key_IsCurrent, Integer.valueOf(0));
		// A null where clause clears the flag on every row first; then only the row whose id
		// matches is set, and if none matches no row is current. Reusing values works because the
		// second put replaces the value under the same key.
		DataUtils.update(Key_Table_Name, values, null);
		values.put(Key_IsCurrent, Integer.valueOf(1));
		DataUtils.update(Key_Table_Name, values, keyId + "=?",
				String.valueOf(id));
	}

	/**
	 * Overwrites the five values and resets createdate to now on the row with params.id; type,
	 * iscurrent and isoverridden stay unchanged. A null argument is only logged.
	 */
	private static void update(ForecastParams params) {
		final String keyId = "id";
		if (params == null) {
			Log.w("ForecastParams::update", "传入参数为空。");
		} else {
			ContentValues values = new ContentValues(6);
			values.put(Key_CreateDate, StringUtils.formatNowDateTime());
			values.put(Key_Association, Integer.valueOf(params.getAssociation()));
			values.put(Key_Generation, Integer.valueOf(params.getGeneration()));
			values.put(Key_MutateRate, Float.valueOf(params.getMutateRate()));
			values.put(Key_CrossRate, Float.valueOf(params.getCrossRate()));
			values.put(Key_FixRate, Float.valueOf(params.getFixRate()));
			DataUtils.update(Key_Table_Name, values, keyId + "=?",
					String.valueOf(params.getId()));
		}
	}

	/**
	 * 获取当前预测参数。
	 * 
	 * @return ForecastParams 预测参数对象。
	 */
	public static ForecastParams getCurrentForecastParams() {
		ForecastParams result;

		ArrayList<HashMap<String, String>> sqlResult = DataUtils
				.getSqlResult(Sql_getCurrentForecastParams);
		if (sqlResult == null || sqlResult.isEmpty()) {
			// 数据库中无当前参数时，则自动生成一条并直接写入数据库。
			result = generateParamsAndInsert(1);
		} else {
			// When several rows qualify, the first row DataUtils returns is used.
			result = buildForecastParamsFromSqlResult(sqlResult).get(0);
		}
		return result;
	}

	/**
	 * Maps type 0..3 to its display label; a null argument or any other type gives an empty
	 * string.
	 */
	public static String getTypeName(ForecastParams fp) {
		String result = "";

		if (fp != null) {
			switch (fp.getType()) {
			case 0:
				result = "自定义";
				break;
			case 1:
				result = "预设值";
				break;
			case 2:
				result = "平均值";
				break;
			case 3:
				result = "最大奖";
				break;
			default:
				break;
			}
		}

		return result;
	}

	/**
	 * 校验传入的预测入参在产生预测时是否有效。
	 * 
	 * @param fp
	 *            ForecastParams 待校验的预测入参。
	 * @return boolean 传入的预测入参对象是否有效，有效返回true，无效返回false。
	 */
	public static boolean validateParams(ForecastParams fp) {
		// Bounds are inclusive and checking stops at the first failure; for example mutateRate 0.1
		// passes but 0.11 fails.
		boolean result = true;

		if (fp == null) {
			result = false;
		} else if (fp.getAssociation() < 10 || fp.getAssociation() > 500) {
			result = false;
		} else if (fp.getGeneration() < 10 || fp.getGeneration() > 500) {
			result = false;
		} else if (fp.getMutateRate() < 0.001f || fp.getMutateRate() > 0.1f) {
			result = false;
		} else if (fp.getCrossRate() < 0.01f || fp.getCrossRate() > 1.0f) {
			result = false;
		} else if (fp.getFixRate() < 0.001f || fp.getFixRate() > 0.1f) {
			result = false;
		}

		return result;
	}

	private static List<ForecastParams> tryAddMissingParams(
			List<ForecastParams> fps) {
		boolean find0 = false;
		boolean find1 = false;
		boolean find2 = false;
		boolean find3 = false;

		if (fps == null) {
			fps = new ArrayList<ForecastParams>(4);
		}
		// Types outside 0..3 set no flag and stay in the list as they are; several rows of one
		// type are all kept.
		for (final ForecastParams forecastParams : fps) {
			switch (forecastParams.type) {
			case 0:
				find0 = true;
				break;
			case 1:
				find1 = true;
				break;
			case 2:
				find2 = true;
				break;
			case 3:
				find3 = true;
				break;
			default:
				break;
			}
		}
		// Each absent type is appended in the order 0, 1, 2, 3 as a freshly inserted default row,
		// so the result has at least one row per type.
		if (!find0) {
			fps.add(generateParamsAndInsert(0));
		}
		if (!find1) {
			fps.add(generateParamsAndInsert(1));
		}
		if (!find2) {
			fps.add(generateParamsAndInsert(2));
		}
		if (!find3) {
			fps.add(generateParamsAndInsert(3));
		}

		return fps;
	}

	/**
	 * 生成预测参数，使用默认参数。
	 * 
	 * @return ForecastParams
	 */
	private static ForecastParams generateParamsAndInsert(int type) {
		// Only type 1 is flagged current, so the row that getCurrentForecastParams generates is
		// the one it later finds again.
		final ForecastParams params = new ForecastParams();
		params.createDate = StringUtils.formatNowDateTime();
		params.type = type;
		if (type == 1) {
			params.isCurrent = true;
		}
		insert(params);
		return params;
	}

	/**
	 * 更新旧参数并插入新参数。
	 * 
	 * @param params
	 */
	private static void insertAndUpdateOld(ForecastParams params) {
		// Order matters: insert replaces params.id with the new row id, so flagging first is what
		// hits the old row; reversed, the new row would be flagged instead.
		updateOverridden(params.getId());
		insert(params);
	}

	/**
	 * isoverridden is not written here; the new id is copied back into params so later update and
	 * updateCurrent calls can target the row.
	 */
	private static void insert(ForecastParams params) {
		ContentValues values = new ContentValues(8);
		values.put(Key_CreateDate, params.createDate);
		values.put(Key_Type, params.type);
		values.put(Key_IsCurrent, Integer.valueOf(params.isCurrent ? 1 : 0));
		values.put(Key_Association, Integer.valueOf(params.getAssociation()));
		values.put(Key_Generation, Integer.valueOf(params.getGeneration()));
		values.put(Key_MutateRate, Float.valueOf(params.getMutateRate()));
		values.put(Key_CrossRate, Float.valueOf(params.getCrossRate()));
		values.put(Key_FixRate, Float.valueOf(params.getFixRate()));
		long id = DataUtils.insert(Key_Table_Name, null, values);
		params.id = id;
	}

	/**
	 * Clears current and sets overridden, which drops the row from both select queries while
	 * keeping it for plans that still reference its id.
	 */
	private static void updateOverridden(long id) {
		ContentValues values = new ContentValues(2);
		values.put(Key_IsCurrent, 0);
		values.put(Key_IsOverridden, 1);
		DataUtils.update(Key_Table_Name, values, Key_Id + "=?",
				String.valueOf(id));
	}

	/**
	 * customParams must not be null. A row used by a plan is kept for that plan and a new row
	 * holds the edit; an unused row is edited in place.
	 */
	public static void insertOrUpdate(ForecastParams customParams) {
		boolean has = ForecastPlan.hasParamsId(customParams.getId());
		if (has) {
			insertAndUpdateOld(customParams);
		} else {
			update(customParams);
		}
	}

	/**
	 * Filters only by id, so overridden rows are found too; null when no row matches.
	 */
	public static ForecastParams getForecastParamsById(long paramId) {
		ForecastParams result = null;

		final ArrayList<HashMap<String, String>> sqlResult = DataUtils
				.getSqlResult(Sql_GetById, String.valueOf(paramId));
		if (sqlResult != null && !sqlResult.isEmpty()) {
			result = buildForecastParamsFromSqlResult(sqlResult).get(0);
		}

		return result;
	}

	/**
	 * 删除被用户改过但没在计划中使用到的预测参数。
	 */
	public static void clearUnusedOverridden() {
		// Deletes overridden rows whose id appears as paramid in no tbl_plans_forecast row; rows
		// that are not overridden stay even when no plan uses them.
		DataUtils
				.delete(Key_Table_Name,
						Key_IsOverridden
								+ " = 1 AND NOT EXISTS (SELECT 1 FROM "
								+ "tbl_plans_forecast" + " forecast WHERE forecast."
								+ "paramid" + " = " + Key_Table_Name + "."
								+ Key_Id + ")");
	}

	private static List<ForecastParams> buildForecastParamsFromSqlResult(
			ArrayList<HashMap<String, String>> sqlResult) {
		List<ForecastParams> result;

		result = new ArrayList<ForecastParams>(sqlResult.size());
		for (HashMap<String, String> map : sqlResult) {
			ForecastParams fp = new ForecastParams();
			// A missing column gives -1 for id and 0 for the numeric values, not the field
			// defaults; text that is not a number throws NumberFormatException to the caller.
			fp.id = map.get(Key_Id) == null ? -1 : Long.valueOf(map
					.get(Key_Id));
			fp.createDate = map.get(Key_CreateDate);
			fp.type = map.get(Key_Type) == null ? 0 : Integer.valueOf(map
					.get(Key_Type));
			// 如果当前值为0则为非当前参数，否则均为当前参数。
			fp.isCurrent = !(map.get(Key_IsCurrent) == null || map.get(
					Key_IsCurrent).equals("0"));
			fp.association = map.get(Key_Association) == null ? 0 : Integer
					.valueOf(map.get(Key_Association));
			fp.generation = map.get(Key_Generation) == null ? 0 : Integer
					.valueOf(map.get(Key_Generation));
			fp.mutateRate = map.get(Key_MutateRate) == null ? 0 : Float
					.valueOf(map.get(Key_MutateRate));
			fp.crossRate = map.get(Key_CrossRate) == null ? 0 : Float
					.valueOf(map.get(Key_CrossRate));
			fp.fixRate = map.get(Key_FixRate) == null ? 0 : Float
					.valueOf(map.get(Key_FixRate));
			result.add(fp);
		}

		return result;
	}

	/**
	 * 将当前参数格式化为XML格式，并将其写入到入参serializer的对象中。
	 * 
	 * @param serializer
	 *            XmlSerializer
	 */
	@Override
	public void appendXmlData(XmlSerializer serializer) {
		// A null serializer writes nothing. id, type, isCurrent and createDate are not written.
		// Serializer exceptions are printed and swallowed, so a failure can leave the
		// forecastParams tag open.
		if (serializer != null) {
			try {
				serializer.startTag(null, "forecastParams");

				// 关联度。
				serializer.startTag(null, "association");
				serializer.text(String.valueOf(association));
				serializer.endTag(null, "association");
				// 演化代数。
				serializer.startTag(null, "generation");
				serializer.text(String.valueOf(generation));
				serializer.endTag(null, "generation");
				// 变异率。
				serializer.startTag(null, "mutateRate");
				serializer.text(String.valueOf(mutateRate));
				serializer.endTag(null, "mutateRate");
				// 交叉率。
				serializer.startTag(null, "crossRate");
				serializer.text(String.valueOf(crossRate));
				serializer.endTag(null, "crossRate");
				// 选择率。
				serializer.startTag(null, "fixRate");
				serializer.text(String.valueOf(fixRate));
				serializer.endTag(null, "fixRate");

				serializer.endTag(null, "forecastParams");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static class OnForecastParamsRetrivedlistener implements
			OnCompleteListener {
		@Override
		public void onComplete(String result) {
			// A null or empty response is logged and changes nothing.
			if (TextUtils.isEmpty(result)) {
				Log.w("OnForecastParamsRetrivedlistener::onComplete",
						"更新云预测参数异步调用返回值为空。");
			} else {
				try {
					Document doc = Jsoup.parse(result);
					if (doc != null) {
						Elements forecastParamss = doc
								.getElementsByTag("ForecastParam");
						for (Element forecastParam : forecastParamss) {
							try {
								String type = "";
								String association = "";
								String generation = "";
								String crossRate = "";
								String mutateRate = "";
								String fixRate = "";
								// Values may come from several attribute elements; a later one
								// overwrites an earlier one. Any value left as "" makes
								// Integer.valueOf or Float.valueOf throw NumberFormatException for
								// this entry.
								Elements attrs = forecastParam
										.getElementsByTag("attribute");
								for (Element attr : attrs) {
									if (attr.hasAttr("AssociationSize")) {
										association = attr
												.attr("AssociationSize");
									}
									if (attr.hasAttr("CrossRate")) {
										crossRate = attr.attr("CrossRate");
									}
									if (attr.hasAttr("FixRate")) {
										fixRate = attr.attr("FixRate");
									}
									if (attr.hasAttr("MaxGen")) {
										generation = attr.attr("MaxGen");
									}
									if (attr.hasAttr("MutateRate")) {
										mutateRate = attr.attr("MutateRate");
									}
									if (attr.hasAttr("Type")) {
										type = attr.attr("Type");
									}
								}
								// Entries without a Type are skipped without being logged.
								if (!TextUtils.isEmpty(type)) {
									ForecastParams params = getByTypeNotOverridden(type);
									// A type with no row in use becomes a new row with isCurrent
									// false and createDate null.
									if (params == null) {
										ForecastParams newParams = new ForecastParams();
										newParams.setType(Integer.parseInt(type));
										newParams.setAssociation(Integer
												.valueOf(association));
										newParams.setGeneration(Integer
												.valueOf(generation));
										newParams.setMutateRate(Float
												.valueOf(mutateRate));
										newParams.setCrossRate(Float
												.valueOf(crossRate));
										newParams.setFixRate(Float
												.valueOf(fixRate));
										ForecastParams.insert(newParams);
									} else {
										// The Integer and Float results are unboxed, so these are
										// numeric comparisons, and float values must match exactly
										// to count as unchanged.
										if (params.getAssociation() == Integer
												.valueOf(association)
												&& params.getGeneration() == Integer
														.valueOf(generation)
												&& params.getMutateRate() == Float
														.valueOf(mutateRate)
												&& params.getCrossRate() == Float
														.valueOf(crossRate)
												&& params.getFixRate() == Float
														.valueOf(fixRate)) {
											// 参数没变。
										} else {
											params.setAssociation(Integer
													.valueOf(association));
											params.setGeneration(Integer
													.valueOf(generation));
											params.setMutateRate(Float
													.valueOf(mutateRate));
											params.setCrossRate(Float
													.valueOf(crossRate));
											params.setFixRate(Float
													.valueOf(fixRate));

											// Goes through insertOrUpdate, so a row already used
											// by a plan is kept and the cloud values go into a new
											// row.
											ForecastParams
													.insertOrUpdate(params);
										}
									}
								}
							} catch (NumberFormatException nfe) {
								// Caught per entry, so one malformed entry is logged and the loop
								// goes on with the next.
								Log.e("OnForecastParamsRetrivedlistener::onComplete",
										"云端预测参数数字格式错误。", nfe);
							} catch (Exception e) {
								Log.e("OnForecastParamsRetrivedlistener::onComplete",
										"云端预测参数解析失败。", e);
							}
						}
					}
				} catch (Exception e) {
					// Catches failures outside the per-entry handling, such as in parsing, so
					// nothing escapes onComplete.
					Log.e("OnForecastParamsRetrivedlistener::onComplete",
							"云端预测参数解析失败。", e);
				}
			}
		}

		/**
		 * The type text is bound as a query argument; when several rows match, the first row
		 * returned is used.
		 */
		public ForecastParams getByTypeNotOverridden(String type) {
			ForecastParams result = null;

			final ArrayList<HashMap<String, String>> sqlResult = DataUtils
					.getSqlResult(
							"select * from " + Key_Table_Name + " where "
									+ Key_Type + "=? and "
									+ Key_IsOverridden + " = 0", type);
			if (sqlResult != null && !sqlResult.isEmpty()) {
				result = buildForecastParamsFromSqlResult(sqlResult).get(0);
			}

			return result;
		}
	}
}

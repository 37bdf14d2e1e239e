/*
 * Wraps the lottery app's server calls behind static methods. The XML-returning calls follow one
 * pattern: build a parameter map, hand it to a RequireServiceRunnable on a new thread, then poll
 * that runnable until it finishes or times out, and parse the returned XML with Jsoup or XmlUtils.
 * Report-style calls start the thread and return at once without waiting. The callback-style calls
 * (GetPromotionInfoByAuth, GetPromotionInfo, getUserInfo) post through OSHttpUtils with Volley
 * listeners instead. Both paths build the address as the online server base plus the method name
 * plus Service_Action_Postfix.
 */
package com.os.soft.superlotto.utils;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.ExceptionHandlingUtils;
import com.pelrimex.common.utils.WebHttpUtils;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.http.utils.OSHttpUtils;
import com.os.soft.osauth.pojo.User;
import com.os.soft.osauth.utils.OSAuthManager;
import com.os.soft.superlotto.beans.BoughtPlan;
import com.os.soft.superlotto.beans.LuckyConfig;
import com.os.soft.superlotto.beans.PeriodInfo;
import com.os.soft.superlotto.beans.PlanStatistics;
import com.os.soft.superlotto.context.AppContext;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 服务器接口代理。用于访问服务器。
 */
class ServerProxy {

	/**
	 * Sent as the "versionId" parameter by the two promotion-info requests.
	 */
	private static final String VersionId = "1";

	// 服务访问URL的通用后缀
	public static final String Service_Action_Postfix = "_ltServer.action";

	/**
	 * Private so the class is only used through its static methods.
	 */
	private ServerProxy() {
	}

	/**
	 * 返回当期期号信息
	 */
	static PeriodInfo getPeriodInfo(String ltType) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("ltType", ltType);
		
		// The thread must be started before queryAndWaitForResult, which blocks the calling thread
		// for up to about 15 seconds while it polls.
		RequireServiceRunnable serviceThread = new RequireServiceRunnable("getCurrentPeriodInfo", data);
		Thread thread = new Thread(serviceThread);
		thread.start();
		String xmlResult = serviceThread.queryAndWaitForResult();
		// A timeout or failed call leaves xmlResult null, so the result is null too.
		PeriodInfo result = parsePeriodInfo(xmlResult);
		return result;
	}

	private static PeriodInfo parsePeriodInfo(String xmlResult) {
		PeriodInfo result = null;
		// Any non-empty XML yields a PeriodInfo, even when no PeriodInfo tag is present, so
		// callers get an object with unset fields rather than null.
		if (xmlResult != null && xmlResult.length() > 0) {
			result = new PeriodInfo();
			Document periodInfos = Jsoup.parse(xmlResult);
			if (periodInfos != null) {
				// When several PeriodInfo elements exist, each one overwrites the fields, so the
				// last one wins.
				for (Element periodInfo : periodInfos.getElementsByTag("PeriodInfo")) {
					if (periodInfo.hasAttr("PeriodName")) {
						String strPeriod = periodInfo.attr("PeriodName");
						if (strPeriod != null && strPeriod.length() > 0) {
							// A non-numeric PeriodName throws NumberFormatException out of this
							// method. TotalAwardInPool below is parsed as long in the same way.
							result.setPeriod(Integer.valueOf(strPeriod));
						}
					}
					if (periodInfo.hasAttr("DrawDate")) {
						String strDrawDate = periodInfo.attr("DrawDate");
						result.setDrawDate(strDrawDate);
					}
					if (periodInfo.hasAttr("TotalAwardInPool")) {
						String strAwardInPool = periodInfo.attr("TotalAwardInPool");
						if (!TextUtils.isEmpty(strAwardInPool)) {
							result.setAwardInPool(Long.parseLong(strAwardInPool));
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 获取云购与跟买统计信息
	 */
	static List<PlanStatistics> getCloudBoughtStatistics() {
		HashMap<String, String> data = new HashMap<String, String>(1);
		data.put("ltType", "dlt");

		RequireServiceRunnable serviceThread = new RequireServiceRunnable("retriveCloudBuyStatisticData", data);
		Thread thread = new Thread(serviceThread);
		thread.start();
		String xmlResult = serviceThread.queryAndWaitForResult();
		List<PlanStatistics> result = parseStatisticXml(xmlResult);
		return result;
	}

	private static List<PlanStatistics> parseStatisticXml(String xmlResult) {
		List<PlanStatistics> result = new ArrayList<PlanStatistics>();
		// Null or empty input returns an empty list, never null.
		if (!TextUtils.isEmpty(xmlResult)) {
			Document doc = Jsoup.parse(xmlResult);
			if (doc != null) {

				Elements planStatistics = doc.getElementsByTag("PlanStatistic");

				for (Element eleSourceType : planStatistics) {
					PlanStatistics planStatistic = new PlanStatistics();
					Iterator<Element> eleChild = eleSourceType.children().iterator();
					while (eleChild.hasNext()) {
						Element tempSource = eleChild.next();
						String tagName = tempSource.tagName();
						// Jsoup.parse uses its HTML parser, which lowercases tag names, so the
						// child tags are compared in lowercase. Unknown child tags are skipped,
						// and missing ones leave that field at its default.
						if ("sourcetypegroup".equals(tagName)) {
							planStatistic.setSourcetypegroup(Integer.parseInt(tempSource.text()));
							continue;
						}

						if ("count".equals(tagName)) {
							planStatistic.setCount(Integer.parseInt(tempSource.text()));
							continue;
						}

						if ("awardcount".equals(tagName)) {
							planStatistic.setAwardcount(Integer.parseInt(tempSource.text()));
							continue;
						}

						if ("bigawardcount".equals(tagName)) {
							planStatistic.setBigawardcount(Integer.parseInt(tempSource.text()));
							continue;
						}

						if ("sumaward".equals(tagName)) {
							planStatistic.setSumaward(Integer.parseInt(tempSource.text()));
							continue;
						}

						if ("maxaward".equals(tagName)) {
							planStatistic.setMaxaward(Integer.parseInt(tempSource.text()));
							continue;
						}

						if ("hitratio".equals(tagName)) {
							planStatistic.setHitratio(Float.parseFloat(tempSource.text()));
							continue;
						}

						if ("returnrate".equals(tagName)) {
							planStatistic.setReturnrate(Float.parseFloat(tempSource.text()));
							continue;
						}

						if ("ballhits".equals(tagName)) {
							planStatistic.setBallhits(Float.parseFloat(tempSource.text()));
							continue;
						}
					}

					// One PlanStatistics is added per PlanStatistic element. Non-numeric child
					// text throws out of the method before anything is returned.
					result.add(planStatistic);
				}
			}
		}
		return result;
	}

	/**
	 * Fire-and-forget: the thread is started and the result is neither awaited nor read.
	 */
	static void reportLuckyConfig(LuckyConfig config) {
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("realname", config.getRealname());
		mapData.put("gender", config.getGender());
		mapData.put("cellphone", config.getCellphone());
		mapData.put("birthday", config.getBirthday());
		mapData.put("job", config.getJob());
		// Appending "" turns the favor value into a string, since the request map only holds
		// strings.
		mapData.put("favor", config.getFavor() + "");
		mapData.put("deviceid", AppContext.getDeviceIMEI());
		
		RequireServiceRunnable serviceThread = new RequireServiceRunnable("reportLuckyNumberConfig", mapData);
		Thread thread = new Thread(serviceThread);
		thread.start();
	}

	static void retriveForecastParams(OnCompleteListener listener) {
		HashMap<String, String> data = new HashMap<String, String>(1);
		data.put("ltType", "dlt");
		
		RequireServiceRunnable serviceThread = new RequireServiceRunnable("retriveForecastParams", data);
		// The listener must be set before start(), because run() reads it when the call finishes.
		// It is invoked on the background thread, possibly with null.
		serviceThread.setCompleteListner(listener);
		Thread thread = new Thread(serviceThread);
		thread.start();
	}

	static String[] getLotteryChartsUrl() {
		
		// A null map makes run() use a GET request instead of a POST.
		RequireServiceRunnable serviceThread = new RequireServiceRunnable("getLotteryChartsUrl", null);
		Thread thread = new Thread(serviceThread);
		thread.start();
		String xml = serviceThread.queryAndWaitForResult();
		String[] result = com.pelrimex.common.utils.XmlUtils.parseListValues(xml);
		return result;
	}

	static String getBuySuccessUrl() {
		RequireServiceRunnable serviceThread = new RequireServiceRunnable("getBuySuccessUrl", null);
		Thread thread = new Thread(serviceThread);
		thread.start();
		String xml = serviceThread.queryAndWaitForResult();
		// Empty or missing XML yields null instead of being passed to the parser.
		return AlgorithmicUtils.isEmpty(xml) ? null : com.pelrimex.common.utils.XmlUtils.parseSingleValue(xml);
	}
	

	/**
	 * 从服务器获取较新的开奖历史，获取period期之后的开奖历史。 
	 */
	static String getLaterHistories(int period) {
		HashMap<String, String> data = new HashMap<String, String>(2);
		data.put("period", String.valueOf(period));
		data.put("ltType", "dlt");
		RequireServiceRunnable serviceThread = new RequireServiceRunnable("getLaterHistories", data);
		Thread thread = new Thread(serviceThread);
		thread.start();
		String xml = serviceThread.queryAndWaitForResult();
		return xml;
	}

	/**
	 * 获得指定期号范围的历史数据
	 */
	static String getHistorieByPeriods(String periods) {
		
		HashMap<String, String> data = new HashMap<String, String>(2);
		data.put("period", periods);
		RequireServiceRunnable serviceThread = new RequireServiceRunnable("getHistoriesByPeriod", data);
		Thread thread = new Thread(serviceThread);
		thread.start();
		String xml = serviceThread.queryAndWaitForResult();
		return xml;
	}
	
	/**
	 * 获取更新消息
	 * @param modify 指定时间
	 */
	static String getUpdateNews(String modify) {
		
		HashMap<String, String> data = new HashMap<String, String>(2);
		data.put("modify", modify);
		RequireServiceRunnable serviceThread = new RequireServiceRunnable("getUpdateNews", data);
		Thread thread = new Thread(serviceThread);
		thread.start();
		String xml = serviceThread.queryAndWaitForResult();
		return xml;
	}
	
	/**
	 * 获取全部历史变更
	 */
	static String getHistoryChange() {
		
		HashMap<String, String> data = new HashMap<String, String>(2);
		// The map is non-empty even though the value is "", so run() sends a POST rather than a
		// GET.
		data.put("modify", "");
		RequireServiceRunnable serviceThread = new RequireServiceRunnable("getAllHistoryChange", data);
		Thread thread = new Thread(serviceThread);
		thread.start();
		String xml = serviceThread.queryAndWaitForResult();
		return xml;
	}
	
	/**
	 * 上传已购买的计划。
	 */
	static void reportBoughtPlans(List<BoughtPlan> plans) {
		// Plans are serialized to XML and sent as a single "data" form field along with the device
		// id.
		String xml = XmlUtils.serialize(plans);
		HashMap<String, String> data = new HashMap<String, String>(1);
		data.put("data", xml);
		data.put("deviceId", AppContext.getDeviceIMEI());
		RequireServiceRunnable serviceThread = new RequireServiceRunnable("reportBoughtPlans", data);
		Thread thread = new Thread(serviceThread);
		thread.start();
	}

	private static String getServerUrl(String method) {
		// For example, the method "getUserInfo" becomes the server base followed by
		// "getUserInfo_ltServer.action".
		return AppContext.OnlineParams.getAppServerUrl() + method + Service_Action_Postfix;
	}

	static void GetPromotionInfoByAuth(Response.Listener<OSResponse<HashMap>> listener,
			Response.ErrorListener... errorListeners) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("versionId", VersionId);
		// String.valueOf turns a null user name or token into the text "null" instead of putting
		// null in the map.
		map.put("userName", String.valueOf(OSAuthManager.getUser().getUserName()));
		map.put("token", String.valueOf(OSAuthManager.getUser().getToken()));
		map.put("clientType", "1");
		OSHttpUtils.getInstance().post(getServerUrl("GetPromotionInfoByAuth"), HashMap.class, map, listener,
				errorListeners);
	}

	/**
	 * Same request as GetPromotionInfoByAuth, but without user credentials.
	 */
	static void GetPromotionInfo(Response.Listener<OSResponse<HashMap>> listener,
			Response.ErrorListener... errorListeners) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("versionId", VersionId);
		map.put("clientType", "1");
		OSHttpUtils.getInstance().post(getServerUrl("GetPromotionInfo"), HashMap.class, map, listener, errorListeners);
	}

	/**
	 * 根据用户登录信息，获取用户基本信息。
	 */
	static void getUserInfo(Response.Listener<OSResponse<User>> listener, Response.ErrorListener... errorListeners) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", OSAuthManager.getUser().getToken());
		map.put("clientType", "1");
		map.put("appSource", "2");
		OSHttpUtils.getInstance().post(getServerUrl("getUserInfo"), User.class, map, listener, errorListeners);
	}

	/**
	 * 在后台线程中调用服务器接口。每个实例只执行一次请求，不要复用同一实例。
	 */
	private static class RequireServiceRunnable implements Runnable {

		/**
		 * Holds only the method name. The base and the postfix are added in run().
		 */
		private String serverUrl;
		private HashMap<String, String> data;

		/**
		 * Volatile because it is written by the worker thread and read by the polling thread. It
		 * stays null unless the response contains an XML declaration.
		 */
		private volatile String resultXml;

		private OnCompleteListener listener = null;

		/**
		 * Starts as true so that a caller who polls before run() begins still waits instead of
		 * returning null at once.
		 */
		private volatile boolean isRunning = true;

		private RequireServiceRunnable(String url, HashMap<String, String> data) {
			this.serverUrl = url;
			this.data = data;
		}

		@Override
		public void run() {
			isRunning = true;
			long time = System.currentTimeMillis();
			
			String onlineServerUrl = AppContext.OnlineParams.getAppServerUrl();
			
			String result;
			// An empty or null map selects a GET request. Any entry, even one with an empty value,
			// selects a POST.
			if ((data == null) || data.isEmpty()) {
				result = WebHttpUtils.getUrlContent(onlineServerUrl + serverUrl + Service_Action_Postfix, "utf-8");
			} else {
				result = WebHttpUtils.postDataToUrl(onlineServerUrl + serverUrl + Service_Action_Postfix, data);
			}

			if (result == null) {
				Log.w("RequireServiceRunnable::run", "服务器调用返回，WebHttpUtils内部出现异常。serverUrl: " + serverUrl);
				MobclickAgent.reportError(AppContext.activeActivity, "服务器调用返回，，WebHttpUtils内部出现异常。serverUrl: "
						+ serverUrl);

			} else if (result.indexOf("<?xml") < 0) {// 如果不是xml
				Log.w("PelrimexAndroidCommon", "服务器调用返回，返回值非法。serverUrl: " + serverUrl);
				MobclickAgent.reportError(AppContext.activeActivity, "服务器调用返回，返回值非法 : \r\n" + result
						+ "\r\n" + "serverUrl: " + serverUrl);
			} else {
				Log.d("PelrimexAndroidCommon", "服务器调用正常返回，result: " + result);
				// Anything before the "<?xml" declaration is cut off, so only the XML part is
				// kept.
				resultXml = result.substring(result.indexOf("<?xml"));
			}

			// Cleared on every path, including failures, which releases the waiting caller.
			isRunning = false;
			Log.d(this.getClass().getSimpleName(), "服务器调用返回, serverUrl: " + serverUrl + ". cost:  " + (System.currentTimeMillis() - time));
			// The listener receives null when the call failed or the response was not XML.
			if (listener != null) {
				listener.onComplete(resultXml);
			}
		}

		public void setCompleteListner(OnCompleteListener listener) {
			this.listener = listener;
		}

		public String queryAndWaitForResult() {
			int timeout = 15000;// 如果服务器在15秒内不能完成请求，则返回空。
			int waitTime = 50;

			// 15000 / 50 = 300. The check runs before each sleep, so sleeps happen for i = 0 to
			// 300, and the loop gives up after about 301 × 50 ms ≈ 15 s.
			int waitCount = timeout / waitTime;
			int i = 0;
			while (isRunning) {
				try {
					if (i > waitCount) {
						Log.d("PelrimexAndroidCommon", "异步服务器调用，主线程等待超时。 ");
						break;
					}
					i++;

					Thread.sleep(waitTime);

				} catch (InterruptedException e) {
					Log.e("PelrimexAndroidCommon", "异步服务器调用，主线程等待异常: " + e);
					MobclickAgent.reportError(AppContext.activeActivity, "异步服务器调用，主线程等待异常: \r\n" + e
								+ "\r\n" +  ExceptionHandlingUtils.getStackTraceString(e));
					break;
				}
			}
			// After a timeout this can still be null, and a late result from the worker is never
			// picked up by this call.
			return resultXml;
		}
	}

}

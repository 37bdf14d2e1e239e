/*
 * Stores forecast news items in a local table, reads them back, and keeps that table in step with
 * news fetched online. Reads go through DataUtils.getSqlResult, whose rows are maps from column
 * name to string, and each row is copied field by field into a ForecastNews bean. To update,
 * tryRetriveAndProcessUpdateNews takes the newest stored modify value and asks OnlineDataManager
 * for newer news as XML. parseXml turns that XML into ContentValues, and mergeNewsData applies
 * them to the table inside one transaction.
 */
package com.os.soft.superlotto.beans;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.ExceptionHandlingUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ForecastNews implements Serializable {

	private static final long serialVersionUID = -5426976345368802569L;
	/**
	 * Returned by getMaxModify when the table has no rows or no modify value.
	 */
	private static final String Default_Date = "1999-12-11";

	/**
	 * Column names double as XML child tag names. parseXml stores each lowercased tag name as a
	 * ContentValues key, and mergeNewsData inserts those values directly, so tags must match these
	 * columns.
	 */
	public static final String Key_Table_Name = "tbl_forecast_news";
	public static final String Key_Id = "id";
	public static final String Key_Title = "title";
	public static final String Key_Content = "content";
	public static final String Key_Biko = "biko";
	public static final String Key_Type = "type";
	public static final String Key_Drawable = "drawable";
	public static final String Key_Modify = "modify";
	public static final String Key_Is_Delete = "isdelete";
	public static final String Key_Link = "link";

	/**
	 * Stays -1 unless the bean is filled from a row.
	 */
	private long id = -1;
	private String title = null;
	private String content = null;
	private String biko = null;
	private String type = null;
	private String drawable = null;
	private String modify = null;
	private int isdelete = 0;
	private String link = null;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBiko() {
		return biko;
	}

	public void setBiko(String biko) {
		this.biko = biko;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDrawable() {
		return drawable;
	}

	public void setDrawable(String drawable) {
		this.drawable = drawable;
	}

	public String getModify() {
		return modify;
	}

	public void setModify(String modify) {
		this.modify = modify;
	}

	public int getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(int isdelete) {
		this.isdelete = isdelete;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * Rows flagged isdelete are left out, so lists and random picks show only live news.
	 */
	private static final String Sql_News_By_Type = "SELECT id,title,content,biko,type,isdelete,modify,drawable,link FROM tbl_forecast_news where type=? and isdelete=0";

	private static final String Sql_News_By_Id = "SELECT id,title,content,biko,type,isdelete,modify,drawable,link FROM tbl_forecast_news where id=?";

	/**
	 * An aggregate over an empty table still yields one row, with a null modify; getMaxModify
	 * handles that.
	 */
	private static final String Sql_LatestNews = "SELECT MAX(modify) AS modify FROM tbl_forecast_news";

	/**
	 * 根据新闻类型获取新闻列表
	 * 
	 * @param type
	 *            新闻类型
	 * @return
	 */
	public static ArrayList<ForecastNews> getNewsListByType(String type) {
		ArrayList<ForecastNews> lstnews = new ArrayList<ForecastNews>();
		// Long.valueOf and Integer.valueOf below throw NumberFormatException if the id or isdelete
		// column is not numeric.
		ArrayList<HashMap<String, String>> newsdata = DataUtils.getSqlResult(Sql_News_By_Type, new String[] { type });

		if (newsdata != null && !newsdata.isEmpty()) {
			Map<String, ForecastNews> lstnewsmap = new LinkedHashMap<String, ForecastNews>();
			for (HashMap<String, String> news : newsdata) {
				if (lstnewsmap.containsKey(news.get(ForecastNews.Key_Id))) {
					continue;
				}
				ForecastNews bean = new ForecastNews();
				bean.setId(Long.valueOf(news.get(ForecastNews.Key_Id)));
				bean.setTitle(news.get(ForecastNews.Key_Title));
				bean.setContent(news.get(ForecastNews.Key_Content));
				bean.setBiko(news.get(ForecastNews.Key_Biko));
				bean.setIsdelete(Integer.valueOf(news.get(ForecastNews.Key_Is_Delete)));
				bean.setDrawable(news.get(ForecastNews.Key_Drawable));
				bean.setModify(news.get(ForecastNews.Key_Modify));
				bean.setType(news.get(ForecastNews.Key_Type));
				bean.setLink(news.get(ForecastNews.Key_Link));
				lstnews.add(bean);
			}
		}

		return lstnews;
	}

	/**
	 * 根据Id获取新闻
	 * 
	 * @param id
	 *            新闻Id
	 * @return 新闻实体
	 */
	public static ForecastNews getNewsById(String id) {
		ForecastNews bean = new ForecastNews();
		// The id query has no isdelete filter, so a flagged row is still returned here.
		ArrayList<HashMap<String, String>> newsdata = DataUtils.getSqlResult(Sql_News_By_Id, new String[] { id });
		if (newsdata != null && !newsdata.isEmpty()) {
			Map<String, ForecastNews> lstnewsmap = new LinkedHashMap<String, ForecastNews>();
			for (HashMap<String, String> news : newsdata) {
				if (lstnewsmap.containsKey(news.get(ForecastNews.Key_Id))) {
					continue;
				}
				// Every returned row writes into the same bean, so when there are several rows the
				// last one's fields remain.
				bean.setId(Long.valueOf(news.get(ForecastNews.Key_Id)));
				bean.setTitle(news.get(ForecastNews.Key_Title));
				bean.setContent(news.get(ForecastNews.Key_Content));
				bean.setBiko(news.get(ForecastNews.Key_Biko));
				bean.setIsdelete(Integer.valueOf(news.get(ForecastNews.Key_Is_Delete)));
				bean.setDrawable(news.get(ForecastNews.Key_Drawable));
				bean.setModify(news.get(ForecastNews.Key_Modify));
				bean.setType(news.get(ForecastNews.Key_Type));
				bean.setLink(news.get(ForecastNews.Key_Link));
			}
		} else {
			// Null, not an empty bean, means no row has this id.
			return null;
		}

		return bean;
	}

	/**
	 * 根据新闻类型随机获取新闻
	 * 
	 * @param type
	 *            新闻类型
	 * @return
	 */
	public static ForecastNews getNewsByType(String type) {
		ArrayList<ForecastNews> lstnews = new ArrayList<ForecastNews>();
		ArrayList<HashMap<String, String>> newsdata = DataUtils.getSqlResult(Sql_News_By_Type, new String[] { type });

		if (newsdata != null && !newsdata.isEmpty()) {
			Map<String, ForecastNews> lstnewsmap = new LinkedHashMap<String, ForecastNews>();
			for (HashMap<String, String> news : newsdata) {
				if (lstnewsmap.containsKey(news.get(ForecastNews.Key_Id))) {
					continue;
				}
				ForecastNews bean = new ForecastNews();
				bean.setId(Long.valueOf(news.get(ForecastNews.Key_Id)));
				bean.setTitle(news.get(ForecastNews.Key_Title));
				bean.setContent(news.get(ForecastNews.Key_Content));
				bean.setBiko(news.get(ForecastNews.Key_Biko));
				bean.setIsdelete(Integer.valueOf(news.get(ForecastNews.Key_Is_Delete)));
				bean.setDrawable(news.get(ForecastNews.Key_Drawable));
				bean.setModify(news.get(ForecastNews.Key_Modify));
				bean.setType(news.get(ForecastNews.Key_Type));
				bean.setLink(news.get(ForecastNews.Key_Link));
				lstnews.add(bean);
			}
		} else {
			return null;
		}

		// Each row adds one bean, so reaching here means the list is non-empty and nextInt's bound
		// is above zero.
		Random rand = new Random();
		return lstnews.get(rand.nextInt(lstnews.size()));
	}

	/**
	 * 获取当前数据中的最新新闻日期
	 * 
	 * @return
	 */
	public static String getMaxModify() {
		// MAX(modify) is sent to the server as the "since" point, so the default makes an empty
		// table fetch everything newer than it.
		String date = Default_Date;
		ArrayList<HashMap<String, String>> newsdata = DataUtils.getSqlResult(Sql_LatestNews);
		if (newsdata != null && !newsdata.isEmpty()) {
			Map<String, ForecastNews> lstnewsmap = new LinkedHashMap<String, ForecastNews>();
			for (HashMap<String, String> news : newsdata) {
				if (lstnewsmap.containsKey(news.get(ForecastNews.Key_Modify))) {
					continue;
				}
				date = news.get(ForecastNews.Key_Modify);
			}
		} else {
			return date;
		}
		// An empty table gives one row whose modify is null, which falls back to the default here.
		if (date == null) {
			date = Default_Date;
		}
		return date;
	}

	/**
	 * 删除新闻
	 * 
	 * @param lstDeleteId
	 *            待删除ID列表
	 */
	public static void delete(List<Long> lstDeleteId) {
		// For ids [3, 8] this builds "3,8" and deletes with "id IN (3,8)". An empty list would
		// make deleteCharAt(-1) throw, which is why mergeNewsData checks the size first.
		StringBuffer sbIds = new StringBuffer();
		for (long id : lstDeleteId) {
			sbIds.append(id);
			sbIds.append(',');
		}
		sbIds.deleteCharAt(sbIds.length() - 1);
		DataUtils.delete(Key_Table_Name, String.format("%1$s IN (%2$s)", Key_Id, sbIds));
	}

	/**
	 * 合并新闻数据
	 * 
	 * @param news
	 */
	private static boolean mergeNewsData(ArrayList<ContentValues> news) {
		try {
			DataUtils.beginTransaction();

			List<ContentValues> lstInsert = new ArrayList<ContentValues>();
			List<Long> lstDeleteId = new ArrayList<Long>();

			for (ContentValues data : news) {
				// A missing id or isdelete key makes toString throw, which ends the transaction
				// without marking it successful.
				long serverId = Long.valueOf(data.get(Key_Id).toString());
				Integer serverIdDeteled = Integer.valueOf(data.get(Key_Is_Delete).toString());

				// The lookup uses the unfiltered id query, so flagged local rows also count as
				// present.
				ArrayList<HashMap<String, String>> retData = DataUtils.getSqlResult(Sql_News_By_Id,
						new String[] { String.valueOf(serverId) });
				// 数据库中存在相同ID的行，删除本地数据
				if (retData != null && !retData.isEmpty()) {
					// Any existing local copy is removed, whether the server row is an update or a
					// deletion.
					lstDeleteId.add(serverId);
				}

				// Only live server rows are re-added. For example, id 5 with isdelete 1 is deleted
				// locally and not inserted, while id 6 with isdelete 0 replaces its old row.
				if (serverIdDeteled == 0) {
					lstInsert.add(data);
				}

			}
			// Deletes run before inserts, so a re-sent id does not end up as two rows.
			if (lstDeleteId.size() > 0) {
				delete(lstDeleteId);
			}

			if (lstInsert.size() > 0) {
				DataUtils.insertBatch(ForecastNews.Key_Table_Name, null, lstInsert);
			}
			// Reached only if every step above returns normally. The method returns true or
			// throws, and never returns false.
			DataUtils.setTransactionSuccessful();
			return true;
		} finally {
			// Runs on every path, so a begun transaction is always ended.
			DataUtils.endTransaction();
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param context
	 *            上下文
	 */
	public static void tryRetriveAndProcessUpdateNews(Context context) {
		String modify = ForecastNews.getMaxModify();
		// An empty or null reply means there is nothing new, and the table is left untouched.
		String xml = OnlineDataManager.getUpdateNews(modify);
		if (AlgorithmicUtils.isEmpty(xml)) {
			return;
		}
		ArrayList<ContentValues> newslist = new ArrayList<ContentValues>();
		// A parse error is logged and reported inside parseXml, so newslist holds only items
		// closed before the error.
		parseXml(context, xml, newslist);

		// 没有解析出新闻时不合并
		if (newslist.size() > 0) {
			mergeNewsData(newslist);
		}
	}

	/**
	 * 解析新闻XML
	 * 
	 * @param context
	 *            上下文
	 * @param historyXml
	 *            新闻XML字符串
	 * @param newslist
	 *            解析出的新闻数据列表
	 */
	@SuppressLint("DefaultLocale")
	public static void parseXml(Context context, String historyXml, ArrayList<ContentValues> newslist) {
		// Namespace processing is off, so getName returns the tag text as written, and it is then
		// lowercased.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(historyXml));

			int eventType = 0;
			String tagName = "";
			String tagValue = "";
			ContentValues news = null;

			// One forecastnews element becomes one ContentValues. For
			// "<forecastnews><title>A</title></forecastnews>", the title start tag clears
			// tagValue, the text sets it to "A", and the title end tag stores title=A. The
			// forecastnews end tag then adds the map to the list.
			while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// tagName keeps the latest start tag, and that name becomes the key when the
					// next end tag arrives.
					tagName = parser.getName().toLowerCase();
					// Cleared so an empty element such as <link/> is stored as an empty string
					// rather than the previous tag's text.
					tagValue = "";
					if (tagName.equals("forecastnews")) {
						news = new ContentValues();
					}
					break;
				case XmlPullParser.TEXT:
					tagValue = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					String endTag = parser.getName().toLowerCase();
					// The wrapper end tag adds nothing to any item.
					if (endTag.equals("list")) {
						break;
					} else if (endTag.equals("forecastnews")) {
						newslist.add(news);
						news = null;
						break;
					}

					// An end tag outside a forecastnews element finds news null. The resulting
					// NullPointerException is caught below as badly formed XML.
					news.put(tagName, tagValue);
					break;
				}
			}
		} catch (XmlPullParserException e) {
			Log.e("PelrimexAndroidCommon", "Xml解析异常:。", e);
			MobclickAgent.reportError(context,
					"Xml解析异常: " + "\r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
		} catch (IOException e) {
			Log.e("PelrimexAndroidCommon", "Xml解析异常:。", e);
			MobclickAgent.reportError(context,
					"Xml解析异常: " + "\r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
		} catch (NullPointerException e) {
			Log.e("PelrimexAndroidCommon", "推送新闻数据解析出错,xml格式不正确。", e);
			MobclickAgent.reportError(context, "推送新闻数据解析出错,xml格式不正确。" + "\r\n" + e + "\r\n"
					+ ExceptionHandlingUtils.getStackTraceString(e));
		}
	}
}

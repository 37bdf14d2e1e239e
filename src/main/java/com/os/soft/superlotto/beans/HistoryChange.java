/*
 * Downloads correction records for past draw results and applies them.
 * tryRetriveAndProcessHistoryChange fetches the XML, and parseXml turns each historychange element
 * into a ContentValues keyed by its lowercased child tag names. mergeChangeData then works inside
 * one transaction and keeps only records whose id is not yet in tbl_history_change. For each kept
 * record, the stored draw of that period is deleted and downloaded again through
 * updateHistoryData, and the record is inserted into tbl_history_change so the same correction is
 * not applied twice.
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
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HistoryChange implements Serializable {

    private static final long serialVersionUID = -5426976345368802569L;
    /**
     * These keys double as ContentValues keys and column names, so the lowercased XML tag names
     * must match the columns of tbl_history_change.
     */
    public static final String Key_Is_Change = "ischange";
    public static final String Key_Period = "period";
    public static final String Key_Id = "id";
    public static final String Key_Reason = "reason";
    public static final String Key_Modify = "modify";
    public static final String Key_Table_Name = "tbl_history_change";

    /**
     * -1 marks an id or period that has not been set.
     */
    private long id = -1;
    private int period = -1; // 期数
    private String modify;
    private int ischange = 0;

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

    public String getModify() {
        return modify;
    }

    public void setModify(String modify) {
        this.modify = modify;
    }

    public int getIschange() {
        return ischange;
    }

    public void setIschange(int ischange) {
        this.ischange = ischange;
    }

    /**
     * The list must not be empty: an empty list leaves the buffers empty and deleteCharAt(-1)
     * throws. Example: rows with ids 12 and 15 and periods 101 and 102 delete "id IN (12,15)" from
     * tbl_history_data and "dataid IN (12,15)" from the detail and numbers tables, then request
     * periods "101,102". Deletion happens before the download. Returns false when
     * processNewHistories yields null.
     */
    public static boolean updateHistoryData(List<HistoryData> historys, Context context) {
        boolean result = true;
        StringBuffer sbIds = new StringBuffer();
        StringBuffer sbPeriods = new StringBuffer();

        for (HistoryData hd : historys) {
            sbIds.append(hd.getId());
            sbIds.append(',');

            sbPeriods.append(hd.getPeriod());
            sbPeriods.append(',');
        }
        sbIds.deleteCharAt(sbIds.length() - 1); // 先删掉id
        DataUtils.delete("tbl_history_data", String.format("id IN (%1$s)", sbIds));
        DataUtils.delete("tbl_history_detail", String.format("dataid IN (%1$s)", sbIds));
        DataUtils.delete("tbl_history_numbers", String.format("dataid IN (%1$s)", sbIds));
        sbPeriods.deleteCharAt(sbPeriods.length() - 1);
        // 再下载历史开奖信息替换
        String xml = OnlineDataManager.getHistorieByPeriods(sbPeriods.toString());

        if (HistoryData.processNewHistories(context, xml) == null) {
            result = false;
        }
        return result;
    }

    /**
     * Each record is flagged ischange = 1 and must carry numeric id and period values, otherwise
     * toString or Long.valueOf throws. A record whose id already exists is skipped entirely, so
     * feeding the same XML twice changes nothing.
     */
    public static boolean mergeChangeData(ArrayList<ContentValues> news, Context context) {
        try {
            DataUtils.beginTransaction();
            List<ContentValues> lstInsert = new ArrayList<ContentValues>();
            List<HistoryData> lstDeleteHistoryId = new ArrayList<HistoryData>();

            for (ContentValues data : news) {
                data.put(Key_Is_Change, 1);
                long serverId = Long.valueOf(data.get(Key_Id).toString());
                long serverPeriod = Long.valueOf(data.get(Key_Period).toString());
                final String Sql_Change_By_Id = "SELECT id,reason,ischange,modify,period FROM tbl_history_change where id=?";
                ArrayList<HashMap<String, String>> sqlResultDelete = DataUtils.getSqlResult(Sql_Change_By_Id,
                        String.valueOf(serverId));
                // 纠错id没有,才删除历史开奖信息
                if (sqlResultDelete == null || sqlResultDelete.isEmpty()) {
                    lstInsert.add(data);
                    final String Sql_SelectHistoryWithoutDetailByPeriod = "SELECT history.id, history.period, history.opendate FROM tbl_history_data history WHERE history.period = ?";

                    ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(
                            Sql_SelectHistoryWithoutDetailByPeriod, String.valueOf(serverPeriod));
                    if (sqlResult != null && !sqlResult.isEmpty()) {
                        // Only the first matching history row is queued, because the break ends
                        // the loop after one row.
                        for (HashMap<String, String> row : sqlResult) {
                            HistoryData hdData = new HistoryData();
                            hdData.setId(Long.valueOf(row.get("id")));
                            hdData.setPeriod((int) serverPeriod);
                            lstDeleteHistoryId.add(hdData);
                            break;
                        }
                    }

                }
            }

            boolean succeed = true;
            // The replacement download runs while the transaction is open. If it fails,
            // setTransactionSuccessful is not called, so endTransaction ends the transaction
            // without marking the deletions or the inserted change rows successful. The method
            // returns true either way.
            if (lstDeleteHistoryId.size() > 0) {
                succeed = updateHistoryData(lstDeleteHistoryId, context);
            }
            if (lstInsert.size() > 0) {
                DataUtils.insertBatch(Key_Table_Name, null, lstInsert);
            }

            if(succeed) {
                DataUtils.setTransactionSuccessful();
            }
        } finally {
            // 事务结束
            DataUtils.endTransaction();
        }
        return true;
    }

    /**
     * 尝试重新检索和处理更正的历史。
     *
     * @param context
     */
    public static void tryRetriveAndProcessHistoryChange(Context context) {
        String xml = OnlineDataManager.getHistoryChange();
        // Nothing happens for an empty response or when parsing yields no records.
        if (!AlgorithmicUtils.isEmpty(xml)) {
            ArrayList<ContentValues> newslist = new ArrayList<ContentValues>();
            parseXml(context, xml, newslist);
            if (newslist.size() > 0) {
                mergeChangeData(newslist, context);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public static void parseXml(Context context, String historyXml, ArrayList<ContentValues> newslist) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(historyXml));
            int eventType = -1;
            String currentTag = "";
            String currentEndingTag = "";
            String currentText = "";
            ContentValues news = null;

            // Text is tied to the most recent start tag. For
            // <historychange><id>7</id><period>101</period></historychange>, the end of id stores
            // id = "7" and the end of period stores period = "101". An empty element such as
            // <modify/> stores an empty string because START_TAG resets the text. The list end tag
            // is ignored.
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName().toLowerCase();
                        currentText = "";
                        if (currentTag.equals("historychange")) {
                            news = new ContentValues();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        currentText = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        currentEndingTag = parser.getName().toLowerCase();
                        if (!currentEndingTag.equals("list")) {
                            if (currentEndingTag.equals("historychange")) {
                                newslist.add(news);
                                news = null;
                            } else {
                                news.put(currentTag, currentText);
                            }
                        }
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            Log.e("PelrimexAndroidCommon", "Xml解析异常:。", e);
            MobclickAgent.reportError(context, "Xml解析异常: \r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
        } catch (IOException e) {
            Log.e("PelrimexAndroidCommon", "Xml解析异常:。", e);
            MobclickAgent.reportError(context, "Xml解析异常: \r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
        } catch (NullPointerException e) {
            Log.e("PelrimexAndroidCommon", "推送期号更新数据解析出错,xml格式不正确。", e);
            MobclickAgent.reportError(context, "推送期号更新数据解析出错,xml格式不正确。\r\n" + e + "\r\n"
                    + ExceptionHandlingUtils.getStackTraceString(e));
        }

    }
}

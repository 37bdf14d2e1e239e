/*
 * Loads the per-level result rows of tbl_history_detail for one history record, matched on dataid.
 * getHistoryDetailsByHistoryId runs a level-ordered query through DataUtils and passes the
 * string-keyed rows to buildHistoryDetailsFromSqlResult, which turns each row into a bean.
 * getAwardByHistoryIdAndLevel reads one award value for a single level. When nothing matches, both
 * lookups return an empty list or 0 rather than null.
 */
package com.os.soft.superlotto.beans;

import com.pelrimex.common.utils.DataUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryDetail implements Serializable
{
	private static final long serialVersionUID = 2611727094794241295L;

	public static final String Key_Table_Name = "tbl_history_detail";
    
    public static final String Key_Dataid = "dataid";
    public static final String Key_Level = "level";
    public static final String Key_Count = "count";
    public static final String Key_Award = "award";
    
    /**
     * id has no setter, so it stays -1 unless the five-argument constructor supplies a row id.
     */
    private long id = -1L;
    private long dataid = -1L;
    private int level;
    private int count;
    private int award;
    
    public HistoryDetail()
    {
        super();
    }
    
    public HistoryDetail(long id, long dataid, int level, int count, int award)
    {
        super();
        this.id = id;
        this.dataid = dataid;
        this.level = level;
        this.count = count;
        this.award = award;
    }

    public long getDataid()
    {
        return dataid;
    }

    public void setDataid(long dataid)
    {
        this.dataid = dataid;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public int getAward()
    {
        return award;
    }

    public void setAward(int award)
    {
        this.award = award;
    }

    public long getId()
    {
        return id;
    }
    
    /************** SQL Actions *********************/
    private static final String Sql_getHistoryDetailsByHistoryId = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s ASC", Key_Table_Name, Key_Dataid, Key_Level);
    /**
     * Rows come back sorted by level ascending, so the list runs from the lowest level upward. A
     * null or empty query result yields a new empty list.
     */
    public static List<HistoryDetail> getHistoryDetailsByHistoryId(long historyId)
    {
    	ArrayList<HashMap<String,String>> sqlResult = DataUtils.getSqlResult(Sql_getHistoryDetailsByHistoryId, String.valueOf(historyId));
        if (sqlResult == null || sqlResult.isEmpty())
		{
			return new ArrayList<HistoryDetail>();
		}
        
        return buildHistoryDetailsFromSqlResult(sqlResult);
    }
    private static List<HistoryDetail> buildHistoryDetailsFromSqlResult(ArrayList<HashMap<String,String>> sqlResult)
    {
    	List<HistoryDetail> result = new ArrayList<HistoryDetail>(sqlResult.size());
    	for (HashMap<String,String> row: sqlResult)
		{
			// Rows whose level text is "9" are dropped, so a history with levels 1 to 9 returns
			// eight details. This comparison reads the level column before the null checks below,
			// so every row must carry a level.
			if (!row.get(HistoryDetail.Key_Level).equals("9")) { // 跳过9级记录
				// The id column is parsed with no null check. A missing dataid falls back to -1,
				// and a missing level, count or award falls back to 0.
				HistoryDetail detail = new HistoryDetail(Long.valueOf(row.get("id")), 
						row.get(HistoryDetail.Key_Dataid) == null ? -1L : Long.valueOf(row.get(HistoryDetail.Key_Dataid)),
						row.get(HistoryDetail.Key_Level) == null ? 0 : Integer.valueOf(row.get(HistoryDetail.Key_Level)),
						row.get(HistoryDetail.Key_Count) == null ? 0 : Integer.valueOf(row.get(HistoryDetail.Key_Count)),
						row.get(HistoryDetail.Key_Award) == null ? 0 : Integer.valueOf(row.get(HistoryDetail.Key_Award)));
				result.add(detail);
			}
		}
        return result;
    }
    
    private static final String Sql_getAwardByHistoryIdAndLevel = String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ? LIMIT 1", Key_Award, Key_Table_Name, Key_Dataid, Key_Level);
    /**
     * Because of LIMIT 1, only the first matching row counts. No row or a null award gives 0, so 0
     * also stands for an unknown level.
     */
    public static int getAwardByHistoryIdAndLevel(long historyId, int level)
    {
    	ArrayList<HashMap<String,String>> sqlResult = DataUtils.getSqlResult(Sql_getAwardByHistoryIdAndLevel, String.valueOf(historyId), String.valueOf(level));
        if (sqlResult == null || sqlResult.isEmpty())
		{
        	return 0;
		}
        
        String award = sqlResult.get(0).get(Key_Award);
        return award == null ? 0 : Integer.parseInt(award);
    }
}

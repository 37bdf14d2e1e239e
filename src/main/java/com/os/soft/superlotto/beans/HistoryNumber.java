/*
 * Counts, for every past draw, how many of a player's chosen red and blue numbers appeared in it,
 * using tbl_history_numbers rows grouped by dataid. Each public query first builds SQL by joining
 * the Integer arrays with commas and formatting them into a fixed template. It then runs that SQL
 * through DataUtils, either as a list of string maps or as a raw Cursor. The four-array variant
 * also counts hits on the dan numbers separately. The bean itself holds one drawn ball with its
 * color and number.
 */
package com.os.soft.superlotto.beans;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelrimex.common.utils.DataUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class HistoryNumber implements LotteryNumber, Serializable
{
	private static final long serialVersionUID = -3677671272190718124L;

	public static final String Key_Table_Name     = "tbl_history_numbers";
    
    public static final String Key_Dataid         = "dataid";
    public static final String Key_Color          = "color";
    public static final String Key_Number         = "number";
    
    private long id  = -1L;
    private int dataid = 0;
    private String color = null;
    private int number = 0;
    
    public HistoryNumber()
    {
        super();
    }

    public HistoryNumber(long id, int dataid, String color, int number)
    {
        this.id = id;
        this.dataid = dataid;
        this.color = color;
        this.number = number;
    }

    public long getId()
    {
        return id;
    }

    public int getDataid()
    {
        return dataid;
    }

    public void setDataid(int dataid)
    {
        this.dataid = dataid;
    }

    public String getColor()
    {
        return color;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public int getNumber()
    {
        return number;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }
    
    /********************* Sql Actions *****************************/
    public static final String Sql_getBallHitsInHistory = "SELECT redhits, bluehits, id,period "
            + "FROM (SELECT SUM(CASE WHEN number IN(%1$s) THEN 1 ELSE 0 END) AS redhits, dataid FROM tbl_history_numbers WHERE color='red' COLLATE NOCASE GROUP BY dataid) a " 
            + " INNER JOIN " 
            + " (SELECT SUM(CASE WHEN number IN(%2$s) THEN 1 ELSE 0 END) as bluehits, dataid FROM tbl_history_numbers WHERE color='blue' COLLATE NOCASE GROUP BY dataid) b "
            + " ON a.dataid = b.dataid "
            + " INNER JOIN tbl_history_data history ON a.dataid = history.id";
	
	/**
	 * Returns one map per draw with redhits, bluehits, id and period. For red {3,7,21} and blue
	 * {5}, a draw whose reds include 3 and 21 and whose blues include 5 gives redhits 2 and
	 * bluehits 1. Color is matched case-insensitively through COLLATE NOCASE. Every join is an
	 * inner join, so a draw appears only if it has red rows, blue rows and a matching
	 * tbl_history_data row.
	 */
	public static List<HashMap<String,String>> getBallHitsInHistory(Integer[] redNumber, Integer[] blueNumber)
	{
		String sql = getBallHitsInHistorySql(redNumber, blueNumber);
		return DataUtils.getSqlResult(sql);
	}
	
	private static String getBallHitsInHistorySql(Integer[] redNumber,
			Integer[] blueNumber)
	{
	    // Joining with "," turns {3,7,21} into the text "3,7,21", which fills IN(%1$s).
	    String redNumberString = TextUtils.join(",", redNumber);
	    String blueNumberString = TextUtils.join(",", blueNumber);
	    String sql = String.format(Sql_getBallHitsInHistory, redNumberString, blueNumberString);
	    
		return sql;
	}
	
	/**
	 * This is the plain template plus two more grouped subqueries, c and d, that count dan-number
	 * hits per draw as reddanhits and bluedanhits. All four subqueries are joined on dataid.
	 */
	public static final String Sql_getBallHitsDanInHistory = "SELECT redhits, bluehits, id,period ,reddanhits,bluedanhits "
            + "FROM (SELECT SUM(CASE WHEN number IN(%1$s) THEN 1 ELSE 0 END) AS redhits, dataid FROM tbl_history_numbers WHERE color='red' COLLATE NOCASE GROUP BY dataid) a " 
            + " INNER JOIN " 
            + " (SELECT SUM(CASE WHEN number IN(%2$s) THEN 1 ELSE 0 END) as bluehits, dataid FROM tbl_history_numbers WHERE color='blue' COLLATE NOCASE GROUP BY dataid) b "
            + " ON a.dataid = b.dataid "
            + " INNER JOIN (SELECT SUM(CASE WHEN number IN(%3$s) THEN 1 ELSE 0 END) AS reddanhits, dataid FROM tbl_history_numbers WHERE color='red' COLLATE NOCASE GROUP BY dataid) c" 
            + " ON a.dataid = c.dataid "
            + " INNER JOIN (SELECT SUM(CASE WHEN number IN(%4$s) THEN 1 ELSE 0 END) as bluedanhits, dataid FROM tbl_history_numbers WHERE color='blue' COLLATE NOCASE GROUP BY dataid) d "
            + " ON a.dataid = d.dataid"
            + " INNER JOIN tbl_history_data history ON a.dataid = history.id";
	
	/**
	 * 查询含有胆码的历史数据命中数
	 */
	public static List<HashMap<String,String>> getBallHitsInHistory(Integer[] redNumber, Integer[] redDanNumber, Integer[] blueNumber, Integer[] blueDanNumber)
	{
		String sql = getBallHitsInHistorySql( redNumber, redDanNumber, blueNumber, blueDanNumber);
		return DataUtils.getSqlResult(sql);
	}
	
	private static String getBallHitsInHistorySql(Integer[] redNumber, Integer[] redDanNumber, Integer[] blueNumber, Integer[] blueDanNumber)
	{
	    String redNumberString = TextUtils.join(",", redNumber);
	    String blueNumberString = TextUtils.join(",", blueNumber);
	    String redDanNumberString = TextUtils.join(",", redDanNumber);
	    String blueDanNumberString = TextUtils.join(",", blueDanNumber);

	    // Arguments fill %1$s to %4$s in the order red, blue, red dan, blue dan. That differs from
	    // the parameter order red, red dan, blue, blue dan, so the two must be kept in step when
	    // the template changes.
	    String sql = String.format(Sql_getBallHitsDanInHistory, redNumberString, blueNumberString,redDanNumberString, blueDanNumberString);
		return sql;
	}

	/**
	 * Runs the same SQL as the two-array list query but returns an open Cursor from
	 * DataUtils.rawQuery, which the caller reads and closes.
	 */
	public static Cursor getBallHitsInHistoryCursor(Integer[] redNumber,
			Integer[] blueNumber)
	{
		String sql = getBallHitsInHistorySql(redNumber, blueNumber);
		return DataUtils.rawQuery(sql);
	}
}

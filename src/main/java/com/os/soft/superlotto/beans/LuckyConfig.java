/*
 * Holds the personal inputs for a lucky-number plan: name, gender, phone, birthday, job and a
 * favor integer. It stores them in tbl_lucky_config. insert writes the row and copies the new row
 * id into the object. It then asks LuckyPlan to generate and store a plan from the config, and
 * finally reports the config through OnlineDataManager. delete removes config rows by id.
 */
package com.os.soft.superlotto.beans;

import android.content.ContentValues;
import android.util.Log;

import com.pelrimex.common.utils.DataUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;

import java.io.Serializable;
import java.util.List;

public class LuckyConfig implements Serializable
{

    private static final long serialVersionUID = -5426976345368802569L;

    /**
     * Stays -1 until insert stores the row id returned by DataUtils.insert; there is no setter.
     */
    private long id = -1L;
    
    public String getRealname()
    {
        return realname;
    }

    public void setRealname(String realname)
    {
        this.realname = realname;
    }

    public String getGender()
    {
        return gender;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public String getCellphone()
    {
        return cellphone;
    }

    public void setCellphone(String cellphone)
    {
        this.cellphone = cellphone;
    }

    public String getBirthday()
    {
        return birthday;
    }

    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    public String getJob()
    {
        return job;
    }

    public void setJob(String job)
    {
        this.job = job;
    }

    public int getFavor()
    {
        return favor;
    }

    public void setFavor(int favor)
    {
        this.favor = favor;
    }

    private String realname;
    private String gender;
    private String cellphone;
    private String birthday;
    private String job;
    private int favor;
    
    public long getId()
    {
        return id;
    }
    
    /**
     * Builds the text "1,2,3" by appending each id with a trailing comma and then dropping the
     * last character, so the list must hold at least one id.
     */
    public static void delete(List<Long> ids)
    {
        
        StringBuffer sbIds = new StringBuffer();
        for (Long id : ids)
        {
            sbIds.append(id).append(',');
        }
        sbIds.deleteCharAt(sbIds.length() - 1);
        
        DataUtils.delete("tbl_lucky_config", String.format("id IN (%1$s)", sbIds));
    }

    public static void insert(LuckyConfig config)
    {
        if (config == null)
        {
            // A null config only logs a warning, and nothing is written or reported.
            Log.w("LuckyConfig::insert", "传入config为空。");
            return;
        }
        
        ContentValues values = new ContentValues();
        values.put("realname", config.getRealname());
        values.put("gender", config.getGender());
        values.put("cellphone", config.getCellphone());
        values.put("birthday", config.getBirthday());
        values.put("job", config.getJob());
        values.put("favor", config.getFavor());
        
        long id = DataUtils.insert("tbl_lucky_config", null, values);
        // The id must be set before LuckyPlan.insert runs, because that call writes config.getId()
        // as the plan's luckyconfigid.
        config.id = id;
        
        LuckyPlan.insert(config);
        
        // Reporting comes last, after both the config row and the plan rows exist.
        OnlineDataManager.reportLuckyConfig(config);
    }
}

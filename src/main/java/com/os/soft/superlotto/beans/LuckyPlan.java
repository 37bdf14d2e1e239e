/*
 * Stores and reads lucky plans, which are number sets derived from a LuckyConfig's personal
 * fields. insert builds a Chromosome by hashing each field into a ball number, scores it, and
 * writes a tbl_plans_lucky row followed by its detail rows. getLuckyPlans joins plans, details and
 * configs, then regroups the flat rows into one plan per planid. deleteLuckyPlans removes the plan
 * rows, their details and their configs together. Shared plan fields are filled through
 * populatePlan.
 */
package com.os.soft.superlotto.beans;

import android.content.ContentValues;
import android.util.Log;

import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LuckyPlan extends Plan
{
    private static final long serialVersionUID = 1961147625006788722L;
    
    private long luckyConfigId;

    /**
     * When built by getLuckyPlans, this config carries only realname; its other fields stay null
     * and its id stays -1.
     */
    private LuckyConfig luckyConfig;

    @Override
    public int getSourcetype()
    {
        return 2;
    }
    
    
    
    @Override
    public int getCount()
    {
        return 1;
    }
    
    public long getLuckyConfigId()
    {
        return luckyConfigId;
    }

    public void setLuckyConfigId(long luckyConfigId)
    {
        this.luckyConfigId = luckyConfigId;
    }
    public LuckyConfig getLuckyConfig()
    {
        return luckyConfig;
    }

    public void setLuckyConfig(LuckyConfig luckyConfig)
    {
        this.luckyConfig = luckyConfig;
    }

    /*********************** Sql Actions ************************/
    private static final String Sql_getLuckyPlans = "SELECT [plan].*, detail.planid, detail.color, detail.number, config.realname  FROM tbl_plans_lucky [plan]"
                    + " INNER JOIN tbl_plans_lucky_detail detail ON [plan].id = detail.planid "
                    + " INNER JOIN tbl_lucky_config config ON [plan].luckyconfigid = config.id ";

    /**
     * The joined result holds one row per detail row of a plan. The inner joins leave out any plan
     * that has no detail rows or no matching config. A null or empty result gives an empty list.
     */
    public static List<LuckyPlan> getLuckyPlans()
    {
        ArrayList<HashMap<String, String>> sqlResult = DataUtils.getSqlResult(Sql_getLuckyPlans);
        if (sqlResult == null || sqlResult.isEmpty())
        {
            return new ArrayList<LuckyPlan>();
        }

        return buildLuckyPlansFromSqlResult(sqlResult);
    }

    public static void deleteLuckyPlans(List<LuckyPlan> plans)
    {
        if (plans == null || plans.isEmpty())
        {
            Log.w("LuckyPlan::deleteLuckyPlans", "传入plans为空");
            return;
        }

        // Plan ids and config ids are collected from the same list. The plan ids feed both the
        // plan delete and PlanDetail.deleteDetailsByPlanIds, and the config ids feed
        // LuckyConfig.delete.
        List<Long> ids = new ArrayList<Long>(plans.size());
        for (LuckyPlan curPlan : plans)
        {
            ids.add(curPlan.getId());
        }

        StringBuffer sbIds = new StringBuffer();
        for (Long id : ids)
        {
            sbIds.append(id).append(',');
        }
        sbIds.deleteCharAt(sbIds.length() - 1);
        
        List<Long> configIds = new ArrayList<Long>(plans.size());
        for (LuckyPlan curPlan : plans)
        {
            configIds.add(curPlan.getLuckyConfigId());
        }

        // Deletion runs in this order: plan rows, then their details by plan id, then the configs.
        DataUtils.delete("tbl_plans_lucky", String.format("id IN (%1$s)", sbIds));
        PlanDetail.deleteDetailsByPlanIds(1, ids);
        LuckyConfig.delete(configIds);
    }

    private static List<LuckyPlan> buildLuckyPlansFromSqlResult(ArrayList<HashMap<String, String>> sqlResult)
    {
        // A LinkedHashMap keyed by the planid text keeps plans in the order they first appear.
        // Rows with planid 5, 5, 7 give two plans, and the first holds two details.
        Map<String, LuckyPlan> plans = new LinkedHashMap<String, LuckyPlan>();

        for (HashMap<String, String> map : sqlResult)
        {
            if (!plans.containsKey(map.get("planid")))
            {
                LuckyPlan plan = new LuckyPlan();
                populatePlan(plan, map);
                // A missing luckyconfigid becomes 0.
                plan.luckyConfigId = map.get("luckyconfigid") == null ? 0 : Long.valueOf(map.get("luckyconfigid"));
                LuckyConfig config = new LuckyConfig();
                config.setRealname(map.get("realname"));
                plan.luckyConfig = config;
                plan.setPlanDetails(new ArrayList<PlanDetail>());

                // planId, plan
                plans.put(map.get("planid"), plan);
            }

            // Every row, including the first row of a plan, adds one detail carrying only number
            // and color. A null number becomes 0.
            PlanDetail detail = new PlanDetail();
            detail.setNumber(map.get("number") == null ? 0 : Integer.valueOf(map.get("number")));
            detail.setColor(map.get("color"));

            plans.get(map.get("planid")).getPlanDetails().add(detail);
        }

        return new ArrayList<LuckyPlan>(plans.values());
    }

    public static void insert(LuckyConfig config)
    {
        // 生成号码
        Chromosome chromosome = generateNumbers(config);

        // 插入到DB
        ContentValues values = new ContentValues();
        // config.getId() must already hold the inserted config row id, which LuckyConfig.insert
        // sets before calling here.
        values.put("luckyconfigid", config.getId());
        values.put("createdate", StringUtils.formatNowDateTime());
        values.put("lttype", "dlt");
        // The score is computed by LotteryUtils from the chromosome's string form.
        values.put("score", LotteryUtils.computePlanScore(chromosome.toString()));

        long id = DataUtils.insert("tbl_plans_lucky", null, values);

        // The new plan row id links each detail row to this plan.
        ArrayList<PlanDetail> details = convertChromosomeToPlanDetails(chromosome, id);
        PlanDetail.insertDetails(3, details);
    }

    /**
     * 根据幸运彩的配置生成彩号
     */
    private static Chromosome generateNumbers(LuckyConfig config)
    {
        // Five red balls and then two blue balls are requested, one per field. currentSize and
        // currentBlueSize record the list size before each step, so a step ends only once its list
        // has grown.
        Chromosome chromosome = new Chromosome();
        int currentSize = 0;
        int currentBlueSize = 0;
        
        // LuckyConfig does not override toString, so Object.toString gives the class name plus an
        // identity hash. That hash usually differs between objects, so equal personal data in two
        // instances can yield different numbers.
        String userPrefix = config.toString();
        
        // 红球
        String nameParam = userPrefix + config.getRealname();
        int hash = nameParam.hashCode(); //姓名
        while(true)
        {
            // Math.abs(hash % 34) lies in 0 to 33, because the remainder keeps the sign of hash: a
            // hash of -70 gives -2, so ball 2. If the red list did not grow, "Z" is appended and
            // the new hash is tried, repeating until a ball is added.
            chromosome.addRedBall(Math.abs(hash % 34));
            if (chromosome.getRedBalls().size() > currentSize)
            {
                break;
            }
            else
            {
                nameParam += "Z";  //只有字符
                hash = nameParam.hashCode();
            }
        }
        currentSize = chromosome.getRedBalls().size();
        
        // The gender, phone, birthday and job steps repeat the same retry loop, each with its own
        // appended letter.
        String param = userPrefix + config.getGender();
        hash = param.hashCode(); //性别
        while(true)
        {
            chromosome.addRedBall(Math.abs(hash % 34));
            if (chromosome.getRedBalls().size() > currentSize)
            {
                break;
            }
            else
            {
                param += "S";  //只有字符
                hash = param.hashCode();
            }
        }
        currentSize = chromosome.getRedBalls().size();
        
        param = userPrefix + config.getCellphone();
        hash = param.hashCode(); //手机
        while(true)
        {
            chromosome.addRedBall(Math.abs(hash % 34));
            if (chromosome.getRedBalls().size() > currentSize)
            {
                break;
            }
            else
            {
                param += "M";  //只有字符
                hash = param.hashCode();
            }
        }
        currentSize = chromosome.getRedBalls().size();
        
        // birthdayParam keeps any "B" suffixes added by retries, and it is reused below for the
        // last blue ball.
        String birthdayParam = userPrefix + config.getBirthday();
        hash = birthdayParam.hashCode(); //生日
        while(true)
        {
            chromosome.addRedBall(Math.abs(hash % 34));
            if (chromosome.getRedBalls().size() > currentSize)
            {
                break;
            }
            else
            {
                birthdayParam += "B";  //只有字符
                hash = birthdayParam.hashCode();
            }
        }
        currentSize = chromosome.getRedBalls().size();
        
        param = userPrefix + config.getJob();
        hash = param.hashCode(); //工作
        while(true)
        {
            chromosome.addRedBall(Math.abs(hash % 34));
            if (chromosome.getRedBalls().size() > currentSize)
            {
                break;
            }
            else
            {
                param += "J";  //只有字符
                hash = param.hashCode();
            }
        }
        currentSize = chromosome.getRedBalls().size();
        
        //蓝球
        param = userPrefix + config.getFavor();
        hash = param.hashCode();  //喜好
        while(true)
        {
            // The first blue ball also uses modulus 34, giving 0 to 33.
            chromosome.addBlueBall(Math.abs(hash % 34));
            if (chromosome.getBlueBalls().size() > currentBlueSize)
            {
                break;
            }
            else
            {
                param += "F";  //只有字符
                hash = param.hashCode();
            }
        }
        currentBlueSize = chromosome.getBlueBalls().size();
        
        // The combined text includes any letters that earlier retries appended to birthdayParam
        // and nameParam.
        param = birthdayParam + nameParam;
        hash = param.hashCode(); //生日和姓名
        while(true)
        {
            // Modulus 17 gives 0 to 16. On a retry, only nameParam with "BU" appended is rehashed,
            // not the combined param.
            chromosome.addBlueBall(Math.abs(hash % 17));
            if (chromosome.getBlueBalls().size() > currentBlueSize)
            {
                break;
            }
            else
            {
                nameParam += "BU";  //只有字符
                hash = nameParam.hashCode();
            }
        }
        
        // Each of the seven loops ends only after its list grew, so the result holds at least five
        // red and two blue balls.
        return chromosome;
    }
    
    
}

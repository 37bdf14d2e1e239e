/*
 * Static helpers for a lottery with five red balls from 1 to 35 and two blue balls from 1 to 12.
 * They cover prize levels and their labels, permutation and combination counts, loading past
 * draws, generating candidate tickets, scoring tickets, bet counts, cart navigation and text
 * formatting. getHistoryAssociation reads the draw history from the local database and caches it
 * in the static association field. The scoring overloads call it and score each red subset of a
 * ticket against the history's standard statistics and the latest draw; every per-metric helper
 * maps a relative deviation through computeScore. getNextAssociation and createChromosome sample
 * new tickets from a GenoModel by cumulative capacity, and the cart methods hand plans to
 * ContentCartActivity through Intent extras.
 */
package com.os.soft.superlotto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.DataUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentCartActivity;
import com.os.soft.superlotto.activities.ContentDanTuoActivity;
import com.os.soft.superlotto.activities.ContentManualChoiceActivity;
import com.os.soft.superlotto.beans.Association;
import com.os.soft.superlotto.beans.Chromosome;
import com.os.soft.superlotto.beans.ChromosomeStandard;
import com.os.soft.superlotto.beans.GenoModel;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.HistoryDetail;
import com.os.soft.superlotto.beans.Plan;
import com.os.soft.superlotto.beans.PlanDetail;
import com.os.soft.superlotto.beans.PlanInCart;
import com.os.soft.superlotto.beans.RedBall;
import com.os.soft.superlotto.tasks.BaseForecastTask;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Holds no instance state; the static association cache and the static random generator are shared
 * by every caller in the process.
 */
public class LotteryUtils {
	
	//红球获奖算法-老版
	public static int getAwardLevel(int intRed, int intBlue){
    	// Maps the number of matched red balls (0 to 5) and blue balls (0 to 2) to a prize level
    	// from 1, for all five red and both blue, to 8, or 0 for no prize; counts outside those
    	// ranges also yield 0. For example 4 red and 1 blue give 5, while 3 red and 0 blue give 0.
    	int intAward = 0;
    	switch(intRed){
    	case 5:
    		if(intBlue == 0){
    			intAward = 3;
    		}
    		if(intBlue == 1){
    			intAward = 2;
    		}
    		if(intBlue == 2){
    			intAward = 1;
    		}
    		break;
    	case 4:
    		if(intBlue == 0){
    			intAward = 6;
    		}
    		if(intBlue == 1){
    			intAward = 5;
    		}
    		if(intBlue == 2){
    			intAward = 4;
    		}
    		break;
    	case 3:
    		if(intBlue == 1){
    			intAward = 7;
    		}
    		if(intBlue == 2){
    			intAward = 6;
    		}
    		break;
    	case 2:
    		if(intBlue == 1){
    			intAward = 8;
    		}
    		if(intBlue == 2){
    			intAward = 7;
    		}
    		break;
    	case 0:
    	case 1:
    		if(intBlue == 2){
    			intAward = 8;
    		}
    		break;
    	}
    	return intAward;
    }
	
	//红球获奖算法-新版
	public static int getAwardLevelNew(int intRed, int intBlue){
    	// Same inputs as getAwardLevel but a table with levels 1 to 6: 4 red and 2 blue give 3
    	// here instead of 4, and 3 red with no blue give 6 instead of 0, so results from the two
    	// tables are not interchangeable.
    	int intAward = 0;
    	switch(intRed){
    	case 5:
    		if(intBlue == 0){
    			intAward = 3;
    		}
    		if(intBlue == 1){
    			intAward = 2;
    		}
    		if(intBlue == 2){
    			intAward = 1;
    		}
    		break;
    	case 4:
    		if(intBlue == 0){
    			intAward = 5;
    		}
    		if(intBlue == 1){
    			intAward = 4;
    		}
    		if(intBlue == 2){
    			intAward = 3;
    		}
    		break;
    	case 3:
    		if(intBlue == 0){
    			intAward = 6;
    		}
    		if(intBlue == 1){
    			intAward = 5;
    		}
    		if(intBlue == 2){
    			intAward = 4;
    		}
    		break;
    	case 2:
    		if(intBlue == 1){
    			intAward = 6;
    		}
    		if(intBlue == 2){
    			intAward = 5;
    		}
    		break;
    	case 0:
    	case 1:
    		if(intBlue == 2){
    			intAward = 6;
    		}
    		break;
    	}
    	return intAward;
    }
    
    public static String getAwardLevelText(Context context, int intAward){
    	// Levels 1 to 8 and 11 to 17 each have a string resource; 0, 9, 10 and every other value
    	// fall to the default and return an empty string, never null.
    	String s1 = "";
    	switch(intAward){
    	case 1:
    		s1 = context.getResources().getString(R.string.lt_award_awarname1);
    		break;
    	case 2:
    		s1 = context.getResources().getString(R.string.lt_award_awarname2);
    		break;
    	case 3:
    		s1 = context.getResources().getString(R.string.lt_award_awarname3);
    		break;
    	case 4:
    		s1 = context.getResources().getString(R.string.lt_award_awarname4);
    		break;
    	case 5:
    		s1 = context.getResources().getString(R.string.lt_award_awarname5);
    		break;
    	case 6:
    		s1 = context.getResources().getString(R.string.lt_award_awarname6);
    		break;
    	case 7:
    		s1 = context.getResources().getString(R.string.lt_award_awarname7);
    		break;
    	case 8:
    		s1 = context.getResources().getString(R.string.lt_award_awarname8);
    		break;
    	case 11:
    		s1 = context.getResources().getString(R.string.lt_award_awarname11);
    		break;
    	case 12:
    		s1 = context.getResources().getString(R.string.lt_award_awarname12);
    		break;
    	case 13:
    		s1 = context.getResources().getString(R.string.lt_award_awarname13);
    		break;
    	case 14:
    		s1 = context.getResources().getString(R.string.lt_award_awarname14);
    		break;
    	case 15:
    		s1 = context.getResources().getString(R.string.lt_award_awarname15);
    		break;
    	case 16:
    		s1 = context.getResources().getString(R.string.lt_award_awarname16);
    		break;
    	case 17:
    		s1 = context.getResources().getString(R.string.lt_award_awarname17);
    		break;
    	default:
    		break;
    	}
    	return s1;
    }
    
	// 排列
    public static long P(int m, int n){
		// Multiplies m down through m - n + 1, giving the number of ordered picks of n from m:
		// P(5, 2) = 5 * 4 = 20, and P(m, 0) = 1 because the loop never runs. An m of 0 or less, or
		// an n below 0, returns -1. If n exceeds m the product passes through 0 and returns 0, and
		// large m overflows the long silently.
		long l1 = 1;
		long l2;
		if((m > 0) && (n >= 0))
		{
			int i1 = m;
			while(i1 > (m - n))
			{
				l1 *= i1;
				--i1;
			}
			l2 = l1;
		} else {
			l2 = -1;
		}
		return l2;
	}
    
    // 组合
    public static long C(int m,int r){
        // Divides the ordered count by r! to drop ordering: C(7, 5) = 2520 / 120 = 21. factorial
        // returns 1 for r of 1 or less, so the guard only acts when the factorial has overflowed
        // to zero or a negative value. When P returns -1, integer division gives -1 for r up to 1
        // and 0 for larger r.
        long factorial_r = factorial(r);
        if(factorial_r<=0){
            factorial_r=1;
        }
        return P(m,r)/factorial_r;
    }
    
    //  几阶乘
    public static long factorial(int r){
        // Counts down from r, multiplying each value above 1: factorial(5) = 120. Zero, one and
        // negative r all return 1, and results past 20! no longer fit in a long.
        long start_r = 1;
        int i = r;
        while(i > 1){
            start_r *= i;
            i--;
        }
        return start_r;
    }

    /**
     * Arbitrary-precision form of factorial with the same count-down loop, so large r cannot
     * overflow; r of 1 or less returns 1.
     */
    public static BigInteger factorial(BigInteger r){
        BigInteger one=new BigInteger("1");
        BigInteger start_r = new BigInteger("1");
        BigInteger i=r;
        while(i.compareTo(one)>0){
            start_r=start_r.multiply(i);
            i=i.subtract(one);
        }
        return start_r;
    }
    
    /**
     * Synchronized so two threads cannot rebuild the shared cache at the same time. A non-empty
     * cache is returned at once; an empty one, on the first call or after a load that added
     * nothing, triggers a fresh database read into the same object.
     */
    public synchronized static Association getHistoryAssociation(){
    	if(association != null && association.size() > 0){
    		return association;
    	}

    	long now = System.currentTimeMillis();

    	Log.i("PelrimexAndroidCommon", "开始读取本地系统存储的历史数据...");
    	if (association == null) {
    		association = new Association();
    	}

    	// The join yields one row per drawn ball. Ordering by period keeps each draw's rows
    	// together, newest first, which the period-change test below relies on; within a draw,
    	// color descending puts red rows before blue, and numbers come out ascending.
    	String sql = "select period,opendate,color,number from tbl_history_numbers a,tbl_history_data  b where a.dataid= b.id order by period desc,color desc,number";
    	Cursor cursor = null;
    	int lastPeriod = -1;
    	Chromosome chromosome = null;
    	try {
    		cursor = DataUtils.rawQuery(sql);
    		while (cursor.moveToNext()) {
    			// 序列取出
    			int period = cursor.getInt(0);
    			String color = cursor.getString(2);
    			int number = cursor.getInt(3);

    			// A change of period closes the draw being built and starts a new Chromosome, so
    			// each period becomes one chromosome as long as its rows are contiguous.
    			if (lastPeriod != period
    					|| (lastPeriod == period && chromosome == null)) {
    				if(chromosome != null){
    					association.addChromosome(chromosome);
    				}
    				chromosome = new Chromosome();
    				chromosome.setPeriod(period);
    				lastPeriod = period;
    			}
    			// Color matching ignores case; rows with any other color or a null color are
    			// skipped.
    			if (color != null	&& color.equalsIgnoreCase("red")) {
    				chromosome.addRedBall(number);
    			} else if (color != null && color.equalsIgnoreCase("blue")) {
    				chromosome.addBlueBall(number);
    			}
    		}
    		// The last draw has no following period to trigger its add, so it is added after the
    		// loop.
    		if (chromosome != null) {
    			association.addChromosome(chromosome);
    		}
    	} catch (Exception e) {
    		// Errors are logged and swallowed: draws already added stay in the cache, the draw
    		// being built when the error occurred is lost, and the caller still gets the
    		// association.
    		Log.e("PelrimexAndroidCommon", "读取本地系统存储的历史数据完毕时出现错误！", e);
    	} finally {
    		// The cursor is closed on every path, and a failed query leaves it null, which this
    		// check allows for.
    		if (cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
    	}
    	//计算过一次之后，以后就不用执行这段code了
    	Log.d("PelrimexAndroidCommon", "读取本地系统存储的历史数据完毕，耗时："
    			+ (System.currentTimeMillis() - now));


    	return association;
    }
    
    /**
     * Lazily filled cache of past draws, shared by every caller of getHistoryAssociation and never
     * cleared in this class.
     */
    private static Association association = null;
    /**
     * Shared generator used by randomBalls; the sampling methods create their own Random per call.
     */
    private static final Random random = new Random();

    /**
	 * 产生下一代联赛。
	 * 
	 * @param oldAssociation
	 *            用作产生新联赛的种子联赛。
	 */
	public static Association getNextAssociation(
			Association oldAssociation, int forecastType,
			int associationSize, float mutateRate, float crossRate) {

		// Only a request to the runtime to collect garbage before the new population is allocated;
		// it does not change the result.
		System.gc();

		// 产生新联赛
		GenoModel model = oldAssociation.getModel();
		Association newAssociation = new Association();

		int target = associationSize;

		// i advances once per child added, not once per pass, so target counts chromosomes. Each
		// fresh chromosome is crossed with a random member of the new population, or with a second
		// fresh one while the population is still empty, and every child is mutated before it is
		// added. The last pass can overshoot target when crossOver returns more children than
		// remain.
		for (int i = 0; i < target;) {
			Chromosome newChromosome = createChromosome(model, forecastType);

			// 新生成的资格赛必须进行交叉繁衍
			Chromosome randomOne = newAssociation.getRandomOne();

			if (randomOne == null) {
				randomOne = createChromosome(model, forecastType);
			}

			Chromosome[] childs = randomOne.crossOver(newChromosome, crossRate);

			for (Chromosome chromo : childs) {
				chromo.mutate(mutateRate);

				newAssociation.addChromosome(chromo);
				i++;
			}
		}

		return newAssociation;
	}
    
    // ----------------------------------------------------------------------------------------------------------
	// 创建猜测组合
	public static Chromosome createChromosome(GenoModel model, int forecastType) {
		Chromosome chromosome = null;

		// Msg_Update_Conclude samples directly from the model; Msg_Update_Nature samples from its
		// reversed model. Any other type returns null, which makes crossOver throw.
		switch (forecastType) {
		case BaseForecastTask.Msg_Update_Conclude:
			chromosome = getConcludeChromosome(model);
			break;
		case BaseForecastTask.Msg_Update_Nature:
			// 利用规则模型，直接取型成新的验证对象
			chromosome = getNatureChromosome(model);
			break;
		}

		return chromosome;
	}

	/**
	 * Roulette-wheel sampling: a random threshold is compared with the running sum of capacities
	 * over numbers 1 to 35 for red and 1 to 12 for blue, and the first unused number at which the
	 * sum reaches the threshold is taken. With capacities of 0.2 for number 1 and 0.3 for number
	 * 2, a threshold of 0.4 skips 1 (sum 0.2) and takes 2 (sum 0.5). When no unused number reaches
	 * the threshold, nothing is added and the outer loop draws again until 5 red and 2 blue are
	 * chosen.
	 */
	private static Chromosome getConcludeChromosome(GenoModel model) {
		Chromosome result = new Chromosome();

		Random ran = new Random();

		float probability, r;
		while (result.getRedBalls().size() < 5) {
			probability = ran.nextFloat() * 5;

			r = 0;
			for (int number = 1; number <= 35; number++) {
				r += model.getCapacity(Color.RED, number);
				if (r >= probability && !result.containsRedball(number)) {
					// 增加第i个母代的号码
					result.addRedBall(number);
					break;
				}
			}
		}

		while (result.getBlueBalls().size() < 2) {
			probability = ran.nextFloat() * 2;

			r = 0;
			for (int number = 1; number <= 12; number++) {
				r += model.getCapacity(Color.BLUE, number);
				if (r >= probability && !result.containsBlueball(number)) {
					// 增加第i个母代的号码
					result.addBlueBall(number);
					break;
				}
			}
		}

		return result;
	}

	// 利用规则模型，直接取型成新的验证对象
	private static Chromosome getNatureChromosome(GenoModel model) {
		// 创建反向规则化对模型
		GenoModel natureModel = model.getReversModel();

		// Same roulette sampling, but over the model that getReversModel returns, so that model's
		// capacities weight each number.
		return getConcludeChromosome(natureModel);
	}
    
    /**
     * Parses a plan written as red numbers, a '#', then blue numbers, each list comma-separated,
     * for example 3,8,15,22,30#4,11. Input that does not split into exactly two parts on '#'
     * scores 49.9. A number that fails to parse ends parsing silently, leaving that slot and every
     * later slot null (all blue slots too if the failure is in the red list), and the arrays go on
     * to the array overload as they are.
     */
    public static float computePlanScore(String planString){
		float planScore = 0;
		if(planScore <= 0.01){
			String[] redAndBlues = planString.split("#");
			if(redAndBlues != null && redAndBlues.length == 2){
				String[] reds = redAndBlues[0].split(",");
				String[] blues = redAndBlues[1].split(",");
				Integer[] redNumbers = new Integer[reds.length];
				Integer[] blueNumbers = new Integer[blues.length];
				try{
					for (int i = 0; i < reds.length; i++) {
						redNumbers[i] = Integer.valueOf(reds[i]);
					}
					for (int j = 0; j < blues.length; j++) {
						blueNumbers[j] = Integer.valueOf(blues[j]);
					}
				} catch (Exception e) {
				}
				planScore = computePlanScore(redNumbers, blueNumbers);
			} else {
				planScore = 49.9f;
			}
		}
		return planScore;
	}
    
  //算法评分
  	public static float computePlanScore(Integer[] reds, Integer[] blues){
  		// Needs at least 5 red and 2 blue; otherwise, or when AlgorithmicUtils.hasEmpty reports an
  		// empty input, the score is 0. Both arrays are sorted in place, so the caller's arrays
  		// come back reordered. Sorting also makes each five-ball subset below come out in
  		// ascending order, which the consecutive and interval counts depend on.
  		if(AlgorithmicUtils.hasEmpty(reds, blues) || 
  				reds.length < 5 || blues.length < 2){
  			return 0;
  		}
  		float f;
  		Arrays.sort(reds);
  		Arrays.sort(blues);
  		Association historyData = getHistoryAssociation();
  		ChromosomeStandard standard;
  		if(historyData == null || historyData.size() == 0){
  			standard = new ChromosomeStandard();
				standard.initialOriginData();
  		} else {
  			standard = historyData.getStandard();
  		}
  		// The minus-one and repeat counts compare against this latest draw, so without one the
  		// whole score becomes 0.
  		Chromosome latestOne = historyData.getLatestChromosome();
  		Integer[] plans;
  		
  		// Each field starts at Integer.MIN_VALUE so that the first subset's score replaces it;
  		// afterwards each field holds the best score for that metric over all subsets, and
  		// different metrics may take their best from different subsets.
  		ChromosomeStandard resultMax = new ChromosomeStandard();
  		resultMax.setAverage(Integer.MIN_VALUE);
  		resultMax.setContinuous(Integer.MIN_VALUE);
  		resultMax.setInterval(Integer.MIN_VALUE);
  		resultMax.setMinusOne(Integer.MIN_VALUE);
  		resultMax.setOddCount(Integer.MIN_VALUE);
  		resultMax.setRepeatLast(Integer.MIN_VALUE);
  		resultMax.setSpan(Integer.MIN_VALUE);
  		resultMax.setSum(Integer.MIN_VALUE);
		float avg, continuous, interval, minusOne, oddCount, repeatLast, span, sum;
  		if(latestOne != null){
  			plans = new Integer[5];
        	// Five nested indexes with one < two < three < four < five enumerate every five-ball
        	// subset of the red numbers once: 6 reds give 6 subsets and 7 give 21. The single
        	// plans array is overwritten for each subset.
        	for (int one = 0; one <= (reds.length-5); one++) {
				for (int two = (one+1); two <= (reds.length-4); two++) {
					for (int three = (two+1); three <= (reds.length-3); three++) {
						for (int four = (three+1); four <= (reds.length-2); four++) {
							for (int five = (four+1); five <= (reds.length-1); five++) {
								plans[0] = reds[one];
								plans[1] = reds[two];
								plans[2] = reds[three];
								plans[3] = reds[four];
								plans[4] = reds[five];
								avg = computeAvgScore(plans, standard, latestOne);
								continuous = computeContinuousScore(plans, standard, latestOne);
								interval = computeIntervalScore(plans, standard, latestOne);
								minusOne = computeMinusOneScore(plans, standard, latestOne);
								oddCount = computeOddScore(plans, standard, latestOne);
								repeatLast = computeRepeatScore(plans, standard, latestOne);
								span = computeSpanScore(plans, standard, latestOne);
								sum = computeSumScore(plans, standard, latestOne);
								resultMax.setAverage(resultMax.getAverage()<avg?avg:resultMax.getAverage());
								resultMax.setContinuous(resultMax.getContinuous()<continuous?continuous:resultMax.getContinuous());
								resultMax.setInterval(resultMax.getInterval()<interval?interval:resultMax.getInterval());
								resultMax.setMinusOne(resultMax.getMinusOne()<minusOne?minusOne:resultMax.getMinusOne());
								resultMax.setOddCount(resultMax.getOddCount()<oddCount?oddCount:resultMax.getOddCount());
								resultMax.setRepeatLast(resultMax.getRepeatLast()<repeatLast?repeatLast:resultMax.getRepeatLast());
								resultMax.setSpan(resultMax.getSpan()<span?span:resultMax.getSpan());
								resultMax.setSum(resultMax.getSum()<sum?sum:resultMax.getSum());
							}
						}
					}
				}
			}
        	float bluescore, bluescore_move, redscore, redscore_move, standardscore;//红球算法，蓝球算法，标准算法
        	bluescore = 0; bluescore_move = 0;
        	GenoModel model = historyData.getModel();
        	if(model != null){
        		// Blue balls are checked in ascending order. The first that equals the model's
        		// most frequent number fixes the blue score at 95, or the first that equals its
        		// most omitted number fixes it at 96, and either ends the loop. Until then
        		// bluescore_move collects the highest capacity among the blues.
        		for (Integer blue : blues) {
        			if(model.getMaxOccurrence(Color.BLUE) == blue.intValue()){
        				bluescore = 95;
        				break;
        			}
        			if(model.getMaxOmitted(Color.BLUE) == blue.intValue()){
        				bluescore = 96;
        				break;
        			}
        			bluescore_move = model.getCapacity(Color.BLUE, blue)>bluescore_move ? model.getCapacity(Color.BLUE, blue): bluescore_move;
        		}
        		// When no blue matched, the score comes from the distance of the highest capacity
        		// from 1, divided by the blue count: a capacity of 0.5 over 2 blues gives
        		// computeScore(0.25), about 84.40.
        		if(bluescore < 0.001){
        			bluescore = computeScore(Math.abs(1.0f - bluescore_move)/blues.length);
        		}
        		redscore_move = 0;
        		// redscore_move is reassigned on each pass, so after the loop it holds the
        		// capacity of the highest red number, since reds is sorted.
        		for (Integer red : reds) {
        			redscore_move = model.getCapacity(Color.RED, red);
				}
        		redscore = computeScore(Math.abs(1.0f - redscore_move)/reds.length);
        	} else {
        		return 0;
        	}
        	// The metric weights are 1/16, 4/16, 1/16, 1/16, 1/16, 2/16, 4/16 and 2/16, which add
        	// up to 1, so standardscore is a weighted average of scores between 0 and 100, with
        	// continuous and span counting most.
        	standardscore = resultMax.getAverage()*1.0f/16.0f + resultMax.getContinuous()*2.0f/8.0f +
        			resultMax.getInterval()*1.0f/16.0f + resultMax.getMinusOne()*1.0f/16.0f +
        			resultMax.getOddCount()*1.0f/16.0f + resultMax.getRepeatLast()*1.0f/8.0f +
        			resultMax.getSpan()*2.0f/8.0f + resultMax.getSum()*1.0f/8.0f;
        	// 加权：蓝球、红球、基础算法
        	f = (0.0824f*bluescore + 0.1026f*redscore + 0.815f*standardscore) * 0.915f;
        	// The three weights add up to 1.0, and the 0.915 factor caps the result at 91.5. For
        	// example, blue 95, red 50 and standard 80 give (7.828 + 5.13 + 65.2) * 0.915 =
        	// 71.51457, rounded half up to 71.51; any result below 42.19 is raised to 42.19.
        	f = (float) round(f, 2, BigDecimal.ROUND_HALF_UP);
  			f = Math.max(f, 42.19f);
  		} else {
  			f = 0;
  		}
  		return f;
  	}
  	
  	//算法评分 -- 胆拖
  	public static float computePlanScore(Integer[] reddanballs, Integer[] redtuoballs, 
  			Integer[] bluedanballs, Integer[] bluetuoballs, int redCount){
  		// A dan-tuo plan needs at least one dan ball of either color, so both dan arrays null or
  		// both empty score 0. The checks below then require enough balls for one ticket: without a
  		// red dan, at least 5 red tuo and 3 blue in total; without a blue dan, at least 6 red in
  		// total and 2 blue tuo; with both, 6 red and 3 blue in total.
  		if((reddanballs==null&&bluedanballs==null) || (reddanballs.length <1&&bluedanballs.length <1)){
  			return 0;
  		}
  		if(reddanballs.length < 1) {
			if(redtuoballs.length < 5 || (bluedanballs.length+bluetuoballs.length) < 3){
				return 0;
			}
		} else if (bluedanballs.length < 1) {
			if((reddanballs.length+redtuoballs.length) < 6 || bluetuoballs.length < 2){
				return 0;
			}
		} else {
			if((reddanballs.length+redtuoballs.length) < 6 || (bluedanballs.length+bluetuoballs.length) < 3){
				return 0;
			}
		}
  		float f;
  		// Sorting in place reorders the caller's arrays, and the blue order decides which special
  		// match the loop below finds first.
  		Arrays.sort(reddanballs);
  		Arrays.sort(redtuoballs);
  		Arrays.sort(bluedanballs);
  		Arrays.sort(bluetuoballs);
  		Association historyData = getHistoryAssociation();
  		ChromosomeStandard standard;
  		if(historyData == null || historyData.size() == 0){
  			standard = new ChromosomeStandard();
				standard.initialOriginData();
  		} else {
  			standard = historyData.getStandard();
  		}
  		Chromosome latestOne = historyData.getLatestChromosome();
  		
  		ChromosomeStandard resultMax = new ChromosomeStandard();
  		resultMax.setAverage(Integer.MIN_VALUE);
  		resultMax.setContinuous(Integer.MIN_VALUE);
  		resultMax.setInterval(Integer.MIN_VALUE);
  		resultMax.setMinusOne(Integer.MIN_VALUE);
  		resultMax.setOddCount(Integer.MIN_VALUE);
  		resultMax.setRepeatLast(Integer.MIN_VALUE);
  		resultMax.setSpan(Integer.MIN_VALUE);
  		resultMax.setSum(Integer.MIN_VALUE);
  		// Checked after resultMax is set up but before any red groups are generated, so a history
  		// with no latest draw gives 0 without that work.
  		if(latestOne == null){
  			return 0f;
  		}
		float avg, continuous, interval, minusOne, oddCount, repeatLast, span, sum;
		// Each group holds all red dan balls plus tuo balls, redCount in all. A null result, which
		// comes back when there are too few tuo balls, leaves every resultMax field at
		// Integer.MIN_VALUE. That drives standardscore far below zero, so the final score lands on
		// the 42.19 floor.
		ArrayList<ArrayList<Integer>>redsPAnds = redballsPAndC(reddanballs, redtuoballs, redCount);
		
		if(redsPAnds != null){
			for (ArrayList<Integer> redsPAnd : redsPAnds) {
				// Each group is scored the way the plain overload scores one five-ball subset, so
				// the metric helpers see redCount balls per group.
				avg = computeAvgScore(redsPAnd.toArray(new Integer[0]), standard, latestOne);
				continuous = computeContinuousScore(redsPAnd.toArray(new Integer[0]), standard, latestOne);
				interval = computeIntervalScore(redsPAnd.toArray(new Integer[0]), standard, latestOne);
				minusOne = computeMinusOneScore(redsPAnd.toArray(new Integer[0]), standard, latestOne);
				oddCount = computeOddScore(redsPAnd.toArray(new Integer[0]), standard, latestOne);
				repeatLast = computeRepeatScore(redsPAnd.toArray(new Integer[0]), standard, latestOne);
				span = computeSpanScore(redsPAnd.toArray(new Integer[0]), standard, latestOne);
				sum = computeSumScore(redsPAnd.toArray(new Integer[0]), standard, latestOne);
				resultMax.setAverage(resultMax.getAverage()<avg?avg:resultMax.getAverage());
				resultMax.setContinuous(resultMax.getContinuous()<continuous?continuous:resultMax.getContinuous());
				resultMax.setInterval(resultMax.getInterval()<interval?interval:resultMax.getInterval());
				resultMax.setMinusOne(resultMax.getMinusOne()<minusOne?minusOne:resultMax.getMinusOne());
				resultMax.setOddCount(resultMax.getOddCount()<oddCount?oddCount:resultMax.getOddCount());
				resultMax.setRepeatLast(resultMax.getRepeatLast()<repeatLast?repeatLast:resultMax.getRepeatLast());
				resultMax.setSpan(resultMax.getSpan()<span?span:resultMax.getSpan());
				resultMax.setSum(resultMax.getSum()<sum?sum:resultMax.getSum());
			}
		}
    	float bluescore, bluescore_move, redscore, redscore_move, standardscore;//红球算法，蓝球算法，标准算法
    	bluescore = 0; bluescore_move = 0;
    	GenoModel model = historyData.getModel();
    	if(model != null){
    		// Blue dan and tuo balls are merged, dan first, and scored together exactly as in the
    		// plain overload.
    		ArrayList<Integer>bluesList = new ArrayList<Integer>(bluedanballs.length+bluetuoballs.length);
    		for (Integer bluedanball : bluedanballs) {
				bluesList.add(bluedanball);
			}
    		for (Integer bluetuoball : bluetuoballs) {
    			bluesList.add(bluetuoball);
			}
    		Integer[] blues = bluesList.toArray(new Integer[0]);
    		for (Integer blue : blues) {
    			if(model.getMaxOccurrence(Color.BLUE) == blue.intValue()){
    				bluescore = 95;
    				break;
    			}
    			if(model.getMaxOmitted(Color.BLUE) == blue.intValue()){
    				bluescore = 96;
    				break;
    			}
    			bluescore_move = model.getCapacity(Color.BLUE, blue)>bluescore_move ? model.getCapacity(Color.BLUE, blue): bluescore_move;
    		}
    		if(bluescore < 0.001){
    			bluescore = computeScore(Math.abs(1.0f - bluescore_move)/blues.length);
    		}
    		// redscore_move ends as the capacity of the last tuo ball, or of the last dan ball
    		// when there is no tuo ball, and the distance is divided by the total red count.
    		redscore_move = 0;
    		for (Integer reddanball : reddanballs) {
				redscore_move = model.getCapacity(Color.RED, reddanball);
			}
    		for (Integer redtuoball : redtuoballs) {
				redscore_move = model.getCapacity(Color.RED, redtuoball);
			}
    		redscore = computeScore(Math.abs(1.0f - redscore_move)/(reddanballs.length+redtuoballs.length));
    	} else {
    		return 0;
    	}
    	standardscore = resultMax.getAverage()*1.0f/16.0f + resultMax.getContinuous()*2.0f/8.0f +
    			resultMax.getInterval()*1.0f/16.0f + resultMax.getMinusOne()*1.0f/16.0f +
    			resultMax.getOddCount()*1.0f/16.0f + resultMax.getRepeatLast()*1.0f/8.0f +
    			resultMax.getSpan()*2.0f/8.0f + resultMax.getSum()*1.0f/8.0f;
    	// 加权：蓝球、红球、基础算法
    	f = (0.0824f*bluescore + 0.1026f*redscore + 0.815f*standardscore) * 0.915f;
    	f = (float) round(f, 2, BigDecimal.ROUND_HALF_UP);
  		f = Math.max(f, 42.19f);
  		return f;
  	}
  	
	  //算法评分 -- 胆拖
  	public static float computePlanScore(String[] reddanballs, String[] redtuoballs, 
  			String[] bluedanballs, String[] bluetuoballs, int redCount){
  		// Converts each string array with Integer.valueOf, so a non-numeric entry throws
  		// NumberFormatException to the caller, then delegates. A plan with no dan ball of either
  		// color scores 49.9 without parsing.
  		if(reddanballs.length >= 1 || bluedanballs.length >= 1){
  			Integer[] reddans = new Integer[reddanballs.length];
  			Integer[] redtuos = new Integer[redtuoballs.length];
  			Integer[] bluedans = new Integer[bluedanballs.length];
  			Integer[] bluetuos = new Integer[bluetuoballs.length];
  			for (int i = 0; i < reddanballs.length; i++) {
  				reddans[i] = Integer.valueOf(reddanballs[i]);
  			}
  			for (int i = 0; i < redtuoballs.length; i++) {
  				redtuos[i] = Integer.valueOf(redtuoballs[i]);
  			}
  			for (int i = 0; i < bluedanballs.length; i++) {
  				bluedans[i] = Integer.valueOf(bluedanballs[i]);
  			}
  			for (int i = 0; i < bluetuoballs.length; i++) {
  				bluetuos[i] = Integer.valueOf(bluetuoballs[i]);
  			}
  			return computePlanScore(reddans, redtuos, bluedans, bluetuos, redCount);
  		} 
  		return 49.9f;
  	}
  	
  	// 算法评分 -- 胆拖的红球生成组合
  	// redCount 为每组红球的个数，胆码不足的部分从拖码中随机补足
  	public static ArrayList<ArrayList<Integer>> redballsPAndC(Integer[] reddanballs, Integer[] redtuoballs, int redCount){
  		// Builds C(tuo, redCount - dan) groups, each made of all dan balls plus a random distinct
  		// pick of tuo balls, re-drawing a pick whenever its group already exists. Because every
  		// distinct group is eventually drawn, the list ends up as all combinations, but the
  		// running time is random. Each group is sorted before the check, so contains treats the
  		// same set of numbers as the same group.
  		int randomTuoCount = redCount - reddanballs.length;
  		// randomTuoCount is how many tuo balls each group needs: a redCount of 5 with 2 dan balls
  		// needs 3. Too few tuo balls returns null, which the scoring overload treats as no groups.
  		ArrayList<ArrayList<Integer>> permutationAndCombinationBalls;
  		if(redtuoballs.length < randomTuoCount){
  			permutationAndCombinationBalls = null;
  		} else {
  			int redtuoCount = (int) AlgorithmicUtils.C(redtuoballs.length, randomTuoCount);
  			permutationAndCombinationBalls = new ArrayList<ArrayList<Integer>>(redtuoCount);
	  		ArrayList<Integer> balls;
	  		ArrayList<Integer> randomTuos;
	  		// 每组由全部胆码加随机拖码组成，重复的组合重新随机
			for (int j = 0; j < redtuoCount; j++) {
				balls = new ArrayList<Integer>(redCount);
				for (Integer reddanball : reddanballs) {
					balls.add(reddanball);
				}
				randomTuos = getRandomTuo(redtuoballs, randomTuoCount);
				balls.addAll(randomTuos);
				Collections.sort(balls);
				// removeAll strips the rejected tuo picks by value, leaving the dan balls, before
				// a new pick is drawn and the group is re-sorted for the next contains check.
				while(permutationAndCombinationBalls.contains(balls)){
					balls.removeAll(randomTuos);
					randomTuos = getRandomTuo(redtuoballs, randomTuoCount);
					balls.addAll(randomTuos);
					Collections.sort(balls);
				}
				permutationAndCombinationBalls.add(balls);
			}
  		}
		return permutationAndCombinationBalls;
  	}
  	
  	/**
  	 * Picks randomTuoCount distinct values from redtuoballs by redrawing any value already picked,
  	 * so the array needs at least that many distinct values for the loop to finish. A count of 0
  	 * returns an empty list, while an empty array with a positive count throws from nextInt.
  	 */
  	public static ArrayList<Integer> getRandomTuo(Integer[] redtuoballs, int randomTuoCount){
  		ArrayList<Integer> randomTuo = new ArrayList<Integer>(randomTuoCount);
		Random random = new Random();
		int randomTuoNumber;
		for (int i = 0; i < randomTuoCount; i++) {
			randomTuoNumber = redtuoballs[random.nextInt(redtuoballs.length)];
			while(randomTuo.contains(randomTuoNumber)){
				randomTuoNumber = redtuoballs[random.nextInt(redtuoballs.length)];
			}
			randomTuo.add(randomTuoNumber);
		}
		return randomTuo;
  	}
  	
  	//利用反正切函数来计算分数
  	private static float computeScore(float x){
  		// Maps a non-negative relative deviation x to a score from 100 down toward 0 via 100 *
  		// (pi/2 - atan(x)) / (pi/2): x = 0 gives 100, x = 1 gives 50 and x = 3 about 20.48.
  		// Callers pass absolute values, so scores stay between 0 and 100.
  		float y = (float) (Math.PI/2 - Math.atan(x));
  		return (float) (y/(Math.PI/2)*100);
  	}
  	
  	//计算平均值分数
  	private static float computeAvgScore(Integer[] plan, ChromosomeStandard standard, Chromosome latestOne){
  		// The deviation is relative to the history's standard average: a plan average of 18
  		// against a standard of 18 scores 100, and 27 against 18 gives x = 0.5, about 70.48. A
  		// standard of 0 with a nonzero plan value divides to Infinity and scores 0.
  		float origin = standard.getAverage();
		float sum = computeAvg(plan);
		return computeScore(Math.abs(sum - origin)/origin);
  	}
  	
  	//计算平均值
  	public static float computeAvg(Integer[] plan){
  		// Mean of the balls, or 0 when AlgorithmicUtils.isEmpty reports the plan empty; for 3, 8,
  		// 15, 22, 30 the total is 78 and the mean 15.6.
  		if(!AlgorithmicUtils.isEmpty(plan)){
  			float total = 0;
  			for (Integer ball : plan) {
				total = total + ball;
			}
  			return total/plan.length;
  		}
  		return 0;
  	}
  	
  	//计算连号分数
  	private static float computeContinuousScore(Integer[] plan, ChromosomeStandard standard, Chromosome latestOne){
  		float origin = standard.getContinuous();
		float sum = computeContinuous(plan);
		return computeScore(Math.abs(origin - sum)/origin);
  	}
  	
  	//计算连号
  	public static float computeContinuous(Integer[] plan){
  		// Counts neighbours that differ by exactly 1, so the plan must be in ascending order. The
  		// comparison starts from 0, so a leading ball numbered 1 also counts: 1, 2, 3, 10, 20
  		// gives 3.
  		int continuous = 0;
		int intCurrentNumber = 0;
		for (Integer redBall : plan) {
			if(redBall - intCurrentNumber == 1){
				continuous += 1;
			}
			intCurrentNumber = redBall;
		}
		return continuous;
  	}
  	
  	//计算隔号分数
  	private static float computeIntervalScore(Integer[] plan, ChromosomeStandard standard, Chromosome latestOne){
  		float origin = standard.getInterval();
		float sum = computeInterval(plan);
		return computeScore(Math.abs(origin - sum)/origin);
  	}
  	
  	//计算隔号
  	public static float computeInterval(Integer[] plan){
  		// Counts neighbours exactly 2 apart in ascending order, starting from 0, so a leading 2
  		// counts: 2, 4, 7, 9, 20 gives 3.
  		int interval = 0;
		int intCurrentNumber = 0;
		for (Integer redBall : plan) {
			if(redBall - intCurrentNumber == 2){
				interval += 1;
			}
			intCurrentNumber = redBall;
		}
		return interval;
  	}
  	
  	//计算跳一分数
  	private static float computeMinusOneScore(Integer[] plan, ChromosomeStandard standard, Chromosome latestOne){
  		float origin = standard.getMinusOne();
		float sum = computeMinusOne(plan, latestOne);
		return computeScore(Math.abs(origin - sum)/origin);
  	}
  	
  	//计算跳一
  	public static float computeMinusOne(Integer[] plan, Chromosome latestOne){
  		// Counts plan balls that are exactly one below some red ball of the latest draw; the inner
  		// break counts each plan ball at most once. With 8 in the latest draw, a plan ball of 7
  		// counts and 9 does not.
  		float minusOne = 0;
		for (Integer redBall : plan) {
			for (RedBall red : latestOne.getRedBalls()) {
				if(Math.abs(red.getNumber()) - redBall == 1){
					minusOne ++;
					break;
				}
			}
		}
		return minusOne;
  	}
  	
  	//计算奇数个数分数
  	private static float computeOddScore(Integer[] plan, ChromosomeStandard standard, Chromosome latestOne){
  		float origin = standard.getOddCount();
		float sum = computeOdd(plan);
		return computeScore(Math.abs(origin - sum)/origin);
  	}
  	
  	//计算奇数个数
  	public static float computeOdd(Integer[] plan){
  		// Counts numbers with remainder 1 after division by 2; 3, 8, 15, 22, 30 gives 2.
  		int oddCount = 0;
		for (Integer redBall : plan) {
			if(redBall%2 == 1){
				oddCount += 1;
			}			
		}
		return oddCount;
  	}
  	
  	//计算重号分数
  	private static float computeRepeatScore(Integer[] plan, ChromosomeStandard standard, Chromosome latestOne){
  		float origin = standard.getRepeatLast();
		float sum = computeRepeat(plan, latestOne);
		return computeScore(Math.abs(sum - origin)/origin);
  	}
  	
  	//计算重号
  	public static float computeRepeat(Integer[] plan, Chromosome latestOne){
  		// Counts plan balls that also appear among the latest draw's red balls, each at most once.
  		int repeatLast = 0;
		for (Integer redBall : plan) {
			for (RedBall red : latestOne.getRedBalls()) {
				if(red.getNumber() == redBall){
					repeatLast += 1;
					break;
				}
			}
		}
		return repeatLast;
  	}
  	
  	//计算跨度分数
  	private static float computeSpanScore(Integer[] plan, ChromosomeStandard standard, Chromosome latestOne){
  		float origin = standard.getSpan();
		float sum = computeSpan(plan);
		return computeScore(Math.abs(sum - origin)/origin);
  	}
  	
  	//计算跨度
  	public static float computeSpan(Integer[] plan){
  		// intMin starts at 36, just above the highest red number, and intMax at 0, so any ball
  		// from 1 to 35 replaces both; 3, 8, 15, 22, 30 gives 27. An empty plan returns 0 - 36 =
  		// -36.
  		int intMax = 0, intMin = 33+3;
		for (Integer redBall : plan) {
			if(redBall > intMax){
				intMax = redBall;
			} 
			if(redBall < intMin){
				intMin = redBall;
			}
		}
		return intMax - intMin;
  	}
  	
  	//计算和值分数
  	private static float computeSumScore(Integer[] plan, ChromosomeStandard standard, Chromosome latestOne){
  		float origin = standard.getSum();
		float sum = computeSum(plan);
		return computeScore(Math.abs(sum - origin)/origin);
  	}
  	
  	//计算和值
  	public static float computeSum(Integer[] plan){
  		// Plain total of the balls; 3, 8, 15, 22, 30 gives 78.
  		int sum = 0;
  		for (Integer redBall : plan) {
			sum += redBall;
		}
  		return sum;
  	}
  	
	public static double round(double value, int scale, int roundingMode) {  
		// new BigDecimal(double) keeps the exact binary value, so a decimal such as 2.675, which
		// is stored slightly below that, rounds down to 2.67 even with ROUND_HALF_UP.
		BigDecimal bd = new BigDecimal(value);  
		BigDecimal result = bd.setScale(scale, roundingMode);  
		return result.doubleValue();  
	}
	
	public static int getAward(HistoryData lottery, int level){
		// Returns the award of the first detail whose level matches, or 0 when none does.
		int award = 0;
		for (HistoryDetail detail : lottery.getDetails()) {
			if(level == detail.getLevel()){
				award = detail.getAward();
				break;
			}
		}
		return award;
	}
	
	public static int getSmallAward(int level){
		// Fixed amounts for levels 4 to 8 and 14 to 17; levels 1 to 3, 11 to 13 and any other
		// value return 0.
		int award;
		 switch(level){
			case 4:
				award = 200;
				break;
			case 5:
				award = 10;
				break;
			case 6:
				award = 5;
				break;
			case 7:
				award = 10;
				break;
			case 8:
				award = 5;
				break;
			case 14:
				award = 1500;
				break;
			case 15:
				award = 300;
				break;
			case 16:
				award = 50;
				break;
			case 17:
				award = 5;
				break;
			default:
				award = 0;
				break;
			}
		 return award;
	}
	
	 // 生成红球和蓝球
    public static Integer[] randomBalls(int ballColor){
		// Draws distinct numbers with the shared random and redraws repeats: two blue from 1 to 12
		// or five red from 1 to 35, returned in draw order, unsorted. Any other color returns
		// null.
		if(ballColor == Color.BLUE){
			List<Integer> lstBlueballs = new ArrayList<Integer>();
			int ball = random.nextInt(12) + 1;
			while(lstBlueballs.size() < 2){
				if(!lstBlueballs.contains(ball)){
					lstBlueballs.add(ball);
				}
				ball = random.nextInt(12) + 1;
			}
			return lstBlueballs.toArray(new Integer[0]);
		} else if(ballColor == Color.RED){
			List<Integer> lstRedballs = new ArrayList<Integer>();
			int ball = random.nextInt(35) + 1;
			while(lstRedballs.size() < 5){
				if(!lstRedballs.contains(ball)){
					lstRedballs.add(ball);
				}
				ball = random.nextInt(35) + 1;
			}
			return lstRedballs.toArray(new Integer[0]);
		}
		return null;
	}
    
    public static int computePlanCount(int redCount, int blueCount){
    	// Number of single tickets in a plain multiple plan: 6 red and 3 blue give C(6, 5) * C(3,
    	// 2) = 6 * 3 = 18. Each factor is cast to int before the multiplication.
    	int planCount = (int) C(redCount, 5) * (int) C(blueCount, 2);
    	return planCount;
    }
    
    public static int computeBetCount(int redDanCount, int redTuoCount, int blueDanCount, int blueTuoCount){
    	// Applies the same validity rules as the dan-tuo scoring overload and returns 0 for any
    	// plan they reject or for a plan with no dan ball. The red factor passes redTuoCount with
    	// 5 when there is no red dan, or with 5 minus the red dan count otherwise, to
    	// AlgorithmicUtils.C. The blue factor passes blueTuoCount with 1 when a blue dan exists,
    	// or with 2 when none does.
    	int betCount = 0;
    	if(redDanCount >= 1 || blueDanCount >= 1){
    		if(redDanCount < 1){
    			if(redTuoCount < 5 || (blueDanCount+blueTuoCount) < 3){
    			} else {
    				betCount = (int) AlgorithmicUtils.C(redTuoCount, 5) * (int) AlgorithmicUtils.C(blueTuoCount, 1);
    			}
    		} else if (blueDanCount < 1) {
    			if((redDanCount+redTuoCount) < 6 || blueTuoCount < 2){
    			} else {
    				betCount = (int) AlgorithmicUtils.C(redTuoCount, 5-redDanCount) * (int) AlgorithmicUtils.C(blueTuoCount, 2);
    			}
    		} else {
    			if((redDanCount+redTuoCount) < 6 || (blueDanCount+blueTuoCount) < 3){
    			} else {
    				betCount = (int) AlgorithmicUtils.C(redTuoCount, 5-redDanCount) * (int) AlgorithmicUtils.C(blueTuoCount, 1);
    			}
    		}
    	}
    	return betCount;
    }
    
    public static void tryAddToLotteryCart(Activity activity, List<? extends Plan> plans){
		// Nothing happens for a null or empty list.
		if(plans == null || plans.isEmpty()){
			return;
		}
		List<Plan> plansInCart = PlanInCart.getPlans();
		// The cart holds at most 90 plans; at that size a toast with the limit is shown and
		// nothing is added, however many plans were passed.
		if(plansInCart != null && plansInCart.size() >= 90){
			AndroidUtils.Toast(activity.getString(R.string.page_cart_buy_invalid_too_many_plans, 90));
			return;
		}
		// Only plans not already in the cart are sent; when all of them are duplicates, a toast is
		// shown instead of opening the cart.
		ArrayList<Plan> list = PlanInCart.filterPlansAleadyInCart(plans);
		if(list.isEmpty()){
			AndroidUtils.Toast(R.string.page_cart_plan_already_exists);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.os.soft.lotterynew.plansToAdd", list);
		Intent intent = new Intent();
		intent.setClass(activity, ContentCartActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP returns to a cart activity already in the task, closing the
		// activities above it, instead of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		// Shown after the cart is started, when some but not all plans were filtered out as
		// duplicates.
		if(list.size() < plans.size()){
			AndroidUtils.Toast(R.string.page_cart_plans_partially_exists);
		}
    }
    
    public static void tryAddPlanToCart(Activity activity, Plan plan){
    	// Single-plan version: the same 90-plan limit applies, but the duplicate test is
    	// isPlanAlreadyInCartDan on the plan's details and nothing is filtered, so the plan is
    	// either sent alone or rejected.
    	List<Plan> plansInCart = PlanInCart.getPlans();
		if(plansInCart != null && plansInCart.size() >= 90){
			AndroidUtils.Toast(activity.getString(R.string.page_cart_buy_invalid_too_many_plans, 90));
			return;
		}
		if(PlanInCart.isPlanAlreadyInCartDan(plan.getPlanDetails())){
			AndroidUtils.Toast(R.string.page_cart_plan_already_exists);
			return;
		}
    	ArrayList<Plan> plans = new ArrayList<Plan>();
    	plans.add(plan);
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.os.soft.lotterynew.plansToAdd", plans);
		Intent intent = new Intent();
		intent.setClass(activity, ContentCartActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		activity.startActivity(intent);
    }
    
    public static void jumpToManunalDanTuo(Activity activity, Plan plan){
    	if(plan == null || plan.getPlanDetails() == null){
    		return;
    	}
    	List<PlanDetail> planDetails = plan.getPlanDetails();
    	// A single dan ball anywhere in the plan sends it to the dan-tuo editor, which also gets
    	// isShowTitle set; otherwise the manual-choice editor gets the plan alone.
    	boolean isDantuoActivity = false;
    	for (PlanDetail planDetail : planDetails) {
			if(planDetail.isDan()){
				isDantuoActivity = true;
				break;
			}
		}
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
    	if(isDantuoActivity){
    		intent.setClass(activity, ContentDanTuoActivity.class);
    		bundle.putSerializable("plan", plan);
    		bundle.putBoolean("isShowTitle", true);
    	} else {
    		intent.setClass(activity, ContentManualChoiceActivity.class);
    		bundle.putSerializable("plan", plan);
    	}
    	intent.putExtras(bundle);
    	activity.startActivity(intent);
    }
    
    public static void updatePlanInCart(Activity activity, Plan plan){
    	Bundle bundle = new Bundle();
    	// Sends the plan under planToUpdate, a different key from the plansToAdd used by the add
    	// methods, with the same CLEAR_TOP navigation.
    	bundle.putSerializable("com.os.soft.lotterynew.planToUpdate", plan);
    	Intent intent = new Intent();
    	intent.setClass(activity, ContentCartActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.putExtras(bundle);
    	activity.startActivity(intent);
    }
    
    public static boolean isPlanInPlans(List<PlanDetail> planNumbers, List<Plan> plans){
    	// Null or empty input on either side returns false.
    	if(planNumbers == null || planNumbers.isEmpty() ||
    			plans == null || plans.isEmpty()){
    		return false;
    	}
    	// This list and each candidate's details both pass through LayoutUtils.sortBalls before
    	// they are joined, so the match depends on that call ordering equal sets the same way.
    	// Each color becomes a string such as 3,8,15,22,30, with a trailing comma, and a plan
    	// matches only when both color strings are equal.
    	LayoutUtils.sortBalls(planNumbers);
    	StringBuffer reds = new StringBuffer();
    	StringBuffer blues = new StringBuffer();
    	getRedsAndBlues(planNumbers, reds, blues);
    	for (Plan plan : plans) {
    		if(plan.getPlanDetails() == null || plan.getPlanDetails().isEmpty()){
    			continue;
    		}
    		LayoutUtils.sortBalls(plan.getPlanDetails());
    		StringBuffer existedReds = new StringBuffer();
    		StringBuffer existedBlues = new StringBuffer();
			getRedsAndBlues(plan.getPlanDetails(), existedReds, existedBlues);
			if(existedReds.length() == reds.length() && existedBlues.length() == blues.length() &&
					reds.toString().equals(existedReds.toString()) &&
					blues.toString().equals(existedBlues.toString())){
				return true;
			}
		}
		return false;
    }
    
    public static boolean isPlanInPlanDans(List<PlanDetail> planNumbers, List<Plan> plans){
    	if(planNumbers == null || planNumbers.isEmpty() ||
    			plans == null || plans.isEmpty()){
    		return false;
    	}
    	LayoutUtils.sortBalls(planNumbers);
    	// Like isPlanInPlans, but red and blue are each split into dan and tuo strings, so the
    	// same numbers with a different dan choice do not match.
    	StringBuffer redtuos = new StringBuffer();
    	StringBuffer bluetuos = new StringBuffer();
    	StringBuffer reddans = new StringBuffer();
    	StringBuffer bluedans = new StringBuffer();
    	getRedsAndBlues(planNumbers, reddans, bluedans, redtuos, bluetuos);
    	for (Plan plan : plans) {
    		if(plan.getPlanDetails() == null || plan.getPlanDetails().isEmpty()){
    			continue;
    		}
    		LayoutUtils.sortBalls(plan.getPlanDetails());
    		StringBuffer existedRedDans = new StringBuffer();
    		StringBuffer existedBlueDans = new StringBuffer();
    		StringBuffer existedRedTuos = new StringBuffer();
    		StringBuffer existedBlueTuos = new StringBuffer();
    		getRedsAndBlues(plan.getPlanDetails(), existedRedDans, existedBlueDans, existedRedTuos, existedBlueTuos);
			if(existedRedDans.length() == reddans.length() && existedBlueDans.length() == bluedans.length() &&
					existedRedTuos.length() == redtuos.length() && existedBlueTuos.length() == bluetuos.length() &&
					reddans.toString().equals(existedRedDans.toString()) &&
					bluedans.toString().equals(existedBlueDans.toString()) &&
					redtuos.toString().equals(existedRedTuos.toString()) &&
					bluetuos.toString().equals(existedBlueTuos.toString())){
				return true;
			}
		}
		return false;
    }
    
    private static void getRedsAndBlues(List<PlanDetail> planNumbers, StringBuffer reds, StringBuffer blues){
    	// Appends each number, followed by a comma, to the buffer for its color, matched
    	// case-insensitively; other colors are skipped. Output order follows the list, which is
    	// why callers sort first.
    	for (PlanDetail planNumber : planNumbers) {
			if("red".equalsIgnoreCase(planNumber.getColor())){
				reds.append(planNumber.getNumber());
				reds.append((','));
			} else if ("blue".equalsIgnoreCase(planNumber.getColor())){
				blues.append(planNumber.getNumber());
				blues.append(',');
			}
		}
    }
    
    private static void getRedsAndBlues(List<PlanDetail> planNumbers, StringBuffer reddans, StringBuffer bluedans,
    		StringBuffer redtuos, StringBuffer bluetuos){
    	// Four-way version: color picks red or blue, and isDan picks the dan or tuo buffer.
    	for (PlanDetail planNumber : planNumbers) {
			if("red".equalsIgnoreCase(planNumber.getColor())){
				if(planNumber.isDan()){
					reddans.append(planNumber.getNumber());
					reddans.append(',');
				} else {
					redtuos.append(planNumber.getNumber());
					redtuos.append(',');
				}
			} else if ("blue".equalsIgnoreCase(planNumber.getColor())){
				if(planNumber.isDan()){
					bluedans.append(planNumber.getNumber());
					bluedans.append(',');
				} else {
					bluetuos.append(planNumber.getNumber());
					bluetuos.append(',');
				}
			}
		}
    }
	
	public static String awardChinese(long award){
		// Values of up to five characters are returned as digits. Longer ones keep their first two
		// characters plus a unit chosen by length: 6 characters use the first unit, so 123456
		// gives 12 with that unit, and 7 characters use the next, ten times larger. 14 or more
		// characters give a fixed phrase, and an empty string comes back when
		// AlgorithmicUtils.isEmpty reports award empty.
		String resultString = "";
		if(!AlgorithmicUtils.isEmpty(award)){
			char[] awardChar = String.valueOf(award).toCharArray();
			String[] unitArrayStrings = new String[]{"万","十万","百万","千万","亿","十亿","百亿","千亿","万亿"};
			if(awardChar.length > 5){
				resultString = new StringBuilder().append(awardChar[0]).append(awardChar[1]).toString();
				if(awardChar.length < 14){
					resultString = new StringBuilder().append(resultString).append(unitArrayStrings[awardChar.length-6]).toString();
				} else {
					resultString = "老鼻子钱了";
				}
			} else {
				resultString = String.valueOf(awardChar);
			}
		}
		return resultString;
	}
	
	/**
	 * <p>截取指定长度的字符串
	 * <p>如果相等或长度不够，在后面拼接 ..了解更多请点击
	 * <p>如果过长，在后面拼接 ..了解更多请点击
	 */
	public static String subStringLength(String content, int length) {
		// The suffix is appended even when content is short enough, and a negative length throws
		// StringIndexOutOfBoundsException from substring for any non-empty content.
		String moreString = "..了解更多请点击";
		if (AlgorithmicUtils.isEmpty(content)) {
			return "";
		}
		if (content.length() <= length) {
			return new StringBuilder().append(content).append(moreString).toString();
		}
		return new StringBuilder().append(content.substring(0, length)).append(moreString).toString();
	}
	
	/**
	 * <p>截取指定长度的字符串
	 * <p>如果相等或长度不够，就是它本身
	 * <p>如果过长，截取字符串
	 */
	public static String subStringNoMore(String content, int length) {
		// Same cut as subStringLength without a suffix: content up to length is returned
		// unchanged, and longer content is cut to its first length characters.
		String moreString = "";
		if (AlgorithmicUtils.isEmpty(content)) {
			return moreString;
		}
		if (content.length() <= length) {
			return content;
		}
		return content.substring(0, length);
	}
	
	public static String formatScore(float score) {
		// Two decimal places with a minimum width of 3; Locale.CHINA gives a period as the decimal
		// mark, so 71.5 becomes 71.50 and 5 becomes 5.00.
		return String.format(Locale.CHINA, "%1$3.2f", score);
	}
}

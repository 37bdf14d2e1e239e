/*
 * Builds a composite forecast by sampling from a pool of red and blue numbers taken from the
 * shared history Association: numbers with the highest occurrence, numbers with the longest
 * omission, random picks and one number from the latest draw. The pool is built on the first call
 * and then reused, so each later call only samples 5 red and 2 blue numbers from it. Before
 * sampling, each call waits until the composite counter drops below the smaller of the conclude
 * and nature counters, which keeps composite progress behind the other two tasks.
 */
package com.os.soft.superlotto.tasks;

import android.graphics.Color;
import android.util.Log;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.os.soft.superlotto.activities.ContentForecastActivity;
import com.os.soft.superlotto.beans.Association;
import com.os.soft.superlotto.beans.BlueBall;
import com.os.soft.superlotto.beans.Chromosome;
import com.os.soft.superlotto.beans.ForecastParams;
import com.os.soft.superlotto.beans.GenoModel;
import com.os.soft.superlotto.beans.RedBall;
import com.os.soft.superlotto.utils.LotteryUtils;

import java.util.ArrayList;

public class ForecastCompositeTask extends BaseForecastTask {
	
	/**
	 * The pool lives as long as the task and is filled once.
	 */
	private ArrayList<RedBall> redballs = null;
	private ArrayList<BlueBall> blueBalls = null;

	public ForecastCompositeTask(int period, ForecastParams params, ContentForecastActivity activity) {
		super(Msg_Update_Composite, period, params, activity);
		this.setName("综合法则预测线程");
		redballs = new ArrayList<RedBall>();
		blueBalls = new ArrayList<BlueBall>();
	}

	@Override
	protected Chromosome getNextResult(int associationCount) {
		Association data = LotteryUtils.getHistoryAssociation();
		if(data == null || data.size() == 0){
			Log.e("PelrimexAndroidCommon", "无法进行综合预测，历史数据为空！！");
			return null;
		}
		// idx caps the wait at about 101 sleeps of 20 ms, so the task proceeds even if the other
		// two stall or finish. For example, with conclude 30, nature 28 and composite 28, it waits
		// until nature reaches 29.
		int idx = 0;
		int min = AlgorithmicUtils.getMin(new Integer[]{forecastCountConclude, forecastCountNature});
		while(forecastCountComposite >= min){
			try{
				Thread.sleep(20);
				idx++;
				if(idx > 100) break;
			}catch(InterruptedException ex){}
			min = AlgorithmicUtils.getMin(new Integer[]{forecastCountConclude, forecastCountNature});
		}
		// The pool is rebuilt only when one of its lists is empty, which in practice means on the
		// first call.
		if(redballs.size() <= 0 || blueBalls.size() <= 0){
			redballs.clear();
			blueBalls.clear();
			GenoModel gm = data.getModel();
			int redCount = 0;
			int blueCount = 0;
			// Counts are walked downward from the maximum, scanning numbers 1..35 at each level
			// until 4 new balls are added. For example, if the maximum is 9 and three balls have
			// 9, it adds those three and then the first ball found at 8.
			int count = gm.getMaxOccurrence(Color.RED);
			// 添加出现频率最高的红球
			while(redCount < 4){
				for(int i = 1; i <= 35; i++){
					if(count == gm.getOccurrence(Color.RED, i)){
						if(!redballContains(i)){
							redballs.add(new RedBall(i));
							redCount ++;
						}
						if(redCount >= 4) break;
					}
				}
				count--;
			}
			
			// 添加出现频率最高的蓝色球
			count = gm.getMaxOccurrence(Color.BLUE);
			while(blueCount < 1){
				for(int i = 1; i <=12; i++){
					if(count == gm.getOccurrence(Color.BLUE, i)){
						if(!blueballContains(i)){
							blueBalls.add(new BlueBall(i));
							blueCount ++;
						}
						if(blueCount >= 1) break;
					}
				}
				count--;
			}
			
			// 添加遗漏长度最大的红球
			redCount = 0;
			blueCount = 0;
			count = gm.getMaxOmitted(Color.RED);
			// Unlike the occurrence pass, redCount rises for a match even when the number is
			// already pooled, so this pass adds at most 4 new numbers and fewer when they overlap.
			while(redCount < 4){
				for(int i = 1; i <= 35; i++){
					if(count == gm.getOmitted(Color.RED, i)){
						if(!redballContains(i)){
							redballs.add(new RedBall(i));
						}
						redCount ++;
						if(redCount >= 4) break;
					}
				}
				count--;
			}
			
			// 添加遗漏长度最大的蓝色球
			count = gm.getMaxOmitted(Color.BLUE);
			while(blueCount < 1){
				for(int i = 1; i <=12; i++){
					if(count == gm.getOmitted(Color.BLUE, i)){
						if(!blueballContains(i)){
							blueBalls.add(new BlueBall(i));
							blueCount ++;
						}
						if(blueCount >= 1) break;
					}
				}
				count--;
			}
			
			// 随机出4个红球、1个蓝球
			redCount = 0;
			blueCount = 0;
			// Random draws are retried until 4 numbers not yet in the pool (1..35) are added; the
			// blue draw below does the same for 1 number in 1..12.
			while(redCount < 4){
				int tmp = 1 + rand.nextInt(35);
				if(!redballContains(tmp)){
					redballs.add(new RedBall(tmp));
					redCount ++;
				}
			}
			
			while(blueCount < 1){
				int tmp = 1 + rand.nextInt(12);
				if(!blueballContains(tmp)){
					blueBalls.add(new BlueBall(tmp));
					blueCount ++;
				}
			}
			
			Chromosome latest = data.getLatestChromosome();
			// 从最近一期开奖号码中截获一个数字添加到集合中
			RedBall rb = latest.getRedBalls().get(rand.nextInt(5));
			if(!redballContains(rb.getNumber())){
				redballs.add(rb);
			}
			BlueBall bb = latest.getBlueBalls().get(rand.nextInt(2));
			if(!blueballContains(bb.getNumber())){
				blueBalls.add(bb);
			}
		}
		// Numbers are drawn at random from the pool until the chromosome holds 5 red and 2 blue
		// balls.
		Chromosome retValue = new Chromosome();
		int tmp = 0;
		while(retValue.getRedBalls().size() < 5){
			tmp = redballs.get(rand.nextInt(redballs.size())).getNumber();
			retValue.addRedBall(tmp);
		}
		while(retValue.getBlueBalls().size() < 2){
			tmp = blueBalls.get(rand.nextInt(blueBalls.size())).getNumber();
			retValue.addBlueBall(tmp);
		}
		return retValue;
	}
	
	/**
	 * A number of 0 counts as already present, so it is never added to the pool.
	 */
	private boolean redballContains(int number){
		if(number == 0){
			return true;
		}
		for(RedBall redball : redballs){
			if(redball.getNumber() == number){
				return true;
			}
		}
		return false;
	}
	
	private boolean blueballContains(int number){
		if(number == 0){
			return true;
		}
		for(BlueBall ball : blueBalls){
			if(ball.getNumber() == number){
				return true;
			}
		}
		return false;
	}
}

/*
 * Produces the nature-type forecast by evolving an Association one generation per call through
 * LotteryUtils.getNextAssociation, using the params' mutation and crossover rates, and returns its
 * best chromosome. The first call seeds the association from the shared history, and each later
 * call continues from the previous generation.
 */
package com.os.soft.superlotto.tasks;

import android.util.Log;

import com.os.soft.superlotto.activities.ContentForecastActivity;
import com.os.soft.superlotto.beans.Association;
import com.os.soft.superlotto.beans.Chromosome;
import com.os.soft.superlotto.beans.ForecastParams;
import com.os.soft.superlotto.utils.LotteryUtils;

public class ForecastNatureTask extends BaseForecastTask {
	
	private Association natureAssociation = null;

	public ForecastNatureTask(int period, ForecastParams params, ContentForecastActivity activity) {
		super(Msg_Update_Nature, period, params, activity);
		this.setName("自然法则预测线程");
	}

	@Override
	protected Chromosome getNextResult(int associationSize) {
		Association data = LotteryUtils.getHistoryAssociation();
		if(data == null || data.size() == 0){
			Log.e("PelrimexAndroidCommon", "无法进行自然法则预测，历史数据为空！！");
			return null;
		}
		if(this.natureAssociation == null){
			natureAssociation = data;
		}
		this.natureAssociation = LotteryUtils.getNextAssociation(this.natureAssociation,
				Msg_Update_Nature,
				associationSize, 
				this.params.getMutateRate(), 
				this.params.getCrossRate());
		// An empty or null generation falls back to Chromosome("random"), so run still has a
		// result to report.
		if(this.natureAssociation == null || this.natureAssociation.size() == 0){
			return new Chromosome("random");
		}else{
			return this.natureAssociation.getBestChromosome();
		}
	}

}

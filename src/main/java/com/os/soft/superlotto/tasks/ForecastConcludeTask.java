/*
 * Produces the conclude-type forecast by evolving an Association one generation per call through
 * LotteryUtils.getNextAssociation, using the params' mutation and crossover rates, and returns its
 * best chromosome. The first call seeds the association from the shared history, and later calls
 * continue from the previous generation.
 */
package com.os.soft.superlotto.tasks;

import android.util.Log;

import com.os.soft.superlotto.activities.ContentForecastActivity;
import com.os.soft.superlotto.beans.Association;
import com.os.soft.superlotto.beans.Chromosome;
import com.os.soft.superlotto.beans.ForecastParams;
import com.os.soft.superlotto.utils.LotteryUtils;

public class ForecastConcludeTask extends BaseForecastTask {
	
	private Association concludeAssociation = null;

	public ForecastConcludeTask(int period, ForecastParams params, ContentForecastActivity activity) {
		super(Msg_Update_Conclude, period, params, activity);
		this.setName("归纳法则预测线程");
	}

	@Override
	protected Chromosome getNextResult(int associationSize) {
		Association data = LotteryUtils.getHistoryAssociation();
		if(data == null || data.size() == 0){
			Log.e("PelrimexAndroidCommon", "无法进行归纳法则预测，历史数据为空！！");
			return null;
		}
		if(this.concludeAssociation == null){
			concludeAssociation = data;
		}
		this.concludeAssociation = LotteryUtils.getNextAssociation(this.concludeAssociation,
				Msg_Update_Conclude,
				associationSize, 
				this.params.getMutateRate(), 
				this.params.getCrossRate());
		// An empty or null generation falls back to Chromosome("random"), so run still has a
		// result to report.
		if(this.concludeAssociation == null || this.concludeAssociation.size() == 0){
			return new Chromosome("random");
		}else{
			return this.concludeAssociation.getBestChromosome();
		}
	}

}

/*
 * Holds eight float measures of a lottery red-ball selection. getHistoricalBasis copies them from
 * the standard of the history association. computeScoreBasis computes each one from a given
 * red-ball array through LotteryUtils, using the latest historical draw for the minus-one and
 * repeat measures, which compare the selection with the previous result.
 */
package com.os.soft.superlotto.utils;

import com.os.soft.superlotto.beans.Association;
import com.os.soft.superlotto.beans.Chromosome;
import com.os.soft.superlotto.beans.ChromosomeStandard;

/**
 * 记录了彩票Chromosome属性定义的极差的对象。
 * 
 */
public class LotteryScoreBasis {

	/**
	 * 记录均值的极差。
	 */
	public float average = 0;
	/**
	 * 记录连号个数的极差。
	 */
	public float continuous = 0;
	/**
	 * 记录区间比的极差。
	 */
	public float interval = 0;

	/**
	 * 记录-1同尾的极差。
	 */
	public float minusOne = 0;

	/**
	 * 记录奇数个数的极差。
	 */
	public float oddCount = 0;

	/**
	 * 记录重号个数的极差。
	 */
	public float repeatLast = 0;

	/**
	 * 记录跨度的极差。
	 */
	public float span = 0;

	/**
	 * 记录和值的极差。
	 */
	public float sum = 0;

	/**
	 * 仅仅返回历史数据定义的极差。
	 * 
	 * @return
	 */
	public static LotteryScoreBasis getHistoricalBasis() {
		// Requires a loaded history association; the standard's values are then copied field for
		// field.
		Association historyData = LotteryUtils.getHistoryAssociation();
		ChromosomeStandard standard = historyData.getStandard();
		
		LotteryScoreBasis basis = new LotteryScoreBasis();
		basis.average = standard.getAverage();
		basis.continuous = standard.getContinuous();
		basis.interval = standard.getInterval();
		basis.minusOne = standard.getMinusOne();
		basis.oddCount = standard.getOddCount();
		basis.repeatLast = standard.getRepeatLast();
		basis.span = standard.getSpan();
		basis.sum = standard.getSum();

		return basis;
	}

	/**
	 * 规定好了一组彩球，需要计算这样一组彩球的评分基数。
	 * 
	 * @param newRedBalls
	 * @param newBlueBalls
	 * @return
	 */
	public static LotteryScoreBasis computeScoreBasis(Integer[] newRedBalls,
			Integer[] newBlueBalls) {
		LotteryScoreBasis basis = new LotteryScoreBasis();
		// 取历史数据，取不到数据的话，自行计算历史数据的性质
		Association historyData = LotteryUtils.getHistoryAssociation();
		ChromosomeStandard standard = null;
		// An absent or empty history falls back to a freshly initialised standard instead of the
		// historical one.
		if (historyData == null || historyData.size() == 0) {
			standard = new ChromosomeStandard();
			standard.initialOriginData();
		} else {
			standard = historyData.getStandard();
		}
		// latestOne is the previous draw that minusOne and repeatLast are measured against.
		Chromosome latestOne = historyData.getLatestChromosome();

		basis.average = LotteryUtils.computeAvg(newRedBalls);

		basis.continuous = LotteryUtils.computeContinuous(newRedBalls);

		basis.interval = LotteryUtils.computeInterval(newRedBalls);

		basis.minusOne = LotteryUtils.computeMinusOne(newRedBalls, latestOne);

		basis.oddCount = LotteryUtils.computeOdd(newRedBalls);

		basis.repeatLast = LotteryUtils.computeRepeat(newRedBalls, latestOne);

		basis.span = LotteryUtils.computeSpan(newRedBalls);

		basis.sum = LotteryUtils.computeSum(newRedBalls);

		return basis;
	}
}

/*
 * Holds eight float reference values for the statistics Chromosome computes (sum, average,
 * continuous, interval, minusOne, oddCount, repeatLast, span), exposed through plain getters and
 * setters. initialOriginData fills them with preset constants unless average and sum already look
 * set. Floats allow fractional targets such as a continuous value of about 1.09, which
 * Chromosome's integer counts cannot express.
 */
package com.os.soft.superlotto.beans;

/**
 * Has no counterpart for Chromosome's sameTail figure; every field starts at 0 until set.
 */
public class ChromosomeStandard {
	/** 染色体上每个彩球号码之和。 */
	private float sum = 0;   
	/** 染色体平均数。 */
	private float average = 0;        
	/** 染色体连号数，实际是个体前后号之差为1的个数，没有连号时为1。 */
	private float continuous = 0;       
	/** 染色体邻号数，实际是个体前后号之差为2的个数。 */
	private float interval = 0;
	/** 染色体距前数，是上一期号码比当前染色体号码大1的个体数量，没有时为1。 */
	private float minusOne = 0;
	/** 染色体上每个彩球号码的奇数个体数。 */
	private float oddCount = 0;              
	/** 染色体上每个彩球号码与上期相同的个体数。 */
	private float repeatLast = 0;
	/** 染色体跨度，也就是最大号码与最小号码之差。 */
	private float span = 0;
	
	/**
	 * 初始化模型基本参数值，在new出来后使用；仅当平均数或总和尚未设置时才进行初始化。
	 */
	public void initialOriginData() {
		// A new object has both at 0, so it is filled; if only sum was set, e.g. sum 100 with
		// average 0, all eight values, sum included, are still overwritten. Values are kept only
		// when average exceeds 0.01 and sum is at least 0.1.
		if (this.getAverage() <= 0.01 || this.getSum() < 0.1 ) {
			this.setAverage(16.474379f);
			this.setContinuous(1.0937042f);
			this.setInterval(0.8472914f);
			this.setMinusOne(1.1449487f);
			this.setOddCount(3.045388f);
			this.setRepeatLast(1.0834553f);
			this.setSpan(24.35139f);
			this.setSum(101.38068f);
		}
	}
	/**
	 * 获取染色体上每个彩球号码之和。
	 * 
	 * @return
	 */
	public float getSum() {
		return sum;
	}
	/**
	 * 设置染色体上每个彩球号码之和。
	 * 
	 * @param sum
	 */
	public void setSum(float sum) {
		this.sum = sum;
	}
	/**
	 * 获取染色体平均数。
	 * 
	 * @return
	 */
	public float getAverage() {
		return average;
	}
	/**
	 * 设置染色体平均数。
	 * 
	 * @param average
	 */
	public void setAverage(float average) {
		this.average = average;
	}
	/**
	 * 获取染色体连号数，实际是个体前后号之差为1的个数，没有连号时为1。
	 * 
	 * @return
	 */
	public float getContinuous() {
		return continuous;
	}
	/**
	 * 设置染色体连号数，实际是个体前后号之差为1的个数，没有连号时为1。
	 * 
	 * @param continuous
	 */
	public void setContinuous(float continuous) {
		this.continuous = continuous;
	}
	/**
	 * 获取染色体邻号数，实际是个体前后号之差为2的个数。
	 * 
	 * @return
	 */
	public float getInterval() {
		return interval;
	}
	/**
	 * 设置染色体邻号数，实际是个体前后号之差为2的个数。
	 * 
	 * @param interval
	 */
	public void setInterval(float interval) {
		this.interval = interval;
	}
	
	/**
	 * 获取染色体距前数，是上一期号码比当前染色体号码大1的个体数量，没有时为1。
	 * 
	 * @return
	 */
	public float getMinusOne() {
		return minusOne;
	}
	/**
	 * 设置染色体距前数，是上一期号码比当前染色体号码大1的个体数量，没有时为1。
	 * 
	 * @param minusOne
	 */
	public void setMinusOne(float minusOne) {
		this.minusOne = minusOne;
	}
	/**
	 * 获取染色体上每个彩球号码的奇数个体数。
	 * 
	 * @return
	 */
	public float getOddCount() {
		return oddCount;
	}
	/**
	 * 设置染色体上每个彩球号码的奇数个体数。
	 * 
	 * @param oddCount
	 */
	public void setOddCount(float oddCount) {
		this.oddCount = oddCount;
	}
	/**
	 * 获取染色体上每个彩球号码与上期相同的个体数。
	 * 
	 * @return
	 */
	public float getRepeatLast() {
		return repeatLast;
	}
	/**
	 * 设置染色体上每个彩球号码与上期相同的个体数。
	 * 
	 * @param repeatLast
	 */
	public void setRepeatLast(float repeatLast) {
		this.repeatLast = repeatLast;
	}
	/**
	 * 获取染色体跨度，也就是最大号码与最小号码之差。
	 * 
	 * @return
	 */
	public float getSpan() {
		return span;
	}
	/**
	 * 设置染色体跨度，也就是最大号码与最小号码之差。
	 * 
	 * @param span
	 */
	public void setSpan(float span) {
		this.span = span;
	}
}

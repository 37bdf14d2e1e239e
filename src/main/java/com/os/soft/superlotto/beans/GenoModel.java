/*
 * Keeps per-number counters for 35 red and 12 blue numbers in one 47-slot array: slots 0-34 hold
 * red 1-35 and slots 35-46 hold blue 1-12. Every accessor maps a color and a 1-based number to a
 * slot the same way. The occurrence and omission setters raise recompute so that the max and min
 * getters rescan the array. getReversModel derives a second model with copied counts and
 * transformed capacities.
 */
package com.os.soft.superlotto.beans;

import android.graphics.Color;

public class GenoModel {

	private GenoModel reversModel = null;
	private Model[] models = null;

	private int maxBlueOccurrence = 0;
	private int maxBlueOmitted = 0;
	private int maxRedOccurrence = 0;
	private int maxRedOmitted = 0;

	private int minBlueOccurrence = Integer.MAX_VALUE;
	private int minRedOccurrence = Integer.MAX_VALUE;

	/**
	 * While true, the max/min getters and getReversModel rebuild their values instead of reusing
	 * stored ones. The occurrence and omission mutators set it; setCapacity does not.
	 */
	private boolean recompute = true;

	/**
	 * 构造统计模型，包含35个红球和12个蓝球
	 */
	public GenoModel() {
		models = new Model[47];
		for (int i = 0; i < 35; i++) {
			models[i] = new Model();
			models[i].geno.setColor(Color.RED);
			models[i].geno.setNumber(i + 1);
		}

		for (int i = 0; i < 12; i++) {
			models[i + 35] = new Model();
			models[i + 35].geno.setColor(Color.BLUE);
			models[i + 35].geno.setNumber(i + 1);
		}
	}

	/**
	 * 添加一个统计出现次数
	 * 
	 * @param color
	 *            数字颜色
	 * @param number
	 *            数字
	 */
	public void addOccurrence(int color, int number) {
		// Blue numbers are shifted past the 35 red slots and the result is made 0-based, e.g. blue
		// 3 gives 3 + 35 - 1 = slot 37 and red 3 gives slot 2. Any color other than BLUE is
		// treated as red, and a result below 0 is clamped to slot 0. Valid input is red 1-35 or
		// blue 1-12.
		if (color == Color.BLUE) {
			number += 35;
		}
		number--;// 注意，数组中是从0开始的，而获取的数字最小是从1开始的
		number = number < 0 ? 0 : number;
		models[number].occurrence++;

		recompute = true;
	}

	public void addOmitted(int color, int number) {
		if (color == Color.BLUE) {
			number += 35;
		}
		number--;// 注意，数组中是从0开始的，而获取的数字最小是从1开始的
		number = number < 0 ? 0 : number;
		models[number].omitted++;

		recompute = true;
	}

	public void setOccurrence(int color, int number, int occurrence) {
		if (color == Color.BLUE) {
			number += 35;
		}
		number--;// 注意，数组中是从0开始的，而获取的数字最小是从1开始的
		number = number < 0 ? 0 : number;
		models[number].occurrence = occurrence;

		recompute = true;
	}

	public void setOmitted(int color, int number, int omitted) {
		if (color == Color.BLUE) {
			number += 35;
		}
		number--;// 注意，数组中是从0开始的，而获取的数字最小是从1开始的
		number = number < 0 ? 0 : number;
		models[number].omitted = omitted;

		recompute = true;
	}

	/**
	 * 计算红球和蓝球出现的最大与最小次数
	 */
	private void generalMaxOccurrence() {
		minRedOccurrence = Integer.MAX_VALUE;
		minBlueOccurrence = Integer.MAX_VALUE;

		for (int i = 0; i < 35; i++) {
			maxRedOccurrence = maxRedOccurrence > models[i].occurrence ? maxRedOccurrence : models[i].occurrence;
			minRedOccurrence = minRedOccurrence < models[i].occurrence ? minRedOccurrence : models[i].occurrence;
		}

		for (int i = 0; i < 12; i++) {
			maxBlueOccurrence = maxBlueOccurrence > models[i + 35].occurrence ? maxBlueOccurrence
					: models[i + 35].occurrence;
			minBlueOccurrence = minBlueOccurrence < models[i + 35].occurrence ? minBlueOccurrence
					: models[i + 35].occurrence;
		}
	}

	/**
	 * 计算红球和蓝球的最大遗漏
	 */
	private void generalMaxOmitted() {
		maxRedOmitted = 0;
		maxBlueOmitted = 0;

		for (int i = 0; i < 35; i++) {
			maxRedOmitted = maxRedOmitted > models[i].omitted ? maxRedOmitted : models[i].omitted;
		}

		for (int i = 0; i < 12; i++) {
			maxBlueOmitted = maxBlueOmitted > models[i + 35].omitted ? maxBlueOmitted : models[i + 35].omitted;
		}
	}

	public int getOccurrence(int color, int number) {
		if (color == Color.BLUE) {
			number += 35;
		}
		number--;// 注意，数组中是从0开始的，而获取的数字最小是从1开始的
		number = number < 0 ? 0 : number;
		return models[number].occurrence;
	}

	public int getOmitted(int color, int number) {
		if (color == Color.BLUE) {
			number += 35;
		}
		number--;// 注意，数组中是从0开始的，而获取的数字最小是从1开始的
		number = number < 0 ? 0 : number;
		return models[number].omitted;
	}

	public int getMaxOccurrence(int color) {
		if (recompute) {
			generalMaxOccurrence();
		}

		// Any color other than RED or BLUE returns -1.
		return color == Color.RED ? maxRedOccurrence : color == Color.BLUE ? maxBlueOccurrence : -1;
	}

	public int getMinOccurrence(int color) {
		if (recompute) {
			generalMaxOccurrence();
		}

		return color == Color.RED ? minRedOccurrence : color == Color.BLUE ? minBlueOccurrence : -1;
	}

	public int getMaxOmitted(int color) {
		if (recompute) {
			generalMaxOmitted();
		}

		return color == Color.RED ? maxRedOmitted : color == Color.BLUE ? maxBlueOmitted : -1;
	}

	/**
	 * 获取到达该期的总期数
	 */
	public int getTotalPeriods() {
		// Sums occurrences over all 47 slots and divides by 7 with integer division, e.g. a total
		// of 73 gives 10.
		if (models == null || models.length == 0) {
			return 0;
		}

		int count = 0;
		for (Model model : models) {
			count += model.occurrence;
		}

		// 因为统计模型中这些值都是一注号码的发生情况
		return count / 7;
	}

	/**
	 * 设置号码的出现概率
	 */
	public void setCapacity(int color, int number, float capacity) {
		if (color == Color.BLUE) {
			number += 35;
		}
		number--;// 注意，数组中是从0开始的，而获取的数字最小是从1开始的
		number = number < 0 ? 0 : number;
		models[number].capacity = capacity;
	}

	/**
	 * 获取号码的出现概率
	 */
	public float getCapacity(int color, int number) {
		if (color == Color.BLUE) {
			number += 35;
		}
		number--;// 注意，数组中是从0开始的，而获取的数字最小是从1开始的
		number = number < 0 ? 0 : number;

		return models[number].capacity;

	}

	/**
	 * 得到反向统计模型
	 */
	public GenoModel getReversModel() {
		// The derived model is cached and reused only while a copy exists and recompute is false.
		// Occurrence and omission are copied per number. Red capacity becomes 5 * (1 - c) / 30 and
		// blue capacity becomes 2 * (1 - c) / 10, e.g. red c = 0.2 gives 0.1333 and blue c = 0.5
		// gives 0.1.
		if (reversModel == null || recompute) {
			reversModel = new GenoModel();

			for (int i = 1; i <= 35; i++) {
				reversModel.setOccurrence(Color.RED, i, models[i - 1].occurrence);
				reversModel.setOmitted(Color.RED, i, models[i - 1].omitted);
				float oldCapacity = models[i - 1].capacity;
				float newCapacity = 5 * (1 - oldCapacity) / 30;
				reversModel.setCapacity(Color.RED, i, newCapacity);
			}

			for (int i = 1; i <= 12; i++) {
				reversModel.setOccurrence(Color.BLUE, i, models[i + 34].occurrence);
				reversModel.setOmitted(Color.BLUE, i, models[i + 34].omitted);
				float oldCapacity = models[i + 34].capacity;
				float newCapacity = 2 * (1 - oldCapacity) / 10;
				reversModel.setCapacity(Color.BLUE, i, newCapacity);
			}

		}

		return reversModel;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Emits one line per slot in array order, reds first, then blues.
		for (Model model : models) {
			sb.append("O:").append(model.occurrence).append(",M:").append(model.omitted).append(",C:")
					.append(model.capacity).append("\r\n");
		}

		return sb.toString();
	}

	/**
	 * One counter slot; geno holds the color and number fixed by the GenoModel constructor.
	 */
	static class Model {
		final Geno geno;
		int occurrence;
		int omitted;
		float capacity;

		public Model() {
			occurrence = 0;
			omitted = 0;
			capacity = 0;
			geno = new Geno();
		}

	}
}

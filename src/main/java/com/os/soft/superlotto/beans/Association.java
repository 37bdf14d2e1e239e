/*
 * Holds a set of Chromosome draws and derives cached statistics from them: the period range, the
 * latest draw, a per-field mean (ChromosomeStandard), the member whose score is closest to the
 * latest draw's, and a GenoModel of per-number occurrences and omissions. addChromosome raises two
 * dirty flags. getModel clears modelChanged, but only getBestChromosome clears assoChanged, so the
 * period, latest and standard caches recompute on every call until that method runs. getModel also
 * reorders the shared list in place through getLstChromosomes.
 */
package com.os.soft.superlotto.beans;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

public class Association {

	/**
	 * This association's own latest chromosome: a population built from the history keeps the history's last
	 * draw apart from its candidates.
	 */
	private Chromosome latestChromosome = null;

	private ChromosomeStandard standard = null;

	private Chromosome bestChromosome = null;

	private ArrayList<Chromosome> lstChromosomes = new ArrayList<Chromosome>();

	private GenoModel model = null;

	private boolean assoChanged = false;

	private boolean modelChanged = false;

	/**
	 * True only when the constructor received a non-null latest draw; it stops getLatestChromosome
	 * from replacing that draw with the highest-period member.
	 */
	private boolean latestGiven = false;

	/**
	 * The sentinels 0 and Integer.MAX_VALUE mean "not computed yet", so an empty list, or a real
	 * maximum of 0, is recomputed on every call.
	 */
	private int maxPeriod = 0;

	private int minPeriod = Integer.MAX_VALUE;

	public Association() {
	}

	public Association(Chromosome latest) {
		this.latestChromosome = latest;
		this.latestGiven = latest != null;
	}

	/**
	 * 从该模型数据中随机获取一条染色体实体
	 */
	public Chromosome getRandomOne() {
		// Returns null when the list is empty; otherwise returns a uniformly chosen member, using
		// a new Random on each call.
		int index = -1;
		Chromosome entity = null;
		if (lstChromosomes.size() > 0) {
			Random random = new Random();
			index = random.nextInt(lstChromosomes.size());
			entity = lstChromosomes.get(index);
		}
		return entity;
	}

	public int size() {
		if (lstChromosomes == null) {
			lstChromosomes = new ArrayList<Chromosome>();
		}
		return lstChromosomes.size();
	}

	public int getMaxPeriod() {
		if (maxPeriod == 0 || assoChanged) {
			int max = 0;
			for (Chromosome chro : lstChromosomes) {
				if (chro.getPeriod() > max) {
					max = chro.getPeriod();
				}
			}
			maxPeriod = max;
		}

		return maxPeriod;
	}

	public int getMinPeriod() {
		// An empty list leaves the result at Integer.MAX_VALUE, while getMaxPeriod gives 0 in that
		// case.
		if (minPeriod == Integer.MAX_VALUE || assoChanged) {
			int min = Integer.MAX_VALUE;
			for (Chromosome chro : lstChromosomes) {
				if (chro.getPeriod() < min) {
					min = chro.getPeriod();
				}
			}
			minPeriod = min;
		}

		return minPeriod;
	}

	public Chromosome getChromeByPeriod(int period) {
		Chromosome chro = null;
		// Returns the first match in list order, or null when no member has that period.
		for (Chromosome child : lstChromosomes) {
			if (child.getPeriod() == period) {
				chro = child;
				break;
			}
		}
		return chro;
	}

	public void addChromosome(Chromosome entity) {
		synchronized (lstChromosomes) {
			// Invalid entities are dropped, but both flags are still set, so the caches rebuild
			// anyway.
			if (entity.isValid()) {
				lstChromosomes.add(entity);
			}
			assoChanged = true;
			modelChanged = true;
		}
	}

	public Chromosome getLatestChromosome() {
		// setLatestChromosome does not touch latestGiven, so a value set that way is replaced by
		// the highest-period member after the next add, unless the constructor supplied one.
		if (latestChromosome == null || (assoChanged && !latestGiven)) {
			latestChromosome = getChromeByPeriod(getMaxPeriod());
		}

		return latestChromosome;
	}

	public void setLatestChromosome(Chromosome latestChromosome) {
		this.latestChromosome = latestChromosome;
	}

	public Chromosome getBestChromosome() {
		if (bestChromosome == null || assoChanged) {

			Chromosome chromo;
			ChromosomeStandard stand = getStandard();

			float standAverage = stand.getAverage();
			float standContinues = stand.getContinuous();
			float standInterval = stand.getInterval();
			float standMinusOne = stand.getMinusOne();
			float standOddCount = stand.getOddCount();
			float standRepeatLast = stand.getRepeatLast();
			float standSpan = stand.getSpan();
			float standSum = stand.getSum();

			double dblMinFangcha = Double.MAX_VALUE;
			float fltLatestFangcha = 0, fltTempFangcha = 0;

			// A score is the sum of squared differences of eight fields from the mean; for
			// example, fields off by 1 and 2 with the rest on the mean score 5.
			fltLatestFangcha += Math.pow(getLatestChromosome().getAverage() - standAverage, 2);
			fltLatestFangcha += Math.pow(getLatestChromosome().getContinuous() - standContinues, 2);
			fltLatestFangcha += Math.pow(getLatestChromosome().getInterval() - standInterval, 2);
			fltLatestFangcha += Math.pow(getLatestChromosome().getMinusOne() - standMinusOne, 2);
			fltLatestFangcha += Math.pow(getLatestChromosome().getOddCount() - standOddCount, 2);
			fltLatestFangcha += Math.pow(getLatestChromosome().getRepeatLast() - standRepeatLast, 2);
			fltLatestFangcha += Math.pow(getLatestChromosome().getSpan() - standSpan, 2);
			fltLatestFangcha += Math.pow(getLatestChromosome().getSum() - standSum, 2);

			for (Iterator<Chromosome> it = lstChromosomes.iterator(); it.hasNext();) {
				chromo = it.next();
				fltTempFangcha = 0;
				fltTempFangcha += Math.pow(chromo.getAverage() - standAverage, 2);
				fltTempFangcha += Math.pow(chromo.getContinuous() - standContinues, 2);
				fltTempFangcha += Math.pow(chromo.getInterval() - standInterval, 2);
				fltTempFangcha += Math.pow(chromo.getMinusOne() - standMinusOne, 2);
				fltTempFangcha += Math.pow(chromo.getOddCount() - standOddCount, 2);
				fltTempFangcha += Math.pow(chromo.getRepeatLast() - standRepeatLast, 2);
				fltTempFangcha += Math.pow(chromo.getSpan() - standSpan, 2);
				fltTempFangcha += Math.pow(chromo.getSum() - standSum, 2);

				// Keeps the member whose score is nearest the latest draw's. With latest 5 and
				// members scoring 4 and 8, the differences are 1 and 9, so the first wins. Because
				// of <=, a later tie replaces an earlier one. If the latest draw is itself a
				// member, its difference is 0. An empty list keeps the previous best.
				if (Math.pow(fltTempFangcha - fltLatestFangcha, 2) <= dblMinFangcha) {
					dblMinFangcha = Math.pow(fltTempFangcha - fltLatestFangcha, 2);
					setBestChromosome(chromo);
				}
			}
			assoChanged = false;
		}

		return bestChromosome;
	}

	public void setBestChromosome(Chromosome bestChromosome) {
		this.bestChromosome = bestChromosome;
	}

	public ArrayList<Chromosome> getLstChromosomes() {
		// Sorts the internal list in place, highest period first, and returns that same list, so
		// callers see and can change the stored order.
		Collections.sort(lstChromosomes, new Comparator<Chromosome>() {

			@Override
			public int compare(Chromosome object1, Chromosome object2) {
				return object2.getPeriod() - object1.getPeriod();
			}

		});

		return lstChromosomes;
	}

	public ChromosomeStandard getStandard() {
		if (standard == null || assoChanged) {

			// Sums each of the eight fields across all members into a fresh standard before the
			// division below.
			standard = new ChromosomeStandard();
			for (Chromosome chromosome : lstChromosomes) {
				standard.setAverage(chromosome.getAverage() + standard.getAverage());
				standard.setContinuous(chromosome.getContinuous() + standard.getContinuous());
				standard.setInterval(chromosome.getInterval() + standard.getInterval());
				standard.setMinusOne(chromosome.getMinusOne() + standard.getMinusOne());
				standard.setOddCount(chromosome.getOddCount() + standard.getOddCount());
				standard.setRepeatLast(chromosome.getRepeatLast() + standard.getRepeatLast());
				standard.setSpan(chromosome.getSpan() + standard.getSpan());
				standard.setSum(chromosome.getSum() + standard.getSum());
			}

			// Divides by count, so each field holds the mean; with 3 chromosomes summing to 30 the
			// stored average is 10. Total is zero for an empty list, which the guard skips.
			int total = lstChromosomes.size();
			if (total > 0) {
				standard.setAverage(standard.getAverage() / total);
				standard.setContinuous(standard.getContinuous() / total);
				standard.setInterval(standard.getInterval() / total);
				standard.setMinusOne(standard.getMinusOne() / total);
				standard.setOddCount(standard.getOddCount() / total);
				standard.setRepeatLast(standard.getRepeatLast() / total);
				standard.setSpan(standard.getSpan() / total);
				standard.setSum(standard.getSum() / total);
			}
		}
		return standard;
	}

	public GenoModel getModel() {
		// Returns null for an empty list, so callers must check.
		if (lstChromosomes == null || lstChromosomes.size() == 0) {
			return null;
		}
		if (model == null || modelChanged) {
			model = new GenoModel();
			// Called only for its sorting side effect, so the loop below walks members from the
			// highest period down.
			getLstChromosomes();

			// These seen-so-far arrays persist across the whole loop; red numbers 1 to 35 and blue
			// numbers 1 to 12 map to index number-1.
			boolean[] blueomit = new boolean[12];
			boolean[] redomit = new boolean[35];
			for (Chromosome chro : lstChromosomes) {
				for (RedBall red : chro.getRedBalls()) {
					model.addOccurrence(Color.RED, red.getNumber());
					redomit[red.getNumber() - 1] = true;
				}
				for (BlueBall blue : chro.getBlueBalls()) {
					model.addOccurrence(Color.BLUE, blue.getNumber());
					blueomit[blue.getNumber() - 1] = true;
				}

				// After each member, every number not seen in it or in any higher-period member
				// gets one addOmitted call. A red number first drawn in the third member therefore
				// gets two calls, and a number never drawn gets one call per member.
				for (int i = 0; i < 35; i++) {
					if (!redomit[i]) {
						model.addOmitted(Color.RED, i + 1);
					}
				}

				for (int i = 0; i < 12; i++) {
					if (!blueomit[i]) {
						model.addOmitted(Color.BLUE, i + 1);
					}
				}

			}

			int totalSize = lstChromosomes.size();
			// Capacity is getOccurrence divided by the member count as floats, so a number seen 3
			// times across 10 members gives 0.3.
			for (int i = 0; i < 35; i++) {
				model.setCapacity(Color.RED, i + 1, (float) model.getOccurrence(Color.RED, i + 1) / (float) totalSize);
			}
			for (int i = 0; i < 12; i++) {
				model.setCapacity(Color.BLUE, i + 1, (float) model.getOccurrence(Color.BLUE, i + 1) / (float) totalSize);
			}

			modelChanged = false;
		}

		return model;
	}
}

/*
 * Represents one lottery ticket of five red balls (1-35) and two blue balls (1-12) and serves it
 * to a genetic search. Chromosomes are built from a "period:numbers" string, a random draw, a
 * token array or a ball string; every path goes through addRedBall and addBlueBall, which enforce
 * range, count and uniqueness. Ball lists are sorted lazily when read. The statistic getters cache
 * their results in fields and recompute them when recompute is set or the cached value is zero.
 * getMinusOne and getRepeatLast compare against one previous draw held in a static field shared by
 * every instance. mutate and crossOver change ball numbers in place through setNumber.
 */
package com.os.soft.superlotto.beans;

import android.graphics.Color;
import android.util.Log;

import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * 大乐透染色体，每个对象代表一注彩票号码（五红两蓝）。该类功能：
 * 1、以红蓝彩球对象的形式管理彩票号码串；
 * 2、维护该号码串按照从小到大的顺序排序；
 * 3、计算判断染色体的各种条件，包括连号、奇偶等。
 */
public class Chromosome implements Serializable{
	private static final long serialVersionUID = 1L;
	/** 方案的期号。 */
	private int period = 0;
	/**
	 * 该染色体对应于历史数据中的数据id，用于将号码与历史数据中的信息对应起来。
	 */
	private int infoId = 0;
	/** 标准红彩球，号码范围1-35，最多5个。 */
	private ArrayList<RedBall> redBalls = null;
	/** 标准蓝彩球，号码范围1-12，最多2个。 */
	private ArrayList<BlueBall> blueBalls = null;
	/** 标准红胆彩球，号码范围1-35，最多5个。 */
	private ArrayList<RedBall> redDanBalls = new ArrayList<RedBall>();

	/**
	 * 是否重新计算速查信息。当有新彩球加入后就为重新计算状态，否则就按照已有的缓存进行处理。
	 * 包括：总和、平均数、连号、邻号、距前、奇数、重号、尾同、跨度。
	 */
	private boolean recompute = true;
	//---------------------------以下标签为染色体信息缓存，需要反复使用，保存到这里提高效率，但是每次redball与blueball发生增加后就要重新计算。-------------------------------------
	/** 染色体平均数。 */
	private int average = 0;
	/** 染色体连号数，实际是个体前后号之差为1的个数，没有连号时为1。 */
	private int continuous = 0;
	/** 染色体邻号数，实际是个体前后号之差为2的个数。 */
	private int  interval = 0;
	/** 染色体距前数，是上一期号码比当前染色体号码大1的个体数量，没有时为1。 */
	private int minusOne = 0;
	/** 染色体上每个彩球号码的奇数个体数。 */
	private int oddCount = 0;
	/** 染色体上每个彩球号码与上期相同的个体数。 */
	private int repeatLast = 0;
	/** 染色体上每个彩球的尾数相同的彩球数。 */
	private int sameTail = 0;
	/** 染色体跨度，也就是最大号码与最小号码之差。 */
	private int span = 0;
	/** 染色体上每个彩球个体数之和。 */
	private int sum = 0;

	/** 该染色体对应的预测方案。 */
	private ForecastPlan plan;
	/** 最近一期的开奖号码 */
	private static Chromosome latestChromosome = null;
	
	/**
	 * Starts with empty red and blue lists and recompute set, so the first request for any
	 * statistic computes it.
	 */
	public Chromosome () {
		redBalls = new ArrayList<RedBall>();
		blueBalls = new ArrayList<BlueBall>();
		recompute = true;
	}
	
	/**
	 * 使用传递的彩票代码字符串来构造Chromosome对象。
	 * @param strData 号码字符串：期号与号码之间以冒号隔开，号码之间以逗号隔开；注意当strData为“random”时，会生成一注全新的随机彩票号码，期号为0
	 */
	public Chromosome(String strData) {
		this();
		// Period token used for random tickets, so a random chromosome always gets period 0.
		String first = "0,";
		if (strData.equalsIgnoreCase("random")) {
			Random rand = new Random();
			Integer[] balls = new Integer[7];
			for (int i = 0; i < 5; i++) {
				// nextInt(35) yields 0-34, so adding 1 gives 1-35; Math.abs has no effect on a
				// non-negative value.
				Integer tmpNumber = Math.abs(rand.nextInt(35)) + 1;
				//如果新生成个体已存在于该染色体中，则重新生成
				if (AlgorithmicUtils.arrayContains(balls, tmpNumber)) {
					// A repeated number undoes the step and draws again, so the five reds end up
					// distinct; balls starts all null, so the first draw never matches.
					i--;
					continue;
				}
				balls[i] = tmpNumber;
			}
			Integer[] blueballs = new Integer[2];
			// The index continues at 5 so balls[5] and balls[6] hold the blues after the reds;
			// blueballs only checks blues against each other, so a blue may share a number with a
			// red.
			for (int i = 5; i < 7; i++) {
				Integer tmpNumber = Math.abs(rand.nextInt(12)) + 1;
				//如果新生成个体已存在于该染色体中，则重新生成
				if (AlgorithmicUtils.arrayContains(blueballs, tmpNumber)) {
					i--;
					continue;
				}
				blueballs[i-5] = tmpNumber;
				balls[i] = tmpNumber;
			}
			
			String strBalls = "";
			for (int i = 0; i < balls.length; i++) {
				strBalls += balls[i] + ",";
			}
			// Drops the trailing comma, so "0," plus seven numbers splits into the eight tokens
			// construct expects.
			strBalls = strBalls.substring(0, strBalls.length() -1);
			strData = first + strBalls;
		} else {
			// Only the first colon becomes a comma, e.g. "15:1,2,3,4,5,6,7" becomes
			// "15,1,2,3,4,5,6,7"; a string with no colon gives indexOf -1 and substring throws.
			strData = strData.substring(0, strData.indexOf(':')) + "," + strData.substring(strData.indexOf(':') + 1);
		}
		String[] data = strData.split(",");
		this.construct(data);
	}
	
	/**
	 * 检查染色体是否为有效染色体，包含的彩球信息是否满足要求。
	 * 
	 * @return
	 */
	public boolean isValid() {
		// Because the add methods silently drop duplicates and out-of-range numbers, a chromosome
		// can exist with fewer balls, so callers must check this before using it as a full ticket.
		if (AlgorithmicUtils.hasEmpty(this.redBalls, this.blueBalls) || redBalls.size() != 5 || blueBalls.size() != 2) {
			return false;
		} else {
			return true;
		}
	}
	
	public Chromosome(String... data) {
		this();
		this.construct(data);
	}
	
	/**
	 * 根据给定参数构造彩票，注意数组必须只包含期号以及五红两蓝。
	 * @param data
	 */
	private void construct(String... data) {
		// Any length other than 8 only logs and leaves the chromosome empty with period 0.
		if (data.length != 8) {
			Log.e("PelrimexAndroidCommon", "无法根据给定参数构建染色体！");
		} else {
			int i = 1;
			try {
				// Tokens 1-5 are reds, 6-7 blues and 0 the period; the period is parsed last, so a
				// bad token leaves earlier balls added and the period at 0.
				while (i <= 5) {
					this.addRedBall(Integer.parseInt(data[i++]));
				}
				this.addBlueBall(Integer.parseInt(data[6]));
				this.addBlueBall(Integer.parseInt(data[7]));
				period = Integer.parseInt(data[0]);
			} catch (Exception e) {
				Log.e("PelrimexAndroidCommon", "构建Chromosome时出错！", e);
			}
		}
	} 
	
	/**
	 * 将彩球按照从小到大的顺序重新排列。
	 */
	private void sortBalls(boolean isRedBall) {
		// ArrayList.sort counts as a change even when nothing moves, which broke the loops that read
		// these balls at the same time (the forecast threads share the drawn chromosomes): a list
		// already in order is left alone.
		ArrayList<? extends Geno> balls = isRedBall ? this.redBalls : this.blueBalls;
		// Walks while neighbours are non-decreasing; reaching the end means the list is already
		// ordered and is not touched. An empty or one-ball list returns at once.
		int i = 1;
		while (i < balls.size() && balls.get(i - 1).getNumber() <= balls.get(i).getNumber()) {
			i++;
		}
		if (i >= balls.size()) {
			return;
		}
		if (isRedBall) {
			Collections.sort(this.redBalls,new Comparator<RedBall>()  {
				@Override
				public int compare(RedBall object1, RedBall object2) {
					// Subtraction is used as the comparison; ball numbers are small positive
					// values, so it cannot overflow.
					return object1.getNumber() - object2.getNumber();
				}  
			});  //按照从小到大的顺序排列
		} else {
			Collections.sort(this.blueBalls,new Comparator<BlueBall>()  {
				@Override
				public int compare(BlueBall object1, BlueBall object2) {
					return object1.getNumber() - object2.getNumber();
				}  
			});  
		}
	}

	/**
	 * 获取最近的一期有效的彩票号码。
	 * @return
	 */
	public Chromosome getLatestChromosome() {
		// Loaded once from the history association and then kept in a static field, so every
		// chromosome reads the same previous draw.
		if (null == Chromosome.latestChromosome) {
			Chromosome.latestChromosome = LotteryUtils.getHistoryAssociation().getLatestChromosome();
		}
		return Chromosome.latestChromosome;
	}
	
	/**
	 * 设置前一期号码记录实体，用于辅助计算染色体的“距前”属性，具体请参考染色体的属性说明。
	 * 设置后之前计算的所有属性信息都将重新计算。
	 * @param latestChromosome 前一期号码记录实体。
	 */
	public void setLatestChromosome(Chromosome latestChromosome) {
		// Replaces the draw for all instances, but sets recompute only on this object.
		Chromosome.latestChromosome = latestChromosome;
		this.recompute = true;
	}

	/**
	 * 获取方案的期号。
	 * @return int 方案的期号。
	 */
	public int getPeriod() {
		return this.period;
	}
	
	/**
	 * 设置方案期号。
	 * @param period 方案的期号。
	 */
	public void setPeriod(int period) {
		this.period = period;
	}
	
	/**
	 * 获取所有的标准红彩球。
	 * @return ArrayList<RedBall>所有标准红彩球。
	 */
	public ArrayList<RedBall> getRedBalls() {
		// Returns the internal list itself after sorting; changing it directly does not set
		// recompute.
		this.sortBalls(true);
		return this.redBalls;
	}
	
	/**
	 * 获取所有的标准红彩胆球。
	 * @return ArrayList<RedBall>所有标准红彩胆球。
	 */
	public ArrayList<RedBall> getRedDanBalls() {
		this.sortBalls(true);
		return this.redDanBalls;
	}
	
	/**
	 * 添加一个标准红彩胆球，如果已经存在于本染色体中，则不再进行操作。
	 * 需要注意，红胆球的数量限制为5个。
	 * @param redBall RedBall
	 */
	public void addRedDanBall(RedBall redBall) {
		if (this.redDanBalls == null) {
			this.redDanBalls = new ArrayList<RedBall>();
		}
		// Numbers outside 1-35, a sixth dan ball or a number already present are ignored without
		// any error.
		if (redBall.getNumber() >= 1 && redBall.getNumber() <= 35 && this.redDanBalls.size() < 5) {
			for (RedBall red : this.redDanBalls) {
				if (red.getNumber() == redBall.getNumber()) {
					return; //如果已经存在，就不能再增加
				}
			}
			this.redDanBalls.add(redBall);
			this.recompute = true;
		}
	}

	/**
	 * 使用整型数，添加一个标准红彩胆球，底层将进一步调用addRedDanBall(RedBall redBall)方法。
	 * @param number 红彩胆球号码
	 * @see #addRedDanBall(RedBall)
	 */
	public void addRedDanBall(int number) {
		addRedDanBall(new RedBall(number));
	}
	/**
	 * 添加一个标准红彩球，如果已经存在于本染色体中，则不再进行操作。
	 * 需要注意，红球的数量限制为5个。
	 * @param redBall RedBall
	 */
	public void addRedBall(RedBall redBall) {
		if (this.redBalls == null) {
			this.redBalls = new ArrayList<RedBall>();
		}
		// Silently ignores numbers outside 1-35, a sixth red or a repeat, e.g. adding 7 twice
		// keeps one 7; a real addition sets recompute so cached statistics are rebuilt.
		if (redBall.getNumber() >= 1 && redBall.getNumber() <= 35 && this.redBalls.size() < 5) {
			for (RedBall red : this.redBalls) {
				if (red.getNumber() == redBall.getNumber()) {
					return; //如果已经存在，就不能再增加
				}
			}
			this.redBalls.add(redBall);
			this.recompute = true;
		}
	}
	
	/**
	 * 添加一个标准蓝彩球，如果已经存在于本染色体中，则不再进行操作。
	 * 需要注意，蓝球的数量限制为2个。
	 * 
	 * @param blueBall BlueBall，注意不要使用蓝球号码作为参数
	 */
	public void addBlueBall(BlueBall blueBall) {
		if (this.blueBalls == null) {
			this.blueBalls = new ArrayList<BlueBall>();
		}
		// Same rules as addRedBall with a 1-12 range and a limit of two.
		if (blueBall.getNumber() >= 1 && blueBall.getNumber() <= 12 && this.blueBalls.size() < 2) {
			for (BlueBall blue : this.blueBalls) {
				if (blue.getNumber() == blueBall.getNumber()) {
					return; //如果已经存在，就不能再增加
				}
			}
			this.blueBalls.add(blueBall);
			this.recompute = true;
		}
	}
	
	/**
	 * 使用整型数表示的彩球号码添加一个标准红彩球，底层将进一步调用addRedBall(RedBall redBall)方法。
	 * 需要注意，红球的数量限制为5个。
	 * 
	 * @param number 红彩球号码
	 * @see #addRedBall(RedBall)
	 */
	public void addRedBall(int number) {
		addRedBall(new RedBall(number));
	}
	
	/**
	 * 使用整型数表示的彩球号码添加一个标准蓝彩球，底层将进一步调用addBlueBall(BlueBall blueBall)方法。
	 * 
	 * @param number 蓝彩球号码
	 * @see #addBlueBall(BlueBall)
	 */
	public void addBlueBall(int number) {
		addBlueBall(new BlueBall(number));
	}
	
	/**
	 * 获取所有的标准蓝彩球。
	 * @return ArrayList<BlueBall>所有标准蓝彩球。
	 */
	public ArrayList<BlueBall> getBlueBalls() {
		this.sortBalls(false);
		return this.blueBalls;
	}
	
	/**
	 * 根据调用Geno对象的getcolor属性判断是将其加入红球池还是蓝球池。
	 * Geno里面的属性number需要表示真实的彩球号码，不能是用于算法模拟的基因片段。
	 * @param ball Geno,如前面所述，调用Geno对象的getcolor属性判断是将其加入红球池还是蓝球池。
	 */
	public void setBalls(Geno ball) {
		// Dispatches on Android Color constants; the ball must be the matching subclass or the
		// cast throws, and any other color is ignored.
		if (ball.getColor() == Color.BLUE) {
			this.addBlueBall((BlueBall) ball);
		}
		if (ball.getColor() == Color.RED) {
			this.addRedBall((RedBall) ball);
		}
	}
	
	/**
	 * 尝试将传递过来的号码字符串进行自动解析，并将彩球加入本染色体中。
	 * 目前只能处理五红两蓝。
	 * 
	 * @param balls 彩球字符串号码，比如：01,02,03,04,05,06,07或01,02,03,04,05#06,07形式
	 */
	public void setBalls(String balls) {
		if (balls == null || balls.trim().length() == 0) {
			Log.e("PelrimexAndroidCommon", "设置大乐透的号码时出错！大乐透号码信息为空！");
		} else {
			// Seven tokens means plain "r,r,r,r,r,b,b"; six tokens means the fifth red and first
			// blue share token 4 joined by "#".
			String ballstring[] = balls.split(",");
			if (ballstring.length != 7) {
				if (ballstring.length != 6) {
					Log.e("PelrimexAndroidCommon", "设置大乐透的号码时出错！大乐透号码数量不正确1！" + balls);
				} else {
					try {
						// For "01,02,03,04,05#06,07", token 4 "05#06" gives red 5 and blue 6, and
						// token 5 gives blue 7; parseInt accepts the leading zeros.
						String ball1[] = ballstring[4].split("#");
						if (ball1 == null || ball1.length != 2) {
							Log.e("PelrimexAndroidCommon", "设置大乐透的号码时出错！大乐透号码数量不正确2！" + balls);
							MobclickAgent.reportError(AppContext.activeActivity, "设置大乐透的号码时出错！大乐透号码数量不正确2！" + balls);
						} else {
							for (int i = 0; i < 4; i++) {
								this.addRedBall(Integer.parseInt(ballstring[i]));
							}
							this.addRedBall(Integer.parseInt(ball1[0]));
							this.addBlueBall(Integer.parseInt(ball1[1]));
							this.addBlueBall(Integer.parseInt(ballstring[5]));
						}
					} catch (Exception e) {
						// Balls added before a parse failure stay; the error is logged and
						// reported to Umeng analytics.
						Log.e("PelrimexAndroidCommon", "设置大乐透的号码时出错！大乐透号码数量不正确3！" + balls);
						MobclickAgent.reportError(AppContext.activeActivity, "设置大乐透的号码时出错！大乐透号码数量不正确3！" + balls);
					}					
				}
			} else {
				try {
					for (int i = 0; i < 5; i++) {
						this.addRedBall(Integer.parseInt(ballstring[i]));
					}
					this.addBlueBall(Integer.parseInt(ballstring[5]));
					this.addBlueBall(Integer.parseInt(ballstring[6]));
				} catch (Exception e) {
					Log.e("PelrimexAndroidCommon", "设置大乐透的号码时出错！", e);
					MobclickAgent.reportError(AppContext.activeActivity, "设置大乐透的号码时出错！\r\n" + e);
				}
			}
		}
	}
	
	/**
	 * 该染色体是否包含给定数字的红球个体。
	 * @param number int个体数字
	 * @return
	 */
	public boolean containsRedball(int number) {
		for (RedBall redball : this.redBalls) {
			if (redball.getNumber() == number) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 该染色体是否包含给定数字的蓝球个体。
	 * @param number int个体数字
	 * @return
	 */
	public boolean containsBlueball(int number) {
		for (BlueBall blueball : this.blueBalls) {
			if (blueball.getNumber() == number) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 根据所有彩球号码返回彩票字符串
	 * 需要注意的是：业务逻辑中只允许5红2蓝，红球与蓝球之间以#隔开。
	 * 效率不高，注意优化，避免重复计算。
	 */
	@Override
	public String toString() { 
		// Reds are sorted and written two digits wide, e.g. reds 3,12,18,25,33 with blues 4,9 give
		// "03,12,18,25,33#04,09"; an empty chromosome gives "00,00,00,00,00#00,00".
		this.sortBalls(true);
		String result = "";
		int size = this.redBalls.size();
		if (size > 0) {
			// The add methods cap the list at five, but the list is exposed through getRedBalls,
			// so the output is still cut to five entries or padded with "00".
			if (size > 5) {  //为了避免出错，个体数量过多时，此处强制性截取前5个
				for (int i = 0; i < 5; i++) {
					result += String.format("%1$02d,", this.redBalls.get(i).getNumber());
				}
			} else if (size < 5) {  //为了避免出错，还是限定个体彩票号码数量到正常范围，后面补零
				for (RedBall red : this.redBalls) {
					result += String.format("%1$02d,", red.getNumber());
				}
				for (int i = 0; i < 5 - size; i++) {
					result += "00,";
				}
				
			} else {
				for (RedBall red : this.redBalls) {
					result += String.format("%1$02d,", red.getNumber());
				}
			}
		} else {
			result += "00,00,00,00,00,";
		}
		// Turns the trailing comma after the reds into the "#" that separates reds from blues.
		result = result.replaceAll(",$", "#");
		this.sortBalls(false);
		size = this.blueBalls.size();
		if (size > 0) {
			if (size > 2) {  //为了避免出错，个体数量过多时，此处强制性截取前2个
				for (int i = 0; i < 2; i++) {
					result += String.format("%1$02d,", this.blueBalls.get(i).getNumber());
				}
			} else if (size < 2) {  //为了避免出错，还是限定个体彩票号码数量到正常范围，后面补零
				for (BlueBall blue : this.blueBalls) {
					result += String.format("%1$02d,", blue.getNumber());
				}
				for (int i = 0; i < 2 - size; i++) {
					result += "00,";
				}
				
			} else {
				for (BlueBall blue : this.blueBalls) {
					result += String.format("%1$02d,", blue.getNumber());
				}
			}
		} else {
			result += "00,00,";
		}
		return result.replaceAll(",$", "");
	}
	//------------------------------------------染色体速查代码开始----------------------------------------------------------

	/**
	 * 获取染色体平均数。
	 * 
	 * @return 染色体平均数，如果没有彩球，则返回零。
	 */
	public int getAverage() {
		// The cached average is reused only when recompute is clear and it is non-zero.
		if (!this.recompute && this.average != 0) {
			return this.average;
		} else {
		int tmpSum = this.getSum();
		if (this.redBalls.size() > 0 && tmpSum >= 0) {
			// Integer division of the red sum, e.g. 91 / 5 gives 18; with no reds the field keeps
			// its old value, 0 for a new object.
			this.average = tmpSum / this.redBalls.size();
		}
		return this.average;
		}
	}

	/**
	 * 获取染色体连号数，实际是个体前后号之差为1的个数，没有连号时为1。
	 * 
	 * @return 染色体连号数，实际是个体前后号之差为1的个数，没有连号时为1。
	 */
	public int getContinuous() {
		// Requires sorted reds, so it sorts first.
		if (this.recompute || this.continuous == 0) {
			this.sortBalls(true);
			this.continuous = 0;
			// Starting from 0 lets a first ball numbered 1 count, e.g. 1,2,3,10,20 gives 3.
			int intCurrentNumber = 0;
			for (RedBall redBall : this.redBalls) {
				if ((redBall.getNumber() - intCurrentNumber) == 1) {
					this.continuous++;
				}
				intCurrentNumber = redBall.getNumber();
			}
			// A ticket with no consecutive pair, e.g. 4,9,15,22,30, reports 1, never 0.
			if (this.continuous  == 0) {
				this.continuous  = 1;
			}
			return this.continuous;
		} else {
			return this.continuous;
		}

	}

	/**
	 * 获取染色体邻号数，实际是个体前后号之差为2的个数。
	 * 
	 * @return 染色体邻号数，实际是个体前后号之差为2的个数。
	 */
	public int getInterval() {
		if (this.recompute || this.interval == 0) {
			this.sortBalls(true);
			this.interval = 0;
			int intCurrentNumber = 0;
			// Sorts first, like getContinuous. As there, the first ball is compared with 0, so a
			// first ball numbered 2 also counts.
			for (RedBall redBall : this.redBalls) {
				// Counts neighbouring sorted reds two apart, e.g. 3,5,7,20,30 gives 2.
				if ((redBall.getNumber() - intCurrentNumber) == 2) {
					this.interval++;
				}
				intCurrentNumber = redBall.getNumber();
			}
			return this.interval;
		} else {
			return this.interval;
		}
	}

	/**
	 * 获取染色体的距前数，是上一期号码比当前染色体号码大1的个体数量，没有时为1。
	 * 
	 * @return 距前数。
	 */
	public int getMinusOne() {
		if (this.recompute || this.minusOne == 0) {
			this.minusOne = 0;
			Chromosome latest = this.getLatestChromosome();
			// Counts each red of this ticket that has a previous-draw red exactly one above it,
			// e.g. 4 counts if the last draw has 5; the break counts a ball at most once. Order
			// does not matter, so no sort is needed.
			for (RedBall redBall : this.redBalls) {
				for (RedBall red : latest.redBalls) {
					if (Math.abs(red.getNumber()) - redBall.getNumber() == 1) {
						this.minusOne++;
						break;
					}
				}
			}
			// As with getContinuous, zero matches are reported as 1.
			if (this.minusOne  == 0) {
				this.minusOne  = 1;
			}
			return this.minusOne;
		} else {
			return this.minusOne;
		}
	}

	/**
	 * 获取染色体上每个彩球号码的奇数个体数。
	 * 
	 * @return 染色体上每个彩球号码的奇数个体数。
	 */
	public int getOddCount() {
		if (this.recompute || this.oddCount == 0) {
			this.oddCount = 0;
			for (RedBall redBall : this.redBalls) {
				// Only reds are examined, so the result ranges 0-5.
				if (redBall.getNumber() % 2 == 1) {
					this.oddCount++;
				}
			}
			return this.oddCount;
		} else {
			return this.oddCount;
		}
	}

	/**
	 * 获取染色体上每个彩球号码与上期相同的个体数。
	 * 
	 * @return 染色体上每个彩球号码与上期相同的个体数。
	 */
	public int getRepeatLast() {
		if (this.recompute || this.repeatLast == 0) {
			this.repeatLast = 0;
			// The break stops after the first equal number, so each red adds at most 1 and the
			// count is 0-5.
			for (RedBall redBall : this.redBalls) {
				// Uses getLatestChromosome, so the previous draw is loaded lazily when needed.
				for (RedBall red : this.getLatestChromosome().redBalls) {
					if (red.getNumber() == redBall.getNumber()) {
						this.repeatLast++;
						break;
					}
				}
			}
			return this.repeatLast;
		} else {
			return this.repeatLast;
		}
	}

	/**
	 * 获取染色体上每个彩球的尾数相同的彩球数。
	 * 
	 * @return 染色体上每个彩球的尾数相同的彩球数。
	 */
	public int getSameTail() {
		if (this.recompute || this.sameTail == 0) {
			// Ten slots for last digits 0-9; number % 10 of 1-35 always lands in range.
			int[] tails = new int[10];
			for (RedBall redBall : this.redBalls) {
				int tail = redBall.getNumber() % 10;// 获取该彩球的尾数
				tails[tail]++; // 相同的尾数数量累加
			}
			this.sameTail = 0;
			for (int i : tails) {
				// Adds the size of every tail group of two or more, e.g. 3,13,23,15,25 gives 3 + 2
				// = 5, while 1,11,2,3,4 gives 2.
				if (i > 1) { // 当尾数出现次数大于一的时候，说明有尾同现象
					this.sameTail += i; // 增加的数值是同尾的各个尾数累加
				}
			}
			return this.sameTail;
		} else {
			return this.sameTail;
		}
	}

	/**
	 * 获取染色体跨度，也就是最大号码与最小号码之差。
	 * 
	 * @return 染色体跨度，也就是最大号码与最小号码之差。
	 */
	public int getSpan() {
		if (this.recompute || this.span == 0) {
			int intMax = 0;
			// Starting the minimum at 36, above the largest red, lets any ball replace it; with no
			// reds the result is 0 - 36 = -36.
			int intMin = 36;
			// 获取最大和最小数值
			for (RedBall redBall : this.redBalls) {
				if (redBall.getNumber() > intMax) {
					intMax = redBall.getNumber();
				}
				if (redBall.getNumber() < intMin) {
					intMin = redBall.getNumber();
				}
			}
			// E.g. reds 3,8,14,20,33 give a span of 30.
			this.span = intMax - intMin;
			return this.span;
		} else {
			return this.span;
		}
	}

	/**
	 * 获取染色体上每个彩球个体数之和。
	 * 
	 * @return 染色体上每个彩球个体数之和。
	 */
	public int getSum() {
		if (this.recompute || this.sum == 0) {
			this.sum = 0;
			// Only reds are summed; blues do not contribute.
			for (RedBall redBall : this.redBalls) {
				this.sum += redBall.getNumber();
			}
			return this.sum;
		} else {
			return this.sum;
		}
	}

	//------------------------------------------染色体速查代码结束----------------------------------------------------------
	/**
	 * 突变染色体，为提高效率，本方法直接操作本实例内彩色体数据，对彩色体进行改变。
	 * @param mutateRate 变异率，范围0-1.
	 */
	public void mutate(float mutateRate) {
		Random ran = new Random();
		// nextDouble is in [0,1), so the ticket changes only when the draw is at or below
		// mutateRate; a rate of 1 always mutates.
		Double mutateRateDouble = ran.nextDouble();
		if (mutateRateDouble > mutateRate) { //如果超过率，说明不变异。
			return;
		}
		//确定变异红球还是蓝球。
		int color = ran.nextInt(49) + 1;  //在1-49中随机，大于35时变异蓝球，否则变异红球。
		if (color > 35) {
			int tmpNumber = 0;
			//循环寻找目前没有的蓝球号码。
			do {
				// Loops until it finds a number not already present, so the ticket keeps distinct
				// blues; with two blues among twelve numbers this always ends.
				tmpNumber = ran.nextInt(12) + 1;
			} while (this.containsBlueball(tmpNumber));
			//注意nextInt大于等于零，小于指定参数。
			int index = ran.nextInt(2);
			// Indexes into a full blue list, so the chromosome needs both blues; setNumber changes
			// the ball in place without setting recompute, and the list may be unsorted until the
			// next sortBalls.
			this.blueBalls.get(index).setNumber(tmpNumber);
		} else {  //红球变异
			int tmpNumber = 0;
			//循环寻找目前没有的红球号码。
			do {
				tmpNumber = ran.nextInt(35) + 1; //范围在1-35
			} while (this.containsRedball(tmpNumber));
			//注意nextInt大于等于零，小于指定参数。
			int index = ran.nextInt(5);
			// Needs five reds, since the index can reach 4.
			this.redBalls.get(index).setNumber(tmpNumber); //索引也是在0-4。
		}
	}
	
	/**
	 * 进行交配，由于彩色体内彩球数量较小，使用单点交配方式即可。
	 * 注意，该方法将不改变本实体的数据，而是对本实体的复制品进行操作。对传递的另外一个对象将进行实时修改。
	 * 该方法也不进行突变操作。
	 * @param another 另一条染色体
	 * @param crossRate  交配率，范围0-1.
	 * @return 交配时返回本实体的复制品与另一条染色体两条，不交配时只返回另一条染色体。
	 */
	public Chromosome[] crossOver(Chromosome another, float crossRate) {
		//此处为了处理方便，要复制出对象，再来进行对象属性值交换
		Chromosome copyofthis = new Chromosome();
		// The copy gets new balls built from the numbers, so later setNumber calls on it leave
		// this chromosome unchanged; the copy is built even when no crossover follows.
		for (RedBall red : this.redBalls) {
			copyofthis.addRedBall(red.getNumber());
		}
		for (BlueBall blue : this.blueBalls) {
			copyofthis.addBlueBall(blue.getNumber());
		}
		
		Random ran = new Random();
		Double crossRateDouble = ran.nextDouble();
		// With no crossover, the other chromosome comes back alone and unmodified.
		if (crossRateDouble > crossRate) { //如果超过率，说明不交配。
			return new Chromosome[] {another};
		}
		//对染色体内的蓝球进行交配，由于个数是2，此处直接采用for循环进行处理。
		for (int i = 0; i < 2; i++) {
			//交换染色体内蓝球
			BlueBall blue = copyofthis.blueBalls.get(i);
			// Swaps the blue numbers in place by index, which modifies the passed chromosome. Both
			// sides need 2 blues, and all of them are swapped, so each side keeps distinct blues.
			int tmpNumber = another.blueBalls.get(i).getNumber();
			another.blueBalls.get(i).setNumber(blue.getNumber());
			copyofthis.blueBalls.get(i).setNumber(tmpNumber);
		}
		// Only blues move: if this has blues 2,9 and another has 5,11, the copy gets 5,11 with
		// this chromosome's reds, and another ends with 2,9.
		return new Chromosome[] {copyofthis, another}; 
	}
	
	/** 
	 * 设置该染色体对应于历史数据中的数据id。
	 * 
	 * @param infoId
	 */
	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	/**
	 * 获取该染色体对应于历史数据中的数据id。
	 * 
	 * @return
	 */
	public int getInfoId() {
		return infoId;
	}

	public ForecastPlan getPlan() {
		return plan;
	}

	public void setPlan(ForecastPlan plan) {
		this.plan = plan;
	}
}

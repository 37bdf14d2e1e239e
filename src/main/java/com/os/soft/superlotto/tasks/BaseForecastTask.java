/*
 * Runs one forecasting thread that repeatedly asks a subclass for the next Chromosome and reports
 * each result to a ContentForecastActivity as an Android Message. The run loop counts results
 * until it reaches params.getGeneration(). The final result gets the period and a stored
 * ForecastPlan, which makes its reported progress 100. Pause, resume and stop only set flags that
 * the loop polls between results. Static per-type counters, reset by the constructor, are shared
 * across instances and let the composite task pace itself against the other two types.
 */
package com.os.soft.superlotto.tasks;

import android.os.Message;
import android.util.Log;

import com.os.soft.superlotto.activities.ContentForecastActivity;
import com.os.soft.superlotto.beans.Chromosome;
import com.os.soft.superlotto.beans.ForecastParams;
import com.os.soft.superlotto.beans.ForecastPlan;

import java.lang.ref.WeakReference;
import java.util.Random;

public abstract class BaseForecastTask extends Thread {
	
	/**
	 * These three codes serve as the Message what values, as the key that picks a progress
	 * counter, and as the choice of plan source in run.
	 */
	public static final int Msg_Update_Conclude = 2992888;
	public static final int Msg_Update_Nature = Msg_Update_Conclude+1;
	public static final int Msg_Update_Composite = Msg_Update_Nature+1;
	
	/**
	 * These fields are static, so every instance shares them; each counter counts reported results
	 * of one type and feeds the progress percentage.
	 */
	protected static Random rand = new Random();
	protected static int forecastCountNature = 0;
	protected static int forecastCountConclude = 0;
	protected static int forecastCountComposite = 0;
	/**
	 * The lock is static, so plan insertion is serialized across all task instances.
	 */
	private static final Object objLock = new Object();
	private boolean isRunning = false;
	private boolean isStoped = false;
	private boolean isPaused = false;
	private int forecastType = -1;
	private int period;
	protected ForecastParams params;
	/**
	 * Held weakly so a running thread does not keep a closed activity alive; it stays null when
	 * constructed without an activity, and then nothing is sent.
	 */
	private WeakReference<ContentForecastActivity> activity;
	
	public BaseForecastTask(int forecastType, int period, 
			ForecastParams params, ContentForecastActivity activity){
		this.forecastType = forecastType;
		this.period = period;
		this.params = params;
		if(activity != null){
			this.activity = new WeakReference<ContentForecastActivity>(activity);
		}
		// Each new task restarts progress for its type by zeroing the shared counter.
		switch(forecastType){
		case Msg_Update_Composite:
			forecastCountComposite = 0;
			break;
		case Msg_Update_Nature:
			forecastCountNature = 0;
			break;
		case Msg_Update_Conclude:
			forecastCountConclude = 0;
			break;
		}
	}
	
	public void resumeForecast(){
		isPaused = false;
	}
	
	public void startForecast(){
		if(!isRunning){
			super.start();
		}
	}
	
	public void pauseForecast(){
		isPaused = true;
	}
	
	public void stopForecast(){
		isStoped = true;
	}
	
	@Override
	public final void run() {
		// Counts this instance's results, separately from the static counters that drive progress.
		int forecastCount = 0;
		isRunning = true;
		try{
			while(!isStoped){
				// While paused the loop polls every 10 ms, and a stop issued during the pause ends
				// it on the next poll.
				if(isPaused){
					try{Thread.sleep(10);}
					catch(Exception ex){
						Log.e("PelrimexAndroidCommon", "预测线程运行中暂停出现异常。", ex);
					}
					if(isStoped) break;
					else continue;
				}
				// A null result still counts toward the generation limit; updateResult ignores it.
				Chromosome chrome = getNextResult(params.getAssociation());
				forecastCount ++;
				// On the last generation the result is tagged with the period and persisted. For
				// example, with a generation of 50 only the 50th result gets a plan.
				if(forecastCount >= params.getGeneration()){
					synchronized(objLock){
						chrome.setPeriod(period);
						int src = -1;
						switch(forecastType){
						case Msg_Update_Composite:
							src = 12;
							break;
						case Msg_Update_Nature:
							src = 10;
							break;
						case Msg_Update_Conclude:
							src = 11;
							break;
						}
						ForecastPlan fp = ForecastPlan.insertFromChromosome(chrome, src, params.getId());
						chrome.setPlan(fp);
					}
				}
				updateResult(chrome, forecastType);
				// The loop breaks only after updateResult, so the plan-bearing final result
				// reaches the activity.
				if(forecastCount >= params.getGeneration()){
					break;
				}
			}
		}catch(Exception ex){
			Log.e("PelrimexAndroidCommon", "预测时出现错误！", ex);
		}
		isRunning = false;
	}
	
	protected synchronized void updateResult(Chromosome chrome, int type){
		if(chrome == null) return;
		int process = 0;
		switch(type){
		case Msg_Update_Composite:
			forecastCountComposite++;
			// The float cast avoids integer division. For example, a counter of 50 with a
			// generation of 200 gives (50/200)*100 = 25.
			process = (int)(((float)forecastCountComposite/params.getGeneration())*100);
			break;
		case Msg_Update_Nature:
			forecastCountNature++;
			process = (int)(((float)forecastCountNature/params.getGeneration())*100);
			break;
		case Msg_Update_Conclude:
			forecastCountConclude++;
			process = (int)(((float)forecastCountConclude/params.getGeneration())*100);
			break;
		}
		if(chrome.getPlan() != null){
			process = 100;
		}
		Message msg = Message.obtain();
		msg.what = type;
		msg.obj = chrome;
		msg.arg1 = process;
		// The activity is resolved on each call; if it has been collected or is finishing, the
		// message is dropped.
		ContentForecastActivity a = this.activity != null ? this.activity.get() : null;
		if(null != a && !a.isFinishing()){
			a.sendActivityMessage(msg);
		}
	}
	
	/**
	 * Only clears the flag and does not end the loop; stopForecast does that.
	 */
	public void destroy(){
		isRunning = false;
	}
	
	/**
	 * 该方法由子类中实现,表示如何获取预测结果。
	 */
	protected abstract Chromosome getNextResult(int associationCount);

	public void setActivity(ContentForecastActivity a){
		this.activity = new WeakReference<ContentForecastActivity>(a);
	}
}

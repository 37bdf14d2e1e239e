/*
 * A singleton coordinator: startForecast validates the params and spawns a supervisor thread,
 * whose run builds the three tasks and polls every 100 ms, dropping each task from forecastThreads
 * once it dies. Pause, resume and stop act on a snapshot of that list and do nothing while the
 * coordinator is not running. When the list empties, run clears isRunning and then either notifies
 * the activity or, after a stop, only resets isStopping.
 */
package com.os.soft.superlotto.tasks;

import android.util.Log;

import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentForecastActivity;
import com.os.soft.superlotto.beans.ForecastParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * <p>该任务类启动3个线程分别训练自然法则、归纳法则和综合法则，
 * 当所有线程结束且未被停止时，通知界面预测完成。</p>
 */
public class ForecastStartTask implements Runnable {
	
	public static final int MsgId_ForeCast_Complete = 33441133;
	
	private int period;
	private ForecastParams params;
	private static ForecastStartTask instance = null;
	private final ArrayList<BaseForecastTask> forecastThreads = new ArrayList<BaseForecastTask>();
	/**
	 * It is volatile because the supervisor thread writes it while callers on other threads read
	 * it.
	 */
	private volatile boolean isRunning = false;
	private boolean isStopping;
	private WeakReference<ContentForecastActivity> activity;
	
	private ForecastStartTask(){}
	
	public static ForecastStartTask getInstance(){
		if(instance == null){
			instance = new ForecastStartTask();
		}
		return instance;
	}
	
	public void startForecast(int period, ForecastParams params, ContentForecastActivity activity){
		if(!ForecastParams.validateParams(params)){
			AndroidUtils.Toast(R.string.msg_forecast_invalid_params);
			return;
		}
		// These values are stored even while running; the running tasks keep what they were built
		// with, so new values apply only to the next run.
		this.period = period;
		this.params = params;
		this.activity = new WeakReference<ContentForecastActivity>(activity);
		// run checks isRunning again under the lock, so a second thread that gets past this test
		// returns at once.
		if(!isRunning){
			Thread th = new Thread(this, "火星双色球预测总线程");
			th.start();
		}
	}
	
	public void pauseForecast(){
		if(!isRunning) return;
		for(BaseForecastTask ft : snapshotThreads()){
			ft.pauseForecast();
		}
	}
	
	public void stopForecast(){
		if(!isRunning) return;
		isStopping = true;
		for(BaseForecastTask ft : snapshotThreads()){
			ft.stopForecast();
		}
	}
	
	public void resumeForecast(){
		if(!isRunning) return;
		for(BaseForecastTask ft : snapshotThreads()){
			ft.resumeForecast();
		}
	}
	
	public synchronized boolean isRunning(){
		return isRunning;
	}
	
	public boolean isStopping(){
		return isStopping;
	}
	
	/**
	 * The list is copied under the lock so callers can iterate while the supervisor removes
	 * entries.
	 */
	private BaseForecastTask[] snapshotThreads(){
		synchronized(forecastThreads){
			return forecastThreads.toArray(new BaseForecastTask[0]);
		}
	}
	
	

	@Override
	public void run() {
		synchronized(this){
			if(isRunning) return;
			this.isRunning = true;
		}
		try{
			// If the activity has already been collected, get() returns null and the tasks send no
			// progress.
			ForecastCompositeTask ft1 = new ForecastCompositeTask(this.period, this.params, this.activity.get());
			ForecastConcludeTask ft2 = new ForecastConcludeTask(this.period, this.params, this.activity.get());
			ForecastNatureTask ft3 = new ForecastNatureTask(this.period, this.params, this.activity.get());
			synchronized(forecastThreads){
				forecastThreads.add(ft1);
				forecastThreads.add(ft2);
				forecastThreads.add(ft3);
			}
			ft1.startForecast();
			ft2.startForecast();
			ft3.startForecast();
			while(true){
				if(ft1 != null && !ft1.isAlive()){
					synchronized(forecastThreads){ this.forecastThreads.remove(ft1); }
					ft1.destroy();
					ft1 = null;
				}
				if(ft2 != null && !ft2.isAlive()){
					synchronized(forecastThreads){ this.forecastThreads.remove(ft2); }
					ft2.destroy();
					ft2 = null;
				}
				if(ft3 != null && !ft3.isAlive()){
					synchronized(forecastThreads){ this.forecastThreads.remove(ft3); }
					ft3.destroy();
					ft3 = null;
				}
				// Only this thread removes entries, so reading the size here sees every earlier
				// removal.
				if(this.forecastThreads.size() == 0){
					break;
				}
				Thread.sleep(100);
			}
		}catch(Exception ex){
			Log.e("PelrimexAndroidCommon", "预测线程监测预测结果出现异常。", ex);
		}finally{
			isRunning = false;
		}
		// isStopping tells a stop apart from a normal finish, so only a finished run reports
		// completion.
		if(!isStopping){
			completeForecast();
		}else{
			this.isStopping = false;
		}
	}
	
	private void completeForecast(){
		ContentForecastActivity a = this.activity.get();
		if(null != a && !a.isFinishing()){
			a.sendActivityMessage(MsgId_ForeCast_Complete);
		}
	}

	/**
	 * A null activity keeps this object's reference but is still passed to the tasks, which then
	 * drop progress messages.
	 */
	public void setActivity(ContentForecastActivity activity) {
		if(null != activity){
			this.activity = new WeakReference<ContentForecastActivity>(activity);
		}
		for(BaseForecastTask ft : snapshotThreads()){
			ft.setActivity(activity);
		}
	}
	
}

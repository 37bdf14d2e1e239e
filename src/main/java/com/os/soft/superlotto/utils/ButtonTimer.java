/*
 * Runs a per-second countdown on a button: StartTimer disables it, and a Timer thread posts one
 * message per second to a Handler. The Handler writes the remaining seconds into the button and,
 * once the count drops below zero, restores the retry text and calls clearTimer.
 */
package com.os.soft.superlotto.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class ButtonTimer {

	private long lenght = 60 * 1000;

	private long time;
	private Timer timer;
	private TimerTask task;

	private Button button;
	private String textafter = "秒后重发";

	private String textbefore = "重新获取";

	public ButtonTimer(Button button) {
		this.button = button;
	}

	@SuppressLint("HandlerLeak")
	private Handler han = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			button.setText(time / 1000 + getTextafter());
			// With the 60000 ms default the text reads 60 down to 0, so 61 ticks pass before time
			// reaches -1000 and the button is restored.
			time -= 1000;
			if (time < 0) {
				button.setEnabled(true);
				button.setText(getTextbefore());
				clearTimer();
			}
		};
	};

	public long getLenght() {
		return lenght;
	}

	public void setLenght(long lenght) {
		this.lenght = lenght;
	}

	public void StartTimer() {
		button.setEnabled(false);
		time = lenght;
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				han.sendEmptyMessage(1);
			}
		};
		// A delay of 0 makes the first tick show the full length at once.
		timer.schedule(task, 0, 1000);
	}

	public void clearTimer() {
		button.setEnabled(true);
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}

	public String getTextbefore() {
		return textbefore;
	}

	public void setTextbefore(String textbefore) {
		this.textbefore = textbefore;
	}

	public String getTextafter() {
		return textafter;
	}

	public void setTextafter(String textafter) {
		this.textafter = textafter;
	}

}

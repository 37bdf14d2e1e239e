/*
 * Detects shakes from the accelerometer. start() registers at game rate. Each event that arrives
 * at least 70 ms after the last accepted one is compared with the previous reading. The change in
 * acceleration, divided by the elapsed milliseconds and multiplied by 10000, is compared with
 * 3000. The started flag makes repeated start() and stop() calls do nothing.
 */
package com.pelrimex.common.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：加速度变化足够快时通知OnShakeListener。
 */
public class ShakeListener implements SensorEventListener {

	/**
	 * Change of acceleration per millisecond, times 10000, that counts as a shake.
	 */
	private static final int Speed_Threshold = 3000;
	/**
	 * Events closer than this many milliseconds to the last accepted one are dropped, which also
	 * keeps the divisor in the speed formula above zero.
	 */
	private static final int Update_Interval = 70;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean started = false;

	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		if (!started && sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				// started stays false if registration fails, so stop() then does nothing.
				started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (started) {
			sensorManager.unregisterListener(this);
			started = false;
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		// On the first event lastUpdateTime is 0, so interval is the whole clock value and speed
		// comes out near zero; that event only seeds the last readings.
		long interval = now - lastUpdateTime;
		if (interval < Update_Interval) {
			return;
		}
		lastUpdateTime = now;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;

		// Example: a change of (3, 4, 0) over 100 ms gives 5 / 100 * 10000 = 500, below the
		// threshold. A change of length 24 over 80 ms gives 3000 and fires.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / interval * 10000;
		if (speed >= Speed_Threshold && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}

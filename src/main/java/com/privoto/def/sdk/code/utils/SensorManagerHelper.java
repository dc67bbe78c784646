/*
 * Detects shakes. The constructor registers for accelerometer events at game rate. onSensorChanged
 * samples at most once every 50 ms and calls the listener when the change in acceleration per
 * elapsed time reaches 3000. stop unregisters; until it is called, events keep arriving.
 */
package com.privoto.def.sdk.code.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：监听加速度传感器，晃动速度超过阈值时回调
 */
public class SensorManagerHelper implements SensorEventListener {
	private static final int SPEED_THRESHOLD = 3000; // 晃动速度阈值
	private static final int UPDATE_INTERVAL_TIME = 50; // 两次检测的最小间隔(毫秒)

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public SensorManagerHelper(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer no listener is registered, so onShake never fires.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The first event is measured against time 0 and zero acceleration, so its huge interval
		// keeps the speed near zero.
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		if (interval < UPDATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = now;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// A change of magnitude 15 across 50 ms gives 15 / 50 × 10000 = 3000, exactly the
		// threshold.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

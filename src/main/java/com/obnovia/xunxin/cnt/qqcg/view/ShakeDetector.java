/*
 * Watches the accelerometer and calls the listener when the phone moves fast enough to count as a
 * shake. It registers itself in the constructor and ignores readings less than 70 ms after the
 * last accepted one. For each accepted reading it compares the change in acceleration since that
 * reading, divided by the elapsed time, with a threshold.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	/**
	 * 速度阈值
	 */
	private static final int SHAKE_THRESHOLD = 3000;
	/**
	 * 最小时间间隔（毫秒），间隔小于该值的传感器数据被忽略
	 */
	private static final int MIN_INTERVAL = 70;

	private OnShakeListener listener;
	private Context context;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	/**
	 * 上次更新时间
	 */
	private long lastUpdate;
	private float lastX, lastY, lastZ;

	public ShakeDetector(Context context) {
		this.context = context;
		register();
	}

	/**
	 * 注册摇动感应监听器
	 */
	public void register() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 注销摇动感应监听器
	 */
	public void unregister() {
		// The constructor has already registered, so this must be called to stop the updates.
		sensorManager.unregisterListener(this);
	}

	/**
	 * 传感器信息改变时执行该方法
	 * @param event 传感器event
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		long nowUpdate = System.currentTimeMillis();
		long updateInterval = nowUpdate - lastUpdate;
		if (updateInterval < MIN_INTERVAL) {
			return;
		}
		// Only accepted readings move lastUpdate, so skipped readings count toward the next
		// interval. On the first reading lastUpdate and the last values are 0, and the large
		// interval keeps the speed far below the threshold.
		lastUpdate = nowUpdate;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		/*
		 * 根据三个方向上的变化值与时间的比率计算三维空间任一方向的速度,
		 * 若超出阈值则认定进行了一次有效的摇动
		 */
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
				/ updateInterval * 10000;
		if (speed >= SHAKE_THRESHOLD) {
			// Called with no null check, so setOnShakeListener must be called before any reading
			// can pass the threshold.
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 设置OnShakeListener
	 *
	 * @param listener OnShakeListener
	 */
	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	public interface OnShakeListener {
		/**
		 * 手机摇动时执行该方法
		 */
		void onShake();
	}
}

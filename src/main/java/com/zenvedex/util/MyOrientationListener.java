/*
 * Registers for the orientation sensor at UI rate and forwards the first value of each reading to
 * one listener. start and stop bracket the registration.
 */
package com.zenvedex.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// 方向传感器：方向变化时回调角度
public class MyOrientationListener implements SensorEventListener {

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}

	private final SensorManager sensorManager;
	private OnOrientationListener listener;

	public MyOrientationListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnOrientationListener(OnOrientationListener listener) {
		this.listener = listener;
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// A device without this sensor gets no registration, and so no callbacks, without any
		// error.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener != null) {
			// For this sensor type values[0] is the azimuth in degrees, from 0 to 360.
			listener.onOrientationChanged(event.values[0]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

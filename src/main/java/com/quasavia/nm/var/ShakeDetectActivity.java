/*
 * Detects shakes for an activity that owns an instance and calls onResume and onPause from its own
 * lifecycle, so the accelerometer is watched only in between. Each reading is counted if its
 * magnitude exceeds 2 g. A series restarts when a reading comes more than a second after the
 * series began, and the third counted reading calls every listener.
 */
package com.quasavia.nm.var;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Watches the accelerometer between onResume() and onPause(). Three readings above 2 g within one
 * second make a shake, which is passed to every listener.
 */
public class ShakeDetectActivity {

	private static final float SHAKE_THRESHOLD_G = 2.0f;
	private static final int SHAKE_COUNT = 3;
	private static final long SHAKE_WINDOW_MS = 1000;

	private final SensorManager sensorManager;
	private final Sensor accelerometer;
	private final ArrayList<ShakeDetectActivityListener> listeners = new ArrayList<ShakeDetectActivityListener>();

	private long firstShakeTime = 0;
	private int shakeCount = 0;

	public ShakeDetectActivity(Activity activity) {
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void addListener(ShakeDetectActivityListener listener) {
		listeners.add(listener);
	}

	public void onResume() {
		sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void onPause() {
		sensorManager.unregisterListener(sensorListener);
	}

	private final SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// Magnitude in units of standard gravity; a phone at rest reads about 1. For example,
			// (15, 12, 10) gives sqrt(469) ≈ 21.7, and 21.7 / 9.81 ≈ 2.2, which counts.
			double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
			if (gForce <= SHAKE_THRESHOLD_G) {
				return;
			}

			// elapsedRealtime is not affected by wall-clock changes.
			long now = SystemClock.elapsedRealtime();
			// The window is measured from the first reading of the series: with readings at 0, 400
			// and 1100 ms, the third starts a new series with a count of 1.
			if (shakeCount == 0 || now - firstShakeTime > SHAKE_WINDOW_MS) {
				firstShakeTime = now;
				shakeCount = 0;
			}
			shakeCount++;

			if (shakeCount >= SHAKE_COUNT) {
				// Reset before the listeners run, so another shake needs three new readings.
				shakeCount = 0;
				for (ShakeDetectActivityListener listener : listeners) {
					listener.shakeDetected();
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}

package com.ixtalix.wjhealthy.common.stepdetector;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

/**
 * Background pedometer started by App: feeds the accelerometer to the shared StepDetector while
 * the app lives. The detector is created with the class, so the Healthy tab can set its listener
 * even before this service has been created.
 */
public class StepService extends Service {
	public static StepDetector stepDetector = new StepDetector();

	private SensorManager mSensorManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The shared detector is the listener, so onDestroy unregisters that same instance.
		mSensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after killing it, and onCreate then
		// registers the sensor again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		mSensorManager.unregisterListener(stepDetector);
		super.onDestroy();
	}
}

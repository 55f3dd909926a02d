/*
 * Hosts the app as a single Android activity that passes its lifecycle callbacks, back presses,
 * activity results, permission results and accelerometer events on to one shared
 * jzEntryController. The controller is kept in a static field, so it is created once per process
 * and reused when the activity is recreated. Each onCreate points the controller's static context
 * at the current activity. The accelerometer listener is registered in onResume and removed in
 * onPause.
 */
package com.talderix.id1686878766739;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.talderix.core.jzEntryController;

public class Main extends Activity implements SensorEventListener {

	/**
	 * Static, so a rotated or recreated activity reuses the same controller instead of building a
	 * new one.
	 */
	private static jzEntryController sEntryController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (sEntryController == null) {
			sEntryController = new jzEntryController();
		}

		// Set before the controller's onCreate runs, so the controller sees the newest activity
		// rather than a destroyed one.
		jzEntryController.sContext = this;
		sEntryController.onCreate(savedInstanceState);

	}

	@Override
	protected void onPause() {
		super.onPause();
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
		sEntryController.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SensorManager lSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		lSensorManager.registerListener(this, lSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		sEntryController.onResume();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the default finish-on-back does not happen unless the controller
		// does it.
		sEntryController.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		sEntryController.onActivityResult(requestCode, resultCode, intent);

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		sEntryController.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/////////////////////////////////////////////////////////////////////////
	//// Sensor Event Listener
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		sEntryController.onAccuracyChanged(sensor, accuracy);

	}

	public void onSensorChanged(SensorEvent event) {
		sEntryController.onSensorChanged(event);
	}

	private final void overrideSensorEventListener() {
	}

}

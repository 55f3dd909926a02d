/*
 * Checks what launching Main sets up and sends to the engine. That covers the jzGLWindow as
 * content view, full-screen and keep-screen-on flags with no title, an asset copied to storage,
 * the config path, and a screen class taken from the display height. It also covers pause and
 * resume, the back key and accelerometer readings. Each test starts from Phone.setUp with OpenGL
 * ES 3, and engine calls are checked as lines from Phone.engineCalls.
 */
package com.talderix.id1686878766739;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.talderix.core.jzGLWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	@Before
	public void setUp() throws Exception
	{
		Phone.setUp(0x30000);
	}

	@Test
	public void startLoadsConfigCopiesAssetShowsWindowAndInitsEngine() throws Exception
	{
		Main lMain = Phone.launch().get();

		String lFiles = lMain.getExternalFilesDir(null).getAbsolutePath() + "/";
		View lContent = ((ViewGroup) lMain.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(jzGLWindow.getInstance(lMain), lContent);
		// Only the two flags are masked out, because the window may carry others.
		int lFlags = lMain.getWindow().getAttributes().flags;
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				lFlags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertTrue(lMain.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// resource/asset.dat must exist under the external files directory once start-up ends.
		assertTrue(new File(lFiles + "resource/asset.dat").isFile());
		List<String> lCalls = Phone.engineCalls();
		// The whole log is the failure message, so the calls that did arrive can be seen.
		assertTrue(lCalls.toString(), lCalls.contains("jniLoadConfig(1, " + lFiles + "system_config.dat)"));
		assertTrue(lCalls.toString(), lCalls.contains("jniInitConst(0, " + lFiles + ")"));
	}

	@Test
	public void screenClassFollowsTheDisplayHeight() throws Exception
	{
		// Each case is a height in dp at mdpi and the class expected for it: 1080 gives 2, one
		// more gives 3, and 2161 gives 5.
		for (int[] lCase : new int[][] { { 1080, 2 }, { 1081, 3 }, { 2161, 5 } })
		{
			RuntimeEnvironment.setQualifiers("w480dp-h" + lCase[0] + "dp-mdpi");
			// setUp runs again after the qualifiers change, so each case launches a fresh window
			// and starts a new mark.
			Phone.setUp(0x30000);
			String lInit = "jniInitConst(" + lCase[1] + ", " + Phone.launch().get().getExternalFilesDir(null) + "/)";
			assertTrue(lInit, Phone.engineCalls().contains(lInit));
		}
	}

	@Test
	public void pauseAndResumeReachTheEngineAndBackIsSwallowed() throws Exception
	{
		ActivityController<Main> lMain = Phone.launch();
		Phone.mark();
		lMain.pause().resume();
		assertEquals(List.of("jniOnPause()", "jniOnResume()"), Phone.engineCalls());

		// Back down and back up leave the activity running.
		lMain.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		lMain.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(lMain.get().isFinishing());
	}

	@Test
	public void accelerometerReadingsReachTheEngineScaledAndOtherSensorsAreIgnored() throws Exception
	{
		Main lMain = Phone.launch().get();
		Phone.mark();
		ShadowSensorManager lSensors = shadowOf((SensorManager) lMain.getSystemService(Context.SENSOR_SERVICE));
		// Readings are divided by 9.8, so 9.8, 19.6 and -4.9 arrive as 1, 2 and -0.5; the
		// gyroscope event adds no call.
		lSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] { 9.8f, 19.6f, -4.9f }).build());
		lSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE), new float[] { 9.8f, 9.8f, 9.8f }).build());
		assertEquals(List.of("jniUpdateAcceleration(1.000000, 2.000000, -0.500000)"), Phone.engineCalls());
	}
}

package com.talderix.id1686878766739;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.talderix.core.jzGLWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The host side: sets the Robolectric device up as a phone has it, starts Main and reads what the stand-in engine got. */
final class Phone
{
	static final String ANDROID_ID = "3f2a9c6e1b7d4058";
	/**
	 * NATIVE_LIB_LOG must name the engine's log file, because mark and engineCalls open it.
	 */
	private static final String LOG = System.getenv("NATIVE_LIB_LOG");
	private static long sMark;

	private Phone() { }

	/** External storage, OpenGL ES of that version, an ANDROID_ID and an accelerometer; a fresh process for the window. */
	static void setUp(int pGlEsVersion) throws Exception
	{
		Application lApp = RuntimeEnvironment.getApplication();
		ShadowEnvironment.addExternalDir("sdcard");
		ConfigurationInfo lInfo = new ConfigurationInfo();
		// The major version sits in the upper 16 bits, so 0x30000 is OpenGL ES 3.0.
		lInfo.reqGlEsVersion = pGlEsVersion;
		shadowOf((ActivityManager) lApp.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(lInfo);
		Settings.Secure.putString(lApp.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		shadowOf((SensorManager) lApp.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// the window is one per process: an earlier test's Main in this JVM must not hand its window on
		Field lInstance = jzGLWindow.class.getDeclaredField("instance");
		lInstance.setAccessible(true);
		// Clears the static field so getInstance builds a window for this test's Main.
		lInstance.set(null, null);
		mark();
	}

	/** From here on, engineCalls() lists what the engine gets. */
	static void mark()
	{
		// The mark is the log's length in bytes, so engineCalls reads only what is appended after
		// it.
		sMark = new File(LOG).length();
	}

	/** Create, start and resume Main, as the launcher does. */
	static ActivityController<Main> launch()
	{
		// setup() runs create, start, postCreate, resume and visible in that order.
		return Robolectric.buildActivity(Main.class).setup();
	}

	/** The surface callbacks that the window registered with its holder. */
	static Iterable<SurfaceHolder.Callback> surfaceCallbacks(Main pMain)
	{
		return shadowOf(jzGLWindow.getInstance(pMain)).getFakeSurfaceHolder().getCallbacks();
	}

	/** What the system does when the window gets its surface: created, then sized. */
	static void handSurface(Main pMain, int pWidth, int pHeight)
	{
		final Surface lSurface = new Surface(new SurfaceTexture(0));
		// getSurface is overridden so the callbacks read this surface.
		SurfaceHolder lHolder = new ShadowSurfaceView.FakeSurfaceHolder()
		{
			@Override
			public Surface getSurface() { return lSurface; }
		};
		for (SurfaceHolder.Callback lCallback : surfaceCallbacks(pMain))
		{
			// Created before changed, in the order the system uses, so the engine gets the surface
			// before its size.
			lCallback.surfaceCreated(lHolder);
			lCallback.surfaceChanged(lHolder, PixelFormat.RGBA_8888, pWidth, pHeight);
		}
	}

	/** The engine's calls since the last mark, a line each. */
	static List<String> engineCalls() throws Exception
	{
		try (RandomAccessFile lFile = new RandomAccessFile(LOG, "r"))
		{
			byte[] lBytes = new byte[(int) (lFile.length() - sMark)];
			lFile.seek(sMark);
			lFile.readFully(lBytes);
			String lText = new String(lBytes, StandardCharsets.UTF_8);
			// No bytes gives an empty list, and split drops a trailing empty string, so a final
			// newline adds no entry.
			return lText.isEmpty() ? List.of() : Arrays.asList(lText.split("\n"));
		}
	}
}

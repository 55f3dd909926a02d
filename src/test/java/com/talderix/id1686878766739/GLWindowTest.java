/*
 * Checks that jzGLWindow passes surface events and touches to the engine, read back through
 * Phone.engineCalls. On OpenGL ES 3 the window registers surface callbacks, which
 * Phone.handSurface calls as the system would; on ES 2 it registers none. Touches go in as
 * MotionEvents, some built with two pointers by twoPointers. Each report is a jniOnTouch line made
 * of a type code, a pointer ID and a position.
 */
package com.talderix.id1686878766739;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.talderix.core.jzGLWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLWindowTest
{
	@Test
	public void surfaceCreatedChangedAndDestroyedReachTheEngine() throws Exception
	{
		Phone.setUp(0x30000);
		Main lMain = Phone.launch().get();
		Phone.mark();
		Phone.handSurface(lMain, 1080, 1920);
		// Destroying the surface passes null to the engine.
		for (SurfaceHolder.Callback lCallback : Phone.surfaceCallbacks(lMain)) lCallback.surfaceDestroyed(null);
		assertEquals(List.of("jniUpdateGLSurface(surface)", "jniUpdateGLSurfaceSize(1080, 1920)", "jniUpdateGLSurface(null)"),
				Phone.engineCalls());
	}

	@Test
	public void belowOpenGlEs3TheWindowRegistersForNothing() throws Exception
	{
		// 0x20000 is version 2.0 in the reqGlEsVersion encoding, with the major version in the
		// upper 16 bits.
		Phone.setUp(0x20000);
		assertFalse(Phone.surfaceCallbacks(Phone.launch().get()).iterator().hasNext());
	}

	@Test
	public void touchesReachTheEngineWithTypePointerIdAndPosition() throws Exception
	{
		Phone.setUp(0x30000);
		jzGLWindow lWindow = jzGLWindow.getInstance(Phone.launch().get());
		Phone.mark();
		// The window consumes the event; a down is type 0.
		assertTrue(lWindow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
		// A pointer-down at index 1 reports only that pointer, ID 7 at (30, 40). A move reports
		// every pointer as type 1.
		lWindow.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
		lWindow.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_MOVE));
		// A pointer-up also reports only the acting pointer, as type 2.
		lWindow.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
		lWindow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
		// A cancel is type 3 with pointer 0 at a zero position, not the event's (10, 20).
		lWindow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 20, 0));
		assertEquals(List.of(
				"jniOnTouch(0, 0, 10.000000, 20.000000)",
				"jniOnTouch(0, 7, 30.000000, 40.000000)",
				"jniOnTouch(1, 0, 10.000000, 20.000000)",
				"jniOnTouch(1, 7, 30.000000, 40.000000)",
				"jniOnTouch(2, 7, 30.000000, 40.000000)",
				"jniOnTouch(2, 0, 10.000000, 20.000000)",
				"jniOnTouch(3, 0, 0.000000, 0.000000)"), Phone.engineCalls());
	}

	/** Pointer 0 at (10, 20) and pointer 7 at (30, 40). */
	private static MotionEvent twoPointers(int pAction)
	{
		MotionEvent.PointerProperties[] lProperties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] lCoords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++)
		{
			// IDs 0 and 7 differ from the indexes 0 and 1, so the log shows that the engine gets
			// pointer IDs, not indexes.
			lProperties[i].id = i * 7;
			lCoords[i].x = 10 + i * 20;
			lCoords[i].y = 20 + i * 20;
		}
		return MotionEvent.obtain(0, 0, pAction, 2, lProperties, lCoords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}

package com.talderix.id1686878766739;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: `mvn test -Dtest=Launcher` launches Main on a Robolectric device set up as a phone,
 * hands its window a surface as the system would, then pauses and resumes it.
 * The stand-in engine prints every call it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		Phone.setUp(0x30000);
		ActivityController<Main> lMain = Phone.launch();
		Phone.handSurface(lMain.get(), 1080, 1920);
		// Pause then resume makes the engine log jniOnPause and jniOnResume after the surface
		// calls.
		lMain.pause().resume();
	}
}

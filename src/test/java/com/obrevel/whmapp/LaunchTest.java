/*
 * Starts Splash with the package's launcher intent, as a device would, and advances the main
 * looper by 5 s of virtual time so Splash's delayed start fires. With no PIN stored in a fresh
 * test, the next screen Splash starts must be the set-PIN screen.
 */
package com.obrevel.whmapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {

	@Test
	public void launcherShowsSplashThenSetPin() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(AddPINActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}

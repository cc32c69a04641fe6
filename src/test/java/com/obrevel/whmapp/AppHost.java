/*
 * Runs the app outside the suite to capture its first screens. It starts StubServer, launches
 * Splash with the launcher intent, and advances the main looper five seconds so Splash's timer
 * fires. It then builds whichever activity Splash started. show() draws each activity's decor view
 * into a PNG and prints the visible text that collect() gathers.
 */
package com.obrevel.whmapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.obrevel.whmapp.stub.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the server stand-in, starts the app from its launcher as Android would, lets
 * Splash's timer run, and saves a PNG of each screen it reaches under target/screens/ with its text.
 * No "Test" in the name: the suite skips it; run it with `mvn -q test -Dtest=AppHost`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		try (StubServer server = new StubServer()) {
			// Prints the port and root password so the run can be followed and logged into.
			System.out.println("Server stand-in: https://127.0.0.1:" + server.port() + "  login root / " + StubServer.ROOT_PASSWORD);
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
			show("splash", splash);
			// These are five seconds of looper time, not wall time, enough for Splash to post its
			// next activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			Intent next = shadowOf(splash).getNextStartedActivity();
			// The class comes from the started intent, so this follows whatever Splash chose.
			Activity pin = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			show(pin.getClass().getSimpleName(), pin);
		}
	}

	private static void show(String name, Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Sizes the bitmap to the laid-out window. NATIVE graphics mode makes draw() produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The screens.dir system property overrides the output folder.
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder text = new StringBuilder();
		collect(decor, text);
		System.out.println("Screen " + name + " (" + png + "):" + text);
	}

	private static void collect(View view, StringBuilder text) {
		// A view that is not visible is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Empty text falls back to the hint, so unfilled fields still show their prompt.
			text.append(" [").append(tv.getText().length() > 0 ? tv.getText() : tv.getHint()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}

/*
 * Helpers shared by the start-path, home-screen and server-list tests. click searches the window's
 * view tree for a visible view with the given text and performs a click on it. next takes the
 * intent that an activity started last, builds that activity with the intent and sets it up, so a
 * test can follow the app from screen to screen. started reads the started class name without
 * building the screen.
 */
package com.obrevel.whmapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.obrevel.whmapp.serveradmin.ServerHomeInfoActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Small steps of the start-path and home-screen tests: tap a button by its text, open the screen an activity started. */
final class Screens {

	private Screens() {
	}

	/** The home information is cached in statics for the life of the process; a test starts a new one. */
	static void newProcess() {
		// Null, as in a process that has never loaded the home information.
		ServerHomeInfoActivity.Hostname = null;
		ServerHomeInfoActivity.serverLoad1 = null;
	}

	/** Taps the visible view whose text is `text` (buttons bound by android:onClick have no id). */
	static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no view " + text, view);
		view.performClick();
	}

	static View find(View view, String text) {
		// A view that is INVISIBLE or GONE is skipped together with its whole subtree, so a hidden
		// button with the same text can never be matched.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Buttons are TextViews, so they match here. The search is depth-first in child order and
		// stops at the first match.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Builds and shows the activity that `from` started last. */
	static ActivityController<? extends Activity> next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		// Loads the started class by name from the intent's component and casts it to an Activity
		// subclass. setup() runs the lifecycle through resume, so the returned screen is on
		// display.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	static String started(Activity from) {
		// getNextStartedActivity consumes the intent, so a second call returns the activity
		// started after it.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}
}

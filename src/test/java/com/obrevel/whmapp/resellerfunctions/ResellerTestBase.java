package com.obrevel.whmapp.resellerfunctions;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import com.obrevel.whmapp.AppTestBase;
import com.obrevel.whmapp.R;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Steps the reseller tests share: menu rows, list rows, the options menu, dialogs. */
abstract class ResellerTestBase extends AppTestBase {

	/** Opens row `row` of the home screen's reseller section, waiting for the calls `calls` it makes. */
	Fragment reseller(int row, String... calls) {
		int mark = mark();
		Fragment shown = openMenu(R.id.llMenuResellerFunctions, row);
		for (String call : calls) {
			waitForCallAfter(mark, call);
		}
		return shown;
	}

	int mark() {
		synchronized (server) {
			return server.log.size();
		}
	}

	/** Waits for a call of `function` made after the log had `mark` entries, then settles. */
	void waitForCallAfter(int mark, String function) {
		waitFor(() -> {
			synchronized (server) {
				return server.log.subList(mark, server.log.size()).stream().anyMatch(l -> l.startsWith(function + "?"));
			}
		});
		settle();
	}

	/** The calls of `function` made so far, as "function?query". */
	List<String> callLines(String function) {
		List<String> found = new ArrayList<>();
		synchronized (server) {
			for (String l : server.log) {
				if (l.startsWith(function + "?")) {
					found.add(l);
				}
			}
		}
		return found;
	}

	/** The rows a list shows, as the adapter's row views show them. */
	List<String> rows(ListView lv, int textId) {
		List<String> rows = new ArrayList<>();
		Adapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			rows.add(((TextView) a.getView(i, null, lv).findViewById(textId)).getText().toString());
		}
		return rows;
	}

	/** Taps the row showing `text`. */
	void tapRow(ListView lv, int textId, String text) {
		int pos = rows(lv, textId).indexOf(text);
		if (pos < 0) {
			throw new AssertionError("no row " + text + " in " + rows(lv, textId));
		}
		lv.performItemClick(null, pos, pos);
		idle();
	}

	/** The titles of the options menu the shown fragments build. */
	List<String> menu() {
		RoboMenu menu = new RoboMenu(home);
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	/** Chooses the options menu item titled `title`, as a tap on it does. */
	void choose(String title) {
		RoboMenu menu = new RoboMenu(home);
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = null;
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				item = menu.getItem(i);
			}
		}
		assertNotNull("no menu item " + title, item);
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	/** The alert shown last (not a progress dialog), or null. */
	AlertDialog alert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	String alertText() {
		AlertDialog a = alert();
		return a == null ? null : shadowOf(a).getMessage().toString();
	}

	/** Taps the visible view under `root` whose text is `text`. */
	static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view " + text, v);
		v.performClick();
		idle();
	}

	static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

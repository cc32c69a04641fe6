/*
 * Helpers for the account tests, built on AppTestBase. next() walks StubServer's call log with a
 * private cursor, so each call is waited for once and in order. The other helpers read list rows,
 * drive the shown fragment's options menu, and find the newest dialog of a class. The static
 * picker lists are cleared before each test so they are rebuilt from that test's server.
 */
package com.obrevel.whmapp.AccountFuncations;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountAllUserListDialog;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountUserListDialog;
import com.obrevel.whmapp.AppTestBase;
import com.obrevel.whmapp.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account tests: the stand-in's calls one by one, rows, menus, dialogs. */
abstract class AccountsTestBase extends AppTestBase {

	/**
	 * Index in server.log just past the entry next() last matched. Later searches start here,
	 * which tells repeated calls of one function apart.
	 */
	private int seen;

	@Before
	public void clearCaches() {
		// These static lists persist between tests in one process, so clearing them keeps each
		// test reading its own server.
		AccountUserListDialog.rslist = null;
		AccountAllUserListDialog.rslist = null;
	}

	/** Waits for the next call of the function not yet waited for, then lets the app handle it. */
	void next(String function) {
		// A one-element array lets the lambda report back the index it matched.
		int[] at = { -1 };
		waitFor(() -> {
			// Holds the server's lock while scanning, because request threads append to the log.
			synchronized (server) {
				for (int i = seen; i < server.log.size(); i++) {
					if (server.log.get(i).startsWith(function + "?")) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		// For example, with seen at 3 and a match at 5, seen becomes 6, and entries 3 to 5 are
		// never searched again.
		seen = at[0] + 1;
		// requests hold this lock until their reply is read
		synchronized (com.obrevel.whmapp.util.WebServiceRequest.class) {
		}
		// settle() then lets the main looper run whatever the finished request posted.
		settle();
	}

	/** The last call of the function, as "function?query" decoded. */
	String call(String function) {
		synchronized (server) {
			for (int i = server.log.size() - 1; i >= 0; i--) {
				if (server.log.get(i).startsWith(function + "?")) {
					// Decoding gives readable queries such as searchtype=user&search=a.
					return java.net.URLDecoder.decode(server.log.get(i), java.nio.charset.StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	JSONObject acct(String user) {
		return server.accounts.get(user);
	}

	/** Opens row `row` of the account menu; the account lists wait for their replies. */
	Fragment accounts(int row) {
		Fragment f = openMenu(R.id.llMenuAccountFunctions, row);
		// Only rows 1 to 3 are list screens. For root they also request listresellers, which is
		// waited for too.
		if (row >= 1 && row <= 3) {
			next("listaccts");
			if (com.obrevel.whmapp.Config.isRoot) {
				next("listresellers");
			}
		}
		return f;
	}

	/** The items (AccountListAdapter: domains) that an AdapterView shows. */
	static List<Object> rows(AdapterView<?> list) {
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i));
		}
		return rows;
	}

	/** Taps the row showing `item`. */
	static void tap(AdapterView<?> list, Object item) {
		// Matching uses equals on adapter items, so the exact item must be given, such as the full
		// domain.
		int i = rows(list).indexOf(item);
		assertTrue("no row " + item + " in " + rows(list), i >= 0);
		// No row view is passed, only the position and its id.
		list.performItemClick(null, i, i);
		idle();
	}

	/** Opens the account list (active, root or reseller) and then the account of that domain. */
	AccountInfoActivity info(String domain) {
		// Waits for both requests of the info screen, domainuserdata then listing showbw, before
		// returning it.
		accounts(1);
		tap(view(R.id.lvAccountListing), domain);
		next("domainuserdata");
		next("showbw");
		return (AccountInfoActivity) fragment();
	}

	List<String> menuTitles() {
		RoboMenu menu = menu();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	/** Picks the item of the shown fragment's options menu. */
	void menu(String title) {
		RoboMenu menu = menu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				// Calls the fragment's handler directly rather than going through the activity's
				// menu.
				fragment().onOptionsItemSelected(item);
				idle();
				return;
			}
		}
		fail("no menu item " + title);
	}

	private RoboMenu menu() {
		// Builds a new menu on every call, filled by the fragment's own onCreateOptionsMenu, so
		// titles reflect the current account state.
		RoboMenu menu = new RoboMenu(home);
		fragment().onCreateOptionsMenu(menu, home.getMenuInflater());
		return menu;
	}

	void click(int id) {
		view(id).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The newest shown dialog of the class (a ProgressDialog is also an AlertDialog). */
	static <T extends Dialog> T dialog(Class<T> type) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			// ProgressDialog extends AlertDialog, so it is skipped unless asked for by its own
			// class. Walking from the end makes the newest match win.
			if (type.isInstance(shown.get(i)) && !(shown.get(i) instanceof ProgressDialog && type != ProgressDialog.class)) {
				return type.cast(shown.get(i));
			}
		}
		return null;
	}

	/** The message of the newest alert (not a progress dialog). */
	static String alert() {
		AlertDialog a = dialog(AlertDialog.class);
		return a == null ? null : shadowOf(a).getMessage().toString();
	}

	/** Lets a second of the app's clock pass (delayed messages run), then says whether a progress dialog shows. */
	static boolean progressShowsLater() {
		// Advances the main looper's clock by one second so that delayed messages, such as a late
		// progress dialog, get to run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}
}

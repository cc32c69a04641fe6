/*
 * Shared steps for the cPanel screen tests. openAccount logs in, opens the account list and taps
 * one account. option picks an item from the activity's options menu. rows and tapRow read and tap
 * list rows, so callers must first wait for the list's adapter.
 */
package com.obrevel.whmapp.cpanel;

import static org.junit.Assert.assertNotNull;

import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import com.obrevel.whmapp.AppTestBase;
import com.obrevel.whmapp.R;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.fakes.RoboMenu;

/** Opens an account's screen from the account list and drives its options menu and lists. */
abstract class CpanelTestBase extends AppTestBase {

	/** Logs in, opens "List Accounts" and taps the account's row. */
	protected void openAccount(String user, String password, String account) {
		login(user, password);
		openMenu(R.id.llMenuAccountFunctions, 1);
		ListView list = view(R.id.lvAccountListing);
		waitFor(() -> list.getAdapter() != null);
		// The first row containing the account text is tapped. This is a substring match, so
		// "alice" would also match a longer name, and a missing account throws from get().
		tapRow(list, rows(list).indexOf(rows(list).stream().filter(r -> r.contains(account)).findFirst().get()));
	}

	/** Picks the options menu item with this title, as the action bar does. */
	protected void option(String title) {
		Menu menu = new RoboMenu(home);
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = null;
		// The loop has no break, so with duplicate titles the last matching item is chosen.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				item = menu.getItem(i);
			}
		}
		assertNotNull(title, item);
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	/** The rows a list shows. */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is inflated fresh, with no recycled view, and read from txtListAccountName;
			// an adapter with zero rows gives an empty list.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtListAccountName)).getText().toString());
		}
		return rows;
	}

	protected static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}
}

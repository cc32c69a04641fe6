/*
 * Drives the IP-address screens against the stub server after a root login. The listing opens from
 * the IP menu's first row, and tapping a row leads to its information screen. That screen's
 * options menu offers delete, which asks for confirmation before anything is sent. The menu's
 * second row opens the add form. openList and optionsMenu are the shared steps, and each test
 * begins with startAsRoot so the listing starts from the server's three addresses.
 */
package com.obrevel.whmapp.serveradmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import com.obrevel.whmapp.R;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** The IP menu's list, information, delete and add jobs. */
public class IPAddressTest extends ServerAdminTestSupport {

	/**
	 * Waits until the list has an adapter, because the callers read its count and rows right away.
	 */
	private ListView openList() {
		openMenu(R.id.llMenuIPFunctions, 0);
		ListView ips = view(R.id.lvServerAdminIPListing);
		waitFor(() -> ips.getAdapter() != null);
		return ips;
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The options menu as the action bar would build it for the screen shown. */
	private Menu optionsMenu() {
		// Builds the options menu by hand through onCreatePanelMenu, so its items match whichever
		// fragment is on screen at the call; call it only after navigating there.
		Menu menu = new RoboMenu(home);
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	@Test
	public void listShowsEveryAddressAndItsInformation() {
		startAsRoot();
		ListView ips = openList();
		assertEquals(3, ips.getAdapter().getCount());
		assertEquals("127.0.0.1", text(row(ips, 0), R.id.txtListIP));
		tapRow(ips, 0);
		assertTrue(fragment() instanceof ServerAdminIPInfoActivity);
		assertEquals("127.0.0.1", this.<TextView>view(R.id.txtServerIPAddress).getText().toString());
		assertEquals("Active", this.<TextView>view(R.id.txtServerIPStatus).getText().toString());
		assertEquals("Yes", this.<TextView>view(R.id.txtServerIPMainAddress).getText().toString());
		assertEquals("Yes", this.<TextView>view(R.id.txtServerIPUsed).getText().toString());
		assertEquals("No", this.<TextView>view(R.id.txtServerIPRemovable).getText().toString());
		// the main address cannot be removed, so it offers no delete
		assertNull(optionsMenu().findItem(4556));
	}

	@Test
	public void deleteRemovesTheAddressAndRefreshesTheList() {
		startAsRoot();
		ListView ips = openList();
		tapRow(ips, 2);
		assertEquals("Yes", this.<TextView>view(R.id.txtServerIPRemovable).getText().toString());
		Menu menu = optionsMenu();
		assertEquals("Delete IP Address", menu.findItem(4556).getTitle().toString());
		// 4556 is the item id the delete entry is found by, both for the title check and for
		// selecting it.
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(4556));
		AlertDialog confirm = waitForAlert();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("IP address 127.0.0.3 removed");
		assertFalse(server.ips.containsKey("127.0.0.3"));
		assertTrue(fragment() instanceof ServerAdminIPListingActivity);
		// The listing reloads: the three addresses minus the removed one leave 2 rows.
		waitFor(() -> ips.getAdapter().getCount() == 2);
	}

	@Test
	public void addIpsAddsTheBlock() throws Exception {
		startAsRoot();
		openMenu(R.id.llMenuIPFunctions, 1);
		type(R.id.edServerAddIp, "10.1.2.8/30");
		type(R.id.edServerAddIPNetmask, "255.255.255.252");
		tap(R.id.btnSubmit);
		waitForToast("IP added successfuly");
		for (int i = 8; i < 12; i++) {
			assertEquals("255.255.255.252", server.ips.get("10.1.2." + i).getString("netmask"));
		}
		assertTrue(fragment() instanceof ServerHomeInfoActivity);
		// The three earlier addresses plus the block's four give 7 rows.
		assertEquals(7, openList().getAdapter().getCount());
	}
}

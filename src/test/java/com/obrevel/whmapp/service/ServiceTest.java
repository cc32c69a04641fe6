/*
 * Tests the password-strength form, opened as server-admin row 0, and the service menu's three
 * rows. These are the status listing with its filter dialog, the restart listing, and the
 * configure listing with its configure screen. Each test logs in with startAsRoot, waits for its
 * list through loaded, and checks either the rows or what the stub server recorded.
 * restartListsEnabledServicesAndRestartsOne changes the server's service state before logging in,
 * so the app reads the changed value.
 */
package com.obrevel.whmapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.serveradmin.ServerAdminTestSupport;
import com.obrevel.whmapp.serveradmin.ServerHomeInfoActivity;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Password strengths (server-admin row 0) and the service menu's status, filter, restart and configure jobs. */
public class ServiceTest extends ServerAdminTestSupport {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the list only once it has an adapter, so counts and rows can be read straight after.
	 */
	private ListView loaded(int listId) {
		ListView list = view(listId);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void passwordStrengthSendsTheDefaultAndTheTickedServices() {
		startAsRoot();
		openMenu(R.id.llMenuServerAdminFunctions, 0);
		// The default bar is always sent; each other bar is sent only when its box is ticked.
		this.<SeekBar>view(R.id.sbServicePasswordDefault).setProgress(40);
		this.<CheckBox>view(R.id.cbServicePasswordSystem).setChecked(true);
		this.<SeekBar>view(R.id.sbServicePasswordSystem).setProgress(70);
		this.<CheckBox>view(R.id.cbServicePasswordAccount).setChecked(true);
		this.<SeekBar>view(R.id.sbServicePasswordAccount).setProgress(60);
		// a bar whose box is not ticked is not sent
		this.<SeekBar>view(R.id.sbServicePasswordMYSQL).setProgress(90);
		tap(R.id.btnSubmit);
		waitForToast("Password strength updated successfuly");
		// Map equality ignores order. Only the ticked bars join the default: the account bar is
		// sent as createacct and the system bar as passwd.
		Map<String, String> expected = new LinkedHashMap<>();
		expected.put("default", "40");
		expected.put("createacct", "60");
		expected.put("passwd", "70");
		assertEquals(expected, state().passwordStrengths);
		assertTrue(fragment() instanceof ServerHomeInfoActivity);
	}

	@Test
	public void statusListsInstalledServicesAndFilters() {
		startAsRoot();
		openMenu(R.id.llMenuServiceFunctions, 0);
		ListView services = loaded(R.id.lvServiceStatusListing);
		// All five services are listed; row 3 is ftpd, which is disabled and down.
		assertEquals(5, services.getAdapter().getCount());
		View ftpd = row(services, 3);
		assertEquals("ftpd", text(ftpd, R.id.txtListServiceName));
		assertEquals("No", text(ftpd, R.id.txtListServiceEnabled));
		assertEquals("Down", text(ftpd, R.id.txtListServiceRunning));
		assertEquals("Running", label(ftpd.findViewById(R.id.txtListServiceRunning)));
		assertEquals("Up", text(row(services, 0), R.id.txtListServiceRunning));

		// enabled and monitored only: httpd, exim, mysql
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(2010));
		Dialog filter = ShadowDialog.getLatestDialog();
		((CheckBox) filter.findViewById(R.id.cbDialogServiceStatusEnabled)).setChecked(true);
		((CheckBox) filter.findViewById(R.id.cbDialogServiceStatusMonitered)).setChecked(true);
		filter.findViewById(R.id.btnSubmit).performClick();
		// Of the five services, only the three both enabled and monitored remain.
		waitFor(() -> services.getAdapter().getCount() == 3);
		assertEquals("mysql", text(row(services, 2), R.id.txtListServiceName));

		// the dialog opens again with the last choice
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(2010));
		assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cbDialogServiceStatusMonitered)).isChecked());
	}

	@Test
	public void restartListsEnabledServicesAndRestartsOne() throws Exception {
		// exim is marked as not running before login, and the restart sets it back to "1".
		state().services.get("exim").put("running", "0");
		startAsRoot();
		openMenu(R.id.llMenuServiceFunctions, 1);
		ListView services = loaded(R.id.lvRestartServiceListing);
		// Only enabled services are offered for restart, so four of the five appear and ftpd is
		// left out.
		assertEquals(4, services.getAdapter().getCount());
		View exim = row(services, 1);
		assertEquals("Exim Mail Server", text(exim, R.id.txtListServiceName));
		exim.findViewById(R.id.btnRestartService).performClick();
		waitForToast("Exim Mail Server successfully restarted");
		assertEquals(Arrays.asList("exim"), state().restarts);
		assertEquals("1", state().services.get("exim").getString("running"));
	}

	@Test
	public void configureChangesTheServiceAndRefreshesTheList() throws Exception {
		startAsRoot();
		openMenu(R.id.llMenuServiceFunctions, 2);
		ListView services = loaded(R.id.lvServiceStatusListing);
		// Row 2 is the DNS Server (named), which starts out not monitored.
		assertEquals("No", text(row(services, 2), R.id.txtListServiceMonitered));
		assertEquals("Monitored", label(row(services, 2).findViewById(R.id.txtListServiceMonitered)));
		tapRow(services, 2);
		assertTrue(fragment() instanceof ServiceConfigureActivity);
		assertEquals("DNS Server", this.<TextView>view(R.id.txtServiceConfigureName).getText().toString());
		assertTrue(this.<CheckBox>view(R.id.cbServiceConfigureEnabled).isChecked());
		this.<CheckBox>view(R.id.cbServiceConfigureMonitered).setChecked(true);
		tap(R.id.btnSubmit);
		waitForToast("DNS Server configured");
		assertEquals("1", state().services.get("named").getString("monitored"));
		assertTrue(fragment() instanceof ServiceConfigureListingActivity);
		// services is the list fetched before the configure screen opened. The wait rereads its
		// row 2 until it shows the change.
		waitFor(() -> "Yes".equals(text(row(services, 2), R.id.txtListServiceMonitered)));
	}
}

/*
 * Robolectric tests of the home activity reached after login. They check which menu sections and
 * rows show for root, for a reseller and for an older server version, and they cover the drawer,
 * home and back navigation, logout, the tablet layout, the home information with its refresh, the
 * firewall section and the options menu. Each test first clears the statically cached home
 * information, then logs in through the base class. Before it asserts on views, it waits for the
 * "loadavg" and "get_appconfig_application_list" requests, because those requests fill in the
 * screen after it opens. The helpers read the home activity's views by id.
 */
package com.obrevel.whmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.obrevel.whmapp.packages.PackageListingActivity;
import com.obrevel.whmapp.serveradmin.ServerHomeInfoActivity;
import com.obrevel.whmapp.stub.StubServer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The home screen and its home information. */
public class HomeScreenTest extends AppTestBase {

	/**
	 * Sections that root sees and a reseller doesn't; the two tests loop over them expecting
	 * VISIBLE or GONE. The firewall section is checked apart because it also depends on the
	 * plug-in check.
	 */
	private static final int[] SECTIONS = { R.id.llFragReseFunction, R.id.llFragServerAdminFunction, R.id.llFragServiceFunction,
			R.id.llFragIPFunction, R.id.llFragServerRebootFunction, R.id.llFragBackupRestoreFunction, R.id.llFragReportFunction };

	@Before
	public void newProcess() {
		// Without this, a test could read the hostname or load cached by an earlier test in the
		// same JVM.
		Screens.newProcess();
	}

	/** Lets the home information's requests end within the test. */
	@After
	public void homeInformationLoaded() {
		waitForCall("loadavg");
		waitForCall("get_appconfig_application_list");
	}

	private int visibility(int id) {
		return home.findViewById(id).getVisibility();
	}

	/**
	 * Counts every child, hidden ones included, so a version-gated row that is GONE still adds to
	 * the count.
	 */
	private int rows(int menuId) {
		return ((ViewGroup) home.findViewById(menuId)).getChildCount();
	}

	/**
	 * Rows are counted from 0, so row 3 is the menu's fourth child.
	 */
	private int row(int menuId, int row) {
		return ((ViewGroup) home.findViewById(menuId)).getChildAt(row).getVisibility();
	}

	/** Lets the drawer slide to its end (each frame draws the window) and tells whether it is open. */
	private boolean drawerOpen() {
		View decor = home.getWindow().getDecorView();
		// Thirty 50 ms steps give the drawer 1.5 s of main-looper time to finish sliding before
		// its state is read.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// A fresh bitmap the size of the decor view is drawn on every step; the window must
			// already be laid out, because Bitmap.createBitmap rejects a zero width or height.
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		return ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT);
	}

	@Test
	public void rootSeesEveryMenuSection() {
		loginAsRoot();
		waitForCall("get_appconfig_application_list");
		for (int id : SECTIONS) {
			assertEquals(View.VISIBLE, visibility(id));
		}
		// With the stub server's default plug-in data the section shows;
		// firewallSectionHiddenWithoutThePlugin empties that data to hide it.
		assertEquals(View.VISIBLE, visibility(R.id.llFragFirewallFunction));
		assertEquals(5, rows(R.id.llMenuAccountFunctions));
		assertEquals(8, rows(R.id.llMenuResellerFunctions));
		assertEquals(8, rows(R.id.llMenuServerAdminFunctions));
		assertEquals(View.VISIBLE, row(R.id.llMenuAccountFunctions, 3));
		assertEquals(View.VISIBLE, row(R.id.llMenuServerAdminFunctions, 3));
	}

	@Test
	public void olderServerHidesVersionGatedRows() {
		server.version = "11.30.0.1";
		loginAsRoot();
		assertEquals(View.GONE, row(R.id.llMenuAccountFunctions, 3));
		assertEquals(View.GONE, row(R.id.llMenuServerAdminFunctions, 3));
		assertEquals(View.VISIBLE, row(R.id.llMenuServerAdminFunctions, 2));
	}

	@Test
	public void resellerSeesAccountsPackagesAndDnsOnly() {
		login("bob", "bobpass");
		waitForCall("get_appconfig_application_list");
		for (int id : SECTIONS) {
			assertEquals(View.GONE, visibility(id));
		}
		assertEquals(View.GONE, visibility(R.id.llFragFirewallFunction));
		assertEquals(5, rows(R.id.llMenuAccountFunctions));
		assertEquals(2, rows(R.id.llMenuPackageFunctions));
		assertEquals(2, rows(R.id.llMenuDNSFunctions));
		// The greeting names the logged-in user and the host it connected to.
		assertEquals("Hi! You've logged in on bob (127.0.0.1)", ((TextView) home.findViewById(R.id.txtLogUserInfo)).getText().toString());
	}

	@Test
	public void menuButtonOpensAndClosesDrawer() {
		loginAsRoot();
		assertFalse(drawerOpen());
		// Screens.click finds the button by its visible text, so the same call toggles the drawer
		// both ways.
		Screens.click(home, "Menu");
		assertTrue(drawerOpen());
		Screens.click(home, "Menu");
		assertFalse(drawerOpen());
	}

	@Test
	public void homeButtonAndBackReturnHome() {
		loginAsRoot();
		// Row 1 of the package menu replaces the home information with the package listing;
		// waiting for "listpkgs" lets that screen's request end before the test navigates away.
		assertTrue(openMenu(R.id.llMenuPackageFunctions, 1) instanceof PackageListingActivity);
		waitForCall("listpkgs");
		Screens.click(home, "Home");
		idle();
		assertTrue(fragment() instanceof ServerHomeInfoActivity);
		assertTrue(openMenu(R.id.llMenuPackageFunctions, 1) instanceof PackageListingActivity);
		waitForCall("listpkgs");
		// The result is ignored; the call only lets the drawer finish sliding, so the first back
		// press below closes the drawer instead of leaving the screen.
		drawerOpen();
		home.onBackPressed();
		assertFalse(drawerOpen());
		// The second back press pops to the home information, and the drawer is open again
		// afterwards.
		home.onBackPressed();
		idle();
		assertTrue(fragment() instanceof ServerHomeInfoActivity);
		assertTrue(drawerOpen());
	}

	@Test
	public void logoutClosesHomeAndForgetsHomeInformation() {
		loginAsRoot();
		waitForCall("loadavg");
		Screens.click(home, "Logout");
		assertTrue(home.isFinishing());
		// Logout sets the cache to "", not the null that Screens.newProcess leaves, so these
		// asserts show that logout itself reset it.
		assertEquals("", ServerHomeInfoActivity.Hostname);
		assertEquals("", ServerHomeInfoActivity.serverLoad1);
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletUsesLayoutWithoutDrawer() {
		loginAsRoot();
		assertNull(home.findViewById(R.id.drawer_layout));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
		assertTrue(home.findViewById(R.id.llMenuAccountFunctions).isShown());
		assertTrue(openMenu(R.id.llMenuPackageFunctions, 1) instanceof PackageListingActivity);
		waitForCall("listpkgs");
		home.onBackPressed();
		idle();
		assertTrue(fragment() instanceof ServerHomeInfoActivity);
	}

	@Test
	public void homeShowsHostnameAndLoadsAndRefreshes() throws Exception {
		loginAsRoot();
		waitForCall("loadavg");
		assertEquals("server.example.com", text(R.id.txtServerInfoHostName));
		assertEquals("0.25", text(R.id.txtServerInfolastmin));
		assertEquals("0.50", text(R.id.txtServerInfo5min));
		assertEquals("0.75", text(R.id.txtServerInfo15min));
		assertEquals("11.40.0.12", text(R.id.txtServerInfoVersion));
		// Replaces the stub's load answer, so the new numbers can only appear if the refresh
		// button makes a new request.
		server.data.put("loadavg", new JSONObject().put("one", "2.00").put("five", "1.50").put("fifteen", "1.00"));
		view(R.id.btnHomeRefresh).performClick();
		// The answer arrives asynchronously; polling on the one-minute field first makes sure the
		// whole reply has been applied before the other two fields are checked.
		waitFor(() -> text(R.id.txtServerInfolastmin).equals("2.00"));
		assertEquals("1.50", text(R.id.txtServerInfo5min));
		assertEquals("1.00", text(R.id.txtServerInfo15min));
	}

	@Test
	public void firewallSectionHiddenWithoutThePlugin() {
		// An empty plug-in list makes the firewall section stay hidden for root.
		server.data.put("whostmgr", new JSONArray());
		loginAsRoot();
		waitForCall("get_appconfig_application_list");
		assertEquals(View.GONE, visibility(R.id.llFragFirewallFunction));
	}

	/** The plug-in check may answer after the user has left the home information for a menu row. */
	@Test
	public void firewallSectionShownAfterLeavingHome() {
		// The latch blocks the stub's plug-in check on the server side until the test has opened a
		// menu row, so the answer is forced to arrive after the home information was left. The
		// wrapper then delegates to the saved check, so the answer itself is unchanged.
		CountDownLatch left = new CountDownLatch(1);
		StubServer.Function check = server.functions.get("get_appconfig_application_list");
		server.functions.put("get_appconfig_application_list", c -> {
			left.await();
			return check.call(c);
		});
		loginAsRoot();
		openMenu(R.id.llMenuPackageFunctions, 1);
		// Released only after openMenu has returned, which sets the order: leave home first,
		// answer the check second.
		left.countDown();
		waitForCall("get_appconfig_application_list");
		waitForCall("listpkgs");
		// The late answer must still show the section once home is back in view.
		assertEquals(View.VISIBLE, visibility(R.id.llFragFirewallFunction));
	}

	@Test
	public void rateAndRecommendMenuItems() {
		loginAsRoot();
		waitForCall("loadavg");
		// Item 1 opens the rating dialog; item 522 starts a chooser that wraps a plain-text share
		// intent in EXTRA_INTENT.
		shadowOf(home).clickMenuItem(1);
		assertEquals("Rate WHM Manager", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		shadowOf(home).clickMenuItem(522);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=com.obrevel.whmapp"));
	}
}

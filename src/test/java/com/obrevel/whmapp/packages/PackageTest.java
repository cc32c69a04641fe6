/*
 * Exercises the package screens of the home menu against the StubServer: creating, listing,
 * filtering, viewing, editing and deleting packages, the feature-list activity, and the rules for
 * names, resellers and leaving a form mid-request. Each test logs in fresh through start, opens a
 * row of the package menu section, fills fields with type or taps checkboxes, and then waits for a
 * toast or a count of calls before reading the StubServer's package map. Reads of that map
 * synchronize on the server object, as AppTestBase does for its log.
 */
package com.obrevel.whmapp.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.obrevel.whmapp.AppTestBase;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.stub.StubServer;
import com.obrevel.whmapp.serveradmin.ServerHomeInfoActivity;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PackageTest extends AppTestBase {

	// jobs

	@Test
	public void createPackage() throws Exception {
		start("root");
		openMenu(R.id.llMenuPackageFunctions, 0);
		type(R.id.edPackageAddName, "gold");
		// Position 1 of the feature spinner is the "disabled" list, matching the order default,
		// disabled that the feature list shows.
		this.<Spinner>view(R.id.spnPackageAddFeature).setSelection(1);
		type(R.id.edPackageAddQuota, "500");
		type(R.id.edPackageAddMAXFTP, "5");
		// Ticking bandwidth puts "Unlimited" in the field and disables it; the package then holds
		// BWLIMIT "unlimited".
		this.<CheckBox>view(R.id.cbPackageAddMaxBandwidth).performClick();
		assertEquals("Unlimited", this.<EditText>view(R.id.edPackageAddMaxBandwidth).getText().toString());
		assertFalse(view(R.id.edPackageAddMaxBandwidth).isEnabled());
		// CGI and shell start unticked and become y, while FRONTPAGE is left alone and stays n.
		this.<CheckBox>view(R.id.cbPackageAddHasCGI).performClick();
		this.<CheckBox>view(R.id.cbPackageAddHasShell).performClick();
		// Root sees the IP option; for a reseller it is GONE.
		assertEquals(View.VISIBLE, view(R.id.llAdd_Package_HasIP).getVisibility());
		this.<CheckBox>view(R.id.cbAddPackageHasIP).performClick();
		view(R.id.btnAddPackage).performClick();
		waitFor(() -> "Package Added".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject gold = pkg("gold");
		assertEquals("disabled 500 unlimited 5", gold.getString("FEATURELIST") + " " + gold.getString("QUOTA") + " "
				+ gold.getString("BWLIMIT") + " " + gold.getString("MAXFTP"));
		assertEquals("CGI y, FRONTPAGE n, HASSHELL y, IP y", flags(gold));
		// After the add, the content frame goes back to the home information fragment.
		assertTrue(fragment() instanceof ServerHomeInfoActivity);
	}

	@Test
	public void listFilterAndOpenDetails() {
		start("root");
		openMenu(R.id.llMenuPackageFunctions, 1);
		waitForCall("listpkgs");
		ListView list = list();
		// The StubServer starts with two packages: bob_basic and default.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("bob_basic", rowText(list, 0));
		assertEquals("default", rowText(list, 1));
		// A filter with no match shows the "no account found" view.
		type(R.id.edPackageListingFilter, "nothing");
		assertEquals(View.VISIBLE, view(R.id.txtErrorNoAccountFound).getVisibility());
		type(R.id.edPackageListingFilter, "def");
		assertEquals(1, list.getAdapter().getCount());
		// Position 0 is taken in the filtered adapter, so the tap opens default even though it sat
		// at position 1 before filtering.
		list.performItemClick(null, 0, 0);
		idle();
		assertEquals("default", text(R.id.txtPackageInfoName));
		assertEquals("unlimited", text(R.id.txtPackageInfoQuota));
		assertEquals("Yes No No English", text(R.id.txtPackageInfoCGI) + " " + text(R.id.txtPackageInfoFrontPage) + " "
				+ text(R.id.txtPackageInfoHasShell) + " " + text(R.id.txtPackageInfoLang));
	}

	@Test
	public void editPackageFromItsDetails() throws Exception {
		openPackage("default");
		menu("Edit Package");
		EditText name = view(R.id.edPackageAddName);
		assertEquals("default", name.getText().toString());
		// The name cannot be changed while editing.
		assertFalse(name.isEnabled());
		// The quota box is ticked because default has an unlimited quota; unticking it lets 1000
		// be typed.
		assertTrue(this.<CheckBox>view(R.id.cbPackageAddQuota).isChecked());
		this.<CheckBox>view(R.id.cbPackageAddQuota).performClick();
		type(R.id.edPackageAddQuota, "1000");
		view(R.id.btnAddPackage).performClick();
		waitFor(() -> "Package Updated".equals(ShadowToast.getTextOfLatestToast()));
		// Two listpkgs calls: one when the list was opened, one for the reload after the update.
		waitFor(() -> calls("listpkgs") == 2);
		settle();
		assertEquals("1000", pkg("default").getString("QUOTA"));
		// Fields left alone keep their values; MAXFTP is still unlimited.
		assertEquals("unlimited", pkg("default").getString("MAXFTP"));
		assertTrue(fragment() instanceof PackageListingActivity);
	}

	@Test
	public void deletePackageThenTapsFollowTheReloadedList() {
		openPackage("default");
		menu("Delete Package");
		// Confirms the delete in the alert the menu item shows.
		yes();
		waitFor(() -> "Package Deleted".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> calls("listpkgs") == 2);
		settle();
		assertFalse(server.packages.containsKey("default"));
		assertEquals(1, list().getAdapter().getCount());
		// The tap is resolved against the reloaded list, so position 0 opens the remaining package
		// rather than the deleted one.
		list().performItemClick(null, 0, 0);
		idle();
		assertEquals("basic", text(R.id.txtPackageInfoName));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void featureListsInTheActivityAndroidStarts() throws Exception {
		((List<String>) server.data.get("featurelists")).add("mail_only");
		start("root");
		ComponentName component = new ComponentName(home, PackageFeatureListingActivity.class);
		// getActivityInfo throws when the manifest does not declare the activity, so this proves
		// Android can start it.
		assertNotNull(home.getPackageManager().getActivityInfo(component, 0));
		PackageFeatureListingActivity features = Robolectric
				.buildActivity(PackageFeatureListingActivity.class, new Intent().setComponent(component)).setup().get();
		ListView list = features.findViewById(R.id.lvPackageFeatureListing);
		// The adapter is set only once the feature lists reply has been handled.
		waitFor(() -> list.getAdapter() != null);
		// The StubServer's two lists plus the added mail_only.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("default disabled mail_only", list.getAdapter().getItem(0) + " " + list.getAdapter().getItem(1) + " "
				+ list.getAdapter().getItem(2));
	}

	// rules and error paths

	@Test
	public void createNeedsANameAndShowsTheServersRefusal() {
		start("root");
		openMenu(R.id.llMenuPackageFunctions, 0);
		view(R.id.btnAddPackage).performClick();
		assertEquals("Please specify name for package", ShadowToast.getTextOfLatestToast());
		// Without a name no addpkg request is sent.
		assertEquals(0, calls("addpkg"));
		type(R.id.edPackageAddName, "default");
		view(R.id.btnAddPackage).performClick();
		// Adding a name that already exists shows the server's refusal in an alert.
		waitFor(() -> "Sorry, the package default could not be created".equals(alert()));
	}

	@Test
	public void leavingANewPackageBeforeItIsAdded() throws Exception {
		start("root");
		openMenu(R.id.llMenuPackageFunctions, 0);
		type(R.id.edPackageAddName, "gold");
		// The server object's lock is held while tapping Add and switching to the list, so a
		// StubServer that answers under the same lock replies only after the form is gone.
		synchronized (server) {
			view(R.id.btnAddPackage).performClick();
			idle();
			openMenu(R.id.llMenuPackageFunctions, 1);
		}
		waitFor(() -> "Package Added".equals(ShadowToast.getTextOfLatestToast()));
		waitForCall("listpkgs");
		// The list stays shown, yet the add still completed on the server.
		assertTrue(fragment() instanceof PackageListingActivity);
		assertNotNull(pkg("gold"));
	}

	@Test
	public void resellerPackagesCarryItsNameAndNoIpOption() throws Exception {
		start("bob");
		openMenu(R.id.llMenuPackageFunctions, 0);
		// Resellers get no IP option.
		assertEquals(View.GONE, view(R.id.llAdd_Package_HasIP).getVisibility());
		type(R.id.edPackageAddName, "silver");
		view(R.id.btnAddPackage).performClick();
		waitFor(() -> "Package Added".equals(ShadowToast.getTextOfLatestToast()));
		// The package is stored under the reseller's prefix, so silver becomes bob_silver, with IP
		// n.
		assertEquals("n", pkg("bob_silver").getString("IP"));
		// No addpkg call carried an ip parameter.
		assertFalse(server.log.stream().anyMatch(l -> l.startsWith("addpkg?") && l.contains("&ip=")));
		openMenu(R.id.llMenuPackageFunctions, 1);
		waitFor(() -> calls("listpkgs") == 1);
		settle();
		assertEquals("bob_basic bob_silver", rowText(list(), 0) + " " + rowText(list(), 1));
	}

	// helpers

	/** Logs in (root or the reseller bob) and lets the home screen's own calls finish. */
	private void start(String user) {
		loginFresh(user, user.equals("root") ? StubServer.ROOT_PASSWORD : "bobpass");
	}

	/** Opens the package list, filters it to the package and opens its details. */
	private void openPackage(String name) {
		start("root");
		openMenu(R.id.llMenuPackageFunctions, 1);
		waitForCall("listpkgs");
		type(R.id.edPackageListingFilter, name);
		list().performItemClick(null, 0, 0);
		idle();
		assertEquals(name, text(R.id.txtPackageInfoName));
	}

	private JSONObject pkg(String name) {
		synchronized (server) {
			return server.packages.get(name);
		}
	}

	private static String flags(JSONObject pkg) throws Exception {
		return "CGI " + pkg.getString("CGI") + ", FRONTPAGE " + pkg.getString("FRONTPAGE") + ", HASSHELL "
				+ pkg.getString("HASSHELL") + ", IP " + pkg.getString("IP");
	}

	/** Picks the item of the shown fragment's options menu with this title. */
	private void menu(String title) {
		// Builds the fragment's own options menu, then hands the chosen item to the activity as a
		// tap would; throws when no item has the title.
		RoboMenu menu = new RoboMenu(home);
		fragment().onCreateOptionsMenu(menu, home.getMenuInflater());
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf gives "null" for a missing message, so the comparison in the test just
		// fails.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private ListView list() {
		ListView list = view(R.id.lvPackageListing);
		// The list gets its adapter only after the listpkgs reply has been handled.
		assertNotNull(list.getAdapter());
		return list;
	}

	/** The text a list row shows. */
	private static String rowText(ListView list, int row) {
		// Passing a null convertView makes the adapter build a fresh row view.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txtListPackageName)).getText().toString();
	}
}

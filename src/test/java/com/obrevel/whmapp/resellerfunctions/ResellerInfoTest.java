/*
 * Drives the reseller information screen, opened from the active or suspended reseller list, and
 * every action on its options menu: suspend, unsuspend, terminate, force password change, the
 * owned-accounts list, IP delegation, and the account screens and dialogs shared with ordinary
 * accounts. Tests change the server's accounts before opening the screen, so the status and
 * summary figures come from known data. openBob is the usual way in; the suspend test repeats its
 * steps inline because it sets the list filter before tapping.
 */
package com.obrevel.whmapp.resellerfunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import com.obrevel.whmapp.AccountFuncations.AccountChangePasswordActivity;
import com.obrevel.whmapp.AccountFuncations.AccountChangeSiteIPActivity;
import com.obrevel.whmapp.AccountFuncations.AccountEditActivity;
import com.obrevel.whmapp.AccountFuncations.AccountEditQuotaDialog;
import com.obrevel.whmapp.AccountFuncations.AccountInfoActivity;
import com.obrevel.whmapp.AccountFuncations.AccountUpgradeDowngradeActivity;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountEditBandwidthLimitDialog;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.emails.EmailListingActivity;
import com.obrevel.whmapp.cpanel.emailsforwarder.EmailForwarderActivity;
import com.obrevel.whmapp.cpanel.parkdomain.ParkDomainListingActivity;
import com.obrevel.whmapp.dns.DNSDumpZoneListingActivity;
import java.util.Arrays;
import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A reseller's information screen and each action of its menu. */
public class ResellerInfoTest extends ResellerTestBase {

	/** Logs in as root and opens bob's screen from the list of row `row` (1 active, 2 suspended). */
	void openBob(int row) {
		loginAsRoot();
		// The reseller list is built from both listaccts and listresellers, so both must be logged
		// before the row exists.
		reseller(row, "listaccts", "listresellers");
		int mark = mark();
		tapRow(view(R.id.lvResellerAccountListing), R.id.txtListAccountName, "bob.example.com (bob)");
		// Tapping the row opens the info screen; showbw being logged marks its data as requested.
		waitForCallAfter(mark, "showbw");
		assertTrue(fragment() instanceof ResellerAccountInfoActivity);
	}

	@Test
	public void showsResellerInformation() throws Exception {
		// carol is owned by bob, as the terminate test shows; suspending her gives bob one
		// suspended account.
		server.accounts.get("carol").put("suspended", "1").put("diskused", "120M").put("disklimit", "300M");
		// dan is added under bob as a second, active account, so the totals cover both states.
		server.addAccount("dan", "dan.example.com", "bob", "bob_basic", "danpass").put("diskused", "30M").put("disklimit", "100M");
		openBob(1);
		assertEquals("bob", text(R.id.txtAccountInfoUser));
		assertEquals("bob.example.com", text(R.id.txtAccountInfoDomain));
		assertEquals("Active", text(R.id.txtAccountInfoStatus));
		assertEquals(View.GONE, view(R.id.llAccountInfoSuspend).getVisibility());
		assertEquals("/home/bob/public_html", text(R.id.txtAccountUserDomainDocumentRoot));
		assertEquals("127.0.0.1", text(R.id.txtAccountUserDomainIPAddress));
		// Two owned accounts: dan is active and carol is suspended.
		assertEquals("2", text(R.id.txtResellerInfoTotalAccount));
		assertEquals("1", text(R.id.txtResellerInfoTotalActive));
		assertEquals("1", text(R.id.txtResellerInfoTotalSuspended));
		// carol's and dan's disk used and quotas summed; bandwidth: carol's 500 MB limit and 50 MB used this month
		assertEquals("150 MB", text(R.id.txtResellerInfoDiskUsed));
		// Disk allocation is 300 + 100 = 400.
		assertEquals("400", text(R.id.txtResellerInfoDiskAllocation));
		assertEquals("500", text(R.id.txtResellerInfoBandwidthAllocation));
		assertEquals("50", text(R.id.txtResellerInfoBandwidthUsed));
		assertEquals("unlimited", text(R.id.txtResellerInfoLimit));
		assertEquals("No", text(R.id.txtResellerInfoDiskOverselling));
		// Only the form "digits MB" is checked, not the number.
		assertTrue(text(R.id.txtAccountInfoBandwidthUsage).matches("\\d+ MB"));
		assertEquals("unlimited", text(R.id.txtAccountInfoBandwidthAllowed));
	}

	@Test
	public void suspendResellerThenTheFilteredListReloads() throws Exception {
		// dan is a second active reseller, so the list still has a row once bob is suspended.
		server.addAccount("dan", "dan.example.com", "root", "default", "danpass");
		server.resellers.add("dan");
		loginAsRoot();
		reseller(1, "listaccts", "listresellers");
		((EditText) view(R.id.edAccountListingFilter)).setText("example");
		int mark = mark();
		tapRow(view(R.id.lvResellerAccountListing), R.id.txtListAccountName, "bob.example.com (bob)");
		waitForCallAfter(mark, "showbw");
		choose("Suspend Account");
		assertTrue(fragment() instanceof SuspendResellerAccountActivity);
		assertEquals("bob", text(R.id.txtResellerSuspendUsername));
		((EditText) view(R.id.edRellerSuspendReason)).setText("unpaid bill");
		mark = mark();
		view(R.id.btnSubmit).performClick();
		waitForCallAfter(mark, "suspendreseller");
		waitForCallAfter(mark, "listresellers");
		assertEquals("Reseller Account Suspended", ShadowToast.getTextOfLatestToast());
		// The reason's space is encoded as '+' in the query.
		assertEquals("suspendreseller?user=bob&reason=unpaid+bill", callLines("suspendreseller").get(0));
		assertEquals("1", server.accounts.get("bob").getString("suspended"));
		// Suspending the reseller also suspends carol, an account he owns, with the same reason.
		assertEquals("unpaid bill", server.accounts.get("carol").getString("suspendreason"));

		// the list reloads without bob, and a tap opens the row it shows
		assertTrue(fragment() instanceof ResellerListingActivity);
		ListView lv = view(R.id.lvResellerAccountListing);
		assertEquals(Arrays.asList("dan.example.com (dan)"), rows(lv, R.id.txtListAccountName));
		mark = mark();
		tapRow(lv, R.id.txtListAccountName, "dan.example.com (dan)");
		// The screen's static acct is set by the tap itself, before showbw is answered.
		assertEquals("dan", ResellerAccountInfoActivity.acct.getUser());
		waitForCallAfter(mark, "showbw");
	}

	@Test
	public void unsuspendReseller() throws Exception {
		server.accounts.get("bob").put("suspended", "1").put("suspendreason", "unpaid bill");
		// Row 2 is the suspended list, which is where a suspended bob appears.
		openBob(2);
		assertEquals("Inactive", text(R.id.txtAccountInfoStatus));
		assertEquals("unpaid bill", text(R.id.txtAccountInfoSuspendReason));
		// A suspended reseller's menu offers only these three items, in this order.
		assertEquals(Arrays.asList("Unsuspend Account", "Terminate", "Accounts owned by 'bob'"), menu());
		int mark = mark();
		choose("Unsuspend Account");
		waitForCallAfter(mark, "unsuspendreseller");
		waitForCallAfter(mark, "listresellers");
		assertEquals("Account unsuspended", ShadowToast.getTextOfLatestToast());
		assertEquals("0", server.accounts.get("bob").getString("suspended"));
		// After unsuspending, the suspended list reloads empty and shows the no-account message.
		assertEquals(View.VISIBLE, view(R.id.txtErrorNoAccountFound).getVisibility());
	}

	@Test
	public void terminateReseller() throws Exception {
		openBob(1);
		choose("Terminate");
		assertTrue(fragment() instanceof ResellerAccountTerminateActivity);
		assertEquals("bob", text(R.id.txtResellerTerminateUserName));
		((CheckBox) view(R.id.cbResellerTerminate)).setChecked(true);
		int mark = mark();
		view(R.id.btnSubmit).performClick();
		waitForCallAfter(mark, "terminatereseller");
		waitForCallAfter(mark, "listresellers");
		assertEquals("Reseller Account Terminated", ShadowToast.getTextOfLatestToast());
		assertFalse(server.accounts.containsKey("bob"));
		// carol, owned by bob, is removed with him, while alice stays.
		assertFalse(server.accounts.containsKey("carol"));
		assertTrue(server.accounts.containsKey("alice"));
		// bob was the only active reseller, so the reloaded active list is empty.
		assertEquals(View.VISIBLE, view(R.id.txtErrorNoAccountFound).getVisibility());
	}

	@Test
	public void forcePasswordChange() throws Exception {
		openBob(1);
		int mark = mark();
		choose("Force Password Change");
		waitForCallAfter(mark, "forcepasswordchange");
		assertEquals("Force password update applied", ShadowToast.getTextOfLatestToast());
		// users_json is the percent-encoded JSON object {"bob":"1"}.
		assertEquals("forcepasswordchange?api.version=1&users_json=%7B%22bob%22%3A%221%22%7D", callLines("forcepasswordchange").get(0));
		assertTrue(fragment() instanceof ResellerListingActivity);
	}

	@Test
	public void accountsOwnedByReseller() throws Exception {
		openBob(1);
		int mark = mark();
		choose("Accounts owned by 'bob'");
		waitForCallAfter(mark, "listaccts");
		assertEquals("Accounts owned by 'bob'", text(R.id.txtResellerAccListngTitle));
		ListView lv = view(R.id.lvResellerAccountListing);
		assertEquals(Arrays.asList("carol.example.com (carol)"), rows(lv, R.id.txtListAccountName));
		mark = mark();
		tapRow(lv, R.id.txtListAccountName, "carol.example.com (carol)");
		assertTrue(fragment() instanceof AccountInfoActivity);
		assertEquals("carol", AccountInfoActivity.acct.getUser());
		waitForCallAfter(mark, "showbw");
	}

	@Test
	public void setResellerIps() throws Exception {
		openBob(1);
		int mark = mark();
		choose("Set Reseller IP");
		waitForCallAfter(mark, "getresellerips");
		ListView lv = view(R.id.lvResellerIpListing);
		assertEquals(Arrays.asList("127.0.0.2", "127.0.0.3"), rows(lv, R.id.txtListResellerIp));
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.cbListResellerIP).performClick();
		mark = mark();
		view(R.id.btnSubmit).performClick();
		waitForCallAfter(mark, "setresellerips");
		assertEquals("Successfully configured IP addresses delegation to reseller.", ShadowToast.getTextOfLatestToast());
		assertEquals(new JSONArray().put("127.0.0.3").toString(),
				((JSONObject) server.data.get("reseller.bob")).getJSONArray("ips").toString());
		assertTrue(fragment() instanceof ResellerAccountInfoActivity);
	}

	@Test
	public void setResellerIpsWithNoneDelegated() throws Exception {
		// Gives bob an empty ips array so the IP screen has nothing to list.
		server.data.put("reseller.bob", new JSONObject().put("acl", "").put("limits", new JSONObject()).put("nameservers", "")
				.put("ips", new JSONArray()));
		openBob(1);
		int mark = mark();
		choose("Set Reseller IP");
		waitForCallAfter(mark, "getresellerips");
		assertEquals("No IP assigned to selected user", alertText());
		// Accepting the alert leaves the info screen shown.
		alert().getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(fragment() instanceof ResellerAccountInfoActivity);
	}

	@Test
	public void rowsOpenTheAccountScreens() throws Exception {
		openBob(1);
		// Each menu title is paired with the fragment class it must open.
		Object[][] rows = { { "Manage Email Address", EmailListingActivity.class },
				{ "Manage Email Forwarder", EmailForwarderActivity.class },
				{ "Manage Parked Domain", ParkDomainListingActivity.class },
				{ "Modify Account", AccountEditActivity.class },
				{ "Upgrade or Downgrade", AccountUpgradeDowngradeActivity.class },
				{ "Change Password", AccountChangePasswordActivity.class },
				{ "Change IP address", AccountChangeSiteIPActivity.class },
				{ "View/Edit DNS Zone", DNSDumpZoneListingActivity.class } };
		for (Object[] row : rows) {
			choose((String) row[0]);
			Fragment shown = fragment();
			assertEquals(row[0].toString(), row[1], shown.getClass());
			// Lets the opened screen's requests finish before popping the back stack, so its
			// replies don't arrive on the info screen.
			settle();
			// Returning to the info screen means each next choose() reads the same menu.
			home.getSupportFragmentManager().popBackStackImmediate();
			idle();
			assertTrue(fragment() instanceof ResellerAccountInfoActivity);
		}
		choose("Edit Quota");
		assertTrue(ShadowDialog.getLatestDialog() instanceof AccountEditQuotaDialog);
		// The quota dialog is dismissed before the next item is chosen.
		ShadowDialog.getLatestDialog().dismiss();
		choose("Limit Bandwitdh Usage");
		assertTrue(ShadowDialog.getLatestDialog() instanceof AccountEditBandwidthLimitDialog);
	}
}

/*
 * Drives account screens end to end against the fake server set up by AccountsTestBase. Each test
 * logs in, works through menus, dialogs and forms, and names each expected API function in order
 * with next. It then checks the toast, the server-side account data read back through acct or
 * server, and the rows left on screen. call returns the request sent for a function, or null when
 * none was made, which lets tests prove an action stopped inside the app.
 */
package com.obrevel.whmapp.AccountFuncations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.emails.EmailListingActivity;
import com.obrevel.whmapp.cpanel.emailsforwarder.EmailForwarderActivity;
import com.obrevel.whmapp.cpanel.parkdomain.ParkDomainListingActivity;
import com.obrevel.whmapp.dns.DNSDumpZoneListingActivity;
import com.obrevel.whmapp.resellerfunctions.ResellerAccountCreateActivity;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Terminate, suspend, unsuspend, passwords, the section rows, the domain data screen. */
public class AccountActionTest extends AccountsTestBase {

	/**
	 * Terminating carol must remove her on the server and leave a list whose taps follow the
	 * reloaded rows, not the old ones.
	 */
	@Test
	public void terminateRemovesAccountAndTapsFollowTheReloadedList() {
		loginAsRoot();
		accounts(1);
		// Filtering first shows that the tap still finds carol's row by its text while the list is
		// narrowed.
		type(R.id.edAccountListingFilter, "carol");
		tap(view(R.id.lvAccountListing), "carol.example.com");
		next("showbw");
		menu("Terminate");
		// Terminate asks for confirmation before any removal request; only the positive button
		// goes on.
		AlertDialog confirm = dialog(AlertDialog.class);
		assertEquals("Are you sure?", alert());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next("removeacct");
		// After removeacct the screen reloads through listresellers, and only then are the toast
		// and the new list checked.
		next("listresellers");
		assertEquals("Account Terminated", toast());
		assertNull(acct("carol"));
		// Row 0 must now open alice, proving the click handler reads the reloaded list rather than
		// the one that still held carol.
		assertEquals(Arrays.asList("alice.example.com"), rows(view(R.id.lvAccountListing)));
		((ListView) view(R.id.lvAccountListing)).performItemClick(null, 0, 0);
		idle();
		assertEquals("alice", text(R.id.txtAccountInfoUser));
	}

	/**
	 * Root suspends carol with the lock set; afterwards reseller bob may not unsuspend her.
	 */
	@Test
	public void suspendWithLockKeepsResellerFromUnsuspending() throws Exception {
		loginAsRoot();
		info("carol.example.com");
		menu("Suspend Account");
		assertEquals("carol", text(R.id.txtAccountSuspendUsername));
		// The lock option is visible to root, and checking it must store is_locked as 1.
		assertEquals(View.VISIBLE, view(R.id.llaccountSuspendLocked).getVisibility());
		// The reason contains an ampersand, so a matching stored reason proves it arrived whole
		// rather than split as a parameter separator.
		type(R.id.edAccountSuspendReason, "spam & abuse");
		((CheckBox) view(R.id.cbAccountSuspendedLockedUser)).setChecked(true);
		click(R.id.btnSubmit);
		next("suspendacct");
		next("listresellers");
		assertEquals("Account Suspended", toast());
		// Expected: suspended 1, the reason exactly as typed, and is_locked 1, joined with spaces.
		assertEquals("1 spam & abuse 1", acct("carol").getString("suspended") + " " + acct("carol").getString("suspendreason") + " "
				+ acct("carol").getInt("is_locked"));
		// Carol leaves the active list after suspension, leaving only alice.
		assertEquals(Arrays.asList("alice.example.com"), rows(view(R.id.lvAccountListing)));

		// The second half logs in as the reseller bob and reaches carol's menu through the account
		// list.
		login("bob", "bobpass");
		accounts(2);
		tap(view(R.id.lvAccountListing), "carol.example.com");
		next("showbw");
		menu("Unsuspend Account");
		// The lock stops bob inside the app: an alert is shown and no unsuspendacct request is
		// ever sent.
		assertEquals("You cannot unsuspend this account as it was locked by server admin.", alert());
		assertNull(call("unsuspendacct"));
	}

	@Test
	public void unsuspendReturnsAccountToActiveUse() throws Exception {
		// Alice is made suspended on the server before login, so the screens read that state from
		// the start.
		acct("alice").put("suspended", "1").put("suspendreason", "unpaid");
		loginAsRoot();
		accounts(2);
		tap(view(R.id.lvAccountListing), "alice.example.com");
		next("showbw");
		menu("Unsuspend Account");
		next("unsuspendacct");
		next("listresellers");
		assertEquals("Account unsuspended", toast());
		assertEquals("0", acct("alice").getString("suspended"));
		// With alice active again, the list left on screen is empty and shows its no-account
		// message.
		assertEquals(View.VISIBLE, view(R.id.txtErrorNoAccountFound).getVisibility());
	}

	@Test
	public void forcePasswordChange() throws Exception {
		loginAsRoot();
		info("carol.example.com");
		menu("Force Password Change");
		next("forcepasswordchange");
		assertEquals("Force password update applied", toast());
		// The request must leave force_password_change at 1 on carol's server data.
		assertEquals("1", acct("carol").getString("force_password_change"));
	}

	@Test
	public void changePasswordWithGeneratedPasswordAndDigestAuth() throws Exception {
		loginAsRoot();
		info("carol.example.com");
		menu("Change Password");
		// has_digest_auth is asked when the screen opens, and its answer for carol leaves the
		// digest box unchecked.
		next("has_digest_auth");
		assertEquals("carol", text(R.id.txtAccountChangePasswordUsername));
		CheckBox digest = view(R.id.cbAccountChangePassSetAuth);
		assertFalse(digest.isChecked());
		// "too-short" has 9 characters, under the minimum of 10, so submit stops in the app and
		// passwd is never called.
		type(R.id.edAccountChangePassword, "too-short");
		click(R.id.btnSubmit);
		assertEquals("Password length should be minimum 10", toast());
		assertNull(call("passwd"));
		// The generated password is read back from the field so it can be compared with the one
		// the server stored.
		click(R.id.btnAccountGeneratePassword);
		String password = text(R.id.edAccountChangePassword);
		digest.setChecked(true);
		((ToggleButton) view(R.id.tbAccountChangeDBPassword)).setChecked(true);
		// Checking the database toggle must end the passwd request with db_pass_update=1; checking
		// digest must add a set_digest_auth call after passwd.
		click(R.id.btnSubmit);
		next("passwd");
		next("set_digest_auth");
		assertEquals("Password changed for user carol", toast());
		assertEquals(password, server.passwords.get("carol"));
		assertTrue(call("passwd").endsWith("&db_pass_update=1"));
		assertEquals("1", acct("carol").getString("digestauth"));
		// Afterwards the screen returns to the account info fragment.
		assertTrue(fragment() instanceof AccountInfoActivity);
	}

	@Test
	public void sectionRowsOpenWithThisAccount() {
		loginAsRoot();
		info("carol.example.com");
		// Each row gives the menu text, the fragment class it must open and its arguments as
		// key=value pairs. A bare key such as fromAccounts= means the argument is an empty string,
		// since a missing value would read as null.
		Object[][] rows = { { "Manage Email Address", EmailListingActivity.class, "userName=carol, domain=carol.example.com" },
				{ "Manage Email Forwarder", EmailForwarderActivity.class, "userName=carol, domain=carol.example.com" },
				{ "Manage Parked Domain", ParkDomainListingActivity.class, "userName=carol, domain=carol.example.com" },
				{ "View/Edit DNS Zone", DNSDumpZoneListingActivity.class, "domain=carol.example.com, fromAccounts=" },
				{ "Add Reseller Privileges", ResellerAccountCreateActivity.class, "className=, email=, userName=carol" } };
		for (Object[] row : rows) {
			menu((String) row[0]);
			Fragment shown = fragment();
			assertEquals(row[1], shown.getClass());
			java.util.List<String> args = new java.util.ArrayList<>();
			for (String key : shown.getArguments().keySet()) {
				args.add(key + "=" + shown.getArguments().getString(key));
			}
			// Both lists are sorted because the order of Bundle.keySet is not defined.
			Collections.sort(args);
			java.util.List<String> expected = Arrays.asList(((String) row[2]).split(", "));
			Collections.sort(expected);
			assertEquals(expected, args);
			settle();
			// Popping the back stack returns to the account info screen before the next row is
			// tried.
			home.getSupportFragmentManager().popBackStackImmediate();
		}
	}

	@Test
	public void domainDataScreenStartedWithDomainExtra() {
		loginAsRoot();
		// Starts the activity directly with only the domain extra, outside the fragment flow, to
		// show that the extra alone is enough.
		Intent start = new Intent(home, AccountDomainUserDataActivity.class).putExtra("domain", "alice.example.com");
		AccountDomainUserDataActivity screen = Robolectric.buildActivity(AccountDomainUserDataActivity.class, start).setup().get();
		next("domainuserdata");
		String[] shown = new String[4];
		int[] ids = { R.id.txtAccountUserDomainServerName, R.id.txtAccountUserDomainIPAddress, R.id.txtAccountUserDomainHomeDir,
				R.id.txtAccountUserDomainDocumentRoot };
		for (int i = 0; i < ids.length; i++) {
			shown[i] = ((TextView) screen.findViewById(ids[i])).getText().toString();
		}
		// Expected values are in the order of ids: server name, IP address, home directory,
		// document root.
		assertEquals(Arrays.asList("alice.example.com", "127.0.0.1", "/home/alice", "/home/alice/public_html"), Arrays.asList(shown));
	}
}

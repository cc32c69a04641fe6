/*
 * Covers three flows. A new account is created with reseller=1 and then given an ACL, limits and
 * nameservers. An existing account found through the account search gets reseller privileges. A
 * reseller's privileges are removed after a confirmation. Two tests walk the form's client-side
 * checks in the order the form applies them, then let one request through to see the server's
 * refusal shown in an alert. pick() chooses a row from the list dialogs the forms open, and
 * privilegesFormForAliceWithBasicAcl builds the starting state that two tests share.
 */
package com.obrevel.whmapp.resellerfunctions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import com.obrevel.whmapp.AccountFuncations.AccountInfoActivity;
import com.obrevel.whmapp.R;
import java.util.Arrays;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new reseller, and reseller privileges added to an account and removed. */
public class ResellerCreateTest extends ResellerTestBase {

	@Test
	public void createNewResellerThenAssignPrivileges() throws Exception {
		loginAsRoot();
		// The dedicated IP spinner is filled from listips, so the test waits for that call before
		// using it.
		reseller(0, "listips");
		assertEquals("Create New Reseller", text(R.id.txtAccountListingTitle));
		((EditText) view(R.id.edAccountCreateDomain)).setText("dave.example.com");
		((EditText) view(R.id.edAccountCreateUserName)).setText("dave");
		view(R.id.btnAccountCreatePassGenerate).performClick();
		// The generated password must meet the form's own 10-character minimum, which
		// createChecksItsInput tests.
		assertTrue(text(R.id.edAccountCreatePassword).length() >= 10);
		((EditText) view(R.id.edAccountCreateEmail)).setText("dave@example.com");
		view(R.id.btnAccountCreatePackage).performClick();
		pick(R.id.txtListPackageName, "default");
		assertEquals("default", text(R.id.btnAccountCreatePackage));
		((CheckBox) view(R.id.cbAccountCreateDedicatedIP)).setChecked(true);
		Spinner ips = view(R.id.spnAccountCreateDedicatedIP);
		assertEquals("127.0.0.2", ips.getItemAtPosition(0));
		ips.setSelection(1);
		int mark = mark();
		view(R.id.btnSubmit).performClick();
		waitForCallAfter(mark, "createacct");
		// The switch to the privileges form happens after the createacct reply, so the test waits
		// for it rather than checking at once.
		waitFor(() -> fragment() instanceof ResellerAccountCreateActivity);
		// Matches an exact substring, so the plan, customip and reseller parameters must come in
		// this order.
		assertTrue(callLines("createacct").get(0).contains("&plan=default&customip=127.0.0.3&reseller=1"));
		assertEquals("dave", text(R.id.edResellerCreateUserName));

		// Opens the ACL list dialog that pick() reads.
		view(R.id.btnResellerCreateACLlist).performClick();
		pick(R.id.txtListDialogUserName, "basic");
		((CheckBox) view(R.id.cbResellerCreateAccountLimit)).setChecked(true);
		((EditText) view(R.id.edResellerCreateAccountLimit)).setText("5");
		((EditText) view(R.id.edResellerCreateNS1)).setText("ns1.example.com");
		mark = mark();
		view(R.id.btnSubmit).performClick();
		// Submitting sends setacls and setresellernameservers; waiting for both lets the toast and
		// the server state settle.
		waitForCallAfter(mark, "setacls");
		waitForCallAfter(mark, "setresellernameservers");
		assertEquals("Reseller account created", ShadowToast.getTextOfLatestToast());
		// The next started activity carries the mail intent in EXTRA_INTENT, as a chooser does; it
		// must be addressed to the new reseller's email.
		Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "dave@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

		JSONObject dave = server.accounts.get("dave");
		assertEquals("default", dave.getString("plan"));
		assertEquals("127.0.0.3", dave.getString("ip"));
		assertTrue(server.resellers.contains("dave"));
		JSONObject state = (JSONObject) server.data.get("reseller.dave");
		assertEquals("basic", state.getString("acl"));
		assertEquals("5", state.getJSONObject("limits").getString("account_limit"));
		// Only NS1 was filled, and the stored nameserver list keeps a comma after it.
		assertEquals("ns1.example.com,", state.getString("nameservers"));
	}

	@Test
	public void addPrivilegesToAnAccountFromTheAccountSearch() throws Exception {
		privilegesFormForAliceWithBasicAcl();
		((CheckBox) view(R.id.cbResellerCreateMakeOwner)).setChecked(true);
		int mark = mark();
		view(R.id.btnSubmit).performClick();
		waitForCallAfter(mark, "setacls");
		waitForCallAfter(mark, "setresellernameservers");
		assertEquals("Reseller account created", ShadowToast.getTextOfLatestToast());
		// Checks the whole request line, including the "?&" after the function name.
		assertEquals("setupreseller?&user=alice&makeowner=1", callLines("setupreseller").get(0));
		assertTrue(server.resellers.contains("alice"));
		// makeowner=1 leaves the account as its own owner.
		assertEquals("alice", server.accounts.get("alice").getString("owner"));
		assertEquals("basic", ((JSONObject) server.data.get("reseller.alice")).getString("acl"));
	}

	/** An ACL the server refuses is reported, and the form stays open. */
	@Test
	public void privilegesWithAnAclTheServerRefuses() throws Exception {
		privilegesFormForAliceWithBasicAcl();
		((Map<?, ?>) server.data.get("acls")).remove("basic");
		int mark = mark();
		view(R.id.btnSubmit).performClick();
		waitForCallAfter(mark, "setacls");
		waitForCallAfter(mark, "setresellernameservers");
		// The message shows that limits and nameservers were applied even though the ACL was
		// refused.
		assertEquals("Reseller limits were set, but the ACL list could not be assigned.", alertText());
		assertTrue(fragment() instanceof ResellerAccountCreateActivity);
	}

	/** Searches "alice" under "Add Reseller Privileges", opens her account, chooses that action and picks "basic". */
	private void privilegesFormForAliceWithBasicAcl() {
		loginAsRoot();
		// Row 4 opens the "Add Reseller Privileges" account search.
		reseller(4);
		assertEquals("Add Reseller Privileges", text(R.id.txtAccountListingTitle));
		((EditText) view(R.id.edAccountListingSearch)).setText("alice");
		int mark = mark();
		view(R.id.btnSearch).performClick();
		waitForCallAfter(mark, "listresellers");
		// This search lists ordinary accounts in lvAccountListing, not the reseller list.
		tapRow(view(R.id.lvAccountListing), R.id.txtListAccountName, "alice.example.com (alice)");
		assertTrue(fragment() instanceof AccountInfoActivity);
		choose("Add Reseller Privileges");
		assertTrue(fragment() instanceof ResellerAccountCreateActivity);
		assertEquals("alice", text(R.id.edResellerCreateUserName));
		view(R.id.btnResellerCreateACLlist).performClick();
		pick(R.id.txtListDialogUserName, "basic");
	}

	@Test
	public void removePrivilegesFromTheResellerSearch() throws Exception {
		loginAsRoot();
		// Row 5 opens the "Remove Reseller Privileges" search, whose results go to the reseller
		// list.
		reseller(5);
		assertEquals("Remove Reseller Privileges", text(R.id.txtAccountListingTitle));
		((EditText) view(R.id.edAccountListingSearch)).setText("bob");
		int mark = mark();
		view(R.id.btnSearch).performClick();
		waitForCallAfter(mark, "listresellers");
		tapRow(view(R.id.lvResellerAccountListing), R.id.txtListAccountName, "bob.example.com (bob)");
		waitForCallAfter(mark, "showbw");
		// A reseller reached this way gets a menu with only the remove action.
		assertEquals(Arrays.asList("Remove Reseller Privileges"), menu());
		choose("Remove Reseller Privileges");
		assertEquals("Are you sure?", alertText());
		// Only the positive button of the confirmation sends unsetupreseller.
		alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitForCallAfter(mark, "unsetupreseller");
		assertEquals("Reseller Privilege removed", ShadowToast.getTextOfLatestToast());
		assertFalse(server.resellers.contains("bob"));
		assertTrue(fragment() instanceof ResellerSearchListingActivity);
	}

	@Test
	public void createChecksItsInput() throws Exception {
		loginAsRoot();
		reseller(0, "listips");
		EditText domain = view(R.id.edAccountCreateDomain), user = view(R.id.edAccountCreateUserName);
		EditText pass = view(R.id.edAccountCreatePassword), email = view(R.id.edAccountCreateEmail);
		Button submit = view(R.id.btnSubmit);
		submit.performClick();
		// The domain is checked first, so each later field's error appears only once the fields
		// before it are valid.
		assertEquals("Please specify Domain Name", domain.getError().toString());
		domain.setText("dave.example.com");
		user.setText("1dave");
		submit.performClick();
		assertEquals("1st Character should be alphabetic", user.getError().toString());
		// Twelve characters is over the 8-character limit.
		user.setText("davedavedave");
		submit.performClick();
		assertEquals("Username can be between 1 to 8 Character", user.getError().toString());
		user.setText("dave");
		pass.setText("short");
		submit.performClick();
		assertEquals("Password should be minimum 10 characters", pass.getError().toString());
		// Eleven characters passes the 10-character minimum.
		pass.setText("longenough1");
		email.setText("dave");
		submit.performClick();
		assertEquals("Invalid Email Address", email.getError().toString());
		// None of the invalid forms reached the server.
		assertTrue(callLines("createacct").isEmpty());

		// an existing user name: the server's message
		user.setText("alice");
		// The email is made valid so that only the server can refuse the name "alice".
		email.setText("dave@example.com");
		int mark = mark();
		submit.performClick();
		waitForCallAfter(mark, "createacct");
		assertEquals("An account for alice exists", alertText());
	}

	@Test
	public void assignPrivilegesChecksItsInput() throws Exception {
		loginAsRoot();
		reseller(4);
		((EditText) view(R.id.edAccountListingSearch)).setText("alice");
		int mark = mark();
		view(R.id.btnSearch).performClick();
		waitForCallAfter(mark, "listresellers");
		tapRow(view(R.id.lvAccountListing), R.id.txtListAccountName, "alice.example.com (alice)");
		choose("Add Reseller Privileges");
		Button submit = view(R.id.btnSubmit);
		submit.performClick();
		// A missing ACL is reported by a toast rather than a field error, and it is checked before
		// the limits.
		assertEquals("Please select ACL", ShadowToast.getTextOfLatestToast());
		view(R.id.btnResellerCreateACLlist).performClick();
		pick(R.id.txtListDialogUserName, "basic");
		((CheckBox) view(R.id.cbResellerCreateAccountLimit)).setChecked(true);
		submit.performClick();
		// A checked account limit box needs a value in its field.
		assertEquals("Please enter account limit", ((EditText) view(R.id.edResellerCreateAccountLimit)).getError().toString());
		((EditText) view(R.id.edResellerCreateAccountLimit)).setText("3");
		((CheckBox) view(R.id.cbResellerCreateResourceLimit)).setChecked(true);
		submit.performClick();
		// A checked resource limit box needs a disk limit.
		assertEquals("Please enter disk limit", ((EditText) view(R.id.edResellerCreateDiskSpaceLimit)).getError().toString());
		((CheckBox) view(R.id.cbResellerCreateResourceLimit)).setChecked(false);
		((EditText) view(R.id.edResellerCreateNS2)).setText("not a name");
		// The spaces make NS2 fail the domain name check.
		submit.performClick();
		assertEquals("Invalid Domain Name", ((EditText) view(R.id.edResellerCreateNS2)).getError().toString());
		// Pending work runs first, so a setupreseller request started by any of the clicks above
		// would be in the log.
		idle();
		assertTrue(callLines("setupreseller").isEmpty());
	}

	/** Waits for the list of the dialog shown last, then taps its row `text`. */
	void pick(int textId, String text) {
		// Takes the latest dialog, so it must be called right after the click that opened it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView lv = dialog.findViewById(R.id.lvDialogPackageFilter);
		// The rows arrive with a server reply, so the test waits until the wanted text is listed.
		waitFor(() -> rows(lv, textId).contains(text));
		tapRow(lv, textId, text);
		// Tapping a row must also close the dialog.
		assertFalse(dialog.isShowing());
	}
}

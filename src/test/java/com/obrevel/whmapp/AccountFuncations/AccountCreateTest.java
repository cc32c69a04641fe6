/*
 * Exercises the create-account form three ways. Root fills in package, owner and options; a
 * reseller picks a package; and one run walks every form check in the order the form applies them,
 * ending with the server refusing a duplicate user. pick, fill and error wrap the steps the tests
 * repeat.
 */
package com.obrevel.whmapp.AccountFuncations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountPackageListDialog;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountUserListDialog;
import com.obrevel.whmapp.R;
import org.json.JSONObject;
import org.junit.Test;

/** Creating an account, as root and as a reseller, and the checks on its form. */
public class AccountCreateTest extends AccountsTestBase {

	/**
	 * Opens a list dialog with the button, waits through its loading call, then taps the row with
	 * the given text in the dialog's list.
	 */
	private void pick(int button, Class<? extends android.app.Dialog> type, String function, String row) {
		click(button);
		next(function);
		tap((ListView) dialog(type).findViewById(R.id.lvDialogPackageFilter), row);
	}

	/**
	 * Retypes all four fields, so each check starts from a form whose other fields hold the given
	 * values.
	 */
	private void fill(String domain, String user, String password, String email) {
		type(R.id.edAccountCreateDomain, domain);
		type(R.id.edAccountCreateUserName, user);
		type(R.id.edAccountCreatePassword, password);
		type(R.id.edAccountCreateEmail, email);
	}

	/**
	 * Returns the field's error and clears it, so a later check cannot read a stale error left by
	 * an earlier submit.
	 */
	private String error(int id) {
		CharSequence error = ((EditText) view(id)).getError();
		((EditText) view(id)).setError(null);
		return error == null ? null : error.toString();
	}

	@Test
	public void rootCreatesAccountWithPackageOwnerAndOptions() throws Exception {
		loginAsRoot();
		accounts(0);
		// listips is called as root's form opens, before any field is touched.
		next("listips");
		EditText domain = view(R.id.edAccountCreateDomain);
		domain.setText("dave.example.com");
		// Firing the focus-lost listener by hand derives the user name from the domain:
		// dave.example.com gives dave.
		domain.getOnFocusChangeListener().onFocusChange(domain, false);
		assertEquals("dave", text(R.id.edAccountCreateUserName));
		click(R.id.btnAccountCreatePassGenerate);
		String password = text(R.id.edAccountCreatePassword);
		// A generated password must be at least 10 characters, the minimum the form enforces.
		assertTrue(password, password.length() >= 10);
		type(R.id.edAccountCreateEmail, "dave+billing@example.net");
		pick(R.id.btnAccountCreatePackage, AccountPackageListDialog.class, "listpkgs", "basic");
		pick(R.id.btnAccountCreateOwner, AccountUserListDialog.class, "listresellers", "bob");
		((CheckBox) view(R.id.cbAccountCreateShellAccess)).setChecked(true);
		((CheckBox) view(R.id.cbAccountCreateDedicatedIP)).setChecked(true);
		((Spinner) view(R.id.spnAccountCreateDedicatedIP)).setSelection(1);
		((Spinner) view(R.id.spnAccountCreateLocale)).setSelection(2);
		click(R.id.btnSubmit);
		next("createacct");
		// createacct is followed by modifyacct before the stored account is checked.
		next("modifyacct");
		JSONObject dave = acct("dave");
		// The plan reads bob_basic: package basic picked with owner bob is stored under the
		// owner's prefix.
		assertEquals("dave.example.com bob_basic bob dave+billing@example.net /bin/bash 127.0.0.3 de paper_lantern",
				String.join(" ", dave.getString("domain"), dave.getString("plan"), dave.getString("owner"), dave.getString("email"),
						dave.getString("shell"), dave.getString("ip"), dave.getString("locale"), dave.getString("theme")));
		// The create request must carry mxcheck=auto as a parameter.
		assertTrue(call("createacct").contains("&mxcheck=auto"));
		assertEquals(password, server.passwords.get("dave"));
		assertEquals("Account created ", toast());
		// After success a chooser is started whose inner intent is a mail to the new account's
		// address, with text starting "Account dave created".
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("dave+billing@example.net", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Account dave created"));
		// The create form is no longer the current fragment after success.
		assertTrue(!(fragment() instanceof AccountCreateActivity));
	}

	@Test
	public void resellerCreatesAccountOnItsOwnPackage() throws Exception {
		login("bob", "bobpass");
		accounts(0);
		fill("dave.example.com", "dave", "Secret-pass-9", "dave@example.net");
		pick(R.id.btnAccountCreatePackage, AccountPackageListDialog.class, "listpkgs", "basic");
		click(R.id.btnSubmit);
		next("createacct");
		// Bob's pick of basic reaches the server as plan=bob_basic, and bob becomes the owner.
		assertTrue(call("createacct").contains("&plan=bob_basic"));
		assertEquals("bob_basic bob", acct("dave").getString("plan") + " " + acct("dave").getString("owner"));
	}

	@Test
	public void formChecksAndServerRefusal() {
		loginAsRoot();
		accounts(0);
		next("listips");
		// An empty submit stops at the domain check first.
		click(R.id.btnSubmit);
		assertEquals("Please specify Domain Name", error(R.id.edAccountCreateDomain));
		// Each fill repairs the field that failed last and breaks the next one, walking the checks
		// one at a time.
		fill("bad_domain", "dave", "Secret-pass-9", "dave@example.net");
		click(R.id.btnSubmit);
		assertEquals("Invalid Domain Name", error(R.id.edAccountCreateDomain));
		// A leading digit fails the first-character rule before the length is checked.
		fill("dave.example.com", "1dave", "Secret-pass-9", "dave@example.net");
		click(R.id.btnSubmit);
		assertEquals("1st Character should be alphabetic", error(R.id.edAccountCreateUserName));
		// "davedavedave" has 12 characters, over the limit of 8.
		fill("dave.example.com", "davedavedave", "Secret-pass-9", "dave@example.net");
		click(R.id.btnSubmit);
		assertEquals("Username can be between 1 to 8 Character", error(R.id.edAccountCreateUserName));
		// "dave-secret-9" has 13 characters, enough for the length rule, so the failure comes only
		// from containing the user name.
		fill("dave.example.com", "dave", "dave-secret-9", "dave@example.net");
		click(R.id.btnSubmit);
		assertEquals("Password cannot contain username", error(R.id.edAccountCreatePassword));
		// "short" has 5 characters, under 10.
		fill("dave.example.com", "dave", "short", "dave@example.net");
		click(R.id.btnSubmit);
		assertEquals("Password should be minimum 10 characters", error(R.id.edAccountCreatePassword));
		// Without an @ the email check fails.
		fill("dave.example.com", "dave", "Secret-pass-9", "dave.example.net");
		click(R.id.btnSubmit);
		assertEquals("Invalid Email Address", error(R.id.edAccountCreateEmail));
		// Every field is valid but no owner is picked, so root gets a toast and createacct is
		// never sent. alice is used so that the later server call collides with an existing
		// account.
		fill("dave.example.com", "alice", "Secret-pass-9", "dave@example.net");
		click(R.id.btnSubmit);
		assertEquals("Please select owner of the account", toast());
		assertNull(call("createacct"));
		// Picking root as owner lets the submit through; the server already holds alice and
		// answers with an alert.
		pick(R.id.btnAccountCreateOwner, AccountUserListDialog.class, "listresellers", "root");
		click(R.id.btnSubmit);
		next("createacct");
		assertEquals("An account for alice exists", alert());
	}
}

/*
 * Drives the account screen's options menu as root through each edit flow: modify, change owner,
 * change package, change IP, quota and bandwidth limit. Each flow checks the form's own refusals
 * and then what StubServer recorded. Every test logs in, opens an account with info(), picks a
 * menu title, and fills fields or dialogs. It then calls next() for each server function in the
 * order the app sends them, so assertions run only after the app has handled each reply. Server
 * state is read back through acct() and server.data, and the screen through text(), toast() and
 * alert().
 */
package com.obrevel.whmapp.AccountFuncations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountChangeOwnerDialog;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountEditBandwidthLimitDialog;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountPackageListDialog;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountUserListDialog;
import com.obrevel.whmapp.R;
import java.util.Arrays;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;

/** Modify, change owner, change package, change IP, quota and bandwidth. */
public class AccountEditTest extends AccountsTestBase {

	/**
	 * Reads a TextView inside a dialog, because dialog views do not sit under the fragment that
	 * view() searches.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the inline error shown on an EditText, or null when none is set, so tests can
	 * compare plain strings.
	 */
	private String error(int id) {
		CharSequence error = ((EditText) view(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void modifyAccountSendsWhatItShowsAndKeepsBandwidth() throws Exception {
		acct("carol").put("maxaddons", "1");
		// The limit is stored in bytes: 100 × 1024 × 1024 is 100 MB, which lets the test check
		// that the limit survives the rename untouched.
		Map<String, String> bwLimits = (Map<String, String>) server.data.get("bwlimit");
		bwLimits.put("carol", "" + 100 * 1024 * 1024);
		loginAsRoot();
		info("carol.example.com");
		menu("Modify Account");
		// The two spaces after the email show that the bandwidth field starts empty rather than
		// holding the seeded limit. The other fields are maxaddons 1, maxparked 0 and owner bob.
		assertEquals("carol carol.example.com carol@carol.example.com  1 0 bob", String.join(" ", text(R.id.txtAccountEditUserName),
				text(R.id.edAccountEditDomain), text(R.id.edAccountEditEmail), text(R.id.edAccountEditMaxBandwidth),
				text(R.id.edAccountEditMaxAddon), text(R.id.edAccountEditMaxPark), text(R.id.btnAccountEditOwner)));
		assertEquals("Bandwidth limit (MB)", label(view(R.id.edAccountEditMaxBandwidth)));
		type(R.id.edAccountEditUserName, "carol2");
		type(R.id.edAccountEditEmail, "carol+it@example.net");
		type(R.id.edAccountEditMaxAddon, "3");
		type(R.id.edAccountEditMaxPark, "2");
		((Spinner) view(R.id.spnAccountEditLocale)).setSelection(2);
		// Submitting sends modifyacct, and the app then reloads the list with listresellers. The
		// waits must follow that order, because next() only searches past the last call it
		// matched.
		click(R.id.btnSubmit);
		next("modifyacct");
		next("listresellers");
		JSONObject carol = acct("carol2");
		// The stored record carries the typed values, de for spinner position 2, the unchanged
		// owner, and maxftp as unlimited.
		assertEquals("carol+it@example.net 3 2 de bob unlimited", String.join(" ", carol.getString("email"), carol.getString("maxaddons"),
				carol.getString("maxparked"), carol.getString("locale"), carol.getString("owner"), carol.getString("maxftp")));
		// The byte limit moves to the new user name, and the modifyacct request never carried
		// BWLIMIT, so the empty bandwidth field was not sent.
		assertEquals("" + 100 * 1024 * 1024, bwLimits.get("carol2"));
		assertFalse(call("modifyacct").contains("BWLIMIT"));
		assertEquals(Arrays.asList("alice.example.com", "carol.example.com"), rows(view(R.id.lvAccountListing)));
	}

	@Test
	public void modifyChecksAndServerRefusal() {
		loginAsRoot();
		info("carol.example.com");
		menu("Modify Account");
		// The checks stop submission at the first failing field. Each step therefore repairs the
		// field before and breaks the next one, and the server is reached only once all pass.
		type(R.id.edAccountEditDomain, "");
		click(R.id.btnSubmit);
		assertEquals("Please specify Domain Name", error(R.id.edAccountEditDomain));
		type(R.id.edAccountEditDomain, "bad_domain");
		click(R.id.btnSubmit);
		assertEquals("Invalid Domain Name", error(R.id.edAccountEditDomain));
		type(R.id.edAccountEditDomain, "carol.example.com");
		type(R.id.edAccountEditUserName, "c-2");
		click(R.id.btnSubmit);
		assertEquals("No special character allowed", error(R.id.edAccountEditUserName));
		// alice passes the local character check but already exists, so the final refusal comes
		// from the modifyacct reply and shows as an alert.
		type(R.id.edAccountEditUserName, "alice");
		type(R.id.edAccountEditEmail, "carol.example.net");
		click(R.id.btnSubmit);
		assertEquals("Invalid Email Address", error(R.id.edAccountEditEmail));
		type(R.id.edAccountEditEmail, "carol@example.net");
		click(R.id.btnSubmit);
		next("modifyacct");
		assertEquals("The user name alice is taken.", alert());
	}

	@Test
	public void changeOwner() throws Exception {
		loginAsRoot();
		info("carol.example.com");
		menu("Change Account Owner");
		Dialog d = dialog(AccountChangeOwnerDialog.class);
		assertEquals("carol carol.example.com bob", text(d, R.id.txtAccountChangeOwnerUserName) + " "
				+ text(d, R.id.txtAccountChangeOwnerDomainName) + " " + text(d, R.id.txtAccountChangeOwnerCurrent));
		assertEquals("Current owner", label(d.findViewById(R.id.txtAccountChangeOwnerCurrent)));
		// With no owner chosen, submitting is refused with a toast and no request is sent.
		d.findViewById(R.id.btnAccountChangeOwnerSubmit).performClick();
		assertEquals("Please select new Owner", toast());
		// The owner button loads resellers with listresellers and opens a picker. Tapping root
		// there hands the value back to the owner dialog, which is still open.
		d.findViewById(R.id.btnAccountChangeOwner).performClick();
		next("listresellers");
		tap((ListView) dialog(AccountUserListDialog.class).findViewById(R.id.lvDialogPackageFilter), "root");
		d.findViewById(R.id.btnAccountChangeOwnerSubmit).performClick();
		next("modifyacct");
		assertEquals("Owner changed to root", toast());
		assertEquals("root", acct("carol").getString("owner"));
		// The info screen shows the new owner straight after the change.
		assertEquals("root", text(R.id.txtAccountInfoOwner));
	}

	@Test
	public void upgradeOrDowngradePackage() throws Exception {
		loginAsRoot();
		info("carol.example.com");
		menu("Upgrade or Downgrade");
		assertEquals("carol bob_basic", text(R.id.txtAccountUpgradeUsername) + " " + text(R.id.txtAccountUpgradePackage));
		// On this screen btnEditQuota is the submit button. Pressing it before a package is picked
		// only shows a toast.
		click(R.id.btnEditQuota);
		assertEquals("Please select package", toast());
		click(R.id.btnAccountUpgradeList);
		next("listpkgs");
		tap((ListView) dialog(AccountPackageListDialog.class).findViewById(R.id.lvDialogPackageFilter), "default");
		click(R.id.btnEditQuota);
		next("changepackage");
		assertEquals("Account plan changed", toast());
		assertEquals("default", acct("carol").getString("plan"));
		assertEquals("default", text(R.id.txtAccountInfoPlan));
	}

	@Test
	public void changeSiteIpShowsNewIpNotAsPlan() throws Exception {
		loginAsRoot();
		info("carol.example.com");
		menu("Change IP address");
		next("listips");
		Spinner ips = view(R.id.spnAccountChangeIPDedicatedIP);
		// The spinner is filled from the listips reply, and position 1 is the second address.
		assertEquals(Arrays.asList("127.0.0.2", "127.0.0.3"), Arrays.asList(ips.getItemAtPosition(0), ips.getItemAtPosition(1)));
		ips.setSelection(1);
		click(R.id.btnSubmit);
		next("setsiteip");
		assertEquals("IP changed to 127.0.0.3", toast());
		assertEquals("127.0.0.3", acct("carol").getString("ip"));
		// The new IP appears both on screen and in the static AccountInfoActivity.acct, while the
		// plan stays bob_basic, so the IP was not written into the plan.
		assertEquals("127.0.0.3 127.0.0.3 bob_basic", text(R.id.txtAccountUserDomainIPAddress) + " " + AccountInfoActivity.acct.getIp()
				+ " " + AccountInfoActivity.acct.getPlan());
	}

	@Test
	public void editQuota() throws Exception {
		loginAsRoot();
		info("carol.example.com");
		menu("Edit Quota");
		Dialog d = dialog(AccountEditQuotaDialog.class);
		EditText quota = (EditText) d.findViewById(R.id.edAccountEditQuota);
		// Zero and empty input are refused with different toasts, before any editquota call.
		quota.setText("0");
		d.findViewById(R.id.btnEditQuota).performClick();
		assertEquals("Quota should be greater then 0", toast());
		quota.setText("");
		d.findViewById(R.id.btnEditQuota).performClick();
		assertEquals("Quota cannot be empty", toast());
		quota.setText("500");
		d.findViewById(R.id.btnEditQuota).performClick();
		next("editquota");
		assertEquals("Quota updated", toast());
		// A quota of 500 is stored and shown as 500M.
		assertEquals("500M", acct("carol").getString("disklimit"));
		assertEquals("500M", text(R.id.txtAccountInfoDiskLimit));
	}

	@Test
	public void limitBandwidth() throws Exception {
		loginAsRoot();
		info("carol.example.com");
		menu("Limit Bandwitdh Usage");
		Dialog d = dialog(AccountEditBandwidthLimitDialog.class);
		EditText limit = (EditText) d.findViewById(R.id.edAccountEditBandwidth);
		// The field starts at 0, which submitting refuses.
		assertEquals("0", limit.getText().toString());
		d.findViewById(R.id.btnEditBandwidthLimit).performClick();
		assertEquals("Bandwidth should be greater then 0", toast());
		// 3000000000 is larger than Integer.MAX_VALUE (2147483647), so this checks that the full
		// number reaches limitbw and the toast.
		limit.setText("3000000000");
		d.findViewById(R.id.btnEditBandwidthLimit).performClick();
		next("limitbw");
		assertEquals("Bandwidth Limit for carol has been set to 3000000000 megabytes", toast());
		// The L keeps 3000000000 × 1024 × 1024 in long arithmetic when building the expected byte
		// count.
		assertEquals("" + 3000000000L * 1024 * 1024, ((Map<?, ?>) server.data.get("bwlimit")).get("carol"));
		// A successful limitbw closes the dialog.
		assertFalse(d.isShowing());
	}
}

/*
 * Exercises the email-address screens of alice's account against the stub server, plus one
 * reseller case. Most tests go through openAddresses, which logs in as root and opens the address
 * list, then act through views, the options menu and dialogs. Results are checked on screen and in
 * the stub's "pops" data and request log. Tests that change data wait for their success toast
 * before reading stub state.
 */
package com.obrevel.whmapp.cpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.emails.EmailAccountInfoActivity;
import com.obrevel.whmapp.cpanel.emails.EmailListingActivity;
import com.obrevel.whmapp.stub.StubServer;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EmailTest extends CpanelTestBase {

	@Test
	public void listsFiltersAndOpensAnAddress() {
		ListView list = openAddresses();
		assertEquals(List.of("info@alice.example.com (alice.example.com)", "sales@alice.example.com (alice.example.com)"), rows(list));
		((EditText) view(R.id.edEmailAccountListingFilter)).setText("sales");
		assertEquals(List.of("sales@alice.example.com (alice.example.com)"), rows(list));
		tapRow(list, 0);
		assertEquals("sales@alice.example.com", text(R.id.txtEmailAccountInfoEmail));
		// The seeded sales address has no quota, shown as "None", and 3 MB used, which the screen
		// shows as 0%.
		assertEquals("None", text(R.id.txtEmailAccountInfoQuota));
		assertEquals("3 MB", text(R.id.txtEmailAccountInfoUsed));
		assertEquals("0%", text(R.id.txtEmailAccountInfoPercenteUsed));
		assertEquals("Percent used", label(view(R.id.txtEmailAccountInfoPercenteUsed)));
	}

	@Test
	public void createsAnAddressWithAGeneratedPassword() throws Exception {
		ListView list = openAddresses();
		option("Create New Email Account");
		((EditText) view(R.id.edEmailAccountCreateEmail)).setText("new@alice.example.com");
		((EditText) view(R.id.edEmailAccountCreateQuota)).setText("100");
		view(R.id.btnEmailAccountCreateGeneratePassword).performClick();
		String password = ((EditText) view(R.id.edEmailAccountCreatePassword)).getText().toString();
		// The generated password must have at least 10 characters, the same minimum the create
		// form enforces in createChecksEachFieldThenShowsTheServersRefusal.
		assertTrue(password, password.length() >= 10);
		view(R.id.btnSubmit).performClick();
		waitFor(() -> "Email account created successfuly".equals(ShadowToast.getTextOfLatestToast()));
		// The listing is looked up again after the create screen closes, rather than reusing the
		// earlier list.
		ListView reloaded = view(R.id.lvAccountListing);
		waitFor(() -> rows(reloaded).contains("new@alice.example.com (alice.example.com)"));
		// Reads the stub's stored record to prove the quota and the generated password reached the
		// server unchanged.
		JSONObject pop = pop("alice", "new@alice.example.com");
		assertEquals("100", pop.getString("quota"));
		assertEquals(password, pop.getString("password"));
	}

	@Test
	public void deletesAnAddress() throws Exception {
		ListView list = openAddresses();
		tapRow(list, 1);
		view(R.id.btnEmailAccountDelete).performClick();
		confirm("Delete Email Account");
		waitFor(() -> "Email account deleted successfuly".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fragment() instanceof EmailListingActivity);
		// The reloaded list keeps only info; pop then returns null for the removed address.
		waitFor(() -> rows(list).equals(List.of("info@alice.example.com (alice.example.com)")));
		assertNull(pop("alice", "sales@alice.example.com"));
	}

	@Test
	public void rebuildsTheCacheFile() {
		ListView list = openAddresses();
		tapRow(list, 0);
		view(R.id.btnEmailAccountRebuildCacheFile).performClick();
		confirm("Rebuild Cache File");
		waitFor(() -> "Rebuild cache file successfuly".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fragment() instanceof EmailListingActivity);
		// The log is read under the server's monitor, the same lock these tests take around the
		// stub's state.
		synchronized (server) {
			assertTrue(server.log.stream().anyMatch(l -> l.startsWith("cpanel/Email/clearpopcache?")
					&& l.contains("&user=alice&domain=alice.example.com&username=info")));
		}
	}

	@Test
	public void changesThePassword() throws Exception {
		ListView list = openAddresses();
		tapRow(list, 0);
		view(R.id.btnEmailAccountEditPassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edEmailAccountChangePassword)).setText("n3w&pass=word");
		dialog.findViewById(R.id.btnEmailChangePassword).performClick();
		waitFor(() -> "Password updated successfuly".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		assertEquals("n3w&pass=word", pop("alice", "info@alice.example.com").getString("password"));
	}

	@Test
	public void editsTheQuota() throws Exception {
		ListView list = openAddresses();
		tapRow(list, 0);
		view(R.id.btnEmailAccountEditQuota).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The hint shows info's current quota, 250 MB, before the new value is typed.
		assertEquals("250 MB", ((EditText) dialog.findViewById(R.id.edEmailAccountEditQuota)).getHint().toString());
		((EditText) dialog.findViewById(R.id.edEmailAccountEditQuota)).setText("500");
		dialog.findViewById(R.id.btnEditQuota).performClick();
		waitFor(() -> "Quota updated successfuly".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		assertEquals("500 MB", text(R.id.txtEmailAccountInfoQuota));
		assertEquals("500", pop("alice", "info@alice.example.com").getString("quota"));
	}

	@Test
	public void aReloadedListOpensTheTappedAddress() {
		ListView list = openAddresses();
		((EditText) view(R.id.edEmailAccountListingFilter)).setText("sales");
		tapRow(list, 0);
		view(R.id.btnEmailAccountDelete).performClick();
		confirm("Delete Email Account");
		waitFor(() -> rows(list).equals(List.of("info@alice.example.com (alice.example.com)")));
		tapRow(list, 0);
		assertTrue(fragment() instanceof EmailAccountInfoActivity);
		assertEquals("info@alice.example.com", text(R.id.txtEmailAccountInfoEmail));
	}

	@Test
	public void aResellerManagesTheAddressesOfItsAccounts() {
		openAccount("bob", "bobpass", "carol");
		option("Manage Email Address");
		ListView list = view(R.id.lvAccountListing);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(List.of("info@carol.example.com (carol.example.com)"), rows(list));
	}

	@Test
	public void createChecksEachFieldThenShowsTheServersRefusal() {
		openAddresses();
		option("Create New Email Account");
		EditText email = view(R.id.edEmailAccountCreateEmail), quota = view(R.id.edEmailAccountCreateQuota),
				password = view(R.id.edEmailAccountCreatePassword);
		// The checks run in the order email, quota, password, and each submit stops at the first
		// failure. Each step corrects one field so the next check can be reached.
		submitShowsError(email, "Email cannot be empty");
		email.setText("info");
		submitShowsError(email, "Invalid Email Address");
		email.setText("info@alice.example.com");
		quota.setText("");
		submitShowsError(quota, "Quota cannot be empty");
		quota.setText("10");
		submitShowsError(password, "Password cannot be empty");
		password.setText("short");
		submitShowsError(password, "Password length should be minimum 10");
		// No addpop request goes out while any field is invalid.
		assertEquals(0, calls("cpanel/Email/addpop"));
		password.setText("longenough1");
		view(R.id.btnSubmit).performClick();
		// The valid form is sent and the stub refuses the existing address with an alert; the
		// stored list keeps its two entries.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message().equals("The account info@alice.example.com already exists!"));
		assertEquals(2, pops("alice").size());
	}

	@Test
	public void passwordAndQuotaDialogsRejectBadInput() {
		ListView list = openAddresses();
		tapRow(list, 0);
		view(R.id.btnEmailAccountEditPassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edEmailAccountChangePassword)).setText("short");
		dialog.findViewById(R.id.btnEmailChangePassword).performClick();
		assertEquals("Password length should be minimum 10", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.btnCancel).performClick();
		view(R.id.btnEmailAccountEditQuota).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnEditQuota).performClick();
		assertEquals("Quota cannot be empty", ShadowToast.getTextOfLatestToast());
		// Both errors appear as toasts, and neither dialog sends a request.
		assertEquals(0, calls("cpanel/Email/passwdpop") + calls("cpanel/Email/editquota"));
	}

	private ListView openAddresses() {
		openAccount("root", StubServer.ROOT_PASSWORD, "alice");
		option("Manage Email Address");
		ListView list = view(R.id.lvAccountListing);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Clearing the error after the assertion keeps an old message from satisfying the next check.
	 * A field with no error makes getError() null, and the toString() call fails the test.
	 */
	private void submitShowsError(EditText field, String error) {
		view(R.id.btnSubmit).performClick();
		assertEquals(error, field.getError().toString());
		field.setError(null);
	}

	private static String message() {
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps Yes on the confirmation with this title. */
	private static void confirm(String title) {
		// The title is asserted first, so a different dialog fails the test instead of being
		// confirmed.
		assertEquals(title, org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@SuppressWarnings("unchecked")
	private List<JSONObject> pops(String user) {
		// Returns the stub's own list for the user, or null if the user has none.
		return ((Map<String, List<JSONObject>>) server.data.get("pops")).get(user);
	}

	/**
	 * Searches the list by email and returns null when the address is absent, which
	 * deletesAnAddress relies on.
	 */
	private JSONObject pop(String user, String email) throws Exception {
		for (JSONObject pop : pops(user)) {
			if (pop.getString("email").equals(email)) {
				return pop;
			}
		}
		return null;
	}
}

/*
 * Walks each server-administration and reboot menu row from the form to what the stub server
 * records. Most tests fill a form, tap submit, wait for the success toast and then compare state()
 * with what was entered. Some also check which fragment is shown afterwards, usually the home
 * screen. The access-hash tests share pickAccessHashOwnerBob to choose an owner through the picker
 * dialog. The mail-queue test edits the server's data directly to show that Refresh fetches again.
 */
package com.obrevel.whmapp.serveradmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.obrevel.whmapp.R;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The server-administration and reboot menu rows, each from its menu row to what the server holds. */
public class ServerAdminTest extends ServerAdminTestSupport {

	@Test
	public void setHostnameShowsTheNewNameOnTheHomeScreen() {
		startAsRoot();
		openMenu(R.id.llMenuServerAdminFunctions, 1);
		// The home screen's host name is still readable while the form is open, and shows the name
		// before the change.
		assertEquals("server.example.com", this.<TextView>view(R.id.txtServerInfoHostName).getText().toString());
		type(R.id.edServerSetHostname, "host2.example.com");
		tap(R.id.btnSubmit);
		waitForToast("Hostname Updated");
		assertEquals("host2.example.com", server.hostname);
		// The wait covers navigation back to the home fragment, its view being created and the
		// label refreshing. getView() is checked first so the label is never looked up on a
		// fragment without a view.
		waitFor(() -> fragment() instanceof ServerHomeInfoActivity && fragment().getView() != null
				&& "host2.example.com".equals(this.<TextView>view(R.id.txtServerInfoHostName).getText().toString()));
	}

	@Test
	public void setResolversSendsAllThree() {
		startAsRoot();
		openMenu(R.id.llMenuServerAdminFunctions, 2);
		type(R.id.edServerResolver1, "10.0.0.1");
		type(R.id.edServerResolver2, "10.0.0.2");
		type(R.id.edServerResolver3, "10.0.0.3");
		tap(R.id.btnSubmit);
		waitForToast("Resolver added");
		// The three resolvers are stored in the order of the three boxes.
		assertEquals(Arrays.asList("10.0.0.1", "10.0.0.2", "10.0.0.3"), state().resolvers);
		assertTrue(fragment() instanceof ServerHomeInfoActivity);
	}

	@Test
	public void accessHashForThePickedOwnerIsCopied() {
		pickAccessHashOwnerBob();
		// With the box ticked, the hash the server records for bob is the text placed on the
		// clipboard.
		this.<CheckBox>view(R.id.cbServerAccessHashGenerate).setChecked(true);
		tap(R.id.btnSubmit);
		waitForToast("Access Hash has been copied to clipboard");
		String hash = state().accessHashes.get("bob");
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(hash, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** An owner the server no longer knows gets an error alert, which closes the progress dialog. */
	@Test
	public void accessHashForAnOwnerTheServerRefuses() {
		pickAccessHashOwnerBob();
		// Removing bob from the resellers after he was picked makes the server refuse the request.
		server.resellers.remove("bob");
		tap(R.id.btnSubmit);
		assertEquals("Operation not successful", waitForAlertMessage());
	}

	/**
	 * Opens the access-hash form and picks bob in the owner dialog. The dialog lists two owners
	 * and the test does not rely on their order, so it reads item 0 to decide which row to tap.
	 */
	private void pickAccessHashOwnerBob() {
		startAsRoot();
		openMenu(R.id.llMenuServerAdminFunctions, 3);
		tap(R.id.btnServerAccessHashOwner);
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView owners = picker.findViewById(R.id.lvDialogPackageFilter);
		waitFor(() -> owners.getAdapter() != null && owners.getAdapter().getCount() == 2);
		tapRow(owners, "bob".equals(owners.getAdapter().getItem(0)) ? 0 : 1);
		assertEquals("bob", this.<TextView>view(R.id.btnServerAccessHashOwner).getText().toString());
	}

	@Test
	public void updatePreferencesSendsTheChosenOption() {
		startAsRoot();
		openMenu(R.id.llMenuServerAdminFunctions, 4);
		// Spinner position 2 is the option sent as never, as the toast and stored value confirm.
		this.<Spinner>view(R.id.spnServerCPanelUpdates).setSelection(2);
		tap(R.id.btnSubmit);
		waitForToast("Update setting changed to never");
		assertEquals("never", state().updates);
	}

	@Test
	public void backgroundProcessKillerSendsTheTickedNames() {
		startAsRoot();
		openMenu(R.id.llMenuServerAdminFunctions, 5);
		ListView processes = view(R.id.lvBackgroundProcessListing);
		// Rows 1 and 5 are bnc and ircd. Clicking each row's checkbox ticks it, and only ticked
		// names are sent.
		row(processes, 1).findViewById(R.id.cbListBackgroundProcess).performClick();
		row(processes, 5).findViewById(R.id.cbListBackgroundProcess).performClick();
		tap(R.id.btnSubmit);
		waitForToast("Background process killed successfuly.");
		assertEquals(Arrays.asList("bnc", "ircd"), state().processesToKill);
	}

	@Test
	public void mailQueueListsSearchesAndRefreshes() throws Exception {
		startAsRoot();
		openMenu(R.id.llMenuServerAdminFunctions, 6);
		TextView count = view(R.id.txtServerMailCount);
		// Waiting for the count to read 2 ensures the listing has arrived before rows are read.
		waitFor(() -> "2".equals(count.getText().toString()));
		ListView mails = view(R.id.lvServerFetchEmail);
		assertEquals("bob@bob.example.com", ((TextView) row(mails, 0).findViewById(R.id.txtListServerEmailSender)).getText().toString());
		assertEquals("2 KB", ((TextView) row(mails, 0).findViewById(R.id.txtListServerEmailSize)).getText().toString());
		assertEquals("Yes", ((TextView) row(mails, 1).findViewById(R.id.txtListServerEmailFrozen)).getText().toString());
		assertEquals("Frozen", label(row(mails, 1).findViewById(R.id.txtListServerEmailFrozen)));
		// Several recipients are joined one per line.
		assertEquals("carol@carol.example.com\nbob@bob.example.com",
				((TextView) row(mails, 1).findViewById(R.id.txtListServerEmailRecipients)).getText().toString());

		// by recipient (the spinner's first entry), then by sender
		type(R.id.edServerEmailListingSearch, "carol@");
		tap(R.id.btnSearch);
		waitFor(() -> "1".equals(count.getText().toString()));
		assertEquals("1qAbCd-0002-Xy", ((TextView) row(mails, 0).findViewById(R.id.txtListServerEmailMessageID)).getText().toString());
		this.<Spinner>view(R.id.spnServerFetchSearchTypes).setSelection(1);
		type(R.id.edServerEmailListingSearch, "bob@");
		tap(R.id.btnSearch);
		// The wait is on the message id rather than the count, because the count is 1 both before
		// and after this search.
		waitFor(() -> "1qAbCd-0001-Xy".equals(((TextView) row(mails, 0).findViewById(R.id.txtListServerEmailMessageID)).getText().toString()));
		assertEquals("1", count.getText().toString());

		// a mail that reached the queue since shows after Refresh, which also clears the search
		((JSONArray) server.data.get("mailqueue")).put(new JSONObject().put("msgid", "1qAbCd-0003-Xy").put("frozen", "0")
				.put("sender", "carol@carol.example.com").put("size", "512").put("time", "1700007200").put("user", "carol")
				.put("recipients", new JSONArray().put("alice@alice.example.com")));
		// The new mail exists only in the server's data, so only a fresh fetch can show it.
		tap(R.id.btnRefresh);
		waitFor(() -> "3".equals(count.getText().toString()));
		// Refresh also empties the search box, so all 3 mails are counted.
		assertEquals("", this.<TextView>view(R.id.edServerEmailListingSearch).getText().toString());
	}

	@Test
	public void forcedAndGracefulReboot() {
		startAsRoot();
		// Row 0 is the forced reboot and row 1 the graceful one, each with its own message.
		openMenu(R.id.llMenuServerRebootFunctions, 0);
		assertEquals(home.getString(R.string.reboot_force_msg), this.<TextView>view(R.id.txtServerRebootMsg).getText().toString());
		tap(R.id.btnSubmit);
		waitForToast("Server rebooted successfuly");
		assertTrue(fragment() instanceof ServerHomeInfoActivity);

		openMenu(R.id.llMenuServerRebootFunctions, 1);
		assertEquals(home.getString(R.string.reboot_grace_msg), this.<TextView>view(R.id.txtServerRebootMsg).getText().toString());
		tap(R.id.btnSubmit);
		// The graceful reboot is waited for through the server's record. The list then holds "1"
		// for the forced reboot and "0" for the graceful one, in call order.
		waitFor(() -> state().reboots.size() == 2);
		settle();
		assertEquals(Arrays.asList("1", "0"), state().reboots);
		assertTrue(fragment() instanceof ServerHomeInfoActivity);
	}
}

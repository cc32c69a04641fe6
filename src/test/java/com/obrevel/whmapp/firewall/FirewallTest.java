/*
 * UI tests for the firewall screen, run against the stub server that the base class provides. Each
 * test logs in as root and opens the screen with open(), then either fills the form through
 * submit() or taps an action button. It waits for the alert text that the screen shows and then
 * checks the stub's state. That state lives in server.data: "csf.allow" and "csf.deny" are maps
 * from IP to comment, and "csf.enabled" is a flag. list() reads those maps while holding the
 * server's lock, and the tests also use the server's call log.
 */
package com.obrevel.whmapp.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import com.obrevel.whmapp.AppTestBase;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.stub.StubServer;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FirewallTest extends AppTestBase {

	// jobs

	@Test
	public void allowIp() {
		open();
		// Spinner position 0 is the allow operation, as the awaited "added to allow list" message
		// shows.
		submit(0, "10.0.0.1", "office");
		waitFor(() -> "10.0.0.1 has been successfully added to allow list.".equals(alert()));
		// The stub keeps the comment as the value under the IP key, so this checks that the
		// comment was sent along with the address.
		assertEquals("office", list("csf.allow").get("10.0.0.1"));
	}

	@Test
	public void denyIpWithComment() {
		open();
		// The "&" in the comment checks that it reaches the stub as typed, without being cut or
		// altered.
		submit(1, "10.0.0.2", "bad bot & spam");
		waitFor(() -> "10.0.0.2 has been successfully added to deny list.".equals(alert()));
		assertEquals("bad bot & spam", list("csf.deny").get("10.0.0.2"));
	}

	@Test
	public void removeBlock() {
		open();
		// This seeds the deny map directly so that operation 2 has an entry to remove.
		list("csf.deny").put("10.0.0.3", "bad bot");
		// A null comment leaves the comment field untouched, because removing a block takes no
		// comment.
		submit(2, "10.0.0.3", null);
		// Checked after the submit: for operation 2 the comment row is hidden.
		assertEquals(View.GONE, view(R.id.llFirewallComment).getVisibility());
		waitFor(() -> "10.0.0.3 has been successfully removed from deny list.".equals(alert()));
		assertTrue(list("csf.deny").isEmpty());
	}

	@Test
	public void disable() {
		open();
		view(R.id.btnFirewallDisableButton).performClick();
		waitFor(() -> "csf and lfd have been disabled.".equals(alert()));
		// server.data holds plain Objects, so the flag is cast before it is checked.
		assertFalse((Boolean) server.data.get("csf.enabled"));
	}

	@Test
	public void enable() {
		open();
		// The flag is set false first, because enabling an already enabled firewall is refused
		// with "csf and lfd are not disabled!".
		server.data.put("csf.enabled", false);
		view(R.id.btnFirewallEnable).performClick();
		waitFor(() -> "csf and lfd have been enabled.".equals(alert()));
		assertTrue((Boolean) server.data.get("csf.enabled"));
	}

	@Test
	public void restart() {
		open();
		view(R.id.btnFirewallRestartButton).performClick();
		waitFor(() -> "Firewall restarted successfully.".equals(alert()));
		// Restart changes no stored data, so the only evidence is the stub's log line for that
		// call.
		assertTrue(server.log.stream().anyMatch(l -> l.startsWith("?restart?")));
	}

	@Test
	public void flushDenyList() {
		open();
		// Two entries with empty comments show that a flush removes every entry, not just one.
		list("csf.deny").put("10.0.0.4", "");
		list("csf.deny").put("10.0.0.5", "");
		view(R.id.btnFirewallFlushBlockButton).performClick();
		waitFor(() -> "All entries in csf.deny has been removed successfully.".equals(alert()));
		assertTrue(list("csf.deny").isEmpty());
	}

	// rules and error paths

	@Test
	public void ipIsCheckedBeforeAnyCall() {
		open();
		// Operation 0 with an empty IP, then with a three-part address, so that both local checks
		// raise an error on the field.
		submit(0, "", "");
		assertEquals("Please enter IP address", this.<EditText>view(R.id.edFirewallIP).getError().toString());
		submit(0, "10.0.0", "");
		assertEquals("Please enter valid IP address", this.<EditText>view(R.id.edFirewallIP).getError().toString());
		// Lets any queued work run before the log is read, so a request sent in the background
		// would still show up.
		settle();
		// Plugin calls are logged with a leading "?", so no such line means validation stopped
		// both submits before any request.
		assertFalse(server.log.stream().anyMatch(l -> l.startsWith("?")));
	}

	@Test
	public void pluginRefusalsShowTheirMessages() {
		open();
		list("csf.allow").put("10.0.0.1", "");
		submit(0, "10.0.0.1", "");
		waitFor(() -> "Add failed: 10.0.0.1 is in already in the allow file".equals(alert()));
		submit(1, "10.0.0.1", "");
		waitFor(() -> "Deny failed: 10.0.0.1 is in already in the allow file".equals(alert()));
		submit(2, "10.0.0.9", null);
		waitFor(() -> "Unable to unblock IP address".equals(alert()));
		view(R.id.btnFirewallEnable).performClick();
		waitFor(() -> "csf and lfd are not disabled!".equals(alert()));
	}

	// helpers

	/** Logs in as root, lets the home screen's own calls finish and opens the firewall row. */
	private void open() {
		loginFresh("root", StubServer.ROOT_PASSWORD);
		// Row 0 of the firewall functions menu.
		openMenu(R.id.llMenuFirewallFunctions, 0);
		assertTrue(fragment() instanceof FirewallConfigActivity);
	}

	/** Picks the operation, enters the IP (and the comment unless null) and taps Submit. */
	private void submit(int operation, String ip, String comment) {
		this.<Spinner>view(R.id.spnFirewallTypes).setSelection(operation);
		// Lets the screen react to the new operation, for example by hiding the comment row,
		// before the fields are filled.
		settle();
		this.<EditText>view(R.id.edFirewallIP).setText(ip);
		if (comment != null) {
			this.<EditText>view(R.id.edFirewallComment).setText(comment);
		}
		view(R.id.btnSubmit).performClick();
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> list(String name) {
		// Holds the server's lock for the read, the same lock the other tests use when they touch
		// the stub's state.
		synchronized (server) {
			return (Map<String, String>) server.data.get(name);
		}
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null until a dialog exists, so a waitFor on this keeps polling; String.valueOf
		// turns the message into plain text.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}

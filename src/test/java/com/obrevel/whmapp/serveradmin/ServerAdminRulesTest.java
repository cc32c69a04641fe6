/*
 * Checks that each server-administration form refuses missing or malformed input before sending,
 * and that refusals and connection failures from the server reach the user as alerts. Field
 * problems are read back with error() from the EditText's error text. Choices made through pickers
 * are reported by toasts instead. Where nothing may be sent, settle() runs before calls() counts
 * the API function, so a request the taps set off would be counted.
 */
package com.obrevel.whmapp.serveradmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import com.obrevel.whmapp.R;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The input checks the server-administration screens make before sending, and the failures they report. */
public class ServerAdminRulesTest extends ServerAdminTestSupport {

	/**
	 * Returns null when the field carries no error, so a field that passes can be told apart from
	 * one showing a message.
	 */
	private String error(int id) {
		CharSequence error = this.<EditText>view(id).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void hostnameMustBeADomainName() {
		startAsRoot();
		openMenu(R.id.llMenuServerAdminFunctions, 1);
		tap(R.id.btnSubmit);
		assertEquals("Please enter host name", error(R.id.edServerSetHostname));
		// The name is not empty but holds a space, so it fails the format check and gets the
		// second message.
		type(R.id.edServerSetHostname, "server 1");
		tap(R.id.btnSubmit);
		assertEquals("Invalid Host Name", error(R.id.edServerSetHostname));
		settle();
		assertEquals(0, calls("sethostname"));
	}

	@Test
	public void resolversNeedTwoAddressesAndAValidOptionalThird() {
		startAsRoot();
		openMenu(R.id.llMenuServerAdminFunctions, 2);
		type(R.id.edServerResolver1, "10.0.0.1");
		tap(R.id.btnSubmit);
		assertEquals("Please enter IP address", error(R.id.edServerResolver2));
		type(R.id.edServerResolver2, "10.0.0.2");
		// The optional third box must hold an IP address when filled, so a host name is refused
		// and nothing is sent.
		type(R.id.edServerResolver3, "ns3.example.com");
		tap(R.id.btnSubmit);
		assertEquals("Invalid IP address", error(R.id.edServerResolver3));
		assertEquals(0, calls("setresolvers"));
		// Once cleared, the third box goes out as an empty string, as the stored list shows.
		type(R.id.edServerResolver3, "");
		tap(R.id.btnSubmit);
		waitForToast("Resolver added");
		assertEquals(Arrays.asList("10.0.0.1", "10.0.0.2", ""), state().resolvers);
	}

	@Test
	public void addIpsChecksTheAddressAndTheNetmask() {
		startAsRoot();
		openMenu(R.id.llMenuIPFunctions, 1);
		tap(R.id.btnSubmit);
		assertEquals("Please enter IP address", error(R.id.edServerAddIp));
		// 300 is beyond an octet's range of 0 to 255, so the address is refused even though it has
		// four parts.
		type(R.id.edServerAddIp, "10.1.2.300");
		tap(R.id.btnSubmit);
		assertEquals("Invalid IP address", error(R.id.edServerAddIp));
		type(R.id.edServerAddIp, "10.1.2.3");
		tap(R.id.btnSubmit);
		assertEquals("Please enter netmask", error(R.id.edServerAddIPNetmask));
		// A netmask of only three octets is refused.
		type(R.id.edServerAddIPNetmask, "255.255.255");
		tap(R.id.btnSubmit);
		assertEquals("Invalid Netmask", error(R.id.edServerAddIPNetmask));
		settle();
		assertEquals(0, calls("addips"));
	}

	@Test
	public void nothingIsSentWithoutAPickedProcessOrOwner() {
		startAsRoot();
		// Row 5 opens the background-process killer and row 3 the access-hash form. With nothing
		// picked, each shows a toast rather than a field error.
		openMenu(R.id.llMenuServerAdminFunctions, 5);
		tap(R.id.btnSubmit);
		assertEquals("Please select atleast one process", ShadowToast.getTextOfLatestToast());
		openMenu(R.id.llMenuServerAdminFunctions, 3);
		tap(R.id.btnSubmit);
		assertEquals("Please select owner of the account", ShadowToast.getTextOfLatestToast());
		settle();
		// A sum of 0 proves neither function was called.
		assertEquals(0, calls("configurebackgroundprocesskiller") + calls("accesshash"));
	}

	@Test
	public void refusedChangesShowTheServersReason() throws Exception {
		server.accounts.get("carol").put("ip", "127.0.0.2");
		startAsRoot();
		openMenu(R.id.llMenuIPFunctions, 1);
		type(R.id.edServerAddIp, "127.0.0.3");
		type(R.id.edServerAddIPNetmask, "255.255.255.0");
		tap(R.id.btnSubmit);
		assertEquals("The IP addresses already exist", waitForAlertMessage());
		assertTrue(fragment() instanceof ServerAdminAddIPsActivity);

		// an address an account uses may be removed in principle, but the server refuses
		openMenu(R.id.llMenuIPFunctions, 0);
		ListView ips = view(R.id.lvServerAdminIPListing);
		waitFor(() -> ips.getAdapter() != null);
		tapRow(ips, 1);
		// Builds the options menu for the information screen now shown, so item 4556 (delete) can
		// be selected.
		Menu menu = new RoboMenu(home);
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(4556));
		waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("IP address 127.0.0.2 cannot be removed", waitForAlertMessage());
		assertTrue(server.ips.containsKey("127.0.0.2"));
		assertTrue(fragment() instanceof ServerAdminIPInfoActivity);
	}

	@Test
	public void anUnreachableServerIsReported() {
		startAsRoot();
		openMenu(R.id.llMenuServerRebootFunctions, 1);
		// Closing the stub server before the tap makes the request fail to connect. The reboot
		// form stays, and no reboot is recorded.
		server.close();
		tap(R.id.btnSubmit);
		assertEquals("We are experiencing bad connectivity. Please try again.", waitForAlertMessage());
		assertTrue(state().reboots.isEmpty());
		assertTrue(fragment() instanceof ServerAdminRebootActivity);
	}
}

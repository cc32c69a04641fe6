/*
 * Exercises alice's parked-domain screens against the stub: listing with the filter, parking
 * through the add dialog and unparking from a row's action list. Results are checked in the list
 * and in the stub's "parked" data, which parked reads in storage order.
 */
package com.obrevel.whmapp.cpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.stub.StubServer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ParkDomainTest extends CpanelTestBase {

	@Test
	public void listsParkedDomainsWithTheFilter() {
		ListView list = openParked();
		// The screen shows alice-shop before alice.example.net, while the stub stores them the
		// other way round, as the refusal test's last assertion shows.
		assertEquals(List.of("alice-shop.example.com", "alice.example.net"), rows(list));
		((EditText) view(R.id.edParkDomainAccountListingFilter)).setText("shop");
		assertEquals(List.of("alice-shop.example.com"), rows(list));
	}

	@Test
	public void unparksATappedDomain() throws Exception {
		ListView list = openParked();
		// Row 1 is alice.example.net.
		unpark(list, 1);
		waitFor(() -> rows(list).equals(List.of("alice-shop.example.com")));
		assertEquals(List.of("alice-shop.example.com"), parked("alice"));
	}

	@Test
	public void parksADomain() throws Exception {
		ListView list = openParked();
		option("Add New Parked Domain");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog shows the domain the new one is parked on.
		assertEquals("alice.example.com", ((TextView) dialog.findViewById(R.id.txtParkDomainDomain)).getText().toString());
		((EditText) dialog.findViewById(R.id.edParkDomainDomain)).setText("alice-blog.example.com");
		// btnEditQuota is this dialog's submit button.
		dialog.findViewById(R.id.btnEditQuota).performClick();
		waitFor(() -> !dialog.isShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("alice-blog.example.com was successfully parked on top of alice.example.com", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list).contains("alice-blog.example.com"));
		assertTrue(parked("alice").contains("alice-blog.example.com"));
	}

	@Test
	public void parkChecksTheDomainThenShowsTheServersRefusal() throws Exception {
		openParked();
		option("Add New Parked Domain");
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText domain = dialog.findViewById(R.id.edParkDomainDomain);
		dialog.findViewById(R.id.btnEditQuota).performClick();
		// Input errors show as toasts inside the open dialog.
		assertEquals("Domain cannot be empty", ShadowToast.getTextOfLatestToast());
		domain.setText("not a domain");
		dialog.findViewById(R.id.btnEditQuota).performClick();
		assertEquals("Invalid domain name", ShadowToast.getTextOfLatestToast());
		domain.setText("bob.example.com");
		dialog.findViewById(R.id.btnEditQuota).performClick();
		// A domain already on the server is refused with an alert; the park dialog stays open and
		// the stored list is unchanged.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "bob.example.com already exists on this server".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertTrue(dialog.isShowing());
		assertEquals(List.of("alice.example.net", "alice-shop.example.com"), parked("alice"));
	}

	@Test
	public void aReloadedListUnparksTheTappedDomain() throws Exception {
		ListView list = openParked();
		((EditText) view(R.id.edParkDomainAccountListingFilter)).setText("shop");
		// With the filter on "shop", row 0 is alice-shop. The reloaded list then shows
		// alice.example.net at row 0, so the second unpark proves the tap follows the reloaded
		// rows.
		unpark(list, 0);
		waitFor(() -> rows(list).equals(List.of("alice.example.net")));
		unpark(list, 0);
		waitFor(() -> rows(list).isEmpty());
		assertEquals(List.of(), parked("alice"));
	}

	private ListView openParked() {
		openAccount("root", StubServer.ROOT_PASSWORD, "alice");
		option("Manage Parked Domain");
		ListView list = view(R.id.lvAccountListing);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Taps the row and picks "Unpark Domain Name", then waits for the toast. */
	private void unpark(ListView list, int row) {
		// Resetting means the wait needs this unpark's own toast.
		ShadowToast.reset();
		tapRow(list, row);
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Take Action", shadowOf(actions).getTitle().toString());
		// Item 0 of the "Take Action" list is the unpark action.
		shadowOf(actions).clickOnItem(0);
		waitFor(() -> "Domain Unparked successfuly".equals(ShadowToast.getTextOfLatestToast()));
	}

	@SuppressWarnings("unchecked")
	private List<String> parked(String user) throws Exception {
		List<String> domains = new ArrayList<>();
		for (JSONObject p : ((Map<String, List<JSONObject>>) server.data.get("parked")).get(user)) {
			domains.add(p.getString("domain"));
		}
		return domains;
	}
}

/*
 * Exercises alice's email forwarder screens against the stub: listing domain and email forwarders
 * with the filter, adding one forwarder per spinner option, and each option's field checks. Every
 * test starts with openForwarders, which opens the forwarder menu from the account screen and
 * checks its domain. Added forwarders are then checked in the stub's "forwards" data.
 */
package com.obrevel.whmapp.cpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.emailsforwarder.EmailForwarderActivity;
import com.obrevel.whmapp.stub.StubServer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForwarderTest extends CpanelTestBase {

	@Test
	public void listsDomainForwardersWithTheFilter() {
		openForwarders();
		view(R.id.btnEmailForwarderDomainList).performClick();
		idle();
		ListView list = loaded();
		assertEquals("List of Domain Forwarder", text(R.id.txtEmailForwardTitle));
		// Rows read "source (to) destination".
		assertEquals(List.of("alice.example.net (to) alice.example.com"), rows(list));
		((EditText) view(R.id.edEmailAccountListingFilter)).setText("shop");
		// A filter that matches nothing empties the list and shows the no-account label.
		assertEquals(List.of(), rows(list));
		assertEquals(View.VISIBLE, view(R.id.txtErrorNoAccountFound).getVisibility());
	}

	@Test
	public void listsEmailForwardersWithTheFilter() {
		openForwarders();
		view(R.id.btnEmailForwarderList).performClick();
		idle();
		ListView list = loaded();
		assertEquals("List of Email Forwarders", text(R.id.txtEmailForwardTitle));
		assertEquals(List.of("info@alice.example.com (to) alice@mail.example.org"), rows(list));
		((EditText) view(R.id.edEmailAccountListingFilter)).setText("info@");
		assertEquals(List.of("info@alice.example.com (to) alice@mail.example.org"), rows(list));
		((EditText) view(R.id.edEmailAccountListingFilter)).setText("sales");
		assertEquals(View.VISIBLE, view(R.id.txtErrorNoAccountFound).getVisibility());
	}

	/** Going back while the list loads: the reply finds the forwarder menu showing and leaves it. */
	@Test
	public void leavingTheListWhileItLoads() {
		openForwarders();
		// The click and the back press both run while this thread holds the server's monitor, so
		// the screen is left before the listing request is answered. The test then checks that the
		// reply leaves the forwarder menu showing.
		synchronized (server) {
			view(R.id.btnEmailForwarderList).performClick();
			idle();
			home.getSupportFragmentManager().popBackStackImmediate();
		}
		waitForCall("cpanel/Email/listforwards");
		assertTrue(fragment() instanceof EmailForwarderActivity);
	}

	@Test
	public void addsAForwarderWithEachOption() throws Exception {
		openForwarders();
		// Options 0 to 3 add an email destination, a pipe path, a failure message and a discard
		// entry. The last option has no field, so its value is null.
		add(0, R.id.edEmailForwarderToEmail, "office@example.org");
		add(1, R.id.edEmailForwarderPathtoPipe, "bin/autoreply.pl");
		add(2, R.id.edEmailForwarderFailureMsg, "No longer here");
		add(3, 0, null);
		List<String> held = new ArrayList<>();
		for (JSONObject f : forwards("alice")) {
			held.add(f.getString("dest") + " " + f.getString("forward"));
		}
		assertEquals(List.of("info@alice.example.com alice@mail.example.org", "alice@alice.example.com office@example.org",
				"alice@alice.example.com |/home/alice/bin/autoreply.pl", "alice@alice.example.com :fail: No longer here",
				"alice@alice.example.com :blackhole:"), held);
	}

	@Test
	public void createChecksTheFieldOfTheChosenOption() {
		openForwarders();
		view(R.id.btnEmailForwarderAdd).performClick();
		idle();
		// The pipe option shows the user's home path as a fixed prefix before the typed path.
		assertEquals("|/home/alice/", text(R.id.txtEmailForwarderUserPath));
		choose(0);
		submitShowsError(R.id.edEmailForwarderToEmail, "", "Email cannot be empty");
		submitShowsError(R.id.edEmailForwarderToEmail, "office", "Invalid Email Address");
		choose(1);
		submitShowsError(R.id.edEmailForwarderPathtoPipe, "", "Please provide path");
		// A bare file name is refused, while "bin/autoreply.pl" in addsAForwarderWithEachOption is
		// accepted.
		submitShowsError(R.id.edEmailForwarderPathtoPipe, "autoreply.pl", "Please provide valid path");
		choose(2);
		// A message that is only a space counts as missing.
		submitShowsError(R.id.edEmailForwarderFailureMsg, " ", "Please provide failure message");
		synchronized (server) {
			assertTrue(server.log.stream().noneMatch(l -> l.startsWith("cpanel/Email/addforward?")));
		}
	}

	private void openForwarders() {
		openAccount("root", StubServer.ROOT_PASSWORD, "alice");
		option("Manage Email Forwarder");
		assertTrue(fragment() instanceof EmailForwarderActivity);
		assertEquals("alice.example.com", text(R.id.txtEmailAccountListDomain));
	}

	/** Opens the create screen, picks the option, fills its field and submits. */
	private void add(int option, int field, String value) {
		// Resetting toasts keeps the previous add's success toast from ending this wait early.
		ShadowToast.reset();
		view(R.id.btnEmailForwarderAdd).performClick();
		idle();
		choose(option);
		if (value != null) {
			// The chosen option must show the row that holds its field.
			assertEquals(View.VISIBLE, ((View) view(field).getParent()).getVisibility());
			((EditText) view(field)).setText(value);
		}
		view(R.id.btnSubmit).performClick();
		waitFor(() -> "Forwarder added successfuly".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fragment() instanceof EmailForwarderActivity);
	}

	private void choose(int option) {
		((Spinner) view(R.id.spnEmailForwarderOptions)).setSelection(option);
		idle();
	}

	/**
	 * Unlike EmailTest's helper, this does not clear the error; each call sets new text, so the
	 * next submit replaces the error.
	 */
	private void submitShowsError(int id, String value, String error) {
		EditText field = view(id);
		field.setText(value);
		view(R.id.btnSubmit).performClick();
		assertEquals(error, field.getError().toString());
	}

	private ListView loaded() {
		ListView list = view(R.id.lvAccountListing);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@SuppressWarnings("unchecked")
	private List<JSONObject> forwards(String user) {
		return ((Map<String, List<JSONObject>>) server.data.get("forwards")).get(user);
	}
}

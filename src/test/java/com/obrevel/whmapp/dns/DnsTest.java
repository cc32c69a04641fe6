/*
 * Drives the DNS screens against the stub server: adding a zone, listing and filtering zones, a
 * zone's record list with its MX-only view, reset and delete, and adding, editing and deleting
 * records. Tests log in through start or openZone and act through views and the shown fragment's
 * options menu. They wait for request names in the stub's log before checking the screen and the
 * stub's data. A reload is detected by counting a repeated request, such as a second dumpzone,
 * followed by settle.
 */
package com.obrevel.whmapp.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.obrevel.whmapp.AppTestBase;
import com.obrevel.whmapp.AccountFuncations.AccountInfoActivity;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.stub.StubServer;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DnsTest extends AppTestBase {

	// jobs

	@Test
	public void addZoneWithOwnerFromPicker() throws Exception {
		start("root");
		openMenu(R.id.llMenuDNSFunctions, 0);
		type(R.id.edDNSAddDomain, "shop.example.com");
		type(R.id.edAddDNSIP, "127.0.0.2");
		pickFirstOwner();
		// The picker lists three users; the first is alice, whose name becomes the button's text.
		assertEquals("alice", this.<Button>view(R.id.btnDNSDomainOwner).getText().toString());
		this.<Button>view(R.id.btnAddDNS).performClick();
		waitFor(() -> "DNS Zone Created Successfully.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("alice", owners().get("shop.example.com"));
		// The stub's records for the new zone include an A record with the typed address.
		assertTrue(records("shop.example.com").toString().contains("\"address\":\"127.0.0.2\""));
		// A successful create clears the domain field.
		assertEquals("", this.<EditText>view(R.id.edDNSAddDomain).getText().toString());
	}

	@Test
	public void listAndFilterZonesThenOpenOne() {
		start("root");
		openMenu(R.id.llMenuDNSFunctions, 1);
		waitForCall("listzones");
		// Root sees all three seeded zones, and "carol" narrows them to one.
		assertEquals(3, list(R.id.lvDNSZoneListing).getAdapter().getCount());
		type(R.id.edDNSListingFilter, "carol");
		assertEquals(1, list(R.id.lvDNSZoneListing).getAdapter().getCount());
		type(R.id.edDNSListingFilter, "nothing");
		assertEquals(View.VISIBLE, view(R.id.txtErrorNoAccountFound).getVisibility());
		type(R.id.edDNSListingFilter, "carol");
		list(R.id.lvDNSZoneListing).performItemClick(null, 0, 0);
		waitForCall("dumpzone");
		assertEquals("carol.example.com", this.<TextView>view(R.id.txtDNSZoneDomain).getText().toString());
		// The seeded zone lists its records as SOA, A, MX and CNAME, in that order.
		assertEquals("SOA A MX CNAME", types());
	}

	@Test
	public void zoneRecordsFromAccountScreenAndMxToggle() {
		start("root");
		openAccountZone();
		waitForCall("dumpzone");
		assertEquals(AccountInfoActivity.acct.getDomain(), this.<TextView>view(R.id.txtDNSZoneDomain).getText().toString());
		assertEquals("SOA A MX CNAME", types());
		// Selecting the toggle shows only MX records and renames the same item to "List All
		// record", so that item switches the view back.
		MenuItem toggle = menu("List MX Records");
		assertEquals("MX", types());
		assertEquals("List All record", toggle.getTitle().toString());
	}

	@Test
	public void resetZone() throws Exception {
		openZone("alice.example.com");
		// Removing stored record 4 edits the stub's list directly and leaves four records, so the
		// reset is seen to restore five.
		records("alice.example.com").remove(4);
		menu("Reset DNS Zone");
		yes();
		waitFor(() -> "DNS Reset Succesful".equals(ShadowToast.getTextOfLatestToast()));
		// A second dumpzone request shows that the screen reloaded the zone after the reset.
		waitFor(() -> server.log.stream().filter(l -> l.startsWith("dumpzone?")).count() == 2);
		settle();
		assertEquals(5, records("alice.example.com").size());
		assertEquals("SOA A MX CNAME", types());
	}

	@Test
	public void deleteZoneThenTapsFollowTheReloadedList() {
		start("root");
		openMenu(R.id.llMenuDNSFunctions, 1);
		waitForCall("listzones");
		type(R.id.edDNSListingFilter, "carol");
		list(R.id.lvDNSZoneListing).performItemClick(null, 0, 0);
		waitForCall("dumpzone");
		menu("Delete DNS Zone");
		yes();
		waitFor(() -> "DNS zone Deleted".equals(ShadowToast.getTextOfLatestToast()));
		// A second listzones request means the list reloaded. It then holds two zones, and row 0
		// opens alice.example.com, proving taps follow the reloaded list rather than the filtered
		// one.
		waitFor(() -> server.log.stream().filter(l -> l.startsWith("listzones?")).count() == 2);
		settle();
		assertFalse(zones().containsKey("carol.example.com"));
		assertTrue(fragment() instanceof DNSZoneListingActivity);
		assertEquals(2, list(R.id.lvDNSZoneListing).getAdapter().getCount());
		list(R.id.lvDNSZoneListing).performItemClick(null, 0, 0);
		waitFor(() -> server.log.stream().filter(l -> l.startsWith("dumpzone?")).count() == 2);
		settle();
		assertEquals("alice.example.com", this.<TextView>view(R.id.txtDNSZoneDomain).getText().toString());
	}

	@Test
	public void editRecord() throws Exception {
		openZone("alice.example.com");
		// List position 1 opens the A record, and the edit lands on stored record 2, so list
		// positions and stored indexes differ here.
		list(R.id.lvDNSZoneListing).performItemClick(null, 1, 1);
		idle();
		// On the edit screen this view shows the record type.
		assertEquals("A", this.<TextView>view(R.id.txtDNSZoneDomain).getText().toString());
		type(R.id.edDNSDumpEditAddress, "127.0.0.3");
		this.<Button>view(R.id.btnUpdate).performClick();
		waitFor(() -> "DNS record updated sucessfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("127.0.0.3", records("alice.example.com").get(2).getString("address"));
		waitFor(() -> server.log.stream().filter(l -> l.startsWith("dumpzone?")).count() == 2);
	}

	@Test
	public void deleteRecord() throws Exception {
		openZone("alice.example.com");
		// Position 3 is the CNAME record; deleting it leaves four stored records.
		list(R.id.lvDNSZoneListing).performItemClick(null, 3, 3);
		idle();
		menu("Delete Zone");
		yes();
		waitFor(() -> "Zone Deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, records("alice.example.com").size());
		assertFalse(records("alice.example.com").toString().contains("CNAME"));
		waitFor(() -> server.log.stream().filter(l -> l.startsWith("dumpzone?")).count() == 2);
		settle();
		assertEquals("SOA A MX", types());
	}

	@Test
	public void addMxRecord() throws Exception {
		openZone("alice.example.com");
		menu("Create MX");
		// The create form is prefilled with the zone's domain.
		assertEquals("alice.example.com", this.<TextView>view(R.id.edDNSAddMXDomain).getText().toString());
		type(R.id.edDNSAddMXName, "alice.example.com.");
		type(R.id.edDNSAddMXTTL, "3600");
		type(R.id.edDNSAddMXPreference, "10");
		type(R.id.edDNSAddMXExchange, "mx2.example.com");
		this.<Button>view(R.id.btnCreateMXEdit).performClick();
		waitFor(() -> "MX Record created".equals(ShadowToast.getTextOfLatestToast()));
		// The new record is appended after the five seeded ones, at index 5, and is listed last.
		JSONObject mx = records("alice.example.com").get(5);
		assertEquals("mx2.example.com", mx.getString("exchange"));
		assertEquals("10", mx.getString("preference"));
		waitFor(() -> server.log.stream().filter(l -> l.startsWith("dumpzone?")).count() == 2);
		settle();
		assertEquals("SOA A MX CNAME MX", types());
	}

	@Test
	public void addRecordOfEachType() throws Exception {
		openZone("alice.example.com");
		// Row i selects spinner type i: A, MX, CNAME, NS, PTR, SRV. Entry 0 is the name, left
		// untyped when empty, and the rest are "fieldId=value" pairs.
		String[][] inputs = {
				{ "ftp", "edDNSAddRecordAddress=127.0.0.2" },
				{ "", "edDNSAddRecordExchange=mail.example.com", "edDNSAddRecordPreference=5" },
				{ "shop", "edDNSAddRecordCName=alice.example.com" },
				{ "sub", "edDNSAddRecordNsdname=ns2.example.com" },
				{ "2", "edDNSAddRecordPtdrname=host.example.com" },
				{ "_sip._tcp", "edDNSAddRecordPriority=1", "edDNSAddRecordWeight=2", "edDNSAddRecordPort=5060", "edDNSAddRecordTarget=sip.example.com" } };
		for (int type = 0; type < inputs.length; type++) {
			menu("Create DNS Record");
			Spinner spinner = view(R.id.spnDNSAddRecordType);
			spinner.setSelection(type);
			settle();
			if (!inputs[type][0].isEmpty()) {
				type(R.id.edDNSAddRecordName, inputs[type][0]);
			}
			for (int i = 1; i < inputs[type].length; i++) {
				String[] field = inputs[type][i].split("=");
				// The field id is looked up by name on R.id through reflection, so each pair must
				// name a real id.
				type(R.id.class.getField(field[0]).getInt(null), field[1]);
			}
			this.<Button>view(R.id.btnUpdate).performClick();
			// Each round adds one record to the five seeded ones, so after type 0 there are 6.
			// added is a new local so the lambda can capture it.
			int added = 6 + type;
			waitFor(() -> records("alice.example.com").size() == added);
			waitFor(() -> fragment() instanceof DNSDumpZoneListingActivity);
			settle();
		}
		List<JSONObject> records = records("alice.example.com");
		// The zone is appended to each name with a trailing dot, so "ftp" becomes
		// ftp.alice.example.com.; the unnamed MX gets the zone itself.
		assertEquals("A ftp.alice.example.com. 127.0.0.2", line(records.get(5), "address"));
		assertEquals("MX alice.example.com. mail.example.com", line(records.get(6), "exchange"));
		assertEquals("CNAME shop.alice.example.com. alice.example.com", line(records.get(7), "cname"));
		assertEquals("NS sub.alice.example.com. ns2.example.com", line(records.get(8), "nsdname"));
		assertEquals("PTR 2.alice.example.com. host.example.com", line(records.get(9), "ptrdname"));
		assertEquals("SRV _sip._tcp.alice.example.com. sip.example.com", line(records.get(10), "target"));
		assertEquals("5060", records.get(10).getString("port"));
		assertEquals("DNS record added sucessfully", ShadowToast.getTextOfLatestToast());
	}

	// rules and error paths

	@Test
	public void addZoneChecksItsInputsAndShowsTheServersRefusal() {
		start("root");
		openMenu(R.id.llMenuDNSFunctions, 0);
		Button add = view(R.id.btnAddDNS);
		add.performClick();
		// The checks run in the order domain, domain format, IP, IP format, owner; the owner error
		// is a toast and the others are field errors.
		assertEquals("Please specify Domain Name", this.<EditText>view(R.id.edDNSAddDomain).getError().toString());
		type(R.id.edDNSAddDomain, "not a domain");
		add.performClick();
		assertEquals("Invalid Domain Name", this.<EditText>view(R.id.edDNSAddDomain).getError().toString());
		type(R.id.edDNSAddDomain, "alice.example.com");
		add.performClick();
		assertEquals("Please enter IP address", this.<EditText>view(R.id.edAddDNSIP).getError().toString());
		type(R.id.edAddDNSIP, "127.0.0");
		add.performClick();
		assertEquals("Please enter valid IP address", this.<EditText>view(R.id.edAddDNSIP).getError().toString());
		type(R.id.edAddDNSIP, "127.0.0.1");
		add.performClick();
		assertEquals("Please select domain owner", ShadowToast.getTextOfLatestToast());
		// No adddns request is made until every check passes; after that the stub refuses because
		// the zone already exists.
		assertFalse(server.log.stream().anyMatch(l -> l.startsWith("adddns?")));
		pickFirstOwner();
		add.performClick();
		waitFor(() -> "Sorry, a DNS entry for alice.example.com already exists".equals(alert()));
	}

	@Test
	public void recordFormsCheckTheirInputs() {
		openZone("alice.example.com");
		menu("Create DNS Record");
		settle();
		this.<Button>view(R.id.btnUpdate).performClick();
		// The create form opens on the first type, which needs a name and an address.
		assertEquals("Names is required", this.<EditText>view(R.id.edDNSAddRecordName).getError().toString());
		type(R.id.edDNSAddRecordName, "ftp");
		type(R.id.edDNSAddRecordAddress, "300.1");
		this.<Button>view(R.id.btnUpdate).performClick();
		assertEquals("Invalid IP address format", this.<EditText>view(R.id.edDNSAddRecordAddress).getError().toString());
		// Goes back to the zone's record list to test the edit form.
		home.getSupportFragmentManager().popBackStack();
		idle();
		// Position 2 opens the MX record, which has the exchange field.
		list(R.id.lvDNSZoneListing).performItemClick(null, 2, 2);
		idle();
		type(R.id.edDNSDumpEditTTL, "");
		this.<Button>view(R.id.btnUpdate).performClick();
		// An empty TTL is set to "0" rather than flagged as an error.
		assertEquals("0", this.<EditText>view(R.id.edDNSDumpEditTTL).getText().toString());
		type(R.id.edDNSDumpEditExchange, "not a host");
		this.<Button>view(R.id.btnUpdate).performClick();
		assertEquals("Invalid Domain Name", this.<EditText>view(R.id.edDNSDumpEditExchange).getError().toString());
		settle();
		// settle lets pending work finish before checking that no add or edit request went out.
		assertFalse(server.log.stream().anyMatch(l -> l.startsWith("addzonerecord?") || l.startsWith("editzonerecord?")));
	}

	@Test
	public void tapsInTheMxViewStayThereAfterAReload() throws Exception {
		openZone("alice.example.com");
		menu("List MX Records");
		list(R.id.lvDNSZoneListing).performItemClick(null, 0, 0);
		idle();
		type(R.id.edDNSDumpEditPreference, "20");
		this.<Button>view(R.id.btnUpdate).performClick();
		// After the edit the zone reloads; the view must stay MX-only, and row 0 must show the new
		// preference.
		waitFor(() -> server.log.stream().filter(l -> l.startsWith("dumpzone?")).count() == 2);
		settle();
		assertEquals("MX", types());
		list(R.id.lvDNSZoneListing).performItemClick(null, 0, 0);
		idle();
		assertEquals("MX", this.<TextView>view(R.id.txtDNSZoneDomain).getText().toString());
		assertEquals("20", this.<EditText>view(R.id.edDNSDumpEditPreference).getText().toString());
	}

	@Test
	public void resellerSeesTheZonesOfItsAccountsOnly() {
		start("bob");
		openMenu(R.id.llMenuDNSFunctions, 1);
		waitForCall("listzones");
		ListView zones = list(R.id.lvDNSZoneListing);
		assertEquals(2, zones.getAdapter().getCount());
		// Zone items carry a ".db" suffix, which is stripped before comparing; bob sees only bob's
		// and carol's zones.
		assertEquals("bob.example.com", zones.getAdapter().getItem(0).toString().replace(".db", ""));
		assertEquals("carol.example.com", zones.getAdapter().getItem(1).toString().replace(".db", ""));
	}

	@Test
	public void missingZoneShowsTheServersMessageAndLeaves() {
		start("root");
		// Clearing the stub's zones makes the zone lookup fail. The screen then shows the stub's
		// message, and confirming returns to the account screen.
		zones().clear();
		openAccountZone();
		String domain = AccountInfoActivity.acct.getDomain();
		waitFor(() -> ("Zone " + domain + " does not exist").equals(alert()));
		yes();
		idle();
		assertTrue(fragment() instanceof AccountInfoActivity);
	}

	// helpers

	/** Logs in (root or the reseller bob) and lets the home screen's own calls finish. */
	private void start(String user) {
		// Any user other than root logs in with bob's password.
		loginFresh(user, user.equals("root") ? StubServer.ROOT_PASSWORD : "bobpass");
	}

	private void openZone(String domain) {
		start("root");
		openMenu(R.id.llMenuDNSFunctions, 1);
		waitForCall("listzones");
		// The tap takes row 0, so the filter must leave the wanted zone first.
		type(R.id.edDNSListingFilter, domain);
		list(R.id.lvDNSZoneListing).performItemClick(null, 0, 0);
		waitForCall("dumpzone");
	}

	/** Opens the first account of the account list and picks "View/Edit DNS Zone". */
	private void openAccountZone() {
		openMenu(R.id.llMenuAccountFunctions, 1);
		waitForCall("listaccts");
		// Tapping position 0 with a null view opens the first account; AccountInfoActivity.acct
		// then holds that account, whose domain tests read.
		list(R.id.lvAccountListing).performItemClick(null, 0, 0);
		idle();
		menu("View/Edit DNS Zone");
	}

	/** Picks the item of the shown fragment's options menu with this title. */
	private MenuItem menu(String title) {
		RoboMenu menu = new RoboMenu(home);
		// The menu is built from the shown fragment's onCreateOptionsMenu, not the activity's
		// panel menu as in the cPanel tests' option.
		fragment().onCreateOptionsMenu(menu, home.getMenuInflater());
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				// The selected item is the one returned, so title changes the handler makes on it
				// are visible to the caller.
				home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				idle();
				return menu.getItem(i);
			}
		}
		// A title with no matching item fails the test.
		throw new AssertionError("no menu item " + title);
	}

	private static void yes() {
		// This does not idle, so callers idle or wait after it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown yet, so waits can poll it; a missing message
		// becomes the text "null".
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private ListView list(int id) {
		ListView list = view(id);
		// Asserts instead of waiting, so callers must first wait for the loading request.
		assertNotNull(list.getAdapter());
		return list;
	}

	/** Picks the first user in the owner picker of the add-zone screen. */
	private void pickFirstOwner() {
		this.<Button>view(R.id.btnDNSDomainOwner).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView users = picker.findViewById(R.id.lvDialogPackageFilter);
		// Waits until the picker's list has all three users loaded.
		waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 3);
		users.performItemClick(null, 0, 0);
	}

	/** The types of the records the zone screen lists, in order. */
	private String types() {
		ListView list = list(R.id.lvDNSZoneListing);
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are joined with single spaces; for example, four items give "SOA A MX CNAME".
			types.append(i == 0 ? "" : " ").append(list.getAdapter().getItem(i));
		}
		return types.toString();
	}

	@SuppressWarnings("unchecked")
	private Map<String, List<JSONObject>> zones() {
		return (Map<String, List<JSONObject>>) server.data.get("zones");
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> owners() {
		return (Map<String, String>) server.data.get("zoneOwners");
	}

	private List<JSONObject> records(String domain) {
		// The lookup is done under the server's monitor, but the returned list is the stub's own
		// and is read after the lock is released.
		synchronized (server) {
			return zones().get(domain);
		}
	}

	private static String line(JSONObject record, String value) throws Exception {
		return record.getString("type") + " " + record.getString("name") + " " + record.getString(value);
	}
}

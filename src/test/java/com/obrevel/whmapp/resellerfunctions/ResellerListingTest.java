/*
 * Checks the reseller lists: the active list and its text filter, the suspended list, the search
 * with each search type, the search's empty-input check, and the reseller list reached from the IP
 * functions section, which opens a reseller's IP delegation screen. moreResellers adds one active
 * and one suspended reseller, both owned by root, so the lists have more than one row and the
 * active/suspended split can be seen.
 */
package com.obrevel.whmapp.resellerfunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import com.obrevel.whmapp.R;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

/** The reseller lists, the filter, the search, and the IP section's list. */
public class ResellerListingTest extends ResellerTestBase {

	/** Adds the reseller dan and the suspended reseller erin to the stand-in. */
	void moreResellers() throws Exception {
		// addAccount returns the account's JSON, so erin can be marked suspended in place; being
		// added to server.resellers is what makes both of them resellers.
		server.addAccount("dan", "dan.example.com", "root", "default", "danpass");
		server.addAccount("erin", "erin.example.org", "root", "default", "erinpass").put("suspended", "1");
		server.resellers.add("dan");
		server.resellers.add("erin");
	}

	@Test
	public void listActiveResellersWithFilter() throws Exception {
		moreResellers();
		loginAsRoot();
		reseller(1, "listaccts", "listresellers");
		assertEquals("List Active Reseller Accounts", text(R.id.txtResellerAccListngTitle));
		ListView lv = view(R.id.lvResellerAccountListing);
		// bob and dan are active; erin is left out because she is suspended.
		assertEquals(Arrays.asList("bob.example.com (bob)", "dan.example.com (dan)"), rows(lv, R.id.txtListAccountName));
		((EditText) view(R.id.edAccountListingFilter)).setText("dan");
		// The filter narrows the rows at once, without a new call.
		assertEquals(Arrays.asList("dan.example.com (dan)"), rows(lv, R.id.txtListAccountName));
		((EditText) view(R.id.edAccountListingFilter)).setText("nothing");
		// When nothing matches, the no-account message is shown.
		assertEquals(View.VISIBLE, view(R.id.txtErrorNoAccountFound).getVisibility());
	}

	@Test
	public void listSuspendedResellers() throws Exception {
		moreResellers();
		loginAsRoot();
		reseller(2, "listaccts", "listresellers");
		assertEquals("List Suspended Reseller Accounts", text(R.id.txtResellerAccListngTitle));
		assertEquals(Arrays.asList("erin.example.org (erin)"),
				rows(view(R.id.lvResellerAccountListing), R.id.txtListAccountName));
	}

	@Test
	public void searchResellersByEachType() throws Exception {
		loginAsRoot();
		reseller(3);
		assertEquals("Search Reseller Accounts", text(R.id.txtAccountListingTitle));
		Spinner type = view(R.id.spnAccountListingSearchTypes);
		// One term per spinner entry, in spinner order, each chosen to match bob under that type;
		// the count check keeps the array and the spinner the same length.
		String[] search = { "bob.example", "bob", "root", "127.0.0.1", "default" };
		assertEquals(search.length, type.getCount());
		for (int i = 0; i < search.length; i++) {
			type.setSelection(i);
			((EditText) view(R.id.edAccountListingSearch)).setText(search[i]);
			int mark = mark();
			view(R.id.btnSearch).performClick();
			waitForCallAfter(mark, "listresellers");
			// alice matches too, but is no reseller
			assertEquals(search[i], Arrays.asList("bob.example.com (bob)"),
					rows(view(R.id.lvResellerAccountListing), R.id.txtListAccountName));
			assertEquals("Search results", text(R.id.txtResellerSearchTitle));
		}
		String[] types = { "domain", "user", "owner", "ip", "package" };
		for (int i = 0; i < types.length; i++) {
			// callLines keeps log order and this test makes no earlier listaccts call, so entry i
			// belongs to the i-th search and must carry the i-th type.
			assertTrue(callLines("listaccts").get(i).startsWith("listaccts?searchtype=" + types[i] + "&search="));
		}
	}

	@Test
	public void searchNeedsText() throws Exception {
		loginAsRoot();
		reseller(3);
		int mark = mark();
		view(R.id.btnSearch).performClick();
		settle();
		assertEquals("Please enter text to search", ((EditText) view(R.id.edAccountListingSearch)).getError().toString());
		// An unchanged log size proves that the empty search sent no request.
		assertEquals(mark, mark());
	}

	@Test
	public void ipSectionListsResellersAndOpensTheirIps() throws Exception {
		moreResellers();
		loginAsRoot();
		int mark = mark();
		// Row 2 of the IP functions section lists resellers, loaded through listresellers.
		openMenu(R.id.llMenuIPFunctions, 2);
		waitForCallAfter(mark, "listresellers");
		ListView lv = view(R.id.lvResellerAccountListing);
		assertEquals(Arrays.asList("bob.example.com (bob)", "dan.example.com (dan)"), rows(lv, R.id.txtListAccountName));
		tapRow(lv, R.id.txtListAccountName, "dan.example.com (dan)");
		waitForCallAfter(mark, "getresellerips");
		assertTrue(fragment() instanceof ResellerSetIPActivity);
		assertEquals("dan", text(R.id.txtResellerSetIPUserName));
		assertEquals(Arrays.asList("127.0.0.2", "127.0.0.3"), rows(view(R.id.lvResellerIpListing), R.id.txtListResellerIp));
		// Exactly one getresellerips call, for the tapped reseller only.
		assertEquals(Collections.singletonList("getresellerips?user=dan"), callLines("getresellerips"));
	}
}

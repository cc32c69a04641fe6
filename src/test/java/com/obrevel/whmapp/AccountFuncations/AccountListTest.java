/*
 * Tests the account listing screens. Rows 1 to 3 of the account menu list active, suspended and
 * locked accounts, and row 4 is the search. Lists are checked by their adapter items, which are
 * domains. The filter field narrows a list on screen without a request. The search sends listaccts
 * with a type and text, checked through the decoded query that StubServer logged.
 */
package com.obrevel.whmapp.AccountFuncations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import com.obrevel.whmapp.R;
import java.util.Arrays;
import org.junit.Test;

/** The account lists, their filter, and the search. */
public class AccountListTest extends AccountsTestBase {

	@Test
	public void activeListLeavesOutResellersAndOpensTappedAccount() {
		loginAsRoot();
		accounts(1);
		assertEquals("List Active Accounts", text(R.id.txtAccountListingTitle));
		// Resellers are left out, so only alice and carol appear.
		assertEquals(Arrays.asList("alice.example.com", "carol.example.com"), rows(view(R.id.lvAccountListing)));
		tap(view(R.id.lvAccountListing), "carol.example.com");
		next("showbw");
		assertEquals("carol", text(R.id.txtAccountInfoUser));
	}

	@Test
	public void suspendedAndLockedLists() throws Exception {
		// alice is both suspended and locked and carol only suspended, so the locked list holds
		// alice alone.
		acct("alice").put("suspended", "1").put("is_locked", 1);
		acct("carol").put("suspended", "1");
		loginAsRoot();
		accounts(2);
		assertEquals("List Suspended Accounts", text(R.id.txtAccountListingTitle));
		assertEquals(Arrays.asList("alice.example.com", "carol.example.com"), rows(view(R.id.lvAccountListing)));
		accounts(3);
		assertEquals("List Locked Accounts", text(R.id.txtAccountListingTitle));
		assertEquals(Arrays.asList("alice.example.com"), rows(view(R.id.lvAccountListing)));
	}

	@Test
	public void filterKeepsMatchingDomains() throws Exception {
		login("bob", "bobpass");
		server.addAccount("dave", "dave.example.org", "bob", "bob_basic", "davepass");
		accounts(1);
		assertEquals(Arrays.asList("carol.example.com", "dave.example.org"), rows(view(R.id.lvAccountListing)));
		// The filter applies as text is set, and type() idles the looper so the adapter has
		// refiltered before rows are read.
		type(R.id.edAccountListingFilter, ".org");
		assertEquals(Arrays.asList("dave.example.org"), rows(view(R.id.lvAccountListing)));
		type(R.id.edAccountListingFilter, "nothing");
		// When nothing matches, the empty-state message becomes visible.
		assertEquals(View.VISIBLE, view(R.id.txtErrorNoAccountFound).getVisibility());
	}

	@Test
	public void searchByEachTypeAndOpenResult() throws Exception {
		server.addAccount("dave", "dave.example.org", "bob", "default", "davepass").put("ip", "127.0.0.2");
		loginAsRoot();
		accounts(4);
		// Each search text pairs by index with a spinner type and its expected domains. For
		// example, bob matches both of bob's accounts, while bob_basic matches only carol's plan.
		// The spinner must offer exactly as many types.
		String[] search = { "dave.example", "alice", "bob", "127.0.0.2", "bob_basic" };
		String[][] found = { { "dave.example.org" }, { "alice.example.com" }, { "carol.example.com", "dave.example.org" },
				{ "dave.example.org" }, { "carol.example.com" } };
		Spinner types = view(R.id.spnAccountListingSearchTypes);
		assertEquals(search.length, types.getCount());
		for (int i = 0; i < search.length; i++) {
			types.setSelection(i);
			type(R.id.edAccountListingSearch, search[i]);
			click(R.id.btnSearch);
			next("listresellers");
			// The spinner item is the assertion message, so a failure names the search type.
			assertEquals(types.getItemAtPosition(i).toString(), Arrays.asList(found[i]), rows(view(R.id.lvAccountListing)));
		}
		assertEquals("Search results", text(R.id.txtAccountSearchTitle));
		tap(view(R.id.lvAccountListing), "carol.example.com");
		next("showbw");
		assertEquals("carol", text(R.id.txtAccountInfoUser));
	}

	@Test
	public void resellerSearchesItsOwnAccounts() {
		login("bob", "bobpass");
		accounts(4);
		Spinner types = view(R.id.spnAccountListingSearchTypes);
		// A reseller also gets four search types, and position 1 sends searchtype=user.
		assertEquals(4, types.getCount());
		types.setSelection(1);
		type(R.id.edAccountListingSearch, "a");
		click(R.id.btnSearch);
		next("listresellers");
		// Everything up to the ? is dropped to compare only the decoded query. The results hold
		// only bob's own accounts.
		assertEquals("searchtype=user&search=a", call("listaccts").replaceAll(".*\\?", ""));
		assertEquals(Arrays.asList("carol.example.com"), rows(view(R.id.lvAccountListing)));
	}

	@Test
	public void emptySearchTextIsRefused() {
		loginAsRoot();
		accounts(4);
		click(R.id.btnSearch);
		assertEquals("Please enter text to search", ((android.widget.EditText) view(R.id.edAccountListingSearch)).getError());
		// An empty search text sets an inline error, and listaccts is never called.
		assertTrue(call("listaccts") == null);
	}
}

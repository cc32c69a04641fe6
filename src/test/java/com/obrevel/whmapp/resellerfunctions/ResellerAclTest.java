/*
 * Checks the reseller ACL screens against the StubServer's "acls" map: the listing, the read-only
 * detail view, editing through the options menu, and creating from the reseller menu, including
 * leaving the form mid-save and a save with no name. Tests seed or read the map directly and drive
 * the screens through ResellerTestBase's menu rows, list taps and options menu. A log mark taken
 * before each submit makes the waits match only calls made after it.
 */
package com.obrevel.whmapp.resellerfunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;
import com.obrevel.whmapp.R;
import java.util.Arrays;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The ACLs: listed, viewed, edited and created. */
public class ResellerAclTest extends ResellerTestBase {

	@SuppressWarnings("unchecked")
	Map<String, JSONObject> acls() {
		return (Map<String, JSONObject>) server.data.get("acls");
	}

	boolean on(int id) {
		return ((ToggleButton) view(id)).isChecked();
	}

	@Test
	public void listThenViewThenEditAnAcl() throws Exception {
		// alpha comes from a server that no longer lists the frontpage permission.
		acls().put("alpha", new JSONObject(acls().get("basic").toString()));
		// alpha lacks the frontpage key, so the listing must cope with an ACL missing a
		// permission.
		acls().get("alpha").remove("frontpage");
		// Three permissions are set to 1, so the view shows them on and the save must keep them.
		acls().get("basic").put("mailcheck", "1").put("allow-unlimited-disk-pkgs", "1").put("ssl-buy", "1");
		loginAsRoot();
		reseller(6, "listacls");
		ListView lv = view(R.id.lvResellerACLListing);
		assertEquals(Arrays.asList("alpha", "basic"), rows(lv, R.id.txtListResellerACLName));
		tapRow(lv, R.id.txtListResellerACLName, "basic");

		assertEquals("ACL detail information", text(R.id.txtACLTitle));
		assertEquals("basic", text(R.id.edResellerACLName));
		assertEquals(View.GONE, view(R.id.llResellerACLInforSave).getVisibility());
		// The detail view shows the toggles disabled; Edit ACL enables them.
		assertFalse(view(R.id.cbResellerACLlist_accts).isEnabled());
		assertTrue(on(R.id.cbResellerACLlist_accts));
		assertTrue(on(R.id.cbResellerACLmailcheck));
		assertTrue(on(R.id.cbResellerACLallow_unlimited_disk_pkgs));
		assertFalse(on(R.id.cbResellerACLallow_unlimited_pkgs));

		choose("Edit ACL");
		assertEquals("Edit ACL", text(R.id.txtACLTitle));
		assertEquals(View.VISIBLE, view(R.id.llResellerACLInforSave).getVisibility());
		assertFalse(view(R.id.edResellerACLName).isEnabled());
		assertTrue(view(R.id.cbResellerACLdemo).isEnabled());
		// Four taps flip four toggles: demo, viewglobalpackages and allow-unlimited-bw-pkgs turn
		// on, list_accts turns off.
		for (int id : new int[] { R.id.cbResellerACLdemo, R.id.cbResellerACLviewglobalpackages,
				R.id.cbResellerACLallow_unlimited_bw_pkgs, R.id.cbResellerACLlist_accts }) {
			view(id).performClick();
		}
		int mark = mark();
		view(R.id.btnSubmit).performClick();
		waitForCallAfter(mark, "saveacllist");
		waitForCallAfter(mark, "listacls");
		assertEquals("ACL saved", ShadowToast.getTextOfLatestToast());
		assertTrue(fragment() instanceof ResellerACLListingActivity);
		JSONObject basic = acls().get("basic");
		for (String key : new String[] { "demo", "viewglobalpackages", "allow-unlimited-bw-pkgs", "mailcheck",
				"allow-unlimited-disk-pkgs", "create-acct", "ssl-buy" }) {
			assertEquals(key, "1", basic.getString(key));
		}
		// list-accts goes to 0 through the tap, while allow-unlimited-pkgs was never set and stays
		// 0.
		assertEquals("0", basic.getString("list-accts"));
		assertEquals("0", basic.getString("allow-unlimited-pkgs"));
	}

	@Test
	public void createAnAcl() throws Exception {
		loginAsRoot();
		reseller(7);
		assertEquals("Create ACL", text(R.id.txtACLTitle));
		((EditText) view(R.id.edResellerACLName)).setText("gold");
		view(R.id.cbResellerACLall).performClick();
		int mark = mark();
		view(R.id.btnSubmit).performClick();
		waitForCallAfter(mark, "saveacllist");
		assertEquals("ACL saved", ShadowToast.getTextOfLatestToast());
		// After a create, the content frame is left empty.
		assertNull(fragment());
		assertEquals("1", acls().get("gold").getString("all"));
		assertEquals("0", acls().get("gold").getString("create-acct"));
	}

	@Test
	public void leavingANewAclBeforeItIsSaved() throws Exception {
		loginAsRoot();
		reseller(7);
		((EditText) view(R.id.edResellerACLName)).setText("gold");
		int mark = mark();
		// Holding the server object's lock while submitting and opening the list lets the save's
		// reply come only after the form has been left.
		synchronized (server) {
			view(R.id.btnSubmit).performClick();
			idle();
			reseller(6);
		}
		waitForCallAfter(mark, "saveacllist");
		waitForCallAfter(mark, "listacls");
		assertTrue(fragment() instanceof ResellerACLListingActivity);
		assertTrue(acls().containsKey("gold"));
	}

	@Test
	public void createAnAclWithoutNameShowsTheServerMessage() throws Exception {
		loginAsRoot();
		reseller(7);
		int mark = mark();
		view(R.id.btnSubmit).performClick();
		waitForCallAfter(mark, "saveacllist");
		// A save with no name shows the server's message in an alert, keeps the form shown and
		// adds nothing to the map.
		assertEquals("No ACL name given", alertText());
		assertTrue(fragment() instanceof ResellerACLInfoActivity);
		assertEquals(1, acls().size());
	}
}

/*
 * Checks what the account info screen shows for an active and a suspended account, and which
 * options-menu titles appear for root, a reseller and a suspended account. Data is seeded into
 * StubServer before login. The screen is then reached through the account list, with next()
 * waiting for the requests before any field is read.
 */
package com.obrevel.whmapp.AccountFuncations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.view.View;
import com.obrevel.whmapp.R;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import org.junit.Test;

/** An account's information and its options menu. */
public class AccountInfoTest extends AccountsTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void activeAccountShowsFieldsDomainDataBandwidthAndMenu() throws Exception {
		// Seeds disk figures, a 100 MB limit in bytes, and 5 MB used keyed by the current month as
		// month/year. Calendar.MONTH counts from 0, hence the + 1. The screen then shows these as
		// 5 MB of 100 MB.
		acct("carol").put("disklimit", "500M").put("diskused", "12M");
		Calendar now = Calendar.getInstance();
		((Map<String, String>) server.data.get("bwlimit")).put("carol", "" + 100 * 1024 * 1024);
		((Map<String, Map<String, Long>>) server.data.get("bwused")).put("carol",
				Map.of((now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR), 5L * 1024 * 1024));
		loginAsRoot();
		info("carol.example.com");
		assertEquals("carol.example.com carol carol@carol.example.com bob_basic bob Active 500 MB 12 MB",
				String.join(" ", text(R.id.txtAccountInfoDomain), text(R.id.txtAccountInfoUser), text(R.id.txtAccountInfoEmail),
						text(R.id.txtAccountInfoPlan), text(R.id.txtAccountInfoOwner), text(R.id.txtAccountInfoStatus),
						text(R.id.txtAccountInfoDiskLimit), text(R.id.txtAccountInfoDiskUsage)));
		assertEquals("127.0.0.1 /home/carol /home/carol/public_html", String.join(" ", text(R.id.txtAccountUserDomainIPAddress),
				text(R.id.txtAccountUserDomainHomeDir), text(R.id.txtAccountUserDomainDocumentRoot)));
		assertEquals("5 MB of 100 MB", text(R.id.txtAccountInfoBandwidthUsage) + " of " + text(R.id.txtAccountInfoBandwidthAllowed));
		// An active account keeps the suspend-reason row hidden.
		assertEquals(View.GONE, view(R.id.llAccountInfoSuspend).getVisibility());
		// drawn over the account list: opaque, it takes the taps on it, and each value has its name
		View screen = fragment().getView();
		assertTrue(screen.isClickable() && screen.getBackground().getOpacity() == PixelFormat.OPAQUE);
		assertEquals("Disk Used", label(view(R.id.txtAccountInfoDiskUsage)));
		// Root gets fifteen rows, including the owner, IP and reseller-privilege rows.
		assertEquals(Arrays.asList("Manage Email Address", "Manage Email Forwarder", "Manage Parked Domain", "Modify Account",
				"Change Account Owner", "Upgrade or Downgrade", "Change Password", "Force Password Change", "Change IP address",
				"Edit Quota", "Limit Bandwitdh Usage", "View/Edit DNS Zone", "Suspend Account", "Terminate", "Add Reseller Privileges"),
				menuTitles());
	}

	@Test
	public void resellerMenuLacksRootRows() {
		// A reseller's menu lacks Change Account Owner, Change IP address and Add Reseller
		// Privileges.
		login("bob", "bobpass");
		info("carol.example.com");
		assertEquals(Arrays.asList("Manage Email Address", "Manage Email Forwarder", "Manage Parked Domain", "Modify Account",
				"Upgrade or Downgrade", "Change Password", "Force Password Change", "Edit Quota", "Limit Bandwitdh Usage",
				"View/Edit DNS Zone", "Suspend Account", "Terminate"), menuTitles());
	}

	@Test
	public void suspendedAccountShowsReasonAndMenu() throws Exception {
		acct("alice").put("suspended", "1").put("suspendreason", "unpaid bill");
		loginAsRoot();
		// Row 2 is the suspended list, which is where the suspended alice account appears.
		accounts(2);
		tap(view(R.id.lvAccountListing), "alice.example.com");
		next("showbw");
		assertEquals("Inactive: unpaid bill", text(R.id.txtAccountInfoStatus) + ": " + text(R.id.txtAccountInfoSuspendReason));
		assertEquals(View.VISIBLE, view(R.id.llAccountInfoSuspend).getVisibility());
		// A suspended account offers only unsuspend and terminate.
		assertEquals(Arrays.asList("Unsuspend Account", "Terminate"), menuTitles());
	}

	@Test
	public void unknownDomainShowsServerMessage() throws Exception {
		loginAsRoot();
		accounts(1);
		// The domain changes after the list has loaded, so domainuserdata no longer knows the
		// tapped domain and its refusal shows as an alert.
		acct("carol").put("domain", "moved.example.com");
		tap(view(R.id.lvAccountListing), "carol.example.com");
		next("domainuserdata");
		assertEquals("Unable to find the domain carol.example.com", alert());
	}
}

/*
 * Checks the three list pickers: package, owner and account. Each picker is found as a Dialog by
 * class, narrowed through its filter field, and tapped. The test then checks the value handed back
 * to the button that opened it, that the picker closed, and that no progress dialog shows a second
 * later.
 */
package com.obrevel.whmapp.AccountFuncations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountAllUserListDialog;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountPackageListDialog;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountUserListDialog;
import com.obrevel.whmapp.R;
import java.util.Arrays;
import org.junit.Test;

/** The package, owner and account pickers hand back the row picked. */
public class AccountPickerTest extends AccountsTestBase {

	/**
	 * All three pickers use the same list id.
	 */
	private static ListView list(Dialog d) {
		return (ListView) d.findViewById(R.id.lvDialogPackageFilter);
	}

	private static void filter(Dialog d, String text) {
		((EditText) d.findViewById(R.id.edDialogPackageFilter)).setText(text);
		// idle() lets the filtered adapter publish before rows are read.
		idle();
	}

	@Test
	public void packagePickerFiltersAndHandsBackFullName() {
		loginAsRoot();
		// Row 0 is account creation, which loads IPs with listips first.
		accounts(0);
		next("listips");
		click(R.id.btnAccountCreatePackage);
		next("listpkgs");
		Dialog picker = dialog(AccountPackageListDialog.class);
		// The picker lists basic without a prefix, yet hands back bob_basic to the package button.
		assertEquals(Arrays.asList("default", "basic"), rows(list(picker)));
		filter(picker, "bas");
		assertEquals(Arrays.asList("basic"), rows(list(picker)));
		tap(list(picker), "basic");
		assertEquals("bob_basic", text(R.id.btnAccountCreatePackage));
		assertFalse(picker.isShowing());
		assertFalse(progressShowsLater());
	}

	@Test
	public void ownerPickerLeavesOutSuspendedResellersAndAddsRoot() throws Exception {
		// erin is a suspended reseller and zed an active one. The picker asks for listsuspended
		// before listresellers, adds root, and leaves erin out.
		server.addAccount("erin", "erin.example.com", "root", "default", "erinpass").put("suspended", "1");
		server.resellers.add("erin");
		server.addAccount("zed", "zed.example.com", "root", "default", "zedpass");
		server.resellers.add("zed");
		loginAsRoot();
		accounts(0);
		next("listips");
		click(R.id.btnAccountCreateOwner);
		next("listsuspended");
		next("listresellers");
		Dialog picker = dialog(AccountUserListDialog.class);
		assertEquals(Arrays.asList("bob", "root", "zed"), rows(list(picker)));
		assertFalse(progressShowsLater());
		filter(picker, "z");
		tap(list(picker), "zed");
		assertEquals("zed", text(R.id.btnAccountCreateOwner));
	}

	@Test
	public void accountPickerHandsBackUserToDnsZone() {
		loginAsRoot();
		// Row 0 of the DNS section opens a form whose owner button loads every account through
		// listaccts.
		openMenu(R.id.llMenuDNSFunctions, 0);
		click(R.id.btnDNSDomainOwner);
		next("listaccts");
		Dialog picker = dialog(AccountAllUserListDialog.class);
		assertEquals(Arrays.asList("alice", "bob", "carol"), rows(list(picker)));
		filter(picker, "carol");
		assertEquals(Arrays.asList("carol"), rows(list(picker)));
		tap(list(picker), "carol");
		assertEquals("carol", ((Button) view(R.id.btnDNSDomainOwner)).getText().toString());
		assertFalse(progressShowsLater());
	}
}

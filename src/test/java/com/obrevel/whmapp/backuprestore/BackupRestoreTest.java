/*
 * Tests the backup-restore screens for root. openBackups logs in, opens the first row of the
 * backup-restore menu and waits for the account list's adapter. rows reads each adapter row's
 * text, and tap clicks a row, which opens the restore screen for that account. The restore tests
 * submit the form and check both the outcome on screen and the "restores" list the stub server
 * keeps of the restores it accepted.
 */
package com.obrevel.whmapp.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.obrevel.whmapp.AppTestBase;
import com.obrevel.whmapp.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BackupRestoreTest extends AppTestBase {

	@Test
	public void listsTheAccountsWithBackupsAndTheirDates() {
		ListView list = openBackups();
		assertEquals("List Accounts with backup's", ((TextView) view(R.id.txtAccountListingTitle)).getText().toString());
		assertEquals(List.of("alice (2014-01-20)", "carol (2014-01-19)"), rows(list));
		((EditText) view(R.id.edAccountListingFilter)).setText("car");
		assertEquals(List.of("carol (2014-01-19)"), rows(list));
		tap(list, 0);
		assertTrue(fragment() instanceof AccountRestoreActivity);
		assertEquals("carol", ((TextView) view(R.id.txtAccountRestoreUserName)).getText().toString());
	}

	@Test
	public void restoresAnAccountWithTheChosenType() {
		tap(openBackups(), 0);
		((Spinner) view(R.id.spnAccountRestoreType)).setSelection(1);
		((CheckBox) view(R.id.cbAccountRestoreAll)).setChecked(true);
		assertEquals(View.VISIBLE, view(R.id.llAccountRestoreIP).getVisibility());
		((CheckBox) view(R.id.cbAccountRestoreIP)).setChecked(true);
		((CheckBox) view(R.id.cbAccountRestoreMail)).setChecked(true);
		view(R.id.btnSubmit).performClick();
		// On success, a toast shows and the screen returns to the listing; the stub logged exactly
		// one restore, carrying the chosen options.
		waitFor(() -> "Restored.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fragment() instanceof AccountBackupListingActivity);
		assertEquals(List.of("alice weekly 1 1 1 0 0"), server.data.get("restores"));
	}

	@Test
	public void aRestoreOfAMissingBackupShowsTheServersReason() {
		tap(openBackups(), 1);
		((Spinner) view(R.id.spnAccountRestoreType)).setSelection(2);
		view(R.id.btnSubmit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "No monthly backup of carol was found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertTrue(fragment() instanceof AccountRestoreActivity);
		// The restore screen stays open, and the stub's "restores" list is still empty.
		assertEquals(List.of(), server.data.get("restores"));
	}

	private ListView openBackups() {
		loginAsRoot();
		openMenu(R.id.llMenuBackupRestoreFunctions, 0);
		ListView list = view(R.id.lvAccountListing);
		// The adapter is only set once the listing request has been answered.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates a new row each time, so the rows are read
			// from the adapter whether or not the ListView has laid them out.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtListAccountName)).getText().toString());
		}
		return rows;
	}

	private static void tap(ListView list, int position) {
		// A newly inflated view is passed, with the position also used as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}
}

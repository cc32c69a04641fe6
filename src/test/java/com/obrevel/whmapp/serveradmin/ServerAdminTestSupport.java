/*
 * Gives the server-administration and service tests a fresh root start, access to the stub
 * server's admin state, and helpers that wait for toasts and alerts and read list rows.
 * startAsRoot must run first in each test. It sets lastAlert, which waitForAlert then compares
 * against so an alert already on screen is never mistaken for a new one. row lays a list out so
 * its children exist, and tapRow builds on it.
 */
package com.obrevel.whmapp.serveradmin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountUserListDialog;
import com.obrevel.whmapp.AppTestBase;
import com.obrevel.whmapp.stub.ServerAdminApi;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the server-administration and service tests share: a fresh start as root, and reading the screen. */
public abstract class ServerAdminTestSupport extends AppTestBase {

	private AlertDialog lastAlert;

	/** Starts as a new app process would (nothing cached on the home screen), logs in as root and lets the home screen load. */
	protected void startAsRoot() {
		// Clearing these statics makes the home screen load afresh instead of reusing values a
		// previous test left behind.
		ServerHomeInfoActivity.Hostname = null;
		ServerHomeInfoActivity.serverLoad1 = null;
		AccountUserListDialog.rslist = null;
		loginAsRoot();
		waitForCall("loadavg");
		waitForCall("get_appconfig_application_list");
		// Records the alert present after login so that waitForAlert accepts only a later one.
		lastAlert = ShadowAlertDialog.getLatestAlertDialog();
	}

	protected ServerAdminApi.State state() {
		return ServerAdminApi.state(server);
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a new alert (not a progress dialog) and returns it. */
	protected AlertDialog waitForAlert() {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is a subclass of AlertDialog, so it has to be excluded explicitly.
			return d != lastAlert && d.isShowing() && !(d instanceof android.app.ProgressDialog);
		});
		lastAlert = ShadowAlertDialog.getLatestAlertDialog();
		return lastAlert;
	}

	protected String waitForAlertMessage() {
		return shadowOf(waitForAlert()).getMessage().toString();
	}

	protected void tap(int id) {
		view(id).performClick();
	}

	/** The rows a list shows, laid out as on a screen. */
	protected View row(ListView list, int position) {
		// The list has no child views until it is measured and laid out. An area 480 wide and 4000
		// tall holds every row these tests read, and the child index is the position minus the
		// first visible one.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		// Runs pending work after the click so that the screen it leads to is in place when the
		// test goes on.
		idle();
	}
}

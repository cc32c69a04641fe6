/*
 * Drives the saved-server list through Robolectric against the StubServer. Each test opens
 * ServerListActivity and dismisses its rate prompt, then adds, edits, deletes or logs in to
 * servers through the Add Server form, the row action dialog and the password dialog. The helpers
 * share the controller, the activity and the last Add Server intent as fields, so openList must
 * run before any of them, and addServer must run before saveServer hands its result back. Results
 * are checked in three places: the rows the list shows, the toasts and alerts, and the first row
 * read straight from the app's server table, with passwords decrypted through SimpleCrypto. Login
 * tests wait until the home screen has started and made its own calls.
 */
package com.obrevel.whmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.obrevel.whmapp.stub.StubServer;
import com.obrevel.whmapp.util.DataBase;
import com.obrevel.whmapp.util.SimpleCrypto;
import java.net.ServerSocket;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The saved servers: add, edit, delete, log in, the list's menu. */
public class ServerListTest extends AppTestBase {

	/**
	 * Kept so a test can pause and resume the list, which is how editAndDeleteServer makes the
	 * list show its rows again after an edit.
	 */
	private ActivityController<ServerListActivity> controller;
	private ServerListActivity list;
	/**
	 * The intent the list last started for Add Server; saveServer passes it back to receiveResult
	 * so the list takes the result as the answer to that request.
	 */
	private Intent addIntent;

	@Before
	public void newProcess() {
		Screens.newProcess();
	}

	/** Opens the server list as the PIN screen does and answers its rate prompt with "No, thanks". */
	private void openList() {
		// setup() takes the activity through create, start and resume, after which the rate prompt
		// is expected to be the latest alert.
		controller = Robolectric.buildActivity(ServerListActivity.class).setup();
		list = controller.get();
		// Without dismissing the prompt, later getLatestAlertDialog calls could return it instead
		// of the dialog under test.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/** Fills the form that the list's Add Server button opens and taps "Test and save". */
	private AddServerActivity addServer(String name, String domain, String port, String user, String password, boolean save) {
		Screens.click(list, "Add Server");
		// getNextStartedActivity both returns and removes the started intent, so a later check of
		// started activities does not see the Add Server start again.
		addIntent = shadowOf(list).getNextStartedActivity();
		// The form is built from the very intent the list sent, so it gets whatever extras the
		// list put there.
		AddServerActivity add = Robolectric.buildActivity(AddServerActivity.class, addIntent).setup().get();
		fill(add, name, domain, port, user, password, save);
		return add;
	}

	/**
	 * Also used on a form that is already open and on the edit form, so every call overwrites all
	 * five fields and the checkbox before tapping.
	 */
	private void fill(AddServerActivity add, String name, String domain, String port, String user, String password, boolean save) {
		((EditText) add.findViewById(R.id.edAddServerName)).setText(name);
		((EditText) add.findViewById(R.id.edAddServerDomain)).setText(domain);
		((EditText) add.findViewById(R.id.edAddServerPort)).setText(port);
		((EditText) add.findViewById(R.id.edAddServerUsername)).setText(user);
		((EditText) add.findViewById(R.id.edAddServerPassword)).setText(password);
		((CheckBox) add.findViewById(R.id.cbServerSavePassword)).setChecked(save);
		Screens.click(add, "Test and save");
	}

	/** Adds a server on the stand-in, waits for the form to close and returns to the list. */
	private void saveServer(String name, String user, String password, boolean save) {
		AddServerActivity add = addServer(name, "127.0.0.1", "" + server.port(), user, password, save);
		// waitFor keeps running the main looper, which lets the request thread's reply be handled;
		// in these tests the form finishes after an accepted login.
		waitFor(add::isFinishing);
		// Robolectric does not deliver the form's result on its own; handing RESULT_CANCELED back
		// gives the list the result callback it would get when the form closes.
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
	}

	private ViewGroup rows(int id) {
		return (ViewGroup) list.findViewById(id);
	}

	private static String name(ViewGroup rows, int i) {
		// Each child of the section is one server row carrying its own name and version TextViews.
		return ((TextView) rows.getChildAt(i).findViewById(R.id.txtListAccountName)).getText().toString();
	}

	private static String version(ViewGroup rows, int i) {
		return ((TextView) rows.getChildAt(i).findViewById(R.id.txtServerListVersionNo)).getText().toString();
	}

	/** Taps row i of a list and picks an action (0 Login, 1 Edit, 2 Delete) in its dialog. */
	private AlertDialog action(ViewGroup rows, int i, int choice) {
		rows.getChildAt(i).performClick();
		// The row tap is expected to show its action dialog at once, so it is the latest alert
		// right after performClick.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem picks the entry as a user tap would; idle then runs whatever the choice
		// posted to the main looper.
		shadowOf(dialog).clickOnItem(choice);
		idle();
		return dialog;
	}

	/** The columns of the only saved server: name, domain, port, username, password, version. */
	private static String[] row() {
		// Reads the app's database rather than the screen, so checks see what was stored,
		// including the encrypted password.
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		db.open();
		Cursor c = db.fetchAll("server", 0);
		// Columns 1 to 6 map to the six fields in order, so row()[4] is the password and row()[5]
		// the version; an empty table gives null, which tests use to prove nothing was saved.
		String[] row = c.getCount() == 0 ? null : new String[] { c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6) };
		db.close();
		return row;
	}

	/** Whether the latest alert shows this message. */
	static boolean alert(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Joining the message to "" turns a null message into the text "null" rather than
		// throwing, so a dialog without a message just fails the match.
		return dialog != null && dialog.isShowing() && message.equals("" + shadowOf(dialog).getMessage());
	}

	/** Runs the main looper without pause until the login starts the home screen, then opens it. */
	private HomeScreenActivityNew homeStarted() throws Exception {
		long end = System.currentTimeMillis() + 15000;
		// Peeks rather than takes the started intent, so it stays queued for Screens.next; unlike
		// waitFor it does not sleep between turns.
		while (shadowOf(list).peekNextStartedActivity() == null) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			idle();
		}
		HomeScreenActivityNew home = (HomeScreenActivityNew) Screens.next(list).get();
		// The home screen makes these two calls on start; waiting for both keeps their replies
		// from landing during later assertions or in the next test.
		waitForCall("loadavg");
		waitForCall("get_appconfig_application_list");
		return home;
	}

	@Test
	public void addServerTestsThenSavesUnderServersOrResellers() throws Exception {
		openList();
		saveServer("Main", "root", StubServer.ROOT_PASSWORD, true);
		assertEquals("Server added", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(R.id.llServerServerList).getChildCount());
		assertEquals("Main", name(rows(R.id.llServerServerList), 0));
		// The version text comes from the StubServer's version reply given while testing the
		// login.
		assertEquals("WHM Version 11.40.0.12", version(rows(R.id.llServerServerList), 0));
		String[] row = row();
		// The stored password must differ from the plain text and decrypt back to it with the
		// app's key.
		assertNotEquals(StubServer.ROOT_PASSWORD, row[4]);
		assertEquals(StubServer.ROOT_PASSWORD, SimpleCrypto.decrypt("MASTERKEY", row[4]));
		// A non-root user saved without a password goes into the reseller section and leaves the
		// server section at one row.
		saveServer("Bob", "bob", "bobpass", false);
		assertEquals("Bob", name(rows(R.id.llServerResellerList), 0));
		assertEquals(1, rows(R.id.llServerServerList).getChildCount());
	}

	@Test
	public void addServerWithWrongPasswordOffersHelp() throws Exception {
		openList();
		AddServerActivity add = addServer("Main", "127.0.0.1", "" + server.port(), "root", "wrong", true);
		waitFor(() -> alert("Login failed due to Invalid Username or Password. Please try again with appropriate information."));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button of the failed-login alert opens the help screen; the form stays open
		// and nothing is saved.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(AddServerHelpActivity.class.getName(), Screens.started(add));
		assertFalse(add.isFinishing());
		assertEquals(null, row());
	}

	@Test
	public void addServerChecksItsFields() throws Exception {
		openList();
		saveServer("Main", "root", StubServer.ROOT_PASSWORD, true);
		AddServerActivity add = addServer("Again", "127.0.0.1", "" + server.port(), "root", StubServer.ROOT_PASSWORD, true);
		// A second server with the same details is refused before any request is made.
		assertEquals("The server information is already available in application.", ShadowToast.getTextOfLatestToast());
		// An empty password gives the "All fields are required." toast.
		fill(add, "Again", "127.0.0.1", "" + server.port(), "root", "", true);
		assertEquals("All fields are required.", ShadowToast.getTextOfLatestToast());
		fill(add, "Again", "no domain", "" + server.port(), "root", StubServer.ROOT_PASSWORD, true);
		// A domain with a space is rejected with an error on the field itself, not with a toast.
		assertEquals("Invalid Domain Name", ((EditText) add.findViewById(R.id.edAddServerDomain)).getError().toString());
		// Port 99999 lies outside the TCP range of 0 to 65535, so the check fails without reaching
		// the server.
		fill(add, "Again", "127.0.0.1", "99999", "bob", "bobpass", true);
		waitFor(() -> "Invalid Information".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		// Only the first save's call was answered; none of the three rejected tries reached the
		// StubServer.
		assertEquals(1, server.log.size());
		assertFalse(add.isFinishing());
	}

	@Test
	public void editAndDeleteServer() throws Exception {
		openList();
		saveServer("Main", "root", StubServer.ROOT_PASSWORD, true);
		action(rows(R.id.llServerServerList), 0, 1);
		AddServerActivity edit = (AddServerActivity) Screens.next(list).get();
		// The edit form comes filled with the decrypted saved password and the save box ticked.
		assertEquals(StubServer.ROOT_PASSWORD, ((EditText) edit.findViewById(R.id.edAddServerPassword)).getText().toString());
		assertTrue(((CheckBox) edit.findViewById(R.id.cbServerSavePassword)).isChecked());
		assertEquals("Port", label(edit.findViewById(R.id.edAddServerPort)));
		fill(edit, "Renamed", "127.0.0.1", "" + server.port(), "root", StubServer.ROOT_PASSWORD, true);
		waitFor(edit::isFinishing);
		assertEquals("Server Info. Updated", ShadowToast.getTextOfLatestToast());
		// No result is handed back for the edit form here, so cycling the list through pause and
		// resume is what brings the renamed row on screen.
		controller.pause().resume();
		assertEquals("Renamed", name(rows(R.id.llServerServerList), 0));
		assertEquals(StubServer.ROOT_PASSWORD, SimpleCrypto.decrypt("MASTERKEY", row()[4]));
		// Delete acts at once, with no confirmation, on both the screen and the database.
		action(rows(R.id.llServerServerList), 0, 2);
		assertEquals(0, rows(R.id.llServerServerList).getChildCount());
		assertEquals(null, row());
	}

	@Test
	public void loginWithSavedPasswordOpensHome() throws Exception {
		openList();
		saveServer("Main", "root", StubServer.ROOT_PASSWORD, true);
		action(rows(R.id.llServerServerList), 0, 0);
		HomeScreenActivityNew home = homeStarted();
		assertEquals("Hi! You've logged in on root (127.0.0.1)", ((TextView) home.findViewById(R.id.txtLogUserInfo)).getText().toString());
		assertEquals("11.40.0.12", Config.version);
		assertTrue(Config.isRoot);
		assertTrue(Config.isPasswordSaved);
		// The session is also kept in preferences for the app's next start.
		assertEquals("root", Config.pref.getString("username", ""));
		assertEquals("" + server.port(), Config.pref.getString("port", ""));
		assertTrue(Config.pref.getBoolean("isRoot", false));
	}

	/** The list and the database hold the new version and the saved password when home opens. */
	@Test
	public void loginWithPasswordDialogSavesPassword() throws Exception {
		openList();
		saveServer("Main", "root", StubServer.ROOT_PASSWORD, false);
		// Changing the reported version before logging in shows that the list and the database
		// take the version from the login reply.
		server.version = "11.42.0.3";
		action(rows(R.id.llServerServerList), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PasswordDialog);
		assertEquals("127.0.0.1", ((TextView) dialog.findViewById(R.id.txtPasswordDomainName)).getText().toString());
		// An empty password is refused with a toast and no login starts.
		dialog.findViewById(R.id.btnPassword).performClick();
		assertEquals("Password cannot be empty", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.edDialogPassword)).setText(StubServer.ROOT_PASSWORD);
		((CheckBox) dialog.findViewById(R.id.cbDialogSavePassword)).setChecked(true);
		dialog.findViewById(R.id.btnPassword).performClick();
		homeStarted();
		assertEquals("WHM Version 11.42.0.3", version(rows(R.id.llServerServerList), 0));
		assertEquals("11.42.0.3", row()[5]);
		assertEquals(StubServer.ROOT_PASSWORD, SimpleCrypto.decrypt("MASTERKEY", row()[4]));
		assertTrue(Config.isPasswordSaved);
	}

	@Test
	public void resellerLoginWithoutSavingPassword() throws Exception {
		openList();
		saveServer("Bob", "bob", "bobpass", false);
		action(rows(R.id.llServerResellerList), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edDialogPassword)).setText("bobpass");
		dialog.findViewById(R.id.btnPassword).performClick();
		HomeScreenActivityNew home = homeStarted();
		assertEquals("Hi! You've logged in on bob (127.0.0.1)", ((TextView) home.findViewById(R.id.txtLogUserInfo)).getText().toString());
		assertFalse(Config.isRoot);
		assertEquals("bobpass", Config.pass);
		// The password was not saved, so the database column holds an empty string.
		assertEquals("", row()[4]);
		// The session kept for the app's next start holds the password only encrypted, and that start reads it back.
		assertNotEquals("bobpass", Config.pref.getString("pass", ""));
		Config.pass = null;
		// Clearing Config.pass and rerunning the application's onCreate shows that the password is
		// restored from preferences.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("bobpass", Config.pass);
	}

	@Test
	public void optionsMenu() throws Exception {
		openList();
		// Menu item 0 starts the Add Server form.
		shadowOf(list).clickMenuItem(0);
		assertEquals(AddServerActivity.class.getName(), Screens.started(list));
		shadowOf(list).clickMenuItem(1);
		assertEquals("Rate WHM Manager", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Item 522 starts a chooser that wraps a share intent whose text ends with the app's store
		// link.
		shadowOf(list).clickMenuItem(522);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=com.obrevel.whmapp"));
		// Item 5257 starts the PIN screen and finishes the list.
		shadowOf(list).clickMenuItem(5257);
		assertEquals(AddPINActivity.class.getName(), Screens.started(list));
		assertTrue(list.isFinishing());
	}

	@Test
	public void loginToAServerThatAnswersWithAPage() throws Exception {
		openList();
		saveServer("Main", "root", StubServer.ROOT_PASSWORD, true);
		// A version reply of HTML instead of the expected answer is reported as invalid
		// information.
		server.functions.put("version", c -> "<html>Login</html>");
		action(rows(R.id.llServerServerList), 0, 0);
		waitFor(() -> "Invalid Information".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unreachableServerShowsBadConnectivity() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; once the try block closes the socket nothing in
		// the test listens there, so the app's connection fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		openList();
		addServer("Gone", "127.0.0.1", "" + port, "root", StubServer.ROOT_PASSWORD, true);
		waitFor(() -> alert("We are experiencing bad connectivity. Please try again."));
		// A failed connection saves nothing.
		assertEquals(null, row());
	}
}

/*
 * Tests the start path. launch() builds Splash from the launcher intent, advances 5 s, and sets up
 * whatever Splash started: the set-PIN screen when no PIN is stored, and the unlock screen once
 * setPin has stored the PIN's MD5 under "isCrypt". Tests type into fields by id, tap buttons by
 * their text through Screens.click, and read the outcome from toasts, field errors, alert dialogs,
 * the shared preferences, the server table and the next started activity. The last test checks the
 * one-time encryption of stored server passwords that Splash runs in the background.
 */
package com.obrevel.whmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import com.obrevel.whmapp.util.DataBase;
import com.obrevel.whmapp.util.SimpleCrypto;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, set PIN and unlock, and Splash's one-time password encryption. */
public class PinTest extends AppTestBase {

	/** Starts the app from its launcher and returns the screen Splash opens after its 5 s. */
	private Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The controller returned by Screens.next is already set up, so the returned screen's
		// views exist and can be typed into.
		return Screens.next(splash).get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void setPin(String pin) throws Exception {
		// commit() writes synchronously, so the hash is in place before launch() builds Splash and
		// it decides which screen to open.
		Config.pref.edit().putString("isCrypt", SimpleCrypto.md5(pin)).commit();
	}

	@Test
	public void setPinStoresItsMd5AndOpensUnlock() throws Exception {
		Activity addPin = launch();
		type(addPin, R.id.edAddPin, "4321");
		type(addPin, R.id.edAddPinConfirm, "4321");
		Screens.click(addPin, "Save PIN");
		assertEquals(SimpleCrypto.md5("4321"), Config.pref.getString("isCrypt", ""));
		assertEquals("PIN stored successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals(PINActivity.class.getName(), Screens.started(addPin));
	}

	@Test
	public void setPinChecksItsFields() throws Exception {
		Activity addPin = launch();
		// The checks come in order: empty fields give a toast, mismatched PINs give a toast, and a
		// matching 3-character PIN gets a field error instead; none of the three stores anything.
		Screens.click(addPin, "Save PIN");
		assertEquals("All fields are required.", ShadowToast.getTextOfLatestToast());
		type(addPin, R.id.edAddPin, "4321");
		type(addPin, R.id.edAddPinConfirm, "4322");
		Screens.click(addPin, "Save PIN");
		assertEquals("Security PIN is not matching.", ShadowToast.getTextOfLatestToast());
		type(addPin, R.id.edAddPin, "432");
		type(addPin, R.id.edAddPinConfirm, "432");
		Screens.click(addPin, "Save PIN");
		assertEquals("Please enter atleast 4 character", ((EditText) addPin.findViewById(R.id.edAddPin)).getError().toString());
		assertEquals("", Config.pref.getString("isCrypt", ""));
	}

	@Test
	public void rightPinOpensServerList() throws Exception {
		setPin("4321");
		Activity pin = launch();
		type(pin, R.id.edPin, "4321");
		Screens.click(pin, "Unlock");
		assertEquals(ServerListActivity.class.getName(), Screens.started(pin));
	}

	@Test
	public void wrongPinShowsTriesLeftAndResetWipesServersAndPin() throws Exception {
		setPin("4321");
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		db.open();
		// A saved server gives the reset something to wipe; its password column is left empty.
		db.insert("server", 0, new String[] { "Main", "127.0.0.1", "2087", "root", "", "11.40.0.12" });
		db.close();
		Activity pin = launch();
		type(pin, R.id.edPin, "1111");
		Screens.click(pin, "Unlock");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// After one wrong PIN, 2 tries are left, so three wrong PINs use them all up.
		assertEquals("Invalid security PIN.\nTries left 2.\nWould you like to reset application & server information? ",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The default "x" makes the assert prove that "isCrypt" was set to "" rather than removed.
		assertEquals("", Config.pref.getString("isCrypt", "x"));
		db.open();
		assertEquals(0, db.fetchAll("server", 0).getCount());
		db.close();
		assertEquals(AddPINActivity.class.getName(), Screens.started(pin));
	}

	/** After three wrong PINs the right one no longer unlocks, also on a new start: only a reset is left. */
	@Test
	public void exceededTriesKeepTheAppLocked() throws Exception {
		setPin("4321");
		Activity pin = launch();
		// Each dialog is dismissed so that the next tap reaches the PIN screen rather than the
		// open alert.
		for (int i = 0; i < 3; i++) {
			type(pin, R.id.edPin, "1111");
			Screens.click(pin, "Unlock");
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// A new launch shows that the spent tries outlast the activity; even the right PIN now
		// gets the "exceeded" alert and opens nothing.
		pin = launch();
		type(pin, R.id.edPin, "4321");
		Screens.click(pin, "Unlock");
		assertEquals("Invalid security PIN.\nTries excceded.\nWould you like to reset application & server information? ",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(pin).getNextStartedActivity());
	}

	/** Passwords stored in plain text by an older version are encrypted once by Splash. */
	@Test
	public void splashEncryptsStoredPasswordsOnce() throws Exception {
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		db.open();
		// The password is stored as plain text in column 5, the column read back below.
		db.insert("server", 0, new String[] { "Main", "127.0.0.1", "2087", "root", "rootpass", "11.40.0.12" });
		db.close();
		// Splash is built without the launcher intent; the test only waits until the
		// "EncryptVersionInstalled" flag is set, which marks the encryption pass as done.
		Robolectric.buildActivity(Splash.class).setup();
		waitFor(() -> Config.pref.getBoolean("EncryptVersionInstalled", false));
		db.open();
		Cursor c = db.fetchAll("server", 0);
		String stored = c.getString(5);
		db.close();
		assertTrue(!stored.equals("rootpass"));
		// Decrypting with the same key the tests use elsewhere restores the original password, so
		// the stored value is a reversible encryption, not a hash.
		assertEquals("rootpass", SimpleCrypto.decrypt("MASTERKEY", stored));
	}
}

/*
 * Tests for the three alert notifications: email queue, server load and sent mail. open() stores
 * root as a saved server with an encrypted password, logs in, and opens the Notifications screen.
 * enable() fills one block and taps its button. The tests then check three things: the rows stored
 * in the "alert" table through alerts(), the alarms in Robolectric's ShadowAlarmManager (found by
 * their "alerttype" extra), and the notifications that were posted. fire() triggers one alarm and
 * waits until the receiver's server call appears in the stub's call count.
 */
package com.obrevel.whmapp.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import com.obrevel.whmapp.AppTestBase;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.Splash;
import com.obrevel.whmapp.notification.receiver.AlarmReceiver;
import com.obrevel.whmapp.serveradmin.ServerHomeInfoActivity;
import com.obrevel.whmapp.stub.StubServer;
import com.obrevel.whmapp.util.DataBase;
import com.obrevel.whmapp.util.SimpleCrypto;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** Alert notifications: enable, update, stop, the alarm firing, and re-arming at boot. */
public class NotificationTest extends AppTestBase {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The shadow records every alarm the app schedules, and lets fire() trigger one directly.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void newProcess() {
		// These are static fields, so they are reset here; otherwise a cached hostname, load value
		// or saved-password flag would carry over from an earlier test.
		ServerHomeInfoActivity.Hostname = null;
		ServerHomeInfoActivity.serverLoad1 = null;
		Config.isPasswordSaved = false;
	}

	/** Saves a server as the add-server screen does (password encrypted); returns its id. */
	private static String saveServer(String user, String password) throws Exception {
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		db.open();
		// The password is stored encrypted with SimpleCrypto.encrypt1 under the same key literal,
		// so the app reads the row back just as it reads a server added through its own screen.
		long id = db.insert("server", 0, new String[] { user, "127.0.0.1", "2087", user, SimpleCrypto.encrypt1("MASTERKEY", password), "11.40.0.12" });
		db.close();
		// Returns the row id as text, the form that alert rows and intent extras use; in a fresh
		// database the first server gets "1", which the tests assert.
		return "" + id;
	}

	/** Logs in as root with the saved password and opens server-admin row 7, Notifications. */
	private NotificationEmailActivity open() throws Exception {
		saveServer("root", StubServer.ROOT_PASSWORD);
		// The enable path refuses alerts unless this flag is set, as
		// enableChecksThresholdAndSavedPassword shows.
		Config.isPasswordSaved = true;
		loginAsRoot();
		// Waits for the home screen's own load and app-list calls, so they do not mix with the
		// calls a test counts later.
		waitForCall("loadavg");
		waitForCall("get_appconfig_application_list");
		// Row 7 of the server admin menu; the cast fails the test if a different screen opens.
		return (NotificationEmailActivity) openMenu(R.id.llMenuServerAdminFunctions, 7);
	}

	/** Types a threshold, picks interval `interval` and taps the block's Enable (or Update) button. */
	private void enable(int field, int spinner, int button, String threshold, int interval) {
		((EditText) view(field)).setText(threshold);
		((Spinner) view(spinner)).setSelection(interval);
		view(button).performClick();
		// Lets the work queued by the click run, so the database row and the alarm exist before
		// anything is asserted.
		idle();
	}

	/** The stored alerts as "serverid alert threshold interval". */
	private List<String> alerts() {
		DataBase db = new DataBase(context);
		db.open();
		Cursor c = db.fetchAll("alert", 1);
		List<String> rows = new ArrayList<>();
		// Column 1 is the server id, 2 the alert name, 3 the threshold and 4 the interval in
		// minutes.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			rows.add(c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4));
		}
		db.close();
		return rows;
	}

	/** The scheduled alarm of an alert type, or null. */
	private ScheduledAlarm alarm(int type) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Alarms are told apart by the "alerttype" extra on the PendingIntent's saved intent;
			// the type is compared as a string because the extra is a string.
			if (("" + type).equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("alerttype"))) {
				return alarm;
			}
		}
		return null;
	}

	private String button(int id) {
		return ((Button) view(id)).getText().toString();
	}

	/** Fires the alarm of an alert type and waits for the receiver's call to the server. */
	private void fire(int type, String function) {
		// The call count is taken before the alarm fires, so the wait ends only on a new call and
		// not on an older one.
		long before = calls(function);
		alarms.fireAlarm(alarm(type));
		waitFor(() -> calls(function) > before);
		// After the response arrives, the receiver may still be posting its notification, so its
		// work is let to finish.
		settle();
	}

	private String notificationTitle(int id) {
		Notification n = shadowOf(notifications).getNotification(id);
		// Null when nothing was posted under that notification id.
		return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void enableEachAlert() throws Exception {
		open();
		// Spinner positions 0, 2 and 5 give intervals of 15, 60 and 1440 minutes, as the stored
		// rows below show.
		enable(R.id.edNotificationEmailQueue, R.id.spnNotificationEmailQueueInterval, R.id.btnSubmitEmailQueue, "5", 0);
		enable(R.id.edNotificationServerLoad, R.id.spnNotificationIntervalServerLoad, R.id.btnSubmitServerLoad, "1.5", 2);
		enable(R.id.edNotificationSentMails, R.id.spnNotificationIntervalSentMails, R.id.btnSubmitSentMails, "100", 5);
		assertEquals(List.of("1 alertEmailQueue 5 15", "1 alertServerLoad 1.5 60", "1 alertSentMail 100 1440"), alerts());
		// The alarm interval is in milliseconds: 15 minutes × 60000 = 900000.
		assertEquals(15 * 60000, alarm(NotificationEmailActivity.Alert_Type_Email_Queue).interval);
		assertEquals(60 * 60000, alarm(NotificationEmailActivity.Alert_Type_Server_Load).interval);
		assertEquals(1440 * 60000, alarm(NotificationEmailActivity.Alert_Type_Sent_mail).interval);
		Intent intent = shadowOf(alarm(NotificationEmailActivity.Alert_Type_Server_Load).operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
		// The alarm intent carries the plain password and the server id, so the receiver can call
		// the server without a login screen.
		assertEquals(StubServer.ROOT_PASSWORD, intent.getStringExtra("password"));
		assertEquals("1", intent.getStringExtra("serverid"));
		for (int id : new int[] { R.id.btnSubmitEmailQueue, R.id.btnSubmitServerLoad, R.id.btnSubmitSentMails }) {
			// Once an alert is stored, its block's button switches to the update label.
			assertEquals("Update Notifications", button(id));
		}
		assertEquals(View.VISIBLE, view(R.id.btnStopAlarmServerLoad).getVisibility());
	}

	@Test
	public void updateChangesStoredAlert() throws Exception {
		open();
		enable(R.id.edNotificationServerLoad, R.id.spnNotificationIntervalServerLoad, R.id.btnSubmitServerLoad, "1.5", 2);
		// Submitting the same block again replaces the stored row instead of adding one: threshold
		// 3 with spinner position 1, which is 30 minutes.
		enable(R.id.edNotificationServerLoad, R.id.spnNotificationIntervalServerLoad, R.id.btnSubmitServerLoad, "3", 1);
		assertEquals(List.of("1 alertServerLoad 3 30"), alerts());
		assertEquals(30 * 60000, alarm(NotificationEmailActivity.Alert_Type_Server_Load).interval);
		// After the update the field shows the threshold as a decimal, "3.0".
		assertEquals("3.0", ((EditText) view(R.id.edNotificationServerLoad)).getText().toString());
		View load = view(R.id.edNotificationServerLoad);
		ViewGroup form = (ViewGroup) load.getParent();
		// Checks the field's own label and the heading of the view just before it in the form.
		assertEquals("Load", label(load));
		assertEquals("Server load", label(form.getChildAt(form.indexOfChild(load) - 1)));
	}

	@Test
	public void enableChecksThresholdAndSavedPassword() throws Exception {
		open();
		// Validation in turn: an empty queue count, a queue count of 0 (it must be at least 1),
		// and a load and a sent-mail value of 0, which are also rejected.
		enable(R.id.edNotificationEmailQueue, R.id.spnNotificationEmailQueueInterval, R.id.btnSubmitEmailQueue, "", 0);
		assertEquals("Please enter email count", ((EditText) view(R.id.edNotificationEmailQueue)).getError().toString());
		enable(R.id.edNotificationEmailQueue, R.id.spnNotificationEmailQueueInterval, R.id.btnSubmitEmailQueue, "0", 0);
		assertEquals("Email count cannot be less then 1", ((EditText) view(R.id.edNotificationEmailQueue)).getError().toString());
		enable(R.id.edNotificationServerLoad, R.id.spnNotificationIntervalServerLoad, R.id.btnSubmitServerLoad, "0", 0);
		assertEquals("Server load cannot be less then 0", ((EditText) view(R.id.edNotificationServerLoad)).getError().toString());
		enable(R.id.edNotificationSentMails, R.id.spnNotificationIntervalSentMails, R.id.btnSubmitSentMails, "0", 0);
		assertEquals("Sent mail cannot be less then 0", ((EditText) view(R.id.edNotificationSentMails)).getError().toString());
		// Clearing the flag after open() stands for a server whose password was not saved;
		// enabling is then refused with a dialog.
		Config.isPasswordSaved = false;
		enable(R.id.edNotificationServerLoad, R.id.spnNotificationIntervalServerLoad, R.id.btnSubmitServerLoad, "2", 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please save password in order to activate alerts.", shadowOf(dialog).getMessage().toString());
		assertEquals(List.of(), alerts());
		// Neither the refused attempt nor the failed validations stored a row or scheduled an
		// alarm.
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void stopCancelsAlarmAndRemovesAlert() throws Exception {
		open();
		enable(R.id.edNotificationSentMails, R.id.spnNotificationIntervalSentMails, R.id.btnSubmitSentMails, "100", 2);
		// Stop cancels the alarm, deletes the row and resets the block: the enable label returns,
		// the stop button is hidden and the spinner goes back to position 0.
		view(R.id.btnStopAlarmSentMails).performClick();
		idle();
		assertNull(alarm(NotificationEmailActivity.Alert_Type_Sent_mail));
		assertEquals(List.of(), alerts());
		assertEquals("Enable Notifications", button(R.id.btnSubmitSentMails));
		assertEquals(View.GONE, view(R.id.btnStopAlarmSentMails).getVisibility());
		assertEquals(0, ((Spinner) view(R.id.spnNotificationIntervalSentMails)).getSelectedItemPosition());
	}

	@Test
	public void loadAlarmNotifiesAboveThresholdAndTapOpensSplash() throws Exception {
		open();
		enable(R.id.edNotificationServerLoad, R.id.spnNotificationIntervalServerLoad, R.id.btnSubmitServerLoad, "1.5", 0);
		// With the stub's default load, this first firing calls loadavg but posts no notification.
		fire(NotificationEmailActivity.Alert_Type_Server_Load, "loadavg");
		assertEquals(0, shadowOf(notifications).size());
		// A one-minute load of 3.00 is above the 1.5 threshold, so the next firing posts
		// notification 1220.
		server.data.put("loadavg", new JSONObject().put("one", "3.00").put("five", "2.00").put("fifteen", "1.00"));
		fire(NotificationEmailActivity.Alert_Type_Server_Load, "loadavg");
		assertEquals("Server Load excedded", notificationTitle(1220));
		// Tapping the notification opens Splash, the app's entry screen.
		Intent tap = shadowOf(shadowOf(notifications).getNotification(1220).contentIntent).getSavedIntent();
		assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void sentMailAlarmNotifiesAboveThreshold() throws Exception {
		open();
		enable(R.id.edNotificationSentMails, R.id.spnNotificationIntervalSentMails, R.id.btnSubmitSentMails, "20", 0);
		fire(NotificationEmailActivity.Alert_Type_Sent_mail, "emailtrack_stats");
		assertEquals(0, shadowOf(notifications).size());
		// 30 sent mails is above the threshold of 20, so notification 1250 is posted.
		server.data.put("sentmail", "30");
		fire(NotificationEmailActivity.Alert_Type_Sent_mail, "emailtrack_stats");
		assertEquals("Sent mail", notificationTitle(1250));
	}

	@Test
	public void queueAlarmNotifiesAboveThreshold() throws Exception {
		open();
		JSONArray queue = (JSONArray) server.data.get("mailqueue");
		// The threshold is set to the current queue length, so the first firing does not notify;
		// the queue has to be longer than the threshold.
		enable(R.id.edNotificationEmailQueue, R.id.spnNotificationEmailQueueInterval, R.id.btnSubmitEmailQueue, "" + queue.length(), 0);
		fire(NotificationEmailActivity.Alert_Type_Email_Queue, "fetch_mail_queue");
		assertEquals(0, shadowOf(notifications).size());
		// A copy of the first queue entry with a new msgid makes the queue one longer than the
		// threshold, so notification 1332 is posted.
		queue.put(new JSONObject(queue.getJSONObject(0).toString()).put("msgid", "1qAbCd-0009-Xy"));
		fire(NotificationEmailActivity.Alert_Type_Email_Queue, "fetch_mail_queue");
		assertEquals("Email Queue excedded", notificationTitle(1332));
	}

	/** After a reboot, the alerts of servers with a saved password get their alarms again. */
	@Test
	public void bootRearmsAlertsOfServersWithSavedPassword() throws Exception {
		String root = saveServer("root", StubServer.ROOT_PASSWORD);
		DataBase db = new DataBase(context);
		db.open();
		// bob is stored without an encrypted password, so his email-queue alert is not re-armed
		// after boot.
		String bob = "" + db.insert("server", 0, new String[] { "bob", "127.0.0.1", "2087", "bob", "", "11.40.0.12" });
		db.insert("alert", 1, new String[] { root, "alertServerLoad", "1.5", "60" });
		db.insert("alert", 1, new String[] { root, "alertSentMail", "100", "15" });
		db.insert("alert", 1, new String[] { bob, "alertEmailQueue", "5", "15" });
		db.close();
		// The boot broadcast reaches the app's receiver, which reads the alert table and schedules
		// alarms again.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// Only root's two alerts are armed, with intervals taken from their stored minutes: 60 and
		// 15.
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(60 * 60000, alarm(NotificationEmailActivity.Alert_Type_Server_Load).interval);
		assertEquals(15 * 60000, alarm(NotificationEmailActivity.Alert_Type_Sent_mail).interval);
		Intent intent = shadowOf(alarm(NotificationEmailActivity.Alert_Type_Sent_mail).operation).getSavedIntent();
		assertEquals(StubServer.ROOT_PASSWORD, intent.getStringExtra("password"));
		assertEquals(root, intent.getStringExtra("serverid"));
	}
}

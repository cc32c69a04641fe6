package com.obrevel.whmapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.obrevel.whmapp.serveradmin.ServerHomeInfoActivity;
import com.obrevel.whmapp.stub.StubServer;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the server stand-in for each test and drives the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;
	protected HomeScreenActivityNew home;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
	}

	@After
	public void stopServer() throws InterruptedException {
		awaitRequests();
		server.close();
	}

	/** Waits for the app's request threads to end and lets the main looper run what they posted, so that no reply
	 *  of this test reaches the next one. */
	private static void awaitRequests() throws InterruptedException {
		for (int round = 0; round < 5; round++) {
			boolean waited = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.isAlive() && thread.getClass().getName().startsWith("com.obrevel.whmapp.")) {
					thread.join(15000);
					waited = true;
				}
			}
			idle();
			if (!waited) {
				return;
			}
		}
	}

	/** Logs in as ServerListActivity.onLogin does after a good `version` reply, and opens the home screen. */
	protected HomeScreenActivityNew login(String user, String password) {
		Config.username = user;
		Config.pass = password;
		Config.DOMAIN = "127.0.0.1";
		Config.PORT = "" + server.port();
		Config.ServerID = "1";
		Config.version = server.version;
		Config.isRoot = user.equals("root");
		home = Robolectric.buildActivity(HomeScreenActivityNew.class).setup().get();
		idle();
		return home;
	}

	protected HomeScreenActivityNew loginAsRoot() {
		return login("root", StubServer.ROOT_PASSWORD);
	}

	/** Starts as a new app process would (no home information cached) and waits until the home screen has asked
	 *  for its hostname and the firewall plug-in, and handled the replies. */
	protected void loginFresh(String user, String password) {
		ServerHomeInfoActivity.Hostname = null;
		login(user, password);
		waitFor(() -> calls("gethostname") > 0 && calls("get_appconfig_application_list") > 0);
		settle();
	}

	/** Taps row `row` of the home menu section whose rows sit in the LinearLayout `menuId`. */
	protected Fragment openMenu(int menuId, int row) {
		((ViewGroup) home.findViewById(menuId)).getChildAt(row).performClick();
		idle();
		return fragment();
	}

	/** The fragment shown in the home screen's content frame. */
	protected Fragment fragment() {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected <T extends View> T view(int id) {
		return fragment().getView().findViewById(id);
	}

	protected String text(int id) {
		return this.<TextView>view(id).getText().toString();
	}

	protected void type(int id, String text) {
		this.<EditText>view(id).setText(text);
		idle();
	}

	/** How many calls of the function the stand-in has answered. */
	protected long calls(String function) {
		synchronized (server) {
			return server.log.stream().filter(l -> l.startsWith(function + "?")).count();
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text just before a view in its parent: the label beside a value or above a field. */
	protected static String label(View value) {
		ViewGroup parent = (ViewGroup) value.getParent();
		return ((TextView) parent.getChildAt(parent.indexOfChild(value) - 1)).getText().toString();
	}

	/** Runs the main looper until the condition holds (request threads post their results to it). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the stand-in has answered a call of the function, then lets the app handle the reply. */
	protected void waitForCall(String function) {
		waitFor(() -> calls(function) > 0);
		settle();
	}

	/** Lets request threads finish and the main looper run what they posted. */
	protected static void settle() {
		for (int i = 0; i < 10; i++) {
			idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
	}
}

/*
 * Runs the main screen: a side menu of server functions in sections, beside a content frame that
 * shows one fragment at a time. onCreate picks a phone or tablet layout, fills each section from
 * paired name and description string arrays, and shows a shared home fragment. Non-root users get
 * only the account, package and DNS sections. A row click reads its index from the row's tag,
 * closes the phone drawer through toggle and swaps in a fragment; resetSelection then clears
 * highlights and the back stack before the row is highlighted. The onUpdate methods let callers
 * refresh the fragment in the frame when it has the expected type.
 */
package com.obrevel.whmapp;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevel.whmapp.AccountFuncations.AccountCreateActivity;
import com.obrevel.whmapp.AccountFuncations.AccountListingActivity;
import com.obrevel.whmapp.AccountFuncations.AccountSearchListingActivity;
import com.obrevel.whmapp.backuprestore.AccountBackupListingActivity;
import com.obrevel.whmapp.cpanel.emails.EmailListingActivity;
import com.obrevel.whmapp.dns.AddDNSZoneActivity;
import com.obrevel.whmapp.dns.DNSDumpZoneListingActivity;
import com.obrevel.whmapp.dns.DNSZoneListingActivity;
import com.obrevel.whmapp.firewall.FirewallConfigActivity;
import com.obrevel.whmapp.notification.NotificationEmailActivity;
import com.obrevel.whmapp.packages.PackageCreateActivity;
import com.obrevel.whmapp.packages.PackageDetailInforActivity;
import com.obrevel.whmapp.packages.PackageListingActivity;
import com.obrevel.whmapp.reports.ReportDiskUsageListingActivity;
import com.obrevel.whmapp.reports.ReportShowBWListingActivity;
import com.obrevel.whmapp.resellerfunctions.AccountResellerCreateActivity;
import com.obrevel.whmapp.resellerfunctions.ResellerACLInfoActivity;
import com.obrevel.whmapp.resellerfunctions.ResellerACLListingActivity;
import com.obrevel.whmapp.resellerfunctions.ResellerAccountCreateActivity;
import com.obrevel.whmapp.resellerfunctions.ResellerListingActivity;
import com.obrevel.whmapp.resellerfunctions.ResellerListingForIPActivity;
import com.obrevel.whmapp.resellerfunctions.ResellerSearchListingActivity;
import com.obrevel.whmapp.serveradmin.BackgroundProcessKillerActivity;
import com.obrevel.whmapp.serveradmin.ServerAdminAccessHashActivity;
import com.obrevel.whmapp.serveradmin.ServerAdminAddIPsActivity;
import com.obrevel.whmapp.serveradmin.ServerAdminIPListingActivity;
import com.obrevel.whmapp.serveradmin.ServerAdminRebootActivity;
import com.obrevel.whmapp.serveradmin.ServerAdminSetHostnameActivity;
import com.obrevel.whmapp.serveradmin.ServerAdminSetResolverActivity;
import com.obrevel.whmapp.serveradmin.ServerCPanelUpdateActivity;
import com.obrevel.whmapp.serveradmin.ServerFetchEmailListingActivity;
import com.obrevel.whmapp.serveradmin.ServerHomeInfoActivity;
import com.obrevel.whmapp.service.RestartServiceListingActivity;
import com.obrevel.whmapp.service.ServiceConfigureListingActivity;
import com.obrevel.whmapp.service.ServicePasswordStrengthActivity;
import com.obrevel.whmapp.service.ServiceStatusListingActivity;
import com.obrevel.whmapp.util.Util;

import java.util.ArrayList;

/**
 * Hosts the menu and the content frame. All menu state lives in the per-section row lists below,
 * and resetSelection resets them together.
 */
public class HomeScreenActivityNew extends FragmentActivity {

	/**
	 * Support fragment manager used for every swap into R.id.content_frame and for back stack
	 * handling; it is set in onCreate before any menu is built.
	 */
	FragmentManager fragmentManager;
	/**
	 * Created in onCreate before the set*Funtions calls, which inflate every menu row with it.
	 */
	LayoutInflater inflater;
	/**
	 * Account rows in display order. A row's position here equals the number stored in its tag, so
	 * get(x) in a click handler finds the tapped row. Each row list below follows the same rule
	 * and is rebuilt from scratch whenever its set method runs.
	 */
	ArrayList<LinearLayout> accountFunctions;
	ArrayList<LinearLayout> packageFunctioins;
	/**
	 * The lists from resellerFunctioins through FirewallFunctions are only built when
	 * Config.isRoot is true; for other users they stay null, which is why resetSelection touches
	 * them only under the same check.
	 */
	ArrayList<LinearLayout> resellerFunctioins;
	ArrayList<LinearLayout> dnsFunctioins;
	ArrayList<LinearLayout> serverAdminFunctioins;
	ArrayList<LinearLayout> serverRebootFunctioins;
	ArrayList<LinearLayout> serviceFunctioins;
	ArrayList<LinearLayout> IPFunctioins;
	ArrayList<LinearLayout> BackupRestoreFunctioins;
	ArrayList<LinearLayout> report;
	ArrayList<LinearLayout> FirewallFunctions;
	/**
	 * Result of comparing the server version with "11.40", recomputed on every pass of the account
	 * loop; only the row at index 3 reads it.
	 */
	int currentVersionDiff;
	/**
	 * Only assigned on phones and stays null on tablets, so every use of it sits behind a
	 * !Config.isTablet check.
	 */
	DrawerLayout mDrawerLayout;
	/**
	 * One home fragment instance, created in onCreate and put back whenever the content returns
	 * home: by the home button, loadHomeScreenInfo or the back key.
	 */
	Fragment homeFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tablets are locked to landscape and use their own layout. The code below looks up the
		// same menu, container and content_frame ids in either layout.
		if (Config.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.fragment_activity_home_tablet);
		} else {
			setContentView(R.layout.fragment_activity_home_new);
		}
		// Must be set before the initial home commit below and before any click handler runs,
		// since all of them use it.
		fragmentManager = getSupportFragmentManager();
		if (!Config.isTablet) {
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		}
		// Must be set before the menu builders below, which inflate every row with it.
		inflater = LayoutInflater.from(this);

		// Root users get all eleven sections. Each builder fills only its own container, so their
		// order here does not change the result.
		if (Config.isRoot) {
			setAccountFuntions();
			setPackageFuntions();
			setResellerFuntions();
			setDNSFuntions();
			setServerAdminFuntions();
			setServiceFuntions();
			setIPFuntions();
			setBackupRestoreFuntions();
			setServerRebootFuntions();
			setReportFuntions();
			setFirewallFuntions();
		} else {
			// Non-root users get only the account, package and DNS menus; the other section
			// containers are hidden and their row lists are left null.
			setAccountFuntions();
			setPackageFuntions();
			setDNSFuntions();
			((LinearLayout) findViewById(R.id.llFragReseFunction)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llFragServerAdminFunction)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llFragServiceFunction)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llFragIPFunction)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llFragServerRebootFunction)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llFragBackupRestoreFunction)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llFragReportFunction)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.llFragFirewallFunction)).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.txtLogUserInfo)).setText("Hi! You've logged in on " + Config.username + " (" + Config.DOMAIN + ")");
		// Kept in a field so that the same instance can be put back later instead of being
		// rebuilt.
		homeFragment = new ServerHomeInfoActivity();
		// This is the initial content. The replace is not added to the back stack, so the commit
		// leaves the stack empty.
		fragmentManager.beginTransaction().replace(R.id.content_frame, homeFragment).commit();

		((Button) findViewById(R.id.btnHomeScreen)).setOnClickListener(new OnClickListener() {

			// Home button: closes the phone drawer if it is open, then returns to the home
			// fragment.
			@Override
			public void onClick(View v) {

				// Tablets have no drawer field, so only the phone branch touches it.
				if (!Config.isTablet) {
					if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
						mDrawerLayout.closeDrawer(Gravity.LEFT);
					}
				}
				// Clears the highlights and the back stack, then shows the shared home fragment.
				loadHomeScreenInfo();
			}
		});
	}

	/**
	 * Takes a View so it matches the click-handler signature; the view is unused and the call only
	 * forwards to toggle.
	 */
	public void onClickMenu(View v) {
		toggle();
	}

	/**
	 * Hides the soft keyboard if any view has focus, then on phones flips the drawer between open
	 * and closed; on tablets only the keyboard step runs. Every mapped menu click calls it, so on
	 * a phone, choosing a row from the open drawer closes the drawer.
	 */
	public void toggle() {
		// getCurrentFocus is null when no view has focus. Its window token is needed to dismiss
		// the keyboard.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		if (!Config.isTablet) {
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		}
	}

	/**
	 * Fills the account section with one row per entry of the name array, taking the description
	 * from the same index of the desc array, so the desc array must be at least as long as the
	 * name array. Example: tapping the row tagged "2" opens AccountListingActivity with
	 * displaySuspended true.
	 */
	public void setAccountFuntions() {
		accountFunctions = new ArrayList<LinearLayout>();
		((LinearLayout) findViewById(R.id.llMenuAccountFunctions)).removeAllViews();
		for (int i = 0; i < getResources().getStringArray(R.array.list_menu_account_function_name).length; i++) {
			// Inflated with a null parent, so the row gets default layout params when it is added
			// to the container.
			LinearLayout lltemp = (LinearLayout) inflater.inflate(R.layout.list_menu_function, null);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionName))).setText(getResources().getStringArray(R.array.list_menu_account_function_name)[i]);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionDescription))).setText(getResources().getStringArray(R.array.list_menu_account_function_desc)[i]);
			// Compared against "11.40"; the result only affects the row at index 3.
			currentVersionDiff = Util.compareVersions(Config.version, "11.40");
			// The fourth entry depends on the server version
			if (i == 3) {

				// A result of -1 hides the row and 1 shows it; any other result, such as 0, leaves
				// the visibility the row was inflated with.
				if (currentVersionDiff == -1) {
					lltemp.setVisibility(View.GONE);
				} else if (currentVersionDiff == 1) {
					lltemp.setVisibility(View.VISIBLE);
				}
			}

			((LinearLayout) findViewById(R.id.llMenuAccountFunctions)).addView(lltemp);
			// Rows are added in loop order, so the list position equals i and matches the tag set
			// next.
			accountFunctions.add(lltemp);
			// The index is stored as a string tag and parsed back in the click handler, so the
			// listener does not need to capture i.
			lltemp.setTag("" + i);
			lltemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Recovers the row's index from its tag. Tags here are always built from i, so
					// the value is a plain non-negative integer.
					int x = Integer.parseInt(v.getTag().toString());
					// Hides the keyboard and closes the phone drawer before the content changes.
					toggle();
					switch (x) {
						case 0:
							Fragment fragment = new AccountCreateActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
							break;
						case 1:
							Fragment fragment1 = new AccountListingActivity();
							// Cases 1, 2 and 3 open the same fragment class and differ only in
							// their arguments: 1 sends displaySuspended false, 2 sends true, and 3
							// sends true plus displayLocked true.
							Bundle bundle1 = new Bundle();
							bundle1.putBoolean("displaySuspended", false);
							fragment1.setArguments(bundle1);
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment1).commit();
							break;
						case 2:
							Fragment fragment2 = new AccountListingActivity();
							Bundle bundle2 = new Bundle();
							bundle2.putBoolean("displaySuspended", true);
							fragment2.setArguments(bundle2);
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment2).commit();
							break;
						case 3:
							Fragment fragment3 = new AccountListingActivity();
							Bundle bundle3 = new Bundle();
							bundle3.putBoolean("displaySuspended", true);
							bundle3.putBoolean("displayLocked", true);
							fragment3.setArguments(bundle3);
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment3).commit();
							break;
						case 4:
							Fragment fragment4 = new AccountSearchListingActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment4).commit();
							break;
					}
					// resetSelection clears every row and pops the back stack. It must run before
					// the highlight below, or the tapped row would lose its colour.
					resetSelection();
					// The highlight uses a fixed colour, while resetSelection restores
					// R.color.background.
					accountFunctions.get(x).setBackgroundColor(Color.parseColor("#eae8e8"));
				}
			});
		}
	}

	/**
	 * Same pattern as the account section, without version gating. Index 0 opens
	 * PackageCreateActivity and index 1 opens PackageListingActivity; any other index opens
	 * nothing but is still reset and highlighted.
	 */
	public void setPackageFuntions() {
		packageFunctioins = new ArrayList<LinearLayout>();
		((LinearLayout) findViewById(R.id.llMenuPackageFunctions)).removeAllViews();
		for (int i = 0; i < getResources().getStringArray(R.array.list_menu_package_function_name).length; i++) {
			LinearLayout lltemp = (LinearLayout) inflater.inflate(R.layout.list_menu_function, null);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionName))).setText(getResources().getStringArray(R.array.list_menu_package_function_name)[i]);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionDescription))).setText(getResources().getStringArray(R.array.list_menu_package_function_desc)[i]);

			((LinearLayout) findViewById(R.id.llMenuPackageFunctions)).addView(lltemp);
			packageFunctioins.add(lltemp);
			lltemp.setTag("" + i);
			lltemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int x = Integer.parseInt(v.getTag().toString());
					toggle();
					switch (x) {
						case 0:
							Fragment fragment = new PackageCreateActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
							break;
						case 1:
							Fragment fragment1 = new PackageListingActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment1).commit();
							break;
					}
					resetSelection();
					packageFunctioins.get(x).setBackgroundColor(Color.parseColor("#eae8e8"));
				}
			});
		}
	}

	/**
	 * Builds the reseller section for root users. Rows 4 and 5 pass a fromReseller key and row 7
	 * passes a create key. All three carry empty strings, so what they add is the key itself.
	 */
	public void setResellerFuntions() {

		resellerFunctioins = new ArrayList<LinearLayout>();
		((LinearLayout) findViewById(R.id.llMenuResellerFunctions)).removeAllViews();
		for (int i = 0; i < getResources().getStringArray(R.array.list_menu_reseller_function_name).length; i++) {
			LinearLayout lltemp = (LinearLayout) inflater.inflate(R.layout.list_menu_function, null);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionName))).setText(getResources().getStringArray(R.array.list_menu_reseller_function_name)[i]);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionDescription))).setText(getResources().getStringArray(R.array.list_menu_reseller_function_desc)[i]);

			((LinearLayout) findViewById(R.id.llMenuResellerFunctions)).addView(lltemp);
			resellerFunctioins.add(lltemp);
			lltemp.setTag("" + i);

			lltemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// In this handler toggle runs before the tag is parsed. Neither step depends
					// on the other, so the order makes no difference.
					toggle();
					int x = Integer.parseInt(v.getTag().toString());
					switch (x) {
						case 0:
							Fragment fragment0 = new AccountResellerCreateActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment0).commit();
							break;
						case 1:
							Fragment fragment1 = new ResellerListingActivity();
							Bundle bundle1 = new Bundle();
							bundle1.putBoolean("displaySuspended", false);
							fragment1.setArguments(bundle1);
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment1).commit();
							break;
						case 2:
							Fragment fragment2 = new ResellerListingActivity();
							Bundle bundle2 = new Bundle();
							bundle2.putBoolean("displaySuspended", true);
							fragment2.setArguments(bundle2);
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment2).commit();
							break;
						case 3:
							Fragment fragment3 = new ResellerSearchListingActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment3).commit();
							break;
						// Opens the account search fragment, unlike case 3, which opens the
						// reseller search with no arguments.
						case 4:
							Bundle bundle4 = new Bundle();
							bundle4.putString("fromReseller", "");
							Fragment fragment4 = new AccountSearchListingActivity();
							fragment4.setArguments(bundle4);
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment4).commit();
							break;
						case 5:
							Bundle bundle5 = new Bundle();
							bundle5.putString("fromReseller", "");
							Fragment fragment5 = new ResellerSearchListingActivity();
							fragment5.setArguments(bundle5);
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment5).commit();
							break;
						case 6:
							Fragment fragment6 = new ResellerACLListingActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment6).commit();
							break;
						case 7:
							Fragment fragment7 = new ResellerACLInfoActivity();
							Bundle bundle7 = new Bundle();
							bundle7.putString("create", "");
							fragment7.setArguments(bundle7);
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment7).commit();
							break;
					}
					resetSelection();
					resellerFunctioins.get(x).setBackgroundColor(Color.parseColor("#eae8e8"));
				}
			});
		}
	}

	/**
	 * Builds the DNS section. Unlike the switch-based sections, toggle is called inside each index
	 * check, so a row past index 1 changes neither the drawer nor the content but is still
	 * highlighted.
	 */
	public void setDNSFuntions() {
		dnsFunctioins = new ArrayList<LinearLayout>();
		((LinearLayout) findViewById(R.id.llMenuDNSFunctions)).removeAllViews();
		for (int i = 0; i < getResources().getStringArray(R.array.list_menu_dns_function_name).length; i++) {
			LinearLayout lltemp = (LinearLayout) inflater.inflate(R.layout.list_menu_function, null);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionName))).setText(getResources().getStringArray(R.array.list_menu_dns_function_name)[i]);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionDescription))).setText(getResources().getStringArray(R.array.list_menu_dns_function_desc)[i]);
			((LinearLayout) findViewById(R.id.llMenuDNSFunctions)).addView(lltemp);
			dnsFunctioins.add(lltemp);
			lltemp.setTag("" + i);

			lltemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int x = Integer.parseInt(v.getTag().toString());
					if (x == 0) {
						toggle();
						Fragment fragment = new AddDNSZoneActivity();
						fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
					}
					if (x == 1) {
						toggle();
						Fragment fragment = new DNSZoneListingActivity();
						fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
					}
					resetSelection();
					dnsFunctioins.get(x).setBackgroundColor(Color.parseColor("#eae8e8"));
				}
			});
		}
	}

	/**
	 * Builds the server-admin section for root users. A row whose name contains "access", ignoring
	 * case, is shown or hidden by comparing the server version with "11.32". That test reads the
	 * label text, so renaming a string changes which row is gated. The click switch maps indices 0
	 * to 7 to fragments, so the name array order must match it.
	 */
	public void setServerAdminFuntions() {
		serverAdminFunctioins = new ArrayList<LinearLayout>();
		((LinearLayout) findViewById(R.id.llMenuServerAdminFunctions)).removeAllViews();
		for (int i = 0; i < getResources().getStringArray(R.array.list_menu_server_admin_function_name).length; i++) {
			LinearLayout lltemp = (LinearLayout) inflater.inflate(R.layout.list_menu_function, null);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionName))).setText(getResources().getStringArray(R.array.list_menu_server_admin_function_name)[i]);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionDescription))).setText(getResources().getStringArray(R.array.list_menu_server_admin_function_desc)[i]);
			((LinearLayout) findViewById(R.id.llMenuServerAdminFunctions)).addView(lltemp);
			serverAdminFunctioins.add(lltemp);

			// Computed for every row, though only rows matched by name use it: -1 hides the row, 1
			// shows it, and any other result keeps the inflated visibility.
			int ver = Util.compareVersions(Config.version, "11.32");
			if (getResources().getStringArray(R.array.list_menu_server_admin_function_name)[i].toLowerCase().contains("access")) {
				if (ver == -1) {
					lltemp.setVisibility(View.GONE);
				} else if (ver == 1) {
					lltemp.setVisibility(View.VISIBLE);
				}
			}

			// The tag is set after the gating, but a hidden row keeps its index, so positions in
			// the list and the switch cases stay aligned.
			lltemp.setTag("" + i);
			lltemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: the row tagged "3" opens ServerAdminAccessHashActivity, which is
					// the row the "access" name check can hide.
					int x = Integer.parseInt(v.getTag().toString());
					toggle();
					switch (x) {
						case 0:
							Fragment fragment0 = new ServicePasswordStrengthActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment0).commit();
							break;
						case 1:
							Fragment fragment1 = new ServerAdminSetHostnameActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment1).commit();
							break;
						case 2:
							Fragment fragment2 = new ServerAdminSetResolverActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment2).commit();
							break;
						case 3:
							Fragment fragment3 = new ServerAdminAccessHashActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment3).commit();
							break;
						case 4:
							Fragment fragment4 = new ServerCPanelUpdateActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment4).commit();
							break;
						case 5:
							Fragment fragment5 = new BackgroundProcessKillerActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment5).commit();
							break;
						case 6:
							Fragment fragment6 = new ServerFetchEmailListingActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment6).commit();
							break;
						case 7:
							Fragment fragment7 = new NotificationEmailActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment7).commit();
							break;
					}
					resetSelection();
					serverAdminFunctioins.get(x).setBackgroundColor(Color.parseColor("#eae8e8"));
				}
			});
		}
	}

	/**
	 * Builds the reboot section, whose two rows both open ServerAdminRebootActivity. Row 0 passes
	 * arguments holding a forceFull key and row 1 passes an empty Bundle; that is the only
	 * difference between the two actions.
	 */
	public void setServerRebootFuntions() {
		serverRebootFunctioins = new ArrayList<LinearLayout>();
		((LinearLayout) findViewById(R.id.llMenuServerRebootFunctions)).removeAllViews();
		for (int i = 0; i < getResources().getStringArray(R.array.list_menu_reboot_server_function_name).length; i++) {
			LinearLayout lltemp = (LinearLayout) inflater.inflate(R.layout.list_menu_function, null);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionName))).setText(getResources().getStringArray(R.array.list_menu_reboot_server_function_name)[i]);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionDescription))).setText(getResources().getStringArray(R.array.list_menu_reboot_server_function_desc)[i]);
			((LinearLayout) findViewById(R.id.llMenuServerRebootFunctions)).addView(lltemp);
			serverRebootFunctioins.add(lltemp);
			lltemp.setTag("" + i);

			lltemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int x = Integer.parseInt(v.getTag().toString());
					if (x == 0) {
						toggle();
						Fragment fragment = new ServerAdminRebootActivity();
						Bundle bundle = new Bundle();
						bundle.putString("forceFull", "");
						fragment.setArguments(bundle);
						fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
					}
					if (x == 1) {
						toggle();
						Fragment fragment = new ServerAdminRebootActivity();
						Bundle bundle = new Bundle();
						// An empty Bundle is still set, so the fragment receives non-null
						// arguments that simply lack forceFull.
						fragment.setArguments(bundle);
						fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
					}
					resetSelection();
					serverRebootFunctioins.get(x).setBackgroundColor(Color.parseColor("#eae8e8"));
				}
			});
		}
	}

	/**
	 * Builds the service section. As in the server-admin section, a row is version gated by its
	 * label: a name containing "password" is hidden when the comparison with "11.32" gives -1 and
	 * shown when it gives 1. Clicks use separate if checks, so only indices 0 to 2 toggle the
	 * drawer and change the content.
	 */
	public void setServiceFuntions() {
		serviceFunctioins = new ArrayList<LinearLayout>();
		((LinearLayout) findViewById(R.id.llMenuServiceFunctions)).removeAllViews();
		for (int i = 0; i < getResources().getStringArray(R.array.list_menu_service_function_name).length; i++) {
			LinearLayout lltemp = (LinearLayout) inflater.inflate(R.layout.list_menu_function, null);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionName))).setText(getResources().getStringArray(R.array.list_menu_service_function_name)[i]);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionDescription))).setText(getResources().getStringArray(R.array.list_menu_service_function_desc)[i]);
			((LinearLayout) findViewById(R.id.llMenuServiceFunctions)).addView(lltemp);

			serviceFunctioins.add(lltemp);
			int ver = Util.compareVersions(Config.version, "11.32");
			if (getResources().getStringArray(R.array.list_menu_service_function_name)[i].toLowerCase().contains("password")) {
				if (ver == -1) {
					lltemp.setVisibility(View.GONE);
				} else if (ver == 1) {
					lltemp.setVisibility(View.VISIBLE);
				}
			}
			lltemp.setTag("" + i);
			lltemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int x = Integer.parseInt(v.getTag().toString());
					if (x == 0) {
						toggle();
						Fragment fragment = new ServiceStatusListingActivity();
						fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
					}

					if (x == 1) {
						toggle();
						Fragment fragment = new RestartServiceListingActivity();
						fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
					}

					if (x == 2) {
						toggle();
						Fragment fragment = new ServiceConfigureListingActivity();
						fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
					}
					resetSelection();
					serviceFunctioins.get(x).setBackgroundColor(Color.parseColor("#eae8e8"));
				}
			});
		}
	}

	/**
	 * Builds the IP section for root users. Case 2 opens ResellerListingForIPActivity with
	 * displaySuspended false; the other two cases pass no arguments.
	 */
	public void setIPFuntions() {

		IPFunctioins = new ArrayList<LinearLayout>();
		((LinearLayout) findViewById(R.id.llMenuIPFunctions)).removeAllViews();
		for (int i = 0; i < getResources().getStringArray(R.array.list_menu_ip_function_name).length; i++) {
			LinearLayout lltemp = (LinearLayout) inflater.inflate(R.layout.list_menu_function, null);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionName))).setText(getResources().getStringArray(R.array.list_menu_ip_function_name)[i]);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionDescription))).setText(getResources().getStringArray(R.array.list_menu_ip_function_desc)[i]);

			((LinearLayout) findViewById(R.id.llMenuIPFunctions)).addView(lltemp);
			IPFunctioins.add(lltemp);
			lltemp.setTag("" + i);
			lltemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int x = Integer.parseInt(v.getTag().toString());
					toggle();
					switch (x) {
						case 0:
							Fragment fragment1 = new ServerAdminIPListingActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment1).commit();
							break;
						case 1:
							Fragment fragment2 = new ServerAdminAddIPsActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment2).commit();
							break;
						case 2:
							Fragment fragment3 = new ResellerListingForIPActivity();
							Bundle bundle3 = new Bundle();
							bundle3.putBoolean("displaySuspended", false);
							fragment3.setArguments(bundle3);
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment3).commit();
							break;
					}

					resetSelection();
					IPFunctioins.get(x).setBackgroundColor(Color.parseColor("#eae8e8"));
				}
			});
		}
	}

	/**
	 * Builds the backup section. Only index 0 has an action, opening AccountBackupListingActivity;
	 * any other row is only toggled, reset and highlighted.
	 */
	public void setBackupRestoreFuntions() {

		BackupRestoreFunctioins = new ArrayList<LinearLayout>();
		((LinearLayout) findViewById(R.id.llMenuBackupRestoreFunctions)).removeAllViews();
		for (int i = 0; i < getResources().getStringArray(R.array.list_menu_backup_restore_function_name).length; i++) {
			LinearLayout lltemp = (LinearLayout) inflater.inflate(R.layout.list_menu_function, null);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionName))).setText(getResources().getStringArray(R.array.list_menu_backup_restore_function_name)[i]);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionDescription))).setText(getResources().getStringArray(R.array.list_menu_backup_restore_function_desc)[i]);

			((LinearLayout) findViewById(R.id.llMenuBackupRestoreFunctions)).addView(lltemp);
			BackupRestoreFunctioins.add(lltemp);
			lltemp.setTag("" + i);
			lltemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int x = Integer.parseInt(v.getTag().toString());
					toggle();
					switch (x) {
						case 0:
							Fragment fragment1 = new AccountBackupListingActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment1).commit();
							break;
					}
					resetSelection();
					BackupRestoreFunctioins.get(x).setBackgroundColor(Color.parseColor("#eae8e8"));

				}
			});
		}
	}

	/**
	 * Builds the reports section: index 0 opens ReportDiskUsageListingActivity and index 1 opens
	 * ReportShowBWListingActivity.
	 */
	public void setReportFuntions() {

		report = new ArrayList<LinearLayout>();
		((LinearLayout) findViewById(R.id.llMenuReportFunctions)).removeAllViews();
		for (int i = 0; i < getResources().getStringArray(R.array.list_menu_report_function_name).length; i++) {
			LinearLayout lltemp = (LinearLayout) inflater.inflate(R.layout.list_menu_function, null);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionName))).setText(getResources().getStringArray(R.array.list_menu_report_function_name)[i]);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionDescription))).setText(getResources().getStringArray(R.array.list_menu_report_function_desc)[i]);

			((LinearLayout) findViewById(R.id.llMenuReportFunctions)).addView(lltemp);
			// The field is named report, but it follows the same index-equals-tag rule as the
			// other row lists.
			report.add(lltemp);
			lltemp.setTag("" + i);
			lltemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int x = Integer.parseInt(v.getTag().toString());
					toggle();
					switch (x) {
						case 0:
							Fragment fragment1 = new ReportDiskUsageListingActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment1).commit();
							break;
						case 1:
							Fragment fragment2 = new ReportShowBWListingActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment2).commit();
							break;
					}
					resetSelection();
					report.get(x).setBackgroundColor(Color.parseColor("#eae8e8"));
				}
			});
		}
	}

	/**
	 * Builds the firewall section, with one mapped action at index 0. onHideFirewall can later
	 * change the visibility of the whole section container.
	 */
	public void setFirewallFuntions() {
		FirewallFunctions = new ArrayList<LinearLayout>();
		((LinearLayout) findViewById(R.id.llMenuFirewallFunctions)).removeAllViews();
		for (int i = 0; i < getResources().getStringArray(R.array.list_menu_firewall_function_name).length; i++) {
			LinearLayout lltemp = (LinearLayout) inflater.inflate(R.layout.list_menu_function, null);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionName))).setText(getResources().getStringArray(R.array.list_menu_firewall_function_name)[i]);
			((TextView) (lltemp.findViewById(R.id.txtListMenuFunctionDescription))).setText(getResources().getStringArray(R.array.list_menu_firewall_function_desc)[i]);

			((LinearLayout) findViewById(R.id.llMenuFirewallFunctions)).addView(lltemp);
			FirewallFunctions.add(lltemp);
			lltemp.setTag("" + i);
			lltemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int x = Integer.parseInt(v.getTag().toString());
					toggle();
					switch (x) {
						case 0:
							Fragment fragment = new FirewallConfigActivity();
							fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
							break;
					}
					resetSelection();
					FirewallFunctions.get(x).setBackgroundColor(Color.parseColor("#eae8e8"));
				}
			});
		}
	}

	/**
	 * Restores the background colour of every menu row and empties the back stack. The account,
	 * package and DNS lists exist for every user, but the others are only built for root, so they
	 * are touched only under Config.isRoot. Called on every menu click, by loadHomeScreenInfo and
	 * by the back key when the stack reads empty.
	 */
	void resetSelection() {
		for (int i = 0; i < accountFunctions.size(); i++) {
			accountFunctions.get(i).setBackgroundColor(getResources().getColor(R.color.background));
		}

		for (int i = 0; i < packageFunctioins.size(); i++) {
			packageFunctioins.get(i).setBackgroundColor(getResources().getColor(R.color.background));
		}

		for (int i = 0; i < dnsFunctioins.size(); i++) {
			dnsFunctioins.get(i).setBackgroundColor(getResources().getColor(R.color.background));
		}

		if (Config.isRoot) {
			for (int i = 0; i < resellerFunctioins.size(); i++) {
				resellerFunctioins.get(i).setBackgroundColor(getResources().getColor(R.color.background));
			}
			for (int i = 0; i < serverAdminFunctioins.size(); i++) {
				serverAdminFunctioins.get(i).setBackgroundColor(getResources().getColor(R.color.background));
			}
			for (int i = 0; i < serverRebootFunctioins.size(); i++) {
				serverRebootFunctioins.get(i).setBackgroundColor(getResources().getColor(R.color.background));
			}
			for (int i = 0; i < serviceFunctioins.size(); i++) {
				serviceFunctioins.get(i).setBackgroundColor(getResources().getColor(R.color.background));
			}
			for (int i = 0; i < IPFunctioins.size(); i++) {
				IPFunctioins.get(i).setBackgroundColor(getResources().getColor(R.color.background));
			}
			for (int i = 0; i < BackupRestoreFunctioins.size(); i++) {
				BackupRestoreFunctioins.get(i).setBackgroundColor(getResources().getColor(R.color.background));
			}
			for (int i = 0; i < report.size(); i++) {
				report.get(i).setBackgroundColor(getResources().getColor(R.color.background));
			}
			for (int i = 0; i < FirewallFunctions.size(); i++) {
				FirewallFunctions.get(i).setBackgroundColor(getResources().getColor(R.color.background));
			}
		}
		// popBackStack only queues a pop, so the count does not change during this loop. The loop
		// therefore queues one pop per entry present at the start: with 3 entries it runs three
		// times, and all three are removed once the queue executes.
		for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
			fragmentManager.popBackStack();
		}
	}

	/**
	 * Logout: blanks the static hostname and load fields on ServerHomeInfoActivity, which being
	 * static outlive this activity, then finishes the activity.
	 */
	public void onClickLogout(View v) {
		ServerHomeInfoActivity.Hostname = "";
		ServerHomeInfoActivity.serverLoad1 = "";
		ServerHomeInfoActivity.serverLoad5 = "";
		ServerHomeInfoActivity.serverLoad15 = "";
		finish();
	}

	/**
	 * Back key, split by device type. On phones an open drawer is closed and nothing else happens.
	 * Otherwise a ResellerAccountCreateActivity in the frame gets the key through its onKeyDown,
	 * skipping the default handling. Failing both, one back stack entry is popped; if the count
	 * then reads zero, the home fragment is restored, highlights and the stack are reset, and
	 * toggle runs. super.onBackPressed is never called, so this handler itself never finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {

		if (!Config.isTablet) {
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				toggle();
			} else {
				// instanceof is false for null, so an empty frame skips straight to the pop.
				if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ResellerAccountCreateActivity) {
					ResellerAccountCreateActivity fragmentA = (ResellerAccountCreateActivity) getSupportFragmentManager().findFragmentById(R.id.content_frame);
					if (fragmentA != null) {
						fragmentA.onKeyDown(KeyEvent.KEYCODE_BACK);
						return;
					}
				}

				// Pops at most one entry; on an empty stack the queued pop does nothing.
				fragmentManager.popBackStack();
				if (fragmentManager.getBackStackEntryCount() == 0) {
					if (!Config.isTablet) {
						// The drawer was found closed above, so toggle here opens it and shows the
						// menu alongside the home fragment.
						if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
							fragmentManager.beginTransaction().replace(R.id.content_frame, homeFragment).commit();
							resetSelection();
							toggle();
						}
					} else {
						fragmentManager.beginTransaction().replace(R.id.content_frame, homeFragment).commit();
						resetSelection();
						toggle();
					}

				}
			}
		} else {
			// Tablets have no drawer, so the same steps run without the drawer check, and toggle
			// then only hides the keyboard.
			if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ResellerAccountCreateActivity) {
				ResellerAccountCreateActivity fragmentA = (ResellerAccountCreateActivity) getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (fragmentA != null) {
					fragmentA.onKeyDown(KeyEvent.KEYCODE_BACK);
					return;
				}
			}

			fragmentManager.popBackStack();
			if (fragmentManager.getBackStackEntryCount() == 0) {
				if (!Config.isTablet) {
					if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
						fragmentManager.beginTransaction().replace(R.id.content_frame, homeFragment).commit();
						resetSelection();
						toggle();
					}
				} else {
					fragmentManager.beginTransaction().replace(R.id.content_frame, homeFragment).commit();
					resetSelection();
					toggle();
				}

			}
		}
	}

	/**
	 * Asks a DNSDumpZoneListingActivity in the content frame to refill its list. When the frame
	 * holds any other fragment, or none, the call does nothing. The methods below follow the same
	 * check-then-call pattern for their own fragment types.
	 */
	public void onUpdateDNSDumpZoneList() {
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DNSDumpZoneListingActivity) {
			DNSDumpZoneListingActivity fragmentA = (DNSDumpZoneListingActivity) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragmentA != null) {
				fragmentA.fillDNSList();
				return;
			}
		}
	}

	/**
	 * Refreshes the zone list through fillDNSList when DNSZoneListingActivity is the fragment
	 * shown.
	 */
	public void onUpdateDNSList() {
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DNSZoneListingActivity) {
			DNSZoneListingActivity fragmentA = (DNSZoneListingActivity) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragmentA != null) {
				fragmentA.fillDNSList();
				return;
			}
		}
	}

	/**
	 * Reloads the package listing with fillList(true), only when it is the current fragment.
	 */
	public void onUpdatePackageListing() {
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PackageListingActivity) {
			PackageListingActivity fragmentA = (PackageListingActivity) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragmentA != null) {
				fragmentA.fillList(true);
				return;
			}
		}
	}

	/**
	 * Unlike the other update methods, it calls onClose on a visible PackageDetailInforActivity
	 * instead of reloading data.
	 */
	public void onUpdatePackageDetail() {
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PackageDetailInforActivity) {
			PackageDetailInforActivity fragmentA = (PackageDetailInforActivity) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragmentA != null) {
				fragmentA.onClose();
				return;
			}
		}
	}

	/**
	 * Reloads the account listing with fillList(true), only when it is the current fragment.
	 */
	public void onUpdateAccountListing() {
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AccountListingActivity) {
			AccountListingActivity fragmentA = (AccountListingActivity) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragmentA != null) {
				fragmentA.fillList(true);
				return;
			}
		}
	}

	/**
	 * Calls fillListAccount(true) on a visible ResellerListingActivity.
	 */
	public void onUpdateResellerAccountListing() {
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ResellerListingActivity) {
			ResellerListingActivity fragmentA = (ResellerListingActivity) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragmentA != null) {
				fragmentA.fillListAccount(true);
				return;
			}
		}
	}

	/**
	 * Reloads the ACL entries through fillACLList when ResellerACLListingActivity is shown.
	 */
	public void onUpdateACLListing() {
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ResellerACLListingActivity) {
			ResellerACLListingActivity fragmentA = (ResellerACLListingActivity) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragmentA != null) {
				fragmentA.fillACLList();
				return;
			}
		}
	}

	/**
	 * Used by the home button. It clears the highlights and queues pops of the whole back stack
	 * before the shared home fragment replaces the content.
	 */
	public void loadHomeScreenInfo() {
		resetSelection();
		fragmentManager.beginTransaction().replace(R.id.content_frame, homeFragment).commit();
	}

	/**
	 * Refills the IP list through fillIPList when ServerAdminIPListingActivity is shown.
	 */
	public void onUpdateIPList() {
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ServerAdminIPListingActivity) {
			ServerAdminIPListingActivity fragmentA = (ServerAdminIPListingActivity) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragmentA != null) {
				fragmentA.fillIPList();
				return;
			}
		}
	}

	/**
	 * Reloads the service configuration list when ServiceConfigureListingActivity is shown.
	 */
	public void onUpdateServiceListing() {
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ServiceConfigureListingActivity) {
			ServiceConfigureListingActivity fragmentA = (ServiceConfigureListingActivity) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragmentA != null) {
				fragmentA.fillServiceList();
				return;
			}
		}
	}

	/**
	 * Refills the email list when EmailListingActivity is the fragment in the frame.
	 */
	public void onEmailAccountListing() {
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EmailListingActivity) {
			EmailListingActivity fragmentA = (EmailListingActivity) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragmentA != null) {
				fragmentA.fillList();
				return;
			}
		}
	}

	/**
	 * Sets the visibility of the firewall section container directly, so the value should be
	 * View.VISIBLE, View.INVISIBLE or View.GONE. The FirewallFunctions rows and their highlights
	 * are left untouched.
	 */
	public void onHideFirewall(int visibility) {
		((LinearLayout) findViewById(R.id.llFragFirewallFunction)).setVisibility(visibility);
	}
}

/*
 * Shows one hosting account taken from the static acct field and offers the actions open to it
 * through the options menu. onCreateView fills the text views from acct and then starts LoadData.
 * The handler for that request starts LoadBandwidthAllowed, and the bandwidth handler fills the
 * bandwidth views and closes the shared progress dialog. Each server call runs
 * WebServiceRequest.postDataWithoutParam on a new thread, stores any text to show in respMsg or
 * respBand, and posts a code to a Handler. Actions that change the account set updateAccountList
 * and pop the back stack, so onDetach asks the host activity to refresh its account list.
 */
package com.obrevel.whmapp.AccountFuncations;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.AccountFuncations.dialogs.AccountChangeOwnerDialog;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountEditBandwidthLimitDialog;
import com.obrevel.whmapp.AccountFuncations.model.Acct;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.emails.EmailListingActivity;
import com.obrevel.whmapp.cpanel.emailsforwarder.EmailForwarderActivity;
import com.obrevel.whmapp.cpanel.parkdomain.ParkDomainListingActivity;
import com.obrevel.whmapp.dns.DNSDumpZoneListingActivity;
import com.obrevel.whmapp.dns.DNSZoneListingActivity;
import com.obrevel.whmapp.resellerfunctions.ResellerAccountCreateActivity;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * acct must be assigned before this fragment creates its view, because onCreateView, the menu and
 * every request read it without a null check. Being static, it is shared by every instance of the
 * fragment.
 */
public class AccountInfoActivity extends Fragment {
	TextView txtUserName, txtPlan, txtTheme, txtMaxPop, txtMaxLst, txtMaxAddon, txtMaxSub, txtDomain, txtMaxSQL,
			txtMaxFTP, txtSuspendReason, txtUnix, txtDiskUsed, txtMaxParked, txtEmail, txtDisklimit;
	/**
	 * Public, unlike the other views, so code outside this class can reach them; txtIPAddress is
	 * also overwritten with the ip from the domain data response.
	 */
	public TextView txtOwner, txtIPAddress;
	TextView txtServerName, txtDocRoot, txtHomeDir;
	TextView txtBandAllowed, txtBandUsage;
	View rootView;
	public static int UPDATE_LIST = 511;

	Context mContext;
	public static Acct acct;

	/**
	 * One progress dialog serves every request: each request sets its own message before show, and
	 * the matching response handler dismisses it.
	 */
	ProgressDialog pd;
	/**
	 * Written by a worker thread just before it posts a message and read by the handler that
	 * receives it. respMsg holds either an error text or, for LoadData, the whole success
	 * response.
	 */
	String respMsg, respBand;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_account_infor, container, false);
		mContext = getActivity();
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// invoked.
		setHasOptionsMenu(true);
		// Created here, before LoadData runs at the end of this method, because every request
		// shows it and every handler except handDomainData dismisses it.
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		txtUserName = (TextView) rootView.findViewById(R.id.txtAccountInfoUser);
		txtPlan = (TextView) rootView.findViewById(R.id.txtAccountInfoPlan);
		txtTheme = (TextView) rootView.findViewById(R.id.txtAccountInfoTheme);
		txtMaxPop = (TextView) rootView.findViewById(R.id.txtAccountInfoMaxpop);
		txtMaxLst = (TextView) rootView.findViewById(R.id.txtAccountInfoMaxlst);
		txtMaxAddon = (TextView) rootView.findViewById(R.id.txtAccountInfoMaxAddon);
		txtMaxSub = (TextView) rootView.findViewById(R.id.txtAccountInfoMaxSub);
		txtDomain = (TextView) rootView.findViewById(R.id.txtAccountInfoDomain);
		txtMaxSQL = (TextView) rootView.findViewById(R.id.txtAccountInfoMaxSQL);
		txtMaxFTP = (TextView) rootView.findViewById(R.id.txtAccountInfoMaxFTP);
		txtSuspendReason = (TextView) rootView.findViewById(R.id.txtAccountInfoSuspendReason);
		txtUnix = (TextView) rootView.findViewById(R.id.txtAccountInfoUnixStartDate);
		txtDiskUsed = (TextView) rootView.findViewById(R.id.txtAccountInfoDiskUsage);
		txtMaxParked = (TextView) rootView.findViewById(R.id.txtAccountInfoMaxParked);
		txtEmail = (TextView) rootView.findViewById(R.id.txtAccountInfoEmail);
		txtDisklimit = (TextView) rootView.findViewById(R.id.txtAccountInfoDiskLimit);
		txtOwner = (TextView) rootView.findViewById(R.id.txtAccountInfoOwner);
		// Domain data
		txtServerName = (TextView) rootView.findViewById(R.id.txtAccountUserDomainServerName);
		txtIPAddress = (TextView) rootView.findViewById(R.id.txtAccountUserDomainIPAddress);
		txtHomeDir = (TextView) rootView.findViewById(R.id.txtAccountUserDomainHomeDir);
		txtDocRoot = (TextView) rootView.findViewById(R.id.txtAccountUserDomainDocumentRoot);
		txtBandAllowed = (TextView) rootView.findViewById(R.id.txtAccountInfoBandwidthAllowed);
		txtBandUsage = (TextView) rootView.findViewById(R.id.txtAccountInfoBandwidthUsage);
		// data
		txtUserName.setText(acct.getUser());
		txtPlan.setText(acct.getPlan());
		txtTheme.setText(acct.getTheme());
		txtMaxPop.setText(acct.getMaxpop());
		txtMaxLst.setText(acct.getMaxlst());
		txtMaxAddon.setText(acct.getMaxaddons());
		txtMaxSub.setText(acct.getMaxsub());
		txtDomain.setText(acct.getDomain());
		txtMaxSQL.setText(acct.getMaxsql());
		txtMaxFTP.setText(acct.getMaxftp());
		txtSuspendReason.setText(acct.getSuspendrason());
		// Only the exact string "0" counts as active. Any other value, including "1", shows the
		// suspension reason row and labels the account Inactive.
		if (acct.getSuspended().equals("0")) {
			// active account
			((LinearLayout) rootView.findViewById(R.id.llAccountInfoSuspend)).setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.txtAccountInfoStatus)).setText("Active");

		} else {
			// suspended account
			((LinearLayout) rootView.findViewById(R.id.llAccountInfoSuspend)).setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.txtAccountInfoStatus)).setText("Inactive");

		}
		txtUnix.setText(acct.getUnix_startdate());
		// Every M is stripped before the unit is added, so a stored value of 250M is shown as 250
		// MB.
		txtDiskUsed.setText(acct.getDiskused().replace("M", "") + " MB");
		txtMaxParked.setText(acct.getMaxparked());
		txtEmail.setText(acct.getEmail());
		// An unlimited limit is shown exactly as received. Any other value gets the same M
		// stripping, so 1000M becomes 1000 MB.
		if (acct.getDisklimit().contains("unlimited")) {
			txtDisklimit.setText(acct.getDisklimit());
		} else {
			txtDisklimit.setText(acct.getDisklimit().replace("M", "") + " MB");
		}
		// The owner is the last field copied from acct. LoadData starts only after every view is
		// looked up, because its handlers write into txtDocRoot, txtHomeDir, txtIPAddress and the
		// bandwidth views.
		txtOwner.setText(acct.getOwner());

		// Load data
		LoadData();
		return rootView;
	}

	// Menu options
	final int MENU_EDIT_ACCOUNT = 11123, MENU_CHANGE_PASSWORD = 83, MENU_EDIT_QUOTA = 1123,
			MENU_LIMIT_BANDWITDH_USAGE = 2123, MENU_SUSPEND_ACCOUNT = 3123, MENU_TERMINATE = 4123,
			MENU_UPGRADE_ACCOUNT = 5123, MENU_CHANGE_SITE_ADDRESS = 8123, MENU_UNSUSPEND_ACCOUNT = 9123,
			MENU_ADD_USER_PRIVILEGES = 10123, MENU_CHANGE_OWNER = 13123, MENU_FORCE_PWD_CHANGE = 14123,
			MENU_EMAIL_ACCOUNTS = 301321235, MENU_VIEW_DNS_ZONE = 3015, MENU_CPANEL_PARKDOMAIN = 15557,
			MENU_CPANEL_EMAIL_FORWARDER = 1567842;

	/**
	 * The MENU_ constants declared just above are the item IDs that onOptionsItemSelected matches,
	 * and they are all distinct. The menu is rebuilt from acct's suspended flag, the fromReseller
	 * argument, Config.isRoot and the server version.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		// Branches on the first character of the suspended flag. A value starting with neither 0
		// nor 1 leaves the menu empty after the clear above, and an empty string would make charAt
		// throw.
		switch (acct.getSuspended().charAt(0)) {
		case '0':
			// non suspended account
			if (getArguments() != null && getArguments().containsKey("fromReseller")) {
				// opened from the reseller list: only offer reseller privileges
				if(Config.isRoot)
				menu.add(Menu.NONE, MENU_ADD_USER_PRIVILEGES, 11, "Add Reseller Privileges");
			} else {
				// The third argument is the sort order. The three cPanel entries share order 0, so
				// they come first in the order they are added, and later items sharing an order
				// value also keep their insertion order.
				menu.add(Menu.NONE, MENU_EMAIL_ACCOUNTS, 0, "Manage Email Address");
				menu.add(Menu.NONE, MENU_CPANEL_EMAIL_FORWARDER, 0, "Manage Email Forwarder");
				menu.add(Menu.NONE, MENU_CPANEL_PARKDOMAIN, 0, "Manage Parked Domain");

				menu.add(Menu.NONE, MENU_EDIT_ACCOUNT, 1, "Modify Account");
				menu.add(Menu.NONE, MENU_UPGRADE_ACCOUNT, 2, "Upgrade or Downgrade");
				menu.add(Menu.NONE, MENU_CHANGE_PASSWORD, 4, "Change Password");

				// Both root-only blocks read the static Config.isRoot flag, so a reseller never
				// sees the IP change, owner change or reseller privilege entries.
				if (Config.isRoot) {
					menu.add(Menu.NONE, MENU_CHANGE_SITE_ADDRESS, 6, "Change IP address");
				}

				
				// Force Password Change is offered only when Util.compareVersions returns 1 for
				// the configured server version compared with 11.38.
				if (Util.compareVersions(Config.version, "11.38") == 1) {
					menu.add(Menu.NONE, MENU_FORCE_PWD_CHANGE, 5, "Force Password Change");
				}

				menu.add(Menu.NONE, MENU_EDIT_QUOTA, 7, "Edit Quota");
				menu.add(Menu.NONE, MENU_LIMIT_BANDWITDH_USAGE, 8, "Limit Bandwitdh Usage");
				menu.add(Menu.NONE, MENU_VIEW_DNS_ZONE, 8, "View/Edit DNS Zone");

				menu.add(Menu.NONE, MENU_SUSPEND_ACCOUNT, 9, "Suspend Account");
				menu.add(Menu.NONE, MENU_TERMINATE, 10, "Terminate");

				if (Config.isRoot) {
					menu.add(Menu.NONE, MENU_ADD_USER_PRIVILEGES, 10, "Add Reseller Privileges");
					menu.add(Menu.NONE, MENU_CHANGE_OWNER, 1, "Change Account Owner");
				}
			}
			break;

		case '1':
			// suspended account
			menu.add(Menu.NONE, MENU_UNSUSPEND_ACCOUNT, 0, "Unsuspend Account");
			// A suspended account gets only these two actions, whatever the fromReseller argument
			// or the root flag says.
			menu.add(Menu.NONE, MENU_TERMINATE, 1, "Terminate");
			break;
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Public entry point that marks the account list as stale and closes this screen; once the pop
	 * detaches the fragment, onDetach asks the host activity to refresh.
	 */
	public void onUpdateList() {
		updateAccountList = true;
		getFragmentManager().popBackStack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every screen opened here is added on top of content_frame rather than replacing it. This
		// fragment stays underneath and is shown again when the user goes back.
		switch (item.getItemId()) {
		case MENU_CHANGE_PASSWORD:
			Fragment fragment1 = new AccountChangePasswordActivity();
			Bundle i1 = new Bundle();
			i1.putString("userName", acct.getUser());
			fragment1.setArguments(i1);
			getFragmentManager().beginTransaction().add(R.id.content_frame, fragment1)
					.addToBackStack(AccountChangePasswordActivity.class.getCanonicalName()).commit();
			break;

		case MENU_EDIT_QUOTA:
			// The quota dialog receives this fragment and the raw disk limit string, for example
			// 1000M or unlimited, rather than the formatted text shown on screen.
			AccountEditQuotaDialog accEDailog = new AccountEditQuotaDialog(this, acct.getUser(), acct.getDisklimit());
			accEDailog.show();
			break;

		case MENU_LIMIT_BANDWITDH_USAGE:
			AccountEditBandwidthLimitDialog accBLDialog = new AccountEditBandwidthLimitDialog(mContext, acct.getUser(),
					"0");
			accBLDialog.show();
			break;

		case MENU_VIEW_DNS_ZONE:
			Fragment zoneFrag = new DNSDumpZoneListingActivity();
			Bundle i21 = new Bundle();
			i21.putString("domain", acct.getDomain());
			i21.putString("fromAccounts", "");
			zoneFrag.setArguments(i21);
			getFragmentManager().beginTransaction().add(R.id.content_frame, zoneFrag)
					.addToBackStack(DNSZoneListingActivity.class.getCanonicalName()).commit();
			break;

		case MENU_SUSPEND_ACCOUNT:
			// The suspend, upgrade, site IP and edit screens take this fragment as a constructor
			// argument in addition to any Bundle arguments.
			Fragment fragment2 = new SuspendAccountActivity(AccountInfoActivity.this);
			Bundle i2 = new Bundle();
			i2.putString("userName", acct.getUser());
			fragment2.setArguments(i2);
			getFragmentManager().beginTransaction().add(R.id.content_frame, fragment2)
					.addToBackStack(SuspendAccountActivity.class.getCanonicalName()).commit();
			break;

		case MENU_UNSUSPEND_ACCOUNT:
			// Root unsuspends directly. A reseller sees an informational dialog instead when acct
			// reports the account as locked, and otherwise unsuspends in the same way.
			if (Config.isRoot) {
				unSuspendAccount(acct.getUser());
			} else {
				if (acct.isLocked()) {
					AlertDialog.Builder build = new AlertDialog.Builder(mContext);
					build.setTitle("Unsuspend Account");
					build.setMessage("You cannot unsuspend this account as it was locked by server admin.");
					build.setPositiveButton("ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					build.create().show();
				} else {
					unSuspendAccount(acct.getUser());
				}
			}
			break;

		case MENU_TERMINATE:
			AlertDialog.Builder build = new AlertDialog.Builder(mContext);
			build.setTitle("Terminate Account");
			build.setMessage("Are you sure?");
			// Nothing is sent to the server until the user confirms with Yes; No only closes the
			// dialog.
			build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					TerminateAccount();
				}
			});

			build.setNegativeButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			build.create().show();
			break;

		case MENU_CHANGE_OWNER:
			AccountChangeOwnerDialog chngOwnerDialog = new AccountChangeOwnerDialog(mContext, acct.getUser(),
					acct.getDomain(), acct.getOwner(), this);
			chngOwnerDialog.show();
			break;

		case MENU_UPGRADE_ACCOUNT:
			Fragment fragment3 = new AccountUpgradeDowngradeActivity(this);
			Bundle i3 = new Bundle();
			i3.putString("userName", acct.getUser());
			i3.putString("packageName", acct.getPlan());
			fragment3.setArguments(i3);
			getFragmentManager().beginTransaction().add(R.id.content_frame, fragment3)
					.addToBackStack(AccountUpgradeDowngradeActivity.class.getCanonicalName()).commit();
			break;

		case MENU_ADD_USER_PRIVILEGES:
				// Reuses the reseller creation screen for an existing user, passing empty email
				// and className values along with the user name.
				Fragment fragment4 = new ResellerAccountCreateActivity();
				Bundle i4 = new Bundle();
				i4.putString("userName", acct.getUser());
				i4.putString("email", "");
				i4.putString("className", "");
				fragment4.setArguments(i4);
				getFragmentManager().beginTransaction().add(R.id.content_frame, fragment4)
						.addToBackStack(ResellerAccountCreateActivity.class.getCanonicalName()).commit();
			break;

		case MENU_CHANGE_SITE_ADDRESS:
			Fragment fragment5 = new AccountChangeSiteIPActivity(this);
			Bundle i5 = new Bundle();
			i5.putString("userName", acct.getUser());
			i5.putString("domain", acct.getDomain());
			i5.putString("ip", acct.getIp());
			fragment5.setArguments(i5);
			getFragmentManager().beginTransaction().add(R.id.content_frame, fragment5)
					.addToBackStack(AccountChangeSiteIPActivity.class.getCanonicalName()).commit();
			break;
		case MENU_FORCE_PWD_CHANGE:
			ForcePassChange(acct.getUser());
			break;
		case MENU_CPANEL_PARKDOMAIN:
			// Park domain listing
			Fragment fPark = new ParkDomainListingActivity();
			Bundle iPark = new Bundle();
			iPark.putString("userName", acct.getUser());
			iPark.putString("domain", acct.getDomain());
			fPark.setArguments(iPark);
			getFragmentManager().beginTransaction().add(R.id.content_frame, fPark)
					.addToBackStack(ParkDomainListingActivity.class.getCanonicalName()).commit();
			break;

		case MENU_CPANEL_EMAIL_FORWARDER:
			// Email forwarder listing
			Fragment frgEmai = new EmailForwarderActivity();
			Bundle emaiArgs = new Bundle();
			emaiArgs.putString("userName", acct.getUser());
			emaiArgs.putString("domain", acct.getDomain());
			frgEmai.setArguments(emaiArgs);
			getFragmentManager().beginTransaction().add(R.id.content_frame, frgEmai)
					.addToBackStack(EmailForwarderActivity.class.getCanonicalName()).commit();
			break;

		case MENU_EMAIL_ACCOUNTS:
			// Email listing activity handle
			Fragment emailF = new EmailListingActivity();
			Bundle i11 = new Bundle();
			i11.putString("userName", acct.getUser());
			i11.putString("domain", acct.getDomain());
			emailF.setArguments(i11);
			getFragmentManager().beginTransaction().add(R.id.content_frame, emailF)
					.addToBackStack(EmailListingActivity.class.getCanonicalName()).commit();
			break;
		case MENU_EDIT_ACCOUNT:
			// The account is handed over through a static field on AccountEditActivity, so it must
			// be set before that fragment is created and shown.
			AccountEditActivity.acctEdit = acct;
			Fragment fragmentAcc = new AccountEditActivity(this);
			getFragmentManager().beginTransaction().add(R.id.content_frame, fragmentAcc)
					.addToBackStack(AccountEditActivity.class.getCanonicalName()).commit();
			break;
		default:
			break;
		}
		// The superclass result, false by default, is returned for every item whether or not a
		// case above handled it.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Set by the success handlers and onUpdateList, then read and reset in onDetach, so the
	 * account list is refreshed once per detach.
	 */
	boolean updateAccountList = false;

	@Override
	public void onDetach() {
		super.onDetach();
		// Runs after the pop has detached the fragment. The cast requires the host activity to be
		// HomeScreenActivityNew.
		if (updateAccountList) {
			HomeScreenActivityNew activity = (HomeScreenActivityNew) getActivity();
			activity.onUpdateAccountListing();
			updateAccountList = false;
		}
	}

	/**
	 * Calls removeacct for acct's user on a worker thread. A first result whose status is "1"
	 * posts 0 to handTerminateAccount, and any other status posts 1 with a generic message.
	 * Exceptions, including JSON parse errors, are only printed, and no message is posted for
	 * them.
	 */
	void TerminateAccount() {
		pd.setMessage("Terminating Account. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "removeacct?user=" + acct.getUser(),
							Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					// isSuccess is a static flag on WebServiceRequest, read right after the call
					// returns. When it is false, resp is compared as a string with the timeout and
					// not-responding codes.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						if (jobj.getJSONArray("result").getJSONObject(0).getString("status").equals("1")) {
							// Success
							handTerminateAccount.sendEmptyMessage(0);
						} else {
							respMsg = "Operation not successful";
							handTerminateAccount.sendEmptyMessage(1);
						}
					} else if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
						// Code -1 falls to the handler's default case, so the user sees only the
						// progress dialog closing.
						handTerminateAccount.sendEmptyMessage(-1);
					} else {
						handTerminateAccount.sendEmptyMessage(-1);
						new JSONObject(resp);
						respMsg = "Operation not successful";
						handTerminateAccount.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Created as a field with no explicit looper, so it is bound to the thread that constructs the
	 * fragment. handleMessage runs there, which is why it may touch views and dialogs.
	 */
	Handler handTerminateAccount = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(), "Account Terminated", Toast.LENGTH_LONG).show();
				// The flag is set before popping, so onDetach refreshes the account list when the
				// pop is carried out.
				updateAccountList = true;
				// getFragmentManager returns null once the fragment is no longer attached, so a
				// reply that arrives late skips the pop.
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				break;

			case 1:
				// Error message
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Passed to every request, it picks its message from msg.what: 0 for poor connectivity, 1 for
	 * no connection, 2 for a server error and 3 for bad credentials. Any other code shows a titled
	 * dialog with no message.
	 */
	Handler handNWerror = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.setTitle("WHMApp");
			if (msg.what == 0) {
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			} else if (msg.what == 1) {
				builder.setMessage("Please connect to the Internet and try again.");
			} else if (msg.what == 2) {
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			} else if (msg.what == 3) {
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			}
			builder.create().show();

		}
	};

	/**
	 * Requests domainuserdata for acct's domain. On success the whole response is kept in respMsg
	 * for handDomainData to parse; otherwise respMsg takes the first result's statusmsg and code 1
	 * is posted.
	 */
	public void LoadData() {
		pd.setMessage("Loading account information. Please wait..");
		pd.show();

		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "domainuserdata?domain="
							+ acct.getDomain(), Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {

						JSONObject jobj = new JSONObject(resp);
						if (jobj.getJSONArray("result").getJSONObject(0).getString("status").equals("1")) {
							// Success
							respMsg = resp;
							// respMsg is assigned before the message is sent, so the handler
							// always reads this response and not an older one.
							handDomainData.sendEmptyMessage(0);
						} else {
							respMsg = jobj.getJSONArray("result").getJSONObject(0).getString("statusmsg");
							handDomainData.sendEmptyMessage(1);
						}
					} else if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
						handDomainData.sendEmptyMessage(-1);
					} else {
						handDomainData.sendEmptyMessage(-1);
						new JSONObject(resp);
						respMsg = "Operation not successful";
						handDomainData.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	Handler handDomainData = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// the bandwidth request follows the domain data and dismisses the progress dialog
			LoadBandwidthAllowed();
			// The call above comes before the switch, so the bandwidth request starts for code 0,
			// 1 and -1 alike. It re-shows the progress dialog, and handBandwidthData dismisses it
			// later.
			switch (msg.what) {
			case 0:
				try {
					// Reads documentroot, homedir and ip from the userdata object in that order. A
					// missing key is logged, and views after the failing key keep their previous
					// text.
					JSONObject jobj = new JSONObject(respMsg);
					txtDocRoot.setText(jobj.getJSONObject("userdata").getString("documentroot"));
					txtHomeDir.setText(jobj.getJSONObject("userdata").getString("homedir"));
					txtIPAddress.setText(jobj.getJSONObject("userdata").getString("ip"));
				} catch (JSONException e) {
					Logger.debugE("" + e.getMessage().toString());
				}
				break;

			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Calls unsuspendacct for the given user. The same first-result status check as
	 * TerminateAccount chooses between code 0 and code 1 for handUnsuspendAccount.
	 */
	void unSuspendAccount(String userName) {
		pd.setMessage("Unsuspending Account. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "unsuspendacct?user=" + userName,
							Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						if (jobj.getJSONArray("result").getJSONObject(0).getString("status").equals("1")) {
							// Success
							handUnsuspendAccount.sendEmptyMessage(0);
						} else {
							respMsg = "Operation not successful";
							handUnsuspendAccount.sendEmptyMessage(1);
						}
					} else if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
						handUnsuspendAccount.sendEmptyMessage(-1);
					} else {
						handUnsuspendAccount.sendEmptyMessage(-1);
						new JSONObject(resp);
						respMsg = "Operation not successful";
						handUnsuspendAccount.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * On success it shows a toast, marks the account list stale and pops this screen, in the same
	 * way as the terminate handler.
	 */
	Handler handUnsuspendAccount = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(), "Account unsuspended", Toast.LENGTH_LONG).show();
				updateAccountList = true;
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				break;

			case 1:
				// Error message
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Queries showbw filtered by user name. Any response flagged as successful is passed on
	 * unchanged in respBand, with no status field checked, so all parsing happens in
	 * handBandwidthData.
	 */
	public void LoadBandwidthAllowed() {
		pd.setMessage("Loading account information. Please wait..");
		pd.show();

		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "showbw?searchtype=user&search="
							+ acct.getUser(), Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					// No JSON is parsed here. An error payload flagged as successful reaches the
					// handler and fails there as a logged JSONException.
					if (WebServiceRequest.isSuccess) {

						// Success
						respBand = resp;
						handBandwidthData.sendEmptyMessage(0);

					} else if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
						handBandwidthData.sendEmptyMessage(-1);
					} else {
						handBandwidthData.sendEmptyMessage(-1);
						new JSONObject(resp);
						handBandwidthData.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	Handler handBandwidthData = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				try {
					// Byte counts become whole megabytes by integer division by 1024 twice, so a
					// totalused of 5242880 shows as 5 MB and 1572864 shows as 1 MB.
					JSONObject jobj = new JSONObject(respBand);
					long x = Long.parseLong(jobj.getJSONArray("bandwidth").getJSONObject(0).getString("totalused"));
					txtBandUsage.setText((x / 1024 / 1024) + " MB");
					// The limit comes from the first acct entry of the first bandwidth entry. A
					// value containing unlimited is shown as that word, and any other value is
					// parsed as a long and converted the same way as the usage.
					if (jobj.getJSONArray("bandwidth").getJSONObject(0).getJSONArray("acct").getJSONObject(0).getString("limit")
							.contains("unlimited")) {
						txtBandAllowed.setText("unlimited");
					} else {
						long x1 = Long.parseLong(jobj.getJSONArray("bandwidth").getJSONObject(0).getJSONArray("acct").getJSONObject(0)
								.getString("limit"));
						txtBandAllowed.setText((x1 / 1024 / 1024) + " MB");
					}
				} catch (JSONException e) {
					Logger.debugE("" + e.getMessage().toString());
				}
				break;

			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uses the versioned API form of the request. users_json is a JSON object that maps the user
	 * to "1", URL-encoded as UTF-8, so user bob is sent as %7B%22bob%22%3A%221%22%7D.
	 */
	void ForcePassChange(String userName) {
		pd.setMessage("Loading. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					// The user name is placed inside the JSON text and the whole string is
					// encoded, so characters that are reserved in a query string cannot split the
					// parameter.
					String uN = URLEncoder.encode("{\"" + userName + "\":\"1\"}", "UTF-8");
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "forcepasswordchange?api.version=1&users_json="
							+ uN, Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						// Success is read from metadata.result rather than a first result's
						// status. When the result is not "1", metadata.reason becomes the dialog
						// text.
						if (jobj.getJSONObject("metadata").getString("result").equals("1")) {
							handForcePasswordChange.sendEmptyMessage(0);
						} else {
							if (jobj.has("metadata")) {
								respMsg = jobj.getJSONObject("metadata").getString("reason");
							} else {
								respMsg = "";
							}
							handForcePasswordChange.sendEmptyMessage(1);
						}
					} else if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
						handForcePasswordChange.sendEmptyMessage(-1);
					} else {
						handForcePasswordChange.sendEmptyMessage(-1);
						new JSONObject(resp);
						respMsg = "Operation not successful";
						handForcePasswordChange.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	Handler handForcePasswordChange = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(), "Force password update applied", Toast.LENGTH_LONG).show();
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				// Here the flag is set after popBackStack, which still works because the pop is
				// only queued by that call and the fragment is detached later.
				updateAccountList = true;
				break;

			case 1:
				// Error message
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Sends a screen view each time the fragment starts. The screen name, set through the &cd
	 * field, is the root or reseller prefix string followed by End-User Detail Information.
	 */
	@Override
	public void onStart() {
		super.onStart();
		String usrType = "";
		if (Config.isRoot) {
			usrType = getString(R.string.analytic_root);
		} else {
			usrType = getString(R.string.analytic_reseller);
		}
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		// Screen name
		tracker.set("&cd", usrType + "End-User Detail Information");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the tracker session for the host activity when this fragment stops.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}

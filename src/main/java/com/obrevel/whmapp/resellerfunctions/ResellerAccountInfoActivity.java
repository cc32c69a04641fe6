/*
 * Shows the details of one hosting account that is a reseller, read from the static acct field,
 * and offers WHM actions on it through the options menu. onCreateView fills the fixed labels from
 * acct and then calls LoadData. That starts a chain of four background requests: domain user data,
 * reseller stats, account counts and bandwidth. Each result handler starts the next request before
 * drawing its own result, and all four share one ProgressDialog. A menu item either pushes another
 * fragment onto content_frame, opens a dialog, or runs a request whose handler reports the
 * outcome. Actions that change the account set updateAccountList, so that onDetach asks
 * HomeScreenActivityNew to refresh its reseller listing.
 */
package com.obrevel.whmapp.resellerfunctions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.obrevel.whmapp.AccountFuncations.AccountChangePasswordActivity;
import com.obrevel.whmapp.AccountFuncations.AccountChangeSiteIPActivity;
import com.obrevel.whmapp.AccountFuncations.AccountEditActivity;
import com.obrevel.whmapp.AccountFuncations.AccountEditQuotaDialog;
import com.obrevel.whmapp.AccountFuncations.AccountUpgradeDowngradeActivity;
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
import com.obrevel.whmapp.resellerfunctions.model.ResellerInfo;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support Fragment despite its name. It holds no account of its own and reads everything from
 * the static acct, so the caller must assign acct before this fragment's view is created.
 */
public class ResellerAccountInfoActivity extends Fragment {

	public ResellerAccountInfoActivity() {
		updateAccountList = false;
	}

	public static int UPDATE_LIST = 511;
	View rootView;
	TextView txtUserName, txtTheme, txtMaxPop, txtMaxLst,
			txtMaxAddon, txtMaxSub, txtDomain, txtMaxSQL, txtMaxFTP,
			txtSuspendReason, txtUnix, txtMaxParked, txtEmail,
			txtBandAllowed, txtBandUsage;
	/**
	 * Public, unlike the other labels, so code outside this class can reach these four views
	 * directly.
	 */
	public TextView txtOwner, txtPlan, txtDisklimit;

	TextView txtServerName, txtHomeDir, txtDocRoot;
	public TextView txtIPAddress;

	TextView txtBandwidthAlloc, txtDiskAlloc, txtBandwidhUsed, txtDiskUsed,
			txtBandwidhLimit, txtDiskQuota, txtBandwidhOversell,
			txtDiskOversell, txtTotalAccounts, txtTotalActive,
			txtTotalSuspended, txtLimit;

	Context mContext;
	ProgressDialog pd;
	/**
	 * Shared by every instance of this class. onCreateView, the menu code and every loader
	 * dereference it without a null check, so it must hold the account to show before the view is
	 * built.
	 */
	public static Acct acct;

	/**
	 * Written on worker threads and read by the handlers on the main thread. It holds either the
	 * full JSON response or an error text, depending on which message code the thread sends.
	 * respAccountHolderInfo keeps the counts request apart from respMsg.
	 */
	String respMsg, respAccountHolderInfo;
	ResellerInfo ri;
	String respBand;

	/**
	 * These values are used only as menu item ids and are compared in onOptionsItemSelected's
	 * switch. Java requires switch case labels to be distinct, so any new id must differ from all
	 * of these.
	 */
	final int MENU_CHANGE_PASSWORD = 789;
	final int MENU_EDIT_QUOTA = 1789;
	final int MENU_LIMIT_BANDWITDH_USAGE = 2789;
	final int MENU_SUSPEND_ACCOUNT = 3789;
	final int MENU_TERMINATE = 4789;
	final int MENU_UPGRADE_ACCOUNT = 5789;

	final int MENU_CHANGE_SITE_ADDRESS = 8789;
	final int MENU_MODIFY_ACCOUNT = 9789;
	final int MENU_ACCOUNT_LIST = 10789;
	final int MENU_UNSUSPEND_ACCOUNT = 11789;
	final int MENU_REMOVE_PRIVILEGES = 12789;
	final int MENU_SET_RESELLER_IP = 13789;
	final int MENU_FORCE_PWD_CHANGE = 14789;

	final int MENU_EMAIL_ACCOUNTS = 6594548;
	final int MENU_VIEW_DNS_ZONE = 3015556;
	final int MENU_CPANEL_PARKDOMAIN = 15556;
	final int MENU_CPANEL_EMAIL_FORWARDER = 1567855;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_reseller_account_infor,
				container, false);
		// The host activity serves as the context for the dialogs. The worker threads pass its
		// application context to WebServiceRequest.
		mContext = getActivity();
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
		// One ProgressDialog is reused by every request in this class. Each loader overwrites its
		// message and shows it again, so a single dialog stays up through the whole load chain.
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		txtUserName = (TextView) rootView.findViewById(R.id.txtAccountInfoUser);
		txtPlan = (TextView) rootView.findViewById(R.id.txtAccountInfoPlan);
		txtTheme = (TextView) rootView.findViewById(R.id.txtAccountInfoTheme);
		txtMaxPop = (TextView) rootView.findViewById(R.id.txtAccountInfoMaxpop);
		txtMaxLst = (TextView) rootView.findViewById(R.id.txtAccountInfoMaxlst);
		txtMaxAddon = (TextView) rootView
				.findViewById(R.id.txtAccountInfoMaxAddon);
		txtMaxSub = (TextView) rootView.findViewById(R.id.txtAccountInfoMaxSub);
		txtDomain = (TextView) rootView.findViewById(R.id.txtAccountInfoDomain);
		txtMaxSQL = (TextView) rootView.findViewById(R.id.txtAccountInfoMaxSQL);
		txtMaxFTP = (TextView) rootView.findViewById(R.id.txtAccountInfoMaxFTP);
		txtSuspendReason = (TextView) rootView
				.findViewById(R.id.txtAccountInfoSuspendReason);

		txtUnix = (TextView) rootView
				.findViewById(R.id.txtAccountInfoUnixStartDate);
		txtMaxParked = (TextView) rootView
				.findViewById(R.id.txtAccountInfoMaxParked);
		txtEmail = (TextView) rootView.findViewById(R.id.txtAccountInfoEmail);
		txtDisklimit = (TextView) rootView
				.findViewById(R.id.txtAccountInfoDiskLimit);
		txtOwner = (TextView) rootView.findViewById(R.id.txtAccountInfoOwner);

		txtServerName = (TextView) rootView
				.findViewById(R.id.txtAccountUserDomainServerName);
		txtIPAddress = (TextView) rootView
				.findViewById(R.id.txtAccountUserDomainIPAddress);
		txtHomeDir = (TextView) rootView
				.findViewById(R.id.txtAccountUserDomainHomeDir);
		txtDocRoot = (TextView) rootView
				.findViewById(R.id.txtAccountUserDomainDocumentRoot);

		// Reseller Info: txtResellerInfo
		txtBandwidthAlloc = (TextView) rootView
				.findViewById(R.id.txtResellerInfoBandwidthAllocation);
		txtDiskAlloc = (TextView) rootView
				.findViewById(R.id.txtResellerInfoDiskAllocation);
		txtBandwidhUsed = (TextView) rootView
				.findViewById(R.id.txtResellerInfoBandwidthUsed);
		txtDiskUsed = (TextView) rootView
				.findViewById(R.id.txtResellerInfoDiskUsed);
		txtBandwidhLimit = (TextView) rootView
				.findViewById(R.id.txtResellerInfoBandwidthLimit);
		txtDiskQuota = (TextView) rootView
				.findViewById(R.id.txtResellerInfoDiskQuota);
		txtBandwidhOversell = (TextView) rootView
				.findViewById(R.id.txtResellerInfoBandwidthOverselling);
		txtDiskOversell = (TextView) rootView
				.findViewById(R.id.txtResellerInfoDiskOverselling);

		txtTotalAccounts = (TextView) rootView
				.findViewById(R.id.txtResellerInfoTotalAccount);
		txtTotalActive = (TextView) rootView
				.findViewById(R.id.txtResellerInfoTotalActive);
		txtTotalSuspended = (TextView) rootView
				.findViewById(R.id.txtResellerInfoTotalSuspended);
		txtLimit = (TextView) rootView.findViewById(R.id.txtResellerInfoLimit);

		txtBandAllowed = (TextView) rootView
				.findViewById(R.id.txtAccountInfoBandwidthAllowed);
		txtBandUsage = (TextView) rootView
				.findViewById(R.id.txtAccountInfoBandwidthUsage);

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
		// Only the exact string "0" counts as active and hides the suspend-reason row. Any other
		// value shows the row and the status "Inactive". The options menu tests only the first
		// character of this same value.
		if (acct.getSuspended().equals("0")) {
			((LinearLayout) rootView.findViewById(R.id.llAccountInfoSuspend))
					.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.txtAccountInfoStatus))
					.setText("Active");
		} else {
			((LinearLayout) rootView.findViewById(R.id.llAccountInfoSuspend))
					.setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.txtAccountInfoStatus))
					.setText("Inactive");
		}
		txtUnix.setText(acct.getUnix_startdate());
		txtMaxParked.setText(acct.getMaxparked());
		txtEmail.setText(acct.getEmail());
		// The "unlimited" text is shown as is. Otherwise every "M" is stripped and " MB" appended:
		// "1024M" becomes "1024 MB", and a bare "500" becomes "500 MB".
		if(acct.getDisklimit().contains("unlimited")){
			txtDisklimit.setText(acct.getDisklimit());
		}else{
			txtDisklimit.setText(acct.getDisklimit().replace("M", "")+" MB");	
		}
		
		txtOwner.setText(acct.getOwner());
		// Called last, after every label has been found, because the handlers in the chain write
		// into these views when replies arrive.
		LoadData();
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item already in the menu, including any the host activity added, so that
		// only this account's actions appear.
		menu.clear();
		// Branches on the first character of the suspended flag. '0' gives the full action list,
		// '1' gives unsuspend, terminate and the owned-accounts list, and any other character
		// leaves the menu empty. An empty string makes charAt throw
		// StringIndexOutOfBoundsException.
		switch (acct.getSuspended().charAt(0)) {
		case '0':
			// Only the presence of the fromReseller key is checked, not its value. When it is
			// present, removing reseller privileges is the only action offered.
			if (getArguments() != null
					&& getArguments().containsKey("fromReseller")) {
				menu.add(Menu.NONE, MENU_REMOVE_PRIVILEGES, 10,
						"Remove Reseller Privileges");
			} else {
				menu.add(Menu.NONE, MENU_EMAIL_ACCOUNTS, 0, "Manage Email Address");
				menu.add(Menu.NONE, MENU_CPANEL_EMAIL_FORWARDER, 0, "Manage Email Forwarder");
				menu.add(Menu.NONE, MENU_CPANEL_PARKDOMAIN, 0, "Manage Parked Domain");
				
				menu.add(Menu.NONE, MENU_MODIFY_ACCOUNT, 0, "Modify Account");
				menu.add(Menu.NONE, MENU_UPGRADE_ACCOUNT, 1, "Upgrade or Downgrade");
				menu.add(Menu.NONE, MENU_CHANGE_PASSWORD, 2, "Change Password");
				
				// Force Password Change is added only when Util.compareVersions returns exactly 1
				// for Config.version compared with "11.38".
				if (Util.compareVersions(Config.version, "11.38") == 1) {
					menu.add(Menu.NONE, MENU_FORCE_PWD_CHANGE, 3, "Force Password Change");
				}
				
				menu.add(Menu.NONE, MENU_CHANGE_SITE_ADDRESS, 4, "Change IP address");
				menu.add(Menu.NONE, MENU_EDIT_QUOTA, 5, "Edit Quota");
				menu.add(Menu.NONE, MENU_LIMIT_BANDWITDH_USAGE, 5,
						"Limit Bandwitdh Usage");
				menu.add(Menu.NONE, MENU_VIEW_DNS_ZONE, 6, "View/Edit DNS Zone");
				menu.add(Menu.NONE, MENU_SUSPEND_ACCOUNT, 6, "Suspend Account");
				menu.add(Menu.NONE, MENU_TERMINATE, 7, "Terminate");
				// The title embeds the user name, so for user "demo" it reads: Accounts owned by
				// 'demo'.
				menu.add(Menu.NONE, MENU_ACCOUNT_LIST, 8,
						"Accounts owned by '" + acct.getUser() + "'");
				menu.add(Menu.NONE, MENU_SET_RESELLER_IP, 8, "Set Reseller IP");
				menu.add(Menu.NONE, MENU_REMOVE_PRIVILEGES, 10,
						"Remove Reseller Privileges");
			}
			break;
		case '1':
			menu.add(Menu.NONE, MENU_UNSUSPEND_ACCOUNT, 0, "Unsuspend Account");
			menu.add(Menu.NONE, MENU_TERMINATE, 1, "Terminate");
			menu.add(Menu.NONE, MENU_ACCOUNT_LIST, 2,
					"Accounts owned by '" + acct.getUser() + "'");
			break;
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment fragment;
		Intent intent = new Intent();
		Bundle bundle;
		switch (item.getItemId()) {
		case MENU_CHANGE_PASSWORD:
			// Every navigation case uses add rather than replace and pushes onto the back stack
			// under the target class's canonical name. This fragment therefore stays underneath,
			// and Back returns to it without reloading.
			fragment = new AccountChangePasswordActivity();
			bundle = new Bundle();
			bundle.putString("userName", acct.getUser());
			fragment.setArguments(bundle);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame, fragment)
					.addToBackStack(
							AccountChangePasswordActivity.class
									.getCanonicalName()).commit();

			break;
		case MENU_EDIT_QUOTA:
			// Unlike the other actions, this dialog is given this fragment itself along with the
			// user name and the raw disk limit string, such as "1024M", not the formatted label
			// text.
			AccountEditQuotaDialog accEDailog = new AccountEditQuotaDialog(
					ResellerAccountInfoActivity.this, acct.getUser(),
					acct.getDisklimit());
			accEDailog.show();
			break;
		case MENU_LIMIT_BANDWITDH_USAGE:
			// The bandwidth dialog gets the context, the user name and a literal "0" as its third
			// argument.
			AccountEditBandwidthLimitDialog accBLDialog = new AccountEditBandwidthLimitDialog(
					mContext, acct.getUser(), "0");
			accBLDialog.show();
			break;
		case MENU_SUSPEND_ACCOUNT:
			// Suspend, terminate, upgrade, change-IP and modify receive this fragment through
			// their constructors, in addition to any bundle arguments.
			fragment = new SuspendResellerAccountActivity(
					ResellerAccountInfoActivity.this);
			bundle = new Bundle();
			bundle.putString("userName", acct.getUser());
			fragment.setArguments(bundle);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame, fragment)
					.addToBackStack(
							SuspendResellerAccountActivity.class
									.getCanonicalName()).commit();
			break;
		case MENU_TERMINATE:
			fragment = new ResellerAccountTerminateActivity(
					ResellerAccountInfoActivity.this);
			bundle = new Bundle();
			bundle.putString("userName", acct.getUser());
			fragment.setArguments(bundle);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame, fragment)
					.addToBackStack(
							ResellerAccountTerminateActivity.class
									.getCanonicalName()).commit();
			break;
		case MENU_UPGRADE_ACCOUNT:
			fragment = new AccountUpgradeDowngradeActivity(
					ResellerAccountInfoActivity.this);
			bundle = new Bundle();
			bundle.putString("userName", acct.getUser());
			bundle.putString("packageName", acct.getPlan());
			fragment.setArguments(bundle);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame, fragment)
					.addToBackStack(
							AccountUpgradeDowngradeActivity.class
									.getCanonicalName()).commit();
			break;
		case MENU_CHANGE_SITE_ADDRESS:
			fragment = new AccountChangeSiteIPActivity(
					ResellerAccountInfoActivity.this);
			bundle = new Bundle();
			bundle.putString("userName", acct.getUser());
			bundle.putString("domain", acct.getDomain());
			bundle.putString("ip", acct.getIp());
			fragment.setArguments(bundle);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame, fragment)
					.addToBackStack(
							AccountChangeSiteIPActivity.class
									.getCanonicalName()).commit();
			break;
		case MENU_MODIFY_ACCOUNT:
			// AccountEditActivity gets the account through its static acctEdit field instead of a
			// bundle. The field must be assigned before the fragment is built and committed.
			com.obrevel.whmapp.AccountFuncations.AccountEditActivity.acctEdit = acct;
			fragment = new AccountEditActivity(ResellerAccountInfoActivity.this);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame, fragment)
					.addToBackStack(
							AccountEditActivity.class.getCanonicalName())
					.commit();
			break;
		case MENU_ACCOUNT_LIST:
			fragment = new ResellerEndUserListingActivity();
			bundle = new Bundle();
			bundle.putString("userName", acct.getUser());
			fragment.setArguments(bundle);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame, fragment)
					.addToBackStack(
							ResellerEndUserListingActivity.class
									.getCanonicalName()).commit();
			break;
		case MENU_UNSUSPEND_ACCOUNT:
			// Runs at once with no confirmation, unlike removing reseller privileges.
			unSuspendAccount(acct.getUser());
			break;
		case MENU_REMOVE_PRIVILEGES:
			// Removing privileges asks first. Only the Yes button starts RemoveResellerPrivileges,
			// and No only closes the dialog.
			AlertDialog.Builder build = new AlertDialog.Builder(mContext);
			build.setTitle("Remove Reseller Privileges");
			build.setMessage("Are you sure?");
			build.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							RemoveResellerPrivileges(acct.getUser());
						}
					});
			build.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			build.create().show();
			break;
		case MENU_SET_RESELLER_IP:
			fragment = new ResellerSetIPActivity();
			bundle = new Bundle();
			bundle.putString("userName", acct.getUser());
			fragment.setArguments(bundle);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame, fragment)
					.addToBackStack(
							ResellerSetIPActivity.class.getCanonicalName())
					.commit();
			break;
		case MENU_EMAIL_ACCOUNTS:
			fragment = new EmailListingActivity();
			bundle = new Bundle();
			bundle.putString("userName", acct.getUser());
			bundle.putString("domain", acct.getDomain());
			fragment.setArguments(bundle);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame, fragment)
					.addToBackStack(
							EmailListingActivity.class.getCanonicalName())
					.commit();
			break;
		case MENU_VIEW_DNS_ZONE:
			fragment = new DNSDumpZoneListingActivity();
			bundle = new Bundle();
			bundle.putString("domain", acct.getDomain());
			bundle.putString("fromAccounts", "");
			fragment.setArguments(bundle);
			getFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame, fragment)
					.addToBackStack(
							DNSZoneListingActivity.class.getCanonicalName())
					.commit();
			break;
		case MENU_CPANEL_PARKDOMAIN:
			fragment = new ParkDomainListingActivity();
			bundle = new Bundle();
			bundle.putString("userName", acct.getUser());
			bundle.putString("domain", acct.getDomain());
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction()
					.add(R.id.content_frame, fragment)
					.addToBackStack(ParkDomainListingActivity.class.getCanonicalName())
					.commit();
			break;
		case MENU_CPANEL_EMAIL_FORWARDER:
			fragment = new EmailForwarderActivity();
			bundle = new Bundle();
			bundle.putString("userName", acct.getUser());
			bundle.putString("domain", acct.getDomain());
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction()
					.add(R.id.content_frame, fragment)
					.addToBackStack(EmailForwarderActivity.class.getCanonicalName())
					.commit();
			break;
		case MENU_FORCE_PWD_CHANGE:
			ForcePassChange(acct.getUser());
			break;
		}
		// Handled items still return the superclass result rather than true.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Set by a successful unsuspend, privilege removal or forced password change, and by
	 * onUpdateList. Read once in onDetach, then cleared.
	 */
	boolean updateAccountList;

	/**
	 * Lets other code mark the listing as stale and pop the top back-stack entry. The flag makes
	 * onDetach refresh the reseller listing when this fragment is taken off.
	 */
	public void onUpdateList() {
		updateAccountList = true;
		getFragmentManager().popBackStack();
	}

	/**
	 * First link of the load chain. Each link runs its request on a new Thread, because the
	 * network call cannot run on the main thread, and posts an int code to its Handler: 0 means
	 * data ready, 1 means show the message, -1 means timeout or no response.
	 */
	public void LoadData() {
		pd.setMessage("Loading Domain Info. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					// The query string is built by plain concatenation of the domain. handNWerror
					// is passed along so WebServiceRequest can report network failures to it.
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"domainuserdata?domain=" + acct.getDomain(),
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handNWerror);
					// isSuccess is a static flag on WebServiceRequest and is read right after the
					// call returns. When it is false, resp is compared with the string forms of
					// the timeout and no-response constants.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						// domainuserdata replies wrap the status in a result array, so element 0
						// is checked. A status of "1" keeps the whole body for the handler, and
						// anything else keeps statusmsg to show.
						if (jobj.getJSONArray("result").getJSONObject(0)
								.getString("status").equals("1")) {
							respMsg = resp;
							handDomainData.sendEmptyMessage(0);
						} else {
							respMsg = jobj.getJSONArray("result")
									.getJSONObject(0).getString("statusmsg");
							handDomainData.sendEmptyMessage(1);
						}
					} else if (resp.equals(""
							+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING))
						handDomainData.sendEmptyMessage(-1);
					else {
						respMsg = "Operation not successful";
						handDomainData.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// Each loader's handler starts the next loader in the chain.
	Handler handDomainData = new Handler() {
		// The reseller stats load is started before the switch, so it runs for every code,
		// including -1, which has no case here and draws nothing.
		public void handleMessage(android.os.Message msg) {
			LoadResellerData();
			switch (msg.what) {
			case 0:

					try {
						// Reads documentroot, homedir and ip from the userdata object. A missing
						// key throws JSONException, which is logged. The labels set before the
						// failing key keep their new text, and the rest keep their layout text.
						JSONObject jobj = new JSONObject(
								respMsg);

						txtDocRoot
								.setText(jobj
										.getJSONObject(
												"userdata")
										.getString(
												"documentroot"));
						txtHomeDir
								.setText(jobj
										.getJSONObject(
												"userdata")
										.getString(
												"homedir"));
						txtIPAddress
								.setText(jobj
										.getJSONObject(
												"userdata")
										.getString(
												"ip"));
					} catch (JSONException e) {
						Logger.debugE(""
								+ e.getMessage()
										.toString());
					}
				
				break;
			case 1:
				// Code 1 shows respMsg, which holds either the server's statusmsg or the fixed
				// "Operation not successful" text.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;
			}
		};
	};

	/**
	 * Second link of the chain. It asks for resellerstats with the account's user name as the
	 * reseller.
	 */
	public void LoadResellerData() {
		pd.setMessage("Loading reseller's data. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"resellerstats?reseller=" + acct.getUser(),
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						// Unlike the other replies, resellerstats has result as a single object,
						// not an array, so the status is read without an index.
						if (jobj.getJSONObject("result").getString("status")
								.equals("1")) {
							respMsg = resp;
							// Parsing happens on the worker thread, so the handler only reads
							// ResellerInfo getters. ri is replaced only on success, so on failure
							// it keeps any earlier value.
							ri = new ResellerInfo();
							ri.parse(respMsg);
							handResellerData.sendEmptyMessage(0);
						} else {
							respMsg = jobj.getJSONObject("result").getString(
									"statusmsg");
							handResellerData.sendEmptyMessage(1);
						}
					} else if (resp.equals(""
							+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING))
						handResellerData.sendEmptyMessage(-1);
					else {
						respMsg = "Operation not successful";
						handResellerData.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	Handler handResellerData = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Starts the account-count request first, whatever code arrived.
			LoadResellerAccountHolderData();
			switch (msg.what) {
			case 0:
				txtBandwidthAlloc.setText(ri
						.getBandwidthAllocation());
				txtDiskAlloc.setText(ri.getDiskAllocation());
				txtBandwidhUsed.setText(ri.getBandwidthUsed());
				// Disk used gets the same treatment as the disk limit: "250M" becomes "250 MB".
				// The other allocation and usage values are shown exactly as ResellerInfo returns
				// them.
				txtDiskUsed.setText(ri.getDiskUsed().replace("M","")+" MB");
				txtBandwidhLimit
						.setText(ri.getBandWidthLimit());
				txtDiskQuota.setText(ri.getDiskQuota());
				// The overselling flags show "Yes" only for the exact string "1" and "No" for
				// anything else, including "0" or an empty value.
				txtBandwidhOversell
						.setText(ri.getBandwidthOver().equals("1") ? "Yes"
								: "No");
				txtDiskOversell
						.setText(ri.getDiskOver().equals("1") ? "Yes"
								: "No");
				// Only the total comes from resellerstats. The active, suspended and limit counts
				// are filled later from the acctcounts reply.
				txtTotalAccounts
						.setText(ri.getTotalAccounts());
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;
			}
		};
	};

	/**
	 * Sends unsuspendreseller for the given user. On success it sends only code 0 and sets no
	 * message, because the handler shows a fixed toast.
	 */
	void unSuspendAccount(final String userName) {
		pd.setMessage("Unsuspending Account. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"unsuspendreseller?user=" + userName, Config.DOMAIN,
							Config.PORT, Config.username, Config.pass,
							handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						if (jobj.getJSONArray("result").getJSONObject(0)
								.getString("status").equals("1")) {
							handUnsuspendAccount.sendEmptyMessage(0);
						} else {
							respMsg = "Operation not successful";
							handUnsuspendAccount.sendEmptyMessage(1);
						}
					} else if (resp.equals(""
							+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING))
						handUnsuspendAccount.sendEmptyMessage(-1);
					else {
						handUnsuspendAccount.sendEmptyMessage(-1);
						JSONObject jobj = new JSONObject(resp);
						respMsg = "Operation not successful";
						handUnsuspendAccount.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	Handler handUnsuspendAccount = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismisses the progress dialog for every code before branching. Code -1 has no case,
			// so it only dismisses.
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(
						mContext.getApplicationContext(),
						"Account unsuspended", Toast.LENGTH_LONG)
						.show();
				// getFragmentManager returns null once the fragment is no longer attached, which
				// can happen while the request is in flight. In that case the pop is skipped.
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				// popBackStack only queues the pop, so setting the flag after it still takes
				// effect before onDetach can read it.
				updateAccountList = true;
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;
			}
		};
	};

	/**
	 * Third link of the chain. It asks acctcounts for this user and keeps the reply in
	 * respAccountHolderInfo rather than respMsg.
	 */
	public void LoadResellerAccountHolderData() {
		pd.setMessage("Loading reseller's account holder data. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"acctcounts?user=" + acct.getUser(), Config.DOMAIN,
							Config.PORT, Config.username, Config.pass,
							handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						if (jobj.getJSONArray("result").getJSONObject(0)
								.getString("status").equals("1")) {
							respAccountHolderInfo = resp;
							handResellerAccountHolderData.sendEmptyMessage(0);
						} else {
							respAccountHolderInfo = jobj
									.getJSONArray("result").getJSONObject(0)
									.getString("statusmsg");
							handResellerAccountHolderData.sendEmptyMessage(1);
						}
					} else if (resp.equals(""
							+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING))
						handResellerAccountHolderData.sendEmptyMessage(-1);
					else {
						respAccountHolderInfo = "Operation not successful";
						handResellerAccountHolderData.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	Handler handResellerAccountHolderData = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Starts the last loader, the bandwidth request, before handling this reply.
			LoadBandwidthAllowed();
			switch (msg.what) {
			case 0:
					try {
						JSONObject jobj = new JSONObject(
								respAccountHolderInfo);

						// Active, suspended and limit all come from the reseller object of the
						// acctcounts reply. A JSONException on any key is logged and leaves the
						// remaining labels unchanged.
						txtTotalActive
								.setText(jobj
										.getJSONObject(
												"reseller")
										.getString(
												"active"));
						txtTotalSuspended
								.setText(jobj
										.getJSONObject(
												"reseller")
										.getString(
												"suspended"));
						txtLimit.setText(jobj
								.getJSONObject(
										"reseller")
								.getString("limit"));
					} catch (JSONException e) {
						Logger.debugE(""
								+ e.getMessage()
										.toString());
					}
				
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						});
				builder.setTitle("WHMApp");
				// This error dialog reads respAccountHolderInfo, the field this chain link writes,
				// not respMsg.
				builder.setMessage(respAccountHolderInfo);
				builder.create().show();
				break;
			}
		};
	};

	/**
	 * Sends unsetupreseller for the user. Its handler behaves like the unsuspend one: toast, pop
	 * and set the refresh flag on success, or a dialog on code 1.
	 */
	void RemoveResellerPrivileges(final String userName) {
		pd.setMessage("Removing Reseller Privileges. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"unsetupreseller?user=" + userName, Config.DOMAIN,
							Config.PORT, Config.username, Config.pass,
							handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						if (jobj.getJSONArray("result").getJSONObject(0)
								.getString("status").equals("1")) {
							handRemoveResellerAccount.sendEmptyMessage(0);
						} else {
							respMsg = "Operation not successful";
							handRemoveResellerAccount.sendEmptyMessage(1);
						}
					} else if (resp.equals(""
							+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING))
						handRemoveResellerAccount.sendEmptyMessage(-1);
					else {
						handRemoveResellerAccount.sendEmptyMessage(-1);
						JSONObject jobj = new JSONObject(resp);
						respMsg = "Operation not successful";
						handRemoveResellerAccount.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	Handler handRemoveResellerAccount = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(
						mContext.getApplicationContext(),
						"Reseller Privilege removed", Toast.LENGTH_LONG)
						.show();
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				updateAccountList = true;
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;
			}
		};
	};

	/**
	 * Requests forcepasswordchange with api.version=1. Users are given as a URL-encoded JSON
	 * object that maps each user name to "1".
	 */
	void ForcePassChange(final String userName) {
		pd.setMessage("Loading. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					// For user "demo" the JSON {"demo":"1"} is encoded as
					// %7B%22demo%22%3A%221%22%7D, so quotes and braces survive the query string.
					String uN = URLEncoder.encode(
							"{\"" + userName + "\":\"1\"}",
							"UTF-8");
					String resp = WebServiceRequest
							.postDataWithoutParam(
									mContext.getApplicationContext(),
									"forcepasswordchange?api.version=1&users_json="
											+ uN, Config.DOMAIN,
									Config.PORT, Config.username,
									Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						// This API reports success through metadata.result instead of a status
						// field. When the result is not "1", metadata.reason becomes the message
						// shown.
						if (jobj.getJSONObject("metadata")
								.getString("result").equals("1")) {
							handForcePasswordChange
									.sendEmptyMessage(0);
						} else {
							if (jobj.has("metadata"))
								respMsg = jobj.getJSONObject(
										"metadata")
										.getString("reason");
							else
								respMsg = "";

							handForcePasswordChange
									.sendEmptyMessage(1);
						}
					} else if (resp.equals(""
							+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING))
						handForcePasswordChange
								.sendEmptyMessage(-1);
					else {
						handForcePasswordChange
								.sendEmptyMessage(-1);
						JSONObject jobj = new JSONObject(resp);
						respMsg = "Operation not successful";
						handForcePasswordChange
								.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	Handler handForcePasswordChange = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(
						mContext.getApplicationContext(),
						"Force password update applied",
						Toast.LENGTH_LONG).show();
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				updateAccountList = true;
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;
			}
		};
	};

	/**
	 * Last link of the chain. Any successful showbw reply is stored without a status check, and
	 * parsing is left to the handler.
	 */
	public void LoadBandwidthAllowed() {
		pd.setMessage("Loading account information. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"showbw?searchtype=user&search=" + acct.getUser(),
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						respBand = resp;
						handBandwidthData.sendEmptyMessage(0);
					} else if (resp.equals(""
							+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING))
						handBandwidthData.sendEmptyMessage(-1);
					else {
						handBandwidthData.sendEmptyMessage(-1);
						JSONObject jobj = new JSONObject(resp);
						handBandwidthData.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	Handler handBandwidthData = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The only handler in the load chain that dismisses the progress dialog, so the dialog
			// stays up from LoadData until this point.
			pd.dismiss();
			switch (msg.what) {
			case 0:
					try {
						long x = 0;
						long y = 0;
						JSONObject jobj = new JSONObject(
								respBand);
						// totalused is divided twice by 1024 in long arithmetic, which truncates.
						// 3145728 gives "3 MB", and 1048575 gives "0 MB".
						x = Long.parseLong(jobj
								.getJSONArray("bandwidth")
								.getJSONObject(0)
								.getString("totalused"));
						txtBandUsage.setText(String.valueOf(x / 1024
								/ 1024)+" MB");

						// The limit of the first acct entry is tested for "unlimited" first,
						// because that text cannot be parsed as a long. A numeric limit is scaled
						// the same way as usage.
						if (jobj.getJSONArray("bandwidth")
								.getJSONObject(0).getJSONArray("acct")
								.getJSONObject(0).getString("limit")
								.contains("unlimited"))
							txtBandAllowed.setText("unlimited");
						else {
							y = Long.parseLong(jobj
									.getJSONArray("bandwidth")
									.getJSONObject(0)
									.getJSONArray("acct")
									.getJSONObject(0)
									.getString("limit"));

							txtBandAllowed.setText(String
									.valueOf(y / 1024 / 1024)+" MB");
						}
					} catch (JSONException e) {
						Logger.debugE(""
								+ e.getMessage()
										.toString());
					}
				
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						});
				builder.setTitle("WHMApp");
				// Code 1 shows respMsg, which this request does not set, so the text comes from
				// whichever request last wrote respMsg.
				builder.setMessage(respMsg);
				builder.create().show();
				break;
			}
		};
	};

	/**
	 * The network-error handler passed to every request. It dismisses the shared progress dialog
	 * and shows an error dialog.
	 */
	Handler handNWerror = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.setTitle("WHMApp");
			// Codes 0 to 3 choose the text: poor connectivity, no Internet, server error, or
			// failed login. Any other code shows a dialog with only the title and OK.
			if (msg.what == 0)
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			else if (msg.what == 1)
				builder.setMessage("Please connect to the Internet and try again.");
			else if (msg.what == 2)
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if (msg.what == 3)
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			builder.create().show();
		}
	};

	/**
	 * Runs when the fragment leaves its activity, for example after a back-stack pop. The cast
	 * assumes the host is HomeScreenActivityNew.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (updateAccountList) {
			((HomeScreenActivityNew) getActivity())
					.onUpdateResellerAccountListing();
			// Cleared after the callback, so each change triggers one listing refresh.
			updateAccountList = false;
		}
	}
	@Override
	public void onStart() {
	    super.onStart();
	    // Sets the screen name through the "&cd" parameter, then sends an app-view hit for it each
	    // time the fragment starts.
	    EasyTracker tracker = EasyTracker.getInstance(getActivity());
	    tracker.set("&cd", "Reseller Detail Information");
	    tracker.send(MapBuilder.createAppView().build());
	}
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker tracker = EasyTracker.getInstance(getActivity());
	    // Tells EasyTracker the host activity has stopped, matching the tracking that onStart
	    // began.
	    tracker.activityStop(getActivity());
	}
}

/*
 * Shows one email account's details in a fragment and lets the user delete it, rebuild its cache
 * file, change its password or edit its quota. Delete and rebuild run a cPanel JSON API call on a
 * worker thread, store the outcome text in the shared respMsg field, and post a result code to a
 * Handler that dismisses the progress dialog and shows a toast or alert. A success sets
 * updateAccountList and pops the back stack, so that onDetach asks the host activity to reload the
 * account list.
 */
package com.obrevel.whmapp.cpanel.emails;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.emails.dialog.EmailAccountChangePasswordDialog;
import com.obrevel.whmapp.cpanel.emails.dialog.EmailAccountEditQuotaDialog;
import com.obrevel.whmapp.cpanel.emails.model.EmailAcct;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

/**
 * Expects arguments holding a serializable EmailAcct under "item" and the cPanel user under
 * "userName".
 */
public class EmailAccountInfoActivity extends Fragment {
	View rootView;
	EmailAcct emailAcc;
	String username;
	TextView txtEmail, txtDiskQuota, txtDiskusage, txtPercentUsed;
	Context mContext;
	ProgressDialog pd;
	/**
	 * Written by the worker threads just before they post a message; the handlers read it when
	 * they show the toast or alert.
	 */
	String respMsg;

	/**
	 * Created when the fragment is constructed, so it runs on that thread's looper. Code 0 means
	 * success, 1 means failure with respMsg. Any other code, such as -1, matches no case and only
	 * dismisses the progress dialog.
	 */
	Handler handDelete = new Handler() {

		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(), respMsg,
						Toast.LENGTH_LONG).show();
				// Must be set before popping the back stack, because the pop detaches the fragment
				// and onDetach reads the flag.
				updateAccountList = true;
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;

			}
		}
	};

	/**
	 * Same code handling as handDelete, used for the cache rebuild result.
	 */
	Handler handRebuildCacheFile = new Handler() {

		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(), respMsg,
						Toast.LENGTH_LONG).show();
				updateAccountList = true;
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;

			}
		}
	};

	/**
	 * Passed into each web request. Codes 0 to 3 map to fixed connectivity, offline, server and
	 * login messages. Any other code shows an alert that has only a title.
	 */
	Handler handNWerror = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			pd.dismiss();

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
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
	 * Set by a successful delete or rebuild and by updateQuota. It is read and reset in onDetach.
	 */
	boolean updateAccountList = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_email_account_infor,
				container, false);
		mContext = getActivity();
		// Both arguments are required. A missing "item" leaves emailAcc null, and the getDomain
		// call below then throws.
		emailAcc = (EmailAcct) getArguments().getSerializable("item");
		username = getArguments().getString("userName");
		((TextView) rootView.findViewById(R.id.txtEmailAccountListUser))
				.setText(username);
		((TextView) rootView.findViewById(R.id.txtEmailAccountListDomain))
				.setText(emailAcc.getDomain());

		// Needed so onCreateOptionsMenu is called, which clears the menu.
		setHasOptionsMenu(true);

		// One dialog is shared by both background operations. Each handler dismisses it on every
		// message it receives.
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");

		pd.setCanceledOnTouchOutside(false);
		txtEmail = (TextView) rootView
				.findViewById(R.id.txtEmailAccountInfoEmail);
		txtDiskQuota = (TextView) rootView
				.findViewById(R.id.txtEmailAccountInfoQuota);
		txtDiskusage = (TextView) rootView
				.findViewById(R.id.txtEmailAccountInfoUsed);
		txtPercentUsed = (TextView) rootView
				.findViewById(R.id.txtEmailAccountInfoPercenteUsed);

		txtEmail.setText(emailAcc.getEmail());
		// The model's quota string is shown as given. Only updateQuota adds the " MB" suffix.
		txtDiskQuota.setText(emailAcc.getDiskquota());
		txtDiskusage.setText(emailAcc.getDiskused());
		txtPercentUsed.setText(emailAcc.getPercentageUsed());

		((Button) rootView.findViewById(R.id.btnEmailAccountDelete))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder build = new AlertDialog.Builder(
								mContext);
						build.setTitle("Delete Email Account");
						build.setMessage("Are you sure?");

						build.setPositiveButton(
								"Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										deleteAccount();

									}
								});
						build.setNegativeButton(
								"No",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						build.create().show();
					}
				});

		((Button) rootView.findViewById(R.id.btnEmailAccountEditPassword))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EmailAccountChangePasswordDialog dialog = new EmailAccountChangePasswordDialog(
								mContext, username, emailAcc);
						dialog.show();
					}
				});
		((Button) rootView.findViewById(R.id.btnEmailAccountEditQuota))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The fragment passes itself to the dialog, which gives the dialog a
						// reference it can use to call updateQuota.
						EmailAccountEditQuotaDialog dialog = new EmailAccountEditQuotaDialog(
								mContext, username, emailAcc,
								EmailAccountInfoActivity.this);
						dialog.show();
					}
				});

		((Button) rootView.findViewById(R.id.btnEmailAccountRebuildCacheFile))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder build = new AlertDialog.Builder(
								mContext);
						build.setTitle("Rebuild Cache File");
						build.setMessage("Are you sure?");

						build.setPositiveButton(
								"Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										RebuildCacheFile();

									}
								});
						build.setNegativeButton(
								"No",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						build.create().show();
					}
				});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item from the menu so this screen shows no menu actions.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Example: "250" is displayed as "250 MB". The flag is set so the account list reloads when
	 * this fragment detaches.
	 */
	public void updateQuota(String quota) {
		txtDiskQuota.setText(quota + " MB");
		updateAccountList = true;
	}

	/**
	 * Shows the progress dialog, then calls the Email delpop API on a new thread. The account's
	 * local part goes in the email parameter and its domain in the domain parameter. The
	 * connection settings come from the static Config fields.
	 */
	void deleteAccount() {
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest
							.postDataWithoutParam(
									mContext.getApplicationContext(),
									"cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=delpop"
											+ "&cpanel_jsonapi_version=2" + "&user="
											+ username + "&domain="
											+ emailAcc.getDomain() + "&email="
											+ emailAcc.getUser(), Config.DOMAIN,
									Config.PORT, Config.username, Config.pass,
									handNWerror);
					// isSuccess is a static flag, so the code reads it right after this call
					// returns.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						// Success requires cpanelresult.event.result to equal "1" and cpanelresult
						// to have no "error" key. If result is "1" and an "error" key is present,
						// the server's error text is shown instead.
						if (jobj.getJSONObject("cpanelresult")
								.getJSONObject("event").getString("result")
								.equals("1")) {
							if (jobj.getJSONObject("cpanelresult").has("error")) {
								respMsg = jobj.getJSONObject("cpanelresult")
										.getString("error");
								handDelete.sendEmptyMessage(1);
							} else {
								respMsg = "Email account deleted successfuly";
								handDelete.sendEmptyMessage(0);
							}
						} else {
							respMsg = "Operation not successful";
							handDelete.sendEmptyMessage(1);
						}
					} else {
						// A timeout or no response from the server is returned as the numeric code
						// in string form. In that case only -1 is posted, and the alert is left to
						// handNWerror.
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {
							handDelete.sendEmptyMessage(-1);
						} else {
							handDelete.sendEmptyMessage(-1);
							JSONObject jobj = new JSONObject(resp);
							respMsg = "Operation not successful";
							handDelete.sendEmptyMessage(1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					respMsg = "Operation not successful";
					handDelete.sendEmptyMessage(1);
				}

			}
		}.start();
	}

	/**
	 * Same flow as deleteAccount, but it calls clearpopcache and sends the local part as username
	 * rather than email. Results go to handRebuildCacheFile.
	 */
	void RebuildCacheFile() {
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest
							.postDataWithoutParam(
									mContext.getApplicationContext(),
									"cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=clearpopcache"
											+ "&cpanel_jsonapi_version=2" + "&user="
											+ username + "&domain="
											+ emailAcc.getDomain()
											+ "&username=" + emailAcc.getUser(),
									Config.DOMAIN, Config.PORT, Config.username,
									Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						if (jobj.getJSONObject("cpanelresult")
								.getJSONObject("event").getString("result")
								.equals("1")) {
							if (jobj.getJSONObject("cpanelresult").has("error")) {
								respMsg = jobj.getJSONObject("cpanelresult")
										.getString("error");
								handRebuildCacheFile.sendEmptyMessage(1);
							} else {
								respMsg = "Rebuild cache file successfuly";
								handRebuildCacheFile.sendEmptyMessage(0);
							}
						} else {
							respMsg = "Operation not successful";
							handRebuildCacheFile.sendEmptyMessage(1);
						}
					} else {
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {
							handRebuildCacheFile.sendEmptyMessage(-1);
						} else {
							handRebuildCacheFile.sendEmptyMessage(-1);
							JSONObject jobj = new JSONObject(resp);
							respMsg = "Operation not successful";
							handRebuildCacheFile.sendEmptyMessage(1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					respMsg = "Operation not successful";
					handRebuildCacheFile.sendEmptyMessage(1);
				}

			}
		}.start();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The cast needs the host to be HomeScreenActivityNew, but only when the flag is set.
		// Resetting the flag keeps the list from reloading again on a later detach.
		if (updateAccountList) {
			((HomeScreenActivityNew) getActivity()).onEmailAccountListing();
			updateAccountList = false;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		String usrType;
		// The user type string is put in front of the screen name, so root and reseller views are
		// counted separately.
		if(Config.isRoot)
			usrType=getString(R.string.analytic_root);
		else
			usrType=getString(R.string.analytic_reseller);
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// "&cd" is the screen name field of the tracker. It must be set before the app view hit is
		// sent.
		easyTracker.set("&cd", usrType+"Email Account Detail Info");  
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the view sent in onStart. It reports the stop against the host activity.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}

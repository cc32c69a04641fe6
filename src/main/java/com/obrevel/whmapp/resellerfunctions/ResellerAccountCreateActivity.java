/*
 * Collects a reseller's limits, ACL list and name servers on a form and sends them to the WHM web
 * service as a chain of background calls whose results return to the UI thread through Handlers.
 * Submit validates the form and builds serverName. It then either runs setupreseller first (when a
 * "className" argument is present) and continues to createAccount from handOwnerList, or calls
 * createAccount directly. createAccount posts setresellerlimits and on status "1" starts the
 * setacls call; only that call's success sends message 0, after which an optional email is offered
 * and the fragment leaves the back stack. Worker threads pass text to handlers through
 * accountCreateMsg and respMsg, writing each before sending the message that reads it.
 */
package com.obrevel.whmapp.resellerfunctions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.dialog.ACLListDialog;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view fields are assigned once in onCreateView and read later by the submit path and by
 * worker threads, so none of the other methods work before the view is created.
 */
public class ResellerAccountCreateActivity extends Fragment {

	View rootView;
	Context mContext;
	EditText edUserName, edAccountLimit, edDiskLimit, edBandwidthLimit,
			edNS1, edNS2, edNS3, edNS4;
	Button btnACL;
	CheckBox cbAccountLimit, cbResourceLimit, cbPackageLimit,
			cbPackageLimitNumber, cbMakeownAccount;
	CheckBox cbAllowOverselling, cbBandthwidhOverselling, cbDiskSpaceOverselling;
	ProgressDialog pd;

	/**
	 * accountCreateMsg and respMsg carry alert text from worker threads to handCreateAccount and
	 * handOwnerList; email comes from the "email" argument and is the recipient of the optional
	 * mail.
	 */
	String accountCreateMsg, respMsg, email;
	/**
	 * Static, so one value is shared by every instance; when non-empty it becomes the HTML body of
	 * the email offered after creation or on a confirmed exit.
	 */
	public static String raw;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_reseller_create,
				container, false);
		mContext = getActivity();
		setHasOptionsMenu(true);

		// One dialog is reused for every request; createAccount changes its message, so a later
		// show from SetOwnerAccount keeps the last text set.
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		edUserName = (EditText) rootView
				.findViewById(R.id.edResellerCreateUserName);
		btnACL = (Button) rootView.findViewById(R.id.btnResellerCreateACLlist);
		edAccountLimit = (EditText) rootView
				.findViewById(R.id.edResellerCreateAccountLimit);
		edDiskLimit = (EditText) rootView
				.findViewById(R.id.edResellerCreateDiskSpaceLimit);
		edBandwidthLimit = (EditText) rootView
				.findViewById(R.id.edResellerCreateBandwidthLimit);

		cbAccountLimit = (CheckBox) rootView
				.findViewById(R.id.cbResellerCreateAccountLimit);
		cbResourceLimit = (CheckBox) rootView
				.findViewById(R.id.cbResellerCreateResourceLimit);
		cbAllowOverselling = (CheckBox) rootView
				.findViewById(R.id.cbResellerCreateAllowOverselling);
		cbDiskSpaceOverselling = (CheckBox) rootView
				.findViewById(R.id.cbResellerCreateDiskSpaceOverselling);
		cbBandthwidhOverselling = (CheckBox) rootView
				.findViewById(R.id.cbResellerCreateBandwidthOverselling);
		cbPackageLimit = (CheckBox) rootView
				.findViewById(R.id.cbResellerCreatePackageLimit);
		cbPackageLimitNumber = (CheckBox) rootView
				.findViewById(R.id.cbResellerCreatePackageLimitNumbers);
		cbMakeownAccount = (CheckBox) rootView
				.findViewById(R.id.cbResellerCreateMakeOwner);

		edNS1 = (EditText) rootView.findViewById(R.id.edResellerCreateNS1);
		edNS2 = (EditText) rootView.findViewById(R.id.edResellerCreateNS2);
		edNS3 = (EditText) rootView.findViewById(R.id.edResellerCreateNS3);
		edNS4 = (EditText) rootView.findViewById(R.id.edResellerCreateNS4);

		// A "userName" argument pre-fills the user field and also supplies the email; without that
		// key, email stays null.
		if (getArguments() != null && getArguments().containsKey("userName")) {
			edUserName.setText(getArguments().getString("userName"));
			email=getArguments().getString("email");
		}

		// Only the presence of "className" matters, not its value: it shows the make-owner option
		// here and routes submit through SetOwnerAccount in onClickSubmit.
		if (getArguments() != null && getArguments().containsKey("className"))
			((LinearLayout) rootView
					.findViewById(R.id.llResellerCreateMakeAccountOwner))
					.setVisibility(View.VISIBLE);
		else
			((LinearLayout) rootView
					.findViewById(R.id.llResellerCreateMakeAccountOwner))
					.setVisibility(View.GONE);

		// Each of the three checkbox listeners shows or hides the layout holding its dependent
		// inputs; they fire only on change, so the starting visibility comes from the layout XML.
		cbAccountLimit
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							((LinearLayout) rootView
									.findViewById(R.id.llResellerAccountLimit))
									.setVisibility(View.VISIBLE);
						else
							((LinearLayout) rootView
									.findViewById(R.id.llResellerAccountLimit))
									.setVisibility(View.GONE);
					}
				});

		cbResourceLimit
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							((LinearLayout) rootView
									.findViewById(R.id.llResellerCreateResourceLimit))
									.setVisibility(View.VISIBLE);
						else
							((LinearLayout) rootView
									.findViewById(R.id.llResellerCreateResourceLimit))
									.setVisibility(View.GONE);
					}
				});

		cbAllowOverselling
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							((LinearLayout) rootView
									.findViewById(R.id.llResellerCreateOverselling))
									.setVisibility(View.VISIBLE);
						else
							((LinearLayout) rootView
									.findViewById(R.id.llResellerCreateOverselling))
									.setVisibility(View.GONE);
					}
				});

		((Button) rootView.findViewById(R.id.btnSubmit))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						onClickSubmit(v);
					}
				});

		// The dialog receives this fragment so it can report the picked ACL back through
		// setACLItem.
		btnACL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ACLListDialog ownerDialog = new ACLListDialog(getActivity(),
						ResellerAccountCreateActivity.this);
				ownerDialog.show();
			}
		});

		return rootView;
	}

	/**
	 * The button label doubles as the chosen ACL value: onClickSubmit checks it, and
	 * SetResellerACLLIST sends it as acllist.
	 */
	public void setACLItem(String aCLitem) {
		btnACL.setText(aCLitem);
	}

	public void onClickSubmit(View v) {

		// Until setACLItem runs, the label still contains "Select ACL", which counts as no choice.
		if (btnACL.getText().toString().contains("Select ACL")) {
			Toast.makeText(getActivity().getApplicationContext(),
					"Please select ACL", Toast.LENGTH_LONG).show();
			Util.changeFocus(btnACL);
			return;
		}

		// Checks run in form order and stop at the first failure, which sets an error on that
		// field and focuses it; fields of an unchecked option are skipped, matching what
		// createAccount sends.
		if (cbAccountLimit.isChecked()
				&& TextUtils.isEmpty(edAccountLimit.getText())) {
			edAccountLimit.setError("Please enter account limit");
			Util.changeFocus(edAccountLimit);
			return;
		}

		if (cbResourceLimit.isChecked()) {
			if (TextUtils.isEmpty(edDiskLimit.getText())) {
				edDiskLimit.setError("Please enter disk limit");
				Util.changeFocus(edDiskLimit);
				return;
			}
			if (TextUtils.isEmpty(edBandwidthLimit.getText())) {
				edBandwidthLimit.setError("Please bandwidth limit");
				Util.changeFocus(edBandwidthLimit);
				return;
			}
		}

		// rebuild the name server list on every submit
		serverName = "";

		// Each non-empty name server must match Patterns.DOMAIN_NAME, and blanks are skipped. NS1
		// to NS3 append a comma and NS4 none, so a.com, b.com, c.com and d.com give
		// "a.com,b.com,c.com,d.com".
		if (!TextUtils.isEmpty(edNS1.getText())) {
			if (!Patterns.DOMAIN_NAME.matcher(edNS1.getText().toString())
					.matches()) {
				edNS1.setError("Invalid Domain Name");
				Util.changeFocus(edNS1);
				return;
			} else
				serverName = serverName + edNS1.getText() + ",";
		}

		if (!TextUtils.isEmpty(edNS2.getText())) {
			if (!Patterns.DOMAIN_NAME.matcher(edNS2.getText().toString())
					.matches()) {
				edNS2.setError("Invalid Domain Name");
				Util.changeFocus(edNS2);
				return;
			} else
				serverName = serverName + edNS2.getText() + ",";
		}

		if (!TextUtils.isEmpty(edNS3.getText())) {
			if (!Patterns.DOMAIN_NAME.matcher(edNS3.getText().toString())
					.matches()) {
				edNS3.setError("Invalid Domain Name");
				Util.changeFocus(edNS3);
				return;
			} else
				serverName = serverName + edNS3.getText() + ",";
		}

		if (!TextUtils.isEmpty(edNS4.getText())) {
			if (!Patterns.DOMAIN_NAME.matcher(edNS4.getText().toString())
					.matches()) {
				edNS4.setError("Invalid Domain Name");
				Util.changeFocus(edNS4);
				return;
			} else
				serverName = serverName + edNS4.getText();
		}

		// serverName is not sent here; it stays in the field until handCreateAccount starts
		// SetServerName.
		if (getArguments() != null && getArguments().containsKey("className"))
			SetOwnerAccount();
		else
			createAccount();
	}

	// handler to dismiss the dialog after the account creation request

	Handler handCreateAccount = new Handler() {
		// Runs on the UI thread. SetServerName starts before the switch, so the name servers are
		// posted whichever message arrives. Message 0 comes only from SetResellerACLLIST's
		// success, and 1 shows accountCreateMsg; any other code only dismisses pd and posts the
		// names.
		public void handleMessage(Message msg) {
			pd.dismiss();
			SetServerName();
			switch (msg.what) {
			case 0:
				// When raw has text, a chooser lets the user send it as an email to the address
				// from the "email" argument before the form closes.
				if(!TextUtils.isEmpty(raw)){
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain"); 
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { email }); 
					emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(raw));
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}
				
				// getFragmentManager() returns null once the fragment is detached, so the pop is
				// guarded.
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				Toast.makeText(mContext.getApplicationContext(),
						"Reseller account created", Toast.LENGTH_LONG)
						.show();
				break;
			case 1:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						mContext);
				builder1.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				builder1.setTitle("WHMApp");
				builder1.setMessage(accountCreateMsg);
				builder1.create().show();
				break;
			}
		};
	};

	// just for empty messages
	Handler handTemp = new Handler() {
		// Given to requests whose failures should raise no alert; it ignores every message.
		@Override
		public void handleMessage(Message msg) {

		}
	};

	// Handler to handle network error and display an alert to the user.

	Handler handNWerror = new Handler() {
		// Codes map as 0 slow connection, 1 no connection, 2 server error and 3 bad credentials;
		// any other code shows a dialog with only the title.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
			builder1.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			builder1.setTitle("WHMApp");

			if (msg.what == 0)
				builder1.setMessage("We are experiencing bad connectivity. Please try again.");
			else if (msg.what == 1)
				builder1.setMessage("Please connect to the Internet and try again.");
			else if (msg.what == 2)
				builder1.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if (msg.what == 3)
				builder1.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");

			builder1.create().show();
		};
	};

	/**
	 * creates a reseller account using web services
	 */

	void createAccount() {
		// pd is shown before the thread starts and is dismissed by whichever handler receives the
		// result.
		pd.show();
		pd.setMessage("Creating account. Please Wait..");
		new Thread() {
			public void run() {
				try {
					// Flags go out as "1" or "0", and each limit value only when its checkbox is
					// on. Example: account limit on with 5 and resources off gives
					// user=res1&enable_account_limit=1&enable_resource_limits=0&enable_package_limits=0&enable_package_limit_numbers=0&account_limit=5.
					String params = "";
					params = params + "user=" + edUserName.getText();
					params = params + "&enable_account_limit="
							+ (cbAccountLimit.isChecked() ? "1" : "0");
					params = params + "&enable_resource_limits="
							+ (cbResourceLimit.isChecked() ? "1" : "0");
					params = params + "&enable_package_limits="
							+ (cbPackageLimit.isChecked() ? "1" : "0");
					params = params
							+ "&enable_package_limit_numbers="
							+ (cbPackageLimitNumber.isChecked() ? "1" : "0");
					if (cbAccountLimit.isChecked())
						params = params
								+ "&account_limit="
								+ edAccountLimit.getText();
					if (cbResourceLimit.isChecked()) {

						params = params
								+ "&bandwidth_limit="
								+ edBandwidthLimit.getText();
						params = params
								+ "&diskspace_limit="
								+ edDiskLimit.getText();

						params = params
								+ "&enable_overselling="
								+ (cbAllowOverselling.isChecked() ? "1" : "0");

						// The per-resource overselling flags are sent only when overselling is on,
						// and the overselling flag itself only when resource limits are on.
						if (cbAllowOverselling.isChecked()) {
							params = params
									+ "&enable_overselling_bandwidth="
									+ (cbBandthwidhOverselling.isChecked() ? "1"
											: "0");
							params = params
									+ "&enable_overselling_diskspace="
									+ (cbDiskSpaceOverselling.isChecked() ? "1"
											: "0");
						}
					}

					// WebServiceRequest.isSuccess is read right after the call to pick the branch;
					// handNWerror is handed over so network failures can raise an alert.
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), "setresellerlimits?"
									+ params, Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, handNWerror);

					if (WebServiceRequest.isSuccess) {

						JSONObject jobj = new JSONObject(resp);
						JSONArray jArray = jobj.getJSONArray("result");
						// The first entry of "result" carries status and statusmsg; status "1"
						// means the limits were accepted, and only then does the ACL step run.
						if (jArray.getJSONObject(0).getString("status")
								.equals("1")) {
							// SetResellerACLLIST runs on its own thread and sends message 0 only
							// after the ACL call has succeeded.
							accountCreateMsg = resp;
							SetResellerACLLIST();
						} else {
							accountCreateMsg = jArray.getJSONObject(0)
									.getString("statusmsg");
							handCreateAccount.sendEmptyMessage(1);
						}
					} else {
						// Timeout and no-response are recognised by comparing the response with
						// WebServiceRequest's codes turned into strings.
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {
							handCreateAccount.sendEmptyMessage(-1);
						} else {
							handCreateAccount.sendEmptyMessage(-1);
							JSONObject jobj = new JSONObject(resp);
							accountCreateMsg = "Operation not successful";
							handCreateAccount.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					// Any exception, such as a JSONException from a malformed response, ends in
					// the generic alert.
					e.printStackTrace();
					accountCreateMsg = "Operation not successful";
					handCreateAccount.sendEmptyMessage(1);
				}
			}

		}.start();
	}

	/***
	 * web service to assign a reseller ACL
	 */
	public void SetResellerACLLIST() {
		new Thread() {
			public void run() {
				try {
					// Only the ACL text is URL-encoded before it goes into the query string; the
					// one-argument encode uses the platform default charset.
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), "setacls?"
									+ "reseller=" + edUserName.getText()
									+ "&acllist="
									+ URLEncoder.encode(btnACL.getText().toString()), Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, handTemp);

					// Success needs both the transport flag and status "1"; && short-circuits, so
					// the JSON is parsed only after a successful request.
					if (WebServiceRequest.isSuccess
							&& new JSONObject(resp).getJSONArray("result").getJSONObject(0)
									.getString("status").equals("1")) {
						handCreateAccount.sendEmptyMessage(0);
					} else {
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {

						} else {
						}
						// Every failure path reports that the limits were set, because this call
						// runs only after setresellerlimits returned status "1".
						accountCreateMsg = "Reseller limits were set, but the ACL list could not be assigned.";
						handCreateAccount.sendEmptyMessage(1);
					}
				} catch (Exception e) {

					e.printStackTrace();
					accountCreateMsg = "Reseller limits were set, but the ACL list could not be assigned.";
					handCreateAccount.sendEmptyMessage(1);
				}
			}

		}.start();

	}

	/**
	 * A Fragment has no key callback, so the host must pass key codes here; only BACK is handled,
	 * with a confirmation dialog.
	 */
	public void onKeyDown(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
			builder1.setTitle("WHMApp");
			builder1.setMessage("Are you sure you want to exit?");
			builder1.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						// YES offers the same optional email as a successful creation, then pops
						// this fragment.
						public void onClick(DialogInterface dialog, int id) {
							if(!TextUtils.isEmpty(raw)){
								Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
								emailIntent.setType("text/plain"); 
								emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { email }); 
								emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(raw));
								startActivity(Intent.createChooser(emailIntent, "Send mail..."));
							}
							getFragmentManager().popBackStack();
						}
					});
			builder1.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder1.create().show();
			break;
		}
	}

	/**
	 * Reached only when the "className" argument is present; on success handOwnerList calls
	 * createAccount, so the limits and ACL calls follow setupreseller.
	 */
	public void SetOwnerAccount() {
		pd.show();
		new Thread() {
			public void run() {
				try {
					String params = "";
					// The query begins with "&", for example setupreseller?&user=res1&makeowner=1.
					params = params + "&user=" + edUserName.getText();
					params = params
							+ "&makeowner="
							+ (cbMakeownAccount.isChecked() ? "1" : "0");

					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), "setupreseller?"
									+ params, Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, handNWerror);

					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						JSONArray jArray = jobj.getJSONArray("result");
						if (jArray.getJSONObject(0).getString("status")
								.equals("1")) {
							respMsg = resp;
							handOwnerList.sendEmptyMessage(0);
						} else {
							respMsg = jArray.getJSONObject(0).getString(
									"statusmsg");
							handOwnerList.sendEmptyMessage(1);
						}
					} else {
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {
							// Code -1 matches no case in handOwnerList, which then only dismisses
							// pd.
							handOwnerList.sendEmptyMessage(-1);
						} else {
							handOwnerList.sendEmptyMessage(-1);
							respMsg = "Operation not successful";
							handOwnerList.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					respMsg = "Operation not successful";
					handOwnerList.sendEmptyMessage(1);
				}
			}

		}.start();
	}

	// handler for the reseller setup result; creates the account on success
	Handler handOwnerList = new Handler() {
		// pd is dismissed here and shown again by createAccount on case 0, so the dialog covers
		// both calls in turn.
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				createAccount();
				break;
			case 1:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
				builder1.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				builder1.setTitle("WHMApp");
				builder1.setMessage(respMsg);
				builder1.create().show();
				break;
			}
		};
	};

	/**
	 * Set by onClickSubmit and read later by SetServerName on a worker thread; it stays empty if
	 * no name server was entered.
	 */
	String serverName = "";

	/**
	 * The result is not reported: handTemp receives network errors and both outcome branches are
	 * empty, so a failure here shows nothing to the user.
	 */
	public void SetServerName() {

		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"setresellernameservers?" + "user="
									+ edUserName.getText() + "&nameservers="
									+ serverName, Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, handTemp);

					if (WebServiceRequest.isSuccess) {

					} else {
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {

						} else {

						}

					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

		}.start();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sends a screen view each time the fragment starts; onStop calls activityStop on the host
		// activity.
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		tracker.set(Fields.SCREEN_NAME, "Create Reseller - Assign Privileges");
		tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

}

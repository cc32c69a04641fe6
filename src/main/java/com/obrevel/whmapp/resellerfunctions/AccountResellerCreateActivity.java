/*
 * Fragment screen that collects a domain, username, password, contact email, package, IP and
 * option flags and asks the WHM server to create a reseller account through the createacct call.
 * onCreateView wires the form and immediately starts fillResellerIPList, whose worker thread
 * fetches the server-wide or reseller IP list, chosen by Config.isRoot, and hands it to
 * handResellerIPList, which fills the dedicated-IP spinner or hides the IP rows. Submitting runs
 * onClickSubmit's checks in order; once all pass, createAccount posts the request from a worker
 * thread, may fire SetDigest and SetOwnerAccount, and reports through handCreateAccount using the
 * shared accountCreateMsg field. On success the handler replaces the fragment in content_frame
 * with ResellerAccountCreateActivity, passing the username, email and raw server output. The
 * single ProgressDialog pd is shared by both loads and is dismissed by whichever handler receives
 * a message.
 */
package com.obrevel.whmapp.resellerfunctions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrevel.whmapp.AccountFuncations.dialogs.AccountPackageListDialog;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.model.ResellerIPListModel;
import com.obrevel.whmapp.serveradmin.model.ServerIPListModel;
import com.obrevel.whmapp.util.AutoPassGenerator;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AccountResellerCreateActivity extends Fragment {

	Context mContext;
	ProgressDialog pd;
	/**
	 * accountCreateMsg is written by the create worker just before it posts to handCreateAccount.
	 * It holds the full JSON response on success, or the server's statusmsg or a fixed text on
	 * failure.
	 */
	String respMsg, accountCreateMsg,respMsgResellerIPlist;
	ResellerIPListModel resIPList;
	ServerIPListModel serverIPlist;
	EditText edDomainName, edUserName, edPassword, edContactEmail;
	/**
	 * IPList is built by handResellerIPList and indexed by the dedicated-IP spinner position.
	 * pkgList stays null until setPackage runs, which gates whether a plan is sent.
	 */
	String pkgList[],IPList[];
	String[] lang;
	Spinner spnDedicatedIP, spnMailRout, spnCPanel, spnLocale;
	CheckBox cbShowPassword, cbDedicatedIP, cbShallAccess, cbFrontPage,cbCGIAccess,cbDigestAuth,cbMakeSelf;
	Button btnPackage;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_account_create,
				container, false);

		mContext = getActivity();

		((TextView) rootView.findViewById(R.id.txtAccountListingTitle))
				.setText("Create New Reseller");

		// One dialog serves both the IP load and account creation; each call to show only changes
		// its message.
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		// Initalize All objects
		edDomainName = (EditText) rootView
				.findViewById(R.id.edAccountCreateDomain);
		edUserName = (EditText) rootView
				.findViewById(R.id.edAccountCreateUserName);
		edPassword = (EditText) rootView
				.findViewById(R.id.edAccountCreatePassword);
		btnPackage = (Button) rootView
				.findViewById(R.id.btnAccountCreatePackage);
		spnDedicatedIP = (Spinner) rootView
				.findViewById(R.id.spnAccountCreateDedicatedIP);
		spnMailRout = (Spinner) rootView
				.findViewById(R.id.spnAccountCreateMailRoutSetting);
		edContactEmail = (EditText) rootView
				.findViewById(R.id.edAccountCreateEmail);
		spnCPanel = (Spinner) rootView
				.findViewById(R.id.spnAccountCreateMailCPanelTheme);
		spnLocale = (Spinner) rootView
				.findViewById(R.id.spnAccountCreateLocale);
		cbShowPassword = (CheckBox) rootView
				.findViewById(R.id.cbAccountCreateShowPassword);
		cbDedicatedIP = (CheckBox) rootView
				.findViewById(R.id.cbAccountCreateDedicatedIP);
		cbShallAccess = (CheckBox) rootView
				.findViewById(R.id.cbAccountCreateShellAccess);
		cbFrontPage = (CheckBox) rootView
				.findViewById(R.id.cbAccountCreateFrontpage);
		cbCGIAccess = (CheckBox) rootView
				.findViewById(R.id.cbAccountCreateCGIAccess);
		cbDigestAuth = (CheckBox) rootView
				.findViewById(R.id.cbAccountCreateSetAuth);
		cbMakeSelf = (CheckBox) rootView
				.findViewById(R.id.cbAccountCreateMakeItself);

		edDomainName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Runs when the domain field loses focus. It fills an empty username and shows
				// domain errors early, without blocking anything.
				if (!hasFocus) {

					// Derive a default username (up to 8 chars) from the domain name
					if (TextUtils.isEmpty(edUserName.getText())) {
						// Example: "example.com" has 11 chars and its dot at index 7, which is
						// below 8, giving "example". "longdomainname.com" has its dot at 14, so
						// the first 8 chars, "longdoma", are used. A domain under 8 chars such as
						// "abc.io" is copied whole.
						if (edDomainName.getText().length() >= 8) {
							if (edDomainName.getText().toString().indexOf(".") < 8
									&& edDomainName.getText().toString().indexOf(".") != -1) {
								edUserName
										.setText(edDomainName
												.getText().toString()
												.substring(
														0,
														edDomainName
																.getText()
																.toString()
																.indexOf(".")));
							} else {
								edUserName.setText(edDomainName.getText()
										.toString().substring(0, 8));
							}

						} else {
							edUserName.setText(edDomainName.getText()
									.toString().substring(0));
						}
					}
					
					if (TextUtils.isEmpty(edDomainName.getText())) {
						edDomainName.setError("Please specify Domain Name");
					} else {

						// Only marks the field. onClickSubmit repeats this check and is what
						// actually stops submission.
						if (!Util.validate(edDomainName.getText().toString())) {
							edDomainName.setError("Invalid Domain Name");
						}

					}

				}
			}
		});

		// Started while the form is being built, so the IP spinner can be filled before the user
		// submits with a dedicated IP selected.
		fillResellerIPList();

		cbShowPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (!isChecked) {
							edPassword
									.setTransformationMethod(new PasswordTransformationMethod());
						} else {
							// A null transformation shows the password as plain text.
							edPassword.setTransformationMethod(null);
						}

					}
				});

		cbDedicatedIP
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The IP picker row is shown only while a dedicated IP is requested,
						// matching createAccount, which reads the spinner only in that case.
						if (isChecked) {
							((LinearLayout) rootView
									.findViewById(R.id.llAccountCreateSelectIP))
									.setVisibility(View.VISIBLE);
						} else {
							((LinearLayout) rootView
									.findViewById(R.id.llAccountCreateSelectIP))
									.setVisibility(View.GONE);
						}

					}
				});
		
		
		((LinearLayout) rootView
				.findViewById(R.id.llAccountCreateMakeReseller)).setVisibility(View.GONE);


		// The make-owner option appears only for root logins, the same flag that makes
		// createAccount add reseller=1.
		if(!Config.isRoot){
			((LinearLayout) rootView
					.findViewById(R.id.llAccountCreateMakeItself)).setVisibility(View.GONE);
		}else{
			((LinearLayout) rootView
					.findViewById(R.id.llAccountCreateMakeItself)).setVisibility(View.VISIBLE);
		}

		
		btnPackage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AccountPackageListDialog pkgDialog = new AccountPackageListDialog(
						mContext, AccountResellerCreateActivity.this);
				pkgDialog.show();

			}
		});

		// Locale codes in spinner order. createAccount indexes this array by the locale spinner's
		// selected position, so the order must match that spinner's entries.
		lang = new String[] { "en", "ar", "de", "es", "fr", "hi", "nl", "pl",
				"pt", "ro", "ru", "zh" };

		((Button) rootView.findViewById(R.id.btnAccountCreatePassGenerate))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						onClickPassGenerate(v);

					}
				});

		((Button) rootView.findViewById(R.id.btnSubmit))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						onClickSubmit(v);

					}
				});

		return rootView;
	}

	/**
	 * Receives the package chosen in AccountPackageListDialog. The button text becomes the plan
	 * value, and setting pkgList is what allows createAccount to send it.
	 */
	public void setPackage(String selectedPackage) {

		btnPackage.setText(selectedPackage);
		pkgList = new String[] { selectedPackage };

	}

	public void onClickPassGenerate(View v) {

		edPassword.setText(new String(AutoPassGenerator.generatePswd(10, 18, 4,
				4, 2)));

	}

	/**
	 * Rules are checked in order. The first one that fails sets an error on its field, moves focus
	 * there and stops, so the user sees one error at a time. The username charAt(0) test is only
	 * reached after the empty check, so index 0 exists. The alphanumeric regex excludes spaces, so
	 * the trimmed length equals the real length.
	 */
	public void onClickSubmit(View v) {

		if (TextUtils.isEmpty(edDomainName.getText())) {
			edDomainName.setError("Please specify Domain Name");
			Util.changeFocus(edDomainName);
		} else if (!Util.validate(edDomainName.getText().toString())) {
			edDomainName.setError("Invalid Domain Name");
			Util.changeFocus(edDomainName);
		} else if (TextUtils.isEmpty(edUserName.getText())) {
			edUserName.setError("Please specify Username");
			Util.changeFocus(edUserName);
		} else if (TextUtils.isDigitsOnly((edUserName.getText().toString()
				.charAt(0) + ""))) {
			edUserName.setError("1st Character should be alphabetic");
			Util.changeFocus(edUserName);
		} else if (!edUserName.getText().toString().matches("[0-9a-zA-Z]*")) {
			edUserName.setError("No special character allowed");
			Util.changeFocus(edUserName);
		} else if (edUserName.getText().toString().trim().length() < 1
				|| edUserName.getText().toString().trim().length() > 8) {
			edUserName.setError("Username can be between 1 to 8 Character");
			Util.changeFocus(edUserName);
		} else if (TextUtils.isEmpty(edPassword.getText())) {
			edPassword.setError("Please specify password");
			Util.changeFocus(edPassword);
		} else if (edPassword.getText().length() < 10) {
			edPassword.setError("Password should be minimum 10 characters");
			Util.changeFocus(edPassword);
		} else if (TextUtils.isEmpty(edContactEmail.getText())) {
			edContactEmail.setError("Please specify Email Address");
			Util.changeFocus(edContactEmail);
		} else if (!Patterns.EMAIL_ADDRESS.matcher(
				edContactEmail.getText().toString()).matches()) {
			edContactEmail.setError("Invalid Email Address");
			Util.changeFocus(edContactEmail);
		} else {
			createAccount();
		}

	}

	/**
	 * Result channel for createAccount's worker. The worker sets accountCreateMsg before posting,
	 * so the value is ready when it is read here.
	 */
	Handler handCreateAccount = new Handler() {
		public void handleMessage(android.os.Message msg) {

			pd.dismiss();

			// 0 is success and 1 shows accountCreateMsg in a dialog. Any other code, such as the
			// -1 the worker sends on network failure, only dismisses pd.
			switch (msg.what) {
			case 0:
				try {

					JSONObject jobj = new JSONObject(accountCreateMsg);

					// With no fragment manager, for example after the fragment has been detached,
					// navigation is skipped.
					if (getFragmentManager() == null)
						break;
					getFragmentManager()
							.beginTransaction()
							.remove(getFragmentManager().findFragmentById(
									R.id.content_frame)).commit();

					Fragment fragment = new ResellerAccountCreateActivity();

					Bundle bundle = new Bundle();
					bundle.putString("userName", edUserName.getText()
							.toString());
					bundle.putString("email", edContactEmail.getText()
							.toString());

					// The raw output goes into a static field rather than the bundle. It is set
					// before the add transaction commits, so the new fragment can read it.
					ResellerAccountCreateActivity.raw = jobj
							.getJSONArray("result").getJSONObject(0)
							.getString("rawout");

					fragment.setArguments(bundle);

					getFragmentManager()
							.beginTransaction()
							.add(R.id.content_frame, fragment)
							.addToBackStack(
									ResellerAccountCreateActivity.class
											.getCanonicalName()).commit();

				} catch (Exception e) {
					// Any JSON or fragment-transaction failure is only logged, leaving the form on
					// screen.
					Logger.debugE("" + e.getMessage().toString());
				}
				break;

			case 1:

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {

							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(accountCreateMsg);
				builder.create().show();

			}

		}
	};

	/**
	 * Builds the createacct query from the form and runs the request off the UI thread. Results
	 * come back only through handCreateAccount.
	 */
	void createAccount() {

		pd.show();
		pd.setMessage("Creating account. Please wait..");

		new Thread() {
			public void run() {
				try {
					String resp, data = "";
					// The password and contact email are URL-encoded so characters such as & or =
					// cannot split the query. The checkboxes map to y/n or 1/0, and mxcheck is
					// sent as the lowercased spinner text.
					data = "domain=" + edDomainName.getText() + "&username="
							+ edUserName.getText() + "&password="
							+ URLEncoder.encode(edPassword.getText().toString(),"UTF-8")
							+ "&ip="
							+ (cbDedicatedIP.isChecked() ? "y" : "n") + "&cgi="
							+ (cbCGIAccess.isChecked() ? "1" : "0")
							+ "&frontpage="
							+ (cbFrontPage.isChecked() ? "1" : "0")
							+ "&hasshell="
							+ (cbShallAccess.isChecked() ? "1" : "0")
							+ "&contactemail=" + URLEncoder.encode(edContactEmail.getText().toString(), "UTF-8")
							+ "&cpmod=" + spnCPanel.getSelectedItem()
							+ "&language="
							+ lang[spnLocale.getSelectedItemPosition()]
							+ "&mxcheck="
							+ spnMailRout.getSelectedItem().toString()
									.toLowerCase();

					// A plan is added only after setPackage has run and the button no longer shows
					// its "Select Package" placeholder text.
					if (pkgList != null
							&& pkgList.length > 0
							&& !btnPackage.getText().toString()
									.contains("Select Package")) {

						data += "&plan="
								+ URLEncoder.encode(btnPackage.getText()
										.toString(), "UTF-8");

					}

					// Requires IPList to have been filled by handResellerIPList. If it is null,
					// the exception lands in the catch below and reports "Operation not
					// successful".
					if (cbDedicatedIP.isChecked()) {
						data += "&customip="
								+ IPList[spnDedicatedIP
										.getSelectedItemPosition()];
					}

					if(Config.isRoot){
						data += "&reseller=1";
					}
					
					resp = WebServiceRequest.postDataWithoutParam(mContext
							.getApplicationContext(), "createacct?" + data,
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handNWerror);

					// isSuccess is a static flag on WebServiceRequest, read right after this
					// thread's call returns.
					if (WebServiceRequest.isSuccess) {

						JSONObject jobj = new JSONObject(resp);

						if (jobj.getJSONArray("result").getJSONObject(0)
								.getString("status").equals("1")) {

							// Both follow-up calls run on their own threads and are not awaited,
							// so navigation in handCreateAccount can happen before they finish.
							if(cbDigestAuth.isChecked())
								SetDigest();
							if (cbMakeSelf.isChecked())
								SetOwnerAccount();

							accountCreateMsg = resp;
							handCreateAccount.sendEmptyMessage(0);

						} else {

							accountCreateMsg = jobj.getJSONArray("result")
									.getJSONObject(0).getString("statusmsg");
							handCreateAccount.sendEmptyMessage(1);
						}

					} else {

						// Timeout and no-response codes get no second dialog here, only a -1 that
						// dismisses pd. Other failures also get a "not successful" dialog.
						if (!resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
								&& !resp.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handCreateAccount.sendEmptyMessage(-1);
							accountCreateMsg = "Operation not successful";
							handCreateAccount.sendEmptyMessage(1);

						} else {
							handCreateAccount.sendEmptyMessage(-1);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					accountCreateMsg = "Operation not successful";
					handCreateAccount.sendEmptyMessage(1);
				}

			}
		}.start();
	}
	
	
	/**
	 * Result channel for fillResellerIPList. Code 0 turns the parsed model into IPList and the
	 * spinner adapter; 1 hides both IP rows.
	 */
	Handler handResellerIPList = new Handler() {
		public void handleMessage(android.os.Message msg) {

			pd.dismiss();

			switch (msg.what) {
			case 0:
				// Root logins read serverIPlist; reseller logins read resIPList. An empty list
				// hides the dedicated-IP and select-IP rows.
				if(Config.isRoot){
				if (serverIPlist != null) {
						if (serverIPlist.getIpList().size() > 0) {
							IPList = new String[serverIPlist.getIpList().size()];

							for (int i = 0; i < serverIPlist.getIpList().size(); i++) {
								IPList[i] = serverIPlist.getIpList().get(i)
										.getIP();
							}

						} else {
							((LinearLayout) rootView
									.findViewById(R.id.llAccountCreateDedecatedIP))
									.setVisibility(View.GONE);

							((LinearLayout) rootView
									.findViewById(R.id.llAccountCreateSelectIP))
									.setVisibility(View.GONE);
						}

				}
				}else{
				if (resIPList != null) {
					if (resIPList.getIplist().size() > 0) {

						IPList = new String[resIPList.getIplist().size()];

						for (int i = 0; i < resIPList.getIplist().size(); i++) {
							IPList[i] = resIPList.getIplist().get(i).getIP();
						}

					} else {

						((LinearLayout) rootView
								.findViewById(R.id.llAccountCreateDedecatedIP))
								.setVisibility(View.GONE);

						((LinearLayout) rootView
								.findViewById(R.id.llAccountCreateSelectIP))
								.setVisibility(View.GONE);
					}
				}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle("IP List");

				// IPList stays null when no model was parsed or it was empty. The rows are then
				// hidden, so the user cannot request a dedicated IP without entries.
				if (IPList != null) {

					ArrayAdapter<String> arraAdp = new ArrayAdapter<String>(
							mContext, android.R.layout.simple_spinner_item,
							IPList);
					arraAdp
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					spnDedicatedIP.setAdapter(arraAdp);

				} else {
					((LinearLayout) rootView
							.findViewById(R.id.llAccountCreateDedecatedIP))
							.setVisibility(View.GONE);

					((LinearLayout) rootView
							.findViewById(R.id.llAccountCreateSelectIP))
							.setVisibility(View.GONE);
				}

				break;

			case 1:

				((LinearLayout) rootView
						.findViewById(R.id.llAccountCreateDedecatedIP))
						.setVisibility(View.GONE);

				((LinearLayout) rootView
						.findViewById(R.id.llAccountCreateSelectIP))
						.setVisibility(View.GONE);

			}

		}
	};

	/**
	 * Shows pd and fetches the IP list on a worker thread. It posts 0 with a parsed model or 1 on
	 * any failure.
	 */
	public void fillResellerIPList() {

		pd.setMessage("Loading IP's..");
		pd.show();

		new Thread() {
			public void run() {

				try {

					String resp;
					// Root logins list all server IPs; resellers ask for their own IPs by
					// username.
					if(Config.isRoot){
						resp = WebServiceRequest.postDataWithoutParam(mContext
								.getApplicationContext(), "listips", Config.DOMAIN, Config.PORT,
								Config.username, Config.pass, handNWerror);
					}
					else{
						resp = WebServiceRequest.postDataWithoutParam(mContext
								.getApplicationContext(), "getresellerips?user="
										+ Config.username, Config.DOMAIN, Config.PORT,
										Config.username, Config.pass, handNWerror);
					}
					

					if (WebServiceRequest.isSuccess) {
						

						JSONObject jobj = new JSONObject(resp);

						// The root path does not check a status field. It parses the list and
						// drops IPs already in use before handing it over.
						if (Config.isRoot) {
							serverIPlist = new ServerIPListModel();
							serverIPlist.parse(resp);
							serverIPlist.removeUsedIP();

							handResellerIPList.sendEmptyMessage(0);
							
						} else {
							if (jobj.getJSONArray("result").getJSONObject(0)
									.getString("status").equals("1")) {

								resIPList = new ResellerIPListModel();
								resIPList.parse(resp);

								handResellerIPList.sendEmptyMessage(0);

							} else {

								respMsg = "Operation not successful";
								handResellerIPList.sendEmptyMessage(1);
							}
						}

					} else {

						// Every failure path posts 1, so the IP rows are hidden whatever the
						// cause.
						if (!resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
								&& !resp.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {

							respMsg = "Operation not successful";

						}
						handResellerIPList.sendEmptyMessage(1);

					}

				} catch (Exception e) {
					e.printStackTrace();
					handResellerIPList.sendEmptyMessage(1);
				}

			}
		}.start();
	}

	/**
	 * Handed to WebServiceRequest by the form's own requests. It maps the message code to a
	 * connectivity, server or login error text.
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

			// 0 means bad connectivity, 1 no Internet, 2 server error, and 3 bad credentials.
			// Other codes show a dialog with only the title.
			if (msg.what == 0)
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			else if (msg.what == 1)
				builder.setMessage("Please connect to the Internet and try again.");
			else if (msg.what == 2)
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if (msg.what == 3)
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");

			builder.create().show();

		};
	};

	/**
	 * Its body is empty. It is given to the digest and owner requests in place of handNWerror, so
	 * whatever those requests post here has no visible effect.
	 */
	Handler handTemp = new Handler() {
		public void handleMessage(android.os.Message msg) {

		}
	};

	/**
	 * Calls set_digest_auth for the new user with the same password. createAccount calls it only
	 * when the box is checked, so enabledigest is sent as 1 from there.
	 */
	public void SetDigest() {

		new Thread() {
			public void run() {
				try {
					String resp;

					resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"set_digest_auth?api.version=1&user="
									+ edUserName.getText() + "&password="
									+ URLEncoder.encode(edPassword.getText().toString(),"UTF-8")
									+ "&enabledigest="
									+ (cbDigestAuth.isChecked() ? "1" : "0"),
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handTemp);

					// The outcome is not acted on in any branch. Exceptions only print a stack
					// trace.
					if (WebServiceRequest.isSuccess) {

					} else {

						if (!resp.equals(""
								+ WebServiceRequest.CONNECTION_TIMEOUT)) {

						} else if (resp
								.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();

	}
	
	/**
	 * Calls setupreseller with makeowner=1 for the new username. Like SetDigest, its result is not
	 * reported to the user.
	 */
	public void SetOwnerAccount() {

		new Thread() {
			public void run() {
				try {
					String resp;

					resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"setupreseller?&user=" + edUserName.getText()
									+ "&makeowner=1", Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handTemp);

					if (WebServiceRequest.isSuccess) {

					} else {

						if (!resp.equals(""
								+ WebServiceRequest.CONNECTION_TIMEOUT)) {

						} else if (resp
								.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {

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
		// Tags the analytics screen name with the &cd field, then sends an app-view hit.
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		tracker.set("&cd", "Create New Reseller Account");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with onStart to tell EasyTracker the host activity has stopped.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

}

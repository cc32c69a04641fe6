/*
 * Collects the settings for one new email forwarder, sends them to cPanel's Email addforward call
 * and reports the result. The spinner offers four forwarding options and shows only the input for
 * the chosen one. The submit button checks that input, then calls createForwarder, which runs the
 * request on a new thread. That thread puts the text to show in respMsg and signals
 * handCreateForwarder, which closes the progress dialog and either shows a toast and leaves the
 * screen or shows an alert. Network failures reported by the request go to handNWerror.
 */
package com.obrevel.whmapp.cpanel.emailsforwarder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EmailForwarderCreateActivity extends Fragment {

	Context mContext;
	String username;
	ProgressDialog pd;
	View rootView;
	String domain;
	EditText edEmail, edFailMsg, edPipe;
	Spinner spnOptions;
	/**
	 * Written by the request thread just before each message to handCreateForwarder, and read by
	 * that handler for its toast or alert.
	 */
	String respMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_email_forwarder_create,
				container, false);
		mContext = getActivity();
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		setHasOptionsMenu(true);
		username = getArguments().getString("userName");
		// username is also used below in the pipe path label, shown as |/home/<username>/, and
		// later as the request's email parameter.
		domain = getArguments().getString("domain");
		((TextView) rootView.findViewById(R.id.txtEmailForwarderCreateUsername))
				.setText(username);
		((TextView) rootView.findViewById(R.id.txtEmailForwarderCreateDomain))
				.setText(domain);
		((TextView) rootView.findViewById(R.id.txtEmailForwarderUserPath))
				.setText("|/home/" + username + "/");

		edEmail = (EditText) rootView.findViewById(R.id.edEmailForwarderToEmail);
		edFailMsg = (EditText) rootView
				.findViewById(R.id.edEmailForwarderFailureMsg);
		edPipe = (EditText) rootView.findViewById(R.id.edEmailForwarderPathtoPipe);

		spnOptions = (Spinner) rootView
				.findViewById(R.id.spnEmailForwarderOptions);

		// Each selection clears all three inputs and hides every optional section, so hidden
		// fields are sent empty. The switch then shows the input for the position: 0 forward
		// address, 1 pipe path with its home prefix label, 2 failure message, 3 none. The same
		// position indexes email_forwarding_options_name when the request is built, so the spinner
		// entries and that array must stay in the same order.
		spnOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				edEmail.setText("");
				edFailMsg.setText("");
				edPipe.setText("");
				((LinearLayout) rootView
						.findViewById(R.id.llEmailForwarderMsg))
						.setVisibility(View.GONE);
				((TextView) rootView
						.findViewById(R.id.txtEmailForwarderPath))
						.setVisibility(View.GONE);
				((LinearLayout) rootView
						.findViewById(R.id.llEmailForwarderPipe))
						.setVisibility(View.GONE);
				((LinearLayout) rootView
						.findViewById(R.id.llEmailForwarderToEmail))
						.setVisibility(View.GONE);
				switch (position) {
				case 0:
					((LinearLayout) rootView
							.findViewById(R.id.llEmailForwarderToEmail))
							.setVisibility(View.VISIBLE);
					break;
				case 1:
					((TextView) rootView
							.findViewById(R.id.txtEmailForwarderPath))
							.setVisibility(View.VISIBLE);
					((LinearLayout) rootView
							.findViewById(R.id.llEmailForwarderPipe))
							.setVisibility(View.VISIBLE);
					break;
				case 2:
					((LinearLayout) rootView
							.findViewById(R.id.llEmailForwarderMsg))
							.setVisibility(View.VISIBLE);
					break;
				case 3:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		((Button) rootView.findViewById(R.id.btnSubmit))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the chosen option's input is checked; position 3 has no case and
						// goes straight to createForwarder. A failed check sets the error, focuses
						// the field and returns without sending.
						switch (spnOptions.getSelectedItemPosition()) {
						case 0:
							if (TextUtils.isEmpty(edEmail.getText().toString()
									.trim())) {
								edEmail.setError("Email cannot be empty");
								changeFocus(edEmail);
								return;
							} else if (!Patterns.EMAIL_ADDRESS.matcher(
									edEmail.getText().toString()).matches()) {
								edEmail.setError("Invalid Email Address");
								changeFocus(edEmail);
								return;
							}
							break;
						case 1:
							if (TextUtils
									.isEmpty(edPipe.getText().toString().trim())) {
								edPipe.setError("Please provide path");
								changeFocus(edPipe);
								return;
							} else {
								// Needs at least one character, a slash, then a last part with no
								// slash: bin/run.sh and /home/x pass, while run.sh and bin/ fail.
								String regularExpression = "^(.+)/([^/]+)$";
								boolean isMatched = Pattern.matches(
										regularExpression, edPipe
												.getText());
								if (!isMatched) {
									edPipe.setError("Please provide valid path");
									changeFocus(edPipe);
									return;
								}
							}
							break;
						case 2:
							if (TextUtils.isEmpty(edFailMsg.getText()
									.toString().trim())) {
								edFailMsg.setError("Please provide failure message");
								changeFocus(edFailMsg);
								return;
							}
							break;
						}
						createForwarder();
					}
				});

		return rootView;
	}

	/**
	 * Moving focus to the field whose error was just set makes its error message pop up there.
	 */
	public void changeFocus(View v) {
		v.requestFocus();
	}

	void createForwarder() {
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest
							.postDataWithoutParam(
									mContext.getApplicationContext(),
									"cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=addforward&cpanel_jsonapi_version=2&user="
											+ username
											+ "&domain="
											+ domain
											+ "&email="
											+ username
											+ "&fwdopt="
											+ getResources()
													.getStringArray(
															R.array.email_forwarding_options_name)[spnOptions
													.getSelectedItemPosition()]
											+ "&failmsgs="
											+ URLEncoder
													.encode(edFailMsg
															.getText()
															.toString(),
															"UTF-8")
											+ "&fwdemail="
											+ URLEncoder
													.encode(edEmail.getText()
															.toString().trim(),
															"UTF-8")
											+ "&pipefwd="
											+ URLEncoder
													.encode(edPipe.getText()
															.toString()
															.trim(),
															"UTF-8"), Config.DOMAIN,
									Config.PORT, Config.username, Config.pass,
									handNWerror);
					// The outcome is read from the static WebServiceRequest.isSuccess right after
					// the call. Message 0 needs event.result equal to 1 and no error key. Result 1
					// with an error shows the server's error text, and any other result shows the
					// generic failure.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						if (jobj.getJSONObject("cpanelresult")
								.getJSONObject("event").getString("result")
								.equals("1")) {
							if (jobj.getJSONObject("cpanelresult").has("error")) {
								respMsg = jobj.getJSONObject("cpanelresult")
										.getString("error");
								handCreateForwarder.sendEmptyMessage(1);
							} else {
								respMsg = "Forwarder added successfuly";
								handCreateForwarder.sendEmptyMessage(0);
							}
						} else {
							respMsg = "Operation not successful";
							handCreateForwarder.sendEmptyMessage(1);
						}
					} else {
						// Timeout and no-response arrive as numeric codes, so they are compared in
						// their text form.
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {
							// Code -1 has no case in handCreateForwarder, so it only dismisses the
							// progress dialog.
							handCreateForwarder.sendEmptyMessage(-1);
						} else {
							// Message -1 closes the progress dialog first. The parse below either
							// throws into the catch or succeeds, and both ways message 1 shows the
							// generic failure text.
							handCreateForwarder.sendEmptyMessage(-1);
							// Throws if the response is not JSON
							new JSONObject(resp);
							respMsg = "Operation not successful";
							handCreateForwarder.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					// An exception is printed and then shown in the failure dialog.
					e.printStackTrace();
					respMsg = "Operation not successful";
					handCreateForwarder.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment, so these
	 * messages run there and not on the request thread. Every message closes the progress dialog.
	 * Code 0 shows respMsg as a toast and pops this screen when a fragment manager is still
	 * present, 1 shows respMsg in an alert, and other codes do nothing more.
	 */
	Handler handCreateForwarder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(), respMsg,
						Toast.LENGTH_LONG).show();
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

	@Override
	public void onStart() {
		super.onStart();
		String usrType;
		if (Config.isRoot) {
			usrType = getString(R.string.analytic_root);
		} else {
			usrType = getString(R.string.analytic_reseller);
		}
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		tracker.set("&cd", usrType + " Add Email Forwarder");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity()); // Stops
																			// the
																			// analytics
																			// session
	}

	/**
	 * Passed to the request as its error handler. It closes the progress dialog and shows an alert
	 * whose text depends on the code: 0 poor connection, 1 no internet, 2 server error, 3 bad
	 * login. Any other code gives an alert with only the title and OK.
	 */
	Handler handNWerror = new Handler() {
		@Override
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

}

/*
 * Shows a dialog for changing one email account's disk quota through the cPanel JSON API (Email
 * module, editquota, version 2). The edit button validates the number and calls EditQuota, which
 * shows a progress dialog and sends the request on a background thread. The result returns to
 * handEditQuota as a message code, with respMsg holding the text to show, while network failures
 * are reported through handNWerror. On success the new quota is passed back to the owning
 * EmailAccountInfoActivity before the dialog closes.
 */
package com.obrevel.whmapp.cpanel.emails.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.emails.EmailAccountInfoActivity;
import com.obrevel.whmapp.cpanel.emails.model.EmailAcct;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class EmailAccountEditQuotaDialog extends Dialog {

	Context mContext;

	EmailAcct emailacc;
	/**
	 * Called through updateQuota only on success, so it must be non-null on that path.
	 */
	EmailAccountInfoActivity fragment;
	
	String userName;

	EditText edQuota;
	/**
	 * Set by the request thread right before each code 0 or 1 message and read by handEditQuota.
	 */
	String respMsg;

	ProgressDialog pd;

	public EmailAccountEditQuotaDialog(Context context, String userName,
			EmailAcct emailacc, EmailAccountInfoActivity fragment) {
		super(context);
		mContext = context;
		this.userName = userName;
		this.emailacc = emailacc;
		this.fragment = fragment;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_email_account_edit_quota);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		

		((TextView) findViewById(R.id.txtEmailAccountEditQuotaEmail)).setText(userName);
		edQuota = ((EditText) findViewById(R.id.edEmailAccountEditQuota));
		// The current quota is only a hint, so an untouched field is empty and will be rejected.
		edQuota.setHint(emailacc.getDiskquota());
		((Button) findViewById(R.id.btnEditQuota))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {

						// isDigitsOnly returns true for empty text, so the second check is what
						// rejects an empty field; input such as 1.5 or -5 gets the same toast.
						if (!TextUtils.isDigitsOnly(edQuota.getText())
								|| TextUtils.isEmpty(edQuota.getText()))
							Toast.makeText(mContext.getApplicationContext(),
									"Quota cannot be empty",
									Toast.LENGTH_SHORT).show();
						else
							EditQuota();
					}
				});

		((Button) findViewById(R.id.btnCancel))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						dismiss();
					}
				});
	}

	void EditQuota() {
		pd.show();

		new Thread() {
			public void run() {
				try {

					// The quota text goes into the query as typed, which validation limited to
					// digits; user, domain and mailbox are appended unencoded.
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=editquota&cpanel_jsonapi_version=2&user="
									+ userName
									+ "&domain="
									+ emailacc.getDomain()
									+ "&email="
									+ emailacc.getUser()
									+ "&quota="
									+ edQuota.getText(), Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, handNWerror);

					// Success needs event.result equal to "1" and no error key in cpanelresult; a
					// result of "1" with an error key shows the server's error text.
					if (WebServiceRequest.isSuccess) {

						JSONObject jobj = new JSONObject(resp);

						if (jobj.getJSONObject("cpanelresult")
								.getJSONObject("event").getString("result")
								.equals("1")) {

							if (jobj.getJSONObject("cpanelresult").has("error")) {
								respMsg = jobj.getJSONObject("cpanelresult")
										.getString("error");
								handEditQuota.sendEmptyMessage(1);
							} else {
								respMsg = "Quota updated successfuly";
								handEditQuota.sendEmptyMessage(0);
							}

						} else {
							respMsg = "Operation not successful";
							handEditQuota.sendEmptyMessage(1);
						}

					} else if ((resp
							.equals((WebServiceRequest.CONNECTION_TIMEOUT + ""))
							|| (resp
									.equals(WebServiceRequest.SERVER_NOT_RESPONDING
											+ "")))) {
						// -1 only dismisses the progress dialog
						handEditQuota.sendEmptyMessage(-1);
					} else {
						// -1 first dismisses the progress dialog. Code 1 follows here or, if the
						// response does not parse as JSON, from the catch.
						handEditQuota.sendEmptyMessage(-1);
						JSONObject jobj = new JSONObject(resp);
						respMsg = "Operation not successful";
						handEditQuota.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					// Malformed JSON, a missing key or any other exception here ends in the
					// generic message through code 1.
					e.printStackTrace();
					respMsg = "Operation not successful";
					handEditQuota.sendEmptyMessage(1);
				}
			}
		}.start();

	}

	/**
	 * Code 0 confirms and closes, code 1 shows respMsg in an alert and keeps the dialog open, and
	 * any other code, such as -1, only hides the progress dialog.
	 */
	Handler handEditQuota = new Handler() {
		public void handleMessage(final android.os.Message msg) {

			pd.dismiss();

			switch (msg.what) {

			case 0:
				Toast.makeText(mContext.getApplicationContext(), respMsg,
						Toast.LENGTH_LONG).show();
				// Entering "0" is reported as "None"; any other entry, e.g. "250" or "00", is
				// passed exactly as typed. The field is read again here, at the time the message
				// is handled.
				fragment
						.updateQuota(edQuota.getText().toString().equals("0") ? "None"
								: edQuota.getText().toString());
				dismiss();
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
	 * Codes 0 to 3 each pick a message; any other code shows an alert with only the title.
	 */
	Handler handNWerror = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.setTitle("WHMApp");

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
	 * The context must be an Activity, because it is cast here and in onStop; the screen name
	 * joins the user-type string directly to the label.
	 */
	public void onStart() {
		super.onStart();
		String usrType;
		if (Config.isRoot) {
			usrType = ((Activity) mContext).getString(R.string.analytic_root);
		} else {
			usrType = ((Activity) mContext)
					.getString(R.string.analytic_reseller);
		}

		EasyTracker easyTracker = EasyTracker.getInstance((Activity)mContext);
		easyTracker.set("&cd", usrType + "Edit Email Quota");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Reports a stop against the host activity each time this dialog stops.
		EasyTracker.getInstance(mContext).activityStop((Activity)mContext);
	}
}

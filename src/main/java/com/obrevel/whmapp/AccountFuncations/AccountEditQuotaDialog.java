/*
 * Shows a dialog for changing an account's disk quota and sends the new value to the server. It
 * can be opened from either of two account-info fragments, and the constructor used decides which
 * fragment's disk-limit label is updated. When the user confirms, the entered number is checked
 * and then posted as an editquota request on a background thread. The outcome comes back through
 * handEditQuota, or through handNWerror for network failures. Both handlers run on the main
 * thread, and they close the progress dialog and show a toast or an alert.
 */
package com.obrevel.whmapp.AccountFuncations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.obrevel.whmapp.resellerfunctions.ResellerAccountInfoActivity;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class AccountEditQuotaDialog extends Dialog {
	Context mContext;
	ProgressDialog pd;
	String respMsg;
	String userName;
	String quota;
	EditText edQuota;
	AccountInfoActivity accActivity;
	ResellerAccountInfoActivity resActivty;
	Fragment frag;

	/**
	 * Builds the dialog on the fragment's host activity. Only accActivity is set here, so
	 * resActivty stays null and the success case in handEditQuota writes to accActivity's label.
	 */
	public AccountEditQuotaDialog(AccountInfoActivity context, String userName,
			String quota) {
		super(context.getActivity());
		mContext = context.getActivity();
		this.userName = userName;
		this.quota = quota;
		accActivity = context;
		frag=context;
	}

	/**
	 * The reseller variant leaves accActivity null, which makes handEditQuota take its else branch
	 * and update resActivty's label.
	 */
	public AccountEditQuotaDialog(ResellerAccountInfoActivity context,
			String userName, String quota) {
		super(context.getActivity());
		mContext = context.getActivity();
		this.userName = userName;
		this.quota = quota;
		resActivty = context;
		frag=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_account_edit_quota);
		// With back and outside taps disabled, the dialog closes only through the Cancel button or
		// a successful update.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		((TextView) findViewById(R.id.txtAccountEditQuotaUserName))
				.setText(userName);

		edQuota = (EditText) findViewById(R.id.edAccountEditQuota);
		// The quota arrives with an "M" suffix, so "500M" is shown as "500". The success handler
		// adds the "M" back.
		edQuota.setText(quota.replace("M", ""));

		((Button) findViewById(R.id.btnEditQuota))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An empty field passes isDigitsOnly, so it needs the separate isEmpty
						// check. Input such as "12a" or "" gives the "cannot be empty" toast, and
						// "0" reaches the parseInt check and gives the "greater then 0" toast.
						if (TextUtils.isDigitsOnly(edQuota.getText())
								&& !TextUtils.isEmpty(edQuota.getText())) {
							if (Integer.parseInt(edQuota.getText().toString()) > 0) {
								EditQuota();
							} else {
								Toast.makeText(
										mContext.getApplicationContext(),
										"Quota should be greater then 0",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mContext.getApplicationContext(),
									"Quota cannot be empty", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

		((Button) findViewById(R.id.btnCancel))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	/**
	 * Puts the user name and the typed quota into the query string and runs the request off the
	 * main thread. It reports back through handEditQuota: 0 means updated and 1 means failed, with
	 * respMsg set first.
	 */
	void EditQuota() {
		pd.setMessage("Updating Quota. Please wait..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), "editquota?user="
									+ userName + "&quota="
									+ edQuota.getText().toString(),
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handNWerror);
					// isSuccess is a static flag on WebServiceRequest and is read right after the
					// call returns. A "status" of "1" in the first element of the "result" array
					// counts as success. Any other value counts as failure.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						if (jobj.getJSONArray("result").getJSONObject(0)
								.getString("status").equals("1")) {
							handEditQuota.sendEmptyMessage(0);
						} else {
							// respMsg must be assigned before the message is sent, because the
							// handler reads it when it builds the alert.
							respMsg = "Operation not successful";
							handEditQuota.sendEmptyMessage(1);
						}
					} else {
						// Something went wrong
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT
								+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {
							// Code -1 matches no case in handEditQuota, so its only effect is
							// dismissing the progress dialog.
							handEditQuota.sendEmptyMessage(-1);
						} else {
							handEditQuota.sendEmptyMessage(-1);
							JSONObject jobj = new JSONObject(resp);
							respMsg = "Operation not successful";
							handEditQuota.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Reports a screen view named after the user type followed by "Edit End-User Quota", using the
	 * host fragment's activity for the tracker.
	 */
	@Override
	public void onStart() {
		super.onStart();
		String usrType;
		if(Config.isRoot)
			usrType=frag.getString(R.string.analytic_root);
		else
			usrType=frag.getString(R.string.analytic_reseller);
		EasyTracker easyTracker = EasyTracker.getInstance(frag.getActivity()); 
	    easyTracker.set("&cd",usrType+"Edit End-User Quota"); 
	    easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(frag.getActivity()).activityStop(frag.getActivity());
	}
	/**
	 * Dismisses the progress dialog for every code before switching on it.
	 */
	Handler handEditQuota = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			// With "750" typed, the account-info label becomes "750M", a toast is shown and the
			// dialog closes.
			case 0:
				// Quota updated
				if (accActivity != null)
					accActivity.txtDisklimit
							.setText(edQuota.getText() + "M");
				else
					resActivty.txtDisklimit
							.setText(edQuota.getText() + "M");
				Toast.makeText(mContext.getApplicationContext(),
						"Quota updated", Toast.LENGTH_LONG).show();
				dismiss();

				break;

			case 1: {
				// Operation failed
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// User clicked OK button
							}
						});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				AlertDialog dialog = builder.create();
				dialog.show();
				break;

			}
			}
		}
	};

	/**
	 * Passed into the request call. Codes 0 to 3 each select an alert message, and any other code
	 * shows the alert with only a title.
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
							// User clicked OK button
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

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};

}

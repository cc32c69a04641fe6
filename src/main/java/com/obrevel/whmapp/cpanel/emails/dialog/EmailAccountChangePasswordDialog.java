/*
 * Shows a dialog for setting a new password on one email account and sends it to the cPanel JSON
 * API (Email module, passwdpop, version 2) on a background thread. The change button checks the
 * input, ChangePassword shows a progress dialog and starts the request, and the outcome comes back
 * to handChangePassword as a message code while respMsg carries the text to show. Network failures
 * are reported through handNWerror, which is handed to WebServiceRequest. Both handlers are
 * created with the object, so they run on the thread that builds the dialog, and that thread needs
 * a Looper.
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
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.emails.model.EmailAcct;
import com.obrevel.whmapp.util.AutoPassGenerator;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONObject;

public class EmailAccountChangePasswordDialog extends Dialog {
	Context mContext;

	/**
	 * Supplies the domain and mailbox user part for the request, while userName is both the
	 * displayed address and the cPanel user sent as user=.
	 */
	EmailAcct emailacc;
	String userName;

	EditText edPassword;
	CheckBox cbShowPassword;
	
	/**
	 * The request thread sets this just before it posts code 0 or 1, and handChangePassword reads
	 * it; every path that sends 0 or 1 sets it first.
	 */
	String respMsg;

	/**
	 * Created in onCreate, so ChangePassword and both handlers depend on onCreate having run.
	 */
	ProgressDialog pd;

	public EmailAccountChangePasswordDialog(Context context,
			String userName, EmailAcct emailacc) {
		super(context);
		mContext = context;
		this.userName = userName;
		this.emailacc = emailacc;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to come before setContentView, since a window feature can only be requested before
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_email_account_change_password);
		// Back presses and outside taps are ignored, so within this code the dialog closes only
		// through Cancel or a successful update.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		
		
		// Set after setContentView so the dialog fills the screen width instead of wrapping its
		// content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		((TextView)findViewById(R.id.txtEmailAccountChangePasswordEmail)).setText(userName);
		
		edPassword = (EditText) findViewById(R.id.edEmailAccountChangePassword);
		cbShowPassword = (CheckBox) findViewById(R.id.cbEmailAccountChangeShowPassword);

		// cbShowPassword
		cbShowPassword
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Unchecked masks the text; checked removes the transformation so the
						// password shows as typed.
						if (!isChecked)
							edPassword
									.setTransformationMethod(new PasswordTransformationMethod());
						else
							edPassword.setTransformationMethod(null);

					}
				});

		((Button) findViewById(R.id.btnEmailAccountGeneratePassword))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						onClickPassGenerate(v);

					}
				});

		((Button) findViewById(R.id.btnEmailChangePassword))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// An empty field does nothing; a shorter one, e.g. 9 characters, only
						// shows a toast; 10 or more characters start the request.
						if (!TextUtils.isEmpty(edPassword.getText()))
							if (edPassword.getText().toString().length() >= 10)
								ChangePassword();
							else
								Toast
										.makeText(
												mContext.getApplicationContext(),
												"Password length should be minimum 10",
												Toast.LENGTH_LONG).show();

					}
				});

		((Button) findViewById(R.id.btnCancel))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						dismiss();

					}
				});

	}

	public void onClickPassGenerate(View v) {

		// Replaces whatever was typed and leaves the checkbox alone, so a generated password stays
		// masked unless show-password is checked.
		edPassword.setText(new String(AutoPassGenerator.generatePswd(10, 18, 4,
				4, 2)));

	}

	void ChangePassword() {
		// Shown before the worker starts; each path below posts a message whose handler dismisses
		// it.
		pd.show();

		new Thread() {
			public void run() {
				try {

					// Only the password is URL-encoded as UTF-8; user, domain and mailbox are
					// appended unencoded.
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=passwdpop&cpanel_jsonapi_version=2&user="
									+ userName
									+ "&domain="
									+ emailacc.getDomain()
									+ "&email="
									+ emailacc.getUser()
									+ "&password="
									+ URLEncoder.encode(
											edPassword.getText().toString(),
											"UTF-8"), Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, handNWerror);

					// isSuccess is a static flag on WebServiceRequest read right after the call.
					// Success needs event.result equal to "1" and no error key in cpanelresult; a
					// result of "1" with an error key shows the server's error text instead.
					if (WebServiceRequest.isSuccess) {

						JSONObject jobj = new JSONObject(resp);

						if (jobj.getJSONObject("cpanelresult")
								.getJSONObject("event").getString("result")
								.equals("1"))
						{
							if (jobj.getJSONObject("cpanelresult").has("error"))
							{
								respMsg = jobj.getJSONObject("cpanelresult")
										.getString("error");
								handChangePassword.sendEmptyMessage(1);
							}
							else
							{
								respMsg = "Password updated successfuly";
								handChangePassword.sendEmptyMessage(0);
							}
						}
						else
						{
							respMsg = "Operation not successful";
							handChangePassword.sendEmptyMessage(1);
						}

					} else if ((resp.equals((WebServiceRequest.CONNECTION_TIMEOUT + ""))
							|| (resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING + "")))) {
						// -1 only dismisses the progress dialog
						handChangePassword.sendEmptyMessage(-1);
					} 
					else
					{
						// -1 first dismisses the progress dialog. The alert comes from the second
						// message, or from the catch block if the response does not parse as JSON.
						handChangePassword.sendEmptyMessage(-1);
						JSONObject jobj = new JSONObject(resp);
						respMsg = "Operation not successful";
						handChangePassword.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					// Any failure in the block, such as malformed JSON, a missing key or an
					// encoding error, ends in the generic message through code 1.
					e.printStackTrace();
					respMsg = "Operation not successful";
					handChangePassword.sendEmptyMessage(1);
				}
			}
		}.start();

	}
	
	/**
	 * Code 0 shows a toast and closes the dialog; code 1 shows respMsg in an alert and leaves the
	 * dialog open for another try; any other code, such as -1, only hides the progress dialog.
	 */
	Handler handChangePassword = new Handler() {
		public void handleMessage(final android.os.Message msg) {

			pd.dismiss();

			switch (msg.what) {

			case 0:
				Toast.makeText(mContext.getApplicationContext(), respMsg, Toast.LENGTH_LONG).show();
				dismiss();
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
			}
		}

	};

	/**
	 * Codes 0 to 3 each choose a message; any other code shows an alert with only the title.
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
	 * The context is cast to Activity here and in onStop, so it must be one. The screen name is
	 * the user-type string joined directly to the label, with no separator.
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

		EasyTracker easyTracker = EasyTracker.getInstance((Activity) mContext);
		easyTracker.set("&cd", usrType + "Edit Email Account Password");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Reports a stop against the host activity each time this dialog stops.
		EasyTracker.getInstance(mContext).activityStop((Activity) mContext);
	}

}

/*
 * Asks for the password of a saved server entry and hands the filled-in ServerListModel back to
 * the ServerListActivity that opened the dialog. The dialog shows the entry's domain and username
 * and rejects an empty password. On a valid entry it records the save-password choice in
 * Config.savePassword, stores the password on the model, calls onLogin and dismisses itself. It
 * also toggles password visibility and reports an analytics screen view labelled from
 * Config.isRoot.
 */
package com.obrevel.whmapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class PasswordDialog extends Dialog {

	Context mContext;

	// EditText
	EditText edPassword;

	// CheckBoxes
	CheckBox cbShowPassword;
	CheckBox cbSavePassword;

	ServerListModel temp;

	// TextView
	TextView txtDomain;
	TextView txtUsername;

	ProgressDialog pd;

	String userName;

	ServerListActivity activity;

	public PasswordDialog(Context context, ServerListModel temp) {
		super(context);
		mContext = context;
		// Because of this cast, the dialog can only be created with a ServerListActivity as its
		// context; any other context throws ClassCastException here.
		activity = (ServerListActivity) context;
		this.temp = temp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hiding title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setting the size of dialog
		setContentView(R.layout.dialog_password);
		setCanceledOnTouchOutside(false);
		// Stretches the dialog to the full window width while its height follows its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// initializing Progress Dialog

		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		// initializing all the variables

		edPassword = (EditText) findViewById(R.id.edDialogPassword);
		cbShowPassword = (CheckBox) findViewById(R.id.cbDialogShowPassword);
		txtDomain = (TextView) findViewById(R.id.txtPasswordDomainName);
		txtUsername = (TextView) findViewById(R.id.txtPasswordUserName);
		cbSavePassword = (CheckBox) findViewById(R.id.cbDialogSavePassword);

		// setting values

		txtDomain.setText(temp.getDomain());
		txtUsername.setText(temp.getUsername());


		findViewById(R.id.btnPassword).setOnClickListener(new View.OnClickListener() {

			// on Click function implementation

			@Override
			public void onClick(View v) {

				// checking if password field is empty

				if (TextUtils.isEmpty(edPassword.getText())) {
					Toast.makeText(mContext.getApplicationContext(), "Password cannot be empty", Toast.LENGTH_SHORT).show();
				} else {

					// got all basic values so lets do login

					Config.savePassword = cbSavePassword.isChecked();

					// onLogin gets the password on the model itself, and the save choice through
					// the global Config.savePassword set just above.
					temp.setPassword(edPassword.getText().toString());

					activity.onLogin(temp);

					dismiss();
				}

			}
		});

		// toggles password visibility

		cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// A null transformation shows the text as typed; a new
				// PasswordTransformationMethod masks it again.
				if (!isChecked)
					edPassword.setTransformationMethod(new PasswordTransformationMethod());
				else
					edPassword.setTransformationMethod(null);


			}
		});	


	}

	@Override
	public void onStart() {
		super.onStart();

		String usrType;

		// Reads the global Config.isRoot, not the entry being unlocked, so the label reflects
		// whatever account type was set last.
		if(Config.isRoot){
			usrType = mContext.getString(R.string.analytic_root);
		} else {
			usrType = mContext.getString(R.string.analytic_reseller);
		}

		EasyTracker easyTracker = EasyTracker.getInstance(mContext);
		easyTracker.set("&cd", usrType + " Password Dialog");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop the analytics tracking
		EasyTracker.getInstance(mContext).activityStop(activity);
	}

}

/*
 * Screen that lets the user set minimum password strengths, one slider for a default and one per
 * service, and sends them to a remote API. onCreateView binds each slider to its number label and,
 * except for the default, to a checkbox that enables it. setAllChecktoFalse then starts every
 * service slider unchecked and disabled. On submit, a background thread builds a query string from
 * the default value and each checked service, posts it through WebServiceRequest, and reports back
 * through two handlers that dismiss the shared progress dialog and show a toast or an alert. The
 * field respMsg carries the message text from the worker thread to handResponse.
 */
package com.obrevel.whmapp.service;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class ServicePasswordStrengthActivity extends Fragment {
	Context mContext;
	View rootView;
	ProgressDialog pd;
	/**
	 * Written by the worker thread just before it sends a message to handResponse, which reads it.
	 * It must be set before sendEmptyMessage so the handler shows the matching text.
	 */
	String respMsg;

	/**
	 * There are twelve sliders. sbDefault is always sent; the other eleven are sent only when
	 * their checkbox is checked.
	 */
	SeekBar sbDefault, sbBandAdmin, sbSiteSoftware, sbAccountCreation,
			sbFTPAccount, sbMailing, sbMySql, sbSystem, sbEmail, sbPostgreSQL,
			sbSSH, sbWebDisk;

	TextView txtDefault, txtBandAdmin, txtSiteSoftware, txtAccountCreation,
			txtFTPAccount, txtMailing, txtMySql, txtSystem, txtEmail,
			txtPostgreSQL, txtSSH, txtWebDisk;

	CheckBox cbBandAdmin, cbSiteSoftware, cbAccountCreation, cbFTPAccount,
			cbMailing, cbMySql, cbSystem, cbEmail, cbPostgreSQL, cbSSH,
			cbWebDisk;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.activity_service_password_strength, container, false);
		mContext = getActivity();
		// One progress dialog is shared by the submit flow and both handlers, and every handler
		// path dismisses it.
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		sbDefault = (SeekBar) rootView
				.findViewById(R.id.sbServicePasswordDefault);
		sbBandAdmin = (SeekBar) rootView
				.findViewById(R.id.sbServicePasswordBadmin);
		sbSiteSoftware = (SeekBar) rootView
				.findViewById(R.id.sbServicePasswordSiteSoft);
		sbAccountCreation = (SeekBar) rootView
				.findViewById(R.id.sbServicePasswordAccount);
		sbFTPAccount = (SeekBar) rootView
				.findViewById(R.id.sbServicePasswordFTPAcc);
		sbMailing = (SeekBar) rootView
				.findViewById(R.id.sbServicePasswordMailing);
		sbMySql = (SeekBar) rootView.findViewById(R.id.sbServicePasswordMYSQL);
		sbSystem = (SeekBar) rootView
				.findViewById(R.id.sbServicePasswordSystem);
		sbEmail = (SeekBar) rootView
				.findViewById(R.id.sbServicePasswordEmailAccount);
		sbPostgreSQL = (SeekBar) rootView
				.findViewById(R.id.sbServicePasswordPostgreSQL);
		sbSSH = (SeekBar) rootView.findViewById(R.id.sbServicePasswordSSHKey);
		sbWebDisk = (SeekBar) rootView
				.findViewById(R.id.sbServicePasswordWebDisk);

		// TextView
		txtDefault = (TextView) rootView
				.findViewById(R.id.txtServicePasswordDefault);
		txtBandAdmin = (TextView) rootView
				.findViewById(R.id.txtServicePasswordBadmin);
		txtSiteSoftware = (TextView) rootView
				.findViewById(R.id.txtServicePasswordSiteSoft);
		txtAccountCreation = (TextView) rootView
				.findViewById(R.id.txtServicePasswordAccount);
		txtFTPAccount = (TextView) rootView
				.findViewById(R.id.txtServicePasswordFTPAcc);
		txtMailing = (TextView) rootView
				.findViewById(R.id.txtServicePasswordMailing);
		txtMySql = (TextView) rootView.findViewById(R.id.txtServicePasswordMYSQL);
		txtSystem = (TextView) rootView
				.findViewById(R.id.txtServicePasswordSystem);
		txtEmail = (TextView) rootView
				.findViewById(R.id.txtServicePasswordEmailAccount);
		txtPostgreSQL = (TextView) rootView
				.findViewById(R.id.txtServicePasswordPostgreSQL);
		txtSSH = (TextView) rootView.findViewById(R.id.txtServicePasswordSSHKey);
		txtWebDisk = (TextView) rootView
				.findViewById(R.id.txtServicePasswordWebDisk);

		// CheckBoxes
		cbBandAdmin = (CheckBox) rootView
				.findViewById(R.id.cbServicePasswordBadmin);
		cbSiteSoftware = (CheckBox) rootView
				.findViewById(R.id.cbServicePasswordSiteSoft);
		cbAccountCreation = (CheckBox) rootView
				.findViewById(R.id.cbServicePasswordAccount);
		cbFTPAccount = (CheckBox) rootView
				.findViewById(R.id.cbServicePasswordFTPAcc);
		cbMailing = (CheckBox) rootView.findViewById(R.id.cbServicePasswordMailing);
		cbMySql = (CheckBox) rootView.findViewById(R.id.cbServicePasswordMYSQL);
		cbSystem = (CheckBox) rootView.findViewById(R.id.cbServicePasswordSystem);
		cbEmail = (CheckBox) rootView
				.findViewById(R.id.cbServicePasswordEmailAccount);
		cbPostgreSQL = (CheckBox) rootView
				.findViewById(R.id.cbServicePasswordPostgreSQL);
		cbSSH = (CheckBox) rootView.findViewById(R.id.cbServicePasswordSSHKey);
		cbWebDisk = (CheckBox) rootView
				.findViewById(R.id.cbServicePasswordWebDisk);

		// Set Attributes
		setSeekbarProgress(sbDefault, txtDefault, null);
		setSeekbarProgress(sbBandAdmin, txtBandAdmin, cbBandAdmin);
		setSeekbarProgress(sbSiteSoftware, txtSiteSoftware, cbSiteSoftware);
		setSeekbarProgress(sbAccountCreation, txtAccountCreation,
				cbAccountCreation);
		setSeekbarProgress(sbFTPAccount, txtFTPAccount, cbFTPAccount);
		setSeekbarProgress(sbMailing, txtMailing, cbMailing);
		setSeekbarProgress(sbMySql, txtMySql, cbMySql);
		setSeekbarProgress(sbSystem, txtSystem, cbSystem);
		setSeekbarProgress(sbEmail, txtEmail, cbEmail);
		setSeekbarProgress(sbPostgreSQL, txtPostgreSQL, cbPostgreSQL);
		setSeekbarProgress(sbSSH, txtSSH, cbSSH);
		setSeekbarProgress(sbWebDisk, txtWebDisk, cbWebDisk);

		// This runs after the listeners are attached. Setting an already unchecked box to
		// unchecked does not fire its listener, so setAllChecktoFalse also disables the sliders
		// directly instead of relying on the listener.
		setAllChecktoFalse();

		// Set Click Listenerer
		Button btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSubmit(v);
			}
		});

		return rootView;
	}

	/**
	 * Unchecks the eleven service checkboxes and disables their sliders. It leaves each slider's
	 * progress and label unchanged.
	 */
	void setAllChecktoFalse() {
		cbBandAdmin.setChecked(false);
		cbSiteSoftware.setChecked(false);
		cbAccountCreation.setChecked(false);
		cbFTPAccount.setChecked(false);
		cbMailing.setChecked(false);
		cbMySql.setChecked(false);
		cbSystem.setChecked(false);
		cbEmail.setChecked(false);
		cbPostgreSQL.setChecked(false);
		cbSSH.setChecked(false);
		cbWebDisk.setChecked(false);

		sbBandAdmin.setEnabled(false);
		sbSiteSoftware.setEnabled(false);
		sbAccountCreation.setEnabled(false);
		sbFTPAccount.setEnabled(false);
		sbMailing.setEnabled(false);
		sbMySql.setEnabled(false);
		sbSystem.setEnabled(false);
		sbEmail.setEnabled(false);
		sbPostgreSQL.setEnabled(false);
		sbSSH.setEnabled(false);
		sbWebDisk.setEnabled(false);

	}

	/**
	 * Links one slider to its label and, when cb is not null, to its checkbox. Unchecking the box
	 * disables the slider and resets it to 0. Checking it only re-enables the slider and keeps its
	 * current value.
	 */
	void setSeekbarProgress(final SeekBar sb, final TextView txt,
			CheckBox cb) {
		if (cb != null) {
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton _buttonView,
						boolean _isChecked) {
					sb.setEnabled(_isChecked);
					if (!_isChecked) {
						// This setProgress does not come from the user, so the progress listener
						// below skips the label. The label is therefore set to "0" by hand.
						sb.setProgress(0);
						txt.setText("0");
					}
				}
			});
		}
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only touch changes update the label; for example, dragging to 4 shows "4".
				if (fromUser) {
					txt.setText("" + progress);
				}
			}
		});
	}

	public void onClickSubmit(View v) {
		SetPasswordStrength();
	}

	/**
	 * Shows the progress dialog, then does the network work on a new thread so the UI thread is
	 * not blocked. Results come back through handResponse and handNWerror.
	 */
	public void SetPasswordStrength() {
		pd.show();

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// Builds the query suffix. For example, default 3 with only MySQL checked at 5
					// gives "&default=3&mysql=5", which is appended to
					// "setminimumpasswordstrengths?api.version=1". Unchecked services are left out
					// of the request.
					String data = "&default=" + sbDefault.getProgress();

					if (cbAccountCreation.isChecked()) {
						data += "&createacct=" + sbAccountCreation.getProgress();
					}
					if (cbBandAdmin.isChecked()) {
						data += "&bandmin=" + sbBandAdmin.getProgress();
					}
					if (cbEmail.isChecked()) {
						data += "&pop=" + sbEmail.getProgress();
					}
					if (cbFTPAccount.isChecked()) {
						data += "&ftp=" + sbFTPAccount.getProgress();
					}
					if (cbMailing.isChecked()) {
						data += "&list=" + sbMailing.getProgress();
					}
					if (cbMySql.isChecked()) {
						data += "&mysql=" + sbMySql.getProgress();
					}
					if (cbPostgreSQL.isChecked()) {
						data += "&postgres=" + sbPostgreSQL.getProgress();
					}
					if (cbSiteSoftware.isChecked()) {
						data += "&cpaddons=" + sbSiteSoftware.getProgress();
					}
					if (cbSSH.isChecked()) {
						data += "&sshkey=" + sbSSH.getProgress();
					}
					if (cbSystem.isChecked()) {
						data += "&passwd=" + sbSystem.getProgress();
					}
					if (cbWebDisk.isChecked()) {
						data += "&webdisk=" + sbWebDisk.getProgress();
					}
					
					// This is a blocking call that returns the response text. handNWerror is
					// passed along for WebServiceRequest to post to.
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"setminimumpasswordstrengths?api.version=1" + data,
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass, handNWerror);

					// Success is read from a field of WebServiceRequest, not from resp. On
					// success, resp is parsed as JSON, and a metadata.result of "1" counts as
					// updated.
					if (WebServiceRequest.isSuccess) {
						JSONObject jsobj = new JSONObject(resp);
						jsobj = jsobj.getJSONObject("metadata");
						
						if (jsobj.getString("result").equals("1")) {
							respMsg = "Password strength updated successfuly";
							handResponse.sendEmptyMessage(0);
						} else {
							respMsg = "Unable to update password strength";
							handResponse.sendEmptyMessage(1);
						}
					} else {
						// On failure, resp holds an error code as text. Both branches send -1,
						// which handResponse treats as its default case, so it only dismisses the
						// progress dialog. Codes other than timeout and not-responding also send 1
						// with a generic message.
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
								|| resp.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handResponse.sendEmptyMessage(-1);
						} else {
							handResponse.sendEmptyMessage(-1);
							respMsg = "Operation not successful";
							handResponse.sendEmptyMessage(1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					respMsg = "Operation not successful";
					handResponse.sendEmptyMessage(1);
				}
			}
		};
		thread.start();
	}

	/**
	 * Created at field initialisation, so it is bound to the looper of the thread that constructs
	 * the fragment, and messages from the worker thread are handled there. Code 0 means success,
	 * code 1 shows respMsg in an alert, and any other code only dismisses the dialog.
	 */
	Handler handResponse = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(), respMsg,
						Toast.LENGTH_LONG).show();

				// The fragment may be detached by the time the reply arrives. Then
				// getFragmentManager returns null and only the toast is shown.
				if (getFragmentManager() == null)
					break;
				// On success, the fragment now in content_frame is removed. The host activity,
				// which must be a HomeScreenActivityNew for the cast, then reloads its home screen
				// info.
				getFragmentManager()
						.beginTransaction()
						.remove(getFragmentManager().findFragmentById(
								R.id.content_frame)).commit();

				((HomeScreenActivityNew) getActivity()).loadHomeScreenInfo();
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				AlertDialog alert = builder.create();
				alert.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps codes 0 to 3 to a message each. Any other code shows an alert with only the title and
	 * the OK button.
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

			AlertDialog alert = builder.create();
			alert.show();

		}
	};

        /**
         * Each time the fragment starts, it sends a screen view named "Service Function Set
         * Password Strength".
         */
        @Override
        public void onStart() {
                super.onStart();
                // Report this screen view to Analytics
                EasyTracker tracker = EasyTracker.getInstance(getActivity());
                tracker.set("&cd", "Service Function Set Password Strength");
                tracker.send(MapBuilder.createAppView().build());
        }

        /**
         * Paired with onStart; it tells EasyTracker that the host activity has stopped.
         */
        @Override
        public void onStop() {
                super.onStop();
                // Stop the analytics tracking
                EasyTracker.getInstance(getActivity()).activityStop(getActivity());
        }
}

/*
 * Shows a form for editing an existing hosting account, pre-filled from the static acctEdit, which
 * a caller must set before the view is created. onClickSubmit validates the fields in order and,
 * only if all pass, modifyAccount builds a URL-encoded modifyacct query and posts it on a
 * background thread using the Config host and credentials. Results come back through two handlers:
 * handModifyAccount either sets update and pops the back stack or shows the server's message, and
 * handNWerror shows connectivity errors. When update is set, onDetach asks the caller fragment
 * passed to the constructor to refresh its list.
 */
package com.obrevel.whmapp.AccountFuncations;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.AccountFuncations.dialogs.AccountUserListDialog;
import com.obrevel.whmapp.AccountFuncations.model.Acct;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.ResellerAccountInfoActivity;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Built with the no-argument constructor, both caller references stay null, so a successful edit
 * refreshes no list on detach.
 */
public class AccountEditActivity extends Fragment {

	View rootView;
	/**
	 * Static, so it is shared by every instance and outlives the fragment; when null the form is
	 * left blank.
	 */
	public static Acct acctEdit;
	EditText edDomainName, edUserName, edContactEmail, edQuota, edMaxFtp,
			edMaxDatabase, edMaxPop, edMaxList, edMaxSub, edMaxAddon,
			edBandwidthLimit, edMaxPark;
	TextView txtUserName;
	Button btnOwner;
	CheckBox cbCGIAccess, cbShallAccess, cbBandwidth, cbMaxFtp, cbMaxDatabase,
			cbMaxPop, cbMaxList, cbMaxSub, cbMaxAddon, cbMaxPark, cbDKIM, cbSPF;
	/**
	 * Locale codes sent as LOCALE, filled in onCreateView.
	 */
	String[] lang;
	Spinner spnLocale;
	String respMsg;
	Context mContext;
	/**
	 * Written by the worker thread just before it posts to handModifyAccount, and read in that
	 * handler to fill the alert.
	 */
	String accountModifyMsg;
	ProgressDialog pd;
	String raw = "";

	public AccountEditActivity() {
	}

	/**
	 * Only the two known caller types are kept; any other fragment is ignored and gets no refresh
	 * after an edit.
	 */
	public AccountEditActivity(Fragment frag) {
		if (frag instanceof AccountInfoActivity) {
			acInfo = (AccountInfoActivity) frag;
		} else if (frag instanceof ResellerAccountInfoActivity) {
			resInfo = (ResellerAccountInfoActivity) frag;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.activity_account_edit_screen,
				container, false);
		mContext = getActivity();
		setHasOptionsMenu(true);

		// Clears the static list on the owner dialog's class each time this view is built.
		AccountUserListDialog.rslist = null;

		// Init Progress Dialog
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		// Initialize EditText Fields
		edDomainName = (EditText) rootView
				.findViewById(R.id.edAccountEditDomain);
		edUserName = (EditText) rootView
				.findViewById(R.id.edAccountEditUserName);
		txtUserName = (TextView) rootView
				.findViewById(R.id.txtAccountEditUserName);
		edContactEmail = (EditText) rootView
				.findViewById(R.id.edAccountEditEmail);
		spnLocale = (Spinner) rootView.findViewById(R.id.spnAccountEditLocale);
		cbShallAccess = (CheckBox) rootView
				.findViewById(R.id.cbAccountEditHasShell);
		cbCGIAccess = (CheckBox) rootView.findViewById(R.id.cbAccountEditHasCGI);
		btnOwner = (Button) rootView.findViewById(R.id.btnAccountEditOwner);
		edQuota = (EditText) rootView.findViewById(R.id.edAccountEditQuota);
		edMaxFtp = (EditText) rootView.findViewById(R.id.edAccountEditMAXFTP);
		edMaxDatabase = (EditText) rootView
				.findViewById(R.id.edAccountEditMaxDatabase);
		edMaxPop = (EditText) rootView.findViewById(R.id.edAccountEditMaxPOP);
		edMaxList = (EditText) rootView.findViewById(R.id.edAccountEditMaxList);
		edMaxSub = (EditText) rootView.findViewById(R.id.edAccountEditMaxSUB);
		edMaxAddon = (EditText) rootView
				.findViewById(R.id.edAccountEditMaxAddon);
		edBandwidthLimit = (EditText) rootView
				.findViewById(R.id.edAccountEditMaxBandwidth);
		edMaxPark = (EditText) rootView.findViewById(R.id.edAccountEditMaxPark);
		cbBandwidth = (CheckBox) rootView
				.findViewById(R.id.cbAccountEditMaxBandwidth);
		cbMaxFtp = (CheckBox) rootView.findViewById(R.id.cbAccountEditMAXFTP);
		cbMaxDatabase = (CheckBox) rootView
				.findViewById(R.id.cbAccountEditMaxDatabase);
		cbMaxPop = (CheckBox) rootView.findViewById(R.id.cbAccountEditMaxPOP);
		cbMaxList = (CheckBox) rootView.findViewById(R.id.cbAccountEditMaxList);
		cbMaxSub = (CheckBox) rootView.findViewById(R.id.cbAccountEditMaxSUB);
		cbMaxAddon = (CheckBox) rootView
				.findViewById(R.id.cbAccountEditMaxAddon);
		cbMaxPark = (CheckBox) rootView.findViewById(R.id.cbAccountEditMaxPark);
		cbShallAccess = (CheckBox) rootView
				.findViewById(R.id.cbAccountEditHasShell);
		cbCGIAccess = (CheckBox) rootView.findViewById(R.id.cbAccountEditHasCGI);

		// Each limit checkbox follows this pattern: checking disables its field and writes
		// "unlimited", and unchecking re-enables it and clears it so a number can be typed.
		cbBandwidth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				edBandwidthLimit.setEnabled(!isChecked);
				if (isChecked == true) {
					edBandwidthLimit.setText("unlimited");
				} else {
					edBandwidthLimit.setText("");
				}
			}
		});

		cbMaxFtp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				edMaxFtp.setEnabled(!isChecked);
				if (isChecked == true) {
					edMaxFtp.setText("unlimited");
				} else {
					edMaxFtp.setText("");
				}

			}
		});
		cbMaxDatabase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				edMaxDatabase.setEnabled(!isChecked);
				if (isChecked == true) {
					edMaxDatabase.setText("unlimited");
				} else {
					edMaxDatabase.setText("");
				}

			}
		});
		cbMaxPop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				edMaxPop.setEnabled(!isChecked);
				if (isChecked == true) {
					edMaxPop.setText("unlimited");
				} else {
					edMaxPop.setText("");
				}

			}
		});
		cbMaxList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				edMaxList.setEnabled(!isChecked);
				if (isChecked == true) {
					edMaxList.setText("unlimited");
				} else {
					edMaxList.setText("");
				}

			}
		});
		cbMaxSub.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				edMaxSub.setEnabled(!isChecked);
				if (isChecked == true) {
					edMaxSub.setText("unlimited");
				} else {
					edMaxSub.setText("");
				}

			}
		});
		cbMaxAddon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				edMaxAddon.setEnabled(!isChecked);
				if (isChecked == true) {
					edMaxAddon.setText("unlimited");
				} else {
					edMaxAddon.setText("");
				}

			}
		});
		cbMaxPark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				edMaxPark.setEnabled(!isChecked);
				if (isChecked == true) {
					edMaxPark.setText("unlimited");
				} else {
					edMaxPark.setText("");
				}

			}
		});

		// Insert Account Details to control

		if (acctEdit != null) {
			// Every limit getter below must return a non-null string, because contains is called
			// on each before its value is shown.
			edDomainName.setText(acctEdit.getDomain());
			txtUserName.setText(acctEdit.getUser());
			edContactEmail.setText(acctEdit.getEmail());

			cbBandwidth = (CheckBox) rootView
					.findViewById(R.id.cbAccountEditMaxBandwidth);
			// The account's bandwidth limit is not known here, so that field starts empty.
			if (acctEdit.getMaxftp().contains("unlimited")) {
				// setChecked fires the listener, which already disables the field and writes
				// "unlimited"; the setText that follows then writes the stored value, so the field
				// ends with the account's own text.
				cbMaxFtp.setChecked(true);
				edMaxFtp.setEnabled(false);
			}

			edMaxFtp.setText(acctEdit.getMaxftp());
			if (acctEdit.getMaxsql().contains("unlimited")) {
				cbMaxDatabase.setChecked(true);
				edMaxDatabase.setEnabled(false);
			}

			edMaxDatabase.setText(acctEdit.getMaxsql());
			if (acctEdit.getMaxpop().contains("unlimited")) {
				cbMaxPop.setChecked(true);
				edMaxPop.setEnabled(false);
			}

			edMaxPop.setText(acctEdit.getMaxpop());
			if (acctEdit.getMaxlst().contains("unlimited")) {
				cbMaxList.setChecked(true);
				edMaxList.setEnabled(false);
			}

			edMaxList.setText(acctEdit.getMaxlst());
			if (acctEdit.getMaxsub().contains("unlimited")) {
				cbMaxSub.setChecked(true);
				edMaxSub.setEnabled(false);
			}

			edMaxSub.setText(acctEdit.getMaxsub());
			if (acctEdit.getMaxaddons().contains("unlimited")) {
				cbMaxAddon.setChecked(true);
				edMaxAddon.setEnabled(false);
			}

			edMaxAddon.setText(acctEdit.getMaxaddons());
			if (acctEdit.getMaxparked().contains("unlimited")) {
				cbMaxPark.setChecked(true);
				edMaxPark.setEnabled(false);
			}

			edMaxPark.setText(acctEdit.getMaxparked());
			btnOwner.setText(acctEdit.getOwner());

		} // End If

		// Opens the owner picker, handing it this fragment so a chosen owner can be written back
		// through setOwner.
		btnOwner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountUserListDialog ownerDialog = new AccountUserListDialog(
						getActivity(), AccountEditActivity.this);
				ownerDialog.show();

			}
		});

		// Only marks the field with an error when focus leaves it; submitting is blocked by
		// onClickSubmit, not here.
		edDomainName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (TextUtils.isEmpty(edDomainName.getText())) {
						edDomainName.setError("Please specify Domain Name");
					} // end if
					else if (!Util.validate(edDomainName.getText().toString())) {
						edDomainName.setError("Invalid Domain Name");
					} // end else
				} // end if
			}
		});

		// The order must match the spinner's entries, because the selected position indexes this
		// array. A spinner with more than twelve entries would throw
		// ArrayIndexOutOfBoundsException in modifyAccount.
		lang = new String[] { "en", "ar", "de", "es", "fr", "hi", "nl", "pl",
				"pt", "ro", "ru", "zh" };

		((Button) rootView.findViewById(R.id.btnSubmit))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickSubmit(v);
					}
				});

		// Hide the Owner select if reseller requested to Modify
		if (Config.isRoot == true) {
			((LinearLayout) rootView.findViewById(R.id.llAccountEditOwner))
					.setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) rootView.findViewById(R.id.llAccountEditOwner))
					.setVisibility(View.GONE);
		}

		return rootView;
	}

	/**
	 * Its text is sent as owner for root users, and text still containing "Select" blocks submit.
	 */
	public void setOwner(String selectedOwner) {
		btnOwner.setText(selectedOwner);
	}

	/**
	 * Checks run in order and stop at the first failure, which marks the field and moves focus to
	 * it. An empty username passes all username checks and keeps the current name. For example
	 * "1abc" fails the first-character check, "ab_c" fails the character check, and "abcdefghi"
	 * (nine characters) fails the length check. Email is checked only when not empty.
	 */
	public void onClickSubmit(View v) {

		if (TextUtils.isEmpty(edDomainName.getText())) {
			edDomainName.setError("Please specify Domain Name");
			Util.changeFocus(edDomainName);

		} else if (!Util.validate(edDomainName.getText().toString())) {
			edDomainName.setError("Invalid Domain Name");
			Util.changeFocus(edDomainName);

		} else if (!TextUtils.isEmpty(edUserName.getText())
				&& TextUtils.isDigitsOnly(edUserName.getText().toString()
						.charAt(0) + "")) {
			edUserName.setError("1st Character should be alphabetic");
			Util.changeFocus(edUserName);

		} else if (!TextUtils.isEmpty(edUserName.getText())
				&& !edUserName.getText().toString().matches("[0-9a-zA-Z]*")) {

			edUserName.setError("No special character allowed");
			Util.changeFocus(edUserName);

		} else if (!TextUtils.isEmpty(edUserName.getText())
				&& (edUserName.getText().toString().trim().length() < 1 || edUserName
						.getText().toString().trim().length() > 8)) {

			edUserName.setError("Username can be between 1 to 8 Character");
			Util.changeFocus(edUserName);

		} else if (!TextUtils.isEmpty(edContactEmail.getText())
				&& !Patterns.EMAIL_ADDRESS.matcher(
						edContactEmail.getText().toString()).matches()) {
			edContactEmail.setError("Invalid Email Address");
			Util.changeFocus(edContactEmail);

		} else if (btnOwner.getText().toString().contains("Select")) {
			Toast.makeText(getActivity().getApplicationContext(),
					"Please select owner of the account", Toast.LENGTH_LONG)
					.show();
			Util.changeFocus(btnOwner);
		} else {
			modifyAccount();
		}

	}

	/**
	 * Set on a successful save and read once in onDetach, which then resets it.
	 */
	boolean update;

	/**
	 * String.valueOf accepts an Editable or any object, and the UTF-8 form encoding turns "a b&c"
	 * into "a+b%26c", so typed text cannot split the query.
	 */
	private static String enc(Object value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	// Sends the modifyacct request on a background thread
	void modifyAccount() {

		// Shown before the thread starts; it is dismissed only when one of the two handlers
		// receives a message.
		pd.show();
		pd.setMessage("Creating account. Please wait..");
		// The network call runs off the UI thread. Results reach the UI only through
		// handModifyAccount and handNWerror.
		new Thread() {
			public void run() {
				try {

					String data = "";
					// newuser is the typed name or, when it is blank after trimming, the current
					// user, so leaving the field empty keeps the name; user always names the
					// account by its current name. Flags go as 1 or 0, LOCALE is the code at the
					// spinner's position, and each limit is sent as its field's text, "unlimited"
					// when its box is checked.
					data += "domain=" + enc(edDomainName.getText())
							+ "&newuser="
							+ enc(edUserName.getText().toString().trim().equals("") ? acctEdit
									.getUser() : edUserName.getText())
							+ "&user=" + enc(acctEdit.getUser())
							+ "&HASCGI="
							+ (cbCGIAccess.isChecked() ? "1" : "0")
							+ "&HASSHELL="
							+ (cbShallAccess.isChecked() ? "1" : "0")
							+ "&contactemail="
							+ enc(edContactEmail.getText())
							+ "&LOCALE="
							+ lang[spnLocale.getSelectedItemPosition()]
							+ "&MAXFTP="
							+ enc(edMaxFtp.getText())
							+ "&MAXSQL="
							+ enc(edMaxDatabase.getText())
							+ "&MAXPOP="
							+ enc(edMaxPop.getText())
							+ "&MAXLST="
							+ enc(edMaxList.getText())
							+ "&MAXSUB="
							+ enc(edMaxSub.getText())
							+ "&MAXADDON="
							+ enc(edMaxAddon.getText())
							+ "&MAXPARK="
							+ enc(edMaxPark.getText());
					// The bandwidth limit is sent only when set here, so other edits keep it.
					if (cbBandwidth.isChecked() || edBandwidthLimit.length() > 0)
						data += "&BWLIMIT="
							+ enc(cbBandwidth.isChecked() ? "unlimited"
									: edBandwidthLimit.getText().toString());

					// Matches onCreateView, which hides the owner row for non-root users.
					if (Config.isRoot == true) { // Owner information is only
						// sent for root users
						data += "&owner=" + enc(btnOwner.getText());
					}

					// Network errors are reported by the request helper through handNWerror; the
					// static isSuccess flag is read right after this call to choose the branch
					// below.
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), "modifyacct?"
									+ data, Config.DOMAIN, Config.PORT,
							Config.username, Config.pass, handNWerror);

					// A success reply is parsed as {"result":[{"status":...,"statusmsg":...}]}.
					// Status "1" sends what 0 with the whole reply saved; any other status, such
					// as "0" with statusmsg "Invalid domain", sends what 1 so that message is
					// shown.
					if (WebServiceRequest.isSuccess == true) {

						JSONObject jobj = new JSONObject(resp);
						JSONArray jarray = jobj.getJSONArray("result");

						String status = jarray.getJSONObject(0).getString(
								"status");
						if (status.equals("1")) {
							accountModifyMsg = resp;
							handModifyAccount.sendEmptyMessage(0);
						} else {
							accountModifyMsg = jarray.getJSONObject(0)
									.getString("statusmsg");
							handModifyAccount.sendEmptyMessage(1);
						}

					}// end if
					else if (resp
							.equals(WebServiceRequest.CONNECTION_TIMEOUT + "")
							|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
									+ "")) {

						// what -1 matches no case in handModifyAccount, so it only dismisses the
						// progress dialog.
						handModifyAccount.sendEmptyMessage(-1);

					} else {

						// Sends -1, which only dismisses the progress dialog, then what 1 with a
						// generic message. If resp is not JSON, the JSONObject constructor throws
						// first, so no alert is shown.
						handModifyAccount.sendEmptyMessage(-1);

						JSONObject jobj = new JSONObject(resp);

						accountModifyMsg = "Operation not successful";
						handModifyAccount.sendEmptyMessage(1);

					} // end else

				} catch (Exception e) {
					// Any failure here, such as a malformed reply or a missing key, is only
					// printed; no message is sent to either handler.
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Created with the fragment, so handleMessage runs on the thread that built it. what 0 means
	 * saved, 1 means failed with the text in accountModifyMsg, and any other value only dismisses
	 * the dialog.
	 */
	Handler handModifyAccount = new Handler() {

		public void handleMessage(Message msg) {
			// Dismissed for every what value, including ones with no case below.
			pd.dismiss();
			switch (msg.what) {
			case 0:
				try {
					// Set before popping so that onDetach, which runs when the fragment leaves,
					// sees it and refreshes the caller.
					update = true;
					// Reload the list
					if (getFragmentManager() != null)
						getFragmentManager().popBackStack();
				} catch (Exception e) {
					// there was some problem, report it
					Logger.debugE("" + e.getMessage().toString());
				}
				break;
			case 1: // Account Modification Failed
				// The OK button only closes the alert; the form stays as typed so the user can
				// correct it.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						mContext);
				alertDialogBuilder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				alertDialogBuilder.setTitle("WHMApp");
				alertDialogBuilder.setMessage(accountModifyMsg);
				AlertDialog dialog = alertDialogBuilder.create();
				dialog.show();
				break;
			}
		}
	};

	Handler handTemp = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * Created with the fragment, so it runs on that thread. what 0 to 3 choose the message; any
	 * other value shows an alert with only the title.
	 */
	Handler handNWerror = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			// show error message
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			alertDialogBuilder.setTitle("WHMApp");

			if (msg.what == 0) {
				alertDialogBuilder
						.setMessage("We are experiencing bad connectivity. Please try again.");
			} else if (msg.what == 1) {
				alertDialogBuilder
						.setMessage("Please connect to the Internet and try again.");
			} else if (msg.what == 2) {
				alertDialogBuilder
						.setMessage("Oops! Something just went wrong on the server! Please try again.");
			} else if (msg.what == 3) {
				alertDialogBuilder
						.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			}

			AlertDialog dialog = alertDialogBuilder.create();
			dialog.show();
		}
	};
	AccountInfoActivity acInfo;
	ResellerAccountInfoActivity resInfo;

	/**
	 * Calls onUpdateList on at most one caller, preferring AccountInfoActivity, then resets the
	 * flag so a later detach does not refresh again.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (update == true) {
			// Refresh the calling screen's list
			if (acInfo != null) {
				acInfo.onUpdateList();
			} else if (resInfo != null) {
				resInfo.onUpdateList();
			}

			update = false;
		}

	}

	/**
	 * Sends a screen view whose name is the root or reseller prefix from resources followed by
	 * "Modify End-User Account".
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Google Analytics Collection
		String usrType;
		if (Config.isRoot == true) {
			usrType = getString(R.string.analytic_root);
		} else {
			usrType = getString(R.string.analytic_reseller);
		}
		EasyTracker myTracker = EasyTracker.getInstance(getActivity());
		// Set screen name
		myTracker.set("&cd", usrType
				+ "Modify End-User Account");
		myTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		// Ends the tracking session for the host activity, matching the screen view sent in
		// onStart.
		super.onStop();
		// Google Analytics Collection
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

}

/*
 * Shows a full-screen dialog that loads the server's package list, lets the user narrow it by
 * typed text, and passes the chosen package's full name back to the screen that opened it. A
 * ViewFlipper moves between three pages: 0 while loading, 1 for an error message, and 2 for the
 * list. fillPackageList downloads on a worker thread and reports through handPKGList or
 * handNWerror, which run on the UI thread. pklist keeps the full list, and the text watcher
 * rebuilds pkFiltered, which both the adapter and item clicks use. The filter watcher is removed
 * on dismiss and attached again in onStart.
 */
package com.obrevel.whmapp.AccountFuncations.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obrevel.whmapp.AccountFuncations.AccountCreateActivity;
import com.obrevel.whmapp.AccountFuncations.AccountUpgradeDowngradeActivity;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.packages.adapters.PackageDialogListAdapter;
import com.obrevel.whmapp.packages.model.PackageListingModel;
import com.obrevel.whmapp.resellerfunctions.AccountResellerCreateActivity;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;


public class AccountPackageListDialog extends Dialog {

	EditText edFilter;
	ListView lv;
	Context mContext;
	ViewFlipper vf;

	ProgressDialog pd;
	String respMsg;

	PackageListingModel pklist;
	PackageListingModel pkFiltered;
	PackageListingModel plm;

	PackageDialogListAdapter pdla;

	AccountCreateActivity createActivity;
	AccountResellerCreateActivity resellerActivity;
	AccountUpgradeDowngradeActivity upgradeDowngradeActivity;

	/**
	 * Only one of the three activity fields gets set, matching the fragment's type. For any other
	 * fragment all three stay null, so picking an item just closes the dialog.
	 */
	public AccountPackageListDialog(Context context, Fragment frag) {
		super(context);

		mContext = context;
		setTitle("Select Package");

		if (frag instanceof AccountCreateActivity) {
			createActivity = (AccountCreateActivity) frag;
		} else if (frag instanceof AccountResellerCreateActivity) {
			resellerActivity = (AccountResellerCreateActivity) frag;
		} else if (frag instanceof AccountUpgradeDowngradeActivity) {
			upgradeDowngradeActivity = (AccountUpgradeDowngradeActivity) frag;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_package_list);
		setCanceledOnTouchOutside(false);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		pd = new ProgressDialog(getContext());
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		vf = (ViewFlipper) findViewById(R.id.vfDialogPackage);

		// Starts the download before lv and edFilter are looked up. This still works because the
		// reply is handled on the UI thread only after onCreate has returned.
		fillPackageList(true);
		
		edFilter = (EditText) findViewById(R.id.edDialogPackageFilter);
		lv = (ListView) findViewById(R.id.lvDialogPackageFilter);

		edFilter.addTextChangedListener(txtListner);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				if (createActivity != null) {
					// pos indexes pkFiltered, the same list the adapter shows, so the row that was
					// tapped is the one returned. The full name is returned, not the name used for
					// filtering.
					createActivity.setPackage(pkFiltered.getPkg().get(pos).getFullName());
				} else if (resellerActivity != null) {
					resellerActivity.setPackage(pkFiltered.getPkg().get(pos).getFullName());
				} else if (upgradeDowngradeActivity != null) {
					upgradeDowngradeActivity.setPackage(pkFiltered.getPkg().get(pos).getFullName());
				}

				dismiss();
			}
		});

		Button btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
		btnTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fillPackageList(true);
			}
		});

	}

	/**
	 * Takes effect only when a caller installs a listener through this method. Passing null still
	 * installs the wrapper that detaches the filter.
	 */
	@Override
	public void setOnDismissListener(final OnDismissListener listener) {
		// The filter watcher is removed when the dialog is dismissed and added again in onStart.
		super.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (edFilter != null)
					edFilter.removeTextChangedListener(txtListner);
				if (listener != null)
					listener.onDismiss(dialog);
			}
		});
	}

	TextWatcher txtListner = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Until a list has loaded, pklist is null and typing changes nothing.
			if (pklist != null && pklist.getPkg() != null) {
				pkFiltered = new PackageListingModel();
				if (pklist.getPkg() != null) {

					for (int i = 0; i < pklist.getPkg().size(); i++) {

						// Matching is a case-sensitive substring test on getName: "bas" matches
						// "basic" but not "Basic", and an empty filter keeps every package.
						if (pklist.getPkg().get(i).getName().contains(s.toString())) {
							pkFiltered.getPkg().add(pklist.getPkg().get(i));
						}
					}
				} else {
					return;
				}

				pdla.updateAdapter(pkFiltered);
				pdla.notifyDataSetChanged();
			}

		}
	};

	Handler handPKGList = new Handler() {

		public void handleMessage(android.os.Message msg) {

			pd.dismiss();
			switch (msg.what) {
			case 0:

				// Shows the list page; pdla is null only if no list was parsed, and the page is
				// then left without an adapter.
				vf.setDisplayedChild(2);
				
				if (pdla != null)
					lv.setAdapter(pdla);
				
				break;
			case 1:
				TextView txtErrorMsg = (TextView) findViewById(R.id.txtErrorMsg);
				txtErrorMsg.setText(respMsg);
				vf.setDisplayedChild(1);

				break;
			default:
				break;
			}

		};
	};

	Handler handNWerror = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// dismiss a little later, the progress dialog is itself shown with a delay
			Handler hand = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					pd.dismiss();
				}
			};
			hand.sendEmptyMessageDelayed(0, 100);

			// Any what outside 0 to 3 leaves respMsg unchanged, so the error page repeats the
			// previous message.
			if (msg.what == 0)
				respMsg = "We are experiencing bad connectivity. Please try again.";
			else if (msg.what == 1)
				respMsg = "Please connect to the Internet and try again.";
			else if (msg.what == 2)
				respMsg = "Oops! Something just went wrong on the server! Please try again.";
			else if (msg.what == 3)
				respMsg = "Login failed due to Invalid Username or Password. Please try again with appropriate information.";

			TextView txtErrorMsg = (TextView) findViewById(R.id.txtErrorMsg);
			txtErrorMsg.setText(respMsg);
			vf.setDisplayedChild(1);
		};
	};

	/**
	 * Each call, including a Try Again tap, returns to the loading page and starts a new request.
	 * Both calls in this class pass true; with false, a successful reply is dropped and the
	 * loading page stays up.
	 */
	public void fillPackageList(final boolean firstCall) {

		vf.setDisplayedChild(0);
		
		Handler hand = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Skipped once the list page is showing, so a reply that arrives within 50 ms
				// never shows a dialog that would then stay on screen.
				if (vf.getDisplayedChild() != 2) pd.show(); // not once a fast reply has shown the list
			}
		};
		hand.sendEmptyMessageDelayed(0, 50);

		pd.setMessage("Loading packages..");

		new Thread() {
			public void run() {
				try {

					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "listpkgs", Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {

						if (firstCall) {

							plm = new PackageListingModel();
							plm.parse(resp);

							// Until the user types, the filtered list and the full list are the
							// same object.
							pkFiltered = pklist = plm;

							pdla = new PackageDialogListAdapter(mContext, plm);
							handPKGList.sendEmptyMessage(0);
						} else {
							return;
						}

					} else {
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT + "") || resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING + "")) {
							// What -1 only hides the progress dialog, so the loading page stays up
							// after a timeout or a server that did not respond.
							handPKGList.sendEmptyMessage(-1);
						} else {
							// Same as the other dialog: the error page is shown.
							handPKGList.sendEmptyMessage(-1);
							respMsg = "Operation not successful";
							handPKGList.sendEmptyMessage(1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onCreate runs before the first onStart and has already attached the watcher. Removing it
		// first keeps it from being attached twice; after a dismiss it is attached again here.
		if (edFilter != null) {
			edFilter.removeTextChangedListener(txtListner);
			edFilter.addTextChangedListener(txtListner);
		}
		String usrType = "";
		if (Config.isRoot) {
			usrType = ((Activity) mContext).getString(R.string.analytic_root);
		} else {
			usrType = ((Activity) mContext).getString(R.string.analytic_reseller);
		}

		EasyTracker easyTracker = EasyTracker.getInstance((Activity) mContext);
		// The cast requires an Activity context. The screen name is the role prefix plus "Package
		// Listing Dialog".
		easyTracker.set(Fields.SCREEN_NAME, usrType + "Package Listing Dialog");
		easyTracker.send(MapBuilder.createAppView().build());

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(mContext).activityStop((Activity) mContext);
	}

}

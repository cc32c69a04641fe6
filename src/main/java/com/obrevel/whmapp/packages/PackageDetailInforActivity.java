/*
 * Shows one hosting package's settings as read-only text, taken from the static pkg that must be
 * set before the view is created, and offers Edit and Delete from the options menu. Edit pushes a
 * PackageCreateActivity fragment in edit mode. Delete asks for confirmation, then calls the
 * killpkg web service on a worker thread. The worker reports back through two main-thread
 * handlers: handNWerror for network and login failures, and handDeletePackage for the service
 * result. A successful delete pops this fragment and sets update, which onDetach turns into a
 * listing refresh on the host HomeScreenActivityNew.
 */
package com.obrevel.whmapp.packages;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.packages.model.PKG;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class PackageDetailInforActivity extends Fragment {

	/**
	 * Shared by every instance and read without a null check in onCreateView and DeletePackage, so
	 * callers assign it before showing the fragment.
	 */
	static PKG pkg;
	/**
	 * The feature-listing activity compares a returned result code with this value before it
	 * reloads its list.
	 */
	public static int UPDATE_LIST = 611;

	Context mContext;
	View rootView;
	ProgressDialog pd;
	String respMsg;
	/**
	 * Set after a successful delete or by onClose, and consumed once in onDetach, which triggers
	 * the host's listing refresh and then clears it.
	 */
	boolean update;
	
	TextView txtFeatureList, txtBWLimit, txtName, txtIP, txtCGI,
			txtMaxSub, txtFrontPage, txtCPMOD, txtMaxSQL, txtMaxFTP, txtQupta,
			txtMaxPark, txtHasShell, txtMaxAddon, txtMaxPop, txtMxLst, txtLang;

	@Override
	public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.activity_package_detail_info, container, false);
		mContext = getActivity();
		setHasOptionsMenu(true);
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		// Maps the package's two-letter language code to a display name; for a code not in the
		// map, get returns null and that null is what txtLang receives.
		final HashMap<String, String> lang = new HashMap<String, String>();
		lang.put("en", "English");
		lang.put("ar", "Arabic");
		lang.put("de", "German");
		lang.put("es", "Spanish");
		lang.put("fr", "French");
		lang.put("hi", "Hindi");
		lang.put("nl", "Dutch");
		lang.put("pl", "Polish");
		lang.put("pt", "Portuguese");
		lang.put("rp", "Romanian");
		lang.put("ru", "Russian");
		lang.put("zh", "Chinese");

		txtFrontPage = (TextView) rootView.findViewById(R.id.txtPackageInfoFrontPage);
		txtCPMOD = (TextView) rootView.findViewById(R.id.txtPackageInfoCPmod);
		txtFeatureList = (TextView) rootView.findViewById(R.id.txtPackageInfoFeatureList);
		txtBWLimit = (TextView) rootView.findViewById(R.id.txtPackageInfoBWLIMIT);
		txtIP = (TextView) rootView.findViewById(R.id.txtPackageInfoIP);
		txtCGI = (TextView) rootView.findViewById(R.id.txtPackageInfoCGI);
		txtMaxSub = (TextView) rootView.findViewById(R.id.txtPackageInfoMaxSUB);
		txtName = (TextView) rootView.findViewById(R.id.txtPackageInfoName);
		txtMaxSQL = (TextView) rootView.findViewById(R.id.txtPackageInfoMaxSQl);
		txtMaxFTP = (TextView) rootView.findViewById(R.id.txtPackageInfoMaxFTP);
		txtQupta = (TextView) rootView.findViewById(R.id.txtPackageInfoQuota);
		txtMaxPark = (TextView) rootView.findViewById(R.id.txtPackageInfoMaxPark);
		txtHasShell = (TextView) rootView.findViewById(R.id.txtPackageInfoHasShell);
		txtMaxAddon = (TextView) rootView.findViewById(R.id.txtPackageInfoMaxAddon);
		txtMaxPop = (TextView) rootView.findViewById(R.id.txtPackageInfoMaxPop);
		txtMxLst = (TextView) rootView.findViewById(R.id.txtPackageInfoMaxLst);
		txtLang = (TextView) rootView.findViewById(R.id.txtPackageInfoLang);

	

		// Flag fields show No when the value contains a lowercase n and Yes otherwise, so "n"
		// gives No and "y" gives Yes; the other fields are shown as returned.
		txtFrontPage
				.setText(pkg.getFrontPage().contains("n") ? "No" : "Yes");
		txtCPMOD.setText(pkg.getCPMOD());
		txtFeatureList.setText(pkg.getFeatureList());
		txtBWLimit.setText(pkg.getBWLimit());
		txtIP.setText(pkg.getIP().contains("n") ? "No" : "Yes");
		txtCGI.setText(pkg.getCGI().contains("n") ? "No" : "Yes");
		txtMaxSub.setText(pkg.getMAXSUB());
		txtName.setText(pkg.getName());
		txtMaxSQL.setText(pkg.getMAXSQL());
		txtMaxFTP.setText(pkg.getMAXFTP());
		txtQupta.setText(pkg.getQuota());
		txtMaxPark.setText(pkg.getMAXPark());
		txtHasShell.setText(pkg.getHASShell().contains("n") ? "No" : "Yes");
		txtMaxAddon.setText(pkg.getMAXAddon());
		txtMaxPop.setText(pkg.getMaxPop());
		txtMxLst.setText(pkg.getMaxLST());
		txtLang.setText(lang.get(pkg.getLang()));
		
		return rootView;

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item ids are the two constants below; as instance fields they are set before any menu
		// callback runs.
		menu.add(Menu.NONE, MENU_EDIT_PACKAGE, 0, "Edit Package");
		menu.add(Menu.NONE, MENU_DELETE_PACKAGE, 0, "Delete Package");
		super.onCreateOptionsMenu(menu, inflater);
	}

	final int MENU_EDIT_PACKAGE = 10;
	final int MENU_DELETE_PACKAGE = 11;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EDIT_PACKAGE:
			// Edit mode is signalled by the isEdit argument; the form is added over content_frame
			// rather than replacing this fragment, and the back-stack entry lets Back return here.
			PackageCreateActivity fragment = new PackageCreateActivity();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isEdit", true);
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction()
			.add(R.id.content_frame, fragment)
			.addToBackStack(PackageCreateActivity.class.getCanonicalName()).commit();
			break;

		case MENU_DELETE_PACKAGE:
			AlertDialog.Builder build = new AlertDialog.Builder(mContext);
			build.setTitle("Delete Package");
			build.setMessage("Are you sure?");
			build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					DeletePackage();
				}
			});
			build.setNegativeButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			// Only Yes starts the delete; No just closes the dialog.
			build.create().show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/* DELETE PACKAGE */

	void DeletePackage() {
		// Reuses the progress dialog created in onCreateView, so this runs only after the view
		// exists; the handlers dismiss it when the worker reports.
		pd.setMessage("Deleting Package. Please wiat..");
		pd.show();
		new Thread() {
			public void run() {
				try {
					// A blocking call, hence the worker thread; the full name is URL-encoded so
					// spaces or symbols survive in the query string, and handNWerror receives
					// connectivity and login failures.
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(),
									"killpkg?pkg="+ URLEncoder.encode(pkg.getFullName()),
									Config.DOMAIN, Config.PORT, Config.username,
									Config.pass, handNWerror);
					// isSuccess is read after the call returns; the delete counts as done only
					// when result[0].status is the string "1", as in {"result":[{"status":"1"}]}.
					if (WebServiceRequest.isSuccess) {
						if (new JSONObject(resp).getJSONArray("result").getJSONObject(0).getString("status").equals("1")) {
							handDeletePackage.sendEmptyMessage(0);
						} else {
							respMsg = "Operation not successful";
							handDeletePackage.sendEmptyMessage(1);
						}

					} else {
						// For an error reply other than the timeout and not-responding codes, -1
						// first dismisses the progress dialog, then a JSON body leads to the
						// generic failure alert.
						if (!resp.equals(WebServiceRequest.CONNECTION_TIMEOUT+"")
								&& !resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING+"")) {
							handDeletePackage.sendEmptyMessage(-1);
							// throws if the response is not JSON, and the catch shows the alert
							JSONObject json = new JSONObject(resp);
							respMsg = "Operation not successful";
							handDeletePackage.sendEmptyMessage(1);
						} else {
							handDeletePackage.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					// Any exception, including a success reply without the expected result array,
					// ends in the same failure alert.
					e.printStackTrace();
					respMsg = "Operation not successful";
					handDeletePackage.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the looper of the thread that created the fragment, and respMsg is written on the
	 * worker before the message is sent. What 0 means success, 1 shows respMsg in an alert, and -1
	 * only dismisses the progress dialog.
	 */
	Handler handDeletePackage = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(),"Package Deleted", Toast.LENGTH_LONG).show();
				// The fragment may already be detached when the reply arrives, leaving no manager
				// to pop.
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				update = true;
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
		};
	};
	
	/**
	 * Receives codes 0 to 3 from WebServiceRequest and maps each to its own message; any other
	 * code shows the titled alert with no message.
	 */
	Handler handNWerror = new Handler() {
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

			builder.create().show();
		};
	};
	
	@Override
	public void onDetach() {
		super.onDetach();
		// The cast requires the host to be HomeScreenActivityNew; clearing the flag means one
		// refresh per update.
		if(update){
			((HomeScreenActivityNew)getActivity()).onUpdatePackageListing();
			update = false;
		}
		
	}
	
	/**
	 * Lets other code close this screen and still have the listing refreshed on detach.
	 */
	public void onClose(){
		getFragmentManager().popBackStack();
		update = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		String usrType="";
		if(Config.isRoot)
			usrType = getString(R.string.analytic_root);
		else
			usrType = getString(R.string.analytic_reseller);
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// &cd is the Google Analytics screen-name field; its prefix is the root or the reseller
		// string, chosen by Config.isRoot.
		easyTracker.set("&cd", usrType+"Package Detail Information");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}

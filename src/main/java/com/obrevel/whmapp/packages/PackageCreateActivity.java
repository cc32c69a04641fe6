/*
 * Shows a form that creates a new hosting package or edits an existing one. In edit mode the form
 * is filled from the static PackageDetailInforActivity.pkg, and its "unlimited" values are turned
 * into checked checkboxes. Each limit field is paired with a checkbox; checking it disables the
 * field and shows "Unlimited". Saving builds a query string on a worker thread and posts it to
 * addpkg or editpkg. The outcome comes back to the UI thread as handAddPackage messages, while
 * network failures reach the handNWerror handler given to WebServiceRequest. After a successful
 * edit, the update flag makes onDetach ask the host activity to refresh the package detail.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONObject;

public class PackageCreateActivity extends Fragment {

	/**
	 * Each text field pairs with the checkbox of the same suffix on the next line; a checked box
	 * means the limit is sent as "unlimited" and the field's text is ignored.
	 */
	EditText edName,edQuota,edMaxFtp,edMaxDatabase,edMaxPop,edMaxList,edMaxSub,edMaxAddon,edBandwidthLimit,edMaxPark;
	CheckBox cbHasIP,cbCGIScript,cbFrontPage,cbShell,cbBandwidth,cbQuota,cbMaxFtp,cbMaxDatabase,cbMaxPop,cbMaxList,cbMaxSub,cbMaxAddon,cbMaxPark;
	Spinner spnFeature;
	Context mContext;
	/**
	 * Shared progress dialog: AddPackage shows it, and both handlers dismiss it when a result or
	 * network error arrives.
	 */
	ProgressDialog pd;
	/**
	 * Written on the worker thread just before message 1 is sent, then read by handAddPackage to
	 * fill the error alert.
	 */
	String respMsg;
	/**
	 * Set only after a successful edit; onDetach reads it and resets it, so the host refresh runs
	 * once.
	 */
	boolean update;
	String [] PkgFeatureList;
	/**
	 * Chooses the editpkg endpoint, the progress text and the post-save navigation; true only when
	 * the arguments carry an "isEdit" key.
	 */
	boolean isEdit=false;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				rootView = inflater.inflate(R.layout.activity_package_create, container, false);
				mContext = getActivity();
				pd = new ProgressDialog(mContext);
				pd.setMessage("Loading...");
				pd.setCanceledOnTouchOutside(false);
				// Needed so onCreateOptionsMenu runs for this fragment and can clear the host's
				// menu.
				setHasOptionsMenu(true);
				edName = (EditText) rootView.findViewById(R.id.edPackageAddName);
				spnFeature = (Spinner) rootView.findViewById(R.id.spnPackageAddFeature);
				edQuota = (EditText) rootView.findViewById(R.id.edPackageAddQuota);
				edMaxFtp = (EditText) rootView.findViewById(R.id.edPackageAddMAXFTP);
				edMaxDatabase = (EditText) rootView.findViewById(R.id.edPackageAddMaxDatabase);
				edMaxPop = (EditText) rootView.findViewById(R.id.edPackageAddMaxPOP);
				edMaxList = (EditText) rootView.findViewById(R.id.edPackageAddMaxList);
				edMaxSub = (EditText) rootView.findViewById(R.id.edPackageAddMaxSUB);
				edMaxAddon = (EditText) rootView.findViewById(R.id.edPackageAddMaxAddon);
				edBandwidthLimit = (EditText) rootView.findViewById(R.id.edPackageAddMaxBandwidth);
				edMaxPark = (EditText) rootView.findViewById(R.id.edPackageAddMaxPark);
				
				cbBandwidth = (CheckBox) rootView.findViewById(R.id.cbPackageAddMaxBandwidth);
				cbHasIP = (CheckBox) rootView.findViewById(R.id.cbAddPackageHasIP);
				cbCGIScript = (CheckBox) rootView.findViewById(R.id.cbPackageAddHasCGI);
				cbFrontPage = (CheckBox) rootView.findViewById(R.id.cbPackageAddHasFrontPage);
				cbShell = (CheckBox) rootView.findViewById(R.id.cbPackageAddHasShell);
				cbQuota = (CheckBox) rootView.findViewById(R.id.cbPackageAddQuota);
				cbMaxFtp = (CheckBox) rootView.findViewById(R.id.cbPackageAddMAXFTP);
				cbMaxDatabase = (CheckBox) rootView.findViewById(R.id.cbPackageAddMaxDatabase);
				cbMaxPop = (CheckBox) rootView.findViewById(R.id.cbPackageAddMaxPOP);
				cbMaxList= (CheckBox) rootView.findViewById(R.id.cbPackageAddMaxList);
				cbMaxSub = (CheckBox) rootView.findViewById(R.id.cbPackageAddMaxSUB);
				cbMaxAddon = (CheckBox) rootView.findViewById(R.id.cbPackageAddMaxAddon);
				cbMaxPark = (CheckBox) rootView.findViewById(R.id.cbPackageAddMaxPark);
				
				//Edit Detail
				if(getArguments()!=null){
					// Only the key's presence matters; its value is never read.
					// PackageDetailInforActivity.pkg must already hold the package being edited,
					// or the getters below fail.
					if(getArguments().containsKey("isEdit")){
						isEdit = true;
						// The name identifies the package sent as the name parameter, so it cannot
						// be changed while editing.
						edName.setEnabled(false);
						edName.setText(PackageDetailInforActivity.pkg.getFullName());
						// Compares every spinner entry with the package's feature list and does
						// not break, so the last match wins; with no match the spinner keeps its
						// default selection.
						for(int i=0;i<spnFeature.getCount();i++){
							if(spnFeature.getItemAtPosition(i).equals(PackageDetailInforActivity.pkg.getFeatureList())){
								spnFeature.setSelection(i);
							}
						}
						
						// A substring test: a quota of "unlimited" checks the box, disables the
						// field and shows "Unlimited", while "500" is copied into the field as is.
						if(PackageDetailInforActivity.pkg.getQuota().contains("unlimited")){
							cbQuota.setChecked(true);
							edQuota.setEnabled(false);
							edQuota.setText("Unlimited");
						}else{
							edQuota.setText(PackageDetailInforActivity.pkg.getQuota());
						}
						
						if(PackageDetailInforActivity.pkg.getBWLimit().contains("unlimited")){
							cbBandwidth.setChecked(true);
							edBandwidthLimit.setEnabled(false);
							edBandwidthLimit.setText("Unlimited");
						}else{
							edBandwidthLimit.setText(PackageDetailInforActivity.pkg.getBWLimit());
						}
						
						// Each remaining limit below follows the same pattern as quota and
						// bandwidth.
						if(PackageDetailInforActivity.pkg.getMAXFTP().contains("unlimited")){
							cbMaxFtp.setChecked(true);
							edMaxFtp.setEnabled(false);
							edMaxFtp.setText("Unlimited");
						}else{
							edMaxFtp.setText(PackageDetailInforActivity.pkg.getMAXFTP());
						}
						
						if(PackageDetailInforActivity.pkg.getMAXSQL().contains("unlimited")){
							cbMaxDatabase.setChecked(true);
							edMaxDatabase.setEnabled(false);
							edMaxDatabase.setText("Unlimited");
						}else{
							edMaxDatabase.setText(PackageDetailInforActivity.pkg.getMAXSQL());
						}
						
						if(PackageDetailInforActivity.pkg.getMaxPop().contains("unlimited")){
							cbMaxPop.setChecked(true);
							edMaxPop.setEnabled(false);
							edMaxPop.setText("Unlimited");
						}else{
							edMaxPop.setText(PackageDetailInforActivity.pkg.getMaxPop());
						}
						
						if(PackageDetailInforActivity.pkg.getMaxLST().contains("unlimited")){
							cbMaxList.setChecked(true);
							edMaxList.setEnabled(false);
							edMaxList.setText("Unlimited");
						}else{
							edMaxList.setText(PackageDetailInforActivity.pkg.getMaxLST());
						}
						
						if(PackageDetailInforActivity.pkg.getMAXSUB().contains("unlimited")){
							cbMaxSub.setChecked(true);
							edMaxSub.setEnabled(false);
							edMaxSub.setText("Unlimited");
						}else{
							edMaxSub.setText(PackageDetailInforActivity.pkg.getMAXSUB());
						}
						
						if(PackageDetailInforActivity.pkg.getMAXAddon().contains("unlimited")){
							cbMaxAddon.setChecked(true);
							edMaxAddon.setEnabled(false);
							edMaxAddon.setText("Unlimited");
						}else{
							edMaxAddon.setText(PackageDetailInforActivity.pkg.getMAXAddon());
						}
						
						if(PackageDetailInforActivity.pkg.getMAXPark().contains("unlimited")){
							cbMaxPark.setChecked(true);
							edMaxPark.setEnabled(false);
							edMaxPark.setText("Unlimited");
						}else{
							edMaxPark.setText(PackageDetailInforActivity.pkg.getMAXPark());
						}
						
						// The yes/no flags also use a substring test: "y" checks the box and "n"
						// leaves it unchecked.
						if(PackageDetailInforActivity.pkg.getIP().contains("y"))
							cbHasIP.setChecked(true);
						else
							cbHasIP.setChecked(false);
						
						if(PackageDetailInforActivity.pkg.getFrontPage().contains("y"))
							cbFrontPage.setChecked(true);
						else
							cbFrontPage.setChecked(false);
						
						if(PackageDetailInforActivity.pkg.getCGI().contains("y"))
							cbCGIScript.setChecked(true);
						else
							cbCGIScript.setChecked(false);
						
						if(PackageDetailInforActivity.pkg.getHASShell().contains("y"))
							cbShell.setChecked(true);
						else
							cbShell.setChecked(false);
					}
				}
				// Listeners are attached after the edit pre-fill, so the pre-fill's setChecked
				// calls do not run them; the pre-fill already sets the matching text and enabled
				// state itself.
				cbBandwidth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Unchecking clears the field so a number can be typed; checking
						// overwrites whatever was typed with "Unlimited".
						edBandwidthLimit.setEnabled(!isChecked);
						if(isChecked)
							edBandwidthLimit.setText("Unlimited");
						else
							edBandwidthLimit.setText("");
					}
				});
				cbQuota.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						edQuota.setEnabled(!isChecked);
						if(isChecked)
							edQuota.setText("Unlimited");
						else
							edQuota.setText("");
					}
				});
				
				Button btnAdd = (Button) rootView.findViewById(R.id.btnAddPackage);
				btnAdd.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onClickAddPackage(v);
					}
				});
				
				// The FTP, database, POP, list, subdomain, addon and parked checkboxes below
				// repeat the bandwidth and quota toggle for their own fields.
				cbMaxFtp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						edMaxFtp.setEnabled(!isChecked);
						if(isChecked)
							edMaxFtp.setText("Unlimited");
						else
							edMaxFtp.setText("");
					}
				});
				cbMaxDatabase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						edMaxDatabase.setEnabled(!isChecked);
						if(isChecked)
							edMaxDatabase.setText("Unlimited");
						else
							edMaxDatabase.setText("");
					}
				});
				cbMaxPop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						edMaxPop.setEnabled(!isChecked);
						if(isChecked)
							edMaxPop.setText("Unlimited");
						else
							edMaxPop.setText("");
					}
				});
				
				cbMaxList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						edMaxList.setEnabled(!isChecked);
						if(isChecked)
							edMaxList.setText("Unlimited");
						else
							edMaxList.setText("");
					}
				});
				
				cbMaxSub.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						edMaxSub.setEnabled(!isChecked);
						if(isChecked)
							edMaxSub.setText("Unlimited");
						else
							edMaxSub.setText("");
					}
				});
				
				cbMaxAddon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						edMaxAddon.setEnabled(!isChecked);
						if(isChecked)
							edMaxAddon.setText("Unlimited");
						else
							edMaxAddon.setText("");
					}
				});
				
				cbMaxPark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						edMaxPark.setEnabled(!isChecked);
						if(isChecked)
							edMaxPark.setText("Unlimited");
						else
							edMaxPark.setText("");
					}
				});
				
				// The dedicated-IP row is shown only to root users, matching AddPackage, which
				// sends the ip parameter only when Config.isRoot is set.
				if(Config.isRoot)
					((LinearLayout)rootView.findViewById(R.id.llAdd_Package_HasIP)).setVisibility(View.VISIBLE);
		return rootView;
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu hides the host activity's menu items while this form is shown.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
	/**
	 * Empty text is first replaced with "0" in the field itself. For example, "" becomes "0" and
	 * returns true, "1000" returns false, and non-numeric text makes parseInt throw
	 * NumberFormatException.
	 */
	boolean isBetween0To999(EditText ed){
		if(ed.getText().toString().trim().length()<1){
			ed.setText("0");
		}
		if(Integer.parseInt(ed.getText().toString())<0 || Integer.parseInt(ed.getText().toString())>999)
			return false;
		else
			return true;
	}
	
	/**
	 * Only an empty name is rejected here, and focus moves to the name field; all other fields are
	 * sent exactly as typed.
	 */
	public void onClickAddPackage(View v) {
		if (TextUtils.isEmpty(edName.getText())) {
			Toast.makeText(mContext.getApplicationContext(), "Please specify name for package",
					Toast.LENGTH_SHORT).show();
			Util.changeFocus(edName);
		} else
			AddPackage();
	}
	
	void AddPackage(){
		if(isEdit){
			pd.setMessage("Updating Package. Please wait..");			
		}else{
			pd.setMessage("Adding Package. Please wait..");
		}
		// Shown before the thread starts; it stays up until one of the handlers dismisses it.
		pd.show();
		// The network call runs off the UI thread. Results come back only through Handler
		// messages, because widgets must be updated on the UI thread.
		new Thread() {
			@Override
			public void run() {
				try {

					String data = "";
					// Only the name is URL-encoded, so "My Pkg" becomes "My+Pkg"; the other values
					// are appended as they are.
					data += "name=" + URLEncoder.encode(edName.getText().toString(), "UTF-8");
					data += "&featurelist=" + spnFeature.getSelectedItem();
					// Sends the lowercase "unlimited" literal, the same substring the edit
					// pre-fill looks for when it reads a package back.
					data += "&quota=" + ((cbQuota.isChecked()) ? "unlimited" : edQuota.getText().toString());
					// Yes/no options are sent as "1" or "0".
					data += "&cgi=" + ((cbCGIScript.isChecked()) ? "1" : "0");
					data += "&frontpage=" + ((cbFrontPage.isChecked()) ? "1" : "0");
					data += "&maxftp=" + ((cbMaxFtp.isChecked()) ? "unlimited" : edMaxFtp.getText().toString());
					data += "&maxsql=" + ((cbMaxDatabase.isChecked()) ? "unlimited" : edMaxDatabase.getText().toString());
					data += "&maxpop=" + ((cbMaxPop.isChecked()) ? "unlimited" : edMaxPop.getText().toString());
					data += "&maxlst=" + ((cbMaxList.isChecked()) ? "unlimited" : edMaxList.getText().toString());
					data += "&maxsub=" + ((cbMaxSub.isChecked()) ? "unlimited" : edMaxSub.getText().toString());
					data += "&maxpark=" + ((cbMaxPark.isChecked()) ? "unlimited" : edMaxPark.getText().toString());
					data += "&maxaddon=" + ((cbMaxAddon.isChecked()) ? "unlimited" : edMaxAddon.getText().toString());
					data += "&hasshell=" + (cbShell.isChecked() ? "1" : "0");
					data += "&bwlimit=" + ((cbBandwidth.isChecked()) ? "unlimited" : edBandwidthLimit.getText().toString());
					if(Config.isRoot)
						data += "&ip=" + (cbHasIP.isChecked() ? "1" : "0");
					String resp="";
					// Both branches send the same parameters and differ only in the endpoint,
					// editpkg or addpkg.
					if(isEdit)						
						resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "editpkg?" + data,Config.DOMAIN,Config.PORT, Config.username, Config.pass, handNWerror);
					else
						resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "addpkg?" + data,Config.DOMAIN,Config.PORT, Config.username, Config.pass, handNWerror);
					// Success is read from WebServiceRequest's static isSuccess flag after the
					// call, not from resp itself.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						// Expects a response like {"result":[{"status":"1","statusmsg":"..."}]}.
						// Any other status copies statusmsg into respMsg and sends message 1.
						if (jobj.getJSONArray("result").getJSONObject(0).getString("status").equals("1")) {
							handAddPackage.sendEmptyMessage(0);
						} else {
							// ERROR
							respMsg = jobj.getJSONArray("result").getJSONObject(0).getString("statusmsg");
							handAddPackage.sendEmptyMessage(1);
						}
					} else {
						// Timeout and no-response codes come back as their numeric values in
						// string form. Message -1 matches no case in handAddPackage, so it only
						// dismisses the progress dialog.
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT + "")|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING + ""))
							handAddPackage.sendEmptyMessage(-1);
						else{
							handAddPackage.sendEmptyMessage(-1);
							JSONObject jobj = new JSONObject(resp);
							respMsg = "Operation not successful";
							handAddPackage.sendEmptyMessage(1);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					respMsg = "Operation not successful";
					handAddPackage.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	/**
	 * The host must be HomeScreenActivityNew, or the cast fails once a successful edit has set
	 * update.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if(update){
			((HomeScreenActivityNew)getActivity()).onUpdatePackageDetail();
			update =false;
		}
	}
	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that builds this
	 * fragment, and its UI work happens there.
	 */
	Handler handAddPackage = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				// package saved
				if(isEdit){
					Toast.makeText(mContext.getApplicationContext(), "Package Updated", Toast.LENGTH_LONG).show();
					update = true;
					if (getFragmentManager() != null)
						getFragmentManager().popBackStack();
				}else{
					Toast.makeText(mContext.getApplicationContext(), "Package Added", Toast.LENGTH_LONG).show();
					// After an add, the form removes whatever fragment sits in content_frame and
					// asks the host to reload the home screen. If the fragment manager is already
					// gone, it only shows the toast.
					if (getFragmentManager() == null)
						break;
					getFragmentManager()
						.beginTransaction()
						.remove(
								getFragmentManager().findFragmentById(
										R.id.content_frame)).commit();
					((HomeScreenActivityNew)getActivity()).loadHomeScreenInfo();
				}
				break;
			// The server's statusmsg, or the generic message, is shown in a dialog whose OK button
			// only closes it.
			case 1:
				// saving the package failed
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								//do nothing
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
	 * Goes back to the previous fragment on the back stack; getFragmentManager is not checked for
	 * null here.
	 */
	public void onClickCancel(View v) {
		getFragmentManager().popBackStack();
	}
	/**
	 * Passed to WebServiceRequest for network failures. Codes 0 to 3 choose the message; any other
	 * code shows an alert with only a title.
	 */
	Handler handNWerror = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// do nothing
						}
					});
			builder.setTitle("WHMApp");
			if (msg.what == 0)
				// bad connectivity
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			else if (msg.what == 1)
				// no internet connection
				builder.setMessage("Please connect to the Internet and try again.");
			else if (msg.what == 2)
				// server error
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if (msg.what == 3)
				// login failed
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			builder.create().show();

		}
	};
	/**
	 * Records a screen view whose name is the root or reseller label followed by "Create New
	 * Package".
	 */
	@Override
	public void onStart() {
		super.onStart();
		String usrType = "";
		if(Config.isRoot)
			usrType = getString(R.string.analytic_root);
		else
			usrType = getString(R.string.analytic_reseller);			
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", usrType+"Create New Package");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the screen tracking started in onStart, using the host activity.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

}

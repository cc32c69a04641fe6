/*
 * Changes the hosting package of one account and, on success, writes the new plan back into the
 * detail screen that opened it. The fragment passed to the constructor decides which screen's
 * static acct and txtPlan get updated. The arguments userName and packageName fill the header. The
 * package button's label holds the selection: the list dialog is handed this fragment, setPackage
 * writes into the button, and onClickUpgrade refuses a label that still contains "Select".
 * UpgradeAccount then sends the label to changepackage on a worker thread, and the result reaches
 * handChangePackage.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.AccountFuncations.dialogs.AccountPackageListDialog;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.ResellerAccountInfoActivity;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountUpgradeDowngradeActivity extends Fragment{
	
	View rootView;
	Context mContext;
	ProgressDialog pd;
	
	String respMsg, userName, packageName;
	
	Button btnPackage;
	
	//Constructor
	AccountInfoActivity acInfo;
	ResellerAccountInfoActivity resAcInfo;
	public AccountUpgradeDowngradeActivity(){
	}
	
	/**
	 * Only the two known parent types are kept. Any other fragment, or the no-argument constructor
	 * that Android uses when it recreates fragments, leaves both fields null, so a successful
	 * change then updates no plan text.
	 */
	public AccountUpgradeDowngradeActivity(Fragment frag){
		if(frag instanceof AccountInfoActivity)
			this.acInfo = (AccountInfoActivity)frag;
		else if(frag instanceof ResellerAccountInfoActivity)
			this.resAcInfo = (ResellerAccountInfoActivity)frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_account_upgrade_downgrade, container, false);
		
		mContext = getActivity();
		setHasOptionsMenu(true);
		
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		btnPackage = (Button)rootView.findViewById(R.id.btnAccountUpgradeList);
		
		if(getArguments() != null && getArguments().containsKey("userName")){
			userName = getArguments().getString("userName");
			packageName = getArguments().getString("packageName");
			
			((TextView)rootView.findViewById(R.id.txtAccountUpgradeUsername)).setText(""+userName);
			((TextView)rootView.findViewById(R.id.txtAccountUpgradePackage)).setText(""+packageName);
		}
		
		btnPackage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountPackageListDialog pkgDialog = new AccountPackageListDialog(mContext, AccountUpgradeDowngradeActivity.this);
				pkgDialog.show();
			}
		});
		
		((Button)rootView.findViewById(R.id.btnEditQuota)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickUpgrade(v);
			}
		});
		
		return rootView;
	}
	
	public void onClickUpgrade(View v){
		// A label still containing Select counts as no package chosen; a package whose own name
		// contained Select would be refused the same way.
		if(btnPackage.getText().toString().contains("Select")){
			Toast.makeText(mContext.getApplicationContext(), "Please select package", Toast.LENGTH_LONG).show();
		}else{
			//Call web service
			UpgradeAccount();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu removes the items added before this fragment's turn, so this screen
		// shows no action items. setHasOptionsMenu in onCreateView is what makes this method run.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	};
	
	void UpgradeAccount(){
		pd.setMessage("Updating Package. Please wait..");
		pd.show();
		new Thread(){
			public void run(){
				// pkg is URL-encoded from the button label, while user is inserted into the path
				// exactly as it came in the arguments.
				try {
					//Call web service to change the package
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "changepackage?user="+userName+"&pkg="+URLEncoder.encode(btnPackage.getText().toString()), Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					
					if(WebServiceRequest.isSuccess){
						JSONObject jobj = new JSONObject(resp);
						// A successful reply is read as an object whose result array holds a
						// status in its first element. Only status "1" counts as changed, and a
						// missing key or an empty array throws into the catch below.
						JSONArray jarr = jobj.getJSONArray("result");
						JSONObject jobResult = jarr.getJSONObject(0);
						
						if(jobResult.getString("status").equals("1")){
							handChangePackage.sendEmptyMessage(0);
						}else{
							//Failed to add data on server
							respMsg = "Operation not successful";
							handChangePackage.sendEmptyMessage(1);
						}
					}else{
						if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
							//Error message will be shown
							handChangePackage.sendEmptyMessage(-1);
						}else{
							// handChangePackage has no case for -1, so it only dismisses the
							// progress dialog. If the body is not JSON, the next line throws and
							// the alert message is never sent.
							handChangePackage.sendEmptyMessage(-1);
							JSONObject jobNwError = new JSONObject(resp);
							respMsg = "Operation not successful";
							handChangePackage.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Only failures after a successful request, such as an unexpected reply shape,
					// raise the alert here; other exceptions send nothing from this method.
					if(WebServiceRequest.isSuccess){
						respMsg = "Operation not successful";
						handChangePackage.sendEmptyMessage(1);
					}
				}
			}
		}.start();
	}
	
	Handler handChangePackage = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(), "Account plan changed", Toast.LENGTH_LONG).show();
				// popBackStack is skipped when no fragment manager is returned, but the plan
				// update below still runs.
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				
				//Set the package to the text view
				if(acInfo != null){
					// The static acct is updated first and the parent's label is then read back
					// from it, so both hold the label that was sent as pkg.
					AccountInfoActivity.acct.setPlan(btnPackage.getText().toString());
					acInfo.txtPlan.setText(acInfo.acct.getPlan());
				}else if(resAcInfo != null){
					ResellerAccountInfoActivity.acct.setPlan(btnPackage.getText().toString());
					resAcInfo.txtPlan.setText(resAcInfo.acct.getPlan());
				}
				
				break;
	
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
	
					}
				});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;
	
			default:
				break;
			}
		}
	};
	
	Handler handNWerror = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any error code dismisses the update dialog, and codes 0 to 3 choose the alert text.
			pd.dismiss();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.setTitle("WHMApp");
			
			if(msg.what == 0)
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			else if(msg.what == 1)
				builder.setMessage("Please connect to the Internet and try again.");
			else if(msg.what == 2)
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if(msg.what == 3)
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			builder.create().show();
			
		}
	};
	
	//Callback method
	public void setPackage(String selectedPackage){
		btnPackage.setText(selectedPackage);
	};
	
	public void onClickCancel(View v){
		getFragmentManager().popBackStack();
	}

	//Analytics methods
		@Override
		public void onStart() {
			super.onStart();
			String usrType;
			if(Config.isRoot)
				usrType = getString(R.string.analytic_root);
			else
				usrType = getString(R.string.analytic_reseller);
			EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
			// The screen name here is the user type followed by a fixed suffix.
			easyTracker.set("&cd", usrType+"Upgrade or Downgrade");
			easyTracker.send(MapBuilder.createAppView().build());
		}

		@Override
		public void onStop() {
			super.onStop();
			EasyTracker.getInstance(getActivity()).activityStop(getActivity()); 
		}

		
}

/*
 * Changes which reseller owns a hosting account: the dialog shows the account's user, domain and
 * current owner, and the owner button opens AccountUserListDialog, passing this dialog, to choose
 * a new one. setOwner records the pick in the button text, which is then the only place the new
 * owner is held. Submit is refused until a pick is made; after that a background thread sends
 * "modifyacct?" with the user and new owner and reports through handChangeOwner. On success the
 * host fragment's stored account and owner label are updated, while network errors arrive through
 * handNWerror as alert dialogs.
 */
package com.obrevel.whmapp.AccountFuncations.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.AccountFuncations.AccountInfoActivity;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.ResellerAccountInfoActivity;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class AccountChangeOwnerDialog extends Dialog {

	Context mContext;
	ProgressDialog pd;
	String userName,domain,owner;
	Button btnOwner;
	AccountInfoActivity actInfo;
	ResellerAccountInfoActivity resActInfo;
	/**
	 * Stays false until setOwner runs, which is what gates the submit button.
	 */
	boolean isSelected = false;
	Fragment frag; 
	public AccountChangeOwnerDialog(Context context,String userName,String domain,String owner,final Fragment frag) {
		super(context);
		mContext = context;
		this.userName = userName;
		this.frag = frag;
		this.domain = domain;
		this.owner = owner;
		// Any fragment that is not an AccountInfoActivity is cast to ResellerAccountInfoActivity,
		// so a fragment of another type makes the constructor throw ClassCastException.
		if(frag instanceof AccountInfoActivity){
			actInfo = (AccountInfoActivity)frag;
		}else{
			resActInfo =(ResellerAccountInfoActivity)frag;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_account_change_owner);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		
		pd= new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		((TextView)findViewById(R.id.txtAccountChangeOwnerUserName)).setText(userName);
		((TextView)findViewById(R.id.txtAccountChangeOwnerDomainName)).setText(domain);
		((TextView)findViewById(R.id.txtAccountChangeOwnerCurrent)).setText(owner);
		btnOwner = (Button)findViewById(R.id.btnAccountChangeOwner);

		((Button)findViewById(R.id.btnAccountChangeOwnerSubmit)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isSelected){
					Toast.makeText(mContext.getApplicationContext(), "Please select new Owner" , Toast.LENGTH_LONG).show();
					return;
				}
				setAccountUnderReseller();
			}
		});

		this.btnOwner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker receives this dialog so the chosen name can come back through
				// setOwner.
				AccountUserListDialog ownerDialog = new AccountUserListDialog(mContext,AccountChangeOwnerDialog.this);
				ownerDialog.show();
			}
		});

		((Button)findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The button label doubles as the value sent to the server and shown on success, so nothing
	 * else needs to store the choice.
	 */
	public void setOwner(String selectedOwner){
		isSelected = true;
		btnOwner.setText(selectedOwner);
	}

	Handler handChangeOwner = new Handler(){
		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			// what 0 is success, 1 shows respAccountUnderReseller in an alert; -1 only closes the
			// progress dialog.
			switch(msg.what)
			{
			case 0:
				Toast.makeText(mContext.getApplicationContext(), "Owner changed to "+ btnOwner.getText() , Toast.LENGTH_LONG).show();
				if(actInfo != null){
					// Both the host's static account model and its visible owner label are
					// updated, so the screen shows the new owner without reloading.
					AccountInfoActivity.acct.setOwner(btnOwner.getText().toString());
					actInfo.txtOwner.setText(btnOwner.getText().toString());
				}
				else if(resActInfo != null){
					ResellerAccountInfoActivity.acct.setOwner(btnOwner.getText().toString());
					resActInfo.txtOwner.setText(btnOwner.getText().toString());
				}
				dismiss();
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// The listener does nothing, so OK simply closes the alert.
				builder.setPositiveButton("OK", new OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.setTitle("WHMApp");
				builder.setMessage(respAccountUnderReseller);
				AlertDialog customDialog = builder.create();
				customDialog.show();
				break;
			}
		}
	};
	String respAccountUnderReseller;
	void setAccountUnderReseller() {
		pd.show();
		pd.setMessage("Setting Owner of account. Please wait..");
		new Thread() {
			public void run() {
				try {
					String data = "";
					// Example: user bob and chosen owner alice give the call
					// "modifyacct?user=bob&owner=alice".
					data += "user=" +userName;
					data += "&owner=" +btnOwner.getText();
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), 
							"modifyacct?"+data, Config.DOMAIN,Config.PORT,Config.username,Config.pass,
							handNWerror);					
					if(WebServiceRequest.isSuccess)
					{
						JSONObject jobj = new JSONObject(resp);
						// Only the first entry of the "result" array is checked; status "1" counts
						// as success, and any other value shows that entry's statusmsg.
						String status = jobj.getJSONArray("result").getJSONObject(0).getString("status");
						if (status.equals("1")) {
							handChangeOwner.sendEmptyMessage(0);
						} else {
							respAccountUnderReseller = jobj.getJSONArray("result").getJSONObject(0).getString("statusmsg");
							handChangeOwner.sendEmptyMessage(1);
						}
					}
					else if(resp.equals(WebServiceRequest.CONNECTION_TIMEOUT+""))
					{
						//un responsive
						handChangeOwner.sendEmptyMessage(-1);
					}else if(resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING+""))
					{
						// server not responding
						handChangeOwner.sendEmptyMessage(-1);
					}else{
						// As in the list dialog, a reply that is not valid JSON throws here, so
						// only the -1 is sent and no alert appears.
						handChangeOwner.sendEmptyMessage(-1);
						JSONObject jobj = new JSONObject(resp);
						respAccountUnderReseller = "Operation not successful";
						handChangeOwner.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Handed to the web request as its error channel; codes 0 to 3 pick the alert text, and any
	 * other code shows an alert with a title but no message.
	 */
	Handler handNWerror = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new OnClickListener() {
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
			AlertDialog customDialog = builder.create();
			customDialog.show();
		};
	};
	@Override
	public void onStart() {	
		super.onStart();
		String usrType ;
		// getString and getActivity need the fragment to still be attached while the dialog starts
		// and stops.
		if(Config.isRoot){
			usrType = frag.getString(R.string.analytic_root);
		}else{
			usrType = frag.getString(R.string.analytic_reseller);
		}
		EasyTracker tracker = EasyTracker.getInstance(frag.getActivity());
		tracker.set("&cd", usrType +"Change Account Owner" );
		tracker.send(MapBuilder.createAppView().build());
	}


	@Override
	public void onStop() {
		super.onStop();
		// Reports the stop against the host activity of the fragment, matching the screen view
		// sent in onStart.
		EasyTracker.getInstance(frag.getActivity()).activityStop(frag.getActivity());
	}
}

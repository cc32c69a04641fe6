/*
 * Shows a dialog that changes one account's bandwidth limit through the server's limitbw call and
 * reports the outcome. onCreate fills the layout from the constructor's user name and current
 * limit, and the save button checks the typed value before calling LimitBandwidth. LimitBandwidth
 * posts the request on a worker thread. Results come back to the UI thread through
 * handLimitBandwidth, while handNWerror is handed to the request helper. respMsg is written by the
 * worker thread before a message is sent and read by the handler that receives it.
 */
package com.obrevel.whmapp.AccountFuncations.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

import java.math.BigInteger;

public class AccountEditBandwidthLimitDialog extends Dialog {
	
	Fragment frag;
	/**
	 * Holds the new limit in megabytes; LimitBandwidth reads it again on the worker thread to
	 * build the request.
	 */
	EditText edBandwidthh;
	
	Context mContext;
	
	ProgressDialog pd;
	String respMsg;
	String userName;
	String bandwidth;
	
	
	public AccountEditBandwidthLimitDialog(Context context,String userName,String bandwidth) {
		super(context);
		
		this.mContext = context;
		this.userName = userName;
		this.bandwidth = bandwidth;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_account_limit_bandwidth);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		// show current user name
		TextView txtUserName = (TextView)findViewById(R.id.txtAccountEditBandwidthUserName);
		txtUserName.setText(userName);
		
		// show current quota of selected user
		edBandwidthh = (EditText)findViewById(R.id.edAccountEditBandwidth);
		
		// Strips the unit so only digits are edited, e.g. "500M" becomes "500".
		edBandwidthh.setText(bandwidth.replace("M",""));
		
		Button btnEditBandwidthLimit = (Button)findViewById(R.id.btnEditBandwidthLimit);
		btnEditBandwidthLimit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// isDigitsOnly accepts an empty string, so the isEmpty check is what rejects it.
				// Text with a minus sign, such as "-5", fails the digit test and shows the
				// empty-quota toast.
				if(TextUtils.isDigitsOnly(edBandwidthh.getText()) && !TextUtils.isEmpty(edBandwidthh.getText())){
					// BigInteger avoids overflow on very long digit strings. The sign test turns
					// "0" or "000" away and lets "1" and up through.
					if(new BigInteger(edBandwidthh.getText().toString()).signum()>0){
						LimitBandwidth();
					}else {
						Toast.makeText(mContext.getApplicationContext(),"Bandwidth should be greater then 0", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(mContext.getApplicationContext(), "Quota cannot be empty", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Created when the dialog is built, so it runs on that thread's Looper, and the worker thread
	 * can update the UI through it. What 0 shows respMsg as a toast and closes the dialog. What 1
	 * shows it in an alert and leaves the dialog open for another try. Any other value only hides
	 * the progress dialog.
	 */
	Handler handLimitBandwidth = new Handler(){

		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				
				Toast.makeText(mContext.getApplicationContext(), respMsg, Toast.LENGTH_LONG).show();
				dismiss();
				
				
				break;
				
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				builder.setTitle("WHMApp");
				builder.setMessage(respMsg);
				builder.create().show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Passed to WebServiceRequest. It maps what 0 to 3 to fixed connection, server and login
	 * messages; any other value shows an alert titled WHMApp with no message.
	 */
	Handler handNWerror = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
				}
			});
			builder.setTitle("WHMApp");
			
			if (msg.what == 0)
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			else if (msg.what == 1)
				builder.setMessage("Please connect to the Internet and try again.");
			else if(msg.what == 2)
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if(msg.what == 3)
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			builder.create().show();
		};
	};
	
	void LimitBandwidth(){
		pd.show();
		
		new Thread(){
			public void run() {
				try {

					// Builds a path such as "limitbw?user=demo&bwlimit=500" from the typed digits
					// and the account name.
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "limitbw?user="+userName+"&bwlimit="+edBandwidthh.getText().toString(), Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					// Reads the shared static flag in WebServiceRequest after the call returns,
					// not a value returned by it.
					if(WebServiceRequest.isSuccess){
						JSONObject jobj = new JSONObject(resp);
						
						// Success requires result[0].status to be the string "1"; the server's
						// statusmsg then becomes the toast text.
						if(jobj.getJSONArray("result").getJSONObject(0).getString("status").equals("1")){
							
							respMsg = jobj.getJSONArray("result").getJSONObject(0).getString("statusmsg");
							
							handLimitBandwidth.sendEmptyMessage(0);
							
						}else {
							respMsg = "Operation not successful";
							handLimitBandwidth.sendEmptyMessage(1);
						}
					}else {
						if(resp.equals(WebServiceRequest.CONNECTION_TIMEOUT+"") || resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING+"")){
							handLimitBandwidth.sendEmptyMessage(-1);
						}else {
							// What -1 reaches the default case, so only the progress dialog is
							// hidden before the later what 1 message shows the alert.
							handLimitBandwidth.sendEmptyMessage(-1);
							// A reply that is not JSON throws here, so the alert below is skipped
							// and the exception is only printed.
							new JSONObject(resp);
							respMsg = "Operation not successful";
							handLimitBandwidth.sendEmptyMessage(1);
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
		String usrType = "";
		if(Config.isRoot){
			// The cast requires the dialog to have been built with an Activity context. The screen
			// name is the role prefix plus "Limit Bandwidth Usage".
			usrType = ((Activity)mContext).getString(R.string.analytic_root);
		}else {
			usrType = ((Activity)mContext).getString(R.string.analytic_reseller);
		}
		
		EasyTracker easyTracker = EasyTracker.getInstance((Activity)mContext);
		easyTracker.set(Fields.SCREEN_NAME, usrType+"Limit Bandwidth Usage");
		easyTracker.send(MapBuilder.createAppView().build()); 
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(mContext).activityStop((Activity)mContext);
	}
}

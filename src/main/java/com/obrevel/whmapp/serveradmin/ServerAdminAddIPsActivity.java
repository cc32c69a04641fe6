/*
 * A form screen that checks an IP address and a netmask, then asks the server to add the IP, with
 * the request run on a background thread. The worker thread stores the outcome text in respMsg and
 * signals handResponse with a code: 0 shows a toast and closes the screen, 1 shows respMsg in a
 * dialog, and -1 only dismisses the progress dialog. Network failures found by the request helper
 * are sent to handNWerror instead, which picks a dialog message by code. onCreateView must run
 * first, since it creates the views and the progress dialog that every later method uses.
 */
package com.obrevel.whmapp.serveradmin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ServerAdminAddIPsActivity extends Fragment{
	
	/**
	 * Written by the worker thread just before it sends a message, then read by handResponse when
	 * that message is handled.
	 */
	String respMsg;
	Context mContext;
	ProgressDialog pd;
	
	EditText edIP,edNetmask;
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.activity_server_add_ips, container, false);
		
		mContext = getActivity();
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		edIP = (EditText) rootView.findViewById(R.id.edServerAddIp);
		edNetmask = (EditText) rootView.findViewById(R.id.edServerAddIPNetmask);
		Button btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickSubmit(v);	
			}
		});
		return rootView;
	}
	
	public void onClickSubmit(View v){
		if(TextUtils.isEmpty(edIP.getText())){
			edIP.setError("Please enter IP address");
			Util.changeFocus(edIP);
			return;
		}
		if(!android.util.Patterns.IP_ADDRESS.matcher(edIP.getText().toString()).matches()){
			// Also accept an IPv4 address with an optional CIDR suffix
			Pattern pattern = Pattern.compile("^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])(\\/(\\d|[1-2]\\d|3[0-2]))?$");
			Matcher matcher = pattern.matcher(edIP.getText().toString());
			if(!matcher.matches()){
				edIP.setError("Invalid IP address");
				Util.changeFocus(edIP);
				return;
			}	
		}
		if(TextUtils.isEmpty(edNetmask.getText())){
			edNetmask.setError("Please enter netmask");
			Util.changeFocus(edNetmask);
			return;
		}
		// The netmask has no suffix fallback and must match the platform IP pattern alone.
		if(!android.util.Patterns.IP_ADDRESS.matcher(edNetmask.getText().toString()).matches()){
			edNetmask.setError("Invalid Netmask");
			Util.changeFocus(edNetmask);
			return;
		}
		AddIPs();
	}
	
	public void AddIPs() {
		pd.show();
		new Thread() {
			public void run() {
				try {
					// The typed IP and netmask are added straight into the query string, and
					// handNWerror is passed so the helper can report network errors to it.
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), "addips?api.version=1&ips="+edIP.getText()+"&netmask="+edNetmask.getText(),
							Config.DOMAIN, Config.PORT, Config.username,
							Config.pass,handNWerror);
					// isSuccess is a static flag on the helper that is read after the call
					// returns.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
							// A metadata.result of "1" means success; any other value shows the
							// server's metadata.reason.
							if (jobj.getJSONObject("metadata").getString("result").equals("1")) {
								respMsg ="IP added successfuly";
								handResponse.sendEmptyMessage(0);
							} else {
								respMsg = jobj.getJSONObject("metadata").getString("reason");
								handResponse.sendEmptyMessage(1);
							}
					} else {
						// Both branches send -1, which only dismisses the progress dialog; the
						// else branch then also sends 1 with a generic message.
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT+"") || resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING+"" )) {
							handResponse.sendEmptyMessage(-1);
						} else {
							handResponse.sendEmptyMessage(-1);
							respMsg = "Operation not successful";
							handResponse.sendEmptyMessage(1);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any exception, such as unparsable JSON or a missing metadata key, ends in
					// the generic error dialog.
					respMsg = "Operation not successful";
					handResponse.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	/**
	 * Every message first dismisses the progress dialog; codes other than 0 and 1 do nothing more.
	 */
	Handler handResponse = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			switch (msg.what) {
				case 0:
					Toast.makeText(mContext.getApplicationContext(), respMsg,Toast.LENGTH_LONG).show();
					// With no fragment manager, the fragment is no longer attached, so the removal
					// and reload are skipped.
					if (getFragmentManager() == null)
						break;
					// Removes whatever fragment is in content_frame and has the host reload its
					// home info; the host activity must be a HomeScreenActivityNew or the cast
					// fails.
					getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.content_frame)).commit();
					((HomeScreenActivityNew) getActivity()).loadHomeScreenInfo();
					break;
				case 1:
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		 			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
		   			public void onClick(DialogInterface dialog,int id) {
		   			}
		 		});
		 			builder.setTitle("WHMApp");
		 			builder.setMessage(respMsg);
		 			AlertDialog alert = builder.create();
		 			alert.show();
		 			break;
			}
		}
	};
	
	Handler handNWerror = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setTitle("WHMApp");
		// Codes 0 to 3 pick the message; any other code shows a dialog with only a title and an OK
		// button.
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
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// "&cd" sets the screen name that the app view hit sent on the next line is recorded
		// under.
		easyTracker.set("&cd", "Server Admin Add IP's");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

}

/*
 * Lets the user pick a cPanel update setting from a spinner and send it to the server, showing the
 * outcome. The submit button calls SetUpdatePreference, which shows a progress dialog and posts
 * the choice on a background thread through WebServiceRequest. The worker reports back by writing
 * respMsg and posting a code to handResponse. Network errors go to handNWerror, which
 * WebServiceRequest receives as an argument. Both handlers dismiss the shared progress dialog
 * before updating the screen.
 */
package com.obrevel.whmapp.serveradmin;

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
import android.widget.Spinner;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class ServerCPanelUpdateActivity extends Fragment {
	View rootView;
	Context mContext;
	ProgressDialog pd;
	Spinner spnUpdate;
	/**
	 * Written by the worker thread just before it posts to handResponse, then read by that
	 * handler. It holds the server's statusmsg or a fixed failure text.
	 */
	String respMsg;
	
	/**
	 * Binds to the looper of the thread that constructs the fragment, so the UI calls below run
	 * there. Code 0 toasts respMsg and pops the back stack to leave this screen. Code 1 shows
	 * respMsg in an alert. Any other code, such as the -1 sent on failure, only dismisses the
	 * progress dialog.
	 */
	Handler handResponse = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		
			pd.dismiss();
			
			switch (msg.what) {
			
			case 0:
				Toast.makeText(mContext.getApplicationContext(), respMsg, Toast.LENGTH_LONG).show();
				// getFragmentManager returns null once the fragment is detached, so the pop is
				// skipped if the user has already left this screen.
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				
				break;

			case 1:
				AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
				ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
					}
				});
				
				ab.setTitle("WHMApp");
				ab.setMessage(respMsg);
				
				AlertDialog ad = ab.create();
				ad.show();
				
				break;
			
			}
		}
	};
	
	/**
	 * Passed to WebServiceRequest as its error channel. Codes 0 to 3 choose a connectivity,
	 * offline, server or login message; any other code shows an alert with the title alone.
	 */
	Handler handNWerror = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		
			super.handleMessage(msg);
			
			pd.dismiss();
			
			
			AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
			ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
				}
			});
			
			ab.setTitle("WHMApp");
			
			if (msg.what == 0)
				ab.setMessage("We are experiencing bad connectivity. Please try again.");
			else if (msg.what == 1)
				ab.setMessage("Please connect to the Internet and try again.");
			else if (msg.what == 2)
				ab.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if (msg.what == 3)
				ab.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			
			AlertDialog ad = ab.create();
			ad.show();
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.activity_server_cpanel_update, container, false);
		
		// The host activity is the context for both dialogs and supplies the application context
		// used by the request.
		mContext = getActivity();
		
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		spnUpdate = (Spinner)rootView.findViewById(R.id.spnServerCPanelUpdates);
		
		Button btnSubmit = (Button)rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickSubmit(v);
			}
		});
		
		return rootView;
	}
	
	public void onClickSubmit(View v) {
		
		SetUpdatePreference();
	}
	
	public void SetUpdatePreference() {
		pd.show();
		
		Thread th = new Thread(){
			@Override
			public void run() {
				
				try
				{
					// The spinner's display text is lowercased and appended unencoded as the
					// updates value, so an entry "Manual" is sent as updates=manual.
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "set_cpanel_updates?updates=" + spnUpdate.getSelectedItem().toString().toLowerCase(), Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					
					// Success is read from WebServiceRequest's static isSuccess flag, not from the
					// contents of resp.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);

						// Only the status string "1" counts as success. A missing status or
						// statusmsg key throws into the catch below, which shows an error
						// alert.
						if (jobj.getString("status").equals("1")){
							respMsg = jobj.getString("statusmsg");
							handResponse.sendEmptyMessage(0);
						}
						else {
							respMsg = jobj.getString("statusmsg");
							handResponse.sendEmptyMessage(1);
						}
					}
					
					else {
						// If resp is neither the timeout code nor the no-response code, -1
						// dismisses the progress dialog and 1 shows a generic failure alert. For
						// those two codes only -1 is sent, which just dismisses the dialog.
						if(!resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT) && !resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)){
							handResponse.sendEmptyMessage(-1);
							respMsg = "Operation not successful";
							handResponse.sendEmptyMessage(1);
						}
						else {
							handResponse.sendEmptyMessage(-1);
						}
					}
				}
				catch (Exception e) {
					// Any exception ends in the generic failure alert, including a JSON parse
					// error or a null selected spinner item.
					e.printStackTrace();
					respMsg = "Operation not successful";
					handResponse.sendEmptyMessage(1);
				}
			}		
		};
		th.start();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sends a screen view to Google Analytics under a fixed screen name each time the fragment
		// starts.
		EasyTracker easyTracker = EasyTracker.getInstance(this.getActivity());
		easyTracker.set("&cd", "Server Admin CPanel Update");
		easyTracker.send(MapBuilder.createAppView().build());

	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Passes the host activity to activityStop, closing out the screen view sent in onStart.
		EasyTracker.getInstance(this.getActivity()).activityStop(this.getActivity()); 
	}
}

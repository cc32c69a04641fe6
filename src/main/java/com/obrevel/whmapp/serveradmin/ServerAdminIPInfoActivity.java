/*
 * Shows the details of one IPList entry and, when that entry is removable, offers a menu item that
 * deletes it through the server's delip call. The entry arrives through the one-argument
 * constructor, and onCreateView fills six text views from it by turning each flag string "1" into
 * Active or Yes. A confirmed delete runs DeleteIP on a worker thread, which sets respMsg and posts
 * a code to handDeleteIP. A successful delete sets updateIPList and pops the back stack, and
 * onDetach then asks the host activity to refresh its IP list.
 */
package com.obrevel.whmapp.serveradmin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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
import com.obrevel.whmapp.serveradmin.model.IPList;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class ServerAdminIPInfoActivity extends Fragment{
	
	
	/**
	 * The same id is used when the delete item is added and when onOptionsItemSelected matches it.
	 */
	final int MENU_DELETE = 4556;
	Context mContext;
	ProgressDialog pd;
	String respMsg;
	
	/**
	 * Set only by the one-argument constructor. The no-argument constructor leaves it null, and
	 * onCreateView checks for that first.
	 */
	IPList IPItem;
	
	TextView txtAddress,txtStatus,txtConfigured,txtMainAddress,txtUsed,txtRemovable;
	View rootView;
	
	public ServerAdminIPInfoActivity(){
	}

	/**
	 * The entry is kept in a field, not in fragment arguments, so only this instance holds it.
	 */
	public ServerAdminIPInfoActivity(IPList ipList) {
		super();
		IPItem = ipList;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.activity_server_ip_infor, container, false);
		if (IPItem == null) {
			// A re-created screen has no address to show, so it goes back to the IP list.
			getFragmentManager().popBackStack();
			return rootView;
		}
		
		mContext = getActivity();
		// This enables onCreateOptionsMenu, which reads IPItem. It runs after the null check, so
		// the menu is only requested for a fragment that has an entry.
		setHasOptionsMenu(true);
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		txtAddress = (TextView) rootView.findViewById(R.id.txtServerIPAddress);
		txtStatus = (TextView) rootView.findViewById(R.id.txtServerIPStatus);
		txtConfigured = (TextView) rootView.findViewById(R.id.txtServerIPConfigured);
		txtMainAddress = (TextView) rootView.findViewById(R.id.txtServerIPMainAddress);
		txtUsed = (TextView) rootView.findViewById(R.id.txtServerIPUsed);
		txtRemovable = (TextView) rootView.findViewById(R.id.txtServerIPRemovable);
		
		
		txtAddress.setText(IPItem.getIP());
		// Each flag is compared as text through toString, so an active value of 1 gives Active and
		// any other value gives Not Active.
		txtStatus.setText(IPItem.getActive().toString().equals("1")?"Active":"Not Active");
		txtConfigured.setText(IPItem.getConfigured().toString().equals("1")?"Yes":"No");
		txtMainAddress.setText(IPItem.getMainAddr().toString().equals("1")?"Yes":"No");
		txtUsed.setText(IPItem.getUsed().toString().equals("1")?"Yes":"No");
		txtRemovable.setText(IPItem.getRemovable().toString().equals("1")?"Yes":"No");
		
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears the items already in the menu, so this screen shows only its own delete item, and
		// only when getRemovable reads "1".
		menu.clear();
		if(IPItem.getRemovable().toString().equals("1"))
			menu.add(Menu.NONE, MENU_DELETE, 2, "Delete IP Address");
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only MENU_DELETE is handled: it asks for confirmation, and Yes calls DeleteIP. Every
		// item still goes to the superclass, and its result is returned.
		switch (item.getItemId()) {
		case MENU_DELETE:
			AlertDialog.Builder build = new AlertDialog.Builder(mContext);
			build.setTitle("Delete IP Address");
			build.setMessage("Are you sure?");
			build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DeleteIP();
				}
			});
			build.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			build.create().show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Changes pd's message before showing it, then posts delip with the entry's address. The
	 * success text and the failure text both come from the first element of the reply's delip
	 * array.
	 */
	void DeleteIP(){
		pd.setMessage("Deleting IP address. Please wait..");
		pd.show();
		new Thread(){
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), "delip?ip="+IPItem.getIP(), Config.DOMAIN,
							Config.PORT, Config.username, Config.pass,handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						// A status of "1" means the address was removed. Either way, that
						// element's statusmsg becomes respMsg, so the server's own wording is
						// shown.
						if(jobj.getJSONArray("delip").getJSONObject(0).getString("status").equals("1")){
							respMsg = jobj.getJSONArray("delip").getJSONObject(0).getString("statusmsg");
							handDeleteIP.sendEmptyMessage(0);
						}else{
							respMsg = jobj.getJSONArray("delip").getJSONObject(0).getString("statusmsg");
							handDeleteIP.sendEmptyMessage(1);
						}
					} else {
						// A timeout or no response sends only -1, which handDeleteIP uses just to
						// dismiss pd.
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT+"") || resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING+"" )) {
							handDeleteIP.sendEmptyMessage(-1);
						} else {
							handDeleteIP.sendEmptyMessage(-1);
							// Whether or not this parse succeeds, the result is the generic alert:
							// it is sent directly below or through the catch.
							JSONObject jobj = new JSONObject(resp);
							respMsg = "Operation not successful";
							handDeleteIP.sendEmptyMessage(1);
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
					respMsg = "Operation not successful";
					handDeleteIP.sendEmptyMessage(1);
				} 
			}
		}.start();
	}
	/**
	 * 0 shows the server's message as a toast, sets updateIPList and pops back to the listing if a
	 * FragmentManager is still attached. 1 shows respMsg in an alert with only an OK button. Other
	 * codes only dismiss pd.
	 */
	Handler handDeleteIP = new Handler(){
		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(), respMsg,Toast.LENGTH_LONG).show();
				updateIPList= true;
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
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
	/**
	 * Set by a successful delete and used once in onDetach, then reset so the refresh is not
	 * repeated.
	 */
	boolean updateIPList = false;
	@Override
	public void onDetach() {
		super.onDetach();
		// The refresh request goes to the host's onUpdateIPList, so the host must be
		// HomeScreenActivityNew.
		if(updateIPList){
			((HomeScreenActivityNew) getActivity()).onUpdateIPList(); 
			updateIPList = false;
		}
	}
	
	/**
	 * Dismisses pd and shows one of four fixed messages for what codes 0 to 3. Any other code
	 * shows an alert with only the title.
	 */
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
		// The screen name is set before the app view hit is sent, so the hit is recorded under
		// this screen.
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Server Admin IP Information");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}

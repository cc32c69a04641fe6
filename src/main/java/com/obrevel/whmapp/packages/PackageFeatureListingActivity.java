/*
 * Loads the WHM feature list from the getfeaturelist web service on a worker thread and shows it
 * in a ListView through PackageFeatureListAdapter. The worker parses the reply into a model,
 * builds the adapter and signals handPKGList on the main thread, which attaches it; network and
 * login failures go to handNWerror instead. The list is loaded in onCreate and again when a
 * started activity returns with PackageDetailInforActivity.UPDATE_LIST.
 */
package com.obrevel.whmapp.packages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.packages.adapters.PackageFeatureListAdapter;
import com.obrevel.whmapp.packages.model.PackageFeatureListingModel;
import com.obrevel.whmapp.util.WebServiceRequest;

import org.json.JSONObject;

public class PackageFeatureListingActivity extends Activity {

	ProgressDialog pd;
	PackageFeatureListAdapter pfla;
	String respMsg;
	
	int pageNo=0;

	int recordPerPage=10;
	
	PackageFeatureListingModel pflm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_feature_listing);
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		pageNo=0;
		lvPKGListing = (ListView) findViewById(R.id.lvPackageFeatureListing);
		// FIRST_CALL is the constant 0, so this passes true and takes the parse-and-adapter path.
		fillList(FIRST_CALL==0?true:false);
}
	
	public void fillList(final boolean firstCall){
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(getApplicationContext(),
									"getfeaturelist", Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						if(firstCall){
							pflm=new PackageFeatureListingModel();
							pflm.parse(resp);
							// The adapter is built on the worker and handed over through the pfla
							// field; the message that follows makes the main thread attach it.
							pfla = new PackageFeatureListAdapter(getApplicationContext(),pflm);
							handPKGList.sendEmptyMessage(FIRST_CALL);
						}
						
					} else {
						// For error replies other than timeout and not responding, -1 dismisses
						// the progress dialog, and a JSON body then raises the generic alert.
						if (!resp.equals(WebServiceRequest.CONNECTION_TIMEOUT+"") && !resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING+"")) {
								handPKGList.sendEmptyMessage(-1);
							// throws (and skips the alert) if the response is not JSON
							JSONObject json = new JSONObject(resp);
							respMsg = "Operation not successful";
								handPKGList.sendEmptyMessage(1);
						} else {
							handPKGList.sendEmptyMessage(-1);
						}
					}

				} catch (Exception e) {
					// Exceptions are only logged; no alert follows them.
					e.printStackTrace();

				}
			}
		}.start();
	}
	
	ListView lvPKGListing;
	final int FIRST_CALL=0;
	final int UPDATE_LIST = 10;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for request code 1 with the detail screen's result code 611, not this
		// class's UPDATE_LIST of 10.
		if (requestCode == 1 && resultCode == PackageDetailInforActivity.UPDATE_LIST) {
			fillList(FIRST_CALL==0?true:false);
		}
	}
	
	
	
	Handler handPKGList = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			// What -1 matches no case here, so it only dismisses the progress dialog.
			switch (msg.what) {
			case FIRST_CALL:
			// pfla stays null until the first successful load.
			if (pfla != null) {
				pfla.notifyDataSetChanged();
				lvPKGListing.setAdapter(pfla);
				}
			break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(PackageFeatureListingActivity.this);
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
	 * Same mapping as the detail fragment: codes 0 to 3 from WebServiceRequest each pick a
	 * message, and other codes leave the alert without one.
	 */
	Handler handNWerror = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			Context mContext = PackageFeatureListingActivity.this;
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
	
	

}

/*
 * Fragment form that builds and submits one new DNS zone record for a single domain. Choosing a
 * record type in the spinner shows that type's input rows and resets every field. The update
 * button checks the visible fields and builds a query string of zone, type, ttl, name and the
 * type's own values. AddRecord posts that string on a background thread, and the result comes back
 * to the main thread through two Handlers that share the progress dialog and the respMsg field.
 * After a successful add the fragment pops itself off the back stack and, once detached, asks the
 * host activity to refresh its zone list.
 */
package com.obrevel.whmapp.dns;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class DNSAddRecordActivity extends Fragment {
	
	Context 			mContext;
	View 				rootView;
	ProgressDialog 		pd;
	/**
	 * Set only after a successful add; onDetach reads and clears it so the zone list refreshes
	 * once.
	 */
	boolean 			update 	= false;
	
	/*
	 * Widgets
	 */
	EditText 			edName;
	EditText 			edCName;
	EditText 			edTTL;
	EditText 			edNSDName;
	EditText 			edPort;
	EditText 			edPriority;
	EditText 			edExchange;
	EditText 			edAddress;
	EditText 			edPreference;
	EditText 			edTarget;
	EditText 			edPTDRName;
	EditText 			edWeight;
	Spinner 			spnType;
	
	/*
	 * Data
	 */
	
	String 				domain;
	/**
	 * Written by the worker thread in AddRecord just before it sends a message, then read by
	 * handAddRecord when it builds the failure dialog.
	 */
	String 				respMsg;

	/*
	 * Life Cycle
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView 		= inflater.inflate(R.layout.activity_dns_add_record, container, false);
		mContext 		= getActivity();
		// One dialog is reused for every request; both handlers dismiss it when a result or
		// network error arrives.
		pd 				= new ProgressDialog(mContext);		
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		setHasOptionsMenu(true);
		
		// With no arguments bundle, domain stays null; with a bundle that lacks "domain", it
		// becomes the empty string.
		if (getArguments() != null) {
			domain 	= getArguments().containsKey("domain") ? getArguments().getString("domain") : "";
		}

		edName 			= (EditText) rootView.findViewById(R.id.edDNSAddRecordName);
		edCName 		= (EditText) rootView.findViewById(R.id.edDNSAddRecordCName);
		edTTL 			= (EditText) rootView.findViewById(R.id.edDNSAddRecordTTL);
		edNSDName 		= (EditText) rootView.findViewById(R.id.edDNSAddRecordNsdname);
		edPort 			= (EditText) rootView.findViewById(R.id.edDNSAddRecordPort);
		edPriority 		= (EditText) rootView.findViewById(R.id.edDNSAddRecordPriority);
		edExchange 		= (EditText) rootView.findViewById(R.id.edDNSAddRecordExchange);
		edAddress 		= (EditText) rootView.findViewById(R.id.edDNSAddRecordAddress);
		edPreference 	= (EditText) rootView.findViewById(R.id.edDNSAddRecordPreference);
		edTarget 		= (EditText) rootView.findViewById(R.id.edDNSAddRecordTarget);
		edPTDRName 		= (EditText) rootView.findViewById(R.id.edDNSAddRecordPtdrname);
		edWeight 		= (EditText) rootView.findViewById(R.id.edDNSAddRecordWeight);

		spnType 		= (Spinner) rootView.findViewById(R.id.spnDNSAddRecordType);
		
		((TextView)rootView.findViewById(R.id.txtDNSAddRecordDomain)).setText(domain);
		// Default TTL in seconds; the spinner listener resets the field to the same value on every
		// type change.
		edTTL.setText("14400");
		
		// Each selection first hides every type-specific row and resets every field, so values
		// typed for one type never reach another type's request. Port and weight restart at "0"
		// and ttl at 14400. The name row is then shown and the rows for the selected position are
		// revealed.
		spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordAddress))		.setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordExchange))		.setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordPriority))		.setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordCname))		.setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordNSDname))		.setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordPtdrname))		.setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordPriority))		.setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordWeight))		.setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordPort))			.setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordTarget))		.setVisibility(View.GONE);
				((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordPreference))	.setVisibility(View.GONE);
				edAddress.setText("");
				edCName.setText("");
				edExchange.setText("");
				edName.setText("");
				edNSDName.setText("");
				edPort.setText("0");
				edPriority.setText("");
				edPTDRName.setText("");
				edTarget.setText("");
				edTTL.setText("14400");
				edWeight.setText("0");
				
				((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordName))	.setVisibility(View.VISIBLE);
				switch (pos) {
				case 0:
					((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordAddress))	.setVisibility(View.VISIBLE);
					((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordName))		.setVisibility(View.VISIBLE);
					break;
				case 1:
					// For position 1 (MX in onClickEdit) the name is fixed to the zone itself and
					// its row is hidden. For domain example.com, onClickEdit then sends name
					// "example.com.".
					edName.setText(domain);
					((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordName))		.setVisibility(View.GONE);
					((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordExchange))	.setVisibility(View.VISIBLE);
					((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordPreference))	.setVisibility(View.VISIBLE);
					break;
				case 2:
					((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordCname))	.setVisibility(View.VISIBLE);
					break;
				case 3:
					((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordNSDname))	.setVisibility(View.VISIBLE);
					break;
				case 4:
					((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordName))		.setVisibility(View.VISIBLE);
					((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordPtdrname))	.setVisibility(View.VISIBLE);
					break;
				case 5:
					((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordPriority))		.setVisibility(View.VISIBLE);
					((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordWeight))		.setVisibility(View.VISIBLE);
					((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordPort))			.setVisibility(View.VISIBLE);
					((LinearLayout) rootView.findViewById(R.id.llDNSAddRecordTarget))		.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}

		});
		
		((Button) rootView.findViewById(R.id.btnUpdate)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickEdit(v);
			}
		});
		return rootView;
	}
	
	/**
	 * Checks stop at the first failing field: that field gets an error, takes focus, and the
	 * method returns without sending anything.
	 */
	public void onClickEdit(View v) {
		// An empty TTL becomes "0", both in the field and in the request.
		if (TextUtils.isEmpty(edTTL.getText()))
			edTTL.setText("0");
		
		String data = "zone=" + domain;
		data += "&type=" + spnType.getSelectedItem();
		data += "&ttl=" + edTTL.getText();
		// The name is checked for every type; when it is empty, none of the type-specific checks
		// run and no request is made.
		if (TextUtils.isEmpty(edName.getText())) {
			edName.setError("Names is required");
			Util.changeFocus(edName);
		} else {
			if (spnType.getSelectedItemPosition() == 1)
				data += "&name=" + edName.getText() + ".";
			else if (!edName.getText().toString().trim().endsWith("."))
				data += "&name=" + edName.getText() + "." + domain + ".";
			else
				data += "&name=" + edName.getText() + domain + ".";
			switch (spnType.getSelectedItemPosition()) {
			case 0: // A
				if (TextUtils.isEmpty(edAddress.getText())) {
					edAddress.setError("IP address required");
					Util.changeFocus(edAddress);
					return;
				}
				// Patterns.IP_ADDRESS accepts dotted IPv4 text, so other address forms are
				// rejected here.
				if (!Patterns.IP_ADDRESS.matcher(edAddress.getText().toString()).matches()) {
					edAddress.setError("Invalid IP address format");
					Util.changeFocus(edAddress);
					return;
				}
				data += "&address=" + edAddress.getText();
				break;
			case 1:	// MX
				if (TextUtils.isEmpty(edExchange.getText())) {
					edExchange.setError("Exchange is required");
					Util.changeFocus(edExchange);
					return;
				}
				if (TextUtils.isEmpty(edPreference.getText())) {
					edPreference.setError("Preference is required");
					Util.changeFocus(edPreference);
					return;
				}
				data += "&exchange=" + edExchange.getText();
				data += "&preference=" + edPreference.getText();
				break;
			case 2:	// CNAME
				if (TextUtils.isEmpty(edCName.getText())) {
					edCName.setError("CName is required");
					Util.changeFocus(edCName);
					return;
				}
				// The CNAME target must match Android's Patterns.DOMAIN_NAME.
				if (!Patterns.DOMAIN_NAME.matcher(edCName.getText().toString()).matches()) {
					edCName.setError("Invalid CName format");
					Util.changeFocus(edCName);
					return;
				}
				data += "&cname=" + edCName.getText();
				break;
			case 3:	//  NS
				if (TextUtils.isEmpty(edNSDName.getText())) {
					edNSDName.setError("NSD Name is required");
					Util.changeFocus(edNSDName);
					return;
				}
				data += "&nsdname=" + edNSDName.getText();
				break;
			case 4:	// PTR
				if (TextUtils.isEmpty(edPTDRName.getText())) {
					edPTDRName.setError("PTDR Name is required");
					Util.changeFocus(edPTDRName);
					return;
				}
				data += "&ptrdname=" + edPTDRName.getText();
				break;				
			case 5: // SRV
				// All four values are required. Port and weight start at "0" after a type change,
				// so they pass unless the user clears them.
				if (TextUtils.isEmpty(edPriority.getText())) {
					edPriority.setError("Priority is required");
					Util.changeFocus(edPriority);
					return;
				}
				if (TextUtils.isEmpty(edWeight.getText())) {
					edWeight.setError("Weight is required");
					Util.changeFocus(edWeight);
					return;
				}
				if (TextUtils.isEmpty(edPort.getText())) {
					edPort.setError("Port is required");
					Util.changeFocus(edPort);
					return;
				}
				if (TextUtils.isEmpty(edTarget.getText())) {
					edTarget.setError("Target is required");
					Util.changeFocus(edTarget);
					return;
				}
				data += "&priority=" + edPriority.getText();
				data += "&weight=" + edWeight.getText();
				data += "&port=" + edPort.getText();
				data += "&target=" + edTarget.getText();
				break;

			default:
				break;
			}
			// Reached only once every check for the selected position has passed. A position
			// outside 0 to 5 sends only zone, type, ttl and name.
			AddRecord(data);
		}
	}
	
	/*
	 * Edit DNS 
	 */
	
	void AddRecord(final String data) {
		// The request runs on a new thread so the main thread stays free, and every view change is
		// posted back through handAddRecord. The request path is "addzonerecord?" followed by
		// data, sent with the Config host, port and credentials; handNWerror is handed to the call
		// for network error reporting.
		pd.setMessage("Adding DNS Record. Please wait..");
		pd.show();
		new Thread() {

			public void run() {
				try {
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "addzonerecord?" + data, Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					// isSuccess is a static field on WebServiceRequest and is read right after the
					// call returns.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj 	= new JSONObject(resp);
						// The response is expected as an object whose "result" array holds at
						// least one object with "status" and "statusmsg". Status "1" sends code 0;
						// any other status sends code 1 so the server's statusmsg is shown. A
						// missing key throws and ends in the catch below.
						if (jobj.getJSONArray("result").getJSONObject(0).getString("status").equals("1")) {
							respMsg = jobj.getJSONArray("result").getJSONObject(0).getString("statusmsg");
							handAddRecord.sendEmptyMessage(0);
						} else {
							respMsg = jobj.getJSONArray("result").getJSONObject(0).getString("statusmsg");
							handAddRecord.sendEmptyMessage(1);
						}
					} else {
						// Code -1 reaches the default case in handAddRecord, which only dismisses
						// the progress dialog and shows nothing.
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handAddRecord.sendEmptyMessage(-1);
						} else {
							handAddRecord.sendEmptyMessage(-1);
							
							JSONObject jobj = new JSONObject(resp);
							
							respMsg = "Operation not successful";
							handAddRecord.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					// Any exception, including a JSON parse error, ends in code 1 with a generic
					// failure message.
					e.printStackTrace();
					respMsg = "Operation not successful";
					handAddRecord.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the fragment and runs its messages there. It dismisses the progress dialog
	 * before handling any code.
	 */
	Handler handAddRecord 	= new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			AlertDialog.Builder builder;
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(), "DNS record added sucessfully", Toast.LENGTH_LONG).show();
				// getFragmentManager returns null once the fragment is no longer attached. The pop
				// is then skipped, but update is still set.
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();
				update = true;
				break;
			case 1:
				builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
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
	 * Codes 0 to 3 each get their own message. Any other code shows a dialog with only the title
	 * and an OK button.
	 */
	Handler handNWerror 	= new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder 	= new AlertDialog.Builder(mContext);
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
		// The cast requires the host activity to be HomeScreenActivityNew. Because the flag is
		// cleared, each successful add causes at most one refresh.
		if (update) {
			((HomeScreenActivityNew) getActivity()).onUpdateDNSDumpZoneList();
			update = false;
		}
	}

	/*
	 * Analytic
	 */
	
	@Override
	public void onStart() {
		super.onStart();
		String usrType;
		// The reported screen name is prefixed with the root or reseller label from string
		// resources, chosen by Config.isRoot.
		if (Config.isRoot)
			usrType 				= getString(R.string.analytic_root);
		else
			usrType 				= getString(R.string.analytic_reseller);

		EasyTracker easyTracker 	= EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", usrType + "DNS Dump Zone Edit");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the screen view sent in onStart, ending EasyTracker's tracking for the host
		// activity.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}

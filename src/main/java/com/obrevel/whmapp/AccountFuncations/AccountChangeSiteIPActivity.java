/*
 * Lets the user pick a new site IP for one hosting account and submit the change to the server. On
 * creation the fragment reads the account's username, domain and current IP from its arguments,
 * then fillResellerIPList fetches the selectable IPs on a worker thread and hands them to
 * handResellerIPList, which fills the spinner on the UI thread. Submitting runs ChangeIP, whose
 * reply goes to handChangeIP; on success it writes the chosen IP into the parent account screen
 * and pops back. Worker threads reach the UI only through Handler messages, and network failures
 * reported by WebServiceRequest go to handNWerror.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.ResellerAccountInfoActivity;
import com.obrevel.whmapp.resellerfunctions.model.ResellerIPListModel;
import com.obrevel.whmapp.serveradmin.model.IPList;
import com.obrevel.whmapp.serveradmin.model.ServerIPListModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class AccountChangeSiteIPActivity extends Fragment {

	View rootView;
	Context mContext;
	ProgressDialog pd;
	TextView txtUsername, txtDomain;
	Spinner spnDedicatedIP;
	
	ResellerIPListModel resIPList;
	ServerIPListModel serverIPlist;
	
	AccountInfoActivity acInfo;
	ResellerAccountInfoActivity resAcInfo;
	
	String defaultIP;
	
	/**
	 * Keeps a reference to the launching screen so a successful change can update that screen's
	 * account and IP field; any other fragment type leaves both references null.
	 */
	public AccountChangeSiteIPActivity(Fragment frag){
		if(frag instanceof AccountInfoActivity){
			acInfo=(AccountInfoActivity) frag;
		}else if(frag instanceof ResellerAccountInfoActivity){
			resAcInfo=(ResellerAccountInfoActivity) frag;
		}
	}
	/**
	 * With this constructor both parent references stay null, so a successful change only shows
	 * the toast and pops back.
	 */
	public AccountChangeSiteIPActivity(){
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_account_change_site_ip,
				container, false);

		mContext = getActivity();
		setHasOptionsMenu(true);

		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		txtUsername = (TextView) rootView
				.findViewById(R.id.txtAccountChangeIPUsername);
		txtDomain = (TextView) rootView
				.findViewById(R.id.txtAccountChangeIPDomain);
		spnDedicatedIP = (Spinner) rootView
				.findViewById(R.id.spnAccountChangeIPDedicatedIP);

		// defaultIP keeps the account's current IP and becomes the only spinner entry when the
		// server returns an empty list.
		if (getArguments() != null) {
			if (getArguments().containsKey("userName")) {
				txtUsername.setText(getArguments().getString("userName"));
				txtDomain.setText(getArguments().getString("domain"));
				defaultIP=getArguments().getString("ip");

			}
		}

		// The fetch starts as soon as the view exists, and the spinner stays empty until
		// handResellerIPList receives code 0.
		fillResellerIPList();
		
		Button btnSubmit=(Button) rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickChangIP(v);
			}
		});
		
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Empties the options menu before the default handling, so no earlier menu items stay
		// visible on this screen.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	String[] IPList;

	/**
	 * Created at field initialisation, so it is bound to the Looper of the thread that constructs
	 * the fragment; code 0 builds IPList from whichever model the fetch filled, and every other
	 * code only dismisses the progress dialog.
	 */
	Handler handResellerIPList = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {

			case 0:

				// Root users read from serverIPlist and resellers from resIPList, matching the
				// endpoint that fillResellerIPList chose with the same Config.isRoot test.
				if (Config.isRoot) {
					if (serverIPlist != null) {
						if (serverIPlist.getIpList().size() > 0) {

							IPList = new String[serverIPlist.getIpList().size()];

							for (int i = 0; i < serverIPlist.getIpList().size(); i++) {
								IPList[i] = ((IPList) serverIPlist.getIpList().get(i))
										.getIP();
							}

						} else {
							IPList = new String[] { defaultIP };
						}
					}
				} else {
					if (resIPList != null) {
						if (resIPList.getIplist().size() > 0) {

							IPList = new String[resIPList.getIplist().size()];

							for (int i = 0; i < resIPList.getIplist().size(); i++) {
								IPList[i] = ((ResellerIPListModel.IPList) resIPList.getIplist().get(i)).getIP();
							}

						} else {
							IPList = new String[] { defaultIP };
						}
					}
				}

				AlertDialog.Builder build = new AlertDialog.Builder(mContext);
				build.setTitle("IP List");

				// When IPList is empty the spinner is left untouched and only an alert is shown.
				if (IPList.length == 0) {
					build.setMessage("No IP list found");
					build.create().show();
				} else {
					ArrayAdapter<String> arraAdp = new ArrayAdapter<String>(
							mContext,
							android.R.layout.simple_spinner_item, IPList);
					arraAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spnDedicatedIP.setAdapter(arraAdp);
				}

				break;

			default:
				break;
			}
		}
	};

	String respMsg = "";

	/**
	 * Code 0 applies the successful change, code 1 shows respMsg in an alert, and -1 or any other
	 * code only dismisses the progress dialog.
	 */
	Handler handChangeIP = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {

			case 0:
				// The value is taken from the spinner again here, on the UI thread, after the
				// server has confirmed the change.
				if(acInfo!=null){
	            	// The selected IP is stored on the parent's static acct, and also shown in the
	            	// parent's IP field.
	            	AccountInfoActivity.acct.setIp(spnDedicatedIP.getSelectedItem()
	        				.toString());
	            	acInfo.txtIPAddress.setText(spnDedicatedIP.getSelectedItem()	
	        				.toString());
	            }else if(resAcInfo!=null){
	            	 ResellerAccountInfoActivity.acct.setIp(spnDedicatedIP.getSelectedItem()
	         				.toString());
	            	 resAcInfo.txtIPAddress.setText(spnDedicatedIP.getSelectedItem()
	          				.toString());
	            }
				
				Toast.makeText(mContext.getApplicationContext(),
						"IP changed to " + spnDedicatedIP.getSelectedItem(),
						Toast.LENGTH_LONG).show();
				// The reply can arrive after the fragment has been detached, and in that case
				// getFragmentManager returns null and nothing is popped.
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();

				break;

			case 1:

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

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

		}
	};

	/**
	 * Runs the request on a new thread because the network call blocks; the progress dialog shown
	 * here is dismissed by whichever handler the thread posts to.
	 */
	public void fillResellerIPList() {
		pd.setMessage("Loading IP's. Please wait..");
		pd.show();
		new Thread() {

			@Override
			public void run() {

				try {
					String resp;
					// Root users ask for every server IP with listips, and resellers ask for their
					// own pool with getresellerips, using their login name as the user.
					if (Config.isRoot) {
						resp = WebServiceRequest
								.postDataWithoutParam(mContext
										.getApplicationContext(),
										"listips",
												Config.DOMAIN, Config.PORT, Config.username,
												Config.pass, handNWerror);

					} else {

						resp = WebServiceRequest
								.postDataWithoutParam(mContext
										.getApplicationContext(),
										"getresellerips?user=" +
												Config.username, Config.DOMAIN,
												Config.PORT, Config.username, Config.pass, handNWerror);
					}

					// isSuccess is a static flag that WebServiceRequest sets during the call, so
					// it is read immediately after the call returns.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);

						if (Config.isRoot) {
							serverIPlist = new ServerIPListModel();
							serverIPlist.parse(resp);

							// The list is filtered here on the worker thread, before the handler
							// reads it.
							serverIPlist.removeUsedIP();

							handResellerIPList.sendEmptyMessage(0);

						} else {
							// Only the reseller reply is checked for a status of "1" in the first
							// element of its result array before it is parsed.
							if (jobj.getJSONArray("result").getJSONObject(0)
									.getString("status").equals("1")) {
								resIPList = new ResellerIPListModel();
								resIPList.parse(resp);

								handResellerIPList.sendEmptyMessage(0);
							} else {
								respMsg = "Operation not successful";
								handResellerIPList.sendEmptyMessage(1);
							}
						}

					} else {

						if (resp
								.equals(WebServiceRequest.CONNECTION_TIMEOUT
										+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {

						} else {
							new JSONObject(resp);
							respMsg = "Operation not successful";

						}
					}

				} catch (Exception e) {
					e.printStackTrace();

				}

			}

		}.start();

	}

	public void onClickChangIP(View v) {
		ChangeIP();
	}

	void ChangeIP() {
		pd.setMessage("Updating IP Address. Please wait..");
		pd.show();
		new Thread() {

			@Override
			public void run() {

				try {

					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(),
							"setsiteip?user="
									+ txtUsername.getText() + "&ip="
									+ spnDedicatedIP.getSelectedItem().toString(),
									Config.DOMAIN, Config.PORT, Config.username, Config.pass,
									handNWerror);

					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);

						// Success requires the first element of the result array to have status
						// "1"; any other value shows the generic failure message.
						if (jobj.getJSONArray("result").getJSONObject(0)
								.getString("status").equals("1")) {
							handChangeIP.sendEmptyMessage(0);
						} else {
							respMsg = "Operation not successful";
							handChangeIP.sendEmptyMessage(1);
						}
					} else {

						// Timeout and no-response codes only post -1, which dismisses the progress
						// dialog.
						if (resp
								.equals(WebServiceRequest.CONNECTION_TIMEOUT
										+ "")
								|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING
										+ "")) {
							handChangeIP.sendEmptyMessage(-1);

						} else {
							// The -1 dismisses the dialog first; if resp is not JSON, the parse
							// throws and the catch posts -1 again, so code 1 and its alert are
							// reached only for a JSON body.
							handChangeIP.sendEmptyMessage(-1);
							new JSONObject(resp);
							respMsg = "Operation not successful";
							handChangeIP.sendEmptyMessage(1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					handChangeIP.sendEmptyMessage(-1);
				}
			}

		}.start();
	}

	
	public void onClickCancel(View v) {
		getFragmentManager().popBackStack();
	}
	
	// NW error handler
	Handler handNWerror = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.setTitle("WHMApp");
			// Codes 0 to 3 each get their own message, and any other code shows a dialog with only
			// the title and the OK button.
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
	public void onStart() {
		// The analytics screen name joins the role string with "Change IP address", so root and
		// reseller visits are reported separately.
		super.onStart();
		String usrType;
		if(Config.isRoot)
			usrType=getString(R.string.analytic_root);
		else
			usrType=getString(R.string.analytic_reseller);

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", usrType+"Change IP address");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}

/*
 * Shows the server name, IP address, home directory and document root of one domain, which is
 * passed in the launching intent's "domain" extra. onCreate binds the labels and calls LoadData,
 * which queries domainuserdata on a worker thread and posts the outcome to handDomainData on the
 * UI thread. The shared respMsg field carries the reply across threads: on success it holds the
 * whole response, and on failure it holds the server's status message. Network failures reported
 * by WebServiceRequest are shown by handNWerror.
 */
package com.obrevel.whmapp.AccountFuncations;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.WebServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDomainUserDataActivity extends Activity {

	ProgressDialog pd;
	TextView txtServerName, txtIPAddress, txtHomeDir, txtDocRoot;
	String domain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_account_user_domain);
		
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		// domain stays null when the intent carries no extras.
		if(getIntent().getExtras()!=null){
			domain=getIntent().getExtras().getString("domain");
		}
		
		txtServerName = (TextView) findViewById(R.id.txtAccountUserDomainServerName);
		txtIPAddress = (TextView) findViewById(R.id.txtAccountUserDomainIPAddress);
		txtHomeDir = (TextView) findViewById(R.id.txtAccountUserDomainHomeDir);
		txtDocRoot = (TextView) findViewById(R.id.txtAccountUserDomainDocumentRoot);
		
		// The labels must be bound before LoadData starts, because the handler writes into them
		// once the reply arrives.
		LoadData();
	}

	/**
	 * Holds the full JSON response for code 0, or only the statusmsg text for code 1, so its
	 * meaning depends on the code that was posted.
	 */
	String respMsg;
	
	 Handler handDomainData = new Handler(){
		 
		 // Code 0 fills the four labels, code 1 shows respMsg in an alert, and any other code only
		 // dismisses the progress dialog.
		 public void handleMessage(Message msg) {
			pd.dismiss();
			
			switch (msg.what) {				
				case 0: // @ getting data
				try {
						JSONObject jobj= new JSONObject(respMsg);
						// The response is parsed a second time here on the UI thread; all four
						// values come from its "userdata" object.
						txtDocRoot.setText(jobj.getJSONObject("userdata").getString("documentroot"));
						txtHomeDir.setText(jobj.getJSONObject("userdata").getString("homedir"));
						txtIPAddress.setText(jobj.getJSONObject("userdata").getString("ip"));
						txtServerName.setText(jobj.getJSONObject("userdata").getString("servername"));
						
					} catch (JSONException e) {
						// A missing key ends the fill at that point, so labels set before the
						// failing key keep their values and the rest stay unchanged.
						Logger.debugE(e.getMessage().toString()+"");
					}
				
					break;
					
				case 1: // data error
					AlertDialog.Builder builder = new AlertDialog.Builder(AccountDomainUserDataActivity.this);
					builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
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
	 * The query is built by joining the domain to the endpoint, so a domain of example.com gives
	 * "domainuserdata?domain=example.com".
	 */
	public void LoadData(){
		pd.setMessage("Updating Domain . Please wait..");
		pd.show();
		
		 Thread th= new Thread(){
		
			@Override
			public void run() {
				
				try{
					String resp = WebServiceRequest
							.postDataWithoutParam(
									getApplicationContext(),
									"domainuserdata?domain=" + domain,
									Config.DOMAIN, 
									Config.PORT, 
									Config.username,
									Config.pass, 
									handNWerror);
					
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);

						// A status of "1" in the first result element counts as success; otherwise
						// the server's statusmsg becomes the text of the alert.
						if (jobj.getJSONArray("result").getJSONObject(0).getString("status").equals("1")) {
							respMsg = resp;
							handDomainData.sendEmptyMessage(0);
						}
						else {
							respMsg = jobj.getJSONArray("result").getJSONObject(0).getString("statusmsg");
							handDomainData.sendEmptyMessage(1);
						}
					} else {
						if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT+ "") ||
							resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING+ "")) {
							handDomainData.sendEmptyMessage(-1);

						} else {
							// If resp is not JSON the parse throws, the catch only prints the
							// stack trace, and only the -1 dismissal has taken effect; a JSON body
							// goes on to post code 1, which shows the current respMsg.
							handDomainData.sendEmptyMessage(-1);
							new JSONObject(resp);
							handDomainData.sendEmptyMessage(1);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}			
		};
		th.start();
	}

	// NW error handler
			Handler handNWerror = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					pd.dismiss();
					
					Context c=AccountDomainUserDataActivity.this;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(c);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					builder.setTitle("WHMApp");
					// Codes 0 to 3 each get their own message, and any other code shows a dialog
					// with only the title and the OK button.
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

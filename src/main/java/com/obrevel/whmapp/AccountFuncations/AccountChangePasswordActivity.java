/*
 * Lets the user set a new password for the account named in the fragment arguments, along with the
 * database-password flag, and reads and writes the digest auth setting when comparing
 * Config.version with "11.34" gives 1. onCreateView wires the views and may start LoadDigest; the
 * submit button checks the length and calls ChangePassword. Each request runs on a worker thread,
 * writes text into the shared respMsg field and posts a code to its own Handler, which dismisses
 * the shared dialog pd and updates the screen. A successful change on newer versions chains into
 * SetDigest, whose handler pops the back stack; otherwise the change handler pops it itself.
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
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.AutoPassGenerator;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountChangePasswordActivity extends Fragment {
	
	String userName;
	Context mContext;
	ProgressDialog pd;
	EditText edPassword;
	CheckBox cbDigestAuth, cbShowPassword;
	/**
	 * Sent as db_pass_update; holds "1" or "0" and is read again from the toggle on every submit.
	 */
	String updateDBPass = "1";
	/**
	 * Set once in onCreateView and read again by handChangePassword: -1 hides the digest row, and
	 * only 1 loads the digest setting and saves it after a successful change.
	 */
	int currentVersionDiff;
	/**
	 * Filled from metadata.version of the has_digest_auth response.
	 */
	String APIversion;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		rootView =  inflater.inflate(R.layout.activity_account_change_password, container, false);
		
		// Kept so the handlers can build dialogs and toasts after the worker threads finish.
		mContext = getActivity();
		// Needed so that onCreateOptionsMenu below is called for this fragment.
		setHasOptionsMenu(true);
		
		// One dialog is shared by all three requests; each result handler dismisses it before
		// acting on the code.
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		
		Bundle b = getArguments();
		if(b!=null && b.containsKey("userName")){
			userName =  b.getString("userName");
			((TextView)rootView.findViewById(R.id.txtAccountChangePasswordUsername)).setText(""+userName);
			
		}
		
		// Both the change request and the set_digest_auth request read the password text from this
		// field when they run.
		edPassword = ((EditText)rootView.findViewById(R.id.edAccountChangePassword));
		cbDigestAuth =  ((CheckBox)rootView.findViewById(R.id.cbAccountChangePassSetAuth));
		cbShowPassword =  ((CheckBox)rootView.findViewById(R.id.cbAccountChangeShowPassword));
		
		currentVersionDiff =  Util.compareVersions(Config.version, "11.34");
		
		
		// Digest auth option is hidden for versions below 11.34
		if(currentVersionDiff == -1){
			((LinearLayout)rootView.findViewById(R.id.llChangePassDisgestAuth)).setVisibility(View.GONE);	
		}
		// Any other result skips the load and leaves the checkbox at its layout default.
		if(currentVersionDiff == 1){
			LoadDigest();
		}
		
		
		cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                // Unchecked restores masking; a null transformation shows the typed characters in
                // plain text.
                if(!isChecked){
                   edPassword.setTransformationMethod(new PasswordTransformationMethod());
                }else{
                   edPassword.setTransformationMethod(null);
                }
            }
        });
		
		((Button)rootView.findViewById(R.id.btnAccountGeneratePassword)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickPassGenerate(v);
			}
		});
		((Button)rootView.findViewById(R.id.btnSubmit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickUpdatePassword(v);
			}
		});
		
		
		return rootView;
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing removes the items that others added, so this screen shows an empty options
		// menu.
		menu.clear();
	    super.onCreateOptionsMenu(menu, inflater);
	}

	public  void onClickPassGenerate(View v){
		// Overwrites whatever the user has typed.
		edPassword.setText(new String(AutoPassGenerator.generatePswd(10, 18, 4, 4, 2)));
	}
	
	public void onClickUpdatePassword(View v){
		// An empty field is ignored without any message. A non-empty one under 10 characters gets
		// a toast: "abc" is refused, "abcdefghij" passes.
		if(!TextUtils.isEmpty(edPassword.getText())){
			if(edPassword.getText().toString().length()>=10){
				
				// The toggle is read at submit time, so the flag matches the screen when the
				// button is pressed.
				updateDBPass =  ((ToggleButton)rootView.findViewById(R.id.tbAccountChangeDBPassword)).isChecked() ? "1" : "0";
				ChangePassword();
			}
			else
				Toast.makeText(mContext.getApplicationContext(), "Password length should be minimum 10", Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickCancel(View v){
		
		getFragmentManager().popBackStack();
		
	}
	
	/**
	 * The request runs on a worker thread; results reach the UI through handChangePassword, with
	 * respMsg written before each message is sent.
	 */
	void ChangePassword(){
		pd.setMessage("Updating Password. Please wait..");
		pd.show();
		
		// The request runs off the UI thread; results come back through handChangePassword because
		// views may only be touched on the UI thread.
		new Thread(){
			public void run(){
				try{
					
					// The password is URL-encoded as UTF-8 so that characters like '&' cannot
					// split the query: "a&b" is sent as "a%26b".
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), 
							"passwd?user="+ userName+"&pass="+ URLEncoder.encode(""+edPassword.getText().toString(),"UTF-8")+"&db_pass_update="+ updateDBPass, 
							Config.DOMAIN, 
							Config.PORT, 
							Config.username, 
							Config.pass, 
							handNWerror
							);
					
					// Success is read from a static flag on WebServiceRequest that the call has
					// just set.
					if(WebServiceRequest.isSuccess){
						
						JSONObject jobj =  new JSONObject(resp);
						// The status and message are taken from the first object of the "passwd"
						// array; "1" counts as success.
						String status =  jobj.getJSONArray("passwd").getJSONObject(0).getString("status");
						
						if(status.equals("1")){
							respMsg =  jobj.getJSONArray("passwd").getJSONObject(0).getString("statusmsg");
							handChangePassword.sendEmptyMessage(0);
						}else{
							respMsg =  "Operation not successful";
							handChangePassword.sendEmptyMessage(1);
						}
						
						
					}else{
						// Code -1 has no case in handChangePassword, so it only dismisses the progress
						// dialog; network alerts come through handNWerror.
						if(resp.equals(""+ WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+ WebServiceRequest.SERVER_NOT_RESPONDING)){
							handChangePassword.sendEmptyMessage(-1);
						}else{
							handChangePassword.sendEmptyMessage(-1);
							JSONObject jobj =  new JSONObject(resp);
							respMsg = "Operation not successful";
							handChangePassword.sendEmptyMessage(1);
						}
					}
				}catch(Exception e){
					// Any exception, such as malformed JSON, is only printed; no message reaches a
					// handler.
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	Handler handChangePassword =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissing before the switch also covers code -1, which has no case here.
			pd.dismiss();
			switch (msg.what) {
				case 0:
					Toast.makeText(mContext.getApplicationContext(), respMsg, Toast.LENGTH_LONG).show();
					// On newer versions the digest auth setting is updated after the password change
					if(currentVersionDiff == 1){
						SetDigest();
					}else
						if (getFragmentManager() != null)
							getFragmentManager().popBackStack();
					break;
					
				case 1:
					// Code 1 shows respMsg in an alert whose OK button only closes it.
					AlertDialog.Builder builder =  new AlertDialog.Builder(mContext);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					builder.setTitle("WHMApp");
					builder.setMessage(respMsg);
					AlertDialog al =  builder.create();
					al.show();
					break;
			}
		}
	};
	
	/**
	 * Shared by all three workers and their handlers; each worker writes it before posting, so the
	 * handler reads the matching text.
	 */
	String respMsg;
	
	public void LoadDigest(){
		pd.setMessage("Loading Digest Auth. status. Please wait..");
		pd.show();
		
		new Thread(){
			public void run(){
				try{
					
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), 
							"has_digest_auth?api.version=1&user="+ userName, 
							Config.DOMAIN, 
							Config.PORT, 
							Config.username, 
							Config.pass, 
							handNWerror
							);
					
					if(WebServiceRequest.isSuccess){
						
						JSONObject jobj = new JSONObject(resp);
						String result = jobj.getJSONObject("metadata").getString("result");
						
						if(result.equals("1")){
							// The raw response is kept so the handler can parse it again on the UI
							// thread.
							respMsg =  resp;
							handLoadDIgest.sendEmptyMessage(0);
						}else{
							// Code 1 has no case in handLoadDIgest, so it only dismisses the
							// dialog and the checkbox keeps its state.
							handLoadDIgest.sendEmptyMessage(1);
						}
							
					}else{
						if(resp.equals(""+ WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+ WebServiceRequest.SERVER_NOT_RESPONDING)){
							handLoadDIgest.sendEmptyMessage(-1);
						}else{
							handLoadDIgest.sendEmptyMessage(-1);
							JSONObject jobj =  new JSONObject(resp);
							handLoadDIgest.sendEmptyMessage(1);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	Handler handLoadDIgest =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
				case 0:
					try{
						JSONObject jobj = new JSONObject(respMsg);
						APIversion =  jobj.getJSONObject("metadata").getString("version");
						// Only the string "1" checks the box; any other value clears it.
						if(jobj.getJSONObject("data").getString("digestauth").equals("1")){
							cbDigestAuth.setChecked(true);
						}else{
							cbDigestAuth.setChecked(false);
						}
						
					}catch(JSONException e){
						// On a parse error the message is logged and the checkbox is left as it
						// was.
						Logger.debugE(""+e.getMessage().toString());
					}
					
					break;
				
			}
		}
	};
	
	
	
	public void SetDigest(){
		pd.setMessage("Updating Digest Auth. status. Please wait..");
		pd.show();
		
		new Thread(){
			public void run(){
				try{
					
					String resp = WebServiceRequest.postDataWithoutParam(
							mContext.getApplicationContext(), 
							"set_digest_auth?api.version=1&user="+ userName+"&password="+ URLEncoder.encode(""+edPassword.getText().toString())+"&enabledigest="+(cbDigestAuth.isChecked() ? "1" : "0"), 
							Config.DOMAIN, 
							Config.PORT, 
							Config.username, 
							Config.pass, 
							handNWerror
							);
					
					if(WebServiceRequest.isSuccess){
						
						JSONObject jobj = new JSONObject(resp);
						String result = jobj.getJSONObject("metadata").getString("result");
						
						if(result.equals("1")){
							respMsg =  resp;
							handSetDIgest.sendEmptyMessage(0);
						}else{
							// Code 2 shows a toast and still leaves the screen. Codes -1 and 1
							// have no case, so they only dismiss the dialog and the screen stays
							// open.
							handSetDIgest.sendEmptyMessage(2);
						}
							
					}else{
						if(resp.equals(""+ WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+ WebServiceRequest.SERVER_NOT_RESPONDING)){
							handSetDIgest.sendEmptyMessage(-1);
						}else{
							handSetDIgest.sendEmptyMessage(-1);
							JSONObject jobj =  new JSONObject(resp);
							handSetDIgest.sendEmptyMessage(1);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	Handler handSetDIgest =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
				case 0:
					if (getFragmentManager() != null)
						getFragmentManager().popBackStack();
					break;
				case 2:
					Toast.makeText(mContext.getApplicationContext(), "Digest Auth. status could not be updated", Toast.LENGTH_LONG).show();
					if (getFragmentManager() != null)
						getFragmentManager().popBackStack();
					break;
			}
		}
	};
	
	
	
	
	
	

	
	
	/**
	 * Passed to every WebServiceRequest call so it can report network failures. Codes 0 to 3
	 * choose the message; any other code shows an alert with only the title and the OK button.
	 */
	Handler handNWerror =  new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder =  new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.setTitle("WHMApp");
			
			if(msg.what==0){
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			}else if (msg.what==1) {
				builder.setMessage("Please connect to the Internet and try again.");
			}else if (msg.what==2) {
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			}else if (msg.what==3) {
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			}
			
			AlertDialog al =  builder.create();
			al.show();
		};
	};

	@Override
	public void onStart() {
		super.onStart();
		String usrType="";
		// The screen name is prefixed with the root or reseller string, so the two kinds of user
		// are tracked as separate screens.
		if(Config.isRoot){
			usrType = getString(R.string.analytic_root);
		}else{
			usrType = getString(R.string.analytic_reseller);
		}
		
	    EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set(Fields.SCREEN_NAME, usrType+"Change Password");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onStop() {
	  super.onStop();  
	  // Reports the hosting activity's stop to the tracker.
	  EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}	
}

/*
 * Collects the fields for a new hosting account, checks them and sends a createacct request to the
 * configured server. It finishes by offering an email of the server's output. onCreateView binds
 * the views and, for root users (Config.isRoot), loads server IPs in the background into the
 * dedicated-IP spinner. onClickSubmit runs a chain of checks that reports only the first failure.
 * createAccount then posts the request on a worker thread and hands the outcome to
 * handCreateAccount through shared String fields. For root users a modifyacct call then sets the
 * chosen owner, and handSetResellerAccount shows the mail chooser, a toast and removes this
 * fragment; handNWerror turns network failures into alerts.
 */
package com.obrevel.whmapp.AccountFuncations;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.AccountFuncations.dialogs.AccountPackageListDialog;
import com.obrevel.whmapp.AccountFuncations.dialogs.AccountUserListDialog;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.model.ResellerIPListModel;
import com.obrevel.whmapp.serveradmin.model.ServerIPListModel;
import com.obrevel.whmapp.util.AutoPassGenerator;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Worker threads here read the views directly and report back through Handler fields; each
 * no-argument Handler binds to the looper of the thread that constructs the fragment.
 */
public class AccountCreateActivity extends Fragment {
	EditText edDomainName,edUserName,edPassword,edContactEmail;
	CheckBox cbCGIAccess,cbFrontPage,cbDigestAuth,cbShallAccess,cbDedicatedIP,cbShowPassword,cbMakeSelf;
	
	/**
	 * spnMailRout's chosen label is lowercased into mxcheck, spnLocale's position indexes lang,
	 * and spnDedicatedIP's position indexes IPList.
	 */
	Spinner spnDedicatedIP,spnMailRout,spnCPanel,spnLocale;
	/**
	 * Their labels double as state: createAccount and onClickSubmit read the text to tell whether
	 * a package or owner was picked, and setPackage and setOwner overwrite it.
	 */
	Button btnOwner,btnPackage;
	/**
	 * Filled on a worker thread in fillResellerIPList and read in handResellerIPList after the
	 * message is sent; serverIPlist serves root users, resIPList the others.
	 */
	ResellerIPListModel resIPList;
	ServerIPListModel serverIPlist;
	/**
	 * One progress dialog is reused by every request; its message is replaced before each use and
	 * every handler dismisses it first.
	 */
	ProgressDialog pd;
	/**
	 * Addresses copied from whichever list was loaded, in the same order as the spinner adapter;
	 * stays null when no list arrived, and then the IP rows are hidden.
	 */
	String[] IPList;

	/**
	 * The rawout text of a successful createacct reply, later rendered from HTML into the email
	 * body.
	 */
	String raw = "";
	View rootView;
	
	/**
	 * Locale codes indexed by spnLocale's selected position, so their order must match the
	 * spinner's entries.
	 */
	String[] lang;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.activity_account_create,
				container, false);
		
		((TextView)rootView.findViewById(R.id.txtAccountListingTitle)).setText("Create New Account");

		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		// Touching outside does not close it, so it stays until a handler dismisses it.
		pd.setCanceledOnTouchOutside(false);
		// Clears the static rslist of AccountUserListDialog each time the view is created.
		AccountUserListDialog.rslist = null;
		
		edDomainName = (EditText)rootView.findViewById(R.id.edAccountCreateDomain);
		edUserName = (EditText)rootView.findViewById(R.id.edAccountCreateUserName);
		edPassword = (EditText)rootView.findViewById(R.id.edAccountCreatePassword);
		
		btnPackage = (Button)rootView.findViewById(R.id.btnAccountCreatePackage);

		spnDedicatedIP = (Spinner)rootView.findViewById(R.id.spnAccountCreateDedicatedIP);
		spnMailRout = (Spinner)rootView.findViewById(R.id.spnAccountCreateMailRoutSetting);
		edContactEmail = (EditText)rootView.findViewById(R.id.edAccountCreateEmail);
		spnCPanel = (Spinner)rootView.findViewById(R.id.spnAccountCreateMailCPanelTheme);
		spnLocale= (Spinner)rootView.findViewById(R.id.spnAccountCreateLocale);
		cbShowPassword = (CheckBox)rootView.findViewById(R.id.cbAccountCreateShowPassword);
		cbDedicatedIP = (CheckBox)rootView.findViewById(R.id.cbAccountCreateDedicatedIP);
		cbShallAccess = (CheckBox)rootView.findViewById(R.id.cbAccountCreateShellAccess);
		cbFrontPage = (CheckBox)rootView.findViewById(R.id.cbAccountCreateFrontpage);
		cbCGIAccess = (CheckBox)rootView.findViewById(R.id.cbAccountCreateCGIAccess);
		cbDigestAuth = (CheckBox)rootView.findViewById(R.id.cbAccountCreateSetAuth);
		cbMakeSelf = (CheckBox)rootView.findViewById(R.id.cbAccountCreateMakeItself);
		btnOwner = (Button)rootView.findViewById(R.id.btnAccountCreateOwner);
			
		// Preselects the fourth mail-routing entry (index 3).
		spnMailRout.setSelection(3);
		edDomainName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Suggest a username from the domain when leaving the field
				if(!hasFocus){
					// The username is filled only while it is still empty, so a typed name is
					// never replaced.
					if(TextUtils.isEmpty(edUserName.getText())){
						if(edDomainName.getText().length() >=8){
							// Takes the part before the first dot when that dot is within the
							// first 8 characters, else the first 8 characters: "example.com" gives
							// "example", "longdomainname.com" gives "longdoma".
							if(edDomainName.getText().toString().indexOf(".") < 8 &&
									edDomainName.getText().toString().indexOf(".")!=-1){
								edUserName.setText(edDomainName.getText().toString().substring(0,
										edDomainName.getText().toString().indexOf(".")));
							}
							else{
								edUserName.setText(edDomainName.getText().toString().substring(0,8));	
							}
						}
						else{
							// Text under 8 characters is copied whole, any dot included, so
							// "abc.io" becomes "abc.io".
							edUserName.setText(edDomainName.getText().toString().substring(0));
						}
					}
					// The domain is checked on every focus loss, even when a username was already
					// present; the error is shown without holding focus.
					if(TextUtils.isEmpty(edDomainName.getText())){
						edDomainName.setError("Please specify Domain Name");
						
					}else{
						if(!Util.validate(edDomainName.getText().toString())){
							edDomainName.setError("Invalid Domain Name");
						}
					}
				}
			}
		});
	
		cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecked restores masking; a null transformation shows the plain text.
				if(!isChecked)
					edPassword.setTransformationMethod(new PasswordTransformationMethod());
				else
					edPassword.setTransformationMethod(null);
			}
		});
		
		cbDedicatedIP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
				// The IP selection row follows this checkbox, and createAccount reads IPList only
				// when it is checked.
				if(isChecked){
					((LinearLayout)rootView.findViewById(R.id.llAccountCreateSelectIP)).setVisibility(View.VISIBLE);
				}else{
					((LinearLayout)rootView.findViewById(R.id.llAccountCreateSelectIP)).setVisibility(View.GONE);
				}
			}
		});
		
		((LinearLayout)rootView.findViewById(R.id.llAccountCreateMakeReseller)).setVisibility(View.GONE);
		((LinearLayout)rootView.findViewById(R.id.llAccountCreateMakeItself)).setVisibility(View.GONE);
		// The owner row appears only for root, matching the owner check in onClickSubmit and the
		// modifyacct call after creation.
		if(Config.isRoot){
			((LinearLayout)rootView.findViewById(R.id.llAccountCreateOwner)).setVisibility(View.VISIBLE);
		}
		
		btnPackage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is given this fragment so the picked package can reach setPackage.
				AccountPackageListDialog pkgDialog = new AccountPackageListDialog(getActivity(), AccountCreateActivity.this);
				pkgDialog.show();
			}
		});
		btnOwner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					// The dialog is given this fragment so the picked owner can reach setOwner.
					AccountUserListDialog ownerDialog = new AccountUserListDialog(getActivity(), AccountCreateActivity.this);
					ownerDialog.show();
				
			}
		});
		((Button)rootView.findViewById(R.id.btnAccountCreatePassGenerate)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickPassGenerate(v);
			}
		});
		((Button)rootView.findViewById(R.id.btnSubmit)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickSubmit(v);
			}
		});

		lang = new String[]{"en","ar","de","es","fr","hi","nl","pl","pt","ro","ru","zh"};
		// Only root loads IPs; for other users both IP rows are hidden, and the dedicated-IP
		// checkbox with them.
		if(Config.isRoot){
			fillResellerIPList();
		}
		else{
				((LinearLayout)rootView.findViewById(R.id.llAccountCreateDedecatedIP)).setVisibility(View.GONE);
				((LinearLayout)rootView.findViewById(R.id.llAccountCreateSelectIP)).setVisibility(View.GONE);
		}
		return rootView;
	
	}
	/**
	 * Receives the picked package; its text becomes the plan parameter unless it still contains
	 * "Select Package".
	 */
	public void setPackage(String packName){
		btnPackage.setText(packName);
	}
	
	/**
	 * Receives the picked owner; the text is sent as owner in modifyacct, and for root, submit is
	 * refused while it still contains "Select".
	 */
	public void setOwner(String ownerName){
		btnOwner.setText(ownerName);
	}
	
	/**
	 * Replaces the password field with a generated value; the arguments to AutoPassGenerator are
	 * passed as they stand.
	 */
	public void onClickPassGenerate(View v) {
		edPassword.setText(new String(AutoPassGenerator.generatePswd(10, 18, 4, 4, 2)));
	}
	
	
	/**
	 * Moves focus to the field whose error was just set so the user sees it.
	 */
	public void changeFocus(View v){
		v.requestFocus();
	}

	public void onClickSubmit(View v) {
		// Validate all fields before creating the account
		
		if(TextUtils.isEmpty(edDomainName.getText())){
			edDomainName.setError("Please specify Domain Name");
			changeFocus(edDomainName);
			
		}else{
			if(!Util.validate(edDomainName.getText().toString())){
				edDomainName.setError("Invalid Domain Name");
				changeFocus(edDomainName);
	
			}else{
					if(TextUtils.isEmpty(edUserName.getText())){
							edUserName.setError("Please specify Username");
							changeFocus(edUserName);
						}
					else if(android.text.TextUtils.isDigitsOnly(edUserName.getText().toString().charAt(0)+"")){
						edUserName.setError("1st Character should be alphabetic");
						changeFocus(edUserName);
					}
	
					else if(!edUserName.getText().toString().matches("[0-9a-zA-Z]*")){
							edUserName.setError("No special character allowed");
							changeFocus(edUserName);
						}
					else if(edUserName.getText().toString().trim().length() <1 || edUserName.getText().toString().trim().length() >8){
							edUserName.setError("Username can be between 1 to 8 Character");
							changeFocus(edUserName);
						}else{
							if(TextUtils.isEmpty(edPassword.getText())){
								edPassword.setError("Please specify password");
								changeFocus(edPassword);
							}
							else if(edPassword.getText().toString().contains(edUserName.getText().toString())){
								edPassword.setError("Password cannot contain username");
								changeFocus(edPassword);
							}
							else if(edPassword.getText().length() < 10){
								edPassword.setError("Password should be minimum 10 characters");
								changeFocus(edPassword);
							}

							else{
								if(TextUtils.isEmpty(edContactEmail.getText())){
									edContactEmail.setError("Please specify Email Address");
									changeFocus(edContactEmail);
								}else{
									
									if (!Patterns.EMAIL_ADDRESS.matcher(edContactEmail.getText().toString()).matches()) {
										edContactEmail.setError("Invalid Email Address");
										changeFocus(edContactEmail);
									}else{
 										// For root, an owner label still containing "Select" means
 										// no owner was chosen, and a toast is shown instead of
 										// submitting.
 										if(Config.isRoot && btnOwner.getText().toString().contains("Select")){
											Toast.makeText(getActivity().getApplicationContext(), "Please select owner of the account", Toast.LENGTH_LONG).show();
										}else{
										// Reached only when every check above passes.
										createAccount();
										}
									}
								}
							}
						}
				}
	}
	}
	/**
	 * Shows the progress dialog on the caller's thread, then runs the createacct request on a new
	 * thread.
	 */
	void createAccount(){
		pd.show();
		pd.setMessage("Creating Account. Please wait..");
		new Thread(){
			public void run(){
				try
				{
					String data = "";
					// Domain and username go in unencoded, relying on the checks in onClickSubmit;
					// password and email are URL-encoded as UTF-8, so "a&b" is sent as "a%26b".
					data += "domain="+edDomainName.getText()+"&username="+edUserName.getText()+"&password="+URLEncoder.encode(edPassword.getText().toString(),"UTF-8");
					// Checkbox flags become y/n for ip and 1/0 for cgi, frontpage and hasshell.
					data += "&ip="+((cbDedicatedIP.isChecked())?"y":"n");
					data += "&cgi="+((cbCGIAccess.isChecked())? "1":"0");
					data += "&frontpage="+((cbFrontPage.isChecked())?"1":"0");
					data += "&hasshell="+((cbShallAccess.isChecked())? "1":"0");
					data += "&contactemail="+URLEncoder.encode(edContactEmail.getText().toString(),"UTF-8");
					// cpmod gets the spinner item's string form, and mxcheck below gets the
					// lowercased label.
					data += "&cpmod="+spnCPanel.getSelectedItem();
					data += "&language="+lang[spnLocale.getSelectedItemPosition()];
					data += "&mxcheck="+spnMailRout.getSelectedItem().toString().toLowerCase(); 
					
					// A plan is sent only when a package was picked. The picker hands back the full
					// package name, reseller prefix included ("bob_basic").
					if(!btnPackage.getText().toString().contains("Select Package")){
							data += "&plan="+ URLEncoder.encode(btnPackage.getText().toString(),"UTF-8");
					}
					
					if(cbDedicatedIP.isChecked()){
						// Indexes IPList by spinner position, which lines up because the adapter
						// was built from IPList.
						data += "&customip="+ IPList[spnDedicatedIP.getSelectedItemPosition()];
					}
					
					data = "createacct?"+data;
					// handNWerror is handed to WebServiceRequest, whose what codes 0 to 3 it turns
					// into alerts; success is then read from the static
					// WebServiceRequest.isSuccess flag.
					String resp = WebServiceRequest.postDataWithoutParam(getActivity().getApplicationContext(),data, Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					
						if(WebServiceRequest.isSuccess){
							JSONObject jobj = new JSONObject(resp);
							// Success means result[0].status equals "1"; the whole reply is kept
							// so handCreateAccount can extract rawout.
							if(jobj.getJSONArray("result").getJSONObject(0).getString("status").equals("1")){
								
								// Digest setup runs on its own thread and is not awaited before
								// the success message is sent.
								if(cbDigestAuth.isChecked()){
									SetDigest();
								}
								
								accountCreateMsg = resp;
								handCreateAccount.sendEmptyMessage(0);
								
							}
								else{ // when operation is not successful
								
								// The server's statusmsg is shown by handCreateAccount in case 1.
								accountCreateMsg = jobj.getJSONArray("result").getJSONObject(0).getString("statusmsg");
								handCreateAccount.sendEmptyMessage(1);
								
								}
							
						}else if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
							//NW not working or server not responding
							handCreateAccount.sendEmptyMessage(-1);
							
						}else{ // when operation is not successful
							// The -1 only dismisses the progress dialog; the 1 that follows shows
							// the fallback text.
							handCreateAccount.sendEmptyMessage(-1);
							
							JSONObject obj = new JSONObject(resp);
							accountCreateMsg = "Operation not successful";
							handCreateAccount.sendEmptyMessage(1);
						}
				}
				catch(Exception e)
				{
					// Exceptions, JSON errors included, are only printed and send no message to
					// handCreateAccount.
					e.printStackTrace();
				}
			}
		}.start();
	}
/**
 * Written on the worker thread before each sendEmptyMessage and read in handCreateAccount: the
 * full reply for what 0, an error text for what 1.
 */
String accountCreateMsg;
	/**
	 * Every what first dismisses the progress dialog, and only 0 and 1 do more.
	 */
	Handler handCreateAccount = new Handler(){
		public void handleMessage(Message msg){
			pd.dismiss();
			switch(msg.what)
			{
			case 0:	
				
				try{
						JSONObject jobj = new JSONObject(accountCreateMsg);
					 	// rawout is saved for the email body that handSetResellerAccount builds.
					 	raw = jobj.getJSONArray("result").getJSONObject(0).getString("rawout");
					 	
					 	// Root users first set the owner through modifyacct; other users go
					 	// straight to the finishing handler.
					 	if(Config.isRoot)
					 		setAccountUnderReseller();
					 	else {
							handSetResellerAccount.sendEmptyMessage(0);
						}
				}catch(Exception ex)
				{
					// A parse failure only logs, leaving the fragment on screen with no further
					// step.
					Logger.debugE(ex.getMessage().toString()+"");
				}
			break;
			case 1:
				// Alert with the stored message; OK just closes it.
				Context mContext = getActivity();
		    	 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		    	 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		   
		    		   public void onClick(DialogInterface dialog, int id) {
		    		   }
		    		  });
		    		  builder.setTitle("WHMApp");
		    		  builder.setMessage(accountCreateMsg);
		    		  builder.create().show();
				break;
			}
		}
	};

	String respMsgResellerIPlist;
	/**
	 * Fills the dedicated-IP spinner when fillResellerIPList posts 0; 1 hides both IP rows.
	 */
	Handler handResellerIPList = new Handler(){
		public void handleMessage(Message msg){
			pd.dismiss();
			switch(msg.what)
			{
			case 0:
				
				// Picks the list that matches the user type; an empty list hides the IP rows and
				// leaves IPList unassigned.
				if(Config.isRoot){
					
					if(serverIPlist != null){
						if(serverIPlist.getIpList().size() > 0){
							IPList = new String[serverIPlist.getIpList().size()];
							for(int i=0;i<serverIPlist.getIpList().size();i++){
								IPList[i] = (serverIPlist.getIpList().get(i)).getIP();
							}
						}else{
						((LinearLayout)rootView.findViewById(R.id.llAccountCreateDedecatedIP)).setVisibility(View.GONE);
						((LinearLayout)rootView.findViewById(R.id.llAccountCreateSelectIP)).setVisibility(View.GONE);
						}
					}
				}
				else{
					if(resIPList != null){
						if(resIPList.getIplist().size() > 0){
							IPList = new String[resIPList.getIplist().size()];
							for(int i=0;i<resIPList.getIplist().size();i++){
								IPList[i] = (resIPList.getIplist().get(i)).getIP();
							}
						}else{
							((LinearLayout)rootView.findViewById(R.id.llAccountCreateDedecatedIP)).setVisibility(View.GONE);
							((LinearLayout)rootView.findViewById(R.id.llAccountCreateSelectIP)).setVisibility(View.GONE);
						}
					}
				}
			
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			  	builder.setTitle("IP List");
			  	// A null IPList hides the rows; otherwise the adapter is built from IPList, which
			  	// keeps spinner positions aligned with its indexes.
			  	if(IPList == null){
			  		((LinearLayout)rootView.findViewById(R.id.llAccountCreateDedecatedIP)).setVisibility(View.GONE);
					((LinearLayout)rootView.findViewById(R.id.llAccountCreateSelectIP)).setVisibility(View.GONE);
			  	}else{
			  		ArrayAdapter<String> arraAdp = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,IPList);
		        	arraAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        	spnDedicatedIP.setAdapter(arraAdp);
			  	}	
				
			break;	
			case 1:
				((LinearLayout)rootView.findViewById(R.id.llAccountCreateDedecatedIP)).setVisibility(View.GONE);
				((LinearLayout)rootView.findViewById(R.id.llAccountCreateSelectIP)).setVisibility(View.GONE);
			break;
			}
		}
	};
	
	/**
	 * Loads the IP list on a worker thread: root uses listips, other users getresellerips for
	 * their own username.
	 */
	public void fillResellerIPList(){
		
		pd.setMessage("Loading IP's. Please wait..");
		pd.show();
		new Thread(){
			public void run(){
				try
				{
					
					String resp = "";
					if(Config.isRoot)
						resp = WebServiceRequest.postDataWithoutParam(getActivity().getApplicationContext(),"listips", Config.DOMAIN, Config.PORT,Config.username,Config.pass,handNWerror);
					else
						resp = WebServiceRequest.postDataWithoutParam(getActivity().getApplicationContext(),"getresellerips?user="+Config.username, Config.DOMAIN, Config.PORT,Config.username,Config.pass,handNWerror);
					
					if(WebServiceRequest.isSuccess){
						
						JSONObject jobj = new JSONObject(resp);
						if(Config.isRoot){
							serverIPlist = new ServerIPListModel();
							// Root replies are parsed without a status check, and removeUsedIP is
							// applied before the spinner is filled.
							serverIPlist.parse(resp);
							serverIPlist.removeUsedIP();
							handResellerIPList.sendEmptyMessage(0);
						}
						else{
							// Reseller replies need status "1" in result[0]; otherwise a top-level
							// statusmsg is read and what 1 hides the rows.
							if(jobj.getJSONArray("result").getJSONObject(0).getString("status").equals("1")){
								resIPList = new ResellerIPListModel();
								resIPList.parse(resp);
		
								handResellerIPList.sendEmptyMessage(0);
								
							}else{
								JSONObject obj = new JSONObject(resp);
								respMsg = obj.getString("statusmsg");
		
								handResellerIPList.sendEmptyMessage(1);
							}
						}
						
					}else if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
						//NW not working or server not responding
					
					}else{ // when operation is not successful
						JSONObject obj = new JSONObject(resp);
						respMsg = "Operation not successful";
						
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
		}.start();
		
	}
	String respMsg;
	
	
	/**
	 * Sends set_digest_auth for the new user with the same password; enabledigest is 1 when called
	 * from createAccount, which calls it only with the box checked. handTemp ignores all messages,
	 * so failures raise no alert.
	 */
	public void SetDigest(){
		new Thread(){
			public void run(){
				try
				{
					
					String resp = WebServiceRequest.postDataWithoutParam(getActivity().getApplicationContext(),"set_digest_auth?api.version=1" 
							+"&user="+edUserName.getText()
							+"&password="+ URLEncoder.encode(edPassword.getText().toString())
							+"&enabledigest="+((cbDigestAuth.isChecked())?"1":"0"), Config.DOMAIN, Config.PORT, Config.username, Config.pass, handTemp);
					
					if(WebServiceRequest.isSuccess){
						
					}else if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
						//NW not working or server not responding
						
					}else{ // when operation is not successful
						
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Sends setupreseller with makeowner=1 for the username in the field; the reply is not used,
	 * and errors go to handTemp, which ignores them.
	 */
	public void SetOwnerAccount(){
		new Thread(){
			public void run(){
				try
				{
					
					String resp = WebServiceRequest.postDataWithoutParam(getActivity().getApplicationContext(),"setupreseller?&user="+edUserName.getText()+"&makeowner=1", Config.DOMAIN, Config.PORT, Config.username, Config.pass, handTemp);
					
					if(WebServiceRequest.isSuccess){
						
					}else if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
						//NW not working or server not responding
						
					}else{ // when operation is not successful
					
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Root-only step after a successful create: modifyacct reassigns the new account to the owner
	 * named on btnOwner.
	 */
	void setAccountUnderReseller(){
		pd.show();
		pd.setMessage("Setting Owner of account. Please wait..");
		new Thread(){
			public void run(){
				try
				{
					String data ="";
					
					data += "user="+edUserName.getText()
					+"&owner="+btnOwner.getText();
					data = "modifyacct?"+data;
					
					String resp = WebServiceRequest.postDataWithoutParam(getActivity().getApplicationContext(),data, Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
					if(WebServiceRequest.isSuccess){
						JSONObject jobj = new JSONObject(resp);
						// Status "1" finishes through what 0; otherwise statusmsg is carried to
						// what 1.
						if(jobj.getJSONArray("result").getJSONObject(0).getString("status").equals("1")){
							handSetResellerAccount.sendEmptyMessage(0);
					
						}else{
							respAccountUnderReseller = jobj.getJSONArray("result").getJSONObject(0).getString("statusmsg");
							handSetResellerAccount.sendEmptyMessage(1);
							}
						
					}else if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
						//NW not working or server not responding
						handSetResellerAccount.sendEmptyMessage(-1);
					}
					else{ // when operation is not successful
						// Every message to handSetResellerAccount, whatever its what, opens the
						// mail chooser, shows the toast and removes the fragment, so only the 1
						// goes to it. The -1 goes to handCreateAccount, which only dismisses the
						// progress dialog. Only what 1 adds the alert.
						handCreateAccount.sendEmptyMessage(-1);
						
						JSONObject obj = new JSONObject(resp);
						respAccountUnderReseller = "Operation not successful";
						handSetResellerAccount.sendEmptyMessage(1);
					}
				}		
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Error text for the alert in handSetResellerAccount, set before what 1 is sent.
	 */
	String respAccountUnderReseller;
	/**
	 * Reached from handCreateAccount for non-root users and from setAccountUnderReseller for root
	 * users.
	 */
	Handler handSetResellerAccount = new Handler(){
		public void handleMessage(Message msg){
			pd.dismiss();
			// A detached fragment has no manager, so nothing more is done.
			if (getFragmentManager() == null)
				return;

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			  emailIntent.setType("text/plain");
			  // the email address(es) you want to receive the mail
			  emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{edContactEmail.getText().toString()});
			  // The body is the rawout text rendered from HTML, addressed to the contact email
			  // from the form.
			  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(raw));

			  // start the chooser for sharing
			  startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			
			Toast.makeText(getActivity().getApplicationContext(), "Account created ", Toast.LENGTH_LONG).show();
		
			// Removes whatever fragment sits in content_frame, then asks the host, which must be a
			// HomeScreenActivityNew, to reload. Because commit is asynchronous, getActivity still
			// works for the alert below.
			getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.content_frame)).commit();
			((HomeScreenActivityNew)getActivity()).loadHomeScreenInfo();
			switch(msg.what)
			{
			case 1:
				
				Context mContext2 = getActivity();
		    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext2);
		    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		   
		    		   public void onClick(DialogInterface dialog, int id) {
		    		   }
		    		  });
		    		  builder.setTitle("WHMApp");
		    		  builder.setMessage(respAccountUnderReseller);
		    		  builder.create().show();
				
				break;
			}
		}
	};
	
	
	Handler handTemp = new Handler(){
		public void handleMessage(Message msg){
			
		}
	};
	/**
	 * Sends an analytics screen view named by the user-type string followed by the screen title.
	 */
	@Override
	public void onStart() {
		super.onStart();
		String usrType = "";
		if(Config.isRoot){usrType=getString(R.string.analytic_root);}else{usrType = getString(R.string.analytic_reseller);}
      	
      	EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
      	easyTracker.set("&cd", usrType+"Create New End-User Account");
      	easyTracker.send(MapBuilder.createAppView().build());
	}
	   @Override
	   public void onStop() {
	      super.onStop();
	      // Reports the stop to EasyTracker with the host activity.
	      EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	   }
	//Handler to show an Alert Dialog when Internet connection / server connection has issues
	   Handler handNWerror = new Handler()
		{
			// Maps what 0 to 3 to bad-connectivity, offline, server-error and login-failure
			// messages; any other value shows an alert with only the title.
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// Dismisses the shared progress dialog so a failed request does not leave it
				// showing.
				pd.dismiss();
				Context mContext = getActivity();
		    	 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		    	 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		   
		    		   public void onClick(DialogInterface dialog, int id) {
		    		   }
		    		  });
		    		  builder.setTitle("WHMApp");
	    				if(msg.what == 0)
	    					builder.setMessage("We are experiencing bad connectivity. Please try again.");
	    				else if(msg.what == 1)
	    					builder.setMessage("Please connect to the Internet and try again.");
	    				else if(msg.what == 2)
	    					builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
	    				else if(msg.what == 3)
	    					builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
		    		  builder.create().show();
				
			}
		};
	
}

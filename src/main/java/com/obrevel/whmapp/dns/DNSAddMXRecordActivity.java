/*
 * Shows a form for adding an MX record to a domain, checks the name, TTL, preference and exchange
 * fields, and posts them as a query string to the "savemxs" web service on a background thread.
 * The domain comes from the fragment arguments and is only displayed. The worker thread reports
 * back through two Handlers: handAddMX for the outcome of the call, and handNWerror, which is
 * handed to WebServiceRequest for connection and login problems; both dismiss the shared progress
 * dialog. On success the fragment pops itself off the back stack and sets a flag that onDetach
 * uses to make the host activity refresh its DNS zone list.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class DNSAddMXRecordActivity extends Fragment{

    /**
     * Shown by AddMX and dismissed by whichever handler receives the result.
     */
    ProgressDialog pd;
    Context mContext;
    /**
     * Set only after a successful add, then read and cleared in onDetach so the refresh runs once
     * per success.
     */
    boolean update = false;
    View rootView;
    /**
     * Written by the worker thread just before it sends message 1, and read by handAddMX on the
     * handler's thread.
     */
    String respMsg;
    String domain;
    EditText edName, edTTL, edPreference, edExchange;
    TextView edDomain;
  

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setHasOptionsMenu(false);
        rootView = inflater.inflate(R.layout.activity_dns_add_mx_record, container, false);
        mContext = this.getActivity();
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        // Enabling the menu makes onCreateOptionsMenu run, and that method clears the items
        // already in the menu.
        this.setHasOptionsMenu(true);

        /*Initialize input components -- BEGIN */
        edName = (EditText) rootView.findViewById(R.id.edDNSAddMXName);
        edTTL = (EditText) rootView.findViewById(R.id.edDNSAddMXTTL);
        edPreference = (EditText) rootView.findViewById(R.id.edDNSAddMXPreference);
        edExchange = (EditText) rootView.findViewById(R.id.edDNSAddMXExchange);
        edDomain = (TextView) rootView.findViewById(R.id.edDNSAddMXDomain);
        
        Bundle data =  this.getArguments();
        // Without arguments, domain stays null; with arguments but no "domain" key, it becomes the
        // empty string.
        if(data!=null){
        	domain = data.containsKey("domain")?data.getString("domain"):"";

        }

        edDomain.setText(domain);

        Button btnEdit = (Button) rootView.findViewById(R.id.btnCreateMXEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickEdit(v);
			}
		});
        /*Initialize input components -- END */

        return rootView;
    }

    /**
     * Fields are checked in order and the method stops at the first failure, so one tap shows one
     * problem. An empty TTL or preference is filled with "0" and nothing is sent; the next tap
     * moves on. For example, name "mail" with an empty TTL: the first tap sets TTL to "0", and the
     * second tap goes on to the preference check.
     */
    public void onClickEdit(View v) {

        String data = "";

        /*Check for valid address - BEGIN */
        if(TextUtils.isEmpty(edName.getText())) {
            edName.setError("Names required");
            Util.changeFocus(edName);
            return;
        }
        else if(TextUtils.isEmpty(edTTL.getText())){
        	edTTL.setText("0");
            Util.changeFocus(edTTL);
            return;
        }
        else if(TextUtils.isEmpty(edPreference.getText())) {
            edPreference.setText("0");
            Util.changeFocus(edPreference);
            return;
        }
        else if(!Patterns.DOMAIN_NAME.matcher(edExchange.getText().toString()).matches()) {
            edExchange.setError("Invalid Domain Name");
            Util.changeFocus(edExchange);
            return;
        }
       
        // Only the name has its spaces stripped; the other values go in as typed. With mail, 3600,
        // 10, mx.example.com and example.com the string becomes
        // "&name=mail&ttl=3600&preference=10&exchange=mx.example.com&domain=example.com&api.version=1".
        data = data + "&name=" + "" + edName.getText().toString().replace(" ", "");
        data = data + "&ttl=" + "" + edTTL.getText();
        data = data + "&preference=" + "" + edPreference.getText();
        data = data + "&exchange=" + "" + edExchange.getText();
        data = data + "&domain=" + "" + edDomain.getText();
        data = data + "&api.version=1";

       
        AddMX(data);
    }
    
    /**
     * Created at field initialisation with the no-argument constructor, so messages are handled on
     * the thread that built the fragment. Codes: 0 is success, 1 is an alert with respMsg, and -1
     * only dismisses the dialog.
     */
    Handler  handAddMX  =  new Handler(){
        @Override
        public  void  handleMessage(Message msg){
            pd.dismiss();
            switch  (msg.what){
                case  0:
                {
                	Toast.makeText(DNSAddMXRecordActivity.this.mContext.getApplicationContext(), "MX Record created",
                            Toast.LENGTH_LONG).show();
                	// The manager is null once the fragment is no longer attached, and then the
                	// pop is skipped.
                	if (getFragmentManager() != null)
                		getFragmentManager().popBackStack();
                	update = true;
                	
                }
                break;

                case  1:
                {
                    AlertDialog.Builder builder =  new AlertDialog.Builder(mContext);
                    builder.setPositiveButton("OK",new  DialogInterface.OnClickListener() {
                        public  void  onClick(DialogInterface dialog, int id){
                            /* User clicked OK button*/
                        }
                    });
                    builder.setTitle("WHMApp");
                    builder.setMessage(respMsg);
                    AlertDialog  dialog  =  builder.create();
                    dialog.show();
                    break;
                }
                // No alert is shown; the dismiss at the top of handleMessage is the only effect.
                case  -1:
                {
                	break;
                }
            }
        }
    };

    /**
     * Codes 0 to 3 pick the alert text. Any other code shows an alert that has a title and no
     * message.
     */
    Handler  handNWerror  =  new Handler(){
        @Override
        public  void  handleMessage(Message msg){
            super.handleMessage(msg);

            pd.dismiss();

            AlertDialog.Builder builder =  new AlertDialog.Builder(mContext);
            builder.setPositiveButton("OK",new  DialogInterface.OnClickListener() {
                public  void  onClick(DialogInterface dialog, int id){
                    /* User clicked OK button
				*/
                }
            });
            builder.setTitle("WHMApp");

            if(msg.what  ==  0)
                builder.setMessage("We are experiencing bad connectivity. Please try again.");

            else  if(msg.what  ==  1)
                builder.setMessage("Please connect to the Internet and try again.");

            else if(msg.what  ==  2)
                builder.setMessage("Oops! Something just went wrong on the server! Please try again.");

            else if(msg.what  ==  3)
                builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");

            AlertDialog  dialog  =  builder.create();
            dialog.show();
        }
    };

    /**
     * The request runs off the main thread. Its result reaches the UI only through handAddMX
     * messages, after the progress dialog is shown.
     */
    void AddMX(final String data){

        pd.setMessage("Addin MX Record. Please wait..");
        pd.show();

        new  Thread(){
            @Override
            public  void  run(){
                try  {
                    // Host, port and credentials come from Config. WebServiceRequest.isSuccess is
                    // a static flag that is read right after this call returns.
                    String  resp  =  WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(),"savemxs?"+ data,
                            Config.DOMAIN, Config.PORT, Config.username ,Config.pass, handNWerror);

                    if  (WebServiceRequest.isSuccess){
                        JSONObject  json  =  new  JSONObject(resp);
                        JSONObject metadata = json.getJSONObject("metadata");
                       
                        // Only a metadata result of "1" counts as created; any other value shows
                        // the generic failure alert.
                        if(metadata.getString("result").equals("1")){
                    		handAddMX.sendEmptyMessage(0);
                        }
                        else 
                       {
                        	// respMsg is set before the message is sent, so handAddMX reads the
                        	// new text when it shows the alert.
                        	respMsg = "Operation not successful";
                        	handAddMX.sendEmptyMessage(1);
                        }
                    }
                    else  {
                        // A timeout or a non-responding server only dismisses the progress dialog
                        // here.
                        if  (resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT)||resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
                            handAddMX.sendEmptyMessage(-1);
                        }
                        else  {
                            handAddMX.sendEmptyMessage(-1);

                            // If resp is not valid JSON, this constructor throws and the catch
                            // block sends the same failure message.
                            JSONObject  json  =  new  JSONObject(resp);
                            respMsg = "Operation not successful";
                            handAddMX.sendEmptyMessage(1);
                        }

                    }
                }
                catch  (Exception  e){
                    // A bad or missing JSON field prints the stack trace and then shows the
                    // failure alert.
                    e.printStackTrace();
                    respMsg = "Operation not successful";
                    handAddMX.sendEmptyMessage(1);
                }
            }
        }.start();
    }




    @Override
    public void onDetach(){
        super.onDetach();
        // This cast ties the refresh to HomeScreenActivityNew as the host, and it runs only after
        // a record was added.
        if(update){
            ((HomeScreenActivityNew)this.getActivity()).onUpdateDNSDumpZoneList();
            update = false;
        }
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();

        String userType;

        // The analytics screen name is prefixed with the root or reseller label, depending on
        // Config.isRoot.
        if(Config.isRoot)
            userType = getString(R.string.analytic_root);
        else
            userType = getString(R.string.analytic_reseller);

        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set("&cd", userType + "Add DNS MX Record");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the screen view sent in onStart, so the tracker sees the end of this screen's
        // session.
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

}

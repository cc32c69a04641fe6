/*
 * Fragment screen that sends firewall commands to the server as query strings and reports each
 * outcome in a dialog. The four firewall buttons call FirewallConfig; the submit button validates
 * the IP and sends allow, deny or kill through IPFunctions. Both methods show pd and post on a new
 * thread with the Config credentials. They turn the response text into respMsg by substring
 * matching, then message a Handler that dismisses pd and shows respMsg. respMsg is written on the
 * worker before message 0 is sent, and handNWerror is passed into each request.
 */
package com.obrevel.whmapp.firewall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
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

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class FirewallConfigActivity extends Fragment {

    View rootView;

    Context mContext;
    EditText edIP, edComment;
    Spinner spnProcess;
    LinearLayout llComment;
    ProgressDialog pd;
    /**
     * Shared between the worker threads and the handlers: written on the worker, read when a
     * handler builds its dialog.
     */
    String respMsg;

    /**
     * Spinner positions: the click handler and IPFunctions rely on 0 meaning allow, 1 deny and 2
     * removal. As compile-time constants they can serve as switch labels.
     */
    public final int ALLOW_IP = 0;
    public final int DENY_IP = 1;
    public final int REMOVE_BLOCKED_IP = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_firewall_config, container, false);

        // The hosting activity, used as the context for every dialog the handlers build.
        mContext = getActivity();
        // One progress dialog is reused by every request, and each handler dismisses it.
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        edIP = (EditText)rootView.findViewById(R.id.edFirewallIP);
        edComment = (EditText)rootView.findViewById(R.id.edFirewallComment);
        llComment = (LinearLayout)rootView.findViewById(R.id.llFirewallComment);
        spnProcess = (Spinner)rootView.findViewById(R.id.spnFirewallTypes);

        setHasOptionsMenu(false);

        Button btnSubmit = (Button)rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is reported before the pattern check. In either failure case no
                // request is sent.
                if(TextUtils.isEmpty(edIP.getText())){
                    edIP.setError("Please enter IP address");
                    Util.changeFocus(edIP);
                }else if(!Patterns.IP_ADDRESS.matcher(edIP.getText().toString()).matches()){
                    edIP.setError("Please enter valid IP address");
                    Util.changeFocus(edIP);
                }else{
                    // The comment is Uri.encode'd because it is free text in a query string. The
                    // IP goes in as typed, since it already matched the pattern. Removal sends no
                    // comment.
                    switch (spnProcess.getSelectedItemPosition()){
                        case ALLOW_IP:
                            IPFunctions("?action=qallow&ip=" + edIP.getText() + "&comment=" + Uri.encode(edComment.getText().toString()));
                            break;
                        case DENY_IP:
                            IPFunctions("?action=qdeny&ip=" + edIP.getText() + "&comment=" + Uri.encode(edComment.getText().toString()));
                            break;
                        case REMOVE_BLOCKED_IP:
                            IPFunctions("?action=kill&ip=" + edIP.getText());
                            break;
                    }
                }
            }
        });

        // Each firewall button sends a fixed action string. FirewallConfig compares against these
        // exact strings, so changing one here also needs its branch there.
        final Button btnFirewallDisableButton = (Button)rootView.findViewById(R.id.btnFirewallDisableButton);
        btnFirewallDisableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirewallConfig("?action=disable");
            }
        });

        final Button btnFirewallEnable = (Button)rootView.findViewById(R.id.btnFirewallEnable);
        btnFirewallEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirewallConfig("?action=enable");
            }
        });

        final Button btnFirewallRestartButton = (Button)rootView.findViewById(R.id.btnFirewallRestartButton);
        btnFirewallRestartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirewallConfig("?action=restart");
            }
        });

        final Button btnFirewallFlushBlockButton = (Button)rootView.findViewById(R.id.btnFirewallFlushBlockButton);
        btnFirewallFlushBlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirewallConfig("?action=denyf");
            }
        });
        spnProcess.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              // Position 2 is REMOVE_BLOCKED_IP, whose request carries no comment, so the comment
              // row is hidden for it.
              if(position==2){
                  llComment.setVisibility(View.GONE);
              }else{
                  llComment.setVisibility(View.VISIBLE);
              }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }

    /**
     * Runs one fixed firewall action on a background thread. For disable, enable and flush,
     * respMsg depends on whether the response contains the expected phrase. Restart is reported as
     * successful whenever isSuccess is true. An unrecognised method leaves respMsg as it was.
     */
    public void FirewallConfig(final String method){
        pd.setMessage("Loading. Please wait..");
        pd.show();
        Thread thread = new Thread(){
            @Override
            public void run() {
                try{
                    // getActivity() is called on the worker thread and returns null once the
                    // fragment is detached.
                    String resp = WebServiceRequest.postDataWithoutParam(getActivity().getApplicationContext(), method, Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);

                    // isSuccess is a static flag on WebServiceRequest, read right after the call.
                    if(WebServiceRequest.isSuccess){
                        if(method.equals("?action=disable")){
                            // The phrases matched here come from the server's response text; any
                            // other wording falls into the failure message.
                            if(resp.contains("csf and lfd have been disabled")){
                                respMsg = "csf and lfd have been disabled.";
                            }else{
                                respMsg = "Unable to disable csf and lfd.";
                            }
                        }
                        if(method.equals("?action=enable")){
                            if(resp.contains("csf and lfd have been enabled")){
                                respMsg = "csf and lfd have been enabled.";
                            }else{
                                respMsg = "csf and lfd are not disabled!";
                            }
                        }
                        if(method.equals("?action=restart")){
                            respMsg = "Firewall restarted successfully.";
                        }
                        if(method.equals("?action=denyf")){
                            if(resp.contains("csf: all entries removed from csf.deny")){
                                respMsg = "All entries in csf.deny has been removed successfully.";
                            }else{
                                respMsg = "Unable to remove entries from csf.deny.";
                            }
                        }

                        handList.sendEmptyMessage(0);
                    }else {
                        // For timeout and no-response results nothing is sent to handList.
                        // handNWerror, given to the request, is the other handler here that
                        // dismisses pd.
                        if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT)||resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
                        }else{
                            // Message -1 matches neither case in handList, so it only dismisses
                            // pd.
                            handList.sendEmptyMessage(-1);
                            respMsg = "Operation not successful";
                        }
                    }
                }catch(Exception e){
                    // Any exception is only printed and no handler is messaged, so pd stays shown.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public void IPFunctions(final String method){
        pd.setMessage("Loading. Please wait..");
        pd.show();
        Thread thread = new Thread(){
            @Override
            public void run() {
                try{
                    String resp = WebServiceRequest.postDataWithoutParam(getActivity().getApplicationContext(), method, Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);

                    if(WebServiceRequest.isSuccess){
                        switch (spnProcess.getSelectedItemPosition()){
                            case ALLOW_IP:
                                if(resp.contains("Adding "+edIP.getText()+" to csf.allow")){
                                    respMsg = edIP.getText()+" has been successfully added to allow list.";
                                }else if(resp.contains("add failed: "+edIP.getText()+" is in already in the allow")){
                                    respMsg = "Add failed: "+edIP.getText()+" is in already in the allow file";
                                }else{
                                    respMsg = "Unable to add IP address";
                                }
                                break;
                            case DENY_IP:
                                if(resp.contains("Adding "+edIP.getText()+" to csf.deny")){
                                    respMsg = edIP.getText()+" has been successfully added to deny list.";
                                }else if(resp.contains("deny failed: "+edIP.getText()+" is in already in the deny")){
                                    respMsg = "Deny failed: "+edIP.getText()+" is in already in the deny file";
                                }else if(resp.contains("deny failed: "+edIP.getText()+" is in already in the allow")){
                                    respMsg = "Deny failed: "+edIP.getText()+" is in already in the allow file";
                                }else{
                                    respMsg = "Unable to add IP address";
                                }
                                break;
                            case REMOVE_BLOCKED_IP:
                                // Removal success is recognised only by this fragment of the rule
                                // listing, whatever the IP.
                                if(resp.contains("DROP  all opt")){
                                    respMsg = edIP.getText()+" has been successfully removed from deny list.";
                                }else{
                                    respMsg = "Unable to unblock IP address";
                                }
                                break;
                        }

                        handIPResponse.sendEmptyMessage(0);
                    }else {
                        // As in FirewallConfig, timeout and no-response results send nothing to
                        // handIPResponse.
                        if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT)||resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
                        }else{
                            handIPResponse.sendEmptyMessage(-1);
                            respMsg = "Operation not successful";
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the fragment,
     * and its dialogs are shown there rather than on the worker. The worker sends 0 on success and
     * -1 otherwise; 1 would get the same dialog as 0.
     */
    Handler handList = new Handler() {
        @Override
        public void handleMessage(Message msg){
            pd.dismiss();
            switch (msg.what){
                case 0://Post message

                    AlertDialog.Builder build = new AlertDialog.Builder(mContext);
                    build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    build.setTitle("WHMApp");
                    build.setMessage(respMsg);
                    AlertDialog alert = build.create();
                    alert.show();
                    break;
                case 1:
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    builder.setTitle("WHMApp");
                    builder.setMessage(respMsg);
                    AlertDialog alert2 = builder.create();
                    alert2.show();
                    break;
            }
        }
    };

    /**
     * Same behaviour as handList, used for the IP actions.
     */
    Handler handIPResponse = new Handler() {
        @Override
        public void handleMessage(Message msg){
            pd.dismiss();
            switch (msg.what){
                case 0://Post message

                    AlertDialog.Builder build = new AlertDialog.Builder(mContext);
                    build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    build.setTitle("WHMApp");
                    build.setMessage(respMsg);
                    AlertDialog alert = build.create();
                    alert.show();
                    break;
                case 1:
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    builder.setTitle("WHMApp");
                    builder.setMessage(respMsg);
                    AlertDialog alert2 = builder.create();
                    alert2.show();
                    break;
            }
        }
    };

    /**
     * Passed to each request. It dismisses pd and shows a connectivity, offline, server or login
     * message for what values 0 to 3. Any other value shows a dialog with only the title.
     */
    Handler handNWerror = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pd.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setTitle("WHMApp");
            if(msg.what==0){
                builder.setMessage("We are experiencing bad connectivity. Please try again.");
            }else if(msg.what == 1){
                builder.setMessage("Please connect to the Internet and try again.");
            }else if(msg.what == 2){
                builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
            }else if(msg.what == 3){
                builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
            }
            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        //Google Analytics
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        // The screen name is set before the app view is sent, so the hit is recorded under this
        // screen.
        easyTracker.set("&cd", "ConfigServer Firewall Screen");
        easyTracker.send(MapBuilder.createAppView().build());

    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

}

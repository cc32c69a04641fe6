/*
 * Edits or deletes one DNS zone record held in the static dumpZone field, which a caller must set
 * before this fragment is shown. onCreateView shows only the input rows that match the record type
 * (A, CNAME, SOA or MX) and fills them from the record. The Update button runs onClickEdit, which
 * checks those rows, builds a query string and passes it to EditDNS. EditDNS and DeleteRecord post
 * to the server on a background thread and report back through handEditDNS or handDeleteZone,
 * while network failures arrive through handNWerror; every handler dismisses the shared progress
 * dialog pd. A successful edit or delete sets update, and onDetach then asks the host activity to
 * refresh the zone list unless the fragment was opened from accounts.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.dns.model.DNSDumpZoneListingModel;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DNSDumpZoneEditActivity extends Fragment {

    View rootView;
    Context mContext;
    ProgressDialog pd;
    /**
     * Static so the caller can hand over the record before this fragment exists; onCreateView,
     * onClickEdit and DeleteRecord all read it, and a null value makes onCreateView pop the
     * fragment at once.
     */
    public static DNSDumpZoneListingModel.DumpZones dumpZone;
    String domain;

    /**
     * Set when the arguments carry a fromAccounts key, whatever its value; while true, onDetach
     * skips the list refresh.
     */
    boolean fromAccount = false;

    EditText edEmail;
    EditText edName;
    EditText edTTL;
    EditText edCName;
    EditText edRetry;
    EditText edRefresh;
    EditText edPreference;
    EditText edExchange;
    EditText edAddress;

    /**
     * Written by the worker threads just before they send message 1, then shown in the handlers'
     * alert, so it must be assigned before that message is sent.
     */
    String respMsg;

    /**
     * Set by the success branch of either result handler and cleared in onDetach once the refresh
     * has been requested.
     */
    boolean update = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_dns_dump_zone_item_edit, container,
                false);

        mContext = getActivity();
        // One dialog serves both edit and delete: its message is replaced before each show, and
        // each handler dismisses it.
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        // Required so that onCreateOptionsMenu below is called and the Delete Zone item appears.
        setHasOptionsMenu(true);

        // With no record to edit, the fragment removes itself from the back stack and returns the
        // inflated but unfilled view; without this return the dumpZone calls below would throw.
        if(dumpZone == null) {
            getFragmentManager().popBackStack();
            return rootView;
        }
        if (getArguments() != null) {
            // A missing key gives an empty domain, which is then shown in the header and sent in
            // both the edit and the delete request.
            domain = getArguments().containsKey("domain") ? getArguments().getString("domain") : "";
            if (getArguments().containsKey("fromAccounts"))
                fromAccount = true;
        }

        edEmail = (EditText) rootView.findViewById(R.id.edDNSDumpEditEmail);
        edName = (EditText) rootView.findViewById(R.id.edDNSDumpEditName);
        edCName = (EditText) rootView.findViewById(R.id.edDNSDumpEditCName);
        edTTL = (EditText) rootView.findViewById(R.id.edDNSDumpEditTTL);
        edRetry = (EditText) rootView.findViewById(R.id.edDNSDumpEditRetry);
        edRefresh = (EditText) rootView.findViewById(R.id.edDNSDumpEditRefresh);
        edPreference = (EditText) rootView.findViewById(R.id.edDNSDumpEditPreference);
        edExchange = (EditText) rootView.findViewById(R.id.edDNSDumpEditExchange);
        edAddress = (EditText) rootView.findViewById(R.id.edDNSDumpEditAddress);


        ((TextView) rootView.findViewById(R.id.txtDNSZoneDomain)).setText(dumpZone.getType());
        ((TextView) rootView.findViewById(R.id.txtDNSEditZoneDomain)).setText(domain);

        // Only the rows for the record's type are made visible and prefilled. A type outside these
        // four leaves every field empty, and onClickEdit then sends only domain, Line and type.
        if (dumpZone.getType().equals("A")) {
            ((LinearLayout) rootView.findViewById(R.id.llDNSDumpEditAddress)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.llDNSDumpEditTTL)).setVisibility(View.VISIBLE);
            edAddress.setText(dumpZone.getAddress());
            edTTL.setText(dumpZone.getTtl());
        }

        else if (dumpZone.getType().equals("CNAME")) {
            ((LinearLayout) rootView.findViewById(R.id.llDNSDumpEditCname)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.llDNSDumpEditName)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.llDNSDumpEditTTL)).setVisibility(View.VISIBLE);
            edCName.setText(dumpZone.getCname());
            edName.setText(dumpZone.getName());
            edTTL.setText(dumpZone.getTtl());
        }

        else if (dumpZone.getType().equals("SOA")) {
            ((LinearLayout) rootView.findViewById(R.id.llDNSDumpEditEmail)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.llDNSDumpEditTTL)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.llDNSDumpEditRetry)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.llDNSDumpEditRefresh)).setVisibility(View.VISIBLE);

            // For SOA records the Email field holds the rname value.
            edEmail.setText(dumpZone.getRname());
            edTTL.setText(dumpZone.getTtl());
            edRetry.setText(dumpZone.getRetry());
            edRefresh.setText(dumpZone.getRefresh());
        }

        else if (dumpZone.getType().equals("MX")) {
            ((LinearLayout) rootView.findViewById(R.id.llDNSDumpEditName)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.llDNSDumpEditTTL)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.llDNSDumpEditPreference)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.llDNSDumpEditExchange)).setVisibility(View.VISIBLE);

            edName.setText(dumpZone.getName());
            edTTL.setText(dumpZone.getTtl());
            edPreference.setText(dumpZone.getPreference());
            edExchange.setText(dumpZone.getExchange());
        }

        ((Button) rootView.findViewById(R.id.btnUpdate)).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onClickEdit(v);                
            }
            
        });

        return rootView;
    }
    
    
    public void onClickEdit(View v) { 

        String data = "domain=" + domain;
        data += "&Line=" + dumpZone.getLine();
        data += "&type=" + dumpZone.getType();
                
        if (dumpZone.getType().equals("A")) {
            
            if (TextUtils.isEmpty(edAddress.getText())) {
                edAddress.setError("IP address required");
                Util.changeFocus(edAddress);
                return;
            }
            if (!Patterns.IP_ADDRESS.matcher(edAddress.getText().toString()).matches()) {
                edAddress.setError("Invalid IP address format");
                Util.changeFocus(edAddress);
                return;
            }
            // An empty TTL is filled with 0 and the method returns without sending, so the user
            // must press Update again to submit the 0. The SOA and MX numeric fields below follow
            // the same pattern.
            if (TextUtils.isEmpty(edTTL.getText())) {
                edTTL.setText("0");
                Util.changeFocus(edTTL);
                return;
            }

            data += "&ttl=" + edTTL.getText();
            data += "&address=" + edAddress.getText();
            // A records have no editable name row, so the stored record name is sent back
            // unchanged.
            data += "&name=" + dumpZone.getName();
        }

        else if (dumpZone.getType().equals("CNAME")) {
            
            if (TextUtils.isEmpty(edCName.getText())) {
                edCName.setError("CName required");
                Util.changeFocus(edCName);
                return;
            }
            // The name check sits between the two CName checks, so an empty CName is reported
            // before an empty name, and an empty name before a malformed CName.
            if (TextUtils.isEmpty(edName.getText())) {
                edName.setError("Names required");
                Util.changeFocus(edName);
                return;
            }
            if (!Patterns.DOMAIN_NAME.matcher(edCName.getText().toString()).matches()) {
                edCName.setError("Invalid CName format");
                Util.changeFocus(edCName);
                return;
            }
            if (TextUtils.isEmpty(edTTL.getText())) {
                edTTL.setText("0");
                Util.changeFocus(edTTL);
                return;
            }

            data += "&ttl=" + edTTL.getText();
            data += "&cname=" + edCName.getText();
            data += "&name=" + edName.getText();
        }

        else if (dumpZone.getType().equals("SOA")) {

            if (TextUtils.isEmpty(edEmail.getText())) {
                edEmail.setError("Email required");
                Util.changeFocus(edEmail);
                return;
            }
            if (TextUtils.isEmpty(edTTL.getText())) {
                edTTL.setText("0");
                Util.changeFocus(edTTL);
                return;
            }
            if (TextUtils.isEmpty(edRetry.getText())) {
                edRetry.setText("0");
                Util.changeFocus(edRetry);
                return;
            }
            if (TextUtils.isEmpty(edRefresh.getText())) {
                edRefresh.setText("0");
                Util.changeFocus(edRefresh);
                return;
            }

            data += "&rname=" + edEmail.getText();
            data += "&ttl=" + edTTL.getText();
            data += "&retry=" + edRetry.getText();
            data += "&refresh=" + edRefresh.getText();
            // As with A records, the SOA name is taken from the stored record, not from a field.
            data += "&name=" + dumpZone.getName();
        }

        else if (dumpZone.getType().equals("MX")) {

            if (TextUtils.isEmpty(edName.getText())) {
                edName.setError("Names required");
                Util.changeFocus(edName);
                return;
            }
            if (TextUtils.isEmpty(edTTL.getText())) {
                edTTL.setText("0");
                Util.changeFocus(edTTL);
                return;
            }
            if (TextUtils.isEmpty(edPreference.getText())) {
                edPreference.setText("0");
                Util.changeFocus(edPreference);
                return;
            }
            // Exchange has no separate empty check, so an empty value fails the DOMAIN_NAME
            // pattern and is reported as an invalid domain name.
            if (!Patterns.DOMAIN_NAME.matcher(edExchange.getText().toString()).matches()) {
                edExchange.setError("Invalid Domain Name");
                Util.changeFocus(edExchange);
                return;
            }
            
            data += "&name=" + edName.getText();
            data += "&ttl=" + edTTL.getText(); 
            data += "&preference=" + edPreference.getText();
            data += "&exchange=" + edExchange.getText();
        }

        EditDNS(data);

    }
    
    
    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * fragment, and handleMessage runs there, where dialogs and toasts can be shown.
     */
    Handler handEditDNS = new Handler(){
        
        @Override 
        public void handleMessage(Message msg) {
            pd.dismiss();

            // Code 0 means success and 1 means failure with respMsg. The -1 that EditDNS sends
            // matches no case, so for it only the progress dialog is closed.
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext.getApplicationContext(), "DNS record updated sucessfully", Toast.LENGTH_LONG).show();
                    // getFragmentManager returns null once the fragment is detached, for example
                    // when the reply comes after the user has left; the toast still shows.
                    if (getFragmentManager() != null)
                        getFragmentManager().popBackStack();
                    // popBackStack is asynchronous, so this flag is already set when onDetach runs
                    // as a result of the pop.
                    update = true;
                    break;

                case 1:
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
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
     * Sends data as the editzonerecord query with the configured host, port and credentials, and
     * passes handNWerror to the request so it can report network problems. The outcome is judged
     * from the static WebServiceRequest.isSuccess flag, which is read right after the call
     * returns.
     */
    void EditDNS(final String data) {
        pd.setMessage("Updating Zone Record. Please wait..");
        pd.show();
        Thread thUpdateZoneRecord = new Thread(){
            
            public void run() {
                try {
                    String resp;
                    
                    resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "editzonerecord?" + data, Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
                    
                    if (WebServiceRequest.isSuccess) {
                        // A success reply must have the form {"result":[{"status":"1",...}]}; any
                        // other status value produces the generic failure message.
                        JSONObject object = new JSONObject(resp);
                        JSONArray result = object.getJSONArray("result");
                        JSONObject obj = result.getJSONObject(0);
                        String status = obj.getString("status");
                        if (status.equals("1")) {
                            handEditDNS.sendEmptyMessage(0);
                        }

                        else {
                            respMsg = "Operation not successful";
                            handEditDNS.sendEmptyMessage(1);
                        }
                    }

                    else if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT + "") || resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING + "")) {

                        // Timeout and no-response replies send -1, which handEditDNS handles by
                        // closing the progress dialog only.
                        handEditDNS.sendEmptyMessage(-1);
                    }
                            
                    else {
                        // Here -1 closes the dialog and message 1 then shows the failure alert.
                        // The JSON parse between them throws on a body that is not JSON, jumping
                        // to the catch; because isSuccess is false there, nothing further is sent.
                        handEditDNS.sendEmptyMessage(-1);
                        JSONObject object = new JSONObject(resp);
                        respMsg = "Operation not successful";
                        handEditDNS.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception after a successful transport, such as a missing result array or
                    // status key, becomes the failure alert; when isSuccess is false the catch
                    // sends nothing.
                    if (WebServiceRequest.isSuccess) {
                        respMsg = "Operation not successful";
                        handEditDNS.sendEmptyMessage(1);
                    }
                }
            };
            
        };
        thUpdateZoneRecord.start();
    }
    
    /**
     * Item id used both to add the delete entry and to recognise it in onOptionsItemSelected.
     */
    final int MENU_DELETE = 30;
    
    @Override
    public void onDetach() {
        super.onDetach();
        // The host activity is cast to HomeScreenActivityNew, so outside the accounts flow this
        // fragment must be hosted by that activity or the cast throws.
        if (update && !fromAccount) {
            ((HomeScreenActivityNew) getActivity()).onUpdateDNSDumpZoneList();
            update = false;
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items added by the activity, so only Delete Zone shows while this
        // fragment is active.
        menu.clear();
        menu.add(Menu.NONE, MENU_DELETE, 2, "Delete Zone");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A builder is created for every item, but a dialog is shown only for MENU_DELETE.
        AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        switch (item.getItemId()) {

            case MENU_DELETE:
                {
                    build.setTitle("Delete DNS Zone Record");
                    build.setMessage("Are you sure?");
                    build.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete request starts only after this confirmation; No just
                            // closes the dialog.
                            DeleteRecord();                
                        }
                    });
                    
                    build.setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    
                    AlertDialog alert = build.create();
                    alert.show();
                }
                break;
                
        }
        // Every item, Delete included, falls through to the superclass, so the return value is
        // whatever the base class gives.
        return super.onOptionsItemSelected(item);
    }

   
    
    
    /**
     * Follows the same flow and reply handling as EditDNS, but calls removezonerecord, identifies
     * the record only by zone (the domain) and Line, and reports through handDeleteZone.
     */
    void DeleteRecord() {
        pd.setMessage("Deleting Zone Record. Please wait..");
        pd.show();
        Thread thUpdateZoneRecord = new Thread(){
            
            public void run() {
                try {
                    String resp;
                    
                    resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "removezonerecord?zone=" + domain + "&Line=" + dumpZone.getLine(), Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);
                    
                    if (WebServiceRequest.isSuccess) {
                        JSONObject object = new JSONObject(resp);
                        JSONArray result = object.getJSONArray("result");
                        JSONObject obj = result.getJSONObject(0);
                        String status = obj.getString("status");
                        if (status.equals("1")) {
                            handDeleteZone.sendEmptyMessage(0);
                        }

                        else {
                            respMsg = "Operation not successful";
                            handDeleteZone.sendEmptyMessage(1);
                        }
                    }
                    
                    else if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT + "") || resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING + "")) {

                        handDeleteZone.sendEmptyMessage(-1);
                    }
                            
                    else {

                        handDeleteZone.sendEmptyMessage(-1);
                       JSONObject object = new JSONObject(resp);
                       respMsg = "Operation not successful";
                       handDeleteZone.sendEmptyMessage(1); 
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (WebServiceRequest.isSuccess) {
                        respMsg = "Operation not successful";
                        handDeleteZone.sendEmptyMessage(1);
                    }
                }
            };
            
        };
        thUpdateZoneRecord.start();
    }
    
    /**
     * Uses the same codes as handEditDNS: 0 shows a toast, pops the fragment and sets update; 1
     * shows respMsg in an alert; -1 only closes the progress dialog.
     */
    Handler handDeleteZone = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();

            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext.getApplicationContext(), "Zone Deleted", Toast.LENGTH_LONG).show();
                    if (getFragmentManager() != null)
                        getFragmentManager().popBackStack();
                    update = true;
                    break;

                case 1:
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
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
     * Handed to WebServiceRequest for network-level failures. Values 0 to 3 of msg.what choose the
     * message, and any other value shows an alert with only the title and OK button.
     */
    Handler handNWerror = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pd.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setTitle("WHMApp");
            // 0 is bad connectivity, 1 no Internet connection, 2 a server error and 3 rejected
            // credentials.
            if (msg.what == 0) {
                builder.setMessage("We are experiencing bad connectivity. Please try again.");
            }
            else if (msg.what == 1) {
                builder.setMessage("Please connect to the Internet and try again.");
            }
            else if (msg.what == 2) {
                builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
            }
            else if (msg.what == 3) {
                builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
            }

            AlertDialog alert = builder.create();
            alert.show();
        }
    };
    
    @Override
    public void onStart() {
        super.onStart();
        String usrType;
        // Root and reseller sessions are tracked under different screen-name prefixes taken from
        // string resources.
        if (Config.isRoot)
            usrType = getString(R.string.analytic_root);
        else
            usrType = getString(R.string.analytic_reseller);
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set(Fields.SCREEN_NAME, usrType + "DNS Dump Zone Edit");
        // Sends one app-view hit each time the fragment starts, under the screen name set just
        // above.
        easyTracker.send(MapBuilder.createAppView().build());
    }
    
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }
}

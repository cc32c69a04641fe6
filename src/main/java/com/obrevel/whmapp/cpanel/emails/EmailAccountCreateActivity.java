/*
 * Collects an email name, quota and password for a given cPanel user and domain, validates them,
 * and creates the mailbox through the cPanel JSON API Email addpop call. The request runs on a
 * background thread. That thread stores the outcome text in respMsg and posts a code to
 * handCreateEmail, so UI work happens on the handler's thread. handNWerror is passed to the
 * request helper and turns codes 0 to 3 into connection or login messages. On success the fragment
 * pops itself and sets updateAccountList, which onDetach uses to have the host activity reload the
 * email account list.
 */
package com.obrevel.whmapp.cpanel.emails;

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
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.util.AutoPassGenerator;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;

import org.json.JSONObject;

public class EmailAccountCreateActivity extends Fragment {

    Context mContext;
    /**
     * Written by the worker thread just before it posts to handCreateEmail, and read by that
     * handler.
     */
    String respMsg;
    String username, domain;
    ProgressDialog pd;
    View rootView;
    EditText edPassword, edQuota, edEmail;
    CheckBox cbShowPassword;
    // 0: account created, 1: show respMsg in a dialog, anything else only hides the progress dialog
    Handler handCreateEmail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every code, including -1, closes the progress dialog first.
            pd.dismiss();
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext.getApplicationContext(), respMsg,
                            Toast.LENGTH_LONG).show();
                    // Read by onDetach once the pop below removes this fragment.
                    updateAccountList = true;

                    // Skipped when the fragment has no manager, e.g. when it was detached while
                    // the request ran.
                    if (getFragmentManager() != null)
                        getFragmentManager().popBackStack();
                    break;
                case 1:
                    AlertDialog.Builder diag = new AlertDialog.Builder(mContext);
                    diag.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    diag.setTitle("WHMApp");
                    diag.setMessage(respMsg);
                    AlertDialog alert = diag.create();
                    alert.show();
                    break;
            }
        }
    };
    boolean updateAccountList = false;
    /**
     * Shows a dialog whose message depends on codes 0 to 3; any other code shows the dialog with
     * only its title and button.
     */
    Handler handNWerror = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            pd.dismiss();
            AlertDialog.Builder diag = new AlertDialog.Builder(mContext);
            diag.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            diag.setTitle("WHMApp");
            if (msg.what == 0) {
                diag.setMessage("We are experiencing bad connectivity. Please try again.");
            } else if (msg.what == 1) {
                diag.setMessage("Please connect to the Internet and try again.");
            } else if (msg.what == 2) {
                diag.setMessage("Oops! Something just went wrong on the server! Please try again.");
            } else if (msg.what == 3) {
                diag.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
            }
            AlertDialog alert = diag.create();
            alert.show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_email_account_create, container, false);
        mContext = getActivity();
        // Created once per view; createAccount shows it, and every handler message dismisses it.
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        setHasOptionsMenu(true);
        // Both arguments are required; they label the screen and go unencoded into the request
        // query.
        username = getArguments().getString("userName");
        domain = getArguments().getString("domain");

        ((TextView) rootView.findViewById(R.id.txtEmailAccountCreateUsername))
                .setText(username);
        ((TextView) rootView.findViewById(R.id.txtEmailAccountCreateDomain))
                .setText(domain);
        edPassword = (EditText) rootView.findViewById(R.id.edEmailAccountCreatePassword);
        cbShowPassword = (CheckBox) rootView.findViewById(R.id.cbEmailAccountCreateShowPassword);
        edQuota = (EditText) rootView.findViewById(R.id.edEmailAccountCreateQuota);
        edEmail = (EditText) rootView.findViewById(R.id.edEmailAccountCreateEmail);

        cbShowPassword
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Unchecked restores masking, while a null transformation shows the text
                        // as typed.
                        if (!isChecked) {
                            edPassword
                                    .setTransformationMethod(new PasswordTransformationMethod());
                        } else {
                            edPassword
                                    .setTransformationMethod(null);
                        }
                    }
                });

        ((Button) rootView.findViewById(R.id.btnEmailAccountCreateGeneratePassword)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPassGenerate(v);
            }
        });
        ((Button) rootView.findViewById(R.id.btnSubmit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, marking that field and
                // focusing it.
                if (TextUtils.isEmpty(edEmail.getText().toString().trim())) {
                    edEmail.setError("Email cannot be empty");
                    changeFocus(edEmail);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(
                        edEmail.getText().toString()).matches()) {
                    edEmail.setError("Invalid Email Address");
                    changeFocus(edEmail);
                } else if (!TextUtils.isDigitsOnly(edQuota.getText())
                        || TextUtils.isEmpty(edQuota.getText())) {
                    // Rejects an empty quota and any value with a non-digit, e.g. "50MB" or "-1";
                    // isDigitsOnly alone accepts an empty value, hence the second test.
                    edQuota.setError("Quota cannot be empty");
                    changeFocus(edQuota);
                } else if (TextUtils.isEmpty(edPassword.getText().toString().trim())) {
                    edPassword.setError("Password cannot be empty");
                    changeFocus(edPassword);
                } else if (edPassword.getText().toString().length() < 10) {
                    // Length counts untrimmed characters, so spaces count toward the 10.
                    edPassword.setError("Password length should be minimum 10");
                    changeFocus(edPassword);
                } else {

                    // Reached only with a matching address, a digits-only quota and a password of
                    // at least 10 characters.
                    createAccount();
                }
            }
        });

        return rootView;
    }

    public void changeFocus(View v) {
        v.requestFocus();
    }

    public void onClickPassGenerate(View v) {
        // Replaces whatever was typed; the field stays masked unless the checkbox is ticked.
        edPassword.setText(new String(AutoPassGenerator.generatePswd(10, 18,
                4, 4, 2)));
    }

    void createAccount() {
        // Shown before the thread starts; every path through the thread posts to handCreateEmail,
        // which dismisses it.
        pd.show();

        new Thread() {

            @Override
            public void run() {
                try {

                    String resp = WebServiceRequest
                            .postDataWithoutParam(
                                    mContext.getApplicationContext(),
                                    "cpanel?" + "cpanel_jsonapi_module=Email&cpanel_jsonapi_func=addpop&cpanel_jsonapi_version=2"
                                            + "&user="
                                            + username
                                            + "&domain="
                                            + domain
                                            + "&email="
                                            + URLEncoder.encode(edEmail.getText().toString()
                                            .substring(0, edEmail.getText().toString().indexOf("@")), "UTF-8")
                                            + "&quota="
                                            + edQuota.getText().toString().trim()
                                            + "&password="
                                            + URLEncoder.encode(edPassword.getText().toString(), "UTF-8"), Config.DOMAIN,
                                    Config.PORT, Config.username, Config.pass, handNWerror);
                    // Success is read from WebServiceRequest's static isSuccess flag after the
                    // call returns.
                    if (WebServiceRequest.isSuccess) {
                        JSONObject jobj = new JSONObject(resp);
                        // cPanel reports the call result in cpanelresult.event.result. A "1" that
                        // comes with an error field still shows that error text, not the success
                        // message.
                        if (jobj.getJSONObject("cpanelresult").getJSONObject("event").getString("result").equals("1")) {
                            if (jobj.getJSONObject("cpanelresult").has("error")) {
                                respMsg = jobj.getJSONObject("cpanelresult").getString("error");
                                handCreateEmail.sendEmptyMessage(1);
                            } else {
                                respMsg = "Email account created successfuly";
                                handCreateEmail.sendEmptyMessage(0);
                            }

                        } else {
                            respMsg = "Operation not successful";
                            handCreateEmail.sendEmptyMessage(1);
                        }
                    } else if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT + "")
                            || resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
                        // Timeout and no-response codes come back as the body text; -1 only closes
                        // the progress dialog and shows nothing here.
                        handCreateEmail.sendEmptyMessage(-1);
                    } else {
                        // Code -1 hides the progress dialog first. The generic failure dialog
                        // follows, from the catch below if the body is not valid JSON and the
                        // constructor throws.
                        handCreateEmail.sendEmptyMessage(-1);
                        new JSONObject(resp);
                        respMsg = "Operation not successful";
                        handCreateEmail.sendEmptyMessage(1);


                    }
                } catch (Exception e) {
                    // Any failure while building the request or reading the reply ends here with
                    // the same generic message.
                    e.printStackTrace();
                    respMsg = "Operation not successful";
                    handCreateEmail.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Set only by a successful create; the cast requires the host to be HomeScreenActivityNew.
        if (updateAccountList) {
            ((HomeScreenActivityNew) getActivity()).onEmailAccountListing();
            // Cleared so a later detach does not reload the list again.
            updateAccountList = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        String usrType;
        // Config.isRoot picks the root or reseller label, so analytics separates the two kinds of
        // user.
        if (Config.isRoot) {
            usrType = getString(R.string.analytic_root);
        } else {
            usrType = getString(R.string.analytic_reseller);
        }

        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        // "&cd" is the analytics screen-name field; the app view hit sent next is recorded under
        // it.
        easyTracker.set("&cd", usrType + " Email Account Create");
        easyTracker.send(MapBuilder.createAppView().build());

    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the tracked activity session for the host activity each time this fragment stops.
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }
}

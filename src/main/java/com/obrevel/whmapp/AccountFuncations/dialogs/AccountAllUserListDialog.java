/*
 * Lets the user pick a hosting account from a filterable list, loading the list from the server's
 * "listaccts?" call on a background thread when nothing is cached. The thread parses the reply
 * into ralm and signals handAccList, which moves it into the static rslist cache, sorts it, binds
 * the adapter and flips to the list panel. Network errors come back through handNWerror, which
 * writes respMsg and flips to the error panel, whose Try Again button calls fillSusList again.
 * Typing in the filter box rebuilds rsFiltered from rslist, and tapping a row passes that
 * account's user to the DNS zone fragment when one was given.
 */
package com.obrevel.whmapp.AccountFuncations.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obrevel.whmapp.AccountFuncations.adapters.AccountAllUserDialogListAdapter;
import com.obrevel.whmapp.AccountFuncations.model.AccountListingModel;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.dns.AddDNSZoneActivity;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Collections;

import org.json.JSONObject;

public class AccountAllUserListDialog extends Dialog {

	Context mContext;
	ProgressDialog pd;
	EditText edFilter;
	ListView lv;
	AccountAllUserDialogListAdapter adla;
	AccountChangeOwnerDialog dialog;
	AddDNSZoneActivity addDNS;
	/**
	 * Static, so it is shared by every instance: once filled, later dialogs open straight onto the
	 * list without a request, and a successful reload replaces it.
	 */
	public static AccountListingModel rslist;
	ViewFlipper vf;

	/**
	 * The rows the adapter currently shows; row taps index into this model, so it must always
	 * match what was last given to the adapter.
	 */
	AccountListingModel rsFiltered;


	public AccountAllUserListDialog(Context context, Fragment frag) {
		super(context);
		mContext = context;
		this.setTitle("Select User");
		// Only an AddDNSZoneActivity fragment is kept; with any other fragment addDNS stays null
		// and a row tap just closes the dialog.
		if(frag instanceof AddDNSZoneActivity)
		addDNS = (AddDNSZoneActivity) frag;
	}
	public AccountAllUserListDialog(Context context,AccountChangeOwnerDialog dialog) {
		super(context);
		mContext = context;
		this.setTitle("Select User");
		this.dialog = dialog;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_package_list);
		setCanceledOnTouchOutside(false);
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		
		pd= new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		// Panels as used here: child 1 holds the error text and Try Again button, child 2 holds
		// the list.
		vf = (ViewFlipper)findViewById(R.id.vfDialogPackage);
		edFilter = (EditText)findViewById(R.id.edDialogPackageFilter);
		lv = (ListView)findViewById(R.id.lvDialogPackageFilter);
		edFilter.addTextChangedListener(txtListner);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos refers to the filtered rows, not rslist. Example: domains a.com, b.net,
				// b.org filtered by "b" show two rows, so pos 0 yields the b.net account's user.
				if(addDNS != null)
				{
					addDNS.setOwner(rsFiltered.getAcct().get(pos).getUser());
				}
				dismiss();
			}
		});
		Button button = (Button)findViewById(R.id.btnTryAgain);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fillSusList();

			}
		});
		// With a cached list the dialog skips the request and shows child 2 at once.
		if(rslist == null){
			fillSusList();
		}
		else{
			rsFiltered = ralm = rslist;
			adla = new AccountAllUserDialogListAdapter(mContext,rslist);
			if(adla != null)
				lv.setAdapter(adla);
			vf.setDisplayedChild(2);
		}

	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		// edFilter is only assigned in onCreate, so this expects the dialog to have been created
		// before a dismiss listener is set.
		edFilter.removeTextChangedListener(txtListner);
		super.setOnDismissListener(listener);
	}
	TextWatcher txtListner = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Typing before the first successful load changes nothing.
			if(rslist == null || rslist.getAcct() == null)
				return;
			rsFiltered = new AccountListingModel();

			for(int i=0;i<rslist.getAcct().size();i++)
			{
				// Case-sensitive substring match on the domain: "ex" keeps example.com but not
				// Example.com, and empty text keeps every account because String.contains("") is
				// true.
				if(rslist.getAcct().get(i).getDomain().contains(s.toString()))
				{
					rsFiltered.getAcct().add(rslist.getAcct().get(i));
				}
			}
			adla.updateAdapter(rsFiltered);
			adla.notifyDataSetChanged();
		}
	};
	Handler handAccList = new Handler(){
		public void handleMessage(Message msg) {
			pd.dismiss();
			// what 0 means ralm holds a parsed list, 1 means respMsg holds an error; -1 matches no
			// case and only closes the progress dialog.
			switch (msg.what) {
			case 0:
				rsFiltered = rslist =ralm;
				// A fresh AccountListingModel serves as the comparator; the sort reorders the
				// shared cache in place, so later dialogs see the sorted order.
				Collections.sort(rslist.getAcct(), new AccountListingModel());
				adla = new AccountAllUserDialogListAdapter(mContext,
						rslist);
				if (adla != null)
					lv.setAdapter(adla);
				vf.setDisplayedChild(2);
				break;
			case 1:
				TextView tv = (TextView)findViewById(R.id.txtErrorMsg);
				tv.setText(respMsg);
				vf.setDisplayedChild(1);
				break;
			}
		}
	};

	Handler handNWerror = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismissing 100 ms later keeps the dismiss after the show that fillSusList schedules
			// 50 ms after the request starts, so a fast failure does not leave the progress dialog
			// open.
			Handler hand = new Handler(){
				public void handleMessage(Message msg) {
					pd.dismiss();
				}
			};
			hand.sendEmptyMessageDelayed(0,100);
			// A what outside 0 to 3 leaves respMsg at its previous value.
			if (msg.what == 0) {
				respMsg = "We are experiencing bad connectivity. Please try again.";
			} else if (msg.what == 1) {
				respMsg = "Please connect to the Internet and try again.";
			} else if (msg.what == 2) {
				respMsg = "Oops! Something just went wrong on the server! Please try again.";
			} else if (msg.what == 3) {
				respMsg = "Login failed due to Invalid Username or Password. Please try again with appropriate information.";
			}
			TextView tv = (TextView)findViewById(R.id.txtErrorMsg);
			tv.setText(respMsg);
			vf.setDisplayedChild(1);
		};
	};

	AccountListingModel ralm;
	String respMsg;

	/**
	 * Results return only through handAccList and handNWerror; with firstCall false a successful
	 * reply is read but discarded.
	 */
	public void fillList(final boolean firstCall) {

		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject jobj = new JSONObject();
					String resp = WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), 
							"listaccts?",Config.DOMAIN,Config.PORT,Config.username,Config.pass,
							handNWerror);					
					// isSuccess is a static flag on WebServiceRequest, read right after the call
					// on this same thread.
					if(WebServiceRequest.isSuccess)
					{
						if (firstCall) {
							ralm = new AccountListingModel();
							ralm.parse(resp);
							handAccList.sendEmptyMessage(0);

						}
					}
					else if(resp.equals(WebServiceRequest.CONNECTION_TIMEOUT+""))
					{
						//un responsive
						handAccList.sendEmptyMessage(-1);
					}else if(resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING+""))
					{
						// server not responding
						handAccList.sendEmptyMessage(-1);
					}else{
						// The -1 goes out first; if resp is not valid JSON the constructor throws
						// and the catch only logs, so the progress dialog closes with no error
						// text shown.
						handAccList.sendEmptyMessage(-1);
						jobj = new JSONObject(resp);
						respMsg = "Operation not successful";
						handAccList.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void fillSusList() {

		pd.setMessage("Loading Account list...");
		Handler hand = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (vf.getDisplayedChild() != 2) pd.show(); // not once a fast reply has shown the list
			};
		};
		// The request starts immediately after this delayed show is queued.
		hand.sendEmptyMessageDelayed(0, 50);
		fillList(true);
	}



	@Override
	public void onStart() {	
		super.onStart();
		String usrType ;
		if(Config.isRoot){
			// The casts require the dialog's context to be an Activity.
			usrType = ((Activity)mContext).getString(R.string.analytic_root);
		}else{
			usrType = ((Activity)mContext).getString(R.string.analytic_reseller);
		}
		EasyTracker tracker = EasyTracker.getInstance((Activity)mContext);
		tracker.set("&cd", usrType +"All account Listing Dialog" );
		tracker.send(MapBuilder.createAppView().build());
	}


	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(mContext).activityStop((Activity)mContext);

	}
}

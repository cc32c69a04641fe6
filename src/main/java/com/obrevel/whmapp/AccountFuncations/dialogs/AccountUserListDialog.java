/*
 * Shows a full-screen dialog of reseller accounts and passes the tapped name to whichever screen
 * opened it. On first use, a worker thread fetches the suspended accounts. If that succeeds, it
 * fetches the resellers, removes the suspended ones, adds the root account and sorts the list,
 * handing each step back to the UI thread through handlers. The result is kept in a static field,
 * so later dialogs show it without any request. A text filter rebuilds the shown list by name, and
 * failures switch the flipper to an error page that has a retry button.
 */
package com.obrevel.whmapp.AccountFuncations.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obrevel.whmapp.AccountFuncations.AccountCreateActivity;
import com.obrevel.whmapp.AccountFuncations.AccountEditActivity;
import com.obrevel.whmapp.AccountFuncations.adapters.AccountUserDialogListAdapter;
import com.obrevel.whmapp.AccountFuncations.model.AccountSuspendedListingModel;
import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.dns.AddDNSZoneActivity;
import com.obrevel.whmapp.resellerfunctions.model.ResellerAccount;
import com.obrevel.whmapp.resellerfunctions.model.ResellerAccountListModel;
import com.obrevel.whmapp.serveradmin.ServerAdminAccessHashActivity;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Collections;

import org.json.JSONObject;

public class AccountUserListDialog extends Dialog {
	EditText edFilter;
	ListView lv;
	ResellerAccountListModel ralm;
	/**
	 * Static, so it outlives each dialog: once filled, onCreate in any later instance reuses it
	 * and skips both requests.
	 */
	public static ResellerAccountListModel rslist;
	AccountUserDialogListAdapter adla;
	/**
	 * The list the adapter currently shows; click positions index into it, so it must change
	 * together with the adapter's data.
	 */
	ResellerAccountListModel rsFiltered;
	/**
	 * Set by the fillSusList worker before it signals the handler that starts fillList, which
	 * reads it to strip suspended accounts.
	 */
	AccountSuspendedListingModel aslm;
	/**
	 * Written on worker threads before the matching message is sent, then read by handlers on the
	 * UI thread.
	 */
	String respMsg;
	ProgressDialog pd;
	Context mContext;
	ViewFlipper vf;
	AccountCreateActivity createActivity;
	AccountEditActivity editActivity;
	AddDNSZoneActivity addDNS;
	ServerAdminAccessHashActivity serAdminHash;
	AccountChangeOwnerDialog dialog;
	TextWatcher txtListner=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		if (rslist != null&& rslist.getList() != null
				) {

			// Rebuilds from the full list on every edit and keeps names that contain the typed
			// text, case-sensitively; with names alpha, beta and Alps, typing al keeps only alpha,
			// and empty text keeps all.
			rsFiltered = new ResellerAccountListModel();
			for (int i = 0; i < rslist.getList().size(); i++) {
				if (((ResellerAccount) rslist.getList().get(i)).getName()
						.contains(s.toString())) {
					rsFiltered.getList().add(
							(ResellerAccount) rslist.getList().get(i));
				}
			}
			adla.updateAdapter(rsFiltered);
			adla.notifyDataSetChanged();
		}
		}
	};
	
	Handler handAccList=new Handler()
	{
		public void handleMessage(Message msg) {
		// Dismisses progress for every message, so the -1 sent on timeouts, which matches no case,
		// only hides the spinner.
		pd.dismiss();
		switch (msg.what) {
		case 0:
			// The root account is added before sorting, so its final position depends on the
			// model's comparator; rslist, ralm and rsFiltered then all point at one object.
			ralm.getList().add(0, ralm.getRootAccount());
			rsFiltered=rslist=ralm;
			Collections.sort(rslist.getList(), new ResellerAccountListModel());
			adla=new AccountUserDialogListAdapter(mContext, rslist);
			if (adla != null) {
				lv.setAdapter(adla);
			}
			// Child 2 is the list page; child 1, used below, is the error page.
			vf.setDisplayedChild(2);
			break;

		case 1:
			((TextView) findViewById(R.id.txtErrorMsg))
					.setText(respMsg);
			vf.setDisplayedChild(1);
			break;
		}
		};
	};
	public AccountUserListDialog(Context context,AccountChangeOwnerDialog dialog) {
		super(context);
		this.mContext = context;
		setTitle("Select User");
		this.dialog=dialog;
	}
	/**
	 * The Fragment argument is matched against four caller types; if none matches, no target is
	 * set and a tap only dismisses.
	 */
	public AccountUserListDialog(final Context context,Fragment mContext) {
		super(context);
		this.mContext = context;
		setTitle("Select User");
		if (mContext instanceof AccountCreateActivity) {
			createActivity = (AccountCreateActivity) mContext;
		} else if (mContext instanceof AccountEditActivity) {
			editActivity = (AccountEditActivity) mContext;
		} else if (mContext instanceof AddDNSZoneActivity) {
			addDNS = (AddDNSZoneActivity) mContext;
		} else if (mContext instanceof ServerAdminAccessHashActivity) {
			serAdminHash = (ServerAdminAccessHashActivity) mContext;
		}
	
	}
	Handler handSUspendedAccList=new Handler()
	{
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// The suspended list is ready, so load the resellers next; the progress dialog stays
			// up until handAccList dismisses it.
			fillList(true);
			break;

		case 1:
			pd.dismiss();
			((TextView) findViewById(R.id.txtErrorMsg))
					.setText(respMsg);
			vf.setDisplayedChild(1);
			break;
		}
		};
	};
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.dialog_package_list);
	setCanceledOnTouchOutside(false);
	getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	pd=new ProgressDialog(mContext);
	pd.setMessage("Loading...");
	pd.setCanceledOnTouchOutside(false);
	vf = (ViewFlipper) findViewById(R.id.vfDialogPackage);
	edFilter = (EditText) findViewById(R.id.edDialogPackageFilter);
	lv = (ListView) findViewById(R.id.lvDialogPackageFilter);
	/**
	 * set listner
	 */
	edFilter.addTextChangedListener(txtListner);
	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> paramAdapterView,
				View paramView, int paramInt, long paramLong) {
			// The first non-null target in this order gets the name; the position indexes
			// rsFiltered, the list the filter last gave the adapter.
			if (createActivity != null) {

				createActivity
						.setOwner(((ResellerAccount) rsFiltered.getList()
								.get(paramInt)).getName());
			} else if (editActivity != null) {

				editActivity
						.setOwner(((ResellerAccount) rsFiltered.getList()
								.get(paramInt)).getName());
			} else
			if(dialog !=null)
			{
				dialog.setOwner(((ResellerAccount) rsFiltered.getList()
						.get(paramInt)).getName());
			}else if(addDNS!=null){
				addDNS.setOwner(
						((ResellerAccount) rsFiltered.getList()
								.get(paramInt)).getName());
			}else if(serAdminHash!=null){
				serAdminHash.setOwner(
						((ResellerAccount) rsFiltered.getList()
								.get(paramInt)).getName());
			}
			dismiss();
		}
	});
	((Button) findViewById(R.id.btnTryAgain))
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Retry restarts the whole chain from the suspended-account request.
					fillSusList();
				}
			});
	if (rslist == null) {
		fillSusList();
	} else {
		// The cached path needs no network; the filter then starts from the full cached list.
		rsFiltered =ralm=rslist;
		adla = new AccountUserDialogListAdapter(mContext,
				rslist);
		if (adla != null) {
			lv.setAdapter(adla);
		}
		vf.setDisplayedChild(2);
	}
}
@Override
public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
	// The filter watcher is removed when the dialog is dismissed and added again in onStart.
	super.setOnDismissListener(new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface d) {
			if (edFilter != null) edFilter.removeTextChangedListener(txtListner);
			if (listener != null) listener.onDismiss(d);
		}
	});
}
public void fillList(final boolean firstCall) {
	new Thread() {
		public void run() {
			try {
				JSONObject jobj = new JSONObject();
				String resp = WebServiceRequest.postDataWithoutParam(
						mContext.getApplicationContext(),
						"listresellers", Config.DOMAIN,
						Config.PORT, Config.username,
						Config.pass, handNWerror);

				// isSuccess is a static flag on WebServiceRequest, read right after the call
				// returns.
				if (WebServiceRequest.isSuccess) {
					// With firstCall false, a successful reply is neither parsed nor shown.
					if (firstCall) {
						ralm = new ResellerAccountListModel();
						ralm.parse(resp);		
						ralm.removeSuspendedAccount(aslm);
						handAccList.sendEmptyMessage(0);
					}

				} else {
					// Timeouts come back as the constant's decimal string; these cases send only
					// -1 and set no error text here.
					if (resp
							.equals(""
									+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp
									.equals(""
											+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
						handAccList.sendEmptyMessage(-1);
					} else {
						handAccList.sendEmptyMessage(-1);
						// respMsg is set before message 1 is sent, so the handler reads the new
						// text.
						respMsg = "Operation not successful";
						handAccList.sendEmptyMessage(1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}.start();
}
public void fillSusList() {
	pd.setMessage("Loading Reseller list...");
	// The show is posted 50 ms later on the calling UI thread's handler, and the check below skips
	// it if the list is already up.
	new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (vf.getDisplayedChild() != 2) pd.show(); // not once a fast reply has shown the list
		}
	}.sendEmptyMessageDelayed(0, 50);
	new Thread() {
		public void run() {
			try {
				JSONObject jobj = new JSONObject();
				String resp = WebServiceRequest.postData(
						mContext.getApplicationContext(), "listsuspended",
						Config.DOMAIN, Config.PORT,
						Config.username, Config.pass, jobj,handNWerror);

				if (WebServiceRequest.isSuccess) {
					aslm = new AccountSuspendedListingModel();
					aslm.parse(resp);
					handSUspendedAccList.sendEmptyMessage(0);
				} else {
					if (resp
							.equals(""
									+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp
									.equals(""
											+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
						handSUspendedAccList.sendEmptyMessage(-1);
					} else {
						// A -1 matches no case in handSUspendedAccList, so only the following
						// message 1 changes the view.
						handSUspendedAccList.sendEmptyMessage(-1);
						respMsg = "Operation not successful";
						handSUspendedAccList.sendEmptyMessage(1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}.start();
}
Handler handNWerror=new Handler()
{
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Dismisses the spinner 100 ms later through a new handler instead of at once.
		new Handler() {
			public void handleMessage(android.os.Message msg) {
				pd.dismiss();
			}
		}.sendEmptyMessageDelayed(0, 100);
		// Codes 0 to 3 pick the text; any other code keeps the previous respMsg.
		if (msg.what == 0) {
			respMsg = "We are experiencing bad connectivity. Please try again.";
		} else if (msg.what == 1) {
			respMsg = "Please connect to the Internet and try again.";
		} else if (msg.what == 2) {
			respMsg = "Oops! Something just went wrong on the server! Please try again.";
		} else if (msg.what == 3) {
			respMsg = "Login failed due to Invalid Username or Password. Please try again with appropriate information.";
		}
		((TextView) findViewById(R.id.txtErrorMsg))
				.setText(respMsg);
		vf.setDisplayedChild(1);
	}
};
@Override
public void onStart() {
	super.onStart();
	// Removing first keeps a single registration when onStart runs again after onStop; adding the
	// same watcher twice would run the filter twice per edit.
	edFilter.removeTextChangedListener(txtListner);
	edFilter.addTextChangedListener(txtListner);

	String usrType;
	if (Config.isRoot) {
		// mContext must be an Activity here and in onStop, or these casts throw.
		usrType = ((Activity)mContext).getString(R.string.analytic_root);
	} else {
		usrType = ((Activity)mContext).getString(R.string.analytic_reseller);
	}
		
	EasyTracker easyTracker = EasyTracker.getInstance((Activity)mContext);
	// The screen name is the user-type string followed by the fixed label.
	easyTracker.set("&cd",usrType+"Reseller Listing Dialog");
	easyTracker.send(MapBuilder.createAppView().build());

}

@Override
public void onStop() {
	super.onStop();
	// Pairs with the analytics view sent in onStart.
	EasyTracker.getInstance(mContext).activityStop((Activity)mContext);
}
}

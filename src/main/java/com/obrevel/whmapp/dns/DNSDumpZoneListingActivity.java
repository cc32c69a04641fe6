/*
 * Shows the DNS zone records of one domain in a list, fetched from the server on a background
 * thread. It lets the user open a record for editing, switch between all records and MX records
 * only, open add-record screens, or reset or delete the zone. Each network job (fillDNSList,
 * ResetDNS, DeleteDNS) shows the shared progress dialog, runs its request on a new thread, stores
 * results in fields such as dzlm, MXdzlm, dzla and respMsg, and posts a code to its own Handler,
 * which dismisses the dialog and updates the UI. A successful reset reloads the list, while a
 * successful delete sets update and pops the fragment so onDetach can tell the host activity to
 * refresh.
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
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.HomeScreenActivityNew;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.dns.adapters.DNSDumpZoneListAdapter;
import com.obrevel.whmapp.dns.model.DNSDumpZoneListingModel;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class DNSDumpZoneListingActivity extends Fragment {

	/**
	 * Adapter currently attached to the list; it is rebuilt whenever the data or the all/MX mode
	 * changes.
	 */
	DNSDumpZoneListAdapter dzla;
	ProgressDialog pd;
	/**
	 * Full parsed zone; MXdzlm holds only the MX entries taken from it, so both are replaced
	 * together on each load.
	 */
	DNSDumpZoneListingModel dzlm;
	DNSDumpZoneListingModel MXdzlm;
	ListView lvDNSZoneListing;
	Context mContext;
	View rootView;
	String domain;
	/**
	 * Message text set by a worker thread just before it posts code 1 or 2, then read by the
	 * handler.
	 */
	String respMsg;

	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that builds the
	 * fragment, and handleMessage runs there, where views may be touched. Code 0 shows the loaded
	 * list, 1 shows respMsg, and 2 shows respMsg and leaves the screen on OK. Any other code, such
	 * as -1, only dismisses the progress dialog, which every code does first.
	 */
	Handler handDNSZoneList = new Handler() {

		public void handleMessage(Message msg) {
			pd.dismiss();

			switch (msg.what) {
			case 0:
				/** Updating the list */
				if (dzla != null) {
					dzla.notifyDataSetChanged();
					// Setting the adapter again is what makes a freshly built adapter visible;
					// notifyDataSetChanged alone only refreshes the one already attached.
					lvDNSZoneListing.setAdapter(dzla);
				}
				break;
			case 2:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
				builder2.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						// Code 2 means the server answered but refused the zone request, so OK
						// returns to the previous fragment instead of leaving an empty list.
						getFragmentManager().popBackStack();
					}
				});
				builder2.setTitle("WHMApp");
				builder2.setMessage(respMsg);
				builder2.create().show();

				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
	 * Passed to every request call. It maps what codes 0 to 3 to alert texts; any other code shows
	 * an alert with only the title.
	 */
	Handler handNWerror = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.setTitle("WHMApp");
			if (msg.what == 0)
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			else if (msg.what == 1)
				builder.setMessage("Please connect to the Internet and try again.");
			else if (msg.what == 2)
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			else if (msg.what == 3)
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");

			builder.create().show();
		}
	};
	int diff = 0xB;
	/**
	 * Menu item ids, matched in onOptionsItemSelected; each value must differ from the others.
	 */
	final int MENU_DELETE = 2456, MENU_RESET = 1456, MENU_ADD_MX = 0x12E, MENU_LIST_MX_RECORD = 3456,
			MENU_ADD_DNS_RECORD = 4456;
	public static final int UPDATE_LIST = 123;
	/**
	 * listAll picks which model the list and item clicks use: true for all records, false for MX
	 * only. update is set only after a successful delete and is read in onDetach.
	 */
	boolean listAll = true, update = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_dns_dump_zone_listing, container, false);

		mContext = getActivity();

		setHasOptionsMenu(true);

		// One progress dialog is shared by all three network jobs; each sets its own message
		// before show.
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		// With no domain key the domain becomes empty; with no arguments at all the field keeps
		// its default null.
		if (getArguments() != null)
			domain = getArguments().containsKey("domain") ? getArguments().getString("domain") : "";

		((TextView) rootView.findViewById(R.id.txtDNSZoneDomain)).setText(domain);

		lvDNSZoneListing = (ListView) rootView.findViewById(R.id.lvDNSZoneListing);

		lvDNSZoneListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

				// pos indexes whichever model the list currently shows, so this test must agree
				// with the adapter set for listAll. For example, with listAll false, pos 0 is the
				// first MX record, not the first record overall.
				if (listAll)
					DNSDumpZoneEditActivity.dumpZone = (DNSDumpZoneListingModel.DumpZones) dzlm.getDumpZone().get(pos);
				else
					DNSDumpZoneEditActivity.dumpZone = (DNSDumpZoneListingModel.DumpZones) MXdzlm.getDumpZone().get(pos);
				// The chosen record is handed over through a static field of the edit fragment,
				// and the domain through its arguments, before the fragment is added.
				Fragment fragment = new DNSDumpZoneEditActivity();
				Bundle args = new Bundle();
				args.putString("domain", domain);
				fragment.setArguments(args);

				FragmentManager fragmentManager = getFragmentManager();

				// add rather than replace keeps this fragment under the edit screen, and
				// addToBackStack lets back return to this list.
				fragmentManager.beginTransaction().add(R.id.content_frame, fragment).addToBackStack(DNSDumpZoneEditActivity.class.getCanonicalName())
						.commit();
			}
		});

		fillDNSList();

		return rootView;
	}

	public void fillDNSList() {
		// Also called after a successful reset to reload the same domain.
		pd.setMessage("Loading DNS Zone for " + domain + ". Please wait..");
		pd.show();
		new Thread() {
			@Override
			public void run() {

				try {
					String resp = null;
					JSONObject json = new JSONObject();
					// Blocks this worker thread. The static WebServiceRequest.isSuccess is read
					// right after it to tell a normal body from an error code string.
					resp = (String) WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "dumpzone?domain=" + domain, Config.DOMAIN,
							Config.PORT, Config.username, Config.pass, handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject obj = new JSONObject(resp);
						// The response must hold a result array whose first object has status "1"
						// as a string; a missing key throws JSONException and ends in the code 1
						// alert from the catch.
						if (obj.getJSONArray("result").getJSONObject(0).getString("status").equals("1")) {

							dzlm = new DNSDumpZoneListingModel();
							MXdzlm = new DNSDumpZoneListingModel();
							dzlm.parse(resp);
							// MX entries come from the same parse, so both views describe one
							// load.
							MXdzlm.setDumpZone(dzlm.getDumpMXZones());

							// The adapter follows the current listAll mode, so a reload after
							// reset keeps showing MX records if those were on screen.
							dzla = new DNSDumpZoneListAdapter(mContext.getApplicationContext(), listAll ? dzlm : MXdzlm);
							handDNSZoneList.sendEmptyMessage(0);

						} else {
							respMsg = obj.getJSONArray("result").getJSONObject(0).getString("statusmsg");

							handDNSZoneList.sendEmptyMessage(2);

						}
					} else {
						// A timeout or no-response code only dismisses the progress dialog here;
						// handNWerror was passed to the request call for its own error reporting.
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
								|| resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handDNSZoneList.sendEmptyMessage(-1);
						} else {
							// The -1 goes out first so the progress dialog is dismissed even if
							// the next line throws on a non-JSON body. Either way the alert with
							// code 1 follows, from the catch below for a non-JSON body.
							handDNSZoneList.sendEmptyMessage(-1);
							new JSONObject(resp);
							respMsg = "Operation not successful";

							handDNSZoneList.sendEmptyMessage(1);
						}
					}

				} catch (Exception e) {
					// Any failure, including a JSON error or a NullPointerException from a null
					// resp in the equals test, shows a generic alert through code 1.
					e.printStackTrace();
					respMsg = "Operation not successful";
					handDNSZoneList.sendEmptyMessage(1);
				}
			}
		}.start();

	}

	/**
	 * Clears first so entries are not doubled when the menu is built again. The order arguments
	 * put the three order-0 items first, then reset, then delete.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		menu.add(Menu.NONE, MENU_DELETE, 2, "Delete DNS Zone");
		menu.add(Menu.NONE, MENU_RESET, 1, "Reset DNS Zone");
		menu.add(Menu.NONE, MENU_ADD_MX, 0, "Create MX");
		menu.add(Menu.NONE, MENU_ADD_DNS_RECORD, 0, "Create DNS Record");
		menu.add(Menu.NONE, MENU_LIST_MX_RECORD, 0, "List MX Records");
	}

	/**
	 * The builder is made up front but only shown for reset and delete, which both ask for
	 * confirmation before starting their network job.
	 */
	public boolean onOptionsItemSelected(final MenuItem item) {
		AlertDialog.Builder build = new AlertDialog.Builder(mContext);

		switch (item.getItemId()) {
		case MENU_ADD_MX:

			Fragment fragment = new DNSAddMXRecordActivity();
			Bundle args = new Bundle();
			args.putString("domain", domain);
			fragment.setArguments(args);

			FragmentManager fragmentManager = getFragmentManager();

			fragmentManager.beginTransaction().add(R.id.content_frame, fragment).addToBackStack(DNSAddMXRecordActivity.class.getCanonicalName())
					.commit();
			break;
		case MENU_ADD_DNS_RECORD:

			Fragment fragment2 = new DNSAddRecordActivity();
			Bundle intent2 = new Bundle();
			intent2.putString("domain", domain);
			fragment2.setArguments(intent2);

			FragmentManager fragmentManager2 = getFragmentManager();

			fragmentManager2.beginTransaction().add(R.id.content_frame, fragment2).addToBackStack(DNSAddRecordActivity.class.getCanonicalName())
					.commit();
			break;
		case MENU_RESET:
			build.setTitle("Reset DNS");
			build.setMessage("Are you sure?");
			build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ResetDNS();
				}
			});
			build.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			build.create().show();
			break;
		case MENU_DELETE:
			build.setTitle("Delete Zone");
			build.setMessage("Are you sure?");
			build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DeleteDNS();
				}
			});
			build.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			build.create().show();
			break;

		case MENU_LIST_MX_RECORD:
			// Toggles between the two models without a new request; the title then names the view
			// the next tap switches to.
			if (listAll) {
				listAll = false;
				dzla = new DNSDumpZoneListAdapter(mContext.getApplicationContext(), MXdzlm);
				if (dzla != null) {
					dzla.notifyDataSetChanged();
					lvDNSZoneListing.setAdapter(dzla);
				}
				item.setTitle("List All record");
			} else {
				item.setTitle("List MX record");
				listAll = true;
				dzla = new DNSDumpZoneListAdapter(mContext.getApplicationContext(), dzlm);
				if (dzla != null) {
					dzla.notifyDataSetChanged();
					lvDNSZoneListing.setAdapter(dzla);
				}
			}
			break;
		}

		// Returning the superclass result reports the item as not consumed here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Runs only after a successful delete; the cast requires the host activity to be
		// HomeScreenActivityNew. Clearing the flag keeps the refresh from repeating.
		if (update) {
			((HomeScreenActivityNew) getActivity()).onUpdateDNSList();
			update = false;
		}
	}

	/**
	 * Same request pattern as fillDNSList, against killdns, reporting through handDeleteZone.
	 */
	void DeleteDNS() {
		pd.setMessage("Deleting DNS. Please wait..");
		pd.show();
		new Thread() {

			public void run() {

				try {
					String resp = (String) WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "killdns?domain=" + domain,
							Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);

					if (WebServiceRequest.isSuccess) {
						JSONObject json = new JSONObject(resp);

						// Unlike a failed load, a refused delete shows a fixed message rather than
						// the server's status text.
						if (json.getJSONArray("result").getJSONObject(0).getString("status").equals("1")) {
							handDeleteZone.sendEmptyMessage(0);
						} else {
							respMsg = "Operation not successful";
							handDeleteZone.sendEmptyMessage(1);
						}
					} else {
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handDeleteZone.sendEmptyMessage(-1);
						} else {
							// As in fillDNSList, -1 dismisses the progress dialog before parsing.
							// A body that is not JSON gets the alert from the catch below.
							handDeleteZone.sendEmptyMessage(-1);
							new JSONObject(resp);
							respMsg = "Operation not successful";
							handDeleteZone.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					respMsg = "Operation not successful";
					handDeleteZone.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Code 0 shows a toast, marks update and leaves the screen; code 1 shows respMsg; other codes
	 * only dismiss the dialog.
	 */
	Handler handDeleteZone = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();

			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(), "DNS zone Deleted", Toast.LENGTH_LONG).show();
				update = true;
				// getFragmentManager returns null once the fragment is detached, for example if
				// the user left before the reply arrived.
				if (getFragmentManager() != null)
					getFragmentManager().popBackStack();

				break;
			case 1:

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
	 * Same request pattern against resetzone, reporting through handResetDNS.
	 */
	void ResetDNS() {
		pd.setMessage("Reseting Zone. Please wait..");
		pd.show();
		new Thread() {

			public void run() {

				try {
					String resp = (String) WebServiceRequest.postDataWithoutParam(mContext.getApplicationContext(), "resetzone?domain=" + domain,
							Config.DOMAIN, Config.PORT, Config.username, Config.pass, handNWerror);

					if (WebServiceRequest.isSuccess) {
						JSONObject json = new JSONObject(resp);

						if (json.getJSONArray("result").getJSONObject(0).getString("status").equals("1")) {
							handResetDNS.sendEmptyMessage(0);
						} else {
							respMsg = "Operation not successful";
							handResetDNS.sendEmptyMessage(1);
						}
					} else {
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handResetDNS.sendEmptyMessage(-1);
						} else {
							// As in fillDNSList, -1 dismisses the progress dialog before parsing.
							// A body that is not JSON gets the alert from the catch below.
							handResetDNS.sendEmptyMessage(-1);
							new JSONObject(resp);
							respMsg = "Operation not successful";
							handResetDNS.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					respMsg = "Operation not successful";
					handResetDNS.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	Handler handResetDNS = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();

			switch (msg.what) {
			case 0:
				Toast.makeText(mContext.getApplicationContext(), "DNS Reset Succesful", Toast.LENGTH_LONG).show();
				// Reset keeps the screen open and reloads the zone, showing the progress dialog
				// again with the load message.
				fillDNSList();
				break;
			case 1:

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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

	@Override
	public void onStart() {
		super.onStart();

		String usrType;
		// The screen name is prefixed by the user type, one of two string resources chosen by
		// Config.isRoot.
		if (Config.isRoot)
			usrType = getString(R.string.analytic_root);
		else
			usrType = getString(R.string.analytic_reseller);

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set(Fields.SCREEN_NAME, usrType + "DNS Dump Zone Listing");

		// Sends one app-view hit with the screen name set above.
		easyTracker.send(MapBuilder.createAppView().build());

	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the view hit sent in onStart, telling the tracker the host activity stopped.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}

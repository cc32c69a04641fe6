/*
 * Shows the email forwarder menu for one cPanel account, taken from the userName and domain
 * arguments, and opens the next screen from its three buttons. Each button passes the same two
 * arguments on and adds the create screen or the listing screen over this one on the back stack.
 * The two listing buttons differ only in the isdomain flag. onStart reports a screen view to
 * analytics with a root or reseller prefix, and onStop ends the analytics session.
 */
package com.obrevel.whmapp.cpanel.emailsforwarder;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class EmailForwarderActivity extends Fragment {

	View rootView;
	Context mContext;
	String username, domain;
	ProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_email_forwarder,
				container, false);
		mContext = getActivity();
		// The caller must set an arguments Bundle, or these lines throw; a missing key gives null,
		// which shows as empty text and is passed on to the next screens.
		username = getArguments().getString("userName");
		domain = getArguments().getString("domain");
		((TextView) rootView.findViewById(R.id.txtEmailAccountListUser))
				.setText(username);
		((TextView) rootView.findViewById(R.id.txtEmailAccountListDomain))
				.setText(domain);
		setHasOptionsMenu(true);
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		((Button) rootView.findViewById(R.id.btnEmailForwarderAdd))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The next screen gets the same userName and domain, so it works on the
						// account shown here.
						Bundle b = new Bundle();
						b.putString("userName", username);
						b.putString("domain", domain);
						Fragment fragment = new EmailForwarderCreateActivity();
						fragment.setArguments(b);
						// add keeps this fragment under the new one instead of replacing it, and
						// the back stack entry lets Back remove the new screen and return here.
						getFragmentManager()
								.beginTransaction()
								.add(R.id.content_frame, fragment)
								.addToBackStack(
										EmailForwarderCreateActivity.class
												.getCanonicalName()).commit();
					}
				});
		((Button) rootView.findViewById(R.id.btnEmailForwarderDomainList))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putString("userName", username);
						b.putString("domain", domain);
						// Only this flag tells the two listing buttons apart: true here, false for
						// the plain list button below.
						b.putBoolean("isdomain", true);
						Fragment fragment = new EmailForwarderListingActivity();
						fragment.setArguments(b);
						getFragmentManager()
								.beginTransaction()
								.add(R.id.content_frame, fragment)
								.addToBackStack(
										EmailForwarderListingActivity.class
												.getCanonicalName()).commit();

					}
				});
		((Button) rootView.findViewById(R.id.btnEmailForwarderList))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putString("userName", username);
						b.putString("domain", domain);
						b.putBoolean("isdomain", false);
						Fragment fragment = new EmailForwarderListingActivity();
						fragment.setArguments(b);
						getFragmentManager()
								.beginTransaction()
								.add(R.id.content_frame, fragment)
								.addToBackStack(
										EmailForwarderListingActivity.class
												.getCanonicalName()).commit();
					}
				});
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu drops any items added by the host activity or earlier fragments, so
		// this screen shows no options items.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onStart() {
		super.onStart();
		String usrType;
		// Config.isRoot picks the prefix for the analytics screen name, which is joined directly
		// to Email Forwarder with no space between them.
		if (Config.isRoot) {
			usrType = getString(R.string.analytic_root);
		} else {
			usrType = getString(R.string.analytic_reseller);
		}
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		// &cd is the screen name field; it stays set on the tracker, so the app view sent next
		// carries it.
		tracker.set("&cd", usrType + "Email Forwarder");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity()); // Stops
																			// the
																			// analytics
																			// session
	}
}

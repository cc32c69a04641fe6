/*
 * Dialog with two filter checkboxes, prefilled from the flags given to the constructor. On submit
 * it passes their current states to the owning ServiceStatusListingActivity's filterList and then
 * closes.
 */
package com.obrevel.whmapp.service;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;

import com.obrevel.whmapp.R;

public class ServiceStatusFilterDialog extends Dialog {

	Context mContext;
	ProgressDialog pd;
	boolean isenabled, ismonitered;
	CheckBox cbEnable, cbMonitered;
	ServiceStatusListingActivity frag;
	String userName;

	/**
	 * The flags are only stored here and are applied to the checkboxes in onCreate, once the views
	 * exist.
	 */
	public ServiceStatusFilterDialog(Context context, ServiceStatusListingActivity _frag, boolean _isEnable, boolean _isMonitered) {
		super(context);
		mContext = context;
		isenabled = _isEnable;
		ismonitered = _isMonitered;
		frag = _frag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_service_status_listing_filter);
		setCanceledOnTouchOutside(false);

		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		cbEnable = (CheckBox) findViewById(R.id.cbDialogServiceStatusEnabled);
		cbMonitered = (CheckBox) findViewById(R.id.cbDialogServiceStatusMonitered);

		cbEnable.setChecked(isenabled);
		cbMonitered.setChecked(ismonitered);

		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The new states go back to the list only. The dialog keeps its constructor flags,
				// so the next dialog needs the current values passed in again.
				frag.filterList(cbEnable.isChecked(), cbMonitered.isChecked());
				dismiss();
			}
		});
	}
}

/*
 * Binds an EmailListingModel's accounts to list rows, each showing the email followed by its
 * domain. getCount and getView read the current model on every call, so changes appear after
 * notifyDataSetChanged. updateAdapter points the adapter at another model, such as a filtered one.
 */
package com.obrevel.whmapp.cpanel.emails.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.emails.model.EmailListingModel;

public class EmailListAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	private Context context;

	EmailListingModel accList;

	public EmailListAdapter(Context context,
			EmailListingModel list) {
		this.context = context;
		this.accList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return accList.getAcct().size();
		
	}

	@Override
	public Object getItem(int position) {
		// Returns the email string, not the account object.
		return accList.getAcct().get(position).getEmail();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuses recycled rows and looks up the TextView once per new row through the ViewHolder
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_account_listing, null);
			
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtListAccountName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An account with email "info" and domain "d.org" shows as "info (d.org)".
		holder.txtName.setText(accList.getAcct().get(position).getEmail() + " (" + accList.getAcct().get(position).getDomain() +")");
		return convertView;
	}
	
	public void updateAdapter(EmailListingModel model) {
		// Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
		this.accList = model;
	}
	

	class ViewHolder {
		TextView txtName;
	}

}

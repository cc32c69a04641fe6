/*
 * Lists suspended accounts from an AccountSuspendedListingModel, reusing the main account row
 * layout and the same ViewHolder recycling as the other adapters. Each row shows only the user
 * name, while getItem returns the account's owner, so code reading clicked items gets the owner,
 * not the displayed user.
 */
package com.obrevel.whmapp.AccountFuncations.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.AccountFuncations.model.AccountSuspendedListingModel;
import com.obrevel.whmapp.R;

public class AccountSuspendedListAdapter extends BaseAdapter{

	private Context context;
	AccountSuspendedListingModel accList;
	LayoutInflater mInflater;

	public AccountSuspendedListAdapter(Context context, AccountSuspendedListingModel accList) {
		this.context = context;
		this.accList = accList;

		mInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		// An empty acct list gives zero rows; the model itself must not be null.
		return accList.getAcct().size();

	}

	@Override
	public Object getItem(int position) {
		return accList.getAcct().get(position).getOwner();
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions and carry no account identity.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if(convertView==null){

			// Same layout and TextView id as AccountListAdapter, so both lists render rows the
			// same way.
			convertView=mInflater.inflate(R.layout.list_account_listing, null);
			holder=new ViewHolder();

			holder.txtName=(TextView)convertView.findViewById(R.id.txtListAccountName);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.txtName.setText(accList.getAcct().get(position).getUser());
		
		return convertView;
	}

	class ViewHolder{

		TextView txtName;
	}


}

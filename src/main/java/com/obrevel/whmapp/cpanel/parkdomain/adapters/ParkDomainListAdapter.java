/*
 * Shows the domain of each ParkDomain in a ParkDomainListingModel as one text row in a list.
 * getCount, getItem and getView all read the model's getAcct() vector on every call, so after
 * updateAdapter swaps in another model, the rows follow it the next time the list asks the
 * adapter. Each row view is inflated once and then reused, with its ViewHolder kept in the view's
 * tag.
 */
package com.obrevel.whmapp.cpanel.parkdomain.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.parkdomain.model.ParkDomain;
import com.obrevel.whmapp.cpanel.parkdomain.model.ParkDomainListingModel;

public class ParkDomainListAdapter extends BaseAdapter{
	LayoutInflater mInflater;
	ParkDomainListingModel domainList;
	private Context context;

	public ParkDomainListAdapter(Context mContext, ParkDomainListingModel domainList){
		context = mContext;
		this.domainList = domainList;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount(){
		return domainList.getAcct().size();
	}

	public Object getItem(int position){
		return domainList.getAcct().get(position).getDomain();
	}

	public long getItemId(int position){
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent){
		ParkDomainListAdapter.ViewHolder holder;
		if (convertView == null) {
				// A view is inflated only when the list gives no recycled one; the holder is
				// stored in the tag so that reused rows skip findViewById.
				convertView = mInflater.inflate(R.layout.list_account_listing, null);
			holder = new ViewHolder(); 
			holder.txtName = (TextView) convertView.findViewById(R.id.txtListAccountName);
			convertView.setTag(holder);			
		}						
		else
		{
			 holder = (ViewHolder) convertView.getTag();
		}
		// position indexes the same vector that getCount measures, so it stays in range only while
		// that vector is not changed between the two calls.
		holder.txtName.setText(domainList.getAcct().get(position).getDomain());
		return convertView;
	}	

	class ViewHolder {
		TextView	txtName;		
	}

	/**
	 * Only the model reference is replaced; this method does not ask the list to redraw.
	 */
	public void updateAdapter(ParkDomainListingModel accountlistingmodel) {
		domainList = accountlistingmodel;		
	}

}

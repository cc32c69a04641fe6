/*
 * Shows one text row per DNS zone, labelled with the zone's zone file value. The listing fragment
 * builds it over the full model and later swaps in the filtered model with updateAdapter.
 */
package com.obrevel.whmapp.dns.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.dns.model.DNSZoneListingModel;

public class DNSZoneListAdapter extends BaseAdapter {

	private Context context;
	LayoutInflater mInflater;
	DNSZoneListingModel zoneList;
	
	public DNSZoneListAdapter(Context context,DNSZoneListingModel zoneList) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
           this.context = context;
            this.zoneList = zoneList;
            mInflater = LayoutInflater.from(context);
    }

	@Override
	public int getCount() {

		return zoneList.getZone().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns getDomain, which the fragment's filter matches on, while each row displays
		// getZoneFile.
		return zoneList.getZone().get(position).getDomain();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_dns_zone_listing,
					null);
			holder = new ViewHolder();

			holder.txtName = (TextView) convertView
					.findViewById(R.id.txtListDNSName);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only one text view is bound, so a recycled row needs nothing reset.
		holder.txtName.setText(zoneList.getZone().get(position).getZoneFile());
		
		return convertView;
	}	

	class ViewHolder {
		TextView txtName;
		
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged afterwards, as the
	 * listing fragment does.
	 */
	public void updateAdapter(DNSZoneListingModel zoneList){
		this.zoneList = zoneList;
	}

}

/*
 * Renders each record of a zone dump as one row and shows only the field groups that suit its
 * record type. getView recycles row views and caches their text views in a ViewHolder stored as
 * the view's tag. Each call first hides all nine field groups, reveals those for the record's
 * type, then sets all ten text views. Rows are identified by position, and getItem returns the
 * record's type string.
 */
package com.obrevel.whmapp.dns.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.dns.model.DNSDumpZoneListingModel;

public class DNSDumpZoneListAdapter extends BaseAdapter {

	private Context context;
	LayoutInflater mInflater;
	/**
	 * Stored by reference, so changes to this model appear once the list is refreshed. Its
	 * getDumpZone list drives both the count and the rows.
	 */
	DNSDumpZoneListingModel zoneList;
	
	public DNSDumpZoneListAdapter(Context context,DNSDumpZoneListingModel zoneList) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
            this.context = context;
            this.zoneList = zoneList;
            mInflater = LayoutInflater.from(context);
    }

	@Override
	public int getCount() {

		return zoneList.getDumpZone().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the record type string, not the record itself.
		return zoneList.getDumpZone().get(position).getType();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the data changes.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Row views are inflated with no parent. The holder is cached in the tag so the ten
		// lookups run once per row view, not once per bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_dns_zone_item_listing,
					null);
			holder = new ViewHolder();

			holder.txtName = (TextView) convertView
					.findViewById(R.id.txtListDNSName);
			holder.txtType = (TextView) convertView
					.findViewById(R.id.txtListDNSType);
			holder.txtCName = (TextView) convertView
					.findViewById(R.id.txtListDNSCName);
			holder.txtPreference = (TextView) convertView
					.findViewById(R.id.txtListDNSPreference);
			holder.txtEmail = (TextView) convertView
					.findViewById(R.id.txtListDNSEmail);
			holder.txtTTL = (TextView) convertView
					.findViewById(R.id.txtListDNSTTL);
			holder.txtRetry = (TextView) convertView
					.findViewById(R.id.txtListDNSRetry);
			holder.txtRefresh = (TextView) convertView
					.findViewById(R.id.txtListDNSRefresh);
			holder.txtAddress = (TextView) convertView
					.findViewById(R.id.txtListDNSAddress);
			holder.txtExchange = (TextView) convertView
					.findViewById(R.id.txtListDNSExchange);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		((LinearLayout)convertView.findViewById(R.id.llDNSListEmail)).setVisibility(View.GONE);
		((LinearLayout)convertView.findViewById(R.id.llDNSListTTL)).setVisibility(View.GONE);
		((LinearLayout)convertView.findViewById(R.id.llDNSListRetry)).setVisibility(View.GONE);
		((LinearLayout)convertView.findViewById(R.id.llDNSListRefresh)).setVisibility(View.GONE);
		((LinearLayout)convertView.findViewById(R.id.llDNSListName)).setVisibility(View.GONE);
		((LinearLayout)convertView.findViewById(R.id.llDNSListExchange)).setVisibility(View.GONE);
		((LinearLayout)convertView.findViewById(R.id.llDNSListPreference)).setVisibility(View.GONE);
		((LinearLayout)convertView.findViewById(R.id.llDNSListCname)).setVisibility(View.GONE);
		((LinearLayout)convertView.findViewById(R.id.llDNSListAddress)).setVisibility(View.GONE);
		
		// A recycled row keeps its previous record's visibility, so all groups were hidden just
		// above. The exact, case-sensitive type then reveals its groups: an MX row shows name,
		// exchange, TTL and preference. A type other than SOA, MX, CNAME or A leaves all nine
		// groups hidden.
		if(zoneList.getDumpZone().get(position).getType().equals("SOA")){
			((LinearLayout)convertView.findViewById(R.id.llDNSListEmail)).setVisibility(View.VISIBLE);
			((LinearLayout)convertView.findViewById(R.id.llDNSListTTL)).setVisibility(View.VISIBLE);
			((LinearLayout)convertView.findViewById(R.id.llDNSListRetry)).setVisibility(View.VISIBLE);
			((LinearLayout)convertView.findViewById(R.id.llDNSListRefresh)).setVisibility(View.VISIBLE);
		}else if(zoneList.getDumpZone().get(position).getType().equals("MX")){
			((LinearLayout)convertView.findViewById(R.id.llDNSListName)).setVisibility(View.VISIBLE);
			((LinearLayout)convertView.findViewById(R.id.llDNSListExchange)).setVisibility(View.VISIBLE);
			((LinearLayout)convertView.findViewById(R.id.llDNSListTTL)).setVisibility(View.VISIBLE);
			((LinearLayout)convertView.findViewById(R.id.llDNSListPreference)).setVisibility(View.VISIBLE);
		}else if(zoneList.getDumpZone().get(position).getType().equals("CNAME")){
			((LinearLayout)convertView.findViewById(R.id.llDNSListName)).setVisibility(View.VISIBLE);
			((LinearLayout)convertView.findViewById(R.id.llDNSListCname)).setVisibility(View.VISIBLE);
			((LinearLayout)convertView.findViewById(R.id.llDNSListTTL)).setVisibility(View.VISIBLE);
		}else if(zoneList.getDumpZone().get(position).getType().equals("A")){
			((LinearLayout)convertView.findViewById(R.id.llDNSListName)).setVisibility(View.VISIBLE);
			((LinearLayout)convertView.findViewById(R.id.llDNSListAddress)).setVisibility(View.VISIBLE);
			((LinearLayout)convertView.findViewById(R.id.llDNSListTTL)).setVisibility(View.VISIBLE);
		}
		
		

		// Every view is set, even those in hidden groups, so a reused row never keeps an earlier
		// record's value in a group that becomes visible later.
		holder.txtName.setText(zoneList.getDumpZone().get(position).getName());
		holder.txtType.setText(zoneList.getDumpZone().get(position).getType());
		holder.txtCName.setText(zoneList.getDumpZone().get(position).getCname());
		holder.txtPreference.setText(zoneList.getDumpZone().get(position).getPreference());
		holder.txtEmail.setText(zoneList.getDumpZone().get(position).getRname());
		holder.txtTTL.setText(zoneList.getDumpZone().get(position).getTtl());
		holder.txtRetry.setText(zoneList.getDumpZone().get(position).getRetry());
		holder.txtRefresh.setText(zoneList.getDumpZone().get(position).getRefresh());
		holder.txtAddress.setText(zoneList.getDumpZone().get(position).getAddress());
		holder.txtExchange.setText(zoneList.getDumpZone().get(position).getExchange());
		

		return convertView;
	}

	/**
	 * Holds the ten text views found once when a row is inflated, keyed to the row through its
	 * tag.
	 */
	class ViewHolder {
		TextView txtName;
		TextView txtType;
		TextView txtCName;
		TextView txtPreference;
		TextView txtEmail;
		TextView txtTTL;
		TextView txtRetry;
		TextView txtRefresh;
		TextView txtAddress;
		TextView txtExchange;
	}
	
}

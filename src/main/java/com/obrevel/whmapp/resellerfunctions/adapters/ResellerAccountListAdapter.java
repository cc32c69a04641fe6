/*
 * Backs a list view with one row per entry of a ResellerAccountListModel in the
 * list_reseller_account_listing layout. The model is fixed at construction, and each count, item
 * and row call reads its list directly. A change to that list therefore shows once the list view
 * redraws.
 */
package com.obrevel.whmapp.resellerfunctions.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.model.ResellerAccountListModel;

/**
 * Shows the name of each reseller account of the model.
 */
public class ResellerAccountListAdapter extends BaseAdapter {

	private Context context;
	LayoutInflater mInflater;
	ResellerAccountListModel raccList;

	public ResellerAccountListAdapter(Context context, ResellerAccountListModel raccList) {

		this.context = context;
		this.raccList = raccList;
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return raccList.getList().size();
	}

	@Override
	public Object getItem(int position) {
		// Gives the name string rather than the entry, so click handlers match by name or by
		// position.
		return raccList.getList().get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated once and its TextView is cached in a ViewHolder tag; a reused row
		// just takes that holder back.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_reseller_account_listing,
					null);
			holder = new ViewHolder();

			holder.txtName = (TextView) convertView.findViewById(R.id.txtListResellerAccountName);
			convertView.setTag(holder);
		}

		else {

			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtName.setText((raccList.getList().get(position).getName()));

		return convertView;
	}

	class ViewHolder {

		TextView txtName;
	}

}

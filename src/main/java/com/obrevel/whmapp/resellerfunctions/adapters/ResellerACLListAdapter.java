/*
 * Feeds the names of an ACLlistModel's entries into list rows; count, items and rows all read the
 * model's list at call time, so changes to it show after notifyDataSetChanged.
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
import com.obrevel.whmapp.resellerfunctions.model.ACLlistModel;

public class ResellerACLListAdapter extends BaseAdapter {

	private Context context;
	LayoutInflater mInflater;
	ACLlistModel aclListModel;

	public ResellerACLListAdapter(Context context, ACLlistModel aclListModel) {

		this.context = context;
		this.aclListModel = aclListModel;
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return aclListModel.getAclReader().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry's name string rather than the entry itself.
		return aclListModel.getAclReader().get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		// Row position doubles as the id.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// New rows are inflated without a parent and keep their ViewHolder in the tag, so recycled
		// rows skip the findViewById lookups.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_reseller_acl_listing,
					null);
			holder = new ViewHolder();

			holder.txtName = (TextView) convertView.findViewById(R.id.txtListResellerACLName);
			convertView.setTag(holder);
		}

		else {

			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtName.setText((aclListModel.getAclReader().get(position).getName()));

		return convertView;
	}

	class ViewHolder {

		TextView txtName;
	}

}

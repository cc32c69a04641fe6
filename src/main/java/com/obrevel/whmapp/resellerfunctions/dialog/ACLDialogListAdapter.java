/*
 * Shows the names of an ACLlistModel's entries in dialog rows, with updateAdapter swapping in
 * another model such as a filtered copy. Count, items and rows read whichever model is current,
 * reusing each row's ViewHolder from its tag.
 */
package com.obrevel.whmapp.resellerfunctions.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.model.ACLlistModel;

public class ACLDialogListAdapter extends BaseAdapter {

	private Context context;
	LayoutInflater mInflater;
	ACLlistModel aclList;

	public ACLDialogListAdapter(Context context, ACLlistModel aclList) {

		this.context = context;
		this.aclList = aclList;
		mInflater = LayoutInflater.from(context);

	}
	
	/**
	 * Only swaps the model; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void updateAdapter(ACLlistModel aclList) {
		this.aclList = aclList;
	}

	@Override
	public int getCount() {
		return aclList.getAclReader().size();
	}

	@Override
	public Object getItem(int position) {
		return aclList.getAclReader().get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_dialog_user_listing,
					null);
			holder = new ViewHolder();

			holder.txtName = (TextView) convertView.findViewById(R.id.txtListDialogUserName);
			convertView.setTag(holder);
		}

		else {

			holder = (ViewHolder) convertView.getTag();
		}

		// position indexes the current model, which may be a filtered subset of the full list.
		holder.txtName.setText((aclList.getAclReader().get(position).getName()));

		return convertView;
	}

	class ViewHolder {

		TextView txtName;
	}

}

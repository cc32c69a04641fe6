/*
 * Lists the IPs of a ResellerIPListModel with a checkbox per row, and each checkbox click writes
 * into the matching entry's selected flag, so the model rather than the views holds the selection.
 * Rows are recycled through a ViewHolder, so every bind resets the checkbox and its listener from
 * the model.
 */
package com.obrevel.whmapp.resellerfunctions.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.model.ResellerIPListModel;

public class ResellerIPListAdapter extends BaseAdapter {

	private Context context;
	LayoutInflater mInflater;
	ResellerIPListModel ipList;

	public ResellerIPListAdapter(Context context, ResellerIPListModel ipList) {

		this.context = context;
		this.ipList = ipList;
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return ipList.getIplist().size();
	}

	@Override
	public Object getItem(int position) {
		return ipList.getIplist().get(position).getIP();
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

			convertView = mInflater.inflate(R.layout.list_reseller_ip_listing,
					null);
			holder = new ViewHolder();

			holder.txtName = (TextView) convertView.findViewById(R.id.txtListResellerIp);
			holder.cb = (CheckBox)convertView.findViewById(R.id.cbListResellerIP);
			
			convertView.setTag(holder);
		}

		else {

			holder = (ViewHolder) convertView.getTag();
		}

		// The checkbox tag holds the row position for the click handler
		holder.cb.setTag(position+"");
        // A recycled checkbox still shows the previous row's state, so it is set from the model on
        // every bind.
        holder.cb.setChecked(ipList.getIplist().get(position).isSelected());
        
        // Replaces any listener left from the row's previous position; the listener takes the row
        // from the checkbox tag, so tag "3" updates entry 3.
        holder.cb.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {
                  int x=Integer.parseInt(v.getTag().toString());
                  // By the time onClick runs the click has already toggled the box, so isChecked
                  // gives the new state to store.
                  ipList.getIplist().get(x).setSelected(holder.cb.isChecked());
             }
        });
		holder.txtName.setText((ipList.getIplist().get(position).getIP()));

		return convertView;
	}

	class ViewHolder {

		TextView txtName;
		CheckBox cb;
		
	}

}

package com.obrevel.whmapp.serveradmin.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.serveradmin.model.IPList;
import com.obrevel.whmapp.serveradmin.model.ServerIPListModel;

public class ServerAdminIPAdapter extends BaseAdapter {
	private Context context;
	LayoutInflater mInflater;
	ServerIPListModel ipList;

	public ServerAdminIPAdapter(Context context,ServerIPListModel list) {
		this.context = context;
		ipList = list;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return ipList.getIpList().size();
	}

	public Object getItem(int position) {
		// Returns the IP string of the entry rather than the IPList object.
		return ipList.getIpList().get(position).getIP();
	}

	public long getItemId(int position) {
		return position;
	}

	

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none is free for reuse. Later binds only replace its text.
		if (convertView == null) {
			convertView =  mInflater.inflate(R.layout.list_ip_listing, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtListIP);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		holder.txtName.setText(ipList.getIpList().get(position).getIP());

			
		return convertView;
	}

	class ViewHolder {
		TextView txtName;
	
	}
}

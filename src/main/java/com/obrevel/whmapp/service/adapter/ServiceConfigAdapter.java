/*
 * Binds each service in a ServiceStatusListModel to a row showing its name, plus Yes or No for
 * enabled and for monitored. Views are inflated once per row and then recycled through a
 * ViewHolder kept in the view's tag. The list is read from the model on every call, so the adapter
 * reflects the model's current contents.
 */
package com.obrevel.whmapp.service.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.service.model.ServiceStatus;
import com.obrevel.whmapp.service.model.ServiceStatusListModel;

public class ServiceConfigAdapter extends BaseAdapter {

	private Context context = null;

	ServiceStatusListModel serviceList;

	public ServiceConfigAdapter(Context c, ServiceStatusListModel serviceList) {
		context = c;
		this.serviceList = serviceList;
		mInflater = LayoutInflater.from(context);
	}

	LayoutInflater mInflater;

	class ViewHolder {
		TextView txtName;
		TextView txtMonitered;
		TextView txtEnabled;

	}

	public int getCount() {
		return serviceList.getServiceStatus().size();
	}

	public Object getItem(int position) {
		// This returns the service name, not the ServiceStatus object, and getItemId is just the
		// position.
		return serviceList.getServiceStatus().get(position).getName();
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a new row inflates the layout and finds its three text views. A recycled row takes
		// them from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.list_service_configure_listing, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView
					.findViewById(R.id.txtListServiceName);
			holder.txtEnabled = (TextView) convertView
					.findViewById(R.id.txtListServiceEnabled);
			holder.txtMonitered = (TextView) convertView
					.findViewById(R.id.txtListServiceMonitered);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row shows getName, whereas RestartServiceAdapter shows getDisplayName.
		holder.txtName.setText(serviceList.getServiceStatus().get(position)
				.getName());
		// Each branch sets the text, so a recycled row never keeps the previous service's Yes or
		// No.
		if (serviceList.getServiceStatus().get(position).isEnabled()) {
			holder.txtEnabled.setText("Yes");
		} else {
			holder.txtEnabled.setText("No");
		}

		if (serviceList.getServiceStatus().get(position).isMonitered()) {
			holder.txtMonitered.setText("Yes");
		} else {
			holder.txtMonitered.setText("No");
		}

		return convertView;
	}

}

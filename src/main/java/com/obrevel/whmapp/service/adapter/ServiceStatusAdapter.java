/*
 * Binds each service in a ServiceStatusListModel to a row with its name, Yes or No for enabled and
 * monitored, and Up or Down for running. ServiceStatusListingActivity builds a new one each time
 * it parses a response and installs it with setAdapter. Views are inflated once per row and
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.obrevel.whmapp.service.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.service.model.ServiceStatus;
import com.obrevel.whmapp.service.model.ServiceStatusListModel;

public class ServiceStatusAdapter extends BaseAdapter {

	private Context context = null;

	ServiceStatusListModel serviceList;

	public ServiceStatusAdapter(Context c, ServiceStatusListModel serviceList) {
		context = c;
		this.serviceList = serviceList;
		mInflater = LayoutInflater.from(context);
	}

	LayoutInflater mInflater;

	class ViewHolder {
		TextView txtName;
		TextView txtMonitered;
		TextView txtEnabled;
		TextView txtRunning;

	}

	public int getCount() {
		// An empty model gives zero rows, which the listing fragment turns into its empty-state
		// text.
		return serviceList.getServiceStatus().size();
	}

	public Object getItem(int position) {
		return serviceList.getServiceStatus().get(position).getName();
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a new row inflates the layout and finds its four text views. A recycled row takes
		// them from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_service_status_listing, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView
					.findViewById(R.id.txtListServiceName);
			holder.txtEnabled = (TextView) convertView
					.findViewById(R.id.txtListServiceEnabled);
			holder.txtMonitered = (TextView) convertView
					.findViewById(R.id.txtListServiceMonitered);
			holder.txtRunning = (TextView) convertView
					.findViewById(R.id.txtListServiceRunning);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtName.setText(serviceList.getServiceStatus().get(position)
				.getName());
		if (serviceList.getServiceStatus().get(position).isEnabled()) {
			holder.txtEnabled.setText("Yes");
		} else {
			holder.txtEnabled.setText("No");
		}

		// Each branch sets both the text and the colour, because setting only the text would let a
		// recycled row keep the colour of the service it showed before. For example, a row that
		// showed a running service and is reused for a stopped one gets Down with the second
		// colour.
		if (serviceList.getServiceStatus().get(position).isRunning()) {

			holder.txtRunning.setText("Up");
			holder.txtRunning.setTextColor(Color.parseColor("#0ED62C"));
		} else {
			holder.txtRunning.setText("Down");
			holder.txtRunning.setTextColor(Color.parseColor("#E23510"));
		}

		// Monitored is set in both branches for the same reuse reason as enabled.
		if (serviceList.getServiceStatus().get(position).isMonitered()) {
			holder.txtMonitered.setText("Yes");
		} else {
			holder.txtMonitered.setText("No");
		}

		return convertView;

	}

}

/*
 * Binds each service in a ServiceStatusListModel to a row showing its display name and a restart
 * button. Pressing the button calls restartService on the RestartServiceListingActivity given to
 * the constructor, passing that service's name and display name. Rows are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.obrevel.whmapp.service.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.service.RestartServiceListingActivity;
import com.obrevel.whmapp.service.model.ServiceStatus;
import com.obrevel.whmapp.service.model.ServiceStatusListModel;

public class RestartServiceAdapter extends BaseAdapter {

	private Context context = null;

	ServiceStatusListModel serviceList;

	public RestartServiceAdapter(Context c, ServiceStatusListModel serviceList,
			RestartServiceListingActivity s) {
		context = c;
		this.serviceList = serviceList;
		serviceActivity = s;
		mInflater = LayoutInflater.from(context);
	}

	LayoutInflater mInflater;

	class ViewHolder {
		TextView txtName;
		Button btnRestart;
	}

	public int getCount() {
		// The count and the rows read the model's list on every call, so changes to that list show
		// after notifyDataSetChanged.
		return serviceList.getServiceStatus().size();
	}

	public Object getItem(int position) {
		// This returns the service's name string, not the ServiceStatus object. Item ids are
		// simply positions.
		return serviceList.getServiceStatus().get(position).getName();
	}

	public long getItemId(int position) {
		return position;
	}

	RestartServiceListingActivity serviceActivity;

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a new row inflates the layout and looks up its views. A recycled row reuses the
		// holder kept in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.list_restart_service_listing, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView
					.findViewById(R.id.txtListServiceName);
			holder.btnRestart = (Button) convertView
					.findViewById(R.id.btnRestartService);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtName.setText(serviceList.getServiceStatus().get(position)
				.getDisplayName());

		// The tag is set on every bind, so a recycled row's button refers to the service now at
		// this position. The listener reads the service from the tag, not from the position
		// captured at bind time.
		holder.btnRestart.setTag(serviceList.getServiceStatus().get(position));
		holder.btnRestart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ServiceStatus ss = (ServiceStatus) v.getTag();
				serviceActivity.restartService(ss.getName(),
						ss.getDisplayName());

			}
		});

		return convertView;

	}

}

/*
 * Supplies a list view with one row per partition held in a ReportDiskUsageList, filling seven
 * text fields from the matching ReportDiskUsage. The adapter keeps the list object, not its
 * vector, and calls getDiskusage() on every count and bind. A later parse on the same object,
 * which swaps in a new vector, is therefore picked up once the list view is told to refresh
 * through notifyDataSetChanged. Row views are recycled, with their looked-up fields cached in a
 * ViewHolder stored as each view's tag.
 */
package com.obrevel.whmapp.reports.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.reports.model.ReportDiskUsage;
import com.obrevel.whmapp.reports.model.ReportDiskUsageList;

public class ReportDiskUsageAdapter extends BaseAdapter{
	LayoutInflater mInflater; 
	private Context context;
	ReportDiskUsageList diskList;
	public ReportDiskUsageAdapter(Context context, ReportDiskUsageList diskList) {
		this.context =context;
		this.diskList = diskList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count follows the current vector's size, so an empty or failed parse gives zero
		// rows.
		return diskList.getDiskusage().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns only the partition's disk value, not the ReportDiskUsage object.
		return diskList.getDiskusage().get(position).getDisk();
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row to reuse. The layout is inflated and
		// the seven fields are looked up once, then cached in the tag, so later scrolling skips
		// findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_report_disk_usage_listing, null); 
			holder = new ViewHolder();

			holder.txtavailable = (TextView) convertView.findViewById(R.id.txtListReportDiskUsageAvailable);
			holder.txtdisk = (TextView) convertView.findViewById(R.id.txtListReportDiskUsageDisk);
			holder.txtfileSysem = (TextView) convertView.findViewById(R.id.txtListReportDiskUsageFileSystem);
			holder.txtmount = (TextView) convertView.findViewById(R.id.txtListReportDiskUsageMount);
			holder.txtpercent = (TextView) convertView.findViewById(R.id.txtListReportDiskUsagePercent);
			holder.txttotal = (TextView) convertView.findViewById(R.id.txtListReportDiskUsageTotal);
			holder.txtused = (TextView) convertView.findViewById(R.id.txtListReportDiskUsageUsed);
			convertView.setTag(holder); 

		} else {
			// A recycled view already carries the ViewHolder set in the inflate branch.
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each bind, because a recycled row still shows the text of
		// whatever partition it displayed before.
		holder.txtavailable.setText(diskList.getDiskusage().get(position).getAvailable());
		holder.txtdisk.setText(diskList.getDiskusage().get(position).getDisk());
		holder.txtfileSysem.setText(diskList.getDiskusage().get(position).getFileSysem());
		holder.txtmount.setText(diskList.getDiskusage().get(position).getMount());
		holder.txtpercent.setText(diskList.getDiskusage().get(position).getPercent());
		holder.txttotal.setText(diskList.getDiskusage().get(position).getTotal());
		holder.txtused.setText(diskList.getDiskusage().get(position).getUsed());
		return convertView;
	}

	/**
	 * Holds a row's seven TextViews so they are found only when the row is first inflated.
	 */
	class ViewHolder { 
		TextView txtavailable;
		TextView txtdisk;
		TextView txtfileSysem;
		TextView txtmount;
		TextView txtpercent;
		TextView txttotal;
		TextView txtused;

	} 

}

/*
 * Supplies a list view with one row per account held in a ReportShowBandwidthList, filling seven
 * text fields from the matching ReportShowBandwidth. The list object is kept and getShowBW() is
 * read on every count and bind, so a reparse that replaces the vector is picked up when the list
 * view next refreshes. Row views are recycled, with their field references cached in a ViewHolder
 * stored as the view's tag.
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
import com.obrevel.whmapp.reports.model.ReportShowBandwidth;
import com.obrevel.whmapp.reports.model.ReportShowBandwidthList;

public class ReportShowBandwidthAdapter extends BaseAdapter{
	LayoutInflater mInflater; 
	private Context context;
	ReportShowBandwidthList list;
	public ReportShowBandwidthAdapter(Context context, ReportShowBandwidthList list) {
		this.context =context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count is the current vector's size, so it is zero after an empty or failed
		// parse.
		return list.getShowBW().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the account's username string rather than the ReportShowBandwidth object.
		return list.getShowBW().get(position).getUsername();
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
			// No recycled view is available here, so the row layout is inflated and its seven
			// fields are looked up once and stored in the tag.
			convertView = mInflater.inflate(R.layout.list_report_showbw_listing, null); 
			holder = new ViewHolder();
			holder.txtbandwidthlimit = (TextView) convertView.findViewById(R.id.txtListReportBandwidthLimit);
			holder.txtdeleted = (TextView) convertView.findViewById(R.id.txtListReportDeleted);
			holder.txtmonthyear = (TextView) convertView.findViewById(R.id.txtListReportMonthYear);
			holder.txtowner = (TextView) convertView.findViewById(R.id.txtListReportOwner);
			holder.txtpercent = (TextView) convertView.findViewById(R.id.txtListReportPercent);
			holder.txttotalUsage = (TextView) convertView.findViewById(R.id.txtListReportTotalUsage);
			holder.txtusername = (TextView) convertView.findViewById(R.id.txtListReportUsername);
			convertView.setTag(holder); 

		} else {
			// A reused row already holds its ViewHolder from the inflate branch.
			holder = (ViewHolder) convertView.getTag();
		}
		// All seven fields are set on every bind, so a recycled row shows no text left over from a
		// previous account.
		holder.txtbandwidthlimit.setText(list.getShowBW().get(position).getBandwidthlimit());
		holder.txtdeleted.setText(list.getShowBW().get(position).getDeleted());
		holder.txtmonthyear.setText(list.getShowBW().get(position).getMonthyear());
		holder.txtowner.setText(list.getShowBW().get(position).getOwner());
		holder.txtpercent.setText(list.getShowBW().get(position).getPercent());
		holder.txttotalUsage.setText(list.getShowBW().get(position).getTotalUsage());
		holder.txtusername.setText(list.getShowBW().get(position).getUsername());
		return convertView;
	}

	/**
	 * Caches a row's TextViews to avoid repeated findViewById calls on reused rows.
	 */
	class ViewHolder { 
		TextView txtbandwidthlimit;
		TextView txtdeleted;
		TextView txtmonthyear;
		TextView txtowner;
		TextView txtpercent;
		TextView txttotalUsage;
		TextView txtusername;

	} 

}

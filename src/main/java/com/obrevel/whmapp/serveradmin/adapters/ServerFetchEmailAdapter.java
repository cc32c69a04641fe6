/*
 * Shows queued mail records from a FetchEmailList, one row per record, with six text fields: size,
 * sender, message id, frozen flag, time and recipients. It shows the strings exactly as
 * FetchEmailList.parse formatted them, so a size reads like "1.5 KB" and recipients sit on
 * separate lines. SetList swaps the backing list. Every count and bind reads from whichever list
 * is set at that moment.
 */
package com.obrevel.whmapp.serveradmin.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.serveradmin.model.FetchEmailItem;
import com.obrevel.whmapp.serveradmin.model.FetchEmailList;

public class ServerFetchEmailAdapter extends BaseAdapter {
	private Context context;
	LayoutInflater mInflater;
	FetchEmailList List;
	
	
	public ServerFetchEmailAdapter(Context context,FetchEmailList list) {
		this.context = context;
		this.List = list;
		mInflater = LayoutInflater.from(context);
	}
	/**
	 * Replaces the list reference only. It does not call notifyDataSetChanged, so the caller must
	 * do that for the rows to refresh.
	 */
	public void SetList(FetchEmailList list)
	{
		this.List=list;
	}
	public int getCount() {
		return List.getEmailList().size();
	}

	public Object getItem(int position) {
		// Returns the record's user string, not the whole item.
		return List.getEmailList().get(position).getUser();
	}

	public long getItemId(int position) {
		return position;
	}

	

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Each of the six views is looked up once, when the row is inflated. A reused row gets
			// them back from its holder tag.
			convertView =  mInflater.inflate(R.layout.list_server_fetch_email_listing, null);
			holder = new ViewHolder();
			holder.txtsize = (TextView) convertView.findViewById(R.id.txtListServerEmailSize);
			holder.txtsender = (TextView) convertView.findViewById(R.id.txtListServerEmailSender);
			holder.txtmsgid = (TextView) convertView.findViewById(R.id.txtListServerEmailMessageID);
			holder.txtfrozen = (TextView) convertView.findViewById(R.id.txtListServerEmailFrozen);
			holder.txttime = (TextView) convertView.findViewById(R.id.txtListServerEmailTime);
			holder.txtrecipient = (TextView) convertView.findViewById(R.id.txtListServerEmailRecipients);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		// All six fields come from the same position, so a reused row shows nothing left over from
		// its previous record.
		holder.txtsize.setText(List.getEmailList().get(position).getSize());
		holder.txtsender.setText(List.getEmailList().get(position).getSender());
		holder.txtmsgid.setText(List.getEmailList().get(position).getMsgid());
		holder.txtfrozen.setText(List.getEmailList().get(position).getFrozen());
		holder.txttime.setText(List.getEmailList().get(position).getTime());
		holder.txtrecipient.setText(List.getEmailList().get(position).getRecipient());


		return convertView;
	}

	class ViewHolder {
		TextView txtsize,txtsender,txtmsgid,txtfrozen,txttime,txtrecipient;
		
	}
}

/*
 * Adapts the shared Vector of ServerListModel to list rows that show each account's name and a
 * "WHM Version" line. Root accounts and other accounts get different text styles. Inflated rows
 * are reused through a ViewHolder stored in each view's tag. getItem returns the display name and
 * getItemId the position.
 */
package com.obrevel.whmapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

public class ServerListAdapter extends BaseAdapter
{
	private Context		context;
	Vector<ServerListModel> serverList;
	LayoutInflater mInflater;

	public ServerListAdapter(Context context, Vector<ServerListModel> serverList) 
	{
		this.context = context;
		// Keeps the caller's Vector itself, so changes to it appear once notifyDataSetChanged is
		// called.
		this.serverList = serverList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() 
	{
		return serverList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the display name string, not the model.
		return serverList.get(position).getName();
	}

	@Override
	public long getItemId(int position)
	{		
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated and its views are cached in a ViewHolder only when no recycled
		// view is offered. Otherwise the cached holder is reused.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.list_server_listing, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtListAccountName);
			holder.txtVersion = (TextView) convertView.findViewById(R.id.txtServerListVersionNo);
			holder.img = (ImageView) convertView.findViewById(R.id.imgListServer);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The style is set on every call because a recycled row may still carry the other style.
		if(serverList.get(position).getUsername().equals("root"))
		{
			holder.txtVersion.setTextAppearance(context, R.style.Server_list_sub_item_root);
		}
		else
		{
			holder.txtVersion.setTextAppearance(context, R.style.Server_list_sub_item_server);
		}
		holder.txtName.setText(serverList.get(position).getName());
		holder.txtVersion.setText("WHM Version " + serverList.get(position).getVersion());
		return convertView;
	}

	class ViewHolder 
	{
		TextView txtName;
		TextView txtVersion;
		ImageView img;
	}
}

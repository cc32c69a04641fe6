/*
 * Backs a list view with one row per backup entry, reading the count and each row's text live from
 * the shared BackupUserListingModel's backup vector. Recycled rows keep their text view in a
 * tag-held holder.
 */
package com.obrevel.whmapp.backuprestore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.backuprestore.model.BackupUser;
import com.obrevel.whmapp.backuprestore.model.BackupUserListingModel;

public class BackupListAdapter extends BaseAdapter
{
	private Context context;
	LayoutInflater mInflater;
	BackupUserListingModel accList;

	public BackupListAdapter(Context context, BackupUserListingModel accList)
	{
		this.context = context;
		this.accList = accList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return accList.getBackup().size();
	}

	@Override
	public Object getItem(int position)
	{
		return accList.getBackup().get(position).getUsername();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			// A null convertView means no recycled row exists, so the row is inflated once and its
			// text view is cached in the tag, letting later binds skip findViewById.
			convertView = mInflater.inflate(R.layout.list_account_listing, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtListAccountName);

			convertView.setTag(holder);

		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Row text joins username and date, e.g. username "alice" with date "D" shows as "alice
		// (D)".
		holder.txtName.setText(accList.getBackup().get(position).getUsername() + " (" + accList.getBackup().get(position).getDate() + ")");
		return convertView;

	}

	class ViewHolder
	{
		TextView txtName;
	}

	public void updateAdapter(BackupUserListingModel accountlistingmodel)
	{

		// Only swaps the model reference; nothing here tells the list to redraw.
		this.accList = accountlistingmodel;

	}
}

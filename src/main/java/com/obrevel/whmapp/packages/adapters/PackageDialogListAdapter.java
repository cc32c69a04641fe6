/*
 * Adapts a PackageListingModel for a dialog list. Each row shows a package's full name, getItem
 * returns its short name and the item id is the row position. updateAdapter swaps in another model
 * without refreshing, so callers must call notifyDataSetChanged afterwards. The model's package
 * list must be non-null, because the count and the rows read it directly.
 */
package com.obrevel.whmapp.packages.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.packages.model.PackageListingModel;

public class PackageDialogListAdapter extends BaseAdapter {

	private Context context;
	PackageListingModel pkgList;
	LayoutInflater mInflater;
	
	public PackageDialogListAdapter(Context context,PackageListingModel pkgList)
	{
		this.context = context;
		
		this.pkgList = pkgList;
	
		mInflater = LayoutInflater.from(context);
	}
	
	public void updateAdapter(PackageListingModel pklst)
	{
		
		this.pkgList = pklst;
		
	}
	
	@Override
	public int getCount() {
		return pkgList.getPkg().size();
	}

	@Override
	public Object getItem(int position) {
		return pkgList.getPkg().get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_dialog_package_listing,
					null);
			holder = new ViewHolder();

			holder.txtName = (TextView) convertView.findViewById(R.id.txtListPackageName);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		holder.txtName.setText(pkgList.getPkg().get(position).getFullName());
		
		return convertView;
	}
	
	class ViewHolder {
		TextView txtName;
	}
}

/*
 * Adapts a PackageFeatureListingModel for a list, one row per feature showing its name. getItem
 * returns the same name and the item id is the row position. The model is fixed at construction,
 * and its list must be non-null because the count and the rows read it directly.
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
import com.obrevel.whmapp.packages.model.PackageFeatureListingModel;

public class PackageFeatureListAdapter extends BaseAdapter {

	private Context context;
	PackageFeatureListingModel pkgList;
	LayoutInflater mInflater;
	
	public PackageFeatureListAdapter(Context context,PackageFeatureListingModel pkgList)
	{
		this.context = context;
		
		this.pkgList = pkgList;
	
		mInflater = LayoutInflater.from(context);
		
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
		// A null convertView means a new row: it is inflated once and its TextView is cached in a
		// ViewHolder on the tag, so recycled rows skip the lookup.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_package_feature_listing,
					null);
			holder = new ViewHolder();

			holder.txtName = (TextView) convertView.findViewById(R.id.txtListPackageFeatureName);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		holder.txtName.setText(pkgList.getPkg().get(position).getName());
		
		return convertView;
	}
	
	class ViewHolder {
		TextView txtName;
	}
}

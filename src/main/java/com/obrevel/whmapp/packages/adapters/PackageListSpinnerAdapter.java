/*
 * Fills a spinner from a PackageListingModel, showing each package's short name, the same value
 * getItem returns; item ids are row positions. The model is fixed at construction and its list
 * must be non-null. Only getView is overridden, so drop-down rows come from BaseAdapter's
 * getDropDownView, which delegates to getView.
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

public class PackageListSpinnerAdapter extends BaseAdapter {

	private Context context;
	PackageListingModel pkgList;
	LayoutInflater mInflater;
	
	public PackageListSpinnerAdapter(Context context,PackageListingModel pkgList)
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
		// A recycled row reuses the TextView cached in its tag, so only new rows are inflated and
		// looked up.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_package_spinner,
					null);
			
			holder = new ViewHolder();

			holder.txtName = (TextView) convertView.findViewById(R.id.txtListPackageName);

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

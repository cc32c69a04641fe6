/*
 * Adapter that shows one row per string in the name vector. Each row can also show an image taken
 * from a parallel vector of drawable resource IDs. Rows are inflated once and then reused through
 * a ViewHolder kept in the view's tag. The row count follows the name vector, so a non-null
 * imageID must have at least as many entries.
 */
package com.obrevel.whmapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevel.whmapp.R;

import java.util.Vector;

public class CommonFunctionListAdapter extends BaseAdapter {
	private Context context;
	LayoutInflater mInflater;
	Vector<String> name;
	Vector<Integer> imageID;

	public CommonFunctionListAdapter(Context context, Vector<String> name, Vector<Integer> imageID) {
		this.context = context;
		this.name = name;
		this.imageID = imageID;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return name.size();
	}

	@Override
	public Object getItem(int position) {
		return name.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row ID, so IDs are not stable across data changes.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_function, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtListFunctionName);
			// The image view is only looked up and shown when IDs exist; since imageID is fixed
			// per adapter, recycled rows always match.
			if (imageID != null) {
				holder.img = (ImageView) convertView.findViewById(R.id.imgListFunctionImg);
				holder.img.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtName.setText(name.get(position));
		if (imageID != null)
			holder.img.setImageResource(imageID.get(position));

		return convertView;
	}

	class ViewHolder {
		TextView txtName;
		ImageView img;
	}
}

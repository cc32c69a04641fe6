/*
 * Binds the process entries of a BackgroundProcessListModel to list rows, each showing a process
 * name and a checkbox. Each row is inflated once and then reused, with a ViewHolder stored as the
 * view's tag. A checkbox click writes its state straight back into the matching model entry, so
 * the model holds the selection. Each call to getView sets the checkbox again from the model, so a
 * reused row never shows a stale tick.
 */
package com.obrevel.whmapp.serveradmin.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.serveradmin.model.BackgroundProcessListModel;

public class BackgroundProcessListAdapter extends BaseAdapter {
	private Context 	context;
	LayoutInflater mInflater;
	BackgroundProcessListModel processList;


	public BackgroundProcessListAdapter(Context context,BackgroundProcessListModel list) {
		this.context = context;
		this.processList= list;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return processList.getProcesslist().size();
	}

	public Object getItem(int position) {
		// Returns the process name string, not the BackgroundProcess object.
		return processList.getProcesslist().get(position).getName();
	}

	public long getItemId(int position) {
		return position;
	}



	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse, so the layout is inflated and its
		// views are looked up once; a reused row gets them back from its tag.
		if (convertView == null) {
			convertView =  mInflater.inflate(R.layout.list_background_process_listing, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtListBackgroundProcess);
			holder.cb =(CheckBox) convertView.findViewById(R.id.cbListBackgroundProcess);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		 final ViewHolder clickHolder=holder;
		// The checkbox tag carries the row position for the click handler
		holder.cb.setTag(position+"");
		// setChecked does not fire an OnClickListener, so this rebind never writes back to the
		// model.
		holder.cb.setChecked(processList.getProcesslist().get(position).isSelected());
		holder.cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is read from the tag set just above. The tag changes on every bind,
				// so a reused checkbox reports the row it now shows.
				int pos=Integer.parseInt(v.getTag().toString());
			
				processList.getProcesslist().get(pos).setSelected(clickHolder.cb.isChecked());
			}
		});
		holder.txtName.setText(processList.getProcesslist().get(position).getName());
	
		return convertView;
	}

	class ViewHolder {
		TextView txtName;
		CheckBox   cb;
	}
}

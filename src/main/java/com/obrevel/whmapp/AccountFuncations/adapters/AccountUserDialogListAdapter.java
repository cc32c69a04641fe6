/*
 * Feeds a list view one row per entry of a ResellerAccountListModel, showing each entry's name in
 * the list_dialog_user_listing layout. getCount, getItem and getView all read the model's list
 * afresh on each call, so the model held at that moment decides every row. updateAdapter only
 * swaps the model and does not notify the list view, so the caller must trigger a redraw for the
 * new rows to appear.
 */
package com.obrevel.whmapp.AccountFuncations.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.resellerfunctions.model.ResellerAccountListModel;

/**
 * Lists reseller names for the owner dialog; getItem returns the name.
 */
public class AccountUserDialogListAdapter extends BaseAdapter{

	private Context context;
	ResellerAccountListModel resellerList;
	LayoutInflater mInflater;

	public AccountUserDialogListAdapter(Context context, ResellerAccountListModel resellerList) {
		this.context = context;
		this.resellerList = resellerList;

		// The inflater is made once here and reused by every getView call.
		mInflater=LayoutInflater.from(context);
	}

	public void updateAdapter(ResellerAccountListModel resellerList){
		this.resellerList=resellerList;
	}

	@Override
	public int getCount() {

		return resellerList.getList().size();

	}

	@Override
	public Object getItem(int position) {
		return resellerList.getList().get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift whenever the model is replaced.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A recycled row already carries its ViewHolder as its tag, so only a new row is inflated
		// and searched with findViewById.
		if(convertView==null){

			convertView=mInflater.inflate(R.layout.list_dialog_user_listing, null);
			holder=new ViewHolder();

			holder.txtName=(TextView)convertView.findViewById(R.id.txtListDialogUserName);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}

		holder.txtName.setText(resellerList.getList().get(position).getName());

		return convertView;
	}

	class ViewHolder{

		TextView txtName;
	}

}

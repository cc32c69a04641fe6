/*
 * Feeds a dialog list of accounts from an AccountListingModel, one row per entry in getAcct. Rows
 * are recycled through a ViewHolder stored as the view's tag. Each row shows the domain followed
 * by the user in brackets, but getItem returns only the user name, so code reading getItem gets
 * the account's user rather than the displayed text.
 */
package com.obrevel.whmapp.AccountFuncations.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.AccountFuncations.model.AccountListingModel;
import com.obrevel.whmapp.R;

public class AccountAllUserDialogListAdapter extends BaseAdapter{

	
		private Context context;
		AccountListingModel resellerList;
		LayoutInflater mInflater;

		public AccountAllUserDialogListAdapter(Context context, AccountListingModel accList) {
			this.context = context;
			this.resellerList = accList;

			mInflater=LayoutInflater.from(context);
		}
		
		/**
		 * Swaps the backing model without redrawing; the caller must call notifyDataSetChanged
		 * before the list shows the new entries.
		 */
		public void updateAdapter(AccountListingModel accList){
			this.resellerList=accList;
		}

		@Override
		public int getCount() {

			return resellerList.getAcct().size();

		}

		@Override
		public Object getItem(int position) {
			return resellerList.getAcct().get(position).getUser();
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change whenever the model is replaced.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			

			if(convertView==null){

				convertView=mInflater.inflate(R.layout.list_dialog_user_listing, null);
				holder=new ViewHolder();

				holder.txtName=(TextView)convertView.findViewById(R.id.txtListDialogUserName);
				
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			// For domain example.com and user exmpl, the row reads "example.com (exmpl)".
			holder.txtName.setText(resellerList.getAcct().get(position).getDomain()+" ("+resellerList.getAcct().get(position).getUser()+")");
			
			return convertView;
		}

		class ViewHolder{

			TextView txtName;
		}
	

}

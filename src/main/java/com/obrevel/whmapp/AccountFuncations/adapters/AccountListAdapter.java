/*
 * Backs the main account list with an AccountListingModel: getCount is the size of getAcct.
 * getView recycles rows, caching the name TextView in a ViewHolder tag so findViewById runs only
 * when a row is first inflated. Rows show the domain followed by the user in brackets, while
 * getItem returns only the domain.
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

public class AccountListAdapter extends BaseAdapter{


	private Context context;
	AccountListingModel accList;
	LayoutInflater mInflater;

	public AccountListAdapter(Context context, AccountListingModel accList) {
		this.context = context;
		this.accList = accList;

		mInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		// An empty acct list gives zero rows; the model itself must not be null.
		return accList.getAcct().size();

	}

	@Override
	public Object getItem(int position) {
		return accList.getAcct().get(position).getDomain();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		

		if(convertView==null){

			// Inflated with a null parent, so the layout parameters on the row's root are not
			// applied by the list.
			convertView=mInflater.inflate(R.layout.list_account_listing, null);
			holder=new ViewHolder();

			holder.txtName=(TextView)convertView.findViewById(R.id.txtListAccountName);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.txtName.setText(accList.getAcct().get(position).getDomain()+" ("+accList.getAcct().get(position).getUser()+")");
		
		return convertView;
	}

	//update the adapter
	public void updateAdapter(AccountListingModel newAccListModel){
		// Replaces the model only; callers must follow with notifyDataSetChanged for getCount and
		// getView to use it on screen.
		this.accList=newAccListModel;
	}

	class ViewHolder{

		TextView txtName;
	}

}

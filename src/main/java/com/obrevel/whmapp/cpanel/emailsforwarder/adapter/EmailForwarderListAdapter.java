/*
 * Binds a forwarder model to list rows, one row per entry, each showing a single text line of the
 * form "dest (to) forward". The fragment creates one adapter per loaded list and, while filtering,
 * swaps the model with updateAdapter and then refreshes the list.
 */
package com.obrevel.whmapp.cpanel.emailsforwarder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevel.whmapp.R;
import com.obrevel.whmapp.cpanel.emailsforwarder.model.EmailForwarderListingModel;

public class EmailForwarderListAdapter extends BaseAdapter 
{
    private Context context;
    EmailForwarderListingModel forwarderList;
    LayoutInflater mInflater;
      
    boolean isDomainListing;
    
    public EmailForwarderListAdapter(Context context,EmailForwarderListingModel forwarderList,boolean isDomainListing) {
        this.context = context;
        this.forwarderList = forwarderList;
        
        mInflater = LayoutInflater.from(context);
        
        this.isDomainListing=isDomainListing;
    }
 
    @Override
    public int getCount() {
        return forwarderList.getEmailAcct().size();
    }
 
    @Override
    public Object getItem(int index) {
        // Returns the entry's destination string rather than the entry itself, indexed into the
        // current model.
        return forwarderList.getEmailAcct().get(index).getDest();
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @SuppressLint("NewApi")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder viewhold;
    	
    	// Rows are recycled: a row is inflated and its TextView cached in a ViewHolder tag only
    	// when no reusable view is given.
    	if(convertView==null)
    	{
    		convertView=mInflater.inflate(R.layout.list_account_listing, null);
    		viewhold=new ViewHolder();
    		viewhold.txtName=(TextView)convertView.findViewById(R.id.txtListAccountName);
    		convertView.setTag(viewhold);
    	}
    	else
    		viewhold=(ViewHolder)convertView.getTag();
    	
    	
    	// Domain listings show the plain dest and forward values, while email listings use the
    	// html_ variants of the same fields.
    	if(isDomainListing)
    		viewhold.txtName.setText(forwarderList.getEmailAcct().get(position).getDest()
    				+" (to) "
    				+forwarderList.getEmailAcct().get(position).getForward());
    	else
    		viewhold.txtName.setText(forwarderList.getEmailAcct().get(position).getHtml_dest()
    				+" (to) "
    				+forwarderList.getEmailAcct().get(position).getHtml_forward());
    	
        return convertView;
    }
 
    class ViewHolder
    {
    	TextView txtName;
    	
    }
 
    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void updateAdapter(EmailForwarderListingModel accountlistingmodel)
    {
    	forwarderList=accountlistingmodel;
    }
}

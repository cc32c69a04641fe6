/*
 * Holds parked-domain records parsed from a cPanel JSON reply and orders them by domain. parse
 * rebuilds the vector from scratch: it reads cpanelresult.data as a JSON array and copies five
 * string fields from each entry. compare lets callers sort that vector by domain, ignoring case.
 */
package com.obrevel.whmapp.cpanel.parkdomain.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkDomainListingModel implements Comparator<ParkDomain>{
	
	String status = "";
	Vector<ParkDomain> parkDomain = new Vector<ParkDomain>();
	
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public Vector<ParkDomain> getAcct() {
		return parkDomain;
	}
	
	public void setAcct(Vector<ParkDomain> parkDomain) {
		this.parkDomain = parkDomain;
	}
	
	public void parse(String resp){
		try{
			// The vector is replaced before parsing starts. A failed parse therefore leaves only
			// the entries added before the error, possibly none, and the earlier list is not kept.
			parkDomain = new Vector<ParkDomain>();
			ParkDomain temp;			
			JSONObject jobj = new JSONObject(resp);	
			
			JSONArray jArray = new JSONArray(jobj.getJSONObject("cpanelresult").getString("data"));
			
			for(int i=0; i<jArray.length(); i++){
				temp = new ParkDomain();
				temp.setDomain(jArray.getJSONObject(i).getString("domain"));
				temp.setBasedir(jArray.getJSONObject(i).getString("basedir"));
				temp.setDir(jArray.getJSONObject(i).getString("dir"));
				temp.setReldir(jArray.getJSONObject(i).getString("reldir"));
				temp.setStatus(jArray.getJSONObject(i).getString("status"));
				// Entries keep the order of the server's array; no sorting happens here.
				parkDomain.add(temp);
			}	
		}catch(Exception ee)
		{
			Logger.debugE(""+ee.getMessage().toString());
		}
		
	}

	@Override
	public int compare(ParkDomain lhs, ParkDomain rhs) {
		// Case is ignored, so "b.com" sorts after "A.com" and "a.com" ties with "A.com".
		return lhs.getDomain().compareToIgnoreCase(rhs.getDomain());
	}

}

/*
 * Parses a bandwidth JSON response into a vector of Bandwidth records. It also carries summary
 * values for total used, month, year and reseller. parse never fills those four; only their
 * setters do.
 */
package com.obrevel.whmapp.serveradmin.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class BandwidthList {
	Vector<Bandwidth> bandwidth=new Vector<Bandwidth>();
	String Totalused;
	String Month;
	String Year;
	String Reseller;
	
	/**
	 * Every key read inside the loop must be present. A missing key throws, which is caught and
	 * logged, and the vector then keeps the records added before that failure.
	 */
	public void parse(String resp) {
		try {
			// A fresh vector on each call means repeated parses replace the records instead of
			// adding to them.
			bandwidth=new Vector<Bandwidth>();
			JSONObject jobj = new JSONObject(resp);
			// getString on an array value returns its JSON text, which JSONArray then parses
			// again.
			JSONArray jArray = new JSONArray(jobj.getString("acct"));
			for (int i = 0; i < jArray.length(); i++) {
				Bandwidth temp =new Bandwidth();
				temp.setDeleted(jArray.getJSONObject(i).getString("deleted"));
				temp.setLimit(jArray.getJSONObject(i).getString("limit"));
				temp.setMainDoamin(jArray.getJSONObject(i).getString("maindomain"));
				temp.setOwner(jArray.getJSONObject(i).getString("owner"));
				temp.setReseller(jArray.getJSONObject(i).getString("reseller"));
				temp.setTotalBytes(jArray.getJSONObject(i).getString("totalbytes"));
				temp.setUser(jArray.getJSONObject(i).getString("user"));
				bandwidth.add(temp);
			}
			bandwidth.trimToSize();
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}
	}

	public String getYear() {
		return Year;
	}

	public void setYear(String year) {
		Year = year;
	}

	public String getTotalused() {
		return Totalused;
	}

	public void setTotalused(String totalused) {
		Totalused = totalused;
	}

	public String getMonth() {
		return Month;
	}

	public void setMonth(String month) {
		Month = month;
	}

	public String getReseller() {
		return Reseller;
	}

	public void setReseller(String reseller) {
		Reseller = reseller;
	}

	public Vector<Bandwidth> getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(Vector<Bandwidth> bandwidth) {
		this.bandwidth = bandwidth;
	}
	
}

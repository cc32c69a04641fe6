/*
 * Reads three load-average values from the keys "one", "five" and "fifteen" of a JSON object and
 * keeps them as strings.
 */
package com.obrevel.whmapp.serveradmin.model;

import com.obrevel.whmapp.util.Logger;

import org.json.JSONObject;

public class LoadAverageModel {
	String one;
	String five;
	String fifteen;
	
	/**
	 * The keys are read in order. If one is missing, the fields before it are already set and the
	 * rest keep their earlier values.
	 */
	public void parse(String resp) {
		try {
			JSONObject jobj = new JSONObject(resp);
			one=jobj.getString("one");
			five=jobj.getString("five");
			fifteen=jobj.getString("fifteen");
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}
	}

	public String getOne() {
		return one;
	}

	public void setOne(String one) {
		this.one = one;
	}

	public String getFive() {
		return five;
	}

	public void setFive(String five) {
		this.five = five;
	}

	public String getFifteen() {
		return fifteen;
	}

	public void setFifteen(String fifteen) {
		this.fifteen = fifteen;
	}

}

/*
 * Parses a server reply into a list of IP addresses, each with a selection flag, plus a flag
 * telling whether "all" was set.
 */
package com.obrevel.whmapp.resellerfunctions.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResellerIPListModel {
	public class IPList {
		String IP;
		boolean isSelected;

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public String getIP() {
			return IP;
		}

		public void setIP(String iP) {
			IP = iP;
		}
	}

	Vector<IPList> iplist = new Vector<IPList>();
	boolean isAll;

	public Vector<IPList> getIplist() {
		return iplist;
	}

	public void setIplist(Vector<IPList> iplist) {
		this.iplist = iplist;
	}

	/**
	 * Each IP starts unselected, and isAll becomes true only when "all" is the text "1". IPs are
	 * appended before "all" is read, so a reply missing "all" still adds them, leaves isAll
	 * unchanged and logs the error.
	 */
	public void parse(String resp) {
		try {
			IPList temp;
			JSONObject jobj = new JSONObject(resp);
			JSONArray jArray = new JSONArray(jobj.getString("ip"));
			for (int i = 0; i < jArray.length(); i++) {
				temp = new IPList();
				temp.setIP(jArray.getString(i));
				temp.setSelected(false);
				iplist.add(temp);
			}
			if (jobj.getString("all").equals("1"))
				isAll = true;
			else
				isAll = false;
			iplist.trimToSize();
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}
	}

	public boolean isAll() {
		return isAll;
	}

	public void setAll(boolean isAll) {
		this.isAll = isAll;
	}
}

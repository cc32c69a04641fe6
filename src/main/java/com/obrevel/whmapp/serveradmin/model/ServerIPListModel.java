/*
 * Parses the "result" array of a JSON response into IPList entries, and can then narrow them down
 * to free addresses. ServerAdminIPAdapter shows whichever vector getIpList returns.
 */
package com.obrevel.whmapp.serveradmin.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerIPListModel {
	Vector<IPList> ipList=new Vector<IPList>();
	
public void parse(String resp) {
		try {
		   // Starts a new vector, so repeated parses replace the entries instead of adding to
		   // them.
		   ipList=new Vector<IPList>();
		  JSONObject jobj = new JSONObject(resp);
		  JSONArray jArray = new JSONArray(jobj.getString("result"));
		  for (int i = 0; i < jArray.length(); i++) {
		   IPList temp =new IPList();
		  temp.setUsed( jArray.getJSONObject(i).getString("used"));
			temp.setIP(jArray.getJSONObject(i).getString("ip"));
			temp.setRemovable( jArray.getJSONObject(i).getString("removable"));
			temp.setActive( jArray.getJSONObject(i).getString("active"));
			temp.setIF( jArray.getJSONObject(i).getString("if"));
			temp.setMainAddr(jArray.getJSONObject(i).getString("mainaddr"));
			// "configured" is the only optional key. Every other key must be present or the parse
			// stops.
			if(jArray.getJSONObject(i).has("configured"))
				temp.setConfigured(jArray.getJSONObject(i).getString("configured"));
			else
				temp.setConfigured("");
		 ipList.add(temp);
		 }
		 
		 ipList.trimToSize();
		 } catch (Exception e) {
		  Logger.debugE("" + e.getMessage().toString());
		 }
		}

// Keeps only IPs that are neither the main address nor in use
public void removeUsedIP()
{
	// Builds a new vector and then swaps the reference. A caller still holding the old vector from
	// getIpList keeps seeing the full list.
	Vector<IPList> tempipList=new Vector<IPList>();
	for (int i = 0; i < ipList.size(); i++) 
	{
		// The values are compared as strings: an entry is kept only when both are exactly "0", so
		// "1" or any other value drops it.
		if(ipList.get(i).getMainAddr().equals("0") &&  ipList.get(i).getUsed().equals("0") )
			tempipList.add(ipList.get(i));
	}	
	ipList=tempipList;
}
public Vector<IPList> getIpList() {
	return ipList;
}
public void setIpList(Vector<IPList> ipList) {
	this.ipList = ipList;
}

}

/*
 * Turns a JSON response into a list of ServiceStatus entries and lets callers narrow that list.
 * The response's "service" field holds the service array. Entries whose "installed" flag is "0"
 * are skipped. The three remove methods each filter the current list, so they only make sense
 * after parse has run. Calling parse again rebuilds the list from scratch and drops any earlier
 * filtering.
 */
package com.obrevel.whmapp.service.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceStatusListModel {
	Vector<ServiceStatus> serviceStatus = new Vector<ServiceStatus>();

	public Vector<ServiceStatus> getServiceStatus() {
		return serviceStatus;
	}

	public void setServiceStatus(Vector<ServiceStatus> serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	public void parse(String resp) {
		try {
			serviceStatus = new Vector<ServiceStatus>();
			JSONObject jobj = new JSONObject(resp);
			// The "service" value is read as a string and then parsed again as a JSON array.
			JSONArray jArray = new JSONArray(jobj.getString("service"));
			for (int i = 0; i < jArray.length(); i++) {
				// Flags are compared as strings, so only "1" maps to true; any other value, such
				// as "2", maps to false.
				if (!jArray.getJSONObject(i).getString("installed").equals("0")) {
					ServiceStatus temp = new ServiceStatus();
					temp.setDisplayName(jArray.getJSONObject(i).getString("display_name"));
					temp.setEnabled(jArray.getJSONObject(i).getString("enabled").equals("1"));
					temp.setInstalled(jArray.getJSONObject(i).getString("installed").equals("1"));
					temp.setMonitered(jArray.getJSONObject(i).getString("monitored").equals("1"));
					temp.setName(jArray.getJSONObject(i).getString("name"));
					// "running" is optional; when it is absent, setRunning is not called and the
					// entry keeps its default.
					if (jArray.getJSONObject(i).has("running")) {
						temp.setRunning(jArray.getJSONObject(i).getString("running").equals("1"));
					}
					serviceStatus.add(temp);
				}
			}
			serviceStatus.trimToSize();
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}
	}

	/**
	 * Builds and assigns a new vector, so a vector fetched earlier through getServiceStatus stays
	 * unfiltered.
	 */
	public void removeUnmoniterredService() {
		Vector<ServiceStatus> temp = new Vector<ServiceStatus>();
		for (int i = 0; i < serviceStatus.size(); i++) {
			if (serviceStatus.get(i).isMonitered()) {
				temp.add(serviceStatus.get(i));
			}
		}
		serviceStatus = temp;
	}

	public void removeDisabledService() {
		Vector<ServiceStatus> temp = new Vector<ServiceStatus>();
		for (int i = 0; i < serviceStatus.size(); i++) {
			if (serviceStatus.get(i).isEnabled()) {
				temp.add(serviceStatus.get(i));
			}
		}
		serviceStatus = temp;
	}

	public void removeUnInstalledService() {
		Vector<ServiceStatus> temp = new Vector<ServiceStatus>();
		for (int i = 0; i < serviceStatus.size(); i++) {
			if (serviceStatus.get(i).isInstalled()) {
				temp.add(serviceStatus.get(i));
			}
		}
		serviceStatus = temp;
	}

}

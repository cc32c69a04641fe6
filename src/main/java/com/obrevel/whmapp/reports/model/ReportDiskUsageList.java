/*
 * Turns a JSON reply into ReportDiskUsage entries, one for each element of the partition array
 * found under data. The available, total and used byte counts are rewritten as gigabyte text.
 * Calling parse replaces the held vector, and adapters then read the new one through getDiskusage.
 */
package com.obrevel.whmapp.reports.model;

import com.obrevel.whmapp.util.Logger;

import java.text.DecimalFormat;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportDiskUsageList {
	Vector<ReportDiskUsage> diskusage = new Vector<ReportDiskUsage>();

	public Vector<ReportDiskUsage> getDiskusage() {
		return diskusage;
	}

	public void setDiskusage(Vector<ReportDiskUsage> diskusage) {
		this.diskusage = diskusage;
	}

	public void parse(String resp){
		try {
			double limit = 0.0;
			DecimalFormat df = new DecimalFormat("#.##");       
			// A new vector is created before parsing, so earlier results are dropped even if this
			// reply fails. Entries added before an exception remain in the new vector.
			diskusage = new Vector<ReportDiskUsage>();
			JSONObject jobj =  new JSONObject(resp);
			// The partition value is read as a string and then parsed again as a JSON array.
			JSONArray jArray = new JSONArray(jobj.getJSONObject("data").getString("partition"));
			
			for(int i = 0 ; i < jArray.length(); i++){
				ReportDiskUsage  temp = new ReportDiskUsage();
				temp.setAvailable(jArray.getJSONObject(i).getString("available"));
				temp.setDisk(jArray.getJSONObject(i).getString("disk"));
				temp.setFileSysem(jArray.getJSONObject(i).getString("filesystem"));
				temp.setMount(jArray.getJSONObject(i).getString("mount"));
				temp.setPercent(jArray.getJSONObject(i).getString("percentage"));
				temp.setTotal(jArray.getJSONObject(i).getString("total"));
				temp.setUsed(jArray.getJSONObject(i).getString("used"));
				
				// byte counts are shown in GB
				if(!temp.getAvailable().equals("unlimited")){
					// Any value other than "unlimited" must parse as a number. For example,
					// 1610612736 / 1024 / 1024 / 1024 = 1.5, shown as "1.5 GB". The "#.##" pattern
					// keeps at most two decimals and drops trailing zeros. Non-numeric text throws
					// and ends the loop.
					limit = Double.parseDouble( temp.getAvailable());	
					temp.setAvailable(df.format(limit/1024/1024/1024) + " GB");
				}
				if(!temp.getTotal().equals("unlimited")){
					limit = Double.parseDouble( temp.getTotal());
					temp.setTotal(df.format(limit/1024/1024/1024) + " GB");
				}
				if(!temp.getUsed().equals("unlimited")){
					limit = Double.parseDouble( temp.getUsed());	
					temp.setUsed(df.format(limit/1024/1024/1024) + " GB");
				}

				diskusage.add(temp);
			}
			// Releases spare capacity; this step is skipped when an exception ends parsing early.
			diskusage.trimToSize();
		} catch (Exception e) {
			// A missing key, bad JSON or non-numeric size is logged rather than thrown, so the
			// caller sees only the entries added before the failure.
			Logger.debugE(""+e.getMessage().toString());
		}
	}
}

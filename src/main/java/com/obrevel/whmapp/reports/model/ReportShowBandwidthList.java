/*
 * Turns a JSON bandwidth reply into ReportShowBandwidth entries, one per account in the acct array
 * of the first element of bandwidth. Each entry gets the month-year from that same element and a
 * Yes/No deleted flag. Byte counts are shown as megabytes, and a usage percentage is added when
 * the limit is numeric.
 */
package com.obrevel.whmapp.reports.model;

import com.obrevel.whmapp.util.Logger;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportShowBandwidthList {
	Vector<ReportShowBandwidth>showBW = new Vector<ReportShowBandwidth>();
	String[] month ={"Jan", "Feb", "March", "April", "June", "July",
			"Aug", "Sept", "Oct", "Nov", "Dec"};
	public Vector<ReportShowBandwidth> getShowBW() {
		return showBW;
	}

	public void setShowBW(Vector<ReportShowBandwidth> showBW) {
		this.showBW = showBW;
	}

	public void parse(String resp){
		try {
			// A fresh vector is created up front, so a failed parse leaves only the entries added
			// before the exception.
			showBW = new Vector<ReportShowBandwidth>(); 
			new JSONObject(resp);
			DecimalFormat df = new DecimalFormat("#.##");  
			JSONObject j = new JSONObject(resp);  
			JSONArray arr = new JSONArray(j.getString("bandwidth"));
			// The percent formatter multiplies by 100, keeps up to two fraction digits and follows
			// the default locale.
			NumberFormat percentFormat = NumberFormat.getPercentInstance(); 
			percentFormat.setMaximumFractionDigits(2);
			// Only the first element of the bandwidth array is read; any later elements are not
			// processed.
			JSONArray jArray = new JSONArray(arr.getJSONObject(0).getString("acct"));
			for(int i = 0 ; i < jArray.length(); i++){
				ReportShowBandwidth  temp = new ReportShowBandwidth();
				temp.setBandwidthlimit(jArray.getJSONObject(i).getString("limit"));
				// Any deleted value other than "1" is shown as "No".
				temp.setDeleted(jArray.getJSONObject(i).getString("deleted").equals("1")? "Yes" : "No");
				temp.setMonthyear(arr.getJSONObject(0).getString("month")+"-"+arr.getJSONObject(0).getString("year"));
				temp.setOwner(jArray.getJSONObject(i).getString("owner"));
				temp.setTotalUsage(jArray.getJSONObject(i).getString("totalbytes"));
				temp.setUsername(jArray.getJSONObject(i).getString("user"));
				double limit = 0.0;
				// The percentage is computed from the raw bytes before the setters overwrite them
				// with MB text. For example, a limit of 2097152 and totalbytes of 1048576 give
				// 0.5, shown as "50%", with the limit as "2 MB" and usage as "1 MB".
				if(!temp.getBandwidthlimit().equals("unlimited")){
					limit = Double.parseDouble( temp.getBandwidthlimit());		
					double total = Double.parseDouble(temp.getTotalUsage());
					temp.setPercent( percentFormat.format(total/limit)+"");
					temp.setBandwidthlimit(df.format(limit/1024/1024) + " MB");
					temp.setTotalUsage(df.format(total/1024/1024) + " MB");
				}else{temp.setPercent("NA");
				// For an unlimited account the percent is set to "NA", and the limit keeps its
				// received text; only usage is converted.
				limit = Double.parseDouble( temp.getTotalUsage());		
				temp.setTotalUsage(df.format(limit/1024/1024) + " MB");
				}
				showBW.add(temp);
			}
			showBW.trimToSize();
		} catch (Exception e) {
			// Any parse or number error is logged rather than rethrown, leaving whatever entries
			// were already added.
			Logger.debugE(""+e.getMessage().toString());
		}
	}
}

/*
 * Parses the "versions" array of a JSON response into a vector of LTS entries, each holding a
 * version and an os string.
 */
package com.obrevel.whmapp.serveradmin.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class LongTermSupportModel {
	/**
	 * Stays null until parse has run.
	 */
	Vector<LTS> lts;

	public void parse(String resp) {
		try {
			// A new vector on each call, so earlier results are dropped. If parsing fails midway,
			// the entries added so far are kept.
			lts = new Vector<LongTermSupportModel.LTS>();
			
			JSONObject jobj = new JSONObject(resp);
			JSONArray jArray = new JSONArray(jobj.getString("versions"));
			for (int i = 0; i < jArray.length(); i++) {
				LTS temp = new LTS();
			
				
				temp.setVersion(jArray.getJSONObject(i).getString("version"));
				temp.setOs(jArray.getJSONObject(i).getString("os"));
				
				lts.add(temp);
			}
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}
	}

	/**
	 * This is an inner, non-static class, so each instance needs an enclosing model.
	 */
	public class LTS {
		String version;
		String os;

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getOs() {
			return os;
		}

		public void setOs(String os) {
			this.os = os;
		}

	}
}

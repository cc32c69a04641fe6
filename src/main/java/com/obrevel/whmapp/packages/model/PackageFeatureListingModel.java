/*
 * Turns a JSON response into a Vector of id and name feature pairs. parse replaces pkg with a
 * fresh Vector and reads the "feature" value as an array. It then adds one PKG_Feature per
 * element, in array order. If parsing fails, the error is logged and pkg keeps whatever entries
 * were added before the failure.
 */
package com.obrevel.whmapp.packages.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageFeatureListingModel {

	/**
	 * Stays null until parse or setPkg runs.
	 */
	Vector<PKG_Feature> pkg;

	public Vector<PKG_Feature> getPkg() {
		return pkg;
	}

	public void setPkg(Vector<PKG_Feature> pkg) {
		this.pkg = pkg;
	}
	
	public void parse(String resp){
		try{
			pkg = new Vector<PackageFeatureListingModel.PKG_Feature>();
			JSONObject jobj = new JSONObject(resp);
			// The "feature" value is fetched as a string and then parsed again as a JSON array.
			JSONArray jArray = new JSONArray(jobj.getString("feature"));
			for(int i=0;i<jArray.length();i++){
				PKG_Feature temp = new PKG_Feature();
				temp.setId(jArray.getJSONObject(i).getString("id"));
				temp.setName(jArray.getJSONObject(i).getString("name"));
				pkg.add(temp);
			}
		}catch(Exception e){
			Logger.debugE(""+e.getMessage().toString());
		}
	}
	
	public class PKG_Feature{
		
		String id;
		String Name;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			this.Name = name;
		}
		
	}
	
}

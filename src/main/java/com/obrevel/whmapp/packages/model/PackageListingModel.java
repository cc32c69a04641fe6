/*
 * Builds a list of PKG objects from a JSON response and also acts as a Comparator that orders
 * packages by short name, ignoring case. parse swaps in a new Vector and reads "package" as an
 * array. It copies each element's keys into a PKG and trims the Vector at the end. Each element
 * must carry every key read below. A missing key throws, the exception is logged, and pkg keeps
 * only the packages finished before that element, untrimmed.
 */
package com.obrevel.whmapp.packages.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageListingModel implements Comparator<PKG>{

	/**
	 * Starts empty, so getPkg returns an empty Vector rather than null before any parse.
	 */
	Vector<PKG> pkg = new Vector<PKG>();

	public Vector<PKG> getPkg() {
		return pkg;
	}

	public void setPkg(Vector<PKG> pkg) {
		this.pkg = pkg;
	}
	
	public void parse(String resp){
		try{
			pkg = new Vector<PKG>();
			JSONObject jobj = new JSONObject(resp);
			JSONArray jArray = new JSONArray(jobj.getString("package"));
			for(int i=0;i<jArray.length();i++){
				PKG temp = new PKG();
				temp.setBWLimit(jArray.getJSONObject(i).getString("BWLIMIT"));
				temp.setCGI(jArray.getJSONObject(i).getString("CGI"));
				temp.setCPMOD(jArray.getJSONObject(i).getString("CPMOD"));
				temp.setFeatureList(jArray.getJSONObject(i).getString("FEATURELIST"));
				temp.setFrontPage(jArray.getJSONObject(i).getString("FRONTPAGE"));
				temp.setHASShell(jArray.getJSONObject(i).getString("HASSHELL"));
				temp.setIP(jArray.getJSONObject(i).getString("IP"));
				temp.setLang(jArray.getJSONObject(i).getString("LANG"));
				temp.setMAXAddon(jArray.getJSONObject(i).getString("MAXADDON"));
				temp.setMAXFTP(jArray.getJSONObject(i).getString("MAXFTP"));
				temp.setMaxLST(jArray.getJSONObject(i).getString("MAXLST"));
				temp.setMAXPark(jArray.getJSONObject(i).getString("MAXPARK"));
				temp.setMaxPop(jArray.getJSONObject(i).getString("MAXPOP"));
				temp.setMAXSQL(jArray.getJSONObject(i).getString("MAXSQL"));
				temp.setMAXSUB(jArray.getJSONObject(i).getString("MAXSUB"));
				temp.setFullName(jArray.getJSONObject(i).getString("name"));
				String str = jArray.getJSONObject(i).getString("name");
				// Keeps the text after the first underscore, so "owner_basic" becomes "basic".
				// With no underscore, indexOf gives -1 and the whole name is kept.
				temp.setName(str.substring(str.indexOf("_")+1));
				temp.setQuota(jArray.getJSONObject(i).getString("QUOTA"));
				
				pkg.add(temp);
			}
			// Shrinks the Vector's capacity to its size, and only runs once every element has
			// parsed.
			pkg.trimToSize();
		}catch(Exception e){
			Logger.debugE(""+e.getMessage().toString());
		}
	}

	@Override
	public int compare(PKG lhs, PKG rhs) {
		// Compares short names ignoring case, so "Basic" and "basic" return 0.
		return lhs.getName().compareToIgnoreCase(rhs.getName());
	}
	
	
}

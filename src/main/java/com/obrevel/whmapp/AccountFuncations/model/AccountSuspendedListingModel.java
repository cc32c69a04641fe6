/*
 * Parses a JSON reply whose "account" member is an array of objects into a Vector of Acct entries,
 * copying each object's user and owner.
 */
package com.obrevel.whmapp.AccountFuncations.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the suspended accounts of a listsuspended response, each with its user and owner.
 */
public class AccountSuspendedListingModel {
	Vector<Acct> acct = new Vector<Acct>();

	public Vector<Acct> getAcct() {
		return acct;
	}

	public void parse(String resp) {
		try {
			// The vector is replaced before parsing, so after a failure it holds only the entries
			// read before the error, and the exception is only logged.
			acct = new Vector<Acct>();
			JSONObject jobj = new JSONObject(resp);
			JSONArray jArray = new JSONArray(jobj.getString("account"));
			for (int i = 0; i < jArray.length(); i++) {
				Acct temp = new Acct();
				temp.setUser(jArray.getJSONObject(i).getString("user"));
				temp.setOwner(jArray.getJSONObject(i).getString("owner"));
				acct.add(temp);
			}
			acct.trimToSize();
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage());
		}
	}
}

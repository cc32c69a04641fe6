/*
 * Turns a cPanel JSON reply into a list of email accounts and orders accounts by address. parse
 * replaces the list, reads cpanelresult.data as text and parses that text as a JSON array. From
 * each element it copies the address, user, domain, readable disk use and quota, and the used
 * percentage with a % sign added. compare orders accounts by address, ignoring case.
 */
package com.obrevel.whmapp.cpanel.emails.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmailListingModel implements Comparator<EmailAcct> {

	String status = "";
	Vector<EmailAcct> emailAcct = new Vector<EmailAcct>();

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Vector<EmailAcct> getAcct() {
		return emailAcct;
	}

	public void setAcct(Vector<EmailAcct> emailAcct) {
		this.emailAcct = emailAcct;
	}

	public void parse(String resp) {
		try {
			// The list is replaced before parsing, so a bad reply leaves only the accounts read
			// before the failure; the exception message is logged and nothing is thrown.
			emailAcct = new Vector<EmailAcct>();
			JSONObject jobj = new JSONObject(resp);
			JSONArray jArray = new JSONArray(jobj.getJSONObject(
					"cpanelresult").getString("data"));
			for (int i = 0; i < jArray.length(); i++) {
				EmailAcct temp = new EmailAcct();
				temp.setDiskused(jArray.getJSONObject(i).getString(
						"humandiskused"));
				temp.setEmail(jArray.getJSONObject(i).getString("email"));
				temp.setDiskquota(jArray.getJSONObject(i).getString(
						"humandiskquota"));
				temp.setUser(jArray.getJSONObject(i).getString("user"));
				temp.setDomain(jArray.getJSONObject(i).getString("domain"));
				temp.setPercentageUsed(jArray.getJSONObject(i).getString(
						"diskusedpercent")
						+ "%");
				emailAcct.add(temp);
			}

		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}
	}

	@Override
	public int compare(EmailAcct lhs, EmailAcct rhs) {
		return lhs.getEmail().compareToIgnoreCase(rhs.getEmail());
	}

}

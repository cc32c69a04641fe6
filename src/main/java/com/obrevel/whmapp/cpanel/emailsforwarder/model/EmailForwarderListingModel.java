package com.obrevel.whmapp.cpanel.emailsforwarder.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmailForwarderListingModel {

	// result from the server
	String status = "";

	// List of mail forwarder accounts
	Vector<EmailForwarderAcct> emailAcct = new Vector<EmailForwarderAcct>();

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Replaces the list with the entries in resp. Any parse error is only logged, so the list may
	 * be empty or hold just the entries read before the failing one.
	 */
	public void parse(String resp, boolean isdomainforwarder) {
		// Expects cpanelresult.data to be an array of objects with the keys
		// forward, dest, uri_dest, html_dest, html_forward and uri_forward

		try {
			// A new Vector is made first, so old entries never survive a parse, even a failed one.
			emailAcct = new Vector<EmailForwarderAcct>();
			JSONObject jobj = new JSONObject(resp);
			// data is read as text and then parsed again as an array.
			JSONArray jArray = new JSONArray(jobj.getJSONObject("cpanelresult").getString("data"));
			for (int i = 0; i < jArray.length(); i++) {

				EmailForwarderAcct temp = new EmailForwarderAcct();
				temp.setDest(jArray.getJSONObject(i).getString("dest"));
				temp.setForward(jArray.getJSONObject(i).getString("forward"));
				
				/**
				 *  For a domain-level account, there's no need to parse below info
				 */
				
				if(!isdomainforwarder){
					// For a non-domain forwarder each of these four keys must be present. A
					// missing key throws, which ends the loop before this entry is added.
					temp.setHtml_dest(jArray.getJSONObject(i).getString("html_dest"));
					temp.setHtml_forward(jArray.getJSONObject(i).getString("html_forward"));
					temp.setUri_dest(jArray.getJSONObject(i).getString("uri_dest"));
					temp.setUri_forward(jArray.getJSONObject(i).getString("uri_forward"));
				}
				emailAcct.add(temp);

			}// end of for loop

		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}

	}

	public Vector<EmailForwarderAcct> getEmailAcct() {
		return emailAcct;
	}

	public void setEmailAcct(Vector<EmailForwarderAcct> emailAcct) {
		this.emailAcct = emailAcct;
	}

}

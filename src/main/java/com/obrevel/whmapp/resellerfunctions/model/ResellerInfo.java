/*
 * Parses a reseller summary reply into text fields for bandwidth and disk limits, usage,
 * allocation and overselling, plus the reseller's name and its account count. Values are kept as
 * strings exactly as returned, and the getters and setters only read and replace them.
 */
package com.obrevel.whmapp.resellerfunctions.model;

import com.obrevel.whmapp.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResellerInfo {
	String bandWidthLimit;
	String diskQuota;
	String diskUsed;
	String UserName;
	String BandwidthAllocation;
	String BandwidthUsed;
	String DiskAllocation;
	String BandwidthOver;
	String DiskOver;
	String TotalAccounts;

	/**
	 * Every value comes from the "result" object. Fields are assigned in order, so a missing key
	 * stops parsing there: fields set earlier keep their new values, later ones keep their old
	 * ones, and the error message is logged.
	 */
	public void parse(String resp) {
		try {
			JSONObject jobj = new JSONObject(resp);
			bandWidthLimit = jobj.getJSONObject("result").getString(
					"bandwidthlimit");
			diskQuota = jobj.getJSONObject("result").getString("diskquota");
			diskUsed = jobj.getJSONObject("result").getString("diskused");
			UserName = jobj.getJSONObject("result").getString("reseller");
			BandwidthAllocation = jobj.getJSONObject("result").getString(
					"totalbwalloc");
			BandwidthUsed = jobj.getJSONObject("result").getString("totalbwused");
			DiskAllocation = jobj.getJSONObject("result").getString(
					"totaldiskalloc");
			BandwidthOver = jobj.getJSONObject("result").getString(
					"bwoverselling");
			DiskOver = jobj.getJSONObject("result").getString("diskoverselling");
			// The "accts" value is read as text and parsed as a JSON array. Only its length is
			// used, stored as a decimal string, so three entries give "3".
			JSONArray jArray = new JSONArray(jobj.getJSONObject("result")
					.getString("accts"));
			TotalAccounts = jArray.length()+"";
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}
	}

	public String getTotalAccounts() {
		return TotalAccounts;
	}

	public void setTotalAccounts(String totalAccounts) {
		TotalAccounts = totalAccounts;
	}

	public String getBandWidthLimit() {
		return bandWidthLimit;
	}

	public void setBandWidthLimit(String bandWidthLimit) {
		this.bandWidthLimit = bandWidthLimit;
	}

	public String getDiskQuota() {
		return diskQuota;
	}

	public void setDiskQuota(String diskQuota) {
		this.diskQuota = diskQuota;
	}

	public String getDiskUsed() {
		return diskUsed;
	}

	public void setDiskUsed(String diskUsed) {
		this.diskUsed = diskUsed;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getBandwidthAllocation() {
		return BandwidthAllocation;
	}

	public void setBandwidthAllocation(String bandwidthAllocation) {
		BandwidthAllocation = bandwidthAllocation;
	}

	public String getBandwidthUsed() {
		return BandwidthUsed;
	}

	public void setBandwidthUsed(String bandwidthUsed) {
		BandwidthUsed = bandwidthUsed;
	}

	public String getDiskAllocation() {
		return DiskAllocation;
	}

	public void setDiskAllocation(String diskAllocation) {
		DiskAllocation = diskAllocation;
	}

	public String getBandwidthOver() {
		return BandwidthOver;
	}

	public void setBandwidthOver(String bandwidthOver) {
		BandwidthOver = bandwidthOver;
	}

	public String getDiskOver() {
		return DiskOver;
	}

	public void setDiskOver(String diskOver) {
		DiskOver = diskOver;
	}

}

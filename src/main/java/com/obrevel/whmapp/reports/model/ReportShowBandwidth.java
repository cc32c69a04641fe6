/*
 * Holds one account's line of a bandwidth report: limit, deleted flag, month and year, owner,
 * total usage, user name and percent, each stored as the string given.
 */
package com.obrevel.whmapp.reports.model;

public class ReportShowBandwidth {
	String bandwidthlimit;
	/**
	 * Deleted is text, not a boolean, so callers compare its string form.
	 */
	String deleted;
	String monthyear;
	String owner;
	String totalUsage;
	String username;
	/**
	 * Percent is stored apart from totalUsage and bandwidthlimit rather than computed from them,
	 * so the three can disagree if set separately.
	 */
	String percent;

	public String getBandwidthlimit() {
		return bandwidthlimit;
	}
	public void setBandwidthlimit(String bandwidthlimit) {
		this.bandwidthlimit = bandwidthlimit;
	}
	public String getDeleted() {
		return deleted;
	}
	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}
	public String getMonthyear() {
		return monthyear;
	}
	public void setMonthyear(String monthyear) {
		this.monthyear = monthyear;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getTotalUsage() {
		return totalUsage;
	}
	public void setTotalUsage(String totalUsage) {
		this.totalUsage = totalUsage;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPercent() {
		return percent;
	}
	public void setPercent(String percent) {
		this.percent = percent;
	}
}

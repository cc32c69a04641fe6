/*
 * Holds one account's bandwidth record as filled by BandwidthList.parse. It has one string per
 * JSON field, and no value is converted to a number.
 */
package com.obrevel.whmapp.serveradmin.model;

public class Bandwidth {
	String Owner;
	String Deleted;
	/**
	 * Filled from the "maindomain" key. The field keeps its name as spelled.
	 */
	String MainDoamin;
	/**
	 * Holds the raw "totalbytes" string. Any arithmetic on it needs a parse first.
	 */
	String TotalBytes;
	String User;
	String Limit;
	String Reseller;
	
	public String getOwner() {
		return Owner;
	}
	public void setOwner(String owner) {
		Owner = owner;
	}
	public String getDeleted() {
		return Deleted;
	}
	public void setDeleted(String deleted) {
		Deleted = deleted;
	}
	public String getMainDoamin() {
		return MainDoamin;
	}
	public void setMainDoamin(String mainDoamin) {
		MainDoamin = mainDoamin;
	}
	public String getTotalBytes() {
		return TotalBytes;
	}
	public void setTotalBytes(String totalBytes) {
		TotalBytes = totalBytes;
	}
	public String getUser() {
		return User;
	}
	public void setUser(String user) {
		User = user;
	}
	public String getLimit() {
		return Limit;
	}
	public void setLimit(String limit) {
		Limit = limit;
	}
	public String getReseller() {
		return Reseller;
	}
	public void setReseller(String reseller) {
		Reseller = reseller;
	}
	
}

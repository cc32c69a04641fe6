/*
 * Holds one account's values as copied from the listing JSON by AccountListingModel's setters: all
 * are strings except the locked flag. Every string field starts as "", so a getter returns ""
 * rather than null when the parser skipped a conversion. Values are stored as text and never
 * validated, so numeric limits and flags must be parsed by whoever reads them.
 */
package com.obrevel.whmapp.AccountFuncations.model;

public class Acct {
	/**
	 * The raw startdate text, unlike unix_startdate, which holds the formatted date.
	 */
	String startDate = "";
	/**
	 * Depending on the parse method used, either the full plan name or the part after its first
	 * underscore.
	 */
	String plan = "";
	/**
	 * Raw text, such as "0" or "1", that parse compares against its displaySuspended filter.
	 */
	String suspended = "";
	String theme = "";
	String shell = "";
	String maxpop = "";
	String maxlst = "";
	String maxaddons = "";
	String ip = "";
	String maxsub = "";
	String partition = "";
	String maxftp = "";
	String user = "";
	/**
	 * Filled from the JSON key "suspendreason".
	 */
	String suspendrason = "";
	/**
	 * Holds day-month-year text such as "2-1-1970", not epoch seconds; stays "" when the source is
	 * empty or not all digits.
	 */
	String unix_startdate = "";
	String diskused = "";
	String maxparked = "";
	String email = "";
	String disklimit = "";
	String owner = "";
	/**
	 * Used as the sort key by AccountListingModel.compare, so setting it to null breaks sorting.
	 */
	String domain = "";
	String maxsql = "";
	/**
	 * Set only by parse; accounts built by parseAll keep false.
	 */
	boolean isLocked = false;
	/**
	 * Formatted the same way as unix_startdate, from the suspendtime key.
	 */
	String suspendTime = "";

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public String getMaxsql() {
		return maxsql;
	}

	public void setMaxsql(String maxsql) {
		this.maxsql = maxsql;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getSuspendTime() {
		return suspendTime;
	}

	public void setSuspendTime(String suspendTime) {
		this.suspendTime = suspendTime;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getPlan() {
		return plan;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	public String getSuspended() {
		return suspended;
	}

	public void setSuspended(String suspended) {
		this.suspended = suspended;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getShell() {
		return shell;
	}

	public void setShell(String shell) {
		this.shell = shell;
	}

	public String getMaxpop() {
		return maxpop;
	}

	public void setMaxpop(String maxpop) {
		this.maxpop = maxpop;
	}

	public String getMaxlst() {
		return maxlst;
	}

	public void setMaxlst(String maxlst) {
		this.maxlst = maxlst;
	}

	public String getMaxaddons() {
		return maxaddons;
	}

	public void setMaxaddons(String maxaddons) {
		this.maxaddons = maxaddons;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMaxsub() {
		return maxsub;
	}

	public void setMaxsub(String maxsub) {
		this.maxsub = maxsub;
	}

	public String getPartition() {
		return partition;
	}

	public void setPartition(String partition) {
		this.partition = partition;
	}

	public String getMaxftp() {
		return maxftp;
	}

	public void setMaxftp(String maxftp) {
		this.maxftp = maxftp;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getSuspendrason() {
		return suspendrason;
	}

	public void setSuspendrason(String suspendrason) {
		this.suspendrason = suspendrason;
	}

	public String getUnix_startdate() {
		return unix_startdate;
	}

	public void setUnix_startdate(String unix_startdate) {
		this.unix_startdate = unix_startdate;
	}

	public String getDiskused() {
		return diskused;
	}

	public void setDiskused(String diskused) {
		this.diskused = diskused;
	}

	public String getMaxparked() {
		return maxparked;
	}

	public void setMaxparked(String maxparked) {
		this.maxparked = maxparked;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDisklimit() {
		return disklimit;
	}

	public void setDisklimit(String disklimit) {
		this.disklimit = disklimit;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}

/*
 * Holds one email account's address, domain, user, disk quota, disk used and percentage used, each
 * as an unparsed string set one by one.
 */
package com.obrevel.whmapp.cpanel.emails.model;

import java.io.Serializable;

public class EmailAcct implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized copies readable across builds as long as the
	 * fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	String email, domain, user, diskquota, diskused, percentageUsed;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getDiskquota() {
		return diskquota;
	}

	public void setDiskquota(String diskquota) {
		this.diskquota = diskquota;
	}

	public String getDiskused() {
		return diskused;
	}

	public void setDiskused(String diskused) {
		this.diskused = diskused;
	}

	public String getPercentageUsed() {
		return percentageUsed;
	}

	public void setPercentageUsed(String percentageUsed) {
		this.percentageUsed = percentageUsed;
	}

}

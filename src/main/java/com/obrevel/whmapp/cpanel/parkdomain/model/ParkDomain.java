/*
 * Holds one parked domain's domain, base directory, directory, relative directory and status; only
 * the domain has a getter, so the other four can be set but not read here.
 */
package com.obrevel.whmapp.cpanel.parkdomain.model;

public class ParkDomain {

	String domain, basedir, dir, reldir, status;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setBasedir(String basedir) {
		this.basedir = basedir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setReldir(String reldir) {
		this.reldir = reldir;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}

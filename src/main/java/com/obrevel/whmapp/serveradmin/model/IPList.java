/*
 * Holds one IP address entry as filled by ServerIPListModel.parse, with every value kept as a
 * string. ServerIPListModel.removeUsedIP checks mainAddr and used against "0", so those two
 * strings decide whether the entry counts as free.
 */
package com.obrevel.whmapp.serveradmin.model;

public class IPList {
	String IP;
	String removable;
	String mainAddr;
	String IF;
	String used;
	String active;
	/**
	 * Set to "" when the response has no "configured" key, so it is never left null after a parse.
	 */
	String configured;

	public String getConfigured() {
		return configured;
	}

	public void setConfigured(String configured) {
		this.configured = configured;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getRemovable() {
		return removable;
	}

	public void setRemovable(String removable) {
		this.removable = removable;
	}

	public String getIF() {
		return IF;
	}

	public void setIF(String iF) {
		IF = iF;
	}

	public String getMainAddr() {
		return mainAddr;
	}

	public void setMainAddr(String mainAddr) {
		this.mainAddr = mainAddr;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

}

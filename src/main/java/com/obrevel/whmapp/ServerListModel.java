/*
 * Record of one saved server, filled in a single constructor call with every value as a string,
 * port included.
 */
package com.obrevel.whmapp;

/**
 * One saved server: its row id, name, domain, port, user name, decrypted password ("" when none is
 * saved) and the server version of the last login.
 */
public class ServerListModel {
	String ID;
	String name;
	String domain;
	String port;
	String username;
	String password;
	String version;

	public ServerListModel(String ID, String name, String domain, String port, String username, String password, String version) {
		this.ID = ID;
		this.name = name;
		this.domain = domain;
		this.port = port;
		this.username = username;
		this.password = password;
		this.version = version;
	}

	public String getID() {
		return ID;
	}

	public String getName() {
		return name;
	}

	public String getDomain() {
		return domain;
	}

	public String getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The password is the only field that can change after construction; every other value stays
	 * as first given.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getVersion() {
		return version;
	}
}

/*
 * Holds one mail forwarder entry as six string fields with plain getters and setters. No setter
 * checks its input, so any field stays null until it is set. It implements Serializable with a
 * fixed serialVersionUID.
 */
package com.obrevel.whmapp.cpanel.emailsforwarder.model;

import java.io.Serializable;

public class EmailForwarderAcct implements Serializable{

	private static final long serialVersionUID = -4981549830530080508L;

	/**
	 * The listing parser always fills forward and dest. The html_ and uri_ pairs are filled only
	 * for entries that are not domain-level forwarders, and stay null otherwise.
	 */
	String forward, dest, uri_dest, html_dest, html_forward, uri_forward;

	public String getUri_dest() {
		return uri_dest;
	}

	public void setUri_dest(String uri_dest) {
		this.uri_dest = uri_dest;
	}

	public String getHtml_dest() {
		return html_dest;
	}

	public void setHtml_dest(String html_dest) {
		this.html_dest = html_dest;
	}

	public String getHtml_forward() {
		return html_forward;
	}

	public void setHtml_forward(String html_forward) {
		this.html_forward = html_forward;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getUri_forward() {
		return uri_forward;
	}

	public void setUri_forward(String uri_forward) {
		this.uri_forward = uri_forward;
	}

	public String getForward() {
		return forward;
	}

	public void setForward(String forward) {
		this.forward = forward;
	}

}

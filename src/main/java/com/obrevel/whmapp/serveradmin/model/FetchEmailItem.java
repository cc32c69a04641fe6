/*
 * Holds one mail message entry: frozen flag, message id, recipient, sender, size, time and user,
 * all strings set one at a time.
 */
package com.obrevel.whmapp.serveradmin.model;

public class FetchEmailItem {
	/**
	 * Frozen is text rather than a boolean, so its form is whatever the source supplied.
	 */
	String frozen;
	String msgid;
	String recipient;
	String sender;
	/**
	 * Size and time stay unparsed strings, so sorting by either needs a conversion first.
	 */
	String size;
	String time;
	String user;

	public String getFrozen() {
		return frozen;
	}

	public void setFrozen(String frozen) {
		this.frozen = frozen;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

}

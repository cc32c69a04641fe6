/*
 * Pairs a user name with a date string, both set through setters and stored without any check or
 * parsing.
 */
package com.obrevel.whmapp.backuprestore.model;

public class BackupUser
{
	String username;
	String date;

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

}

/*
 * Holds backup entries parsed from a JSON reply, and when used as a comparator orders them by
 * username, ignoring case. parse rebuilds the vector from data.backup_set, with one entry per
 * element holding its user and backup_date.
 */
package com.obrevel.whmapp.backuprestore.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupUserListingModel implements Comparator<BackupUser>
{
	Vector<BackupUser> backup;

	public Vector<BackupUser> getBackup()
	{
		return backup;
	}

	public BackupUserListingModel()
	{
		backup = new Vector<BackupUser>();
	}

	public void setBackup(Vector<BackupUser> backup)
	{
		this.backup = backup;
	}

	public void parse(String resp)
	{
		try
		{
			// A fresh vector is made before parsing, so a failure leaves only the entries read
			// before the error, or none.
			backup = new Vector<BackupUser>();

			JSONObject jobj = new JSONObject(resp);
			JSONArray jArray = new JSONArray(jobj.getJSONObject("data").getString("backup_set"));
			for (int i = 0; i < jArray.length(); i++)
			{

				BackupUser temp = new BackupUser();
				temp.setUsername(jArray.getJSONObject(i).getString("user"));
				temp.setDate(jArray.getJSONObject(i).getString("backup_date"));
				backup.add(temp);
			}
			backup.trimToSize();

		} catch (Exception e)
		{
			Logger.debugE("" + e.getMessage().toString());
		}
	}

	@Override
	public int compare(BackupUser lhs, BackupUser rhs)
	{
		return lhs.getUsername().compareToIgnoreCase(rhs.getUsername());
	}

}

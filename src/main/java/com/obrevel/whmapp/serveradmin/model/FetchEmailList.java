/*
 * Parses a mail-queue JSON response into FetchEmailItem objects ready for display. It turns the
 * frozen flag into Yes or No and joins recipients with newlines. A time in Unix seconds becomes a
 * day-month-year string in the device's default time zone, and a byte size becomes kilobytes with
 * up to two decimals.
 */
package com.obrevel.whmapp.serveradmin.model;

import com.obrevel.whmapp.util.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchEmailList {
	Vector<FetchEmailItem> emailList=new Vector<FetchEmailItem>();

	public Vector<FetchEmailItem> getEmailList() {
		return emailList;
	}

	public void setEmailList(Vector<FetchEmailItem> emailList) {
		this.emailList = emailList;
	}
	
	public void parse(String resp){
		try{
			DecimalFormat decimalFormat = new DecimalFormat("#.##"); 
			SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy 'at' HH:mm");
			Calendar cal=Calendar.getInstance();
			emailList=new Vector<FetchEmailItem>();
			JSONObject jobj = new JSONObject(resp);
			// The records array sits inside the "data" object.
			JSONArray jArray = new JSONArray(jobj.getJSONObject("data").getString("records"));
			for(int i=0;i<jArray.length();i++)
			{
				FetchEmailItem temp=new FetchEmailItem();
				// Only the exact string "1" gives "Yes". Any other value shows "No".
				temp.setFrozen(jArray.getJSONObject(i).getString("frozen").equals("1")?"Yes":"No");
				temp.setMsgid(jArray.getJSONObject(i).getString("msgid"));
				JSONArray recipientArray =new JSONArray(jArray.getJSONObject(i).getString("recipients"));
				String recipientList="";
				// Example: ["a@x","b@y"] gives "a@x\nb@y", one ["a@x"] gives "a@x", and an empty
				// array gives "".
				if(recipientArray.length()>0)
					recipientList=recipientArray.getString(0);
				for (int j = 1; j < recipientArray.length(); j++) {
					recipientList +="\n"+recipientArray.getString(j);
				}
				
				temp.setRecipient(recipientList);
				temp.setSender(jArray.getJSONObject(i).getString("sender"));
				temp.setSize(jArray.getJSONObject(i).getString("size"));
				// A non-numeric time throws, which ends the whole parse in the catch block.
				long dt=Long.parseLong(jArray.getJSONObject(i).getString("time"));

				// time is given in seconds
				dt=dt*1000;
				// One Calendar is reused for every record. It is fully reset here before each
				// format.
				cal.setTimeInMillis(dt);
				temp.setTime(sdf.format(cal.getTime())+"");
				temp.setUser(jArray.getJSONObject(i).getString("user"));
				// "unlimited" is kept as it is. Any other size is taken as bytes: "1536" gives
				// 1.5, shown as "1.5 KB", and "2048" gives 2.0, which "#.##" shows as "2 KB".
				if(!temp.getSize().equals("unlimited"))
				{
					double limit=Double.parseDouble(temp.getSize());
					temp.setSize(""+decimalFormat.format(limit/1024.0)+" KB");
				}


				emailList.add(temp);
			}
			
			emailList.trimToSize();
		}
		catch(Exception e)
		{
			Logger.debugE(""+e.getMessage().toString());
		}
	}
}

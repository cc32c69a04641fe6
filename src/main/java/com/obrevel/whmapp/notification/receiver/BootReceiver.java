/*
 * Re-creates the repeating server-alert alarms after the device boots by reading every stored
 * server and its alert rows from the local database. For each server with a stored password and
 * each alert with a threshold, it decrypts the password and registers an AlarmManager alarm. That
 * alarm broadcasts to AlarmReceiver with the connection details and the alert type as string
 * extras. Any exception ends the whole pass and is only logged.
 */
package com.obrevel.whmapp.notification.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.obrevel.whmapp.notification.NotificationEmailActivity;
import com.obrevel.whmapp.util.DataBase;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.SimpleCrypto;

import java.util.Calendar;

/** 
 * 
 * This class is a subclass of BroadcastReceiver to recieve the broadcast for system boot.
 * 
*/

public class BootReceiver extends BroadcastReceiver {

	Context mcontext;
	DataBase db;
	@Override
	public void onReceive(Context context, Intent intent) {
		mcontext = context;
		
		db = new DataBase(mcontext);

		Logger.debugE(" before try ");
		try{
			db.open();

			Cursor servercursor = db.fetchAll("server", 0);

			Cursor alertcursor;

			if(servercursor != null){

				servercursor.moveToPosition(-1);

				while(servercursor.moveToNext()){
					
					Logger.debugE(" password ***");
					
					// Servers with an empty column 5 are skipped. That column is decrypted below
					// and sent as the password extra.
					if(servercursor.getString(5).length()>0){
						
						// Alert rows are matched to this server by its id from column 0.
						alertcursor = db.fetch("alert", 1, DataBase.tables[1][1]+"='"+
								servercursor.getString(0)+"'");

						// ALERT TYPE
						//
						// 250 - EMAIL SENT
						// 332 - EMAIL QUEUE
						// 220 - SERVER LOAD

						if(alertcursor != null){
							
							alertcursor.moveToPosition(-1);
							
							while(alertcursor.moveToNext()){

								// Alerts with an empty column 3, which is the threshold
								// AlarmReceiver reads, get no alarm.
								if(alertcursor.getString(3).trim().length()>0){

									Logger.debugE("alertcursor "+alertcursor.getString(4));

									// Column 4 is the interval in minutes. A non-numeric value
									// throws and stops the loop over all remaining servers.
									int interval = Integer.parseInt(alertcursor.getString(4));

									// An alert name other than the three compared below leaves the
									// type at 0.
									int alertType =0;

									if(alertcursor.getString(2).equals("alertEmailQueue"))
										alertType = NotificationEmailActivity.Alert_Type_Email_Queue;
									else if(alertcursor.getString(2).equals("alertSentMail"))
										alertType = NotificationEmailActivity.Alert_Type_Sent_mail;
									else if(alertcursor.getString(2).equals("alertServerLoad"))
										alertType = NotificationEmailActivity.Alert_Type_Server_Load;
									
									String text = SimpleCrypto.decrypt("MASTERKEY", servercursor.getString(5));

									// Columns 2, 3 and 4 of the server row are passed as the
									// domain, port and username.
									setRepeatingAlarm(servercursor.getString(2),
											servercursor.getString(3),
											servercursor.getString(4),
											text,
											servercursor.getString(0),
											alertType,
											interval);	                
								}
							}
							alertcursor.close();
						}
					}
				}
				servercursor.close();
			}

			db.close();
		}catch(Exception e){

			Logger.debugE("bootreceiver " + e.getMessage());
			Logger.debugE("bootreceiver " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/*****
	 * 
	 * Method to start the alarm for repeation.
	 * 
	 * @param String domain - domain name of the server.
	 * @param String port - port of the server.
	 * @param String username - username of the server.
	 * @param String pass - password of the server.
	 * @param String serverid - server id of the server.
	 * @param int alertType - alert type for the alarm.
	 * *****/
	
	public void setRepeatingAlarm(String domain, String port,
			String username, String pass,String serverid,int alertType, int interval)
	{

		Calendar cal = Calendar.getInstance();

		AlarmManager am = (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pendingIntent = setupPendingIntent(domain, port, username, pass, serverid,alertType);

	 
		// The alarm first fires one second from now, then repeats every interval minutes: an
		// interval of 15 gives 15*60*1000 = 900000 ms. RTC_WAKEUP wakes the device to deliver it.
		am.setRepeating(AlarmManager.RTC_WAKEUP, 
				(cal.getTimeInMillis()+(1*1000)), 
				(interval*60 *1000), 
				pendingIntent);
	}

	/*****
	 * 
	 * Pending intent for the repeation.
	 * 
	 * @param String domain - domain name of the server.
	 * @param String port - port of the server.
	 * @param String username - username of the server.
	 * @param String pass - password of the server.
	 * @param String serverid - server id of the server.
	 * @param int alertType - alert type for the alarm.
	 * @return Pending intent.
	 * 
	 * *****/
	
	PendingIntent setupPendingIntent(String domain, String port,
			String username, String pass,String serverid,int alertType)
	{
		Intent intent = new Intent(mcontext, AlarmReceiver.class);
		intent.putExtra("domain", domain);
		intent.putExtra("port", port);
		intent.putExtra("username", username);
		intent.putExtra("password", pass);
		intent.putExtra("serverid", serverid);
		// alertType is stored as a string because AlarmReceiver reads it with getStringExtra and
		// parses it back to an int.
		intent.putExtra("alerttype", alertType+"");
		
		
		// The request code joins the server id and the alert type as text, so 12 and 220 give
		// 12220, and each server-alert pair gets its own PendingIntent. FLAG_CANCEL_CURRENT
		// cancels an earlier PendingIntent with the same code so that the new extras are used. A
		// non-numeric server id throws NumberFormatException.
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(mcontext, Integer.parseInt(serverid+""+alertType), intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}
}

/*
 * Handles a repeating alarm for one server and one alert kind. It reads that alert's stored
 * threshold from the local database, fetches the matching live figure from the server's web API on
 * a background thread, and posts a notification when the figure is above the threshold. Each fetch
 * thread stores its parsed result in instance fields, then sends handResponse a message whose what
 * is the alert type, so the comparison and the notification run on the thread that created the
 * receiver. The alert type and the connection details all arrive as string extras on the alarm
 * intent.
 */
package com.obrevel.whmapp.notification.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.obrevel.whmapp.notification.NotificationEmailActivity;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.Splash;
import com.obrevel.whmapp.serveradmin.model.FetchEmailList;
import com.obrevel.whmapp.serveradmin.model.LoadAverageModel;
import com.obrevel.whmapp.util.DataBase;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 
 * This class is a subclass of BroadcastReceiver to recieve the alarm from AlarmManager for Server alerts
 * 
*/

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * State shared between onReceive, the worker threads and handResponse. Each worker writes its
	 * result fields before it sends its message, and the handler reads them only after that
	 * message arrives.
	 */
	Context mcontext;
	FetchEmailList EmailList;
	LoadAverageModel loadAvgModel;
	String respMsg;
	int ii=0;
	/**
	 * Thresholds read from column 3 of the matching alert row. In a given broadcast only the one
	 * for the current alert type is set.
	 */
	int emailQueueThreshold=0;
	int alertType;
	float serverLoadThreshold=0.0f,sentMailThreshold=0.0f;
	NotificationManager nm;
	String server,serverid;
	@Override
	public void onReceive(Context context, Intent intent) {
		mcontext = context;
		serverid = intent.getStringExtra("serverid");
		// The type arrives as a string extra, so it is parsed here. A missing or non-numeric extra
		// throws into the catch below, and no check runs.
		alertType =  Integer.parseInt(intent.getStringExtra("alerttype"));
		DataBase db = new DataBase(mcontext);
		try
		{
			
				db.open();
				String condition;
				Cursor c1;
				
				switch(alertType){
				case NotificationEmailActivity.Alert_Type_Email_Queue : // Alarm for Email Queue.
					
					// Selects the alert row by its name column and this server's id. The id goes
					// through sqlEscapeString, so it is quoted as a literal.
					condition = DataBase.tables[1][2] +"='"+"alertEmailQueue"+"' " + 
					" and "+DataBase.tables[1][1]+ "=" +DatabaseUtils.sqlEscapeString(String.valueOf(serverid))+" ";
					
					c1 = db.fetch("alert", 1, condition);
					
					if(c1 != null && c1.getCount() > 0){
						c1.move(0);
						
						// A threshold that is not an integer throws into the catch below, and no
						// fetch is started.
						emailQueueThreshold = Integer.parseInt(c1.getString(3));
						
						FetchQueueMail(intent.getStringExtra("domain"),intent.getStringExtra("port"),
								intent.getStringExtra("username"),intent.getStringExtra("password"));
						
						c1.close();
					}
					
					Logger.debugE("Alarm Called -*-*-*-*-*-*-*-*-*-**- email queue");
					
					break;
					
				case NotificationEmailActivity.Alert_Type_Sent_mail : // Alarm for sent email.
					
					condition = DataBase.tables[1][2] +"='"+"alertSentMail"+"' " + 
					" and "+DataBase.tables[1][1]+ "=" +DatabaseUtils.sqlEscapeString(String.valueOf(serverid))+" ";
					
					c1 = db.fetch("alert", 1, condition);
					
					if(c1 != null && c1.getCount() > 0){
						c1.move(0);
						
						// The sent-mail threshold is kept as a float, while the count it is later
						// compared with is parsed as an integer.
						sentMailThreshold = Float.parseFloat(c1.getString(3));
						
						checkEmail(intent.getStringExtra("domain"),intent.getStringExtra("port"),
								intent.getStringExtra("username"),intent.getStringExtra("password"));
						
						c1.close();
					}
					
					Logger.debugE("Alarm Called -*-*-*-*-*-*-*-*-*-**- server load");
					
					break;
					
				case NotificationEmailActivity.Alert_Type_Server_Load : // Alarm for Server Load
					
					condition = DataBase.tables[1][2] +"='"+"alertServerLoad"+"' " + 
					" and "+DataBase.tables[1][1]+ "=" +DatabaseUtils.sqlEscapeString(String.valueOf(serverid))+" ";
					
					c1 = db.fetch("alert", 1, condition);
					
					if(c1 != null && c1.getCount() > 0){
						c1.move(0);
						
						// The server-load threshold is parsed as a float, so fractional limits
						// such as 1.5 are kept.
						serverLoadThreshold = Float.parseFloat(c1.getString(3));
						
						LoadServerLoadData(intent.getStringExtra("domain"),intent.getStringExtra("port"),
								intent.getStringExtra("username"),intent.getStringExtra("password"));
						
						c1.close();
					}
					
					Logger.debugE("Alarm Called -*-*-*-*-*-*-*-*-*-**- server load");
					
					break;
				}
				// The fetch threads need only the intent extras and the fields already read, so
				// they keep working after this close.
				db.close();
		}catch(Exception e){
			Logger.debugE("" + e.getMessage());
		}
               
    }
	
	
	
	
	/********
	 * 
	 * Web Service call to fetch current status of the sent emails for particular server.
	 * 
	 *********/
	
	public void checkEmail(final String domain,final String port,final String username,
			final String pass)
	{
		
		// Network work runs on a new thread because onReceive runs on the main thread. The result
		// comes back through handResponse.
		new Thread() {
			
			public void run() {
				try{
				
					// Stats window covers the last hour
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.HOUR_OF_DAY, -1);

					// Both ends of the window are sent in whole seconds. At a clock of 7,200,000
					// ms, starttime is 3600 and endtime is 7200.
					Calendar cal2 = Calendar.getInstance();

					String resp = WebServiceRequest.
	                 postDataWithoutParam(mcontext.getApplicationContext(), 
	                 "emailtrack_stats?api.version=1&starttime="+(cal.getTimeInMillis()/1000)+
	                 "&endtime="+cal2.getTimeInMillis()/1000, 
	                 domain,port,username,pass,handNWerror);
					
					// Success is read from the static WebServiceRequest.isSuccess flag, which the
					// call has just set, not from the response text.
					if(WebServiceRequest.isSuccess){
						server = domain;
						
						JSONObject jobj = new JSONObject(resp);
						
						if(jobj.getJSONObject("metadata").getString("result").equals("1")){
							
							JSONObject nobj = jobj.getJSONObject("data");
							
							
							// records is read as a string and parsed again as an array. Only its
							// first element is kept, as raw JSON text that the handler later
							// parses for SENDCOUNT.
							JSONArray jsonArr = new JSONArray(nobj.getString("records"));

							respMsg = jsonArr.getString(0);
							handResponse.sendEmptyMessage(NotificationEmailActivity.Alert_Type_Sent_mail);
							
						}

						else{
							respMsg = "Unable to reboot server";
							handResponse.sendEmptyMessage(1);
						}

					}else{

						if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || 
								resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING))
							handResponse.sendEmptyMessage(-1);

						else{

							handResponse.sendEmptyMessage(-1);
							respMsg = "Operation not successful";
							handResponse.sendEmptyMessage(1);
						}
					}
				
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/********
	 * 
	 * Web Service call to fetch the mail queue for particular server.
	 * 
	 *********/
	
	public void FetchQueueMail(final String domain,final String port,final String username,
			final String pass)
	{
		
		new Thread() {
			
			public void run() {
				try{
				

					String resp = WebServiceRequest.
	                 postDataWithoutParam(mcontext.getApplicationContext(), 
	                 "fetch_mail_queue?api.version=1", 
	                 domain,port,username,pass,handNWerror);
					
					if(WebServiceRequest.isSuccess){
						
						server = domain;
						// A new FetchEmailList is built for each response, so the handler counts
						// the list from the latest fetch.
						EmailList = new FetchEmailList();
						EmailList.parse(resp);
						handResponse.sendEmptyMessage(NotificationEmailActivity.Alert_Type_Email_Queue);

					}else{

						if(!resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) && 
								!resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){

							handResponse.sendEmptyMessage(-1);
							respMsg = "Operation not successful";
						}
					}
				
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	/****************   
	 * Web Service call to fetch the load average of the server.
	 * 
	 *************/
	
	public void LoadServerLoadData(final String domain,final String port,final String username,
			final String pass)
	{
		
		new Thread() {
			
			public void run() {
				try{
				
					String resp = WebServiceRequest.
	                 postDataWithoutParam(mcontext.getApplicationContext(), 
	                 "loadavg", 
	                 domain,port,username,pass,handNWerror);
					
					if(WebServiceRequest.isSuccess){
						
						JSONObject jobj = new JSONObject(resp);
						
						// Only a body with a one key counts as a load reading. Any other
						// successful body sends no message and raises no notification.
						if(jobj.has("one")){
							respMsg = resp;
							server = domain;
							
							loadAvgModel = new LoadAverageModel();
							loadAvgModel.parse(resp);
							
							handResponse.sendEmptyMessage(NotificationEmailActivity.Alert_Type_Server_Load);
						}

					}else{

						if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || 
								resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING))
							handResponse.sendEmptyMessage(-1);
					}
				
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/*******
	 * 
	 * Handler that compares the fetched status with the threshold and fires the notification.
	 * 
	 *******/
	
	Handler handResponse = new Handler(){
		public void handleMessage(Message msg) {
			
			
			// msg.what carries the alert type sent by the worker thread and picks which stored
			// fields are compared.
			switch(msg.what){
			case NotificationEmailActivity.Alert_Type_Email_Queue : // Handler for Email Queue.

				// Fires Notification
				
				if(EmailList.getEmailList().size()>emailQueueThreshold){
					
					// Reached only when the queue length is strictly above the threshold: with a
					// limit of 50, 51 queued mails notify and 50 do not.
					ArrayList<String> mess = new ArrayList<String>();
					
					mess.add("Server : "+server);
					mess.add("Queue limit : "+emailQueueThreshold);
					mess.add("Current Status : "+EmailList.getEmailList().size());
					
					String line = "Queue limit : "+emailQueueThreshold+
							" Current Status : "+EmailList.getEmailList().size();
					
					// The ID joins the server id and the alert type as decimal text and parses the
					// result back, so server id 12 with type 220 gives 12220. Posting again with
					// the same ID replaces the earlier notification for that server and alert.
					showNotification(mess, line, "Email Queue excedded", 
							Integer.parseInt(serverid+""+NotificationEmailActivity.Alert_Type_Email_Queue));
						
				}
				
				break;
				
			case NotificationEmailActivity.Alert_Type_Sent_mail : // Handler for sent email.
				
				
	            
		             
		     try{
		    	 
	            JSONObject jobj = new JSONObject(respMsg);
	            
	            
	            // A missing SENDCOUNT key or a non-numeric value is caught and logged below, and
	            // no notification is shown.
	            if(Integer.parseInt(jobj.getString("SENDCOUNT"))>sentMailThreshold){
	            	ArrayList<String> mess = new ArrayList<String>();
					
					mess.add("Server : "+server);
					mess.add("Sent mail limit : "+sentMailThreshold);
					mess.add("Current Status : "+jobj.getString("SENDCOUNT"));
					
					String line = "Sent mail limit : "+sentMailThreshold+
							"Current Status : "+jobj.getString("SENDCOUNT");
	            	showNotification(mess, line, "Sent mail", 
	            			Integer.parseInt(serverid+""+NotificationEmailActivity.Alert_Type_Sent_mail));
	            	
	            }
		             
		     }catch(Exception e){
		    	 Logger.debugE("" + e.getMessage());
		     } 
	            
				break;
				
			case NotificationEmailActivity.Alert_Type_Server_Load : // Handler for Server Load.
			      
				// Compares the float from getFive with the load threshold: a reading of 1.5
				// against a limit of 1.0 notifies, and 1.0 does not.
				if(Float.parseFloat(loadAvgModel.getFive())>serverLoadThreshold){
					
					ArrayList<String> mess = new ArrayList<String>();
					
					mess.add("Server : "+server);
					mess.add("Server Load limit : "+serverLoadThreshold);
					mess.add("Current Status : "+loadAvgModel.getFive());
					
					String line = "Server Load limit : "+serverLoadThreshold+
							" Current Status : "+loadAvgModel.getFive();
					
					showNotification(mess, line, "Server Load excedded", 
							Integer.parseInt(serverid+""+NotificationEmailActivity.Alert_Type_Server_Load));
						
				}
				
				break;
	         } 
		 }
	};
	
	/*******
	 * 
	 * Handler if there is no connection
	 * 
	 * *****/
			
	Handler handNWerror = new Handler(){
		// This handler is only passed to WebServiceRequest as its network-error handler. Its own
		// handling is the default Handler behaviour.
		public void handleMessage(Message msg) {

				super.handleMessage(msg);
			 }
	};
	
	/*
	 * 
	 * method to show alert for the alarm.
	 */
	
	void showNotification(ArrayList<String> multilineMsg, String singleLineMsg
			,String title, int notificationID) {
		
		// When the notification is expanded, each entry of multilineMsg becomes its own line.
		// singleLineMsg is the collapsed text.
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		
		for(int i=0;i<multilineMsg.size();i++){
			inboxStyle.addLine(multilineMsg.get(i));
		}
		
		Intent i = new Intent(mcontext, Splash.class);
    	
    	// Tapping any of these notifications opens Splash. Request code 0 and no flags make every
    	// alert share one PendingIntent.
    	PendingIntent contentIntent = PendingIntent.getActivity(mcontext, 0, 
               i, 0);

	  // DEFAULT_ALL applies the system default sound, vibration and lights.
	  NotificationCompat.Builder mBuilder =
	          new NotificationCompat.Builder(mcontext)
	          .setSmallIcon(R.drawable.ic_launcher)
	          .setContentTitle(title)
	          .setContentText(singleLineMsg)
	          .setDefaults(Notification.DEFAULT_ALL)
	          .setStyle(inboxStyle)
	          .setContentIntent(contentIntent);
	  
      // Gets an instance of the NotificationManager service
      NotificationManager mNotifyMgr = 
              (NotificationManager)mcontext.
                  getSystemService(Context.NOTIFICATION_SERVICE);
      // Builds the notification and issues it.
      mNotifyMgr.notify(notificationID, mBuilder.build());
  }
}

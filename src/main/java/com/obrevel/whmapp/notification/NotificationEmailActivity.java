/*
 * Fragment screen where the user sets three alerts for the current server: email queue size,
 * server load and sent mail count, each with a threshold and a repeat interval. loadValue reads
 * the "alert" rows for Config.ServerID through DataBase and uses them to fill the fields and
 * spinners and to set each enable button's label and stop button. An enable button first checks
 * Config.isPasswordSaved, then onClickSubmit validates the input, updates or inserts the row and
 * calls setRepeatingAlarm, which schedules an AlarmManager broadcast to AlarmReceiver and reloads.
 * stopAlarm cancels the alarm through the same setupPendingIntent and deletes the row, so a cancel
 * only matches when both build the same request code and target.
 */
package com.obrevel.whmapp.notification;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.R;
import com.obrevel.whmapp.notification.receiver.AlarmReceiver;
import com.obrevel.whmapp.util.DataBase;
import com.obrevel.whmapp.util.Logger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;

public class NotificationEmailActivity extends Fragment {

	View rootView;
	
	Context mContext;
	
	ProgressDialog pd;
		
	boolean isForceFull = false;
	
	Spinner spnIntervalEmailQueue;
	Spinner spnIntervalServerLoad;
	Spinner spnIntervalSentMail;
	
	/**
	 * Set by loadValue when the stored threshold is above zero; the end of loadValue reads them to
	 * choose each button's label and whether its stop button shows.
	 */
	boolean isAlertEnabledEmail = false;
	boolean isAlertEnabledServersLoad = false;
	boolean isAlertEnabledSentEmail = false;  
	
	Button btnEnableEmailQueue;
	Button btnStopEmailQueue;
	
	Button btnEnableServerLoad;
	Button btnStopServerLoad;
	
	Button btnEnableSentMail;
	Button btnStopSentMail;
	
	EditText edEmailQueue;
	EditText edServerLoad;
	EditText edSentMail;
	
	/**
	 * Thresholds last read from the database; server load is a float so decimal loads such as 2.5
	 * round-trip.
	 */
	int emailQueueThreshold;
	float serverLoadThreshold;
	int sentEmailThreshold;
	
	
	/**
	 * Alert codes that choose the branch in each switch, go into AlarmReceiver's "alerttype" extra
	 * as text, and are appended after the server id to form the PendingIntent request code.
	 */
	public static final int Alert_Type_Server_Load = 220;
	public static final int Alert_Type_Sent_mail = 250;
	public static final int Alert_Type_Email_Queue = 332;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public NotificationEmailActivity(){	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_notificataion_email, container, false);
		
		mContext = getActivity();
		
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		
		 edEmailQueue = (EditText) rootView.findViewById(R.id.edNotificationEmailQueue);
		 edServerLoad = (EditText) rootView.findViewById(R.id.edNotificationServerLoad);
		 edSentMail = (EditText) rootView.findViewById(R.id.edNotificationSentMails);
		
		spnIntervalEmailQueue = (Spinner) rootView.findViewById(R.id.spnNotificationEmailQueueInterval);
		spnIntervalServerLoad = (Spinner) rootView.findViewById(R.id.spnNotificationIntervalServerLoad);
		spnIntervalSentMail = (Spinner) rootView.findViewById(R.id.spnNotificationIntervalSentMails);
				
		btnEnableEmailQueue = (Button) rootView.findViewById(R.id.btnSubmitEmailQueue);
		btnStopEmailQueue = (Button) rootView.findViewById(R.id.btnStopAlarmEmailQueue);
		
		btnEnableServerLoad = (Button) rootView.findViewById(R.id.btnSubmitServerLoad);
		btnStopServerLoad = (Button) rootView.findViewById(R.id.btnStopAlarmServerLoad);
		
		btnEnableSentMail = (Button) rootView.findViewById(R.id.btnSubmitSentMails);
		btnStopSentMail = (Button) rootView.findViewById(R.id.btnStopAlarmSentMails);
						
		// Runs after every view lookup, because loadValue writes into the fields, spinners and
		// buttons.
		loadValue();
		
		btnEnableEmailQueue.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Enabling or updating needs a saved password; stopping does not, so an alarm can
				// always be removed.
				if (!Config.isPasswordSaved) {
					showAlertMessage();		
		 		}else{
		 			onClickSubmit(Alert_Type_Email_Queue);
		 		}			   				
			}
		});
		
		btnStopEmailQueue.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				stopAlarm(Alert_Type_Email_Queue);
			}
		});
		
		btnEnableServerLoad.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!Config.isPasswordSaved) {
					showAlertMessage();
		 		}else{
		 			onClickSubmit(Alert_Type_Server_Load);
		 		}
			}
		});
		
		btnStopServerLoad.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				stopAlarm(Alert_Type_Server_Load);
			}
		});
		
		btnEnableSentMail.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!Config.isPasswordSaved) {
					showAlertMessage();
		 		}else{
		 			onClickSubmit(Alert_Type_Sent_mail);
		 		}				
			}
		});
		
		btnStopSentMail.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				stopAlarm(Alert_Type_Sent_mail);
			}
		});
		
		return rootView;
	}
	
	/**
	 * Dialog whose OK button does nothing beyond dismissing it.
	 */
	public void showAlertMessage() {
		AlertDialog.Builder al = new AlertDialog.Builder(mContext);
		al.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		al.setTitle("WHMApp");
		al.setMessage("Please save password in order to activate alerts.");
		al.create().show();
	}
	
	/**
	 * Rebuilds the screen from the database: all three flags are reset, each alert's row is looked
	 * up by name and server id, and the button states are derived from the flags at the end.
	 */
	void loadValue(){
		
		DataBase db = new DataBase(mContext);
		
		try {
			isAlertEnabledEmail = false;
			isAlertEnabledServersLoad = false;
			isAlertEnabledSentEmail = false;
			
			db.open();
			
			
			// Where clause: column tables[1][2] equals the alert name and tables[1][1] equals the
			// server id, with both values embedded as quoted literals.
			String qry = DataBase.tables[1][2] +
					 "='" + "alertEmailQueue" + "' " +
					" and " +
					DataBase.tables[1][1] + "='"+ Config.ServerID +"' ";
			
			// In the returned row, column 3 holds the threshold and column 4 the interval in
			// minutes, the unit setRepeatingAlarm multiplies by 60*1000.
			Cursor c = db.fetch("alert", 1, qry);
			
			if (c!=null && c.getCount() > 0) {
				
				c.move(0);
				
				emailQueueThreshold = Integer.parseInt(c.getString(3));
				
				// A threshold of zero or less counts as no alert: the field is cleared and the
				// flag stays false.
				if (emailQueueThreshold>0) {
					edEmailQueue.setText(emailQueueThreshold+"");
					
					// Linear search of the interval array for the stored minutes; setting i to the
					// length ends the loop at the first match. With an array of 5, 15, 30 and a
					// stored 15, selection becomes 1; with no match the spinner keeps its current
					// position.
					for (int i = 0; i < mContext.getResources().getIntArray(R.array.notification_interval_int).length; i++) {
						
						if (mContext.getResources().getIntArray(R.array.notification_interval_int)[i] ==  Integer.parseInt(c.getString(4))) {
							spnIntervalEmailQueue.setSelection(i);
							i = mContext.getResources().getIntArray(R.array.notification_interval_int).length;							
						}						
					}
					
					
					isAlertEnabledEmail = true;
				}else {
					edEmailQueue.setText("");
				}
				
				
				c.close();
				
			}else {
				edEmailQueue.setText("");
			}
			
			qry = DataBase.tables[1][2] +
					 "='" + "alertServerLoad" + "' " +
					" and " +
					DataBase.tables[1][1] + "='"+ Config.ServerID +"' ";
			
			c = db.fetch("alert", 1, qry);
			
			if (c!=null && c.getCount() > 0) {
				
				c.move(0);
				
				// Parsed as float, so a stored "3" shows as "3.0" in the field.
				serverLoadThreshold = Float.parseFloat(c.getString(3));
				
				if (serverLoadThreshold>0) {
					edServerLoad.setText(serverLoadThreshold+"");
					isAlertEnabledServersLoad = true;
					for (int i = 0; i < mContext.getResources().getIntArray(R.array.notification_interval_int).length; i++) {
						
						if (mContext.getResources().getIntArray(R.array.notification_interval_int)[i] ==  Integer.parseInt(c.getString(4))) {
							spnIntervalServerLoad.setSelection(i);
							i = mContext.getResources().getIntArray(R.array.notification_interval_int).length;							
						}						
					}										
				}else {
					edServerLoad.setText("");
				}
				
				c.close();
				
			}else {
				edServerLoad.setText("");
			}
			
			qry = DataBase.tables[1][2] +
					 "='" + "alertSentMail" + "' " +
					" and " +
					DataBase.tables[1][1] + "='"+ Config.ServerID +"' ";
			
			c = db.fetch("alert", 1, qry);
			
			if (c!=null && c.getCount() > 0) {
				
				c.move(0);
				
				sentEmailThreshold = Integer.parseInt(c.getString(3));
				
				if (sentEmailThreshold>0) {
					edSentMail.setText(sentEmailThreshold+"");
					isAlertEnabledSentEmail = true;
					
					for (int i = 0; i < mContext.getResources().getIntArray(R.array.notification_interval_int).length; i++) {
						
						if (mContext.getResources().getIntArray(R.array.notification_interval_int)[i] ==  Integer.parseInt(c.getString(4))) {
							spnIntervalSentMail.setSelection(i);
							i = mContext.getResources().getIntArray(R.array.notification_interval_int).length;							
						}						
					}	
					
				}else {
					edSentMail.setText("");
				}
				
				c.close();
				
			}else {
				edSentMail.setText("");
			}
			db.close();
			
			// An active alert gets an "Update" label and a visible stop button; otherwise the stop
			// button is removed from layout with GONE.
			if(isAlertEnabledEmail){
				btnEnableEmailQueue.setText("Update Notifications");
				btnStopEmailQueue.setVisibility(Button.VISIBLE);
			}else {
				btnEnableEmailQueue.setText("Enable Notifications");	
				btnStopEmailQueue.setVisibility(Button.GONE);
			}
			
			if(isAlertEnabledServersLoad){
				btnEnableServerLoad.setText("Update Notifications");	
				btnStopServerLoad.setVisibility(Button.VISIBLE);
			}else {
				btnEnableServerLoad.setText("Enable Notifications");
				btnStopServerLoad.setVisibility(Button.GONE);
			}
			
			if(isAlertEnabledSentEmail){
				btnEnableSentMail.setText("Update Notifications");
				btnStopSentMail.setVisibility(Button.VISIBLE);
			}else {
				btnEnableSentMail.setText("Enable Notifications");
				btnStopSentMail.setVisibility(Button.GONE);
			}
			
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}		
	}
	
	/**
	 * First fire is one second from now, then it repeats every selected interval; 15 minutes gives
	 * 15*60*1000 = 900000 ms. RTC_WAKEUP wakes the device for each fire. An unknown type schedules
	 * nothing but still reloads.
	 */
	public void setRepeatingAlarm(int alertType){
        Calendar cal = Calendar.getInstance();
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = setupPendingIntent(alertType);
        
        switch (alertType) {
		case Alert_Type_Email_Queue:{	    
			am.setRepeating(AlarmManager.RTC_WAKEUP,
	        cal.getTimeInMillis()+ 1000,
	        mContext.getResources().getIntArray(R.array.notification_interval_int)[spnIntervalEmailQueue.getSelectedItemPosition()]*60*1000,
	            pendingIntent);
		}
		break;

		case Alert_Type_Server_Load:{
			am.setRepeating(AlarmManager.RTC_WAKEUP,
	        cal.getTimeInMillis()+ 1000,
	        mContext.getResources().getIntArray(R.array.notification_interval_int)[spnIntervalServerLoad.getSelectedItemPosition()]*60*1000,
	            pendingIntent);
		}
		break;
		
		case Alert_Type_Sent_mail:{
			am.setRepeating(AlarmManager.RTC_WAKEUP,
	        cal.getTimeInMillis()+ 1000,
	        mContext.getResources().getIntArray(R.array.notification_interval_int)[spnIntervalSentMail.getSelectedItemPosition()]*60*1000,
	            pendingIntent);
		}
		break;

		default:

			break;
		}
    	// Reload so the buttons switch to the "Update" label and show the stop option.
    	loadValue();    	
    }

	/**
	 * Builds the broadcast to AlarmReceiver with the connection details it needs as extras. The
	 * request code is the server id text followed by the alert digits, parsed as an int: server
	 * "7" with 332 gives 7332. If that text is not a valid int, parseInt throws
	 * NumberFormatException.
	 */
	PendingIntent setupPendingIntent(int alertType){
    	Intent intent = new Intent(getActivity(), AlarmReceiver.class);
    	intent.putExtra("domain", Config.DOMAIN);
    	intent.putExtra("port", Config.PORT);
    	intent.putExtra("username", Config.username);
    	intent.putExtra("password", Config.pass);
    	intent.putExtra("serverid", Config.ServerID);
    	
    	// The alert type travels as a string, not an int extra.
    	intent.putExtra("alerttype", alertType+"");    	
    
    	// request code combines server id and alert type so each alarm is distinct
    	PendingIntent pendingIntent = 
    	PendingIntent.getBroadcast(getActivity(), 
    			Integer.parseInt(Config.ServerID + ""+alertType),
    	intent, PendingIntent.FLAG_CANCEL_CURRENT);
    	
    	// FLAG_CANCEL_CURRENT drops any existing matching PendingIntent first, so a rescheduled
    	// alarm carries the current credentials and server.
    	return pendingIntent;
    }
	
	/**
	 * Cancels the alarm first, then deletes the stored row, resets that spinner to its first
	 * interval and reloads the screen. The cancel happens before the database work, so the alarm
	 * stops even if the delete fails.
	 */
	public void stopAlarm(int alertType) {
		AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = setupPendingIntent(alertType);
        
		// Matches the scheduled alarm because setupPendingIntent rebuilds the same target class
		// and request code for this server and type.
		am.cancel(pendingIntent);
		
		//Cancel, delete from db
		DataBase db = new DataBase(mContext);
				
		try {
			db.open();
			
			String qry = "";
			
			switch (alertType) {
			case Alert_Type_Email_Queue:{
				qry = DataBase.tables[1][2] +
						 "='" + "alertEmailQueue" + "' " +
						" and " +
						DataBase.tables[1][1] + "='"+ Config.ServerID +"' ";
					
				db.delete("alert", 1, qry);
				spnIntervalEmailQueue.setSelection(0);
			}
			break;

			case Alert_Type_Server_Load:{
				qry = DataBase.tables[1][2] +
						 "='" + "alertServerLoad" + "' " +
						" and " +
						DataBase.tables[1][1] + "='"+ Config.ServerID +"' ";
					
				db.delete("alert", 1, qry);
				spnIntervalServerLoad.setSelection(0);
			}
			break;
			
			case Alert_Type_Sent_mail:{
				qry = DataBase.tables[1][2] +
						 "='" + "alertSentMail" + "' " +
						" and " +
						DataBase.tables[1][1] + "='"+ Config.ServerID +"' ";
					
				db.delete("alert", 1, qry);
				spnIntervalSentMail.setSelection(0);
			}
			break;

			default:
				break;
			}
			
			db.close();
			
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}
		
		loadValue(); 
	}
	
	/**
	 * Validates the chosen alert's field, then updates its row if one exists for this server or
	 * inserts a new one. The alarm is set only after that write, because any exception jumps to
	 * the catch. Validation failures show an error on the field and return before anything is
	 * stored or scheduled.
	 */
	public void onClickSubmit(int alertType){
		//Insert into db if success, set alarm
		DataBase db = new DataBase(mContext);
		
		try {
			db.open();
			
			switch (alertType) {
			case Alert_Type_Email_Queue:{
				String query = DataBase.tables[1][2] + 
						 "='" + "alertEmailQueue" + "' " +
						" and " +
						DataBase.tables[1][1] + "='"+ Config.ServerID +"' ";
				
				//insert record if edittext is no empty and record doesn't exit yet
				if (TextUtils.isEmpty(edEmailQueue.getText())) {
					edEmailQueue.setError("Please enter email count");
					changeFocus(edEmailQueue);
					return;
				}
				
				// "0" or a negative number is rejected here; non-integer text such as "abc" makes
				// parseInt throw, which the outer catch only logs.
				if (Integer.parseInt(edEmailQueue.getText().toString()) <= 0 ) {
					edEmailQueue.setError("Email count cannot be less then 1");
					changeFocus(edEmailQueue);
					return;
				}
				
				// The row count decides between update and insert, so each server keeps at most
				// one row per alert name through this path.
				Cursor c = db.fetch("alert", 1, query);
				
				if (c.getCount() >  0) {
					//update
					ContentValues cv = new ContentValues();
					
					// The threshold is stored exactly as typed and the interval as its minute
					// count in text.
					cv.put(DataBase.tables[1][3], edEmailQueue.getText().toString());
					cv.put(DataBase.tables[1][4], mContext.getResources().getIntArray(R.array.notification_interval_int)[spnIntervalEmailQueue.getSelectedItemPosition()]+"");
							
					db.update("alert", 1, query, cv);
				}else {
					
					//insert
			String[] values = new String[]{Config.ServerID, "alertEmailQueue",
					edEmailQueue.getText().toString(),
					mContext.getResources().getIntArray(R.array.notification_interval_int)[spnIntervalEmailQueue.getSelectedItemPosition()]+""
					
			};
					
					db.insert("alert", 1, values);
				}
			
			}
			break;

			case Alert_Type_Server_Load:{
				String query = DataBase.tables[1][2] + 
						 "='" + "alertServerLoad" + "' " +
						" and " +
						DataBase.tables[1][1] + "='"+ Config.ServerID +"' ";
				
				//insert record if edittext is no empty and record doesn't exit yet
				if (TextUtils.isEmpty(edServerLoad.getText())) {
					edServerLoad.setError("Please enter server load");
					changeFocus(edServerLoad);
					return;
				}
				
				// Parsed as double, so fractional loads such as 1.5 pass; the typed text is what
				// gets stored.
				if (Double.parseDouble(edServerLoad.getText().toString()) <= 0 ) {
					edServerLoad.setError("Server load cannot be less then 0");
					changeFocus(edServerLoad);
					return;
				}
				
				Cursor c = db.fetch("alert", 1, query);
				
				if (c.getCount() >  0) {
					//update
					ContentValues cv = new ContentValues();
					
					cv.put(DataBase.tables[1][3], edServerLoad.getText().toString());
					cv.put(DataBase.tables[1][4], mContext.getResources().getIntArray(R.array.notification_interval_int)[spnIntervalServerLoad.getSelectedItemPosition()]+"");
							
					db.update("alert", 1, query, cv);
				}else {
					//insert
			String[] values = new String[]{Config.ServerID, "alertServerLoad",
					edServerLoad.getText().toString(),
					mContext.getResources().getIntArray(R.array.notification_interval_int)[spnIntervalServerLoad.getSelectedItemPosition()]+""
					
			};
					
					db.insert("alert", 1, values);
				}
				
			}
			break;
			
			case Alert_Type_Sent_mail:{
				String query = DataBase.tables[1][2] + 
						 "='" + "alertSentMail" + "' " +
						" and " +
						DataBase.tables[1][1] + "='"+ Config.ServerID +"' ";
				
				//insert record if edittext is no empty and record doesn't exit yet
				if (TextUtils.isEmpty(edSentMail.getText())) {
					edSentMail.setError("Please enter server load");
					changeFocus(edSentMail);
					return;
				}
				
				// Like the email queue check, non-integer text throws and is only logged.
				if (Integer.parseInt(edSentMail.getText().toString()) <= 0 ) {
					edSentMail.setError("Sent mail cannot be less then 0");
					changeFocus(edSentMail);
					return;
				}
				
				Cursor c = db.fetch("alert", 1, query);
				
				if (c.getCount() >  0) {
					//update
					ContentValues cv = new ContentValues();
					
					cv.put(DataBase.tables[1][3], edSentMail.getText().toString());
					cv.put(DataBase.tables[1][4], mContext.getResources().getIntArray(R.array.notification_interval_int)[spnIntervalSentMail.getSelectedItemPosition()]+"");
							
					db.update("alert", 1, query, cv);
				}else {
					//insert
			String[] values = new String[]{Config.ServerID, "alertSentMail",
					edSentMail.getText().toString(),
					mContext.getResources().getIntArray(R.array.notification_interval_int)[spnIntervalSentMail.getSelectedItemPosition()]+""
					
			};
					
					db.insert("alert", 1, values);
				}
				
			}
			break;

			default:
				break;
			}
			db.close();
			// Scheduling also calls loadValue, which refreshes the button labels.
			setRepeatingAlarm(alertType);
			
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}
	}	
	
	/**
	 * Moves focus to the field that failed validation so its error shows.
	 */
	public void changeFocus(View v){
		v.requestFocus();
	}
	
	@Override
	public void onStart() {
		super.onStart();		
		// Records a screen view for each start under the screen name set here.
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Server Admin Reboot Server");
	    easyTracker.send(MapBuilder.createAppView().build());
	}
 
	@Override
	public void onStop() {
		super.onStop();
	    // Pairs with the tracker setup in onStart to end the analytics session for the host
	    // activity.
	    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}


}

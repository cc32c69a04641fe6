/*
 * Lists the saved WHM accounts from the local "server" table in two lists: rows whose username is
 * "root" go to the server list and all other rows to the reseller list. fillServerList reads and
 * decrypts every row into slm, then setServersList and setResellerList rebuild both lists from it.
 * It runs on each resume, after any activity result, after a delete and after each login attempt.
 * Tapping a row offers Login, Edit or Delete. Login sends a "version" request on a background
 * thread, stores the account in Config, preferences and the database, then posts a code to
 * handTestResult on the main thread.
 */
package com.obrevel.whmapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.whmapp.util.DataBase;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.SimpleCrypto;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONObject;

public class ServerListActivity extends Activity {
	
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	/**
	 * Opened and closed around each use rather than held open for the activity's lifetime.
	 */
	DataBase db;
	/**
	 * slmS and slmR hold only the rows shown in each list, in display order, so a row's tag
	 * indexes straight into them.
	 */
	Vector<ServerListModel> slmS ;
	Vector<ServerListModel> slmR ;
	ArrayList<LinearLayout> serverList;
	ArrayList<LinearLayout> resellerList;
	LayoutInflater inflater;
	ProgressDialog pd;
	Handler mHandler;	
	/**
	 * Every decrypted row from the last fillServerList call; replaced, not cleared, on each
	 * refresh.
	 */
	Vector<ServerListModel> slm;
	ServerListAdapter sla;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_listing);
		pd = new ProgressDialog(ServerListActivity.this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		db=new DataBase(this);
		inflater=LayoutInflater.from(this);
		mHandler=new Handler();
		
		Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		
		/***************************  Apprater   ************************************/
		try 
		{ 
		    final PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		    // appVersionRate is the version code at which the user last answered the rate prompt.
		    // On first run it is 0, so any installed version code of 1 or more shows the prompt.
		    // Both buttons store the current code, so the prompt returns only after an upgrade.
		    int verCode = Config.pref.getInt("appVersionRate", 0);		    
		    if(verCode<pInfo.versionCode)
		    {
		    final String APP_TITLE = this.getString(R.string.app_name);
		    final String APP_PNAME = this.getPackageName();// app package name
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("Rate " + APP_TITLE);
		    builder.setMessage("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
		    builder.setPositiveButton("Rate " + APP_TITLE, new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which)
		      {		    	  			        
		    	  Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME));
		          startActivity(myIntent);		    	  
		    	  dialog.dismiss();
		          SharedPreferences.Editor edit = Config.pref.edit();
		     	  edit.putInt("appVersionRate", pInfo.versionCode);
		     	  edit.commit();
		      }
		    });
		    builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which)
		      {
		        dialog.dismiss();
		        SharedPreferences.Editor edit = Config.pref.edit();
		   	    edit.putInt("appVersionRate", pInfo.versionCode);
		   	    edit.commit();
		      }
		    });
		    builder.create().show();
		    }

		} 
		catch (PackageManager.NameNotFoundException e1) 
		{
		    e1.printStackTrace();
		}
		
	}	
	public void onClickAddServer(View v)
	{
		Intent i =new Intent();
		i.setClass(getApplicationContext(),AddServerActivity.class);
		// Request code 1; onActivityResult reloads the lists whatever request or result code comes
		// back.
		startActivityForResult(i,1);
	}	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Reloading here also picks up changes made in AddServerActivity, which the Edit and menu
		// actions start without expecting a result.
		fillServerList();
	}
	public void setServersList()
	{
		serverList=new ArrayList<LinearLayout>();
		LinearLayout ll=(LinearLayout)findViewById(R.id.llServerServerList);
		// Cleared first so that repeated refreshes do not append duplicate rows.
		ll.removeAllViews();
		slmS=new Vector<ServerListModel>();
		int x1=0;
		for(int i=0;i<slm.size();i++)
		{				
			if(slm.get(i).getUsername().equals("root"))
			{
				LinearLayout lltemp=(LinearLayout)inflater.inflate(R.layout.list_server_listing, null);				
				TextView txtName=(TextView)lltemp.findViewById(R.id.txtListAccountName);
				txtName.setText(slm.get(i).getName());
				TextView txtVersion=(TextView)lltemp.findViewById(R.id.txtServerListVersionNo);
				txtVersion.setText("WHM Version "+ slm.get(i).getVersion());
				ll.addView(lltemp);
				serverList.add(lltemp);	
				slmS.add(slm.get(i));
				// The tag is the index into slmS, not slm. For example, slm = [reseller A, root B,
				// root C] gives B tag "0" and C tag "1". B is then slmS[0] and C is slmS[1].
				lltemp.setTag(x1+"");x1++;
				lltemp.setOnClickListener(new View.OnClickListener() 
				{							
					@Override
					public void onClick(View v) 
					{
						
						// slmS and the row views are rebuilt together on each refresh, so the
						// parsed tag still points at this row's model.
						final int pos=Integer.parseInt(v.getTag().toString());
						AlertDialog.Builder build = new AlertDialog.Builder(ServerListActivity.this);
						build.setTitle("Server Action");
						String []arr = {"Login","Edit","Delete"};
						build.setItems(arr,new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i =new Intent();
								switch (which) 
								{
								case 0:// Login
									// Both flags are reset before each server login.
									// isPasswordSaved becomes true only when a stored password
									// exists.
									Config.isPasswordSaved=false;
									Config.savePassword = false;
									// With no stored password, PasswordDialog collects one.
									// Otherwise the stored, already decrypted password is used
									// straight away.
									if(TextUtils.isEmpty(slmS.get(pos).getPassword())){								
										passwordDialog = new PasswordDialog(ServerListActivity.this, slmS.get(pos));    	
										passwordDialog.show();
									}else{
										Config.isPasswordSaved=true;
										onLogin(slmS.get(pos));
									}
									break;
								case 1://Edit
									i.setClass(getApplicationContext(),AddServerActivity.class);
									i.putExtra("name",slmS.get(pos).getName());
									i.putExtra("domain",slmS.get(pos).getDomain());
									i.putExtra("port",slmS.get(pos).getPort());
									i.putExtra("username",slmS.get(pos).getUsername());
									// Passes the decrypted password, plus the row id so the edit
									// screen can address the existing record.
									i.putExtra("pass",slmS.get(pos).getPassword());
									i.putExtra("id",slmS.get(pos).getID());
									startActivity(i);					
									break;
								case 2://Delete
									deleteServer(slmS.get(pos));
									break;
								case 3://Cancel
									dialog.dismiss();
								default:
									break;
								}
							}

							
						});
						build.create().show();
					}
				});
				
			}			
		}
		// The server function bar is hidden when no root accounts exist.
		if(slmS.size()==0)
			((LinearLayout)findViewById(R.id.llServerServerFunction)).setVisibility(View.GONE);
		else
			((LinearLayout)findViewById(R.id.llServerServerFunction)).setVisibility(View.VISIBLE);
	}
	
	public void setResellerList()
	{
		resellerList=new ArrayList<LinearLayout>();
		slmR=new Vector<ServerListModel>();
		
		LinearLayout ll=(LinearLayout)findViewById(R.id.llServerResellerList);
		ll.removeAllViews();
		int x=0;
		for(int i=0;i<slm.size();i++)
		{
			// The reseller list is the complement of the server list: every row whose username is
			// not "root".
			if(slm.get(i).getUsername().equals("root"))
				continue;
			else
			{
				LinearLayout lltemp=(LinearLayout)inflater.inflate(R.layout.list_server_listing, null);
				
				TextView txtName=(TextView)lltemp.findViewById(R.id.txtListAccountName);
				txtName.setText(slm.get(i).getName());
				
				TextView txtVersion=(TextView)lltemp.findViewById(R.id.txtServerListVersionNo);
				txtVersion.setText("WHM Version " + slm.get(i).getVersion());
				
				ll.addView(lltemp);
				resellerList.add(lltemp);
				slmR.add(slm.get(i));
				// Post-increment, so the first reseller row gets tag "0", matching slmR index 0.
				lltemp.setTag("" + x++);
				lltemp.setOnClickListener(new View.OnClickListener() 
				{							
					@Override
					public void onClick(View v) 
					{
						final int pos=Integer.parseInt(v.getTag().toString());
						AlertDialog.Builder build = new AlertDialog.Builder(ServerListActivity.this);
						build.setTitle("Reseller Action");
						String []arr = {"Login","Edit","Delete"};
						build.setItems(arr,new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i =new Intent();
								switch (which) {
								case 0:// Login
									// Unlike the server path, isPasswordSaved is left as it was
									// here.
									Config.savePassword = false;
									if(TextUtils.isEmpty(slmR.get(pos).getPassword())){								
										passwordDialog = new PasswordDialog(ServerListActivity.this, slmR.get(pos));    	
										passwordDialog.show();
									}else{
										onLogin(slmR.get(pos));
										}
									
									
									break;
								case 1://Edit
									i.setClass(getApplicationContext(),AddServerActivity.class);
									i.putExtra("name",slmR.get(pos).getName());
									i.putExtra("domain",slmR.get(pos).getDomain());
									i.putExtra("port",slmR.get(pos).getPort());
									i.putExtra("username",slmR.get(pos).getUsername());
									i.putExtra("pass",slmR.get(pos).getPassword());
									i.putExtra("id",slmR.get(pos).getID());
									startActivity(i);					
									break;
								case 2://Delete
									deleteServer(slmR.get(pos));
									break;
								case 3://Cancel
									dialog.dismiss();
								default:
									break;
								}
							}

							
						});
						build.create().show();
					}
				});
			}			
		}
		
		if(slmR.size()==0)
			((LinearLayout)findViewById(R.id.llServerResllerFunction)).setVisibility(View.GONE);
		else
			((LinearLayout)findViewById(R.id.llServerResllerFunction)).setVisibility(View.VISIBLE);
		
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * It is safe to touch views and dialogs from it.
	 */
	Handler handTestResult= new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			pd.dismiss();				
			// Only codes 0 and 1 have actions. Any other code, such as the -1 that onLogin sends
			// on request failure, just dismisses the progress dialog and refreshes.
			switch (msg.what) 
			{
				case 0: // Success
					Intent i=new Intent();
					i.setClass(getApplicationContext(), HomeScreenActivityNew.class);
					startActivity(i);
	
				break;
				case 1: // Invalid response
					Toast.makeText(getApplicationContext(), "Invalid Information", Toast.LENGTH_LONG).show();
				break;
			}
			// Refreshing after every result shows any version or password that onLogin wrote to
			// the database.
			fillServerList();
		}
	};
	
	void fillServerList()
	{
		slm=new Vector<ServerListModel>();
		try 
		{	
			db.open();
			Cursor c=db.fetchAll("server", 0);
			// When the cursor is null, neither list is rebuilt and the previous rows stay on
			// screen.
			if(c!=null)
			{
				if(c.getCount()>0)
				{
					c.moveToFirst();
					do 
					{
						// Column 5 holds the password encrypted with encrypt1 and the same key
						// string that onLogin uses when it saves.
						String text = SimpleCrypto.decrypt("MASTERKEY", c.getString(5));
						// Columns 0 to 6 map in order onto the ServerListModel constructor, with
						// the decrypted password in place of column 5.
						ServerListModel temp= new ServerListModel(c.getString(0),c.getString(1),c.getString(2),c.getString(3),c.getString(4),text,c.getString(6));
						slm.add(temp);
					} while (c.moveToNext());					
				}
				sla=new ServerListAdapter(getApplicationContext(), slm);
				sla.notifyDataSetChanged();
				setServersList();
				setResellerList();
			}
			db.close();
		}			
		catch (Exception e) 
		{
			// Failures are only logged, so the lists keep whatever they showed before.
			Logger.debugE(e.getMessage() + "");
		}
	}
	void deleteServer(ServerListModel temp)
	{
		
		try 
		{	
			db.open();
			// Deletes by row id, then reloads both lists so the deleted row's view and model slot
			// disappear together.
			db.delete("server", 0, "id="+temp.getID());
			db.close();
			fillServerList();
		}			
		catch (Exception e) 
		{
			Logger.debugE(e.getMessage() + "");
		}
	}

	/**
	 * Returns at once. The request runs on a new thread because Android disallows network access
	 * on the main thread, and results return through handTestResult.
	 */
	public void onLogin(final ServerListModel temp)
	{
		pd.setCancelable(true);
		pd.setMessage("Login into your server. Please wait..");
		pd.show();		
		Thread t=new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					// handNWerror is handed to the request. Its codes 0–3 become alert dialogs on
					// the main thread.
					String resp = WebServiceRequest.postDataWithoutParam(getApplicationContext(), "version", 
							temp.getDomain(), temp.getPort(), 
							temp.getUsername(), temp.getPassword(),handNWerror);
					// Success is read from WebServiceRequest.isSuccess after the call returns, not
					// from resp itself.
					if (WebServiceRequest.isSuccess)
					{
						JSONObject jobj=new JSONObject(resp);
						// A reply counts as a valid login only if its JSON has a "version" key.
						// Any other JSON is reported as code 1.
						if(jobj.has("version"))
						{								
							Config.username=temp.getUsername();
							Config.pass=temp.getPassword();
							Config.DOMAIN=temp.getDomain();
							Config.PORT=temp.getPort();
							Config.ServerID=temp.getID();
							
							Config.version =jobj.getString("version");
							// Uses the same "root" test that splits the two lists.
							if(Config.username.equals("root"))
								Config.isRoot=true;
							else Config.isRoot=false;
							
							SharedPreferences.Editor edit = Config.pref.edit();
							edit.putString("domain", Config.DOMAIN);
							edit.putString("serverid", Config.ServerID);
							// Preferences keep the password encrypted with the same key used for
							// the database column.
							edit.putString("pass", SimpleCrypto.encrypt1("MASTERKEY", Config.pass));
							edit.putString("port", Config.PORT);
							edit.putString("username", Config.username);
							edit.putString("version", Config.version);
							edit.putBoolean("isRoot",Config.isRoot);							
							edit.commit();
							
							db.open();
							ContentValues cv=new ContentValues();
							cv.put("version", Config.version);	
							// The version column is always updated. The password column is written
							// only when Config.savePassword is set, so a stored password is
							// otherwise left unchanged.
							if(Config.savePassword)
							{
								Config.isPasswordSaved=true;
								String text = SimpleCrypto.encrypt1("MASTERKEY" , Config.pass);
								cv.put("password", text);			
							}
							db.update("server", 0, "id="+temp.getID(), cv);
							db.close();
							// Sends the result to the main thread, since this code runs on the
							// worker thread.
							handTestResult.sendEmptyMessage(0);
						}
						else 
						{
							handTestResult.sendEmptyMessage(1);
						}
					}
					else
					{			
						// Timeout, no response and any other failure all send -1, which
						// handTestResult treats as "dismiss and refresh".
						if(resp.equals(WebServiceRequest.CONNECTION_TIMEOUT+"") || 
								resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING+""))
						{							
							handTestResult.sendEmptyMessage(-1);
						}
						else
						{							
							handTestResult.sendEmptyMessage(-1);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Any exception, such as unparsable JSON or a database error, is reported as
					// code 1, "Invalid Information".
					handTestResult.sendEmptyMessage(1);
				}
			}
		};
		t.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		super.onActivityResult(requestCode, resultCode, data);
		fillServerList();
	}
	
	/**
	 * ************************   Handler Section	 *****************************
	 */
	
	Handler handNWerror = new Handler()
	{		
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			pd.dismiss();
			// Showing a dialog from an activity that is finishing can throw, so the alert is
			// skipped then.
			if (isFinishing())
				return;
			Context mContext = ServerListActivity.this;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.setTitle("WHMApp");
			
			// Codes 0 to 3 choose the message. Any other code shows a dialog with only the title
			// and an OK button.
			if (msg.what == 0) 
			{
				builder.setMessage("We are experiencing bad connectivity. Please try again.");
			} 
			else if (msg.what == 1) 
			{
				builder.setMessage("Please connect to the Internet and try again.");			   
			}
			else if (msg.what == 2) 
			{
				builder.setMessage("Oops! Something just went wrong on the server! Please try again.");
			}
			else if (msg.what == 3)
			{
				builder.setMessage("Login failed due to Invalid Username or Password. Please try again with appropriate information.");
			}
			
			AlertDialog	alertdialog = builder.create();
			alertdialog.show();
		}
	};
	
	PasswordDialog passwordDialog;
	final int MENU_ADD_SERVER = 0;
	final int MENU_RATE_US = 1;
	final int MENU_TERMS_CONDITIONS = 30;
	final int MENU_SHARE_APP = 522;
	final int MENU_SETTING = 1;
	final int MENU_RESET_PIN = 5257;
	/**
	 * *******************     Activity LifeCycle   *****************************
	 */
	@Override
	public void onStart()
	{		
		super.onStart();
	    // EasyTracker's "&cd" field sets the screen name, and the app-view hit records a view of
	    // this screen on each start.
	    EasyTracker tracker = EasyTracker.getInstance(this);
    	tracker.set("&cd", "Server & Reseller Account List");
    	tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onStop()
	{
	  super.onStop();
	  // Pairs with the tracker use in onStart so the analytics session for this activity is
	  // closed.
	  EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(Menu.NONE, MENU_ADD_SERVER, 0, "Add Server");
	   	menu.add(Menu.NONE, MENU_RATE_US, 0, R.string.rate_app);
	   	menu.add(Menu.NONE, MENU_SHARE_APP, 0, R.string.recommend_app);
	   	menu.add(Menu.NONE, MENU_RESET_PIN, 0, "Reset PIN");
	   	return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{	
		Intent i = new Intent();
		switch (item.getItemId())
		{			
		case MENU_ADD_SERVER:
			i.setClass(getApplicationContext(), AddServerActivity.class);
			startActivity(i);
			break;
		case MENU_RATE_US:
			Util.showRateDialog(this);
			break;
		case MENU_SHARE_APP:
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
		    share.setType("text/plain");	    
		    // turn off subject
		    share.putExtra(Intent.EXTRA_SUBJECT, "");	    
		    // message text
		    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend_app_string) + " https://play.google.com/store/apps/details?id=" + getPackageName());	    
		    // start the sharing activity
		    startActivity(Intent.createChooser(share, getString(R.string.recommend_app)));
			break;
		case MENU_RESET_PIN:// Reset PIN
			i.setClass(getApplicationContext(), AddPINActivity.class);
			startActivity(i);
			// Finished so that Back from the PIN screen does not return to this list.
			finish();
			break;
		default: 
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}

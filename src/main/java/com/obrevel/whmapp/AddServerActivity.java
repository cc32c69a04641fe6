/*
 * Collects a server's name, domain, port, username and password, checks them against the server by
 * requesting its version, and stores the record in the local server table. onCreate wires up the
 * form and, when the launching intent carries extras, switches to edit mode with the passed values
 * and row id. onClickTest validates the fields, rejects a duplicate username and domain pair for
 * new entries, then runs the version request on a background thread. Its outcome reaches
 * handTestResult, which on success calls onClickSave. onClickSave writes the row with the version
 * captured by that test, which stays null unless a test has succeeded.
 */
package com.obrevel.whmapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.obrevel.whmapp.util.DataBase;
import com.obrevel.whmapp.util.Logger;
import com.obrevel.whmapp.util.SimpleCrypto;
import com.obrevel.whmapp.util.Util;
import com.obrevel.whmapp.util.WebServiceRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONObject;

public class AddServerActivity extends Activity
{
	EditText	edName, edDomain, edPort, edUsername, edPassword;
	CheckBox	cbShowPassword, cbSavePassword;
	ProgressDialog pd;
	String respMsg;
	/**
	 * Server version read from the test response, stored with the row on save.
	 */
	String version;
	/**
	 * Row id received in the extras, used only in edit mode to pick the row to update.
	 */
	String id;
	/**
	 * True when the activity was started with any extras; selects update over insert and skips the
	 * duplicate check.
	 */
	boolean isEditMode = false;
	DataBase db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_server);
		
		// Shown before the background test and dismissed by either handler; touches outside it do
		// not cancel it.
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		db = new DataBase(AddServerActivity.this);
		
		edName = (EditText) findViewById(R.id.edAddServerName);
		edDomain = (EditText) findViewById(R.id.edAddServerDomain);
		edPort = (EditText) findViewById(R.id.edAddServerPort);
		edUsername = (EditText) findViewById(R.id.edAddServerUsername);
		edPassword = (EditText) findViewById(R.id.edAddServerPassword);
		
		cbShowPassword = (CheckBox) findViewById(R.id.cbServerShowPassword);
		cbSavePassword = (CheckBox) findViewById(R.id.cbServerSavePassword);
		
		// Any extras at all switch to edit mode, even if some keys are absent.
		if (getIntent().getExtras() != null)
		{
			isEditMode = true;
			edName.setText(getIntent().getExtras().getString("name"));
			edDomain.setText(getIntent().getExtras().getString("domain"));
			edPort.setText(getIntent().getExtras().getString("port"));
			edUsername.setText(getIntent().getExtras().getString("username"));
			edPassword.setText(getIntent().getExtras().getString("pass"));
			// Save-password starts checked only when a non-empty password came in, so re-saving
			// keeps an unsaved password unsaved.
			cbSavePassword.setChecked(!TextUtils.isEmpty(getIntent().getExtras().getString("pass")));
			id = getIntent().getExtras().getString("id");
		}
		
		cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Unchecking restores masking, and a null transformation shows the password as
				// plain text.
				if (!isChecked)
				{
					edPassword.setTransformationMethod(new PasswordTransformationMethod());
				}
				else
				{
					edPassword.setTransformationMethod(null);
				}
				
			}
		});
		
	}
	
	public void onClickTest(View v)
	{
		// Every field, password included, must be non-empty before any check or network call.
		if (!TextUtils.isEmpty(edName.getText().toString()) && !TextUtils.isEmpty(edDomain.getText().toString())
				&& !TextUtils.isEmpty(edPort.getText().toString())
				&& !TextUtils.isEmpty(edUsername.getText().toString())
				&& !TextUtils.isEmpty(edPassword.getText().toString()))
		{
			
			// The domain must match the platform's domain-name pattern; otherwise the error is
			// shown, focus moves to that field and nothing is sent.
			if (!Patterns.DOMAIN_NAME.matcher(edDomain.getText().toString()).matches())
			{
				edDomain.setError("Invalid Domain Name");
				Util.changeFocus(edDomain);
			}
			else
			{
				// Only new entries are checked for duplicates, because in edit mode the row being
				// edited could match.
				if (!isEditMode)
				{
					try
					{
						db.open();
						// Looks for an existing row with the same username and domain, passing
						// both values through sqlEscapeString so each becomes a quoted SQL
						// literal.
						Cursor c = db.fetch("server", 0,  
								"username like " + DatabaseUtils.sqlEscapeString(edUsername.getText().toString())
										+ " and server_domain like " + DatabaseUtils.sqlEscapeString(edDomain.getText().toString()));
						// A match stops here with a toast, and the finally block still closes the
						// database.
						if (c != null && c.getCount() > 0)
						{
							Toast.makeText(getApplicationContext(), "The server information is already available in application.",
									Toast.LENGTH_LONG).show();
							c.close();
							return;
						}
					}
					catch (Exception e)
					{
						Logger.debugE("" + e.getMessage().toString());
					}
					finally
					{
						db.close();
					}
				}
				
				// Progress is shown on the UI thread before the request thread starts, and each
				// handler dismisses it.
				pd.show();
				new Thread()
				{
					public void run()
					{
						try
						{
							// Asks the server for its version with the entered credentials, and
							// hands handNWerror to the call along with them.
							String resp = WebServiceRequest.postDataWithoutParam(getApplicationContext(), "version",
									edDomain.getText().toString(), edPort.getText().toString(),
									edUsername.getText().toString(), edPassword.getText().toString(), handNWerror);
							// Success is read from a static flag on WebServiceRequest rather than
							// from resp itself.
							if (WebServiceRequest.isSuccess)
							{
								JSONObject jobj = new JSONObject(resp);
								// A JSON reply without a version key counts as invalid information
								// (code 1).
								if (jobj.has("version"))
								{
									version = jobj.getString("version");
									handTestResult.sendEmptyMessage(0);
								}
								else
								{
									handTestResult.sendEmptyMessage(1);
								}
							}
							else
							{
								// Every non-success reply, whether a timeout, no response or
								// anything else, sends -1.
								if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
										|| resp.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING))
								{
									handTestResult.sendEmptyMessage(-1);
								}
								else
								{
									handTestResult.sendEmptyMessage(-1);
								}
							}
						}
						catch (Exception e)
						{
							// A JSON parse error or any other exception is also reported as
							// invalid information.
							e.printStackTrace();
							handTestResult.sendEmptyMessage(1);
						}
					}
				}.start();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), "All fields are required.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Created as a field on the UI thread, so it carries results from the test thread back to it.
	 * -1 only dismisses progress, 0 saves the record, and 1 shows an invalid-information toast.
	 */
	Handler	handTestResult	= new Handler()
							{
								public void handleMessage(Message msg)
								{
									pd.dismiss();
									switch (msg.what)
									{
									case -1:
									
										break;
									case 0:
										// Passing null works because onClickSave never reads its
										// view argument.
										onClickSave(null);
										break;
									case 1:
										Toast.makeText(getApplicationContext(), "Invalid Information", Toast.LENGTH_LONG).show();
										break;
									}
									
								}
							};
	
	/**
	 * Edit mode updates the row matching id, otherwise a new row is inserted, and both paths then
	 * toast and finish. The password column gets the encrypted password only when save-password is
	 * checked, else an empty string.
	 */
	public void onClickSave(View v)
	{
		if (isEditMode)
		{
			try
			{
				db.open();
				
				ContentValues cv = new ContentValues();
				// Indices 1 to 6 of DataBase.tables[0] take name, domain, port, username, password
				// and version, the same order the insert passes its values in.
				cv.put(DataBase.tables[0][1], edName.getText().toString());
				cv.put(DataBase.tables[0][2], edDomain.getText().toString());
				cv.put(DataBase.tables[0][3], edPort.getText().toString());
				cv.put(DataBase.tables[0][4], edUsername.getText().toString());
				
				if (cbSavePassword.isChecked())
				{
					cv.put(DataBase.tables[0][5], SimpleCrypto.encrypt1("MASTERKEY", edPassword.getText().toString()));
				}
				else
				{
					cv.put(DataBase.tables[0][5], "");
				}
				
				cv.put(DataBase.tables[0][6], version);
				// Targets only the row whose id came in the extras.
				db.update("server", 0, "id=" + id, cv);
				db.close();
				Toast.makeText(getApplicationContext(), "Server Info. Updated", Toast.LENGTH_LONG).show();
				finish();
			}
			catch (Exception e)
			{
				// On any failure the message is logged and the activity stays open without a
				// toast.
				Logger.debugE("" + e.getMessage().toString());
			}
		}
		else
		{
			try
			{
				db.open();
				if (cbSavePassword.isChecked())
				{
					// The value order must match the column order used by the update branch.
					db.insert("server", 0, new String[] { edName.getText().toString(), edDomain.getText().toString(),
							edPort.getText().toString(), edUsername.getText().toString(),
							SimpleCrypto.encrypt1("MASTERKEY", edPassword.getText().toString()), version });
				}
				else
				{
					db.insert("server", 0, new String[] { edName.getText().toString(), edDomain.getText().toString(),
							edPort.getText().toString(), edUsername.getText().toString(), "", version });
				}
				db.close();
				Toast.makeText(getApplicationContext(), "Server added", Toast.LENGTH_LONG).show();
				finish();
			}
			catch (Exception e)
			{
				Logger.debugE("" + e.getMessage().toString());
			}
		}
	}
	
	/**
	 * Also reachable from the login-failure dialog's help button.
	 */
	public void onClickOpenHelp(View v)
	{
		Intent i = new Intent();
		i.setClass(getApplicationContext(), AddServerHelpActivity.class);
		startActivity(i);
	}
	
	/**
	 * Shows an alert keyed on msg.what: 0 for bad connectivity, 1 for no connection, 2 for a
	 * server error and 3 for a failed login. Any other code gets a titled dialog with no message.
	 */
	Handler	handNWerror	= new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								super.handleMessage(msg);
								pd.dismiss();
								// Avoids showing a dialog for an activity that is already closing.
								if (isFinishing())
									return;
								
								Context mContext = AddServerActivity.this;
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								// OK only dismisses the dialog.
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
								{
									
									@Override
									public void onClick(DialogInterface dialog, int id)
									{
									}
								});
								builder.setTitle("WHMApp");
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
									// Only the login-failure case adds a second button, which
									// opens the help screen.
									builder.setNegativeButton("Need Help!", new DialogInterface.OnClickListener()
									{
										
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											Intent i = new Intent();
											i.setClass(getApplicationContext(), AddServerHelpActivity.class);
											startActivity(i);
										}
									});
								}
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						};
	
	 @Override
	  public void onStart() {
	    super.onStart();
	    // Reports a screen view under this form's name each time the activity starts.
	    EasyTracker easyTracker = EasyTracker.getInstance(this);

	    // "&cd" is the screen name field
	    easyTracker.set("&cd", "Save Server Information");
	    easyTracker.send(MapBuilder.createAppView().build());
	  }

	  @Override
	  public void onStop() 
	  {
	    super.onStop();
	    // Pairs with onStart to end tracking for this activity.
	    EasyTracker.getInstance(this).activityStop(this);
	    }
}

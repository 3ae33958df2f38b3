package com.priredor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priredor.api.SessionResponse;
import com.priredor.util.Util;

/**
 * Sign-in form. On success it stores the credentials and session ID, closes, and broadcasts
 * LOGGED_IN.
 */
public class LoginActivity extends Activity {
	
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.login);
        
        TextView linkText = (TextView) findViewById(R.id.wolfgang_link);
		linkText.setText(Html.fromHtml(getResources().getString(R.string.priredor_link)));
		Linkify.addLinks(linkText, Linkify.WEB_URLS);
		
		// Bind method to login button
		Button loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new LoginTask().execute();
			}
		});
		
		
		Button registrationButton = (Button) findViewById(R.id.register_button);
		registrationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// If we are running in tabs mode then resume normal registration/activation step.
				if (App.prefix.equals("/wvandroid/")) {
					// The action string must match the receiver's intent filter exactly.
					sendBroadcast(new Intent("com.priredor.concertvault.SWITCH_TABS"));				
				} else {
					Intent i = new Intent(LoginActivity.this, AccountWebActivity.class);
		        	i.putExtra("membership", true);
		        	startActivityForResult(i, 123);
				}
			}
			
		});

    }
    
    public void onResume() {
    	super.onResume();
    	
    	App.trackPageView(this, "login");
    	
    }
	
	private class LoginTask extends AsyncTask<Void, Void, Void> {
		
		private SessionResponse mResponse;
		/**
		 * When true, the generic connection error is shown instead of the login-failed dialog.
		 */
		private boolean mException = false;
		private String mLogin;
		private String mPassword;
		
		protected void onPreExecute(){            
			Util.showProgressDialog(LoginActivity.this, getResources().getString(R.string.loading), getResources().getString(R.string.loading_more));			
			// The fields are read on the UI thread at the tap, so that text is what gets sent.
			mLogin = ((EditText) findViewById(R.id.email)).getText().toString();
			mPassword = ((EditText) findViewById(R.id.password)).getText().toString();
	    }
		
		protected Void doInBackground(Void ... voids) {
			try {
				mResponse = ConcertVaultApplication.getInstance().getApi().signIn(mLogin, mPassword);
		    } catch (Exception e) {
		    	mException = true;
		    	App.error(e.toString());
		    	e.printStackTrace();
		    }
		    return null;
		}
		
		protected void onPostExecute(Void v) {
			//Dismiss the progress dialog.
			Util.dismissProgressDialog();
			
		   //Storing persistant data if the result was positive.
		   if (mException) {
			   Util.createDialog(LoginActivity.this, getResources().getString(R.string.connection_error)).show();
		   } else {
		   
			   if (!mResponse.result) {
				   
				   //Show dialog with "register" and "try again" buttons.
			    	AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
			    	builder.setTitle(getResources().getText(R.string.login_failed_title));
			    	builder.setMessage(getResources().getText(R.string.login_failed_text));
			    	
			    	builder.setNeutralButton(getResources().getString(R.string.try_again), null);
			    	
			    	builder.setPositiveButton(getResources().getString(R.string.register), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Registers as the form's register button does, in tabs mode or not.
							findViewById(R.id.register_button).performClick();
						}
					});
			    	
			    	AlertDialog alert = builder.create();
			    	alert.show();
			   } else {
					//Save information 
					App.saveLoginInformation(LoginActivity.this, mLogin, mPassword);
					
					//Save the session ID.
					App.setSessionID(LoginActivity.this, mResponse.sessionID);
					
					//Close the login screen upon a successful login.
		        	finish();
		        	
					//Send a broadcast telling listeners the user is now logged in.
					sendBroadcast(new Intent("com.priredor.concertvault.LOGGED_IN"));
			   }
		   }
	    }
		
	}
}

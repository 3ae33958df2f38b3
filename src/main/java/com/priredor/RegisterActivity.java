/*
 * Registration screen that checks the sign-up form, sends it to the API and handles the reply.
 * Checking the anonymous box disables and clears the screen name field. The login button only
 * broadcasts a tab-switch intent. Each register click runs a RegisterTask. Its onPreExecute
 * validates the fields on the UI thread and collects the error messages in mFormErrorString.
 * doInBackground calls the API only when that string is empty. onPostExecute then shows the errors
 * or the server message, or on success stores the credentials and session and shows a confirmation
 * dialog that closes the activity.
 */
package com.priredor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.priredor.api.SessionResponse;
import com.priredor.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {

	@Override 
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.register);
		
		Button registerButton = (Button)findViewById(R.id.register_button);
		// A new task is built on every click because an AsyncTask instance can be executed only
		// once.
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RegisterTask().execute();
			}
		});
		
		final EditText screenNameEditText = (EditText)findViewById(R.id.screen_name);
		CheckBox anonymousCheckBox = (CheckBox)findViewById(R.id.anonymous_checkbox);
		anonymousCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Clearing the text means an anonymous registration sends an empty screen name to
				// createDaytrotterTrial.
				if (isChecked) {
					screenNameEditText.setEnabled(false);
					screenNameEditText.setText("");
				} else {
					screenNameEditText.setEnabled(true);
				}
			}
		});
		
		Button loginButton = (Button)findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent("com.priredor.concertvault.SWITCH_TABS"));
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		App.trackPageView(this, "register");
	}

	private class RegisterTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Holds one newline-terminated message per failed check. An empty string means the form
		 * passed and the request may be sent.
		 */
		String mFormErrorString = "";
		EditText mEmail, mPassword, mPasswordConfirmation, mScreenName;

		SessionResponse mResponse;
		
		@Override
		protected void onPreExecute() {
			Util.showProgressDialog(RegisterActivity.this, getResources().getString(R.string.registering), getResources().getString(R.string.registering));
			
			// The views are looked up here on the UI thread; doInBackground and onPostExecute
			// later read their text through these fields.
			mEmail = (EditText)findViewById(R.id.email);
			mPassword = (EditText)findViewById(R.id.password);
			mPasswordConfirmation = (EditText)findViewById(R.id.password_confirmation);
			mScreenName = (EditText)findViewById(R.id.screen_name);
			
			Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");
			Matcher emailMatcher = emailPattern.matcher(mEmail.getText().toString());
			if (mEmail.getText().toString().equals("")) {
				mFormErrorString += getResources().getString(R.string.email_missing) + "\n";
			} else if (!emailMatcher.matches()) {
				mFormErrorString += getResources().getString(R.string.invalid_email) + "\n";
			} 

			// The checks form an else-if chain, so at most one password message is added. For
			// example, a four-character password reports only "too short", even when the
			// confirmation is empty.
			if (mPassword.getText().toString().equals("")) {
				mFormErrorString += getResources().getString(R.string.password_missing) + "\n";
			} else if (mPassword.getText().toString().length() < 6) {
				mFormErrorString += getResources().getString(R.string.password_too_short) + "\n";
			} else if (mPasswordConfirmation.getText().toString().equals("")) {
				mFormErrorString += getResources().getString(R.string.password_confirmation_missing) + "\n";
			} else if (!mPassword.getText().toString().equals(mPasswordConfirmation.getText().toString())) {
				mFormErrorString += getResources().getString(R.string.passwords_dont_match) + "\n";
			}
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// When validation failed the API is not called and mResponse stays null; onPostExecute
			// tests the error string first, so it never reads that null response.
			if (mFormErrorString.length() == 0) {
				try {
					mResponse = ConcertVaultApplication.getInstance().getApi().createDaytrotterTrial(mEmail.getText().toString(), mPassword.getText().toString(), mScreenName.getText().toString());
				} catch (Exception e) {
					// Assignment rather than append is safe here, because this branch runs only
					// when the string was empty.
					mFormErrorString = getResources().getString(R.string.connection_error);
					App.error(e.toString());
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Util.dismissProgressDialog();
			
			if (mFormErrorString.length() > 0) {
				// trim() drops the trailing newline left by the last appended message.
				Util.createDialog(RegisterActivity.this, mFormErrorString.trim(), getResources().getString(R.string.error)).show();
			} else if (!mResponse.result) {
				Util.createDialog(RegisterActivity.this, mResponse.message, getResources().getString(R.string.error)).show();
			} else {
				// On success the credentials and session ID are stored and the member status is
				// set before the dialog appears.
				App.saveLoginInformation(RegisterActivity.this, mEmail.getText().toString(), mPassword.getText().toString());
				
				App.setSessionID(RegisterActivity.this, mResponse.sessionID);
				App.sDaytrotterMemberStatus = App.DAYTROTTER_NEEDS_EMAIL;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
				builder.setTitle("Almost Done");
				builder.setMessage("We've sent an email to you at " + mEmail.getText().toString() + ".\nClick on the link in that email to complete your registration and begin your trial");
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The activity closes only when the user taps OK.
						finish();
					}
				});
				builder.show();
			}
		}
	}
}

/*
 * Runs sign-in again off the UI thread, behind a progress dialog, to recheck email verification.
 * onPreExecute shows the dialog, doInBackground calls App.signIn, and onPostExecute dismisses the
 * dialog and then reads the static member status. The activity passed in is used before and after
 * the background work, so it must still be showing when the task finishes.
 */
package com.priredor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.priredor.util.Util;

public class EmailTask extends AsyncTask<Void, Void, Void> {
	private Activity mActivity;
	
	public EmailTask(Activity activity) {
		mActivity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		Util.showProgressDialog(mActivity, "Loading...", "Loading...");
	}

	@Override
	protected Void doInBackground(Void... voids) {
		App.signIn(mActivity);
		return null;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Void result) {
		Util.dismissProgressDialog();
		// If the email still needs verifying, Resend opens VerificationActivity and Close only
		// dismisses; any other status gets a thank-you dialog asking the user to tap the track
		// again.
		if (App.sDaytrotterMemberStatus == App.DAYTROTTER_NEEDS_EMAIL) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			
			builder.setTitle("Verify Email");
			builder.setMessage("You must verify your email address before you can listen to any content.");
			
			builder.setNegativeButton("Close", null);
			builder.setPositiveButton("Resend", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mActivity.startActivity(new Intent(mActivity, VerificationActivity.class));
				}
			});
			builder.show();				
		} else {
			Util.createDialog(mActivity, "Thanks for verifying your email, tap the track again to play it.").show();
		}		
	}
}

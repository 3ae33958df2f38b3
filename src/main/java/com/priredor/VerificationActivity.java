/*
 * Lets the user ask for a new verification email. The button starts VerifyTask, which reads the
 * typed address on the UI thread, calls the API's resendEmail in the background and shows the
 * outcome in a dialog. onResume shows the divider and now-playing button only when the audio
 * service exists and has started playing.
 */
package com.priredor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priredor.util.Util;

public class VerificationActivity extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE );
		
		super.onCreate(icicle);
		setContentView(R.layout.verify);
		
		// Title
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.concert_vault_title);
		TextView label = (TextView) findViewById(R.id.label);
		label.setText("Resend Verification");
		
		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap starts a separate task, with its own progress dialog and email read.
				new VerifyTask().execute();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		AudioService player = AudioService.getInstance();
		LinearLayout layout = (LinearLayout) findViewById(R.id.divider);
		Button nowPlayingButton = (Button) findViewById(R.id.now_playing);
		// A missing service or one that never started counts as nothing playing, so the whole
		// now-playing strip is hidden.
		if ((player == null) || player.neverStarted()) {
			layout.setVisibility(LinearLayout.GONE);
			nowPlayingButton.setVisibility(View.GONE);
		}
		else {
			layout.setVisibility(LinearLayout.VISIBLE);
			nowPlayingButton.setVisibility(View.VISIBLE);
		}
	}
	
	private class VerifyTask extends AsyncTask<Void, Void, Void> {
		private boolean mError = false;
		private String mEmail;
		
		@Override
		protected void onPreExecute() {
			Util.showProgressDialog(VerificationActivity.this, "Loading...", "Loading...");
			EditText text = (EditText) findViewById(R.id.email);
			// The address is copied here because views must be read on the UI thread;
			// doInBackground only uses this copy.
			mEmail = text.getText().toString();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The boolean returned by resendEmail is stored directly as the error flag, so
				// true means failure; any exception also counts as failure.
				mError = ConcertVaultApplication.getInstance().getApi().resendEmail(mEmail);
			}
			catch (Exception e) {
				mError = true;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog is closed first, whichever result dialog follows.
			Util.dismissProgressDialog();
			
			if (mError) {
				Util.createDialog(VerificationActivity.this,
						"Error sending verification email, ensure you put in the correct email address.").show();
			}
			else {
				AlertDialog sent = Util.createDialog(VerificationActivity.this,
						"Verification email sent, please check your inbox.");
				// The screen closes only on success, once the message is dismissed; on error it stays
				// open so the address can be corrected.
				sent.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				sent.show();
			}
		}
	}
}

package com.priredor;

import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.priredor.api.handlers.ConcertHandler;
import com.priredor.util.Util;

/**
 * Hosts an Audio tab at once and adds a Video tab only after the concert fetch returns a non-empty
 * companionID.
 */
public class TwoConcertViewerActivity extends TabActivity {
	TabHost.TabSpec audioTab, videoTab;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		// The custom title must be requested before the window content is created, so this comes
		// before super.onCreate and the first addTab.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE );
		
		super.onCreate(icicle);
				
		Intent audioIntent = new Intent(this, PlaylistActivity.class);
		// The concertID and concertName extras are required, because getExtras() is dereferenced
		// without a check.
		audioIntent.putExtra("concertID", getIntent().getExtras().getString("concertID"));
		audioIntent.putExtra("concertName", getIntent().getExtras().getString("concertName"));
		audioIntent.putExtra("customTitleEnabled", false);

		audioTab = getTabHost().newTabSpec("Audio"); // Create a new TabSpec using tab host
		audioTab.setIndicator("Audio"); // Set the Tab name and Activity
		audioTab.setContent(audioIntent); // to be used as the content
		getTabHost().addTab(audioTab); // Add the tab to the TabHost to display.
		
		
		// Title
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.concert_vault_title);
		TextView label = (TextView) findViewById(R.id.label);
		label.setText(getIntent().getExtras().getString("concertName"));
		
		Button nowPlayingButton = (Button) findViewById(R.id.now_playing);
		nowPlayingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(TwoConcertViewerActivity.this, PlayerActivity.class);
		    	startActivity(i);
			}
		});
		
		// Show now playing at bottom
		AudioService player = AudioService.getInstance();
		LinearLayout layout = (LinearLayout) findViewById(R.id.divider);
		
		// Class.toString() prefixes "class ", so this matches only when the runtime type is
		// exactly LiveSessionsActivity.
		if ((this.getClass().toString().equals("class com.priredor.LiveSessionsActivity"))
				&& (player == null || player.neverStarted())) {
			// Live sessions with nothing playing: the button refreshes instead
			layout.setVisibility(LinearLayout.VISIBLE);
			nowPlayingButton.setVisibility(View.VISIBLE);
			nowPlayingButton.setText("Refresh");
		}
		else if (player != null && !player.neverStarted()) {
			layout.setVisibility(LinearLayout.VISIBLE);
			nowPlayingButton.setText("Now Playing");
			nowPlayingButton.setVisibility(View.VISIBLE);
		}
		else {
			layout.setVisibility(LinearLayout.GONE);
			nowPlayingButton.setVisibility(View.GONE);
		}
		
		// Ugly hack to increase tab widget height
		float scale = getResources().getDisplayMetrics().density;
		// This converts 33 dp to pixels; at density 1.5 it gives (int) 49.5 = 49 px.
		getTabHost().getTabWidget().getChildAt(0).getLayoutParams().height = (int) (33 * scale);
		Util.setTabColor(this, getTabHost());
		
		mAudioConcertID = getIntent().getExtras().getString("concertID");
		 
		// The Video tab depends on this result, so it appears after the Audio tab once the request
		// returns.
		new FetchTask().execute();
	}
	
	ConcertHandler mAudioConcertHandler;
	ConcertHandler mVideoConcertHandler;
	
	String mAudioConcertID;
	
	private class FetchTask extends AsyncTask<Void, Void, Void> {
		
		boolean error = false;
 		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception sets error and leaves mAudioConcertHandler as it was.
				mAudioConcertHandler = ConcertVaultApplication.getInstance().getApi().getConcert(TwoConcertViewerActivity.this, mAudioConcertID);
			}
			catch (Exception e) {
				error = true;
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * This runs on the UI thread after doInBackground, so tabs can be added here and the
		 * handler set in the background is visible.
		 */
		protected void onPostExecute(Void result) {
			App.debug("DONE");
			if (error) {
				Toast.makeText(TwoConcertViewerActivity.this, 
						getResources().getString(R.string.api_error), Toast.LENGTH_LONG).show();
			}
			else {
				if ((mAudioConcertHandler.getConcert().companionID != null) && !mAudioConcertHandler.getConcert().companionID.equals("")) {
					
					Intent videoIntent = new Intent(TwoConcertViewerActivity.this, PlaylistActivity.class);
					videoIntent.putExtra("concertID", mAudioConcertHandler.getConcert().companionID);
					videoIntent.putExtra("concertName", getIntent().getExtras().getString("concertName"));
					videoIntent.putExtra("customTitleEnabled", false);
					videoIntent.putExtra("videoConcert", true);
					
					videoTab = getTabHost().newTabSpec("Video"); // Create a new TabSpec using tab host
					videoTab.setIndicator("Video"); // Set the Tab name and Activity
					videoTab.setContent(videoIntent); // to be used as the content
					getTabHost().addTab(videoTab); // Add the tab to the TabHost to display.
					
					// Ugly hack to increase tab widget height
					float scale = getResources().getDisplayMetrics().density;
					// The height is set on both tabs because the new tab at index 1 starts at the
					// default height.
					getTabHost().getTabWidget().getChildAt(0).getLayoutParams().height = (int) (33 * scale);
					getTabHost().getTabWidget().getChildAt(1).getLayoutParams().height = (int) (33 * scale);
					Util.setTabColor(TwoConcertViewerActivity.this, getTabHost());
				}
			}
		}
	}
}

/*
 * Shows the tracks of one playlist and starts playback when a track is tapped. The playlist comes
 * through the static sPlaylist, which the launching screen sets first. onCreate titles the screen
 * from it, and FetchTask loads the tracks off the main thread, then installs PlaylistAdapter.
 * onResume adds a login footer while logged out and hides it once signed in. A tap hands the
 * tracks to AudioService and opens PlayerActivity, or, by membership status, offers a membership
 * page, rechecks email verification, or shows the account box.
 */
package com.priredor.daytrotter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priredor.AccountWebActivity;
import com.priredor.App;
import com.priredor.AudioService;
import com.priredor.ConcertVaultApplication;
import com.priredor.ConcertVaultListActivity;
import com.priredor.PlayerActivity;
import com.priredor.VerificationActivity;
import com.priredor.api.Playlist;
import com.priredor.api.Track;
import com.priredor.util.Util;

import java.util.ArrayList;

public class DaytrotterPlaylistActivity extends ConcertVaultListActivity {
	/**
	 * Must be set before this activity is created, since onCreate reads its name and FetchTask its
	 * ID at once.
	 */
	public static Playlist sPlaylist;
	/**
	 * Written by FetchTask on a background thread; the adapter that reads it is only installed
	 * after a successful fetch.
	 */
	private ArrayList<Track> mTracks;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		this.setTitle(sPlaylist.mName);

		new FetchTask().execute();
	}

	@Override
	public void onResume(){
		super.onResume();

		// Logged on every resume, keyed by the playlist ID.
		App.trackPageView(this, "playlist_tracks/" + sPlaylist.mPlaylistID);

		if(!App.userLoggedIn(this)){
			// The lookup by id keeps repeated onResume calls from inflating and adding a second
			// footer.
			if(findViewById(R.id.logged_out_footer) == null){
				View v = LayoutInflater.from(this).inflate(R.layout.logged_out_footer, null);
				LinearLayout layout = (LinearLayout)findViewById(R.id.layout);
				layout.addView(v);

				Button loginButton = (Button)v.findViewById(R.id.login);
				loginButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						App.showLoginScreen(DaytrotterPlaylistActivity.this);
					}
				});
			}
			App.debug("Not logged in!");
		}else{
			// Once logged in, an existing footer is hidden rather than removed.
			LinearLayout loggedOutFooter = (LinearLayout)findViewById(R.id.logged_out_footer);
			if(loggedOutFooter != null)
				loggedOutFooter.setVisibility(View.GONE);

		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id){
		/*
		 * The track needs to be playable here as wvandroid does not need to know about the member status.
		 */
		if((App.prefix.equals("/wvandroid/") && App.userLoggedIn(this)) || (App.prefix.equals("/dtandroid/") && App.userLoggedIn(this) && App.sDaytrotterMemberStatus == App.DAYTROTTER_ACTIVE)){
			// AudioService reads its queue from static fields, so the list, start index and
			// playlist are set before the service is started or told to play.
			AudioService.sTracks = mTracks;
			AudioService.sCurrentTrack = position;
			AudioService.setPlaylist(sPlaylist);

			Intent i = new Intent(this, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The service is started only if no instance exists, and plays the track once created.
			if (AudioService.getInstance() == null) {
				Intent serviceIntent = new Intent(this, AudioService.class);
				serviceIntent.putExtra("play", true);
				this.startService(serviceIntent);
			} else {
				AudioService audioService = AudioService.getInstance();
				// An existing service plays at once from the static fields just set.
				audioService.playTrack();
			}
			this.startActivity(i);
		}else if(App.sDaytrotterMemberStatus == App.DAYTROTTER_EXPIRED){
			//show dialog telling the user they need an active membership to continue listening.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Membership Required");
			builder.setMessage("Please purchase a membership to continue enjoying Daytrotter.");
			builder.setNegativeButton("No Thanks", null);
			builder.setPositiveButton("Learn More", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(DaytrotterPlaylistActivity.this, AccountWebActivity.class);
					i.putExtra("membership", true);
					// Opens the account page in membership mode with request code 123.
					startActivityForResult(i, 123);
					
				}
			});
			
			builder.show();
			
		}else if(App.sDaytrotterMemberStatus == App.DAYTROTTER_NEEDS_EMAIL){
			//Check again whether the email has been verified.
			new EmailTask().execute();
		}else{
			App.debug("App.sDaytrotterMemberStatus = " + App.sDaytrotterMemberStatus);
			// Any remaining status is logged, then the account box is shown.
			Util.showAccountBox(this);
		}
	}

	/**
	 * Lists mTracks with the 1-based number and track name on the first line and the artist on the
	 * second; every item id is 0.
	 */
	private class PlaylistAdapter extends BaseAdapter
	{
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(DaytrotterPlaylistActivity.this).inflate(android.R.layout.simple_list_item_2, null);
			}
			TextView top = ((TextView) convertView.findViewById(android.R.id.text1)); // Track's order number and name text view
			TextView bottom = ((TextView) convertView.findViewById(android.R.id.text2)); // Track's artist name text view

			// Position 0 shows as "1. " before the track name.
			Integer number = position + 1; // Track's order number, starts at 1
			top.setText(number.toString() + ". " + getItem(position).trackName);
			bottom.setText(getItem(position).artistName);

			return convertView;
		}

		public Track getItem(int position)
		{
			return mTracks.get(position);
		}

		public int getCount()
		{
			return mTracks.size();
		}

		public long getItemId(int position)
		{
			return 0;
		}
	}


	/**
	 * Any exception in the background fetch only sets mError; onPostExecute, back on the main
	 * thread, then shows a toast and never sets the adapter.
	 */
	private class FetchTask extends AsyncTask<Void, Void, Void>
	{
		boolean mError = false;

		protected Void doInBackground(Void... params)
		{
			try
			{
				mTracks = ConcertVaultApplication.getInstance().getApi().getTracksForPlaylist(sPlaylist.mPlaylistID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				mError = true;
			}
			return null;
		}

		protected void onPostExecute(Void v)
		{
			if (mError)
				Toast.makeText(DaytrotterPlaylistActivity.this, "Unable to fetch data.", Toast.LENGTH_LONG).show();
			else
			{
				setListAdapter(new PlaylistAdapter());
			}
		}
	}

	/**
	 * Runs App.signIn again in the background behind a progress dialog, so the membership status
	 * is fresh when it finishes.
	 */
	private class EmailTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			Util.showProgressDialog(DaytrotterPlaylistActivity.this, "Loading...", "Loading...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			//Call the sign in method again to see if the email has been verified.
			App.signIn(DaytrotterPlaylistActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			//Show the results.
			Util.dismissProgressDialog();
			
			// Still unverified: offer the verification screen. Any other status is treated as
			// verified, and the user is asked to tap again because the tap that started this check
			// played nothing.
			if(App.sDaytrotterMemberStatus == App.DAYTROTTER_NEEDS_EMAIL){
				AlertDialog.Builder builder = new AlertDialog.Builder(DaytrotterPlaylistActivity.this);
				builder.setTitle("Verify Email");
				builder.setMessage("You must verify your email address before you can listen to any content.");
				builder.setNegativeButton("Close", null);
				builder.setPositiveButton("Resend", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//Open the verification screen.
						startActivity(new Intent(DaytrotterPlaylistActivity.this, VerificationActivity.class));
					}
				});
				builder.show();
			}else{
				Util.createDialog(DaytrotterPlaylistActivity.this, "Thanks for verifying your email, tap the track again to play it.").show();
			}
		}
	}
}

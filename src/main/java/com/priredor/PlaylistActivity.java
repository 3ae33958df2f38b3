/*
 * Shows the tracks of one concert, video concert, playlist or radio playlist, and hands a tapped
 * track to the audio or video player. onCreate reads the intent extras to choose the list type,
 * title and ID. loadData then fetches through the API into static fields: a concert handler, a
 * radio handler or a plain track list. dataLoaded installs an adapter that reads those same static
 * fields by type. Tapping a row plays it only for a logged-in user with an active membership;
 * other statuses lead to a membership dialog, an email task or the account box.
 */
package com.priredor;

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

import com.priredor.api.Concert;
import com.priredor.api.ConcertVaultApi;
import com.priredor.api.Playlist;
import com.priredor.api.Track;
import com.priredor.api.handlers.ConcertHandler;
import com.priredor.api.handlers.RadioPlaylistHandler;
import com.priredor.util.Util;

import java.util.ArrayList;

public class PlaylistActivity extends ConcertVaultListActivity implements HandlerActivity {
	/**
	 * List kinds chosen once in onCreate; loadData, onResume, the click handler and every adapter
	 * method branch on them. Both video extras map to TYPE_VIDEO_PLAYLIST, which loads and shows
	 * like a concert but plays in the video player.
	 */
	private static final int TYPE_CONCERT = 0;
	private static final int TYPE_PLAYLIST = 1;
	private static final int TYPE_RADIO_PLAYLIST = 2;
	private static final int TYPE_VIDEO_PLAYLIST = 3;
	private static final int TYPE_OLD_RADIO_PLAYLIST = 4;
	/**
	 * ID and title from the extras; mID is the key for both the API fetch and the page-view path.
	 */
	String mID;
	String mTitle;
	int mType;
	
	/**
	 * Track list for TYPE_PLAYLIST, filled by loadData and read by the adapter; being static, it
	 * is shared by every instance of this screen.
	 */
	public static ArrayList<Track> mTracks;
	
	public static Concert sConcert;
	/**
	 * Filled by loadData for concert and video types; the adapter and the click handler read the
	 * concert through it.
	 */
	public static ConcertHandler sConcertHandler;
	/**
	 * Playlist handed to AudioService for non-concert types; radio types create a fresh one in
	 * onCreate, while PlaylistBrowserActivity sets it before launching an ordinary playlist.
	 */
	public static Playlist sPlaylist;
	/**
	 * Filled by loadData for both radio types; getTracks, getItem and getCount read tracks from
	 * it.
	 */
	public static RadioPlaylistHandler sRadioHandler;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Bundle extras = getIntent().getExtras();
		// The screen closes unless at least one of the four name or ID strings is present.
		if (extras == null || (extras.getString("playlistName") == null && extras.getString("playlistID") == null && extras.getString("concertName") == null && extras.getString("concertID") == null) ) {
			finish();
			return;
		}
		
		// Checks run in a fixed order: radio flags win over a playlist name, and a playlist name
		// wins over the video flags, so an intent with both playlistName and videoPlaylist is
		// treated as a plain playlist. Anything left over is an audio concert.
		if (extras.getBoolean("radioPlaylist")) {
			mType = TYPE_RADIO_PLAYLIST;
			mTitle = extras.getString("playlistName");
			mID = extras.getString("playlistID");
			// Radio lists get a new Playlist holding only the name, which AudioService.setPlaylist
			// receives when a track is played.
			sPlaylist = new Playlist();
			sPlaylist.mName = mTitle;
			App.debug("RADIO PLAYLIST");
		}
		
		else if (extras.getBoolean("oldRadioPlaylist")) {
			mType = TYPE_OLD_RADIO_PLAYLIST;
			mTitle = extras.getString("playlistName");
			mID = extras.getString("playlistID");
			sPlaylist = new Playlist();
			sPlaylist.mName = mTitle;
		}
		
		else if (extras.getString("playlistName") != null) {
			mTitle = extras.getString("playlistName");
			mID = extras.getString("playlistID");
			mType = TYPE_PLAYLIST;
			App.debug("PLAYLIST");
		}
		
		else if (extras.getBoolean("videoPlaylist")) {
			mTitle = extras.getString("concertName");
			mID = extras.getString("concertID");
			mType = TYPE_VIDEO_PLAYLIST;
		}
		
		else if (extras.getBoolean("videoConcert")) {
			mTitle = extras.getString("concertName");
			mID = extras.getString("concertID");
			mType = TYPE_VIDEO_PLAYLIST;
		}
		
		else {
			mTitle = extras.getString("concertName");
			mID = extras.getString("concertID");
			mType = TYPE_CONCERT;
			App.debug("CONCERT");
		}
		
		setTitle(mTitle);
		getListView().setFastScrollEnabled(true);
	}
	
	@Override
	public void refreshList() {
		// The adapter exists only after dataLoaded, so a refresh before then does nothing.
		if (getListAdapter() != null)
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
	}
	
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (resultCode == 123) { 
        	// returning from the membership screen, sign in again to refresh the status
        	new LoginTask().execute();
        }
        
        App.debug("RESULT");
    }
	
	@Override
	public void onResume() {
		super.onResume();
		App.debug("Resuming!");
		
		// Logged-out users get a footer with a login button; looking it up by ID first keeps it
		// from being added again on each resume.
		if (!App.userLoggedIn(this)) {
			if (this.findViewById(R.id.logged_out_footer) == null) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View v = inflater.inflate(R.layout.logged_out_footer, null);
		        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
				layout.addView(v);
				
				Button loginButton = (Button) v.findViewById(R.id.login);
				loginButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						App.showLoginScreen(PlaylistActivity.this);
					}
				});
			}

			App.debug("Not logged in!");
		}
		
		else {
			// After login the footer is hidden rather than removed.
			LinearLayout loggedOutFooter = (LinearLayout) findViewById(R.id.logged_out_footer);
			if (loggedOutFooter != null)
				loggedOutFooter.setVisibility(View.GONE);
		}
		
		// Video concerts use the concert ID under a video path, and ordinary and radio playlists
		// share playlist_tracks; the old radio type has no case and reports nothing.
		switch (mType) {
			case TYPE_CONCERT: App.trackPageView(this, "concert_audio_tracks/" + mID); break;
			case TYPE_VIDEO_PLAYLIST: App.trackPageView(this, "concert_video_tracks/" + mID); break;
			case TYPE_RADIO_PLAYLIST: App.trackPageView(this, "playlist_tracks/" + mID); break;
			case TYPE_PLAYLIST: App.trackPageView(this, "playlist_tracks/" + mID); break;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Playback needs both login and an active member status; the chain below handles the rest
		// in order: expired, needs email, then anything else.
		if ((App.userLoggedIn(this)) && App.sDaytrotterMemberStatus == App.DAYTROTTER_ACTIVE) {
				
			final Track track = ((PlaylistListAdapter)getListView().getAdapter()).getItem(position);
			App.debug("Play track: " + track.trackID);

			if (mType == TYPE_VIDEO_PLAYLIST) {
				Intent i = new Intent(this, VideoPlayerActivity.class);
				// The video player gets the whole concert track list plus the tapped index, so it
				// can move on from this row.
				VideoPlayerActivity.sTracks = sConcertHandler.getConcert().tracks;
				VideoPlayerActivity.sCurrentTrack = position;
				startActivity(i);
			}
			
			else {
				
				// occurs when a track is selected
				AudioService.sTracks = ((PlaylistListAdapter)getListAdapter()).getTracks();
				
				// The position indexes the list just given to the service, since both come from
				// the same adapter source.
				AudioService.sCurrentTrack = position;
	
				// Concert types pass the concert; every other type reaching here passes sPlaylist.
				if (mType == TYPE_CONCERT) {
					AudioService.setConcert(sConcertHandler.getConcert());
					App.debug("CONCERT");
				}
					
				else
					AudioService.setPlaylist(sPlaylist);
	
				Intent i = new Intent(this, PlayerActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
				// A missing service is started with a play extra; a running one is told to play
				// the new current track directly. Either way the player screen opens afterwards.
				if (AudioService.getInstance() == null) {
					Intent serviceIntent = new Intent(this, AudioService.class);
					serviceIntent.putExtra("play", true);
					this.startService(serviceIntent);
				} else {
					AudioService audioService = AudioService.getInstance();
					audioService.playTrack();
				}
				startActivity(i);
			}
		}
		
		else if (App.sDaytrotterMemberStatus == App.DAYTROTTER_EXPIRED) {
			// ask the user to purchase a membership, offering the membership page
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Membership Required");
			String product;
			// The product name in the message depends on App.prefix.
			if (App.prefix.equals("/wvandroid/"))
				product = "Concert Vault";
			else
				product = "Daytrotter";
			
			String message = "Please purchase a membership to continue enjoying " + product + ".";
			builder.setMessage(message);
			builder.setNegativeButton("No Thanks", null);
			builder.setPositiveButton("Learn More", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(PlaylistActivity.this, AccountWebActivity.class);
					i.putExtra("membership", true);
					// Request code 123; onActivityResult signs in again when result code 123 comes
					// back.
					startActivityForResult(i, 123);	
				}
			});
			builder.show();
		}
		
		else if (App.sDaytrotterMemberStatus == App.DAYTROTTER_NEEDS_EMAIL) {
			// This member status runs EmailTask instead of playing.
			new EmailTask(this).execute();
		}
		
		else { // user logged out or app status couldn't be determined
			App.debug("App.sDaytrotterMemberStatus = " + App.sDaytrotterMemberStatus);
			Util.showAccountBox(this);
		}
	}
	
	/**
	 * Signs in off the main thread behind a progress dialog; any exception from App.signIn is
	 * dropped, so the outcome is judged only from the member status afterwards.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			Util.showProgressDialog(PlaylistActivity.this, "Logging in...", "Logging in...");
		}
		
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				App.signIn(PlaylistActivity.this);
			}
			
			catch (Exception ex) {
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			Util.dismissProgressDialog();
			
			// The user is thanked only when the status is now active; otherwise the dialog just
			// closes.
			if (App.sDaytrotterMemberStatus == App.DAYTROTTER_ACTIVE) {
				Util.createDialog(PlaylistActivity.this, "Thanks for purchasing a membership, your account is now active.").show();
			}
			
		}
	}

	@Override
	public void loadData() throws Exception {
		
		ConcertVaultApi api = ConcertVaultApplication.getInstance().getApi();

		// Radio playlists use the newer radio call only when App.prefix matches; otherwise, as for
		// the old radio type, the old call is used. Concert and video types share one concert
		// fetch.
		if (mType == TYPE_RADIO_PLAYLIST){
			if (App.prefix.equals("/wvandroid/"))
				sRadioHandler = api.getTracksForRadioStation(this, mID);
			else
				sRadioHandler = api.getTracksOldForRadioStation(this, mID);
		}
		
		else if (mType == TYPE_OLD_RADIO_PLAYLIST)
			sRadioHandler = api.getTracksOldForRadioStation(this, mID);
		
		else if (mType == TYPE_CONCERT || mType == TYPE_VIDEO_PLAYLIST){
			App.debug("Getting concert.");
			sConcertHandler = api.getConcert(this, mID);
		}
		
		else if (mType == TYPE_PLAYLIST) {
			// Ordinary playlists load a plain list into mTracks rather than a handler.
			mTracks = api.getTracksForPlaylist(mID);
		}
	}
	
	@Override
	public void dataLoaded() {
		super.dataLoaded();

		// A new adapter is set each time data loads, so rows reflect whatever the static fields
		// now hold.
		setListAdapter(new PlaylistListAdapter());
	}

	/**
	 * Holds no data of its own: every method reads the activity's static fields according to
	 * mType.
	 */
	private class PlaylistListAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Concert and video rows show number and track name; playlist rows add the artist on a
			// second line.
			if (mType == TYPE_CONCERT || mType == TYPE_VIDEO_PLAYLIST)
				return displayConcert(position, convertView, parent);
			else
				return displayPlaylist(position, convertView, parent);
		}
		
		/**
		 * Returns the same list getItem reads from, so a row position indexes it directly.
		 */
		public ArrayList<Track> getTracks() {
			ArrayList<Track> tracks = null;
			if (mType == TYPE_RADIO_PLAYLIST || mType == TYPE_OLD_RADIO_PLAYLIST)
				tracks = sRadioHandler.getTracks();
			else if (mType == TYPE_CONCERT || mType == TYPE_VIDEO_PLAYLIST) {
				App.debug("Putting tracks into service: " + sConcertHandler.getConcert().tracks.size());
				tracks = sConcertHandler.getConcert().tracks;
			}
			
			else if (mType == TYPE_PLAYLIST)
				tracks = mTracks;
			
			return tracks;
		}
		
		public View displayConcert(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(PlaylistActivity.this);
				convertView = inflater.inflate(R.layout.simple_list_item_1, null);
			}
			
			TextView top = (TextView)convertView.findViewById(android.R.id.text1);
			// Rows are numbered from 1: position 0 shows as "1. " followed by the track name.
			Integer number = position + 1;
			top.setText(number.toString() + ". " + getItem(position).trackName);
			if (App.prefix.equals("/wvandroid/"))
				top.setTextColor(getResources().getColor(R.color.concert_vault_text));
			return convertView;
		}
		
		public View displayPlaylist(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (LayoutInflater.from(PlaylistActivity.this)).inflate(android.R.layout.simple_list_item_2, null);
			}
			
			TextView top = (TextView)convertView.findViewById(android.R.id.text1);
			TextView bottom = (TextView)convertView.findViewById(android.R.id.text2);
			
			Integer number = position + 1;
			top.setText(number.toString() + ". " + getItem(position).trackName);
			bottom.setText(getItem(position).artistName);
			
			return convertView;
		}
		
		@Override
		public Track getItem(int position) {
			// Radio and playlist types are checked first; every other type falls through to the
			// concert handler.
			if(mType == TYPE_RADIO_PLAYLIST || mType == TYPE_OLD_RADIO_PLAYLIST)
				return sRadioHandler.getTracks().get(position);
			if(mType == TYPE_PLAYLIST)
				return mTracks.get(position);
			return sConcertHandler.getConcert().tracks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0; clicks work from the position instead.
			return 0;
		}

		@Override
		public int getCount() {
			// The count stays 0 while a list or concert is still null.
			int count = 0;
			
			if ((mType == TYPE_RADIO_PLAYLIST || mType == TYPE_OLD_RADIO_PLAYLIST) && sRadioHandler.getTracks() != null) {
				count = sRadioHandler.getTracks().size();
			}
			
			else if(mType == TYPE_PLAYLIST){
				if(mTracks != null)
					count = mTracks.size();
			}
			
			else if ((mType == TYPE_CONCERT || mType == TYPE_VIDEO_PLAYLIST) && sConcertHandler.getConcert() != null && sConcertHandler.getConcert().tracks != null)
				count = sConcertHandler.getConcert().tracks.size();
			
			return count;
		}
	}
}

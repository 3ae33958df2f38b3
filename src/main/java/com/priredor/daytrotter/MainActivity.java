/*
 * Shows the app's home menu, a fixed list of image labels each paired with an Intent that opens
 * another screen. onCreate starts AudioService, fills the list, attaches an adapter that draws
 * each label, then runs background tasks that check the network, sign the user in and, if not done
 * yet, load the artist and video handlers into App's static fields. The adapter and the click
 * handler both read the shared mListItems, and LoginTask shares mDialog between its pre and post
 * steps.
 */
package com.priredor.daytrotter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.priredor.App;
import com.priredor.ArtistActivity;
import com.priredor.ArtistSearchActivity;
import com.priredor.ArtistsActivity;
import com.priredor.AudioService;
import com.priredor.ConcertVaultApplication;
import com.priredor.ConcertVaultListActivity;
import com.priredor.HandlerActivity;
import com.priredor.LiveSessionsActivity;
import com.priredor.PlaylistActivity;
import com.priredor.util.Util;

import java.util.ArrayList;

public class MainActivity extends ConcertVaultListActivity implements HandlerActivity {
	/**
	 * Loads the artist and video handlers off the UI thread into App's static fields for other
	 * screens.
	 */
	private class ArtistTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... args) {
			// Both calls share one try, so an exception from getArtists leaves getVideos unrun;
			// the error is only printed.
			try {
				App.sArtistsHandler = ConcertVaultApplication.getInstance().getApi().getArtists(MainActivity.this);
				App.sVideosHandler = ConcertVaultApplication.getInstance().getApi().getVideos(MainActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			// Runs whether or not loading succeeded, since exceptions never reach this step.
			App.debug("DONE LOADING ARTISTS.");
		}
	}

	private class ConnectivityTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts true, so the alert appears only when the check positively finds no network.
		 */
		boolean connected = true;

		@Override
		protected Void doInBackground(Void... args) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			
			// No active network info means no network at all; otherwise a network still connecting
			// also counts as connected.
			if(cm.getActiveNetworkInfo() == null) {
				connected = false;
			} else {			
				connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			// Runs on the UI thread, where the dialog can be shown.
			if (!connected) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				
				builder.setTitle("No Internet Connection");
				builder.setMessage("An internet connection is required to browse and stream content.");
				builder.setNeutralButton("OK", null);
				builder.show();
			}
		}
	}
	
	ProgressDialog mDialog;
	
	/**
	 * One menu row: the image label drawn in the row and the screen it opens.
	 */
	private class ListItem {
		Drawable mLabel;
		Intent mIntent;
	}

	private class MainActivityListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public ListItem getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row returns the same id, so clicks are told apart by position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is offered, then sets the image on either.
			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.main_list_item, null);
			}

			ImageView label = (ImageView) convertView.findViewById(R.id.image);
			label.setImageDrawable(this.getItem(position).mLabel);

			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			ListItem item = this.getItem(position);

			// Rows without an Intent are drawn but not clickable; all eight rows built in onCreate
			// set one.
			return item.mIntent != null;
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Created here on the UI thread so it exists before onPostExecute dismisses it.
			mDialog = new ProgressDialog(MainActivity.this);
			mDialog.setTitle("Logging In...");
			mDialog.setMessage("Logging In...");
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog during sign-in closes the home screen.
					finish();
				}
			});
			mDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... args) {
			App.signIn(MainActivity.this);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			// The dialog is dismissed before the login check, so it closes whether or not sign-in
			// worked.
			mDialog.dismiss();
			
			// no toast for the all-zero session id
			if(App.userLoggedIn(MainActivity.this) && 
					!App.getSessionID(MainActivity.this).equals(App.EMPTY_SESSION_ID)) {
				App.showLoginToast(MainActivity.this);
			}
		}
	}
	
	public static Thread sBackgroundThread;
	public static boolean sHandleLogin = false;

	private ArrayList<ListItem> mListItems;

	@Override
	public void onCreate(Bundle icicle) {
		// Starts the audio service as soon as the home screen is created.
		Intent i = new Intent(this, AudioService.class);
		startService(i);
		
		// The menu is filled before the adapter is attached, so the first getCount already sees
		// all eight rows in display order.
		mListItems = new ArrayList<ListItem>();
		Intent radioIntent;

		ListItem newSessions = new ListItem();
		newSessions.mLabel = this.getResources().getDrawable(R.drawable.text_recent_sessions_black);
		newSessions.mIntent = new Intent(this, ArtistActivity.class).putExtra("newSessions", true);
		mListItems.add(newSessions);

		ListItem playlists = new ListItem();
		playlists.mLabel = this.getResources().getDrawable(R.drawable.text_playlists_black);
		playlists.mIntent = new Intent(this, PlaylistsActivity.class);
		mListItems.add(playlists);

		ListItem videos = new ListItem();
		videos.mLabel = this.getResources().getDrawable(R.drawable.text_concert_videos_black);
		videos.mIntent = new Intent(this, ArtistsActivity.class).putExtra("videos", true);
		mListItems.add(videos);

		ListItem liveSessions = new ListItem();
		liveSessions.mLabel = this.getResources().getDrawable(R.drawable.text_live_sessions_black);
		liveSessions.mIntent = new Intent(this, LiveSessionsActivity.class);
		mListItems.add(liveSessions);

		ListItem artistSearch = new ListItem();
		artistSearch.mLabel = this.getResources().getDrawable(R.drawable.text_artist_search_black);
		artistSearch.mIntent = new Intent(this, ArtistSearchActivity.class);
		mListItems.add(artistSearch);

		ListItem browse = new ListItem();
		browse.mLabel = this.getResources().getDrawable(R.drawable.text_browse_artists_black);
		browse.mIntent = new Intent(this, ArtistsActivity.class);
		mListItems.add(browse);

		ListItem mostPlayed = new ListItem();
		mostPlayed.mLabel = this.getResources().getDrawable(R.drawable.text_most_played_black);
		mostPlayed.mIntent = new Intent(this, ArtistActivity.class).putExtra("mostPlayed", true);
		mListItems.add(mostPlayed);

		radioIntent = new Intent(this, PlaylistActivity.class);
		radioIntent.putExtra("radioPlaylist", true).putExtra("playlistName", "Daytrotter Radio").putExtra(
				"playlistID", "5");

		ListItem radio = new ListItem();
		radio.mLabel = this.getResources().getDrawable(R.drawable.text_daytrotter_radio_black);
		radio.mIntent = radioIntent;
		mListItems.add(radio);

		// Called after the list is built but before setListAdapter, which needs the list activity
		// set up.
		super.onCreate(icicle);
		this.setListAdapter(new MainActivityListAdapter());

		new ConnectivityTask().execute();
		new LoginTask().execute();
		
		// Skips reloading when App reports the artists are already loaded, for example when the
		// home screen is created again.
		if(!App.sArtistsLoaded) {
			new ArtistTask().execute();
		}
		
		// If a background thread was stored, onCreate waits for it to finish; if waiting throws,
		// the thread is interrupted instead.
		if (sBackgroundThread != null) {
			try {
				sBackgroundThread.join();
			} catch (Exception e) {
				sBackgroundThread.interrupt();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		App.trackPageView(this, "home");
		((MainActivityListAdapter) this.getListAdapter()).notifyDataSetChanged();
		App.debug("Resuming!");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row is taken by position from the same list the adapter shows, so position maps
		// straight to an entry.
		ListItem item = mListItems.get(position);
		
		if(((MainActivityListAdapter)getListAdapter()).getItem(position).mLabel.equals(this.getResources().getString(R.string.my_favorites_label)) && !App.userLoggedIn(this)) {
			Util.showAccountBox(this);
		} else if(((MainActivityListAdapter)getListAdapter()).getItem(position).mIntent.toString().equals("Intent { cmp=com.priredor.daytrotter/com.priredor.ArtistSearchActivity }")) {
			onSearchRequested();
		} else if (item.mIntent != null) {
			startActivity(item.mIntent);
		}
	}

	/**
	 * Has no body, so a refresh through HandlerActivity leaves this fixed menu as it is.
	 */
	@Override
	public void refreshList() {
	}
}

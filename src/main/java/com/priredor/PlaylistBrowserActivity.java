/*
 * Lists either the user's playlists or the featured playlists and opens the chosen one in
 * PlaylistActivity. onCreate picks the mode from the my_playlists extra and installs an adapter
 * that reads the static sPlaylists list. loadData refills that list from the API for the chosen
 * mode. dataLoaded refreshes the adapter and, for an empty result, replaces the progress bar with
 * a "No Playlists" label.
 */
package com.priredor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priredor.api.Playlist;

import java.util.ArrayList;

public class PlaylistBrowserActivity extends ConcertVaultListActivity implements HandlerActivity {	
	/**
	 * Shared static list; null means not loaded yet, in which case getCount reports 0, so no row
	 * is asked for.
	 */
	static ArrayList<Playlist> sPlaylists;
	/**
	 * Set in onCreate and read by loadData to choose the API call; onResume re-reads the extra
	 * itself for page tracking.
	 */
	private boolean mMyPlaylists = false;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// we open this activity from both the featured playlists and my playlists menu items
		// the caller sets an extras field to indicate whether "my playlists" or "featured playlists" should be displayed
		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("my_playlists")) {
			setTitle(getResources().getText(R.string.my_playlists));
			mMyPlaylists = true;
		}
		
		FeaturedPlaylistsListAdapter adapter = new FeaturedPlaylistsListAdapter();
		setListAdapter(adapter);
		
		getListView().setFastScrollEnabled(true);
	}
	
	@Override
	public void refreshList() {
		((BaseAdapter)getListAdapter()).notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		// The static list is cleared on every resume, before the base class notifies the list and
		// starts loadData. getCount then reports 0 until loadData refills it.
		sPlaylists = null;
		super.onResume();
		
		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("my_playlists")) {
			App.trackPageView(this, "my_playlist_collection");
		}
		
		else
			App.trackPageView(this, "featured_playlist_collection");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Playlist playlist = ((FeaturedPlaylistsListAdapter)getListView().getAdapter()).getItem(position);
		Intent i = new Intent(this, PlaylistActivity.class);
		// The Playlist object travels through PlaylistActivity's static field while ID and name go
		// as extras; the name extra makes that screen treat it as an ordinary playlist.
		PlaylistActivity.sPlaylist = playlist;
		i.putExtra("playlistID", playlist.mPlaylistID);
		i.putExtra("playlistName", playlist.mName);
		startActivity(i);
	}
	
	private class FeaturedPlaylistsListAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(PlaylistBrowserActivity.this);
				convertView = inflater.inflate(R.layout.playlist_list_item, null);
			}
			
			TextView first = (TextView)convertView.findViewById(R.id.first);
			TextView second = (TextView)convertView.findViewById(R.id.second);
			TextView third = (TextView)convertView.findViewById(R.id.third);
			TextView thirdRight = (TextView)convertView.findViewById(R.id.third_right);
			
			Playlist playlist = getItem(position);
			// Numbered from 1, so position 2 shows as "3. " followed by the name.
			first.setText((position + 1) + ". " + playlist.mName);
			if (App.prefix.equals("/wvandroid/"))
				first.setTextColor(getResources().getColor(R.color.concert_vault_text));
			second.setText(playlist.mPerformerSummary);
			// The third line joins the localized tracks label and the count.
			third.setText(getResources().getString(R.string.tracks) + ": " + playlist.mTrackCount);
			thirdRight.setText(playlist.mTotalTrackTime);
			return convertView;
		}
		
		@Override
		public Playlist getItem(int position) {
			return sPlaylists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return sPlaylists != null ? sPlaylists.size() : 0;
		}
		
	}

	@Override
	public void loadData() throws Exception {
		if (mMyPlaylists) {
			sPlaylists = ConcertVaultApplication.getInstance().getApi().getMyPlaylists(this);
			App.debug("Got my playlists.");
		}
		
		else {
			sPlaylists = ConcertVaultApplication.getInstance().getApi().getFeaturedPlaylists(this);
			App.debug("Got featured playlists.");
		}
	}
	
	@Override
	public void dataLoaded() {
		((BaseAdapter)getListAdapter()).notifyDataSetChanged();
		// Relies on loadData having set a list; a zero-size result hides the spinner and labels
		// the empty view.
		if(sPlaylists.size() == 0) {
			ProgressBar emptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
			TextView emptyLabel = (TextView) findViewById(R.id.emptyText);

			emptyProgress.setVisibility(View.GONE);

			emptyLabel.setText("No Playlists");
		}
	}
}

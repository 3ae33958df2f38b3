/*
 * Shows a fixed three-row menu of playlist kinds and, on a tap, opens DaytrotterPlaylistsActivity
 * with the tapped row's position as its "playlist_type" extra. The adapter and the click handler
 * follow the same rule: when no user is logged in, the "My Playlists" row is drawn disabled, and
 * tapping it brings up the account box instead of opening the screen.
 */
package com.priredor.daytrotter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priredor.App;
import com.priredor.ConcertVaultListActivity;
import com.priredor.util.Util;

/**
 * The playlists menu. Each entry opens DaytrotterPlaylistsActivity with its playlist_type; the
 * user's own playlists need a login.
 */
public class PlaylistsActivity extends ConcertVaultListActivity {
	/**
	 * The order must match DaytrotterPlaylistsActivity's type constants, because the row index is
	 * sent unchanged as the playlist type.
	 */
	private static final String[] sPlaylistNames = {"Featured Playlists", "Artist Playlists", "My Playlists"};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setListAdapter(new PlaylistListAdapter());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position is the playlist type: FEATURED_PLAYLISTS, ARTIST_PLAYLISTS, MY_PLAYLISTS.
		if (position == DaytrotterPlaylistsActivity.MY_PLAYLISTS && !App.userLoggedIn(this)) {
			Util.showAccountBox(this);
		} else {
			Intent i = new Intent(this, DaytrotterPlaylistsActivity.class);
			i.putExtra("playlist_type", position);
			startActivity(i);
		}
	}

	private class PlaylistListAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a null convertView gets a newly inflated view; the label's text and enabled
			// state are reset on every bind, so a recycled row never keeps another row's values.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(PlaylistsActivity.this);
				convertView = inflater.inflate(R.layout.simple_list_item_1, null);
			}

			TextView label = (TextView)convertView.findViewById(android.R.id.text1);
			// Evaluated on each bind, so the row becomes enabled once a login has happened and the
			// list redraws.
			label.setEnabled(position != DaytrotterPlaylistsActivity.MY_PLAYLISTS || App.userLoggedIn(PlaylistsActivity.this));
			label.setText(getItem(position));
			return convertView;
		}

		@Override
		public String getItem(int position) {
			return sPlaylistNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return sPlaylistNames.length;
		}
	}
}

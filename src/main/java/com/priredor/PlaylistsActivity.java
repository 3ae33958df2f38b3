/*
 * Shows a fixed menu of playlist sections from a string-array resource and opens the playlist
 * browser in featured or personal mode.
 */
package com.priredor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priredor.util.Util;

public class PlaylistsActivity extends ConcertVaultListActivity {
	private String[] mPlaylistNames;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		mPlaylistNames = getResources().getStringArray(R.array.playlists_name_array);
		setListAdapter(new PlaylistListAdapter());
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Row 0 opens featured playlists. Row 1 needs a login: logged-out users get the account
		// box, and others open the browser with my_playlists set.
		if (position == 0) {
			startActivity(new Intent(this, PlaylistBrowserActivity.class));
		}
		
		if (position == 1 && !App.userLoggedIn(this)) {
			Util.showAccountBox(this);
		}
		
		else if (position == 1){
			Intent i = new Intent(this, PlaylistBrowserActivity.class);
			i.putExtra("my_playlists", true);
			startActivity(i);
		}
	}
	
	private class PlaylistListAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(PlaylistsActivity.this);
				convertView = inflater.inflate(R.layout.simple_list_item_1, null);
			}
			
			TextView label = (TextView)convertView.findViewById(android.R.id.text1);
			
			// Row 1 looks disabled while logged out, matching the click rule; because views are
			// reused, every row sets its enabled state again.
			if (position == 1 && !App.userLoggedIn(PlaylistsActivity.this))
				label.setEnabled(false);
			
			else
				label.setEnabled(true);
				
			label.setText(getItem(position));
			return convertView;
		}
		
		@Override
		public String getItem(int position) {
			return mPlaylistNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return mPlaylistNames.length;
		}
	}
}

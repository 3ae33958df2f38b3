/*
 * Lists one category of playlists, chosen by the playlist_type extra, and opens a playlist's
 * tracks on tap. onCreate maps the extra to a title and an API path, builds an image URL template
 * from saved preferences, and starts FetchTask. FetchTask's result feeds PlaylistAdapter. A tap
 * stores the chosen playlist in DaytrotterPlaylistActivity.sPlaylist before starting that
 * activity.
 */
package com.priredor.daytrotter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.priredor.App;
import com.priredor.ConcertVaultApplication;
import com.priredor.ConcertVaultListActivity;
import com.priredor.api.Playlist;

import java.util.ArrayList;

public class DaytrotterPlaylistsActivity extends ConcertVaultListActivity {
	/**
	 * Values of the playlist_type extra; onCreate maps each to a title and an API path.
	 */
	public static final int FEATURED_PLAYLISTS = 0;
	public static final int ARTIST_PLAYLISTS = 1;
	public static final int MY_PLAYLISTS = 2;
	private ArrayList<Playlist> mPlaylists;
	private String mImagePathTemplate;
	/**
	 * Stays empty when the extra matches none of the three types, and the empty path is then sent
	 * to the fetch.
	 */
	private String mPath = "";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
		mImagePathTemplate = "http://" + settings.getString("imageSmallTemplate", "images.media.example/concerts/{0}.jpg");

		// getExtras() must not be null, so the launching intent has to carry playlist_type.
		switch(getIntent().getExtras().getInt("playlist_type")){
		case FEATURED_PLAYLISTS:
			setTitle("Featured Playlists");
			mPath = "FeaturedPlaylists";
			break;
		case ARTIST_PLAYLISTS:
			setTitle("Artist Playlists");
			mPath = "ArtistPlaylists";
			break;
		case MY_PLAYLISTS:
			setTitle("My Playlists");
			mPath = "MyPlaylists";
			break;
		}

		new FetchTask().execute();
	}

	@Override
	public void onResume(){
		super.onResume();
		App.trackPageView(this, "playlists");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id){
		Intent i = new Intent(this, DaytrotterPlaylistActivity.class);
		// The playlist goes through a static field rather than the intent and must be set before
		// startActivity, since the next screen's onCreate reads it at once.
		DaytrotterPlaylistActivity.sPlaylist = mPlaylists.get(position);
		startActivity(i);
	}

	private class PlaylistAdapter extends BaseAdapter
	{
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(DaytrotterPlaylistsActivity.this).inflate(R.layout.playlist_list_item, null);
			}
			ImageView image = ((ImageView) convertView.findViewById(R.id.image));
			TextView first = ((TextView) convertView.findViewById(R.id.first));
			TextView second = ((TextView) convertView.findViewById(R.id.second));
			TextView third = ((TextView) convertView.findViewById(R.id.third));

			Playlist playlist = getItem(position);

			first.setText(playlist.mName);
			second.setText(playlist.mPerformerSummary);

			// Singular only for exactly 1, so 0 reads "0 Songs".
			if (playlist.mTrackCount == 1)
				third.setText(playlist.mTrackCount + " Song");
			else
				third.setText(playlist.mTrackCount + " Songs");

			// replace swaps every {0} in the template for the file name; ImageLoader then loads
			// that URL into the row's ImageView, which may be a recycled one.
			ImageLoader.getInstance().displayImage(mImagePathTemplate.replace("{0}", playlist.mImageFileName), image);

			return convertView;
		}

		public Playlist getItem(int position)
		{
			return mPlaylists.get(position);
		}

		public int getCount()
		{
			return mPlaylists.size();
		}

		public long getItemId(int position)
		{
			return 0;
		}
	}


	/**
	 * Fetches the list for mPath in the background; on failure only a toast appears and no adapter
	 * is set.
	 */
	private class FetchTask extends AsyncTask<Void, Void, Void>
	{
		boolean mError = false;

		protected Void doInBackground(Void... params)
		{
			try
			{
				mPlaylists = ConcertVaultApplication.getInstance().getApi().getDaytrotterPlaylists(mPath);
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
				Toast.makeText(DaytrotterPlaylistsActivity.this, "Unable to fetch data.", Toast.LENGTH_LONG).show();
			else
			{
				setListAdapter(new PlaylistAdapter());

				// An empty result hides the progress indicator and puts "No Playlists" in the
				// empty-text view.
				if(mPlaylists.size() == 0){
					DaytrotterPlaylistsActivity.this.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
					((TextView) DaytrotterPlaylistsActivity.this.findViewById(R.id.emptyText)).setText("No Playlists");
				}
			}
		}
	}

}

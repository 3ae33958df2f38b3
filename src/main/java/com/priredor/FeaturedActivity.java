/*
 * Lists featured concerts using the base class's load cycle. On each resume, loadData fetches a
 * ConcertsHandler from the application's API off the UI thread, and dataLoaded then installs a
 * fresh FeaturedListAdapter. The adapter keeps no copy of the list: every call reads mHandler's
 * concerts. A tap opens PlaylistActivity for the chosen concert, and each resume records a
 * featured_items page view.
 */
package com.priredor;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.priredor.api.Concert;
import com.priredor.api.handlers.ConcertsHandler;

public class FeaturedActivity extends ConcertVaultListActivity implements HandlerActivity {
	private ConcertsHandler mHandler;
	
	@Override
	public void onResume() {
		super.onResume();
	    App.trackPageView(this, "featured_items");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		System.gc();
	}
	
	@Override
	public void refreshList() {
		if (getListAdapter() != null) {
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		}		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// The position indexes straight into the handler's concert list; the extras carry the
		// concert id and the artist name under the key "concertName".
		Concert concert = ((FeaturedListAdapter) getListAdapter()).getItem(position);
		App.debug("DESCRIPTION: " + concert.description);
		Intent i = new Intent(this, PlaylistActivity.class);
		
		i.putExtra("concertID", concert.concertID);
		i.putExtra("concertName", concert.artistName);
		startActivity(i);
	}
	
	@Override
	public void loadData() throws Exception {
		// Runs on FetchTask's background thread; the returned handler replaces mHandler, which the
		// adapter then reads on the UI thread.
		mHandler = ConcertVaultApplication.getInstance().getApi().getFeaturedConcerts(this);
	}
	
	@Override
	public void dataLoaded() {
		// A new adapter for each load points the list at the latest handler's data.
		FeaturedListAdapter adapter = new FeaturedListAdapter();
		setListAdapter(adapter);
	}
	
	private class FeaturedListAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered; a recycled row is refilled
			// below, so every text field is set again on each call.
			if (convertView == null){
	    	    LayoutInflater inflater = LayoutInflater.from(FeaturedActivity.this);
	    	    convertView = inflater.inflate(R.layout.featured_concert_list_item, null);
			} 

			TextView artistTextView = (TextView) convertView.findViewById(R.id.artist);		
			TextView venueTextView = (TextView) convertView.findViewById(R.id.venue);
			TextView dateTextView = (TextView) convertView.findViewById(R.id.date);
			TextView tracksTextView = (TextView) convertView.findViewById(R.id.tracks);
			TextView timeTextView = (TextView) convertView.findViewById(R.id.time);		
			ImageView artistImageView = (ImageView) convertView.findViewById(R.id.image);

			Concert concert = getItem(position);
			
			// Populate the text fields with data
			artistTextView.setText(concert.artistName);
			// For example, venueName "Hall" and venueLocation "Oslo" display as "Hall (Oslo)".
			venueTextView.setText(concert.venueName + " (" + concert.venueLocation + ")");
			dateTextView.setText(concert.dateFormatted);
			tracksTextView.setText(getResources().getString(R.string.tracks) + ": " + concert.trackCount);
			timeTextView.setText(concert.totalTrackTime);

			if (concert.fullImageURL() != null) {
				ImageLoader.getInstance().displayImage(concert.fullImageURL(), artistImageView);
			}
			return convertView;
		}
	
		@Override
		public Concert getItem(int position) {
			return mHandler.getConcerts().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public int getCount() {
			// Reports 0 until a handler with a non-null list exists, so the list stays empty
			// before the first load succeeds.
			return (mHandler != null && mHandler.getConcerts() != null) ? mHandler.getConcerts().size() : 0;
		}
	}
}

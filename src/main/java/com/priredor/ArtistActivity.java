/*
 * Lists concerts for one artist or one collection, or the most played, favorite or recently added
 * sets, with the mode taken from the launching intent's extras. onCreate fixes the mode and title,
 * loadData asks the API for a handler holding the matching concerts, and dataLoaded installs an
 * adapter that reads rows straight from that handler. Tapping a row opens the concert in
 * PlaylistActivity for video-only lists, or in TwoConcertViewerActivity otherwise.
 */
package com.priredor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.priredor.api.Concert;
import com.priredor.api.ConcertVaultApi;
import com.priredor.api.handlers.ConcertHandlerInterface;

public class ArtistActivity extends ConcertVaultListActivity implements HandlerActivity {
	/**
	 * Mode codes for mType. The field's default of 0 means no extra matched, so loadData leaves
	 * mHandler null and the list shows no rows.
	 */
	static final int TYPE_ARTIST = 1;
	static final int TYPE_COLLECTION = 2;
	static final int TYPE_MOST_PLAYED = 3;
	static final int TYPE_MY_FAVORITES = 4;
	static final int TYPE_NEW_SESSIONS = 5;
	
	String mName, mID;
	int mType;
	
	private ConcertHandlerInterface mHandler;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Extras are read without a null check, so the intent must carry some. The first matching
		// key wins, in the order artistID, collectionID, mostPlayed, myFavorites, newSessions; the
		// three list modes set no mID.
		if(getIntent().getExtras().getString("artistID") != null) {
			mName = getIntent().getExtras().getString("artistName");
			mID = getIntent().getExtras().getString("artistID");
			mType = TYPE_ARTIST;
		} else if(getIntent().getExtras().getString("collectionID") != null) {
			mName = getIntent().getExtras().getString("collectionName");
			mID = getIntent().getExtras().getString("collectionID");
			mType = TYPE_COLLECTION;
		} else if(getIntent().getExtras().getBoolean("mostPlayed") == true) {
			mName = getResources().getString(R.string.most_played_label);
			mType = TYPE_MOST_PLAYED;
		} else if(getIntent().getExtras().getBoolean("myFavorites") == true) {
			mName = getResources().getString(R.string.my_favorites_label);
			mType = TYPE_MY_FAVORITES;
		} else if(getIntent().getExtras().getBoolean("newSessions") == true) {
			mName = "Recent Sessions";
			mType = TYPE_NEW_SESSIONS;
		}
		setTitle(mName);
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		
		// On resume the mode is derived again for artist and collection screens, and a page view
		// is recorded for each of the three list modes; artist and collection screens record none
		// here.
		if(getIntent().getExtras().getString("artistID") != null) {
			mType = TYPE_ARTIST;
		} else if(getIntent().getExtras().getString("collectionID") != null) {
			mType = TYPE_COLLECTION;
		} else if(getIntent().getExtras().getBoolean("mostPlayed") == true) {
			App.trackPageView(this, App.pageViewMostPlayed);
		} else if(getIntent().getExtras().getBoolean("myFavorites") == true) {
			App.trackPageView(this, App.pageViewMyFavorites);
		} else if(getIntent().getExtras().getBoolean("newSessions") == true) {
			App.trackPageView(this, App.pageViewNewSessions);
		}
	}
	
	/**
	 * Only redraws the existing rows from mHandler; it does not reload data.
	 */
	@Override
	public void refreshList() {
		if(getListAdapter() != null) {
			((BaseAdapter)getListAdapter()).notifyDataSetChanged();
		}
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions map straight onto mHandler.getConcerts(), the same list whose size getCount
		// returns.
		Concert concert = ((ArtistListAdapter)getListAdapter()).getItem(position);
		
    	Intent i;
    	if(getIntent().getExtras().getBoolean("videoOnly") == true) {
    		i = new Intent(this, PlaylistActivity.class);
    	} else {
    		i = new Intent(this, TwoConcertViewerActivity.class);
    	}
    	
    	i.putExtra("concertID", concert.concertID);
    	i.putExtra("concertName", concert.artistName);
    	// Checking for null first keeps the Integer from being unboxed when the type is unknown;
    	// typeId 2 sends the videoConcert extra to the next screen.
    	if(concert.typeId != null && concert.typeId == 2) {
    		i.putExtra("videoConcert", true);
    	}
    	
        startActivity(i);
    }

	@Override
	public void loadData() throws Exception {
		ConcertVaultApi api = ConcertVaultApplication.getInstance().getApi();
		if(mType == TYPE_ARTIST) {
			// For an artist, the videoOnly extra asks for videos alone instead of concerts plus
			// videos.
			if(getIntent().getExtras().getBoolean("videoOnly") == true) {
				mHandler = api.getVideosForArtistID(this, mID);
			} else {
				mHandler = api.getConcertsAndVideosForArtistID(this, mID);
			}
		} else if(mType == TYPE_COLLECTION) {
			mHandler = api.getConcertsForCollectionID(this, mID);
		} else if(mType == TYPE_MOST_PLAYED) {
			mHandler = api.getMostPlayedConcerts(this);
		} else if(mType == TYPE_MY_FAVORITES) {
			mHandler = api.getMyFavoriteConcerts(this);
		} else if(mType == TYPE_NEW_SESSIONS) {
			mHandler = api.getRecentlyAddedConcerts(this);
		}
	}
	
	@Override
	public void dataLoaded() {
		// A new adapter is made for each load; getCount returns 0 while mHandler or its list is
		// null.
		ArtistListAdapter adapter = new ArtistListAdapter();
		setListAdapter(adapter);
	}
	
	private class ArtistListAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			    return getDTView(position, convertView);
		}

		@Override
		public Concert getItem(int position) {
			return mHandler.getConcerts().get(position);
		}

		@Override
		public int getCount() {
			return mHandler != null && mHandler.getConcerts() != null ? mHandler.getConcerts().size() : 0;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so clicks have to rely on position, as onListItemClick does.
			return 0;
		}

		public View getDTView(int position, View convertView) {
			View v = convertView;
		    // A row is inflated only when no recycled row is passed in; otherwise the recycled
		    // row's views are overwritten below.
		    if (v == null) {
		        LayoutInflater vi = LayoutInflater.from(ArtistActivity.this);
		        v = vi.inflate(R.layout.video_list_item, null);
		    }
		    TextView artist = (TextView) v.findViewById(R.id.artist);
		    TextView date = (TextView) v.findViewById(R.id.date);
		    TextView venue = (TextView) v.findViewById(R.id.venue);
		    ImageView image = (ImageView) v.findViewById(R.id.image);
		    
		    // On the dtPrefix build, rows that are not video-only get a square image of 75 dp,
		    // which is 150 px at density 2.0.
		    if(App.prefix.equals(App.dtPrefix) && getIntent().getExtras().getBoolean("videoOnly") == false) {
		    	float scale = ArtistActivity.this.getResources().getDisplayMetrics().density;
		    	
		    	ViewGroup.LayoutParams params = image.getLayoutParams();
		    	params.height=(int)(75*scale);
		    	params.width=(int)(75*scale);
		    	image.setLayoutParams(params);
		    }

		    Concert concert =  getItem(position);
		    artist.setText(concert.artistName);
		    date.setText(concert.dateFormatted);
		    venue.setText(concert.venueName);
		    
		    if(concert.fullImageURL() != null) {
		    	App.debug("Image URL: " + concert.fullImageURL());
		    	// ImageLoader uses the caching and stub image configured in App.init.
		    	ImageLoader.getInstance().displayImage(concert.fullImageURL(), image);
		    }
		    
		    return v;
		}
	}
}

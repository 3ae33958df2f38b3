/*
 * Lists artists in one of three modes chosen from the launching intent: a genre's artists when a
 * genreID extra is present, video artists when the videos flag is set, and otherwise the full
 * artist list. The genre list is fetched for this screen into mHandler, while the other two modes
 * wait until App.sVideosHandler or App.sArtistsHandler is set. Each onResume starts FetchTask,
 * which on completion installs a new ArtistsListAdapter and turns on fast scrolling. The adapter
 * reads rows and alphabet sections straight from the chosen handler, and tapping a row opens
 * ArtistActivity, limited to videos in video mode.
 */
package com.priredor;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.priredor.api.Artist;
import com.priredor.api.IndexerItem;
import com.priredor.api.handlers.ArtistsHandler;

import java.util.ArrayList;

public class ArtistsActivity extends ListActivity implements HandlerActivity {
	
	/**
	 * Set from the "videos" extra; it selects the video artist list only when no genre ID is
	 * given, because the genre checks come first.
	 */
	private boolean mVideos = false;
	private String mGenreID;
	private String mGenreName;
	
	/**
	 * Holds the genre's artists; FetchTask fills it only in genre mode, and the other modes never
	 * read it.
	 */
	private ArtistsHandler mHandler;
	
	@Override
	public void onCreate(Bundle icicle) {
		// requestWindowFeature must come before setContentView, so the custom title is requested
		// here; setFeatureInt below fills it in only after the content view is set.
		if (this.getIntent().getExtras() != null) {
			mGenreID = this.getIntent().getExtras().getString("genreID");
			mGenreName = this.getIntent().getExtras().getString("genreName");
			
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			
			if (this.getIntent().getExtras().getBoolean("videos")) mVideos = true;
		} else if (App.prefix.equals("/dtandroid/")) {
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		
        setContentView(R.layout.list);
        
        App.debug("Name: " + mGenreName + " ID: " + mGenreID);
                
        // The title follows a fixed priority: the genre name first, then the video label, then the
        // browse label for the "/dtandroid/" prefix. Only the genre title also wires the now
        // playing button to PlayerActivity.
        if (mGenreName != null) {
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.concert_vault_title);
    		TextView label = (TextView) findViewById(R.id.label);
    		label.setText(mGenreName);
    		
    		Button nowPlaying = (Button)findViewById(R.id.now_playing);
    		nowPlaying.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				startActivity(new Intent(ArtistsActivity.this, PlayerActivity.class));
    			}
    		});
        } else if (mVideos) {
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.concert_vault_title);
    		TextView label = (TextView) findViewById(R.id.label);
    		if (App.prefix.equals("/dtandroid/")) {
    			label.setText("Concert Videos");
    		}else {
    			label.setText("Videos");
    		}
    		
        } else if (App.prefix.equals("/dtandroid/")) {
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.concert_vault_title);
    		TextView label = (TextView) findViewById(R.id.label);
    		label.setText(getResources().getText(R.string.browse_artists));    		
        }
        
        if (App.prefix.equals("/dtandroid/")) {
	        // The logo returns to the main activity named by the ComponentName.
	        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above it when it is already running,
	        // and the hideLogin extra is passed along.
	        ImageButton homeButton = (ImageButton) findViewById(R.id.logo);
	        homeButton.setOnClickListener(new View.OnClickListener(){
	        	
	        	@Override
				public void onClick(View arg0) {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setComponent(new ComponentName("com.priredor.daytrotter","com.priredor.daytrotter.MainActivity"));
		    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("hideLogin", true);
		    		
		    		startActivity(i);
				}
			});	 
        }
		
        super.onCreate(icicle);
	}
	
	@Override
	public void refreshList() {
		if (this.getListAdapter() != null) ((BaseAdapter)this.getListAdapter()).notifyDataSetChanged();
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	
    	App.trackPageView(this, "browse_artists");
    	
		//Fetch the artists list and populate UI
    	AsyncTask<Void, Void, Void> t = new FetchTask();
    	// The fetch reruns on every resume, so each return to this screen installs a fresh
    	// adapter.
    	t.execute();
    	
    	// Only these modes use the title layout that carries the divider and now playing button;
    	// both are shown only while AudioService reports playback.
    	if (mGenreName != null || App.prefix.equals("/dtandroid/")) {
        	AudioService playerService = AudioService.getInstance();
    		
    		LinearLayout divider = (LinearLayout) findViewById(R.id.divider);
    		Button nowPlayingButton = (Button) findViewById(R.id.now_playing);

    		if (playerService != null && playerService.isPlaying()) {
    			divider.setVisibility(View.VISIBLE);
    			nowPlayingButton.setVisibility(View.VISIBLE);
    		} else {
    			divider.setVisibility(View.GONE);
    			nowPlayingButton.setVisibility(View.GONE);
    		}
    		
    		if (this.getListAdapter() != null) ((BaseAdapter)this.getListAdapter()).notifyDataSetChanged();
    	}
    }		
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The artist is read through the adapter, so the clicked row maps to the same handler the
		// list is showing.
		Artist artist = ((ArtistsListAdapter)this.getListAdapter()).getItem(position);
		Intent i = new Intent(this, ArtistActivity.class);
		if (mVideos) {
			i.putExtra("videoOnly", true);
		}
		i.putExtra("artistName", artist.mName);
		i.putExtra("artistID", artist.mArtistID);
		startActivity(i);
	}
	
	private class ArtistsListAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(ArtistsActivity.this);
				convertView = inflater.inflate(R.layout.simple_list_item_1, null);
			}
			TextView text = (TextView)convertView.findViewById(android.R.id.text1);
			Artist artist = this.getItem(position);

			text.setText(artist.mName);
			
			return convertView;
		}

		@Override
		public Artist getItem(int position) {
			// Picks the source in the order genre, videos, full list, matching getCount and
			// getSections. It does no null checks, so it relies on getCount returning 0 while the
			// data is missing.
			if (mGenreID != null) {
				return mHandler.getArtists().mArtists.get(position);
			} else if (mVideos) {
				return App.sVideosHandler.getArtists().mArtists.get(position);
			} else {
				return App.sArtistsHandler.getArtists().mArtists.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			// Each branch checks the handler and its artist data before reading the size; any
			// missing piece counts as an empty list of 0 rows.
			if (mGenreID != null) {
				if (mHandler != null && mHandler.getArtists() != null && mHandler.getArtists().mArtists != null) {
					return mHandler.getArtists().mArtists.size();
				}
			} else if (mVideos) {
				if (App.sVideosHandler != null && App.sVideosHandler.getArtists() != null) {
					return App.sVideosHandler.getArtists().mArtists.size();
				}
			} else {
				if (App.sArtistsHandler != null && App.sArtistsHandler.getArtists() != null && App.sArtistsHandler.getArtists().mArtists != null) {
					return App.sArtistsHandler.getArtists().mArtists.size();
				}
			}
			
			return 0;
		}

		@Override
		public int getPositionForSection(int section) {			
			// Section 0 starts at row 0, and section s starts at the mCount of index item s - 1;
			// for section 3 the scroller jumps to mIndexItems.get(2).mCount. Here the videos check
			// comes before the genre check.
			if (section == 0) {
				return 0;
			} else {
				if (mVideos) {
					return App.sVideosHandler.getArtists().mIndexItems.get(section - 1).mCount;
				} else if (mGenreID != null) {
					return mHandler.getArtists().mIndexItems.get(section - 1).mCount;
				} else {
					return App.sArtistsHandler.getArtists().mIndexItems.get(section - 1).mCount;					
				}
			}
		}

		@Override
		public int getSectionForPosition(int pos) {
			App.debug("getSectionForPosition");
			
			return 0;
		}

		@Override
		public String[] getSections() {
			// Section labels are the index item names in order; with no handler or no index, the
			// array is empty.
			ArrayList<String> sections = new ArrayList<String>();
			if (mGenreID != null) {
				if (mHandler != null && mHandler.getArtists() != null && mHandler.getArtists().mIndexItems != null) {
					for (IndexerItem item : mHandler.getArtists().mIndexItems) {
						sections.add(item.mName);
					}
				}
			} else if (mVideos) {
				if (App.sVideosHandler != null && App.sVideosHandler.getArtists() != null && App.sVideosHandler.getArtists().mIndexItems != null) {
					for (IndexerItem item : App.sVideosHandler.getArtists().mIndexItems) {
						sections.add(item.mName);
					}
				}
			} else {
				if (App.sArtistsHandler != null && App.sArtistsHandler.getArtists() != null && App.sArtistsHandler.getArtists().mIndexItems != null) {
					for (IndexerItem item : App.sArtistsHandler.getArtists().mIndexItems) {
						sections.add(item.mName);
					}
				}				
			}
			return sections.toArray(new String[sections.size()]);
		}
		
	}
	
	private class FetchTask extends AsyncTask<Void, Void, Void> {
		
		boolean error = false;
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Genre lists are fetched from the API each time, while the shared lists are
				// polled once a second until set, with no time limit. Any exception, including an
				// interrupted sleep, sets error.
				if (mGenreID != null) {
					mHandler = ConcertVaultApplication.getInstance().getApi().getArtistsForGenreID(ArtistsActivity.this, mGenreID);
				} else if (mVideos) {		
					//Make sure the cached video artist list is fully available
					while (App.sVideosHandler == null) {
						Thread.sleep(1000);
					}
				} else {		
					//Make sure the cached artist list is fully available
					while (App.sArtistsHandler == null) {
						Thread.sleep(1000);
					}
				}
			} catch (Exception e) {
				error = true;
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			if (error) {
				App.debug("ERROR");
	        	Toast.makeText(ArtistsActivity.this, ArtistsActivity.this.getResources().getString(R.string.api_error), Toast.LENGTH_LONG).show();				
			} else {
				App.debug("DONE IN THE ACTIVITY");
		        setListAdapter(new ArtistsListAdapter());
				// Fast scrolling uses the adapter's SectionIndexer to show the section labels
				// while dragging.
				getListView().setFastScrollEnabled(true);
			}
		}
		
	}
	
}

/*
 * Filters the shared artist list by a search query and lists the matches. If the shared list is
 * not yet marked loaded, onCreate shows a cancelable progress dialog and waits. The ArtistReceiver
 * is registered in onResume and dropped in onPause; on the ARTISTS_LOADED broadcast it dismisses
 * the dialog and starts the search. SearchTask fetches the artist handler if needed and fills
 * mResults in the background. It then installs an adapter that reads mResults directly, so list
 * positions and mResults indices match, and tapping a row opens ArtistActivity for that artist.
 */
package com.priredor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priredor.api.Artist;

import java.util.ArrayList;

/**
 * Shows search results for artist search
 *
 */
public class ArtistSearchActivity extends ConcertVaultListActivity implements HandlerActivity {
	
	/**
	 * Created only while the artist list is still loading and null otherwise, which is why the
	 * receiver checks it before dismissing.
	 */
	ProgressDialog mDialog;
	/**
	 * Matches for the current query, shared by SearchTask, the adapter and onListItemClick;
	 * cleared and refilled on each search.
	 */
	ArrayList<Artist> mResults = new ArrayList<Artist>();
	
	ArtistReceiver mArtistReceiver = new ArtistReceiver();
	
	@Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
			
        App.debug("Search");

		//Make sure the artist list is loaded (it's needed to search against)
        if (App.sArtistsLoaded == false) {        	
        	mDialog = new ProgressDialog(this);
        	mDialog.setTitle("Loading Artists...");
        	mDialog.setMessage("Loading Artists...");
        	mDialog.setIndeterminate(true);
        	mDialog.setCancelable(true);
        	// Cancelling the wait closes the screen, since there is nothing to search without the
        	// artist list.
        	mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {      
            	public void onCancel(DialogInterface dialog)  {
            		ArtistSearchActivity.this.finish();
            	}
        	});
        	mDialog.show();
        } else {
        	doSearch();
        }
        
	}
	
	@Override
	public void refreshList() {
		if (this.getListAdapter() != null) ((BaseAdapter)this.getListAdapter()).notifyDataSetChanged();
	}
	
	public void doSearch() {
		// Runs the filter only when launched by a search intent; otherwise it opens the search UI
		// so the user can enter a query.
		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
		    
			AsyncTask<Void, Void, Void> t = new SearchTask();
			t.execute();
		} else {
			this.onSearchRequested();
		}
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	
    	IntentFilter i;
    	// The broadcast action depends on the app prefix, so the receiver listens for the action
    	// that matches this prefix.
    	if (App.prefix.equals("/wvandroid/")) {
    		i = new IntentFilter("com.priredor.concertvault.ARTISTS_LOADED");
    	} else {
    		i = new IntentFilter("com.priredor.daytrotter.ARTISTS_LOADED");
    	}
    	registerReceiver(mArtistReceiver, i);
    	
    	App.trackPageView(this, "artist_search");
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	if (mArtistReceiver != null) {
    		unregisterReceiver(mArtistReceiver);
    	}
    }
    
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Artist artist = mResults.get(position);
		Intent i = new Intent(this, ArtistActivity.class);
		i.putExtra("artistName", artist.mName);
		i.putExtra("artistID", artist.mArtistID);
		startActivity(i);
	}	
    
    private class SearchTask extends AsyncTask<Void, Void, Void> {

		boolean error = false;

		@Override
		protected Void doInBackground(Void... params) {
			// The artists handler is fetched on demand when absent; if that fails there is nothing
			// to search, so the task flags the error and skips the filter.
			if (App.sArtistsHandler == null) {
				try {
					App.sArtistsHandler = ConcertVaultApplication.getInstance().getApi().getArtists(ArtistSearchActivity.this);
				} catch (Exception e) {
					App.debug("Error loading cached artists.");
					e.printStackTrace();
					// There is no list to search
					error = true;
					return null;
				}                		
			}
            
            String query = ArtistSearchActivity.this.getIntent().getStringExtra("query");

            mResults.clear();
            
            // Case-insensitive substring match: the query "beat" keeps an artist named "The
            // Beatles" because "the beatles" contains "beat".
            for (Artist artist : App.sArtistsHandler.getArtists().mArtists) {
            	if (artist.mName.toLowerCase().contains(query.toLowerCase())) {
            		mResults.add(artist);
            	}
            }
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			if (error) {
				Toast.makeText(ArtistSearchActivity.this, getResources().getString(R.string.api_error), Toast.LENGTH_LONG).show();
				return;
			}
			
			/*
			 * If there's no results put a "No Results" entry in the list
			 */
			if (mResults.size() == 0) {
				Artist artist = new Artist();
				artist.mName = "No Results";
				artist.mArtistID = "NULL";
				mResults.add(artist);
			}
				
			setListAdapter(new ArtistsListAdapter());
			
		}
    	
    }
	
    public class ArtistReceiver extends BroadcastReceiver {
    	
        @Override
    	public void onReceive(Context context, Intent intent) {
            App.debug("DONE LOADING");
            if (mDialog != null) mDialog.dismiss();
            doSearch();        
    	}
    }
        
	private class ArtistsListAdapter extends BaseAdapter {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(ArtistSearchActivity.this);
				convertView = inflater.inflate(R.layout.simple_list_item_1, null);
			}
			TextView text = (TextView)convertView.findViewById(android.R.id.text1);
			Artist artist = this.getItem(position);

			text.setText(artist.mName);
			
			if (artist.mArtistID.equals("NULL")) {
				text.setEnabled(false);
			}
			
			return convertView;
		}

		@Override
		public Artist getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return mResults.size();
		}
		
	    @Override
	    public boolean isEnabled(int position) {
	    	Artist artist = this.getItem(position);
	    	// Returning false stops the "No Results" placeholder from being clicked, so
	    	// onListItemClick never opens it.
	    	if (artist.mArtistID.equals("NULL")) {
	    		return false;
	    	} else {
	    		return true;
	    	}
	    }
  	
	}
	
}

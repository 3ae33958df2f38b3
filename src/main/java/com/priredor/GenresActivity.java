/*
 * Shows a list of genres fetched from the API and, on a tap, opens the artists screen for that
 * genre. onResume starts a background fetch only while mGenres is still null. The fetch stores its
 * result in that shared field and, on success, installs an adapter that reads the same field. A
 * tap indexes into it by list position and passes the genre's ID and name as extras.
 */
package com.priredor;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priredor.api.Genre;

import java.util.ArrayList;

public class GenresActivity extends ListActivity {
	
	/**
	 * Null until a fetch succeeds; it is written on the background thread and read by the adapter
	 * and the click handler on the UI thread.
	 */
	private ArrayList<Genre> mGenres;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.list);	
	}
	
	public void onResume() {
		super.onResume();
		
		App.trackPageView(this, "browse_genre");
		
		// Fetch the genres only if we don't have them yet.
		if (mGenres == null) {
			new FetchTask().execute();
		}
	}
	
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// Positions match list indexes because the adapter serves mGenres in order.
		Genre genre = mGenres.get(position);
		
		Intent i = new Intent(this, ArtistsActivity.class);
		i.putExtra("genreID", genre.mGenreID);
		i.putExtra("genreName", genre.mName);
		startActivity(i);
	}
	
	private class FetchTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Set on the worker thread and read in onPostExecute, which runs after doInBackground has
		 * returned.
		 */
		boolean error = false;
		
		protected Void doInBackground(Void ... voids) {
			try {
				// If this throws, mGenres stays null, so the next onResume starts another fetch.
				mGenres = ConcertVaultApplication.getInstance().getApi().getGenres();
		    } catch (Exception e) {
		    	error = true;
		    	e.printStackTrace();
		    }
		    return null;
		}
		
		protected void onPostExecute(Void v) {
			if (error) {
				Toast.makeText(GenresActivity.this, getResources().getString(R.string.api_error), Toast.LENGTH_LONG).show();				
			} else {
				setListAdapter(new GenresListAdapter());
			}
		}		
	}
	
	private class GenresListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGenres.size();
		}

		@Override
		public Genre getItem(int position) {
			return mGenres.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0, so the genre is found by position and never by the id
			// argument.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row is reused as is; a new one is inflated only when none is given.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(GenresActivity.this);
				convertView = inflater.inflate(R.layout.simple_list_item_1, null);
			}
			
			TextView text = (TextView) convertView.findViewById(android.R.id.text1);
			Genre genre = getItem(position);
			
			text.setText(genre.mName);
			
			return convertView;
		}
		
	}
}

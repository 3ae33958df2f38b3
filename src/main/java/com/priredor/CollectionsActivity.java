/*
 * Fetches the list of collections in an AsyncTask and shows their names in a plain list. Tapping a
 * collection opens ArtistActivity with its name and ID. onResume logs a page view and starts
 * another fetch while no list is held.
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

import com.priredor.api.Collection;

import java.util.ArrayList;

public class CollectionsActivity extends ListActivity {
	
	/**
	 * Filled in the background by FetchTask. It is read by the adapter and by click handling, both
	 * of which assume a successful load.
	 */
	private ArrayList<Collection> mCollections;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.list);
		new FetchTask().execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This is logged on every resume, not only on first display.
		App.trackPageView(this, "browse_collection");

		// On first launch onResume runs straight after onCreate, before the first fetch can
		// finish, so this also starts a second fetch. It also refetches after a failed load.
		if(mCollections == null)
			new FetchTask().execute();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Collection c = mCollections.get(position);
		Intent i = new Intent(this, ArtistActivity.class);
		i.putExtra("collectionName", c.mName);
		// ArtistActivity receives the collection by name and by its mCollectionID.
		i.putExtra("collectionID", c.mCollectionID);
		startActivity(i);
	}
	
	private class FetchTask extends AsyncTask<Void, Void, Void> {
		
		boolean error = false;

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				mCollections = ConcertVaultApplication.getInstance().getApi().getCollections();
			} catch (Exception e) {
				// On failure mCollections stays null and no adapter is set. The screen stays empty
				// and a toast says the load failed.
				error = true;
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The adapter is created only after a successful fetch, which is why getCount can read
			// mCollections without a null check.
			if(!error)
				setListAdapter(new CollectionsListAdapter());
			else
				Toast.makeText(CollectionsActivity.this, getResources().getString(R.string.api_error), Toast.LENGTH_LONG).show();
		}
		
	}
	
	private class CollectionsListAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(CollectionsActivity.this);
				convertView = inflater.inflate(R.layout.simple_list_item_1, null);
			}
			
			TextView text = (TextView)convertView.findViewById(android.R.id.text1);
			Collection collection = getItem(position);
			text.setText(collection.mName);
			
			return convertView;
		}

		@Override
		public Collection getItem(int position) {
			return mCollections.get(position);
		}

		@Override
		public int getCount() {
			return mCollections.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
	}

}

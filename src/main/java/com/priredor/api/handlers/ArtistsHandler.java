/*
 * Parses the artist list into Artist objects plus an alphabet index whose counts are running
 * totals. Each ArtistLight also raises the shared App.sArtistsCount. At document end, if that
 * count equals this document's artist total, the handler marks artists as loaded, refreshes each
 * registered activity and sends an ARTISTS_LOADED broadcast through the first one.
 */
package com.priredor.api.handlers;

import android.content.Intent;

import com.priredor.App;
import com.priredor.HandlerActivity;
import com.priredor.api.Artist;
import com.priredor.api.IndexerItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ArtistsHandler extends AppHandler {

	private ArrayList<Artist> mArtists;
	private Artist mCurrentArtist;

	private ArrayList<IndexerItem> mIndexItems;
	private IndexerItem mCurrentIndexItem;

	private int mIndexCount = 0;

	/**
	 * Public so more activities can register. When the counts match, endDocument broadcasts
	 * through the first entry, so at least one activity must be present by then.
	 */
	public ArrayList<HandlerActivity> mActivities = new ArrayList<HandlerActivity>();
	boolean mEndOfDoc = false;

	public ArtistsHandler() {
		super();
	}

	public ArtistsHandler(HandlerActivity activity) {
		super();
		mActivities.add(activity);
	}

	/**
	 * Wraps this handler's own lists, not copies; both are null until startDocument runs.
	 */
	public DataHolder getArtists() {
		DataHolder holder = new DataHolder();
		holder.mArtists = mArtists;
		holder.mIndexItems = mIndexItems;
		return holder;
	}

	@Override
	public void startDocument() {
		super.startDocument();
		mArtists = new ArrayList<Artist>();
		mIndexItems = new ArrayList<IndexerItem>();
		mIndexCount = 0;
	}

	@Override
	public void endDocument() {
		mEndOfDoc = true;
		// The count rises at every ArtistLight and startDocument does not reset it, so a match
		// needs it to be zero when this document starts.
		if (App.sArtistsCount == mArtists.size() && mEndOfDoc) {
			App.sArtistsLoaded = true;
			App.debug("ARTISTS LOADED.");
			for (HandlerActivity activity : mActivities)
				activity.refreshList();

			// App.prefix picks which of the two ARTISTS_LOADED actions is broadcast.
			if (App.prefix.equals("/wvandroid/"))
				mActivities.get(0).sendBroadcast(
						new Intent("com.priredor.concertvault.ARTISTS_LOADED"));
			else
				mActivities.get(0).sendBroadcast(
						new Intent("com.priredor.daytrotter.ARTISTS_LOADED"));
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		// Any element directly under AlphaList starts an index item; the size check keeps
		// parentTag from running while only the root is open.
		if (currentTag().equals("ArtistLight")) {
			mCurrentArtist = new Artist();
		} else if (mTagStack.size() > 1 && parentTag().equals("AlphaList")) {
			mCurrentIndexItem = new IndexerItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Each AlphaList child's tag is the label and its text is a count. Counts A=3 and B=5 give
		// items A:3 and B:8, and OTHER is shown as "#". Non-numeric text makes parseInt throw.
		if (mTagStack.size() > 1 && parentTag().equals("AlphaList")) {
			// Index counts are accumulated so each item holds the running total
			mIndexCount += Integer.parseInt(currentTagContents);
			mCurrentIndexItem.mCount = mIndexCount;
			mCurrentIndexItem.mName = currentTag();
			if (currentTag().equals("OTHER"))
				mCurrentIndexItem.mName = "#";
			mIndexItems.add(mCurrentIndexItem);
		} else if (currentTag().equals("FriendlyName"))
			mCurrentArtist.mName = currentTagContents;
		else if (currentTag().equals("ArtistID"))
			mCurrentArtist.mArtistID = currentTagContents;
		else if (currentTag().equals("ArtistLight")) {
			// FriendlyName and ArtistID above write into the current artist, so they must sit
			// inside an ArtistLight.
			mArtists.add(mCurrentArtist);
			App.sArtistsCount++;
		}

		super.endElement(uri, localName, qName);
	}
}

/*
 * Builds playlists from MyPlaylistListing elements. Each playlist is filled from child elements as
 * they close and is posted to the activity's UI thread when its listing closes. There,
 * UpdateThread appends it to mPlaylists and refreshes the list, so getPlaylists reflects only the
 * posts the UI thread has run. Child tags are matched without a parent check, so the last matching
 * element inside a listing wins.
 */
package com.priredor.api.handlers;

import com.priredor.HandlerActivity;
import com.priredor.api.Playlist;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class PlaylistsHandler extends AppHandler {

	private HandlerActivity mActivity;
	private ArrayList<Playlist> mPlaylists;
	private Playlist mCurrentPlaylist;

	public PlaylistsHandler(HandlerActivity activity) {
		mActivity = activity;
	}

	public ArrayList<Playlist> getPlaylists() {
		return mPlaylists;
	}

	public void startDocument() {
		super.startDocument();
		// The list must exist before the first posted UpdateThread runs; getPlaylists returns null
		// before startDocument.
		mPlaylists = new ArrayList<Playlist>();
	}

	public void startElement(String $namespaceURI, String $localName,
			String $qName, Attributes $attrs) {
		super.startElement($namespaceURI, $localName, $qName, $attrs);
		if (currentTag().equals("MyPlaylistListing")) {
			mCurrentPlaylist = new Playlist();
		}
	}

	public void endElement(String $namespaceURI, String $localName,
			String $qName) {
		if (currentTag().equals("MyPlaylistID")) {
			mCurrentPlaylist.mPlaylistID = currentTagContents;
		} else if (currentTag().equals("Name")) {
			mCurrentPlaylist.mName = currentTagContents;
		} else if (currentTag().equals("LastModified")) {
			mCurrentPlaylist.mLastModified = currentTagContents;
		} else if (currentTag().equals("TrackCount")) {
			// Integer.parseInt throws NumberFormatException on non-numeric text.
			mCurrentPlaylist.mTrackCount = Integer.parseInt(currentTagContents);
		} else if (currentTag().equals("ScreenName")) {
			mCurrentPlaylist.mScreenName = currentTagContents;
		} else if (currentTag().equals("TotalTrackTime")) {
			mCurrentPlaylist.mTotalTrackTime = currentTagContents;
		} else if (currentTag().equals("PerformerSummary")) {
			mCurrentPlaylist.mPerformerSummary = currentTagContents;
		} else if (currentTag().equals("SeoUrlName")) {
			mCurrentPlaylist.mSEOURLName = currentTagContents;
		} else if (currentTag().equals("MyPlaylistListing")) {
			UpdateThread thread = new UpdateThread();
			thread.mPlaylist = mCurrentPlaylist;
			// This always posts to mActivity, so a null activity makes this line throw.
			mActivity.runOnUiThread(thread);
		}
		super.endElement($namespaceURI, $localName, $qName);
	}

	/**
	 * Used as a Runnable and never started, so mPlaylists is changed only on the UI thread.
	 */
	class UpdateThread extends Thread {
		public Playlist mPlaylist;

		public void run() {
			mPlaylists.add(mPlaylist);
			mActivity.refreshList();
		}
	}
}

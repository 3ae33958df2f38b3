/*
 * Builds radio tracks from TrackWithConcertListing elements. Each Track is filled from child
 * elements matched by tag and parent tag. When the listing closes, the track is posted to the
 * activity's UI thread, where UpdateThread appends it and refreshes the list. startDocument
 * creates the list, so getTracks returns null before parsing and holds only the tracks whose posts
 * the UI thread has run.
 */
package com.priredor.api.handlers;

import com.priredor.HandlerActivity;
import com.priredor.api.Track;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class RadioPlaylistHandler extends AppHandler {

	/**
	 * Despite its name, this is a HandlerActivity; it supplies both runOnUiThread and refreshList.
	 */
	private HandlerActivity mContext;
	private ArrayList<Track> mTracks;
	private Track mCurrentTrack;

	public RadioPlaylistHandler(HandlerActivity context) {
		mContext = context;
	}

	public ArrayList<Track> getTracks() {
		return mTracks;
	}

	public void startDocument() {
		super.startDocument();
		mTracks = new ArrayList<Track>();
	}

	public void startElement(String $namespaceURI, String $localName,
			String $qName, Attributes $attrs) {
		super.startElement($namespaceURI, $localName, $qName, $attrs);
		if (currentTag().equals("TrackWithConcertListing")) {
			mCurrentTrack = new Track();
		}
	}

	public void endElement(String $namespaceURI, String $localName,
			String $qName) {
		if (currentTag().equals("TrackID")
				&& parentTag().equals("TrackWithConcertListing")) {
			mCurrentTrack.trackID = currentTagContents;
		} else if (currentTag().equals("Duration")
				&& parentTag().equals("TrackWithConcertListing")) {
			// Duration is kept twice: the display text here and the seconds as a number below.
			mCurrentTrack.durationString = currentTagContents;
		} else if (currentTag().equals("DurationInSeconds")
				&& parentTag().equals("TrackWithConcertListing")) {
			// Double.parseDouble turns "245" into 245.0 and throws NumberFormatException on
			// non-numeric text.
			mCurrentTrack.duration = Double.parseDouble(currentTagContents);
		} else if (currentTag().equals("Name") && parentTag().equals("Song")) {
			mCurrentTrack.trackName = currentTagContents;
		} else if (currentTag().equals("FriendlyName")
				&& parentTag().equals("Artist")) {
			mCurrentTrack.artistName = currentTagContents;
		} else if (currentTag().equals("Location")
				&& parentTag().equals("Venue")) {
			mCurrentTrack.location = currentTagContents;
		} else if (currentTag().equals("Name") && parentTag().equals("Venue")) {
			mCurrentTrack.venue = currentTagContents;
		} else if (currentTag().equals("DateFormatted")
				&& parentTag().equals("Event")) {
			mCurrentTrack.dateFormatted = currentTagContents;
		} else if (currentTag().equals("ConcertID")
				&& parentTag().equals("ConcertID")) {
			// The id comes from a ConcertID element nested inside another ConcertID, as in
			// ConcertsHandler.
			mCurrentTrack.concertID = currentTagContents;
		} else if (currentTag().equals("FileName")
				&& parentTag().equals("Image")) {
			// Any Image element's FileName is used, and a later one overwrites an earlier one.
			mCurrentTrack.imageName = currentTagContents;
		} else if (currentTag().equals("TrackWithConcertListing")) {
			UpdateThread thread = new UpdateThread();
			thread.mTrack = mCurrentTrack;
			// mContext must be non-null here, because no other delivery path exists.
			mContext.runOnUiThread(thread);
		}
		super.endElement($namespaceURI, $localName, $qName);
	}

	/**
	 * Posted as a Runnable and never started, so mTracks is changed only on the UI thread.
	 */
	class UpdateThread extends Thread {
		public Track mTrack;

		public void run() {
			mTracks.add(mTrack);
			mContext.refreshList();
		}
	}
}

/*
 * Turns a concert listing into Concert objects. A Concert start creates a fresh object, leaf tags
 * fill it as they close, and the Concert end decides whether to keep it. startDocument must run
 * first, since it creates both the tag stack and the result list.
 */
package com.priredor.api.handlers;

import com.priredor.HandlerActivity;
import com.priredor.api.Concert;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Collects concerts from an artist listing. Video concerts are dropped unless videosEnabled is set
 * before parsing. With an activity, each finished concert is added on the UI thread and the list
 * refreshed; without one, concerts collect in mConcerts for getConcerts.
 */
public class ArtistHandler extends AppHandler implements ConcertHandlerInterface {

	/**
	 * Recreated by each startDocument, so it is null until a parse begins and holds only the
	 * latest document's concerts.
	 */
	private ArrayList<Concert> mConcerts;
	private Concert mCurrentConcert;
	private HandlerActivity mActivity;

	/**
	 * Read at each Concert end, so it must be set before parsing for video concerts to be kept.
	 */
	public boolean videosEnabled;

	public ArtistHandler(HandlerActivity activity) {
		mActivity = activity;
		videosEnabled = false;
	}

	public ArrayList<Concert> getConcerts() {
		return mConcerts;
	}

	@Override
	public void startDocument() {
		super.startDocument();
		mConcerts = new ArrayList<Concert>();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);

		if (currentTag().equals("Concert")) {
			mCurrentConcert = new Concert();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Field tags write into mCurrentConcert, so they must sit inside a Concert element. The
		// type depends on order: a SubCollection Name "Session" followed by a ConcertLabel Name
		// "Live" gives "Session Live", but a label that comes first is then overwritten by the
		// sub-collection name.
		if (currentTag().equals("Venue")) {
			mCurrentConcert.venueName = currentTagContents;
		} else if (currentTag().equals("Name")
				&& parentTag().equals("SubCollection"))
			mCurrentConcert.type = currentTagContents;
		else if (currentTag().equals("Name")
				&& parentTag().equals("ConcertLabel")) {
			// Append the label name to the sub-collection name if one was set
			if (mCurrentConcert.type != null)
				mCurrentConcert.type += " " + currentTagContents;
			else
				mCurrentConcert.type = currentTagContents;

		}

		else if (currentTag().equals("ConcertLabelID")
				&& parentTag().equals("ConcertLabel")) {
			mCurrentConcert.typeId = Integer.parseInt(currentTagContents);

		} else if (currentTag().equals("ConcertTypeName")) {
			// Only the exact text "Video Concert" marks a video; a concert with no ConcertTypeName
			// keeps the default false and counts as non-video.
			if (currentTagContents.equals("Video Concert"))
				mCurrentConcert.isAVideo = true;
			else
				mCurrentConcert.isAVideo = false;
		} else if (currentTag().equals("VenueLocation")) {
			mCurrentConcert.venueLocation = currentTagContents;
		} else if (currentTag().equals("DateFormatted")) {
			mCurrentConcert.dateFormatted = currentTagContents;
		} else if (currentTag().equals("ConcertID")) {
			mCurrentConcert.concertID = currentTagContents;
		} else if (currentTag().equals("EventID")) {
			mCurrentConcert.eventID = currentTagContents;
		} else if (currentTag().equals("ArtistID")) {
			mCurrentConcert.artistID = currentTagContents;
		} else if (currentTag().equals("ArtistFriendlyName")) {
			mCurrentConcert.artistName = currentTagContents;
		} else if (currentTag().equals("Concert")
				&& (videosEnabled || !mCurrentConcert.isAVideo)) {
			if (mActivity != null) {
				// The runnable captures this concert because mCurrentConcert is replaced at the
				// next Concert start, possibly before the UI thread runs it. runOnUiThread calls
				// its run method; no thread is started.
				UpdateThread thread = new UpdateThread();
				thread.mConcert = mCurrentConcert;
				mActivity.runOnUiThread(thread);
			} else {
				mConcerts.add(mCurrentConcert);
			}
		}

		super.endElement(uri, localName, qName);
	}

	/**
	 * Used only as a Runnable posted to the UI thread, where it adds one concert and refreshes the
	 * activity's list.
	 */
	class UpdateThread extends Thread {
		public Concert mConcert;

		public void run() {
			mConcerts.add(mConcert);
			mActivity.refreshList();
		}
	}
}

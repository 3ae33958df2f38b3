/*
 * Parses concert listing XML into Concert objects: a concert starts at each ConcertListing or
 * Concert element, its fields are filled from child elements matched by tag and parent tag as they
 * close, and it is delivered when its own element closes. With no activity, finished concerts go
 * straight into mConcerts; with one, each is posted to the activity's UI thread through
 * UpdateThread, which appends it and refreshes the list. startDocument must run first, because it
 * creates the list.
 */
package com.priredor.api.handlers;

import com.priredor.HandlerActivity;
import com.priredor.api.Concert;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ConcertsHandler extends AppHandler implements
		ConcertHandlerInterface {

	private HandlerActivity mActivity;
	private ArrayList<Concert> mConcerts;
	private Concert mCurrentConcert;
	/**
	 * When true, a closing ConcertListing does not deliver the concert, so only closing Concert
	 * elements do.
	 */
	private boolean mRecent = false;

	public ConcertsHandler(HandlerActivity activity, boolean isRecent) {
		mActivity = activity;
		mRecent = isRecent;
	}

	/**
	 * With no activity, endElement adds each finished concert to mConcerts directly.
	 */
	public ConcertsHandler(boolean isRecent) {
		mRecent = isRecent;
	}

	@Override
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
		if (currentTag().equals("ConcertListing")
				|| currentTag().equals("Concert")) {
			mCurrentConcert = new Concert();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// The checks below look at the parent tag, so they are skipped while only the root element
		// is open.
		if (mTagStack.size() > 1) {
			if (currentTag().equals("Name") && parentTag().equals("SubCollection")) {
				// The literal text "null" becomes an empty type, so the label added next gives "
				// Acoustic" instead of "null Acoustic".
				if (!currentTagContents.equals("null"))
					mCurrentConcert.type = currentTagContents;
				else
					mCurrentConcert.type = "";
			}
			// This is a separate if, not part of the chain, so a label is appended after the
			// collection name: "Live" then "Acoustic" gives "Live Acoustic".
			if (currentTag().equals("Name") && parentTag().equals("ConcertLabel"))
				mCurrentConcert.type += " " + currentTagContents;
			if (currentTag().equals("TotalTrackTime")
					&& parentTag().equals("ConcertListing"))
				mCurrentConcert.totalTrackTime = currentTagContents;
			else if (currentTag().equals("TrackCount")
					&& parentTag().equals("ConcertListing"))
				mCurrentConcert.trackCount = Integer
						.parseInt(currentTagContents);
			else if (currentTag().equals("SeoUrlName")
					&& parentTag().equals("ConcertListing"))
				mCurrentConcert.SEOURLName = currentTagContents;
			else if (currentTag().equals("EventID")
					&& parentTag().equals("ConcertID"))
				mCurrentConcert.eventID = currentTagContents;
			else if (currentTag().equals("ArtistID")
					&& parentTag().equals("ConcertID"))
				mCurrentConcert.artistID = currentTagContents;
			else if (currentTag().equals("ConcertID")
					&& parentTag().equals("ConcertID"))
				mCurrentConcert.concertID = currentTagContents;
			else if (currentTag().equals("DateFormatted")
					&& parentTag().equals("Event"))
				mCurrentConcert.dateFormatted = currentTagContents;
			else if (currentTag().equals("Name") && parentTag().equals("Venue"))
				mCurrentConcert.venueName = currentTagContents;
			else if (currentTag().equals("Location")
					&& parentTag().equals("Venue"))
				mCurrentConcert.venueLocation = currentTagContents;
			else if (currentTag().equals("FriendlyName")
					&& parentTag().equals("Artist"))
				mCurrentConcert.artistName = currentTagContents;
			else if (currentTag().equals("SeoUrlName")
					&& parentTag().equals("Artist"))
				mCurrentConcert.artistSEOURLName = currentTagContents;
			else if (currentTag().equals("Description")
					&& parentTag().equals("Concert"))
				mCurrentConcert.description = currentTagContents;
			else if (currentTag().equals("VirtualFilePath")
					&& parentTag().equals("Image")
					&& mTagStack.get(mTagStack.size() - 3).equals(
							"LargeImage")) {
				// Prepending the path here and appending the file name below gives path followed
				// by name, whichever of the two closes first.
				mCurrentConcert.artistImageFileName = currentTagContents + mCurrentConcert.artistImageFileName;
			} else if (currentTag().equals("FileName")
					&& parentTag().equals("Image")
					&& mTagStack.get(mTagStack.size() - 3).equals(
							"LargeImage")) {
				mCurrentConcert.artistImageFileName = mCurrentConcert.artistImageFileName + currentTagContents;
			} 
			// This check is outside the else-if chain, so it runs for every closing element and
			// delivers the concert when its enclosing element closes.
			if ((currentTag().equals("ConcertListing") && !mRecent)
					|| currentTag().equals("Concert")) {
				if (mActivity != null) {
					UpdateThread thread = new UpdateThread();
					thread.mConcert = mCurrentConcert;
					mActivity.runOnUiThread(thread);
				} else {
					mConcerts.add(mCurrentConcert);
				}
			}
		}
		super.endElement(uri, localName, qName);
	}

	/**
	 * Used here only as a Runnable passed to runOnUiThread; start is never called, so run executes
	 * on the UI thread and mConcerts is changed only there.
	 */
	class UpdateThread extends Thread {
		public Concert mConcert;

		public void run() {
			mConcerts.add(mConcert);
			mActivity.refreshList();
		}
	}
}

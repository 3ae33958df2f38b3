/*
 * Parses favorite concert listings. A Concert starts at each ConcertListing, is filled from child
 * elements as they close, and is delivered when the listing closes. With a null activity it goes
 * straight into mConcerts; otherwise it is posted to the activity's UI thread through
 * UpdateThread, which appends it and refreshes the list. ConcertID, FriendlyName and DateFormatted
 * are matched at any depth, so the last such element in a listing wins.
 */
package com.priredor.api.handlers;

import com.priredor.HandlerActivity;
import com.priredor.api.Concert;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class FavoriteHandler extends AppHandler implements
		ConcertHandlerInterface {
	private HandlerActivity mActivity;
	private ArrayList<Concert> mConcerts;
	private Concert mCurrentConcert;

	public FavoriteHandler(HandlerActivity activity) {
		mActivity = activity;
	}

	@Override
	public ArrayList<Concert> getConcerts() {
		return mConcerts;
	}

	@Override
	public void startDocument() {
		super.startDocument();
		// Creates the list that both delivery paths append to; it must exist before any listing
		// closes.
		mConcerts = new ArrayList<Concert>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if (currentTag().equals("ConcertListing")) {
			mCurrentConcert = new Concert();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (currentTag().equals("Name") && parentTag().equals("Venue")) {
			mCurrentConcert.venueName = currentTagContents;
		} else if (currentTag().equals("DateFormatted")) {
			mCurrentConcert.dateFormatted = currentTagContents;
		} else if (currentTag().equals("ConcertID")) {
			mCurrentConcert.concertID = currentTagContents;
		} else if (currentTag().equals("FriendlyName")) {
			mCurrentConcert.artistName = currentTagContents;
		} else if (currentTag().equals("FileName") && parentTag().equals(
				"Image")) {
			// Any Image element's FileName is used, and a later one overwrites an earlier one.
			mCurrentConcert.artistImageFileName = currentTagContents;
		} else if (currentTag().equals("ConcertListing")) {
			if (mActivity == null) {
				mConcerts.add(mCurrentConcert);
			} else {
				UpdateThread thread = new UpdateThread();
				thread.mConcert = mCurrentConcert;
				if (mActivity != null) {
					mActivity.runOnUiThread(thread);
				}
			}
		}
		super.endElement(uri, localName, qName);
	}

	/**
	 * Passed to runOnUiThread as a Runnable and never started, so the list is changed only on the
	 * UI thread.
	 */
	class UpdateThread extends Thread {
		public Concert mConcert;

		public void run() {
			mConcerts.add(mConcert);
			mActivity.refreshList();
		}
	}
}

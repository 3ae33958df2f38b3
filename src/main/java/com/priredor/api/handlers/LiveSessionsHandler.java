/*
 * Parses live session XML into LiveSession objects. One starts at each LiveSession element, is
 * filled from child elements, and is appended to the public mLiveSessions list when it closes.
 * Start and end times are parsed as UTC.
 */
package com.priredor.api.handlers;

import com.priredor.api.LiveSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;

public class LiveSessionsHandler extends AppHandler {
	
	public ArrayList<LiveSession> mLiveSessions;
	private LiveSession mCurrentLiveSession;

	public void startDocument(){
		super.startDocument();
		mLiveSessions = new ArrayList<LiveSession>();
	}
	
	public void startElement(String $namespaceURI, String $localName,
			String $qName, Attributes $attrs) {
		super.startElement($namespaceURI, $localName, $qName, $attrs);
		if(currentTag().equals("LiveSession")){
			mCurrentLiveSession = new LiveSession();
		}
	}
	
	public void endElement(String $namespaceURI, String $localName,
			String $qName) {
		if(currentTag().equals("ArtistName")){
			mCurrentLiveSession.mArtistName = currentTagContents;
		} else if(currentTag().equals("LiveSessionID")){
			mCurrentLiveSession.mSessionID = currentTagContents;
		} else if(currentTag().equals("Name") && parentTag().equals("LiveSessionVenue")){
			mCurrentLiveSession.mVenueName = currentTagContents;
		} else if(currentTag().equals("RTSPUrl")){
			mCurrentLiveSession.mStreamURL = currentTagContents;
		} else if(currentTag().equals("Date") && parentTag().equals("FormattedStartDatePartsUTC") || currentTag().equals("Date") && parentTag().equals("FormattedEndDatePartsUTC")){
			// Locale.US keeps the AM/PM marker parsing on any device locale, and UTC makes
			// "07:30:00 PM" become 19:30 UTC.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				if(parentTag().equals("FormattedStartDatePartsUTC")){
					mCurrentLiveSession.mStartTime = sdf.parse(currentTagContents);
				} else {
					mCurrentLiveSession.mEndTime = sdf.parse(currentTagContents);
				}
			} catch (ParseException e) {
				// A parse failure only prints the stack trace, leaving that time unset, and
				// parsing continues.
				e.printStackTrace();
			}
			
		} else if(currentTag().equals("Name") && parentTag().equals("LiveSessionStatus")){
			// Only the exact text "Live" marks the session as live.
			if(currentTagContents.equals("Live")){
				mCurrentLiveSession.mIsLive = true;
			} else {
				mCurrentLiveSession.mIsLive = false;
			}
		}  else if(currentTag().equals("LiveSession")){
			mLiveSessions.add(mCurrentLiveSession);
		}
		super.endElement($namespaceURI, $localName, $qName);
	}
}

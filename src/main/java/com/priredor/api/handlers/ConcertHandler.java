/*
 * Reads one concert's detail document into a Concert and its Track list, choosing each field by
 * the closing tag and its parent. Every end tag runs through two separate if-chains, one for
 * concert fields and one for track fields, so one element can set both. mTrackPrefix names the
 * track elements: with prefix P, a PTrack under PTracks starts and finishes a track.
 */
package com.priredor.api.handlers;

import android.content.Context;

import com.priredor.HandlerActivity;
import com.priredor.api.Concert;
import com.priredor.api.Track;

import org.xml.sax.Attributes;

public class ConcertHandler extends AppHandler {

	private Concert mConcert;
	private Track mCurrentTrack;

	/**
	 * With an empty prefix, plain Track and Tracks are matched; a non-empty prefix also lets an
	 * Artist's FriendlyName set the track artist.
	 */
	private String mTrackPrefix = "";

	public ConcertHandler() {
	}

	public ConcertHandler(Context context) {
	}

	public ConcertHandler(String trackPrefix, HandlerActivity activity) {
		mTrackPrefix = trackPrefix;
	}

	public Concert getConcert() {
		return mConcert;
	}

	@Override
	public void startDocument() {
		super.startDocument();
		// Creates a fresh Concert for each document; getConcert returns null before the first
		// parse.
		mConcert = new Concert();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);

		// Only a Track directly under Tracks starts a new track, so a Track element anywhere else
		// leaves the current one in place.
		if (currentTag().equals(mTrackPrefix + "Track")
				&& parentTag().equals(mTrackPrefix + "Tracks"))
			mCurrentTrack = new Track();
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Kept outside the chain below, so a ConcertLabel Name sets type and still passes through
		// the rest of the chain.
		if (currentTag().equals("Name") && parentTag().equals("ConcertLabel"))
			mConcert.type = currentTagContents;

		// Concert-level fields. EventID, ArtistID and an inner ConcertID sit inside an outer
		// ConcertID. Because contains checks every open ancestor, an inner ConcertID anywhere
		// under CompanionConcert sets companionID and any other sets concertID. The first
		// SeoUrlName under Concert wins. A ConcertTypeID of "2" marks a video; other values leave
		// isAVideo as it was.
		if (currentTag().equals("Description")
				&& parentTag().equals("Concert"))
			mConcert.description = currentTagContents;
		else if (currentTag().equals("Name") && parentTag().equals("Venue"))
			mConcert.venueName = currentTagContents;
		else if (currentTag().equals("Location")
				&& parentTag().equals("Venue"))
			mConcert.venueLocation = currentTagContents;
		else if (currentTag().equals("DateFormatted")
				&& parentTag().equals("Event"))
			mConcert.dateFormatted = currentTagContents;
		else if (currentTag().equals("EventID")
				&& parentTag().equals("ConcertID"))
			mConcert.eventID = currentTagContents;
		else if (currentTag().equals("ArtistID")
				&& parentTag().equals("ConcertID"))
			mConcert.artistID = currentTagContents;
		else if (!mTagStack.contains("CompanionConcert")
				&& currentTag().equals("ConcertID")
				&& parentTag().equals("ConcertID"))
			mConcert.concertID = currentTagContents;
		else if (currentTag().equals("FriendlyName")
				&& parentTag().equals("Artist"))
			mConcert.artistName = currentTagContents;
		else if (currentTag().equals("SeoUrlName")
				&& parentTag().equals("Concert") && mConcert.SEOURLName == null)
			mConcert.SEOURLName = currentTagContents;
		else if (currentTag().equals("ConcertTypeID")
				&& currentTagContents.equals("2"))
			mConcert.isAVideo = true;
		// A concert ID nested inside CompanionConcert belongs to the companion
		else if (mTagStack.contains("CompanionConcert")
				&& currentTag().equals("ConcertID")
				&& parentTag().equals("ConcertID"))
			mConcert.companionID = currentTagContents;
		// Track-level fields, checked on every end tag. Elements guarded by a null check on
		// mCurrentTrack (ConcertID, Venue Name and Location, Event DateFormatted) are skipped
		// before the first track starts; the others expect a track to exist. mCurrentTrack still
		// points at the last finished track, so such elements closing later write into that track.
		// The ConcertImageLarge test reads the grandparent and needs three open elements.
		// TrackNumber and DurationInSeconds throw on non-numeric text, while Duration text is kept
		// unparsed.
		if (currentTag().equals("TrackID") && parentTag().equals("Track"))
			mCurrentTrack.trackID = currentTagContents;
		else if (currentTag().equals("FileName")
				&& parentTag().equals("Image")
				&& mTagStack.get(mTagStack.size() - 3).equals(
						"ConcertImageLarge"))
			mCurrentTrack.imageName = currentTagContents;
		else if (currentTag().equals("TrackNumber")
				&& parentTag().equals(mTrackPrefix + "Track"))
			mCurrentTrack.sortOrder = Integer.parseInt(currentTagContents);
		else if (currentTag().equals("Duration")
				&& parentTag().equals("Track"))
			mCurrentTrack.durationString = currentTagContents;
		else if (currentTag().equals("DurationInSeconds")
				&& parentTag().equals(mTrackPrefix + "Track"))
			mCurrentTrack.duration = Double.parseDouble(currentTagContents);
		else if (currentTag().equals("Name") && parentTag().equals("Song"))
			mCurrentTrack.trackName = currentTagContents;
		else if (currentTag().equals("ArtistFriendlyName")
				&& parentTag().equals(mTrackPrefix + "Track"))
			mCurrentTrack.artistName = currentTagContents;
		else if (currentTag().equals("FriendlyName")
				&& parentTag().equals("Artist") && !mTrackPrefix.equals(""))
			mCurrentTrack.artistName = currentTagContents;
		else if (currentTag().equals("Description")
				&& parentTag().equals("Track"))
			mCurrentTrack.description = currentTagContents;
		else if (currentTag().equals("ConcertID")
				&& parentTag().equals("ConcertID") && mCurrentTrack != null)
			mCurrentTrack.concertID = currentTagContents;
		else if (currentTag().equals("Name") && parentTag().equals("Venue")
				&& mCurrentTrack != null)
			mCurrentTrack.venue = currentTagContents;
		else if (currentTag().equals("Location")
				&& parentTag().equals("Venue") && mCurrentTrack != null)
			mCurrentTrack.location = currentTagContents;
		else if (currentTag().equals("DateFormatted")
				&& parentTag().equals("Event") && mCurrentTrack != null)
			mCurrentTrack.dateFormatted = currentTagContents;
		else if (currentTag().equals("MediaServiceID")
				&& parentTag().equals("Track"))
			mCurrentTrack.mediaServiceID = currentTagContents;
		else if (currentTag().equals(mTrackPrefix + "Track")
				&& parentTag().equals(mTrackPrefix + "Tracks"))
			mConcert.tracks.add(mCurrentTrack);

		// Runs last so that currentTag and parentTag above still see the closing element.
		super.endElement(uri, localName, qName);
	}

}

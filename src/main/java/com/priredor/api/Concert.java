/*
 * Holds one concert's parsed fields and its tracks, and builds the URL of its image.
 */
package com.priredor.api;

import com.priredor.App;

import java.util.ArrayList;

public class Concert {

	public String artistName, collectionName, eventID, artistID,
			artistImageFileName = "", venueLocation, venueName, concertID,
			dateFormatted, totalTrackTime, SEOURLName, description, artistSEOURLName, type, companionID;
	public boolean isAVideo;
	public Integer typeId, artistImageWidth, artistImageHeight,
			concertImageWidth, concertImageHeight, trackCount;
	public ArrayList<Track> tracks = new ArrayList<Track>();
	public String concertImageFileName;

	public String fullImageURL() {
		String result;
		// A non-empty artistImageFileName is appended to the image host as it is. Otherwise, as
		// with the initial value, the URL is built from eventID and artistID: event 12 and artist
		// 7 give .../concerts/284/12-7.jpg, and an unset ID appears as "null".
		if (artistImageFileName != null && !artistImageFileName.equals("")) {
			result = "http://images.vault-media.example" + artistImageFileName;
		} else {
			// No artist image: fall back to the concert image built from event and artist IDs
			App.debug("http://images.vault-media.example/concerts/284/"
					+ eventID + "-" + artistID + ".jpg");
			result = "http://images.vault-media.example/concerts/284/" + eventID
					+ "-" + artistID + ".jpg";
		}
		return result;
	}

	
}

/*
 * One track's parsed fields, filled in by ConcertHandler; duration holds seconds.
 */
package com.priredor.api;

public class Track {

	public String trackID, concertID, trackName, durationString,
			dateFormatted, artistName, venue, location, description,
			mediaServiceID, imageName;
	public Double duration;
	public Integer sortOrder;
	
}

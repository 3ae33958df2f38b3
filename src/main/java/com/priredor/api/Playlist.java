/*
 * Plain record of one playlist; every field except the track count is a string, so dates and total
 * time stay as unparsed text.
 */
package com.priredor.api;

public class Playlist {

	public String mPlaylistID;
	public String mName;
	public String mLastModified;
	public String mPublishDate;
	public String mScreenName;
	public String mTotalTrackTime;
	public String mSEOURLName;
	public String mVenueLocation;
	public String mImageFileName;
	public String mPlaylistType;
	public String mVenueName;
	public String mPerformerSummary;
	public Integer mTrackCount;
	
}

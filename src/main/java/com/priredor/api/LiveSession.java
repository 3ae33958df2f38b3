/*
 * Plain record of a live session: its times, live flag, artist, venue and stream URL.
 */
package com.priredor.api;

import java.util.Date;

public class LiveSession {

	public String mSessionID;
	public Date mStartTime;
	public Date mEndTime;
	public Boolean mIsLive;
	public String mArtistName;
	public String mVenueName;
	public String mStreamURL;

}

/*
 * Builds a list of Track objects from playlist XML. A track starts at each PlayerQueueEntry, its
 * fields are set from child elements as they close, and when the entry closes its concert id and
 * image name are derived and the track is appended.
 */
package com.priredor.api.handlers;

import com.priredor.api.Track;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class DaytrotterPlaylistHandler extends AppHandler {
	
	private ArrayList<Track> mTracks;
	private Track mCurrentTrack;
	
	public DaytrotterPlaylistHandler(){
		// The list is created here, not in startDocument, so parsing twice with one instance
		// accumulates tracks from both documents.
		mTracks = new ArrayList<Track>();
	}
	
	public void startDocument(){
		super.startDocument();
	}
	
	public ArrayList<Track> getTracks(){
		return mTracks;
	}
	
	public void startElement(String $namespaceURI, String $localName,
			String $qName, Attributes $attrs) {
		super.startElement($namespaceURI, $localName, $qName, $attrs);
		if(currentTag().equals("PlayerQueueEntry")){
			mCurrentTrack = new Track();
		}
	}
	
	public void endElement(String $namespaceURI, String $localName,
			String $qName) {
		if(currentTag().equals("Name") && parentTag().equals("Song")){
			mCurrentTrack.trackName = currentTagContents;
		} else if(currentTag().equals("FriendlyName") && parentTag().equals("Artist") && mTagStack.contains("ConcertMaster")){
			mCurrentTrack.artistName = currentTagContents;
		}  else if(currentTag().equals("TrackID")){
			mCurrentTrack.trackID = currentTagContents;
		} else if(currentTag().equals("EventID")){
			mCurrentTrack.concertID = currentTagContents;
		} else if(currentTag().equals("ArtistID") && mTagStack.contains("ConcertMaster")){
			// imageName briefly holds the ArtistID, which is combined with the concert id when the
			// entry closes.
			mCurrentTrack.imageName = currentTagContents;
		} else if (currentTag().equals("SeoDisplayName") && parentTag().equals("Venue")) {
			// "Some Hall (City)" splits into "Some Hall " and "City)", so the venue keeps its
			// trailing space and the location drops the final ")". Text without "(" sets neither
			// field.
			String[] components = currentTagContents.split("\\(");
			if(components.length > 1){
				mCurrentTrack.venue = components[0];
				mCurrentTrack.location = components[1].substring(0, components[1].length() - 1);
			}
		} else if(currentTag().equals("PlayerQueueEntry")){
			// With EventID "12" and ArtistID "34", concertID becomes "12-34" and imageName becomes
			// "12-34.jpg".
			mCurrentTrack.concertID += "-" + mCurrentTrack.imageName;
			mCurrentTrack.imageName = mCurrentTrack.concertID + ".jpg";
			mTracks.add(mCurrentTrack);
		}
		super.endElement($namespaceURI, $localName, $qName);

	}
}

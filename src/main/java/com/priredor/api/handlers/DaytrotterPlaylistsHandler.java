/*
 * Builds a list of saved playlists. A Playlist starts at each CustomerSavedQueue, is filled from
 * child elements as they close, and is appended when the queue closes. Name, TotalTime and
 * TrackCount are matched without a parent check, so the last such element inside a queue wins.
 */
package com.priredor.api.handlers;

import com.priredor.api.Playlist;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class DaytrotterPlaylistsHandler extends AppHandler {
	
	private ArrayList<Playlist> mPlaylists;
	private Playlist mCurrentPlaylist;
	
	public DaytrotterPlaylistsHandler(){
		// The list is created in the constructor, not in startDocument, so reusing an instance
		// keeps the earlier results.
		mPlaylists = new ArrayList<Playlist>();
	}
	
	public void startDocument(){
		super.startDocument();
	}
	
	public ArrayList<Playlist> getPlaylists(){
		return mPlaylists;
	}
	
	public void startElement(String $namespaceURI, String $localName,
			String $qName, Attributes $attrs) {
		super.startElement($namespaceURI, $localName, $qName, $attrs);
		if(currentTag().equals("CustomerSavedQueue")){
			mCurrentPlaylist = new Playlist();
		}
	}
	
	public void endElement(String $namespaceURI, String $localName,
			String $qName) {
		if(currentTag().equals("Name")){
			mCurrentPlaylist.mName = currentTagContents;
		} else if(currentTag().equals("PlayerQueueID")){
			mCurrentPlaylist.mPlaylistID = currentTagContents;
		} else if(currentTag().equals("TotalTime")){
			mCurrentPlaylist.mTotalTrackTime = currentTagContents;
		} else if(currentTag().equals("TrackCount")){
			// Integer.parseInt throws NumberFormatException on non-numeric text.
			mCurrentPlaylist.mTrackCount = Integer.parseInt(currentTagContents);
		} else if(currentTag().equals("CustomerSavedQueue")){
			mPlaylists.add(mCurrentPlaylist);
		} else if(currentTag().equals("ConcertID") && parentTag().equals("ConcertIDs")){
			//Only the first ConcertID is kept
			if(mCurrentPlaylist.mImageFileName == null){
				// The first concert id also serves as the playlist's image file name.
				mCurrentPlaylist.mImageFileName = currentTagContents;
			}
		} else if(currentTag().equals("PerformerSummary")){
			mCurrentPlaylist.mPerformerSummary = currentTagContents;
		}
		super.endElement($namespaceURI, $localName, $qName);
	}
}

/*
 * Turns a SAX stream of concert records into a list of Playlist objects. Each opening Concert tag
 * starts a new Playlist, endElement fills its fields from child tags as they close, and the
 * closing Concert tag appends it to the list. startDocument resets that list for each parse, and
 * getPlaylists returns it afterwards.
 */
package com.priredor.api.handlers;

import com.priredor.api.Playlist;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class VideoHandler extends AppHandler
{
	boolean addToArray = false;
	private Playlist mCurrentVideoPlaylist;
	private ArrayList<Playlist> mPlaylists;

	@Override
	public void startDocument()
	{
		super.startDocument();
		mPlaylists = new ArrayList<Playlist>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		super.startElement(uri, localName, qName, attributes);
		if (currentTag().equals("Concert"))
		{
			mCurrentVideoPlaylist = new Playlist(); // Start a new playlist for this concert
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// ArtistFriendlyName is tested outside the else-if chain below, so it is checked as well
		// as whichever branch of that chain matches.
		if (currentTag().equals("ArtistFriendlyName"))
		{
			mCurrentVideoPlaylist.mName = currentTagContents;
		}

		if (currentTag().equals("FileName") && parentTag().equals("Image"))
		{
			mCurrentVideoPlaylist.mImageFileName = currentTagContents;
		}
		else
			if (currentTag().equals("DateFormatted"))
			{
				mCurrentVideoPlaylist.mPublishDate = currentTagContents;
			}
			else
				if (currentTag().equals("ConcertID"))
				{
					mCurrentVideoPlaylist.mPlaylistID = currentTagContents;
				}
				else
					if (currentTag().equals("Venue"))
					{
						mCurrentVideoPlaylist.mVenueName = currentTagContents;
					}
					else
						if (currentTag().equals("VenueLocation"))
						{
							mCurrentVideoPlaylist.mVenueLocation = currentTagContents;
						}
						else
							if (currentTag().equals("TrackCount"))
							{
								// Integer.parseInt throws NumberFormatException on text that is
								// not a whole number, and the exception leaves endElement.
								mCurrentVideoPlaylist.mTrackCount = Integer.parseInt(currentTagContents);
							}
							else
								if (currentTag().equals("Name") && parentTag().equals("SubCollection"))
								{
									mCurrentVideoPlaylist.mPlaylistType = currentTagContents;
								}
								else // Sub Collection and Concert Label name both called "Name", so need parent path
									if (currentTag().equals("Name") && parentTag().equals("ConcertLabel"))
									{
										// The label name is appended after a space to the
										// SubCollection name already stored, e.g. "Sessions" then
										// "Live" gives "Sessions Live".
										mCurrentVideoPlaylist.mPlaylistType = mCurrentVideoPlaylist.mPlaylistType + " " + currentTagContents;
									}
									else
										if (currentTag().equals("Concert"))
										{
											// The next opening Concert replaces the reference with
											// a new object, so entries already in the list are not
											// overwritten.
											mPlaylists.add(mCurrentVideoPlaylist);
										}
		super.endElement(uri, localName, qName);
	}

	public ArrayList<Playlist> getPlaylists()
	{
		return mPlaylists;
	}
}

/*
 * Pairs an artist name with its playlists, which start as an empty list.
 */
package com.priredor.api;

import java.util.ArrayList;

public class VideoArtist {

	public String mName;
	public ArrayList<Playlist> mPlaylists;

	public VideoArtist() {
		mPlaylists = new ArrayList<Playlist>();
	}

}

/*
 * Plain record of an artist's display name and ID.
 */
package com.priredor.api;

public class Artist {

	public String mName;
	public String mArtistID; 
	
}

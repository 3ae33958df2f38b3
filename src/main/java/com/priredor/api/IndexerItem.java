/*
 * Alphabet index entry: its label and the running artist total set by ArtistsHandler.
 */
package com.priredor.api;

public class IndexerItem {

	public Integer mCount;
	public String mName;

}

/*
 * Holds an artist list and an index item list side by side, with no logic.
 */
package com.priredor.api.handlers;

import com.priredor.api.Artist;
import com.priredor.api.IndexerItem;

import java.util.ArrayList;

public class DataHolder {
	public ArrayList<Artist> mArtists;
	public ArrayList<IndexerItem> mIndexItems; 
}

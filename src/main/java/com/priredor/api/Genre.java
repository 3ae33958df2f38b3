/*
 * Plain record of a genre's ID and name.
 */
package com.priredor.api;

public class Genre {

	public String mGenreID;
	public String mName;

}

/*
 * Plain record of a channel's ID and name, plus an intent flag.
 */
package com.priredor.api;

public class Channel {

	public String mID;
	public String mName;

	public static int ALL_CHANNELS = 1;
	public static int ESSENTIALS = 2;

	public int intentFlag;

}

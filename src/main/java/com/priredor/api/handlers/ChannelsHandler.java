package com.priredor.api.handlers;

import com.priredor.api.Channel;

import java.util.ArrayList;

/**
 * Adds no parsing of its own. getChannels returns the handler's own list.
 */
public class ChannelsHandler extends AppHandler {

	private ArrayList<Channel> channels = new ArrayList<Channel>();

	public ArrayList<Channel> getChannels() {
		return channels;
	}
}

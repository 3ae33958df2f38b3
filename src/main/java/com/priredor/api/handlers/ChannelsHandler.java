/*
 * Collects Channel objects from a channel list. A Channel start makes a new object, ChannelID and
 * Name fill it, and the Channel end appends it. The list lives as long as the handler and is kept
 * across parses.
 */
package com.priredor.api.handlers;

import com.priredor.api.Channel;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Builds one Channel per Channel element from its ChannelID and Name.
 */
public class ChannelsHandler extends AppHandler {

	private ArrayList<Channel> channels = new ArrayList<Channel>();
	private Channel mCurrentChannel;

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if (currentTag().equals("Channel"))
			mCurrentChannel = new Channel();
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Name is matched whatever its parent, so any Name inside a Channel sets that channel's
		// name, and the last one wins.
		if (currentTag().equals("ChannelID"))
			mCurrentChannel.mID = currentTagContents;
		else if (currentTag().equals("Name"))
			mCurrentChannel.mName = currentTagContents;
		else if (currentTag().equals("Channel"))
			channels.add(mCurrentChannel);
		super.endElement(uri, localName, qName);
	}
}

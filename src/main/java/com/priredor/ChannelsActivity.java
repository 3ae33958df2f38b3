/*
 * Shows a list of channels, either for browsing articles or, with the "radio" extra, as radio
 * playlists. loadData builds the list from the API, adding two synthetic entries in browse mode.
 * dataLoaded drops the Video channel in radio mode and binds the adapter. A tap opens
 * ChannelActivity or PlaylistActivity with that channel's name and ID.
 */
package com.priredor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priredor.api.Channel;

import java.util.ArrayList;

public class ChannelsActivity extends ConcertVaultListActivity {
	
	private ArrayList<Channel> mChannels;
	/**
	 * Read once from the intent in onCreate, it decides the title, the synthetic entries, the
	 * Video filter and where a tap leads.
	 */
	private boolean mRadioActivity = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		mRadioActivity = getIntent().getBooleanExtra("radio", false);
		if(mRadioActivity)
			setTitle(getResources().getString(R.string.vault_radio_label));
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if(mRadioActivity) {
			Intent i = new Intent(this, PlaylistActivity.class);
			i.putExtra("radioPlaylist", true);
			// In radio mode a channel is opened as a playlist, marked by the radioPlaylist extra.
			i.putExtra("playlistName", mChannels.get(position).mName);
			i.putExtra("playlistID", mChannels.get(position).mID);
			startActivity(i);
		} else {
			Intent i = new Intent(this, ChannelActivity.class);
			i.putExtra("channelName", mChannels.get(position).mName);
			i.putExtra("channelID", mChannels.get(position).mID);
			// For the synthetic entries this flag tells ChannelActivity to load all or essential
			// articles, since those entries have no channel ID.
			i.putExtra("channelIntentFlag", mChannels.get(position).intentFlag);
			startActivity(i);				
		}
	}

	@Override
	public void loadData() throws Exception {
		mChannels = new ArrayList<Channel>();
		// In browse mode the two synthetic channels take positions 0 and 1, ahead of the API
		// channels.
		if(!mRadioActivity) {
			Channel allFeaturesChannel = new Channel();
			allFeaturesChannel.mName = "All Features";
			allFeaturesChannel.intentFlag = Channel.ALL_CHANNELS;
			mChannels.add(allFeaturesChannel);
			Channel essentialsChannel = new Channel();
			essentialsChannel.mName = "Essentials";
			essentialsChannel.intentFlag = Channel.ESSENTIALS;
			mChannels.add(essentialsChannel);
		}

		mChannels.addAll(ConcertVaultApplication.getInstance().getApi().getChannelListing());
	}

	@Override
	public void dataLoaded() {
		if(mRadioActivity) {
			Channel videoChannel = null;
			for(Channel c : mChannels) {
				// Every element is dereferenced here, so the list holds no nulls. If no channel is
				// named Video, the later remove(null) finds nothing to remove. With several
				// matches, only the last one is kept and removed.
				if(c.mName.equals("Video")) {
					videoChannel = c;
				}
			}
			
			mChannels.remove(videoChannel);
		}

		setListAdapter(new ChannelListAdapter());
	}
	
	private class ChannelListAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(ChannelsActivity.this);
				convertView = inflater.inflate(R.layout.main_activity_list_item, null);
			}
			
			View icon = convertView.findViewById(R.id.icon);
			icon.setVisibility(View.GONE);

			TextView label = (TextView)convertView.findViewById(R.id.label);
			label.setTextSize(24);
			label.setText(getItem(position).mName);
			
			return convertView;
		}

		@Override
		public Channel getItem(int position) {
			return mChannels.get(position);
		}

		@Override
		public int getCount() {
			// There is no null check because the adapter is only created in dataLoaded, after the
			// list exists.
			return mChannels.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
	}
	

}

/*
 * Builds a two-tab browse screen under a custom title bar, with one tab hosting ArtistsActivity
 * and the other GenresActivity. onCreate creates the tabs, shrinks their indicators and wires a
 * now-playing button to PlayerActivity. onResume shows that button and its divider only once
 * AudioService exists and has started.
 */
package com.priredor;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.priredor.api.Collection;
import com.priredor.util.Util;

import java.util.ArrayList;

public class BrowseActivity extends TabActivity {
	
	public static ArrayList<Collection> sCollections;
	
	@Override
	public void onCreate(Bundle icicle) {
		// Window features must be requested before super.onCreate sets up the window, or the
		// custom title cannot be used.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		super.onCreate(icicle);
		
		TabHost.TabSpec artist = getTabHost().newTabSpec(getResources().getString(R.string.artist));
		Intent artistIntent = new Intent(this, ArtistsActivity.class);
		artist.setContent(artistIntent);
		artist.setIndicator(getResources().getString(R.string.artist));
		getTabHost().addTab(artist);
		
		TabHost.TabSpec genre = getTabHost().newTabSpec(getResources().getString(R.string.genre));
		Intent genresIntent = new Intent(this, GenresActivity.class);
		genre.setContent(genresIntent);
		// The indicator text comes from channels_label even though the tab tag uses the genre
		// string.
		genre.setIndicator(getResources().getString(R.string.channels_label));
		getTabHost().addTab(genre);
		
		// This runs after getTabHost has built the content view, so the title layout and the label
		// and button looked up below exist.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.concert_vault_title);

		TextView label = (TextView)findViewById(R.id.label);
		label.setText(getResources().getString(R.string.browse_label));

		float density = getResources().getDisplayMetrics().density;

		// 33 is in density-independent pixels, so with density 1.5 the height is 49.5, truncated
		// to 49 pixels. Indexes 0 and 1 are the two tabs added above.
		getTabHost().getTabWidget().getChildAt(0).getLayoutParams().height = (int)(33 * density);
		getTabHost().getTabWidget().getChildAt(1).getLayoutParams().height = (int)(33 * density);

		Button nowPlaying = (Button)findViewById(R.id.now_playing);
		nowPlaying.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BrowseActivity.this, PlayerActivity.class));
			}
		});
	      
	      Util.setTabColor(this, getTabHost());
	      
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AudioService service = AudioService.getInstance();

		LinearLayout divider = (LinearLayout)findViewById(R.id.divider);
		Button nowPlaying = (Button)findViewById(R.id.now_playing);
		
		// The divider and button are hidden when there is no service or it has never started, so
		// they appear only when there is a player to return to.
		if(service != null && !service.neverStarted()) {
			divider.setVisibility(View.VISIBLE);
			nowPlaying.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.GONE);
			nowPlaying.setVisibility(View.GONE);
		}
	}

}

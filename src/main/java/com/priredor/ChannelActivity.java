/*
 * Lists the articles of one channel, loaded off the UI thread by FetchTask from intent extras and
 * shown through ArticleAdapter. A tap routes by article type: concerts and playlists open
 * PlaylistActivity, while tracks and videos play only for a logged-in active member. Other member
 * states get a purchase prompt, an email step or the account box.
 */
package com.priredor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.priredor.api.Article;
import com.priredor.api.Channel;
import com.priredor.api.Track;
import com.priredor.util.Util;

import java.util.ArrayList;

public class ChannelActivity extends ConcertVaultListActivity {
	
	/**
	 * Written by FetchTask in the background and read on the UI thread only after onPostExecute
	 * has set the adapter. It stays null if the load fails.
	 */
	ArrayList<Article> mArticles;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setTitle(getIntent().getStringExtra("channelName"));
		getListView().setBackgroundColor(getResources().getColor(android.R.color.black));

		new FetchTask().execute();
		
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Article a = mArticles.get(position);
		// Concerts and playlists both go to PlaylistActivity, told apart by the extra keys
		// concertID/concertName versus playlistID/playlistName.
		if(a.mArticleType == Article.ArticleType.AUDIO_CONCERT) {
			Intent i = new Intent(this, PlaylistActivity.class);
			i.putExtra("concertID", a.mArticleItemID);
			i.putExtra("concertName", a.mTitle);
			startActivity(i);
		} else if(a.mArticleType == Article.ArticleType.AUDIO_PLAYLIST) {
			Intent i = new Intent(this, PlaylistActivity.class);
			i.putExtra("playlistID", a.mArticleItemID);
			i.putExtra("playlistName", a.mTitle);
			startActivity(i);
		} else if(a.mArticleType == Article.ArticleType.TRACK || a.mArticleType == Article.ArticleType.VIDEO) {

			// Playback needs both a login and the active member status, and every other status
			// falls through to the branches below.
			if(App.userLoggedIn(this) && App.sDaytrotterMemberStatus == App.DAYTROTTER_ACTIVE) {

				if (a.mArticleType == Article.ArticleType.TRACK || a.mArticleType == Article.ArticleType.VIDEO) {
					Intent i = new Intent(this, VideoPlayerActivity.class);
					ArrayList<Track> tracks = new ArrayList<Track>();
					Track t = new Track();
					t.trackName = a.mTitle;
					t.artistName = "TODO";
					t.mediaServiceID = a.mArticleItemID;
					tracks.add(t);
					// The one-track list and start index go through static fields, which must be
					// set before startActivity so the player finds them.
					VideoPlayerActivity.sTracks = tracks;
					VideoPlayerActivity.sCurrentTrack = 0;
					startActivity(i);
				} 

			} else if(App.sDaytrotterMemberStatus == App.DAYTROTTER_EXPIRED) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Membership Required");
				String product;
				// The product name in the message follows App.prefix, which
				// ConcertVaultApplication sets from the package name.
				if(App.prefix.equals("/wvandroid/"))
					product = "Concert Vault";
				else 
					product = "Daytrotter";
				builder.setMessage("Please purchase a membership to continue enjoying " + product + ".");
				builder.setNegativeButton("No Thanks", null);
				builder.setPositiveButton("Learn More", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent i = new Intent(ChannelActivity.this, AccountWebActivity.class);
						i.putExtra("membership", true);
						// Opens the account web page in membership mode, using request code 123.
						startActivityForResult(i, 123);
					}
				});

				builder.show();
			} else if (App.sDaytrotterMemberStatus == App.DAYTROTTER_NEEDS_EMAIL) {
				// This status sends the user through EmailTask rather than straight to the account
				// box.
				new EmailTask(this).execute();
			} else {
				App.debug("App.sDaytrotterMemberStatus = " + App.sDaytrotterMemberStatus);
				Util.showAccountBox(this);
			}
		} 
	}
	
	private class FetchTask extends AsyncTask<Void, Void, Void> {
		
		boolean error = false;
		
		@Override
		protected Void doInBackground(Void... v) {
			try {
				// A flag of 0, the default when the extra is absent, means an ordinary channel
				// fetched by channelID. ALL_CHANNELS and ESSENTIALS fetch the combined lists
				// instead, and any other value leaves mArticles unchanged.
				if(getIntent().getIntExtra("channelIntentFlag", 0) == 0)
					mArticles = ConcertVaultApplication.getInstance().getApi().getChannel(getIntent().getStringExtra("channelID"));
				else {
					int intentFlag = getIntent().getIntExtra("channelIntentFlag", 0);
					if(intentFlag == Channel.ALL_CHANNELS)
						mArticles = ConcertVaultApplication.getInstance().getApi().getAllArticles();
					else if (intentFlag == Channel.ESSENTIALS)
						mArticles = ConcertVaultApplication.getInstance().getApi().getEssentialArticles();
				}
			} catch (Exception e) {
				// On error no adapter is set and a toast is shown instead.
				error = true;
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			if(error) {
				Toast.makeText(ChannelActivity.this, getResources().getString(R.string.api_error), Toast.LENGTH_LONG).show();
			} else {
				setListAdapter(new ArticleAdapter());
			}
		}
	}
	
	private class ArticleAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(ChannelActivity.this);

				// isKindleFire picks a separate row layout for that device.
				if (isKindleFire == true) {
					convertView = inflater.inflate(R.layout.channel_list_item_fire, null);
				} else {
					convertView = inflater.inflate(R.layout.channel_list_item, null);
				}
			}
			
			ImageView image = (ImageView)convertView.findViewById(R.id.image);
			TextView title = (TextView)convertView.findViewById(R.id.title);
			
			Article a = getItem(position);
			
			title.setText(a.mTitle);
			
			// The image load is skipped when an article has no image URL.
			if(a.mImageURL != null)
				ImageLoader.getInstance().displayImage(a.mImageURL, image);
			
			return convertView;
		}

		@Override
		public Article getItem(int position) {
			return mArticles.get(position);
		}

		@Override
		public int getCount() {
			// The null check returns 0 rows when mArticles was never filled.
			return (mArticles != null) ? mArticles.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
	}

}

/*
 * Shows the now-playing screen for the shared AudioService: titles, album art, progress,
 * description, and the play/pause, next, previous, favorite, share and home controls. onCreate
 * picks a layout from the screen size in dp and shows, hides or repurposes views according to
 * App.prefix. onResume gets the service singleton, binds play/pause, starts a 100 ms progress
 * timer, fills the views and registers three broadcast receivers, which onPause unregisters.
 * Broadcasts can refresh all data, only the description, or only the play/pause icon, and a close
 * broadcast, registered for the activity's whole life, finishes it. Favorite and share requests
 * run in AsyncTasks behind a progress dialog.
 */
package com.priredor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.priredor.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends Activity implements AdWhirlLayout.AdWhirlInterface {
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mProgressCompleted;
    private TextView mProgressLeft;
    private TextView mInfoText;
    private TextView mArtistText;
    private TextView mLocationText;
    private TextView mDateText;
    private ProgressBar mProgress;
    private ScrollView mInfoScroller;
    private ImageView mAlbumArt;
    private ImageButton mPlayPauseButton;
    private ImageButton mScrollToggleButton;
    /**
     * Assigned only when App.prefix is "/dtandroid/"; under any other prefix it stays null.
     */
    private ImageButton mCloseButton;

    private AudioService mAudioService;
    private Timer mTimer;
    

    /**
     * Used by infoListener to fade the description scroller in and out.
     */
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    private PlayerReceiver mPlayerReceiver;
    private RefreshReceiver mRefreshReceiver;
    private DescriptionReceiver mDescriptionReceiver;
    private ClosePlayerReceiver mClosePlayerReceiver;
    
    /**
     * Set by ClosePlayerReceiver so that the next onResume finishes the activity as well.
     */
    private boolean mShouldFinish = false;
    
    /**
     * Public static, so it can be reached without a reference to this activity; each onCreate
     * replaces it with the view from the newest layout.
     */
    public static RelativeLayout sLoadingLayout;
    
    
    @Override
    public void onCreate(Bundle icicle) {
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(icicle);

        mPlayerReceiver = new PlayerReceiver();
        mRefreshReceiver = new RefreshReceiver();
        mDescriptionReceiver = new DescriptionReceiver();
        mClosePlayerReceiver = new ClosePlayerReceiver();
        
        // Registered here and unregistered only in onDestroy, unlike the other receivers, so a
        // close request still arrives while the activity is paused in the background.
        IntentFilter filter = new IntentFilter("com.priredor.concertvault.CLOSE_PLAYER");
        registerReceiver(mClosePlayerReceiver, filter);
        
        
        // Load the activity's animations.
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // Makes the hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Pick the layout by screen size in dp
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float dpHeight = dm.heightPixels / dm.density;
        float dpWidth = dm.widthPixels / dm.density;
        App.debug("Height is: " + dpHeight);
        App.debug("Width is: " + dpWidth);
        // Float values are compared exactly, so only a 1024 by 600 dp screen, such as 1024x600 px
        // at density 1.0, gets this layout. As a second example, 800x480 px at density 1.5 gives a
        // height of 533.3 dp and the normal layout, while 320x240 px at density 0.75 gives 426.7
        // dp and the small one.
        if (dpHeight == 1024 && dpWidth == 600) {
        	App.debug("Kindle fire player.");
        	setContentView(R.layout.player_fire);
        }
        else if (dpHeight >= 480) { 
        	// Normal
        	setContentView(R.layout.player);
        }
        else {
        	// Smaller phones
        	setContentView(R.layout.player_small);
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.player_title);
        
        // Every setVisibility and findViewById call below depends on the ids present in whichever
        // of the three layouts was chosen above.
        if (App.prefix.equals("/wvandroid/")) {
        	// get rid of the logo
        	findViewById(R.id.logo).setVisibility(View.GONE);
        }
        
        mTitle = (TextView)findViewById(R.id.title);
        mSubTitle = (TextView)findViewById(R.id.subtitle);
        mProgress = (ProgressBar)findViewById(R.id.progress);
        mProgressCompleted = (TextView)findViewById(R.id.progress_completed);
        mProgressLeft = (TextView)findViewById(R.id.progress_left);
        sLoadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
        mInfoText = (TextView)findViewById(R.id.info);
        mArtistText = (TextView)findViewById(R.id.info_title);
        mLocationText = (TextView)findViewById(R.id.info_location);
        mDateText = (TextView)findViewById(R.id.info_date);
        
        mInfoScroller = (ScrollView)findViewById(R.id.info_scroller);
        
        if (App.prefix.equals("/dtandroid/")) {
        	// hide the info button; it serves as the close button
        	mCloseButton = (ImageButton) findViewById(R.id.info_button);
        	mCloseButton.setVisibility(View.GONE);
        	
        	// use the daytrotter info button as the scroll toggle
        	mScrollToggleButton = (ImageButton) findViewById(R.id.daytrotter_info);
        } else {
        	// get rid of the daytrotter info button
    		findViewById(R.id.daytrotter_info).setVisibility(View.GONE);
        	
        	// use the info button as the scroll toggle
        	mScrollToggleButton = (ImageButton) findViewById(R.id.info_button);
        }
        
        
        // Under "/dtandroid/" both the scroll toggle and the close button share infoListener, so
        // either one opens or closes the description.
        mScrollToggleButton.setOnClickListener(infoListener);
        if (App.prefix.equals("/dtandroid/"))
        	mCloseButton.setOnClickListener(infoListener);

        
        ImageButton share = (ImageButton)findViewById(R.id.share);
        share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShareTask().execute();
			}
        	
        });
        
        ImageButton favoriteButton = (ImageButton)findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(favoriteListener);
        if (App.prefix.equals("/dtandroid/")) {
        	// no favorites in the daytrotter app
        	favoriteButton.setVisibility(View.GONE);
        }
        
        // Set up AdWhirl
        try {
	        RelativeLayout layout = (RelativeLayout)findViewById(R.id.adwhirl_layout);
	        AdWhirlLayout adWhirlLayout = null;
	        if (App.prefix.equals("/dtandroid/")) {
	        	// daytrotter
	        	adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY_DAYTROTTER");
	        } else {
	        	// concertvault
	        	adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY_CONCERTVAULT");
	        }
	        Display display = getWindowManager().getDefaultDisplay();
	        RelativeLayout.LayoutParams adWhirlLayoutParams = 
	        		new RelativeLayout.LayoutParams(display.getWidth(), 75);
	        layout.addView(adWhirlLayout, adWhirlLayoutParams);
	        layout.invalidate();
        } catch (Exception e) {
        	Log.e("CV", "Unable to create AdWhirlLayout", e);
        }
        
        
        ImageButton homeButton = (ImageButton) findViewById(R.id.logo);
        homeButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Explicitly targets the main activity of the package that matches App.prefix;
				// FLAG_ACTIVITY_CLEAR_TOP drops activities above it if it is already in the task,
				// and hideLogin is passed along as a boolean extra.
				Intent i = new Intent(Intent.ACTION_MAIN);
				if (App.prefix.equals("/dtandroid/")) {
					// daytrotter
					i.setComponent(new ComponentName("com.priredor.daytrotter", "com.priredor.daytrotter.MainActivity"));
		        } else {
		        	// concertvault
		        	i.setComponent(new ComponentName("com.priredor.concertvault", "com.priredor.concertvault.MainActivity"));
		        }
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("hideLogin", true);
				startActivity(i);
			}
        	
        });

        App.debug("Create.");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // finish() does not return early, so the rest of onResume still runs and registers
        // receivers, which the following onPause unregisters.
        if (mShouldFinish) {
        	App.debug("FINISHING");
        	finish();
        } else {
        	App.debug("NOT FINISHING");
        }
        
        App.trackPageView(this, "player");
        
        App.debug("Resume.");

        // Fetched again on every resume rather than cached from onCreate.
        mAudioService = AudioService.getInstance();
        // Must run before displayData, because showPlayButton and showPauseButton use
        // mPlayPauseButton, which is assigned here.
        prepareActivity();

        // Starts after 100 ms and then runs every 100 ms, about ten progress updates a second.
        // TimerTask runs on the Timer's thread, so text and visibility changes go through
        // runOnUiThread. onPause cancels it.
        mTimer = new Timer();
        mTimer.schedule(new ProgressTimer(), 100, 100);
        
        // Prepare and show the album art and buttons for this track
        // in the UI
        displayData();
        
        IntentFilter toggleFilter = new IntentFilter("com.priredor.concertvault.TOGGLE_PLAYBACK");
        IntentFilter refreshFilter = new IntentFilter("com.priredor.concertvault.REFRESH_DATA");
        IntentFilter descriptionFilter = new IntentFilter("com.priredor.concertvault.REFRESH_DESCRIPTION");
        
        // Each registration here is paired with an unregisterReceiver in onPause, so these
        // broadcasts are handled only while the activity is in the foreground.
        registerReceiver(mPlayerReceiver, toggleFilter);
        registerReceiver(mRefreshReceiver, refreshFilter);
        registerReceiver(mDescriptionReceiver, descriptionFilter);
        
		// For a live session the loading overlay stays visible until playback is reported as
		// playing.
		if (AudioService.sPlayerType == AudioService.TYPE_LIVESESSION &&
			!mAudioService.isPlaying()) {
			sLoadingLayout.setVisibility(View.VISIBLE);
		} else {
			sLoadingLayout.setVisibility(View.GONE);
		}
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be reused, which is why onResume creates a new one each time.
        mTimer.cancel();

        if (mPlayerReceiver != null)
        	unregisterReceiver(mPlayerReceiver);
        if (mRefreshReceiver != null)
        	unregisterReceiver(mRefreshReceiver);
        if (mDescriptionReceiver != null)
        	unregisterReceiver(mDescriptionReceiver);
    }

    public void showPlayButton() {
    	mPlayPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
    }
    
    public void showPauseButton() {
    	mPlayPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));
    }
    
	@Override
	public void adWhirlGeneric() {
		Log.e("AdWhirl SDK", "In adWhirlGeneric()");
	}

    /**
     * Re-reads everything from AudioService through displayData, including the album art.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	displayData();
        }    	
    }
    
    public class DescriptionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Looks up the view again before writing the service's current description,
        	// interpreted as HTML.
        	mInfoText = (TextView)findViewById(R.id.info);
            mInfoText.setText(Html.fromHtml(AudioService.getDescription()));
            App.debug("GOT A DESCRIPTION FROM THE RECEIVER");
        }    	
    }

    /**
     * Updates the progress bar from the service percentage, truncated to an int, then on the UI
     * thread shows or hides the elapsed and remaining labels.
     */
    public class ProgressTimer extends TimerTask {
        public void run() {
    		mProgress.setProgress((int) mAudioService.getPercentage());
    		
    		runOnUiThread(new Runnable() {
                public void run() {
                	// A live session has no elapsed or remaining time to show, so both labels are
                	// hidden and their text is left as it was.
                	if (AudioService.sPlayerType == AudioService.TYPE_LIVESESSION) {
                		mProgressCompleted.setVisibility(View.GONE);
                		mProgressLeft.setVisibility(View.GONE);
                	} else {
                		mProgressCompleted.setVisibility(View.VISIBLE);
                		mProgressLeft.setVisibility(View.VISIBLE);
                		mProgressCompleted.setText(mAudioService.getProgressCompleted());
                		mProgressLeft.setText(mAudioService.getProgressLeft());
                	}
    			}
    		});
        }
    }
    
    public void displayData() {
    	mAlbumArt = (ImageView)findViewById(R.id.art);
    	
    	if (App.prefix.equals("/wvandroid/")) {
			// The reflected default art is shown first; if a URL exists, it is replaced when the
			// image finishes loading, and it stays in place if loading fails or is cancelled.
			// Under "/wvandroid/" default_album_art is used, and under any other prefix the second
			// drawable is used.
			clearImage();
    		mAlbumArt.setImageBitmap(Util.createReflectedBitmap(this, BitmapFactory.decodeResource(getResources(), R.drawable.default_album_art)));
    	} else {
    		clearImage();
    		mAlbumArt.setImageBitmap(Util.createReflectedBitmap(this,  BitmapFactory.decodeResource(getResources(), R.drawable.daytrotter_default_album_art)));
    	}

    	String url = AudioService.getArtURL();
    	// A null or empty URL skips the network load entirely, so only the default art appears.
    	if (url != null &&
    		!url.equals(""))
    		ImageLoader.getInstance().loadImage(AudioService.getArtURL(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Bitmap reflection = Util.createReflectedBitmap(PlayerActivity.this, loadedImage);
			    	mAlbumArt.setImageBitmap(reflection);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
        	
        	});
    	
    	// The icon shows the action available now: pause while playing, play while stopped.
    	if (mAudioService.isPlaying())
    		showPauseButton();
    	else
    		showPlayButton();

    	// A live session takes its titles from sLiveSession rather than the track getters.
    	if (AudioService.sPlayerType == AudioService.TYPE_LIVESESSION) {
    		mTitle.setText(AudioService.sLiveSession.mArtistName);
    		mSubTitle.setText("Live from " + AudioService.sLiveSession.mVenueName);
    	} else {
    		mTitle.setText(AudioService.getTitle());
    		mSubTitle.setText(AudioService.getSubTitle());
    	}
    	// Sets the same values the timer keeps updating, so they are correct right away instead of
    	// up to 100 ms later.
    	mProgress.setProgress((int) mAudioService.getPercentage());
    	mProgressCompleted.setText(mAudioService.getProgressCompleted());
		mProgressLeft.setText(mAudioService.getProgressLeft());
		mInfoText.setText(Html.fromHtml(AudioService.getDescription()));
		mArtistText.setText(AudioService.getArtist());
		mLocationText.setText(AudioService.getLocation());
		mDateText.setText(AudioService.getDate());
        
        // Allow embedded links to work with scrolling
        mInfoText.setMovementMethod(LinkMovementMethod.getInstance());
        
        ImageButton prev = (ImageButton)findViewById(R.id.prev_track);
        ImageButton next = (ImageButton)findViewById(R.id.next_track);
        // setOnClickListener replaces the previous listener, so calling displayData on every
        // refresh does not stack handlers.
        prev.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mAudioService.prevTrack();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mAudioService.nextTrack();
            }
        });
        
    	// INVISIBLE rather than GONE keeps the space these buttons take, so the layout around them
    	// does not shift in live-session mode.
    	if (AudioService.sPlayerType == AudioService.TYPE_LIVESESSION) {
    		next.setVisibility(View.INVISIBLE);
    		prev.setVisibility(View.INVISIBLE);
    	} else {
    		next.setVisibility(View.VISIBLE);
    		prev.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Handles TOGGLE_PLAYBACK broadcasts by syncing the play/pause icon with the service's current
     * state.
     */
    public class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	App.debug("GOT IT!!!!");
        
			if (mAudioService.isPlaying()) {
				showPauseButton();
			} else {
				showPlayButton();
			}
        }
    }
    
    public class ClosePlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// mShouldFinish is also set, so that a later onResume finishes the activity again.
        	finish();
        	mShouldFinish = true;
        }
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	if (mClosePlayerReceiver != null)
    		unregisterReceiver(mClosePlayerReceiver);
    	
    	// Drops the album art bitmap from the view when the activity is destroyed.
    	clearImage();
    }
    
    public void clearImage() {
    	// Does nothing when the view has no drawable.
    	if (mAlbumArt.getDrawable() != null) {
	    	mAlbumArt.setImageBitmap(null);
    	}
    }
    
    public void prepareActivity() {
        mPlayPauseButton = (ImageButton) findViewById(R.id.play_pause);
        mPlayPauseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The null check covers a click that arrives before onResume has fetched the
                // service.
                if (mAudioService != null)
                    mAudioService.togglePlayback();
            }
        });
    }

    View.OnClickListener infoListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Shows the scroller with a fade-in when it is GONE; otherwise it starts the fade-out
        	// and then sets it to GONE.
        	if (mInfoScroller.getVisibility() == View.GONE) {
        		mInfoScroller.setVisibility(View.VISIBLE);
        		mInfoScroller.startAnimation(fadeInAnimation);
            	
            	// Under "/wvandroid/" the toggle's own icon switches between cancel and info;
            	// under other prefixes the separate close button is shown with the cancel icon, or
            	// hidden.
            	if (App.prefix.equals("/wvandroid/")) {
            		mScrollToggleButton.setImageDrawable(getResources().getDrawable(R.drawable.cancel));
            	} else {
            		mCloseButton.setImageDrawable(getResources().getDrawable(R.drawable.cancel));
            		mCloseButton.setVisibility(View.VISIBLE);
            	}
        	} else {
        		mInfoScroller.startAnimation(fadeOutAnimation);
        		
        		if (App.prefix.equals("/wvandroid/")) {
        			mScrollToggleButton.setImageDrawable(getResources().getDrawable(R.drawable.info));
        		} else {
        			mCloseButton.setVisibility(View.GONE);
        		}
        		mInfoScroller.setVisibility(View.GONE);
        	}
        }
    };

    View.OnClickListener favoriteListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Asks for confirmation; only the positive button starts FavoriteTask, while cancel
        	// just dismisses the dialog.
        	AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
        	builder.setMessage(getResources().getString(R.string.add_favorite));
        	builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				new FavoriteTask().execute();
    			}
    		});
    	   builder.setNegativeButton(getResources().getString(R.string.cancel), null);
    	   builder.show();
        }
    };
    
    
    private class FavoriteTask extends AsyncTask<Void, Void, Void> {
    	/**
    	 * Written on the background thread and read in onPostExecute, which runs after
    	 * doInBackground has finished.
    	 */
    	private boolean error = false;
    	
    	@Override
    	protected void onPreExecute() {
    		Util.showProgressDialog(PlayerActivity.this, "Adding Favorite", "Adding Favorite...");
    	}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Only an IOException is caught and turned into the connection-error toast.
				ConcertVaultApplication.getInstance()
					.getApi().addConcertFavorite(AudioService.getConcertID());
			} catch (IOException e) {
				error = true;
			}
			return null;
		}

    	@Override
    	protected void onPostExecute(Void result) {
    		Util.dismissProgressDialog();
    		
    		if (!error) {
    			Toast.makeText(PlayerActivity.this, "Concert added to favorites.", Toast.LENGTH_LONG).show();
    		}
    		else {
    			Toast.makeText(PlayerActivity.this, "Connection error.", Toast.LENGTH_LONG).show();
    		}
    	}
    }
    
    
    class ShareTask extends AsyncTask<Void, Void, Void> {
    	@Override
    	public void onPreExecute() {
    		// The dialog stays up until doInBackground returns, which happens once
    		// AudioService.sPermalinkUrl is no longer null.
    		Util.showProgressDialog(PlayerActivity.this, "Loading...", "Loading...");
    	}
    	
	    @Override
	    public Void doInBackground(Void... params) {
	    	// spin while we wait for the permalink
	        while (AudioService.sPermalinkUrl == null) {}
	        return null;
	    }
	    
	    @Override
	    public void onPostExecute(Void result) {
	    	Util.dismissProgressDialog();
	    	final Intent i = new Intent(Intent.ACTION_SEND);
	    	i.setType("text/plain");
	    	i.putExtra(Intent.EXTRA_SUBJECT, AudioService.getShareTitle());
			i.putExtra(Intent.EXTRA_TEXT, AudioService.getShareText());
			
	 		final PackageManager pm = getPackageManager();
	 		// Lists every activity that accepts a plain-text ACTION_SEND; labels are added in the
	 		// same order, so a chosen position indexes straight back into activityList.
	 		final List<ResolveInfo> activityList = pm.queryIntentActivities(i, 0);
	 		
	 		ArrayList<CharSequence> apps = new ArrayList<CharSequence>();
	 		for(int y = 0; y < activityList.size(); y++) {
	 			ResolveInfo app = activityList.get(y);
	 			apps.add(app.activityInfo.applicationInfo.loadLabel(pm));
	 		}
	 		
			AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
			builder.setTitle(AudioService.getShareMenuTitle());
			builder.setItems(apps.toArray(new CharSequence[apps.size()]), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int pos) {
	            	ResolveInfo app = activityList.get(pos);
	            	ComponentName component = new ComponentName(app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
	            	// The intent is shared by all picks, so each click sets both the component and
	            	// the text again. The explicit component sends it straight to the chosen app
	            	// rather than through the system chooser.
	            	i.setComponent(component);
	            	
	            	String packageName = app.activityInfo.applicationInfo.packageName;
	            	App.debug("packageName: " + packageName);
	            	// Branches are checked in order and each match replaces EXTRA_TEXT. For
	            	// example, "com.google.android.gm" gets the email text, while a package
	            	// containing both "com.facebook" and "mail" gets the permalink, because that
	            	// check comes first. Any unmatched package keeps the generic share text.
	            	if (packageName.contains("com.facebook")) {
						i.putExtra(Intent.EXTRA_TEXT, AudioService.getPermalink());
	            	} else if (packageName.contains("com.twitter") ||
	            			   packageName.contains("com.seesmic") ||
	            			   packageName.contains("touiteur") ||
	            			   packageName.contains("tweetdeck") ||
	            			   packageName.contains("twitdroid")) {
	            		i.putExtra(Intent.EXTRA_TEXT, AudioService.getTwitterText());
	            	} else if (packageName.contains("com.google.android.gm") ||
	            			   packageName.contains("mail") ||
	            			   packageName.contains("fsck.k9")) {
	            		i.putExtra(Intent.EXTRA_TEXT, AudioService.getEmailText());
	            	} else {
	            		i.putExtra(Intent.EXTRA_TEXT, AudioService.getShareText());
	            	}
	            	startActivity(i);
	            }
	        });
			builder.show();
	    }
    }
}

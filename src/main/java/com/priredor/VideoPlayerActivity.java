/*
 * Plays one video from the shared track list and lets the user pause, seek and toggle the
 * on-screen controls. onCreate sets up a fullscreen layout and a wake lock, logs a page view and
 * starts VideoURLTask. The task shows a cancelable progress dialog, fetches the stream URL in the
 * background, then wires the VideoView listeners, the play/pause button, the seek bar and a
 * repeating progress timer. prevTrack and nextTrack stop playback, move the shared index and rerun
 * the task. onPause cancels the timer, stops playback and releases the wake lock.
 */
package com.priredor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.priredor.api.Track;
import com.priredor.util.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends Activity {
 
	private String mVideoURL;
	
	/**
	 * Both static fields must be set by the caller before launching, since onCreate and every
	 * fetch read sTracks.get(sCurrentTrack).
	 */
	public static ArrayList<Track> sTracks;
	public static int sCurrentTrack = 0;
	
    private Timer mTimer;
	
	private WakeLock wakeLock;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.video_player);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed, while the video plays; it is taken in onResume and released
		// in onPause.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        
        App.trackPageView(this, "/dtandroid/video/" + sTracks.get(sCurrentTrack).mediaServiceID);
        
        new VideoURLTask().execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		wakeLock.acquire();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		App.debug("VIDEO onDestroy");
		
		// The timer exists only after a successful fetch, so it may still be null here.
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
		}
		
		VideoView video = (VideoView) findViewById(R.id.video);
        video.stopPlayback();
        // Releases the lock taken in onResume, keeping acquire and release paired across pause and
        // resume cycles.
        wakeLock.release();
	}

    
    public void prevTrack() {
    	VideoView videoView = (VideoView) findViewById(R.id.video);
    	videoView.stopPlayback();
    	// The index changes before the fetch runs, and the fetch reads it. An index outside the
    	// list makes get throw, which doInBackground catches, so it ends as a failed fetch.
    	VideoPlayerActivity.sCurrentTrack--;
    	new VideoURLTask().execute();
	}

	public void nextTrack() {
    	VideoView videoView = (VideoView) findViewById(R.id.video);
    	videoView.stopPlayback();
    	VideoPlayerActivity.sCurrentTrack++;
    	new VideoURLTask().execute();
	}
	
    private class VideoURLTask extends AsyncTask<Void, Void, Void> {
    	ProgressDialog mDialog;
    	
    	@Override
		protected void onPreExecute() {
    		mDialog = new ProgressDialog(VideoPlayerActivity.this);
    		mDialog.setTitle("Loading Video");
    		mDialog.setMessage("Loading Video...");
    		mDialog.setIndeterminate(true);
    		// Cancelling the loading dialog finishes the activity, so backing out while loading
    		// leaves the player.
    		mDialog.setCancelable(true);
    		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
    		});
    		mDialog.show();
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			// Reset first so a failed fetch leaves null, which onPostExecute treats as an error,
			// and not the previous track's URL.
			mVideoURL = null;
			try {
				mVideoURL = ConcertVaultApplication.getInstance().getApi().
						getVideoURL(sTracks.get(sCurrentTrack).mediaServiceID, VideoPlayerActivity.this);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null URL, from an exception or a null return, shows the message and closes the
			// player.
			if (mVideoURL == null) {
				mDialog.dismiss();
				Util.createDialog(VideoPlayerActivity.this,
						"Error fetching video, if this problem persists please contact support.").show();
				finish();
			}
			else {
				final VideoView videoView = (VideoView) VideoPlayerActivity.this.findViewById(R.id.video);
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						App.debug("Error - what: " + what + " extra: " + extra);
						// Returning false leaves the error unhandled, so VideoView's default error
						// handling runs.
						return false;
					}
	            });
				
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						// The loading dialog stays up until the stream is prepared. Audio playback
						// is stopped at that point, so audio and video never play together.
						mDialog.dismiss();
						AudioService.stopPlayback();
					}
	            });

				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						finish();
					}
	            });
				
				final ImageButton button = (ImageButton) findViewById(R.id.button);
				final RelativeLayout controls = (RelativeLayout) findViewById(R.id.controls);
				final RelativeLayout topControls = (RelativeLayout) findViewById(R.id.top_bar);
				videoView.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View view, MotionEvent event) {
		            	// Only the finger lifting toggles both control bars. Returning true
		            	// consumes every event of the gesture.
		            	if (event.getAction() == MotionEvent.ACTION_UP) {
		            		if (controls.getVisibility() == View.VISIBLE) {
		            			controls.setVisibility(View.GONE);
		            			topControls.setVisibility(View.GONE);
		            		}
		            		else {
		            			controls.setVisibility(View.VISIBLE);
		            			topControls.setVisibility(View.VISIBLE);
		            		}
		            	}
		            	return true;
		            }

		        });
				
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (videoView.isPlaying()) {
							videoView.pause();
							button.setImageResource(R.drawable.video_play_button);
						}
						else {
							videoView.start();
							button.setImageResource(R.drawable.video_pause_button);
						}
					}
				});
            	
				App.debug("Video URL: " + mVideoURL);
				videoView.setVideoURI(Uri.parse(mVideoURL));
				videoView.start();
				
			    final SeekBar progressBar = (SeekBar) findViewById(R.id.progress);
			    final TextView progressLeft = (TextView) findViewById(R.id.progress_left);
			    final TextView progressCompleted = (TextView) findViewById(R.id.progress_completed);
			    progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				    }

				    public void onStartTrackingTouch(SeekBar seekBar) {
				    	videoView.pause();
				    	button.setImageResource(R.drawable.video_play_button);
				    }

				    public void onStopTrackingTouch(SeekBar seekBar) {
				    	// The bar position is turned into a fraction of the duration. For example,
				    	// progress 250 of max 1000 gives 0.25, and with a 120000 ms duration it
				    	// seeks to 30000 ms.
				    	float percentage = (float)seekBar.getProgress()/seekBar.getMax();
				    	videoView.seekTo((int)(videoView.getDuration() * percentage));
				    	videoView.start();
				    	button.setImageResource(R.drawable.video_pause_button);
				    }
			    });
			    
			    // The previous track's timer is cancelled so a track change never leaves two
			    // timers updating the same views.
			    if (mTimer != null)
			    	mTimer.cancel();
			    mTimer = new Timer();
			    // Runs on the timer thread after 100 ms, then every 100 ms. For example, position
			    // 50000 of duration 200000 with max 100 sets progress 25. The text labels are
			    // updated through runOnUiThread, which checks isPlaying again because playback may
			    // have stopped in between.
			    mTimer.schedule(new TimerTask() {
		            @Override
		            public void run() {
		            	if (videoView.isPlaying()) {
		            		float percentage = (float)videoView.getCurrentPosition()/videoView.getDuration();
		            		progressBar.setProgress((int)(progressBar.getMax() * percentage));
		                
		            		VideoPlayerActivity.this.runOnUiThread(new Runnable() {
		            			public void run() {
		            				if (videoView.isPlaying()) {
		            					progressLeft.setText(
		            							Util.getElapsedTimeHoursMinutesSecondsString(videoView.getDuration() - videoView.getCurrentPosition())
		            							);
		            					progressCompleted.setText(
		            							Util.getElapsedTimeHoursMinutesSecondsString(videoView.getCurrentPosition())
		            							);
		            				}
		            			}
		            		});
		            	}
		            }
			    }, 100, 100);
			}
		}
    }
}

/*
 * Base list screen shared by the app's concert lists. It sets up a custom title bar with a home
 * logo and a Now Playing button, starts a background load each time the screen resumes, and offers
 * login, logout and bug-report menu actions. Subclasses supply the data by overriding loadData,
 * which FetchTask runs off the UI thread, and dataLoaded, which runs on the UI thread once loading
 * succeeds. The customTitleEnabled flag, read from the launching intent, gates every use of the
 * title-bar views. A ClosePlayerReceiver is registered in onResume and unregistered in onPause
 * under that same flag, so the two calls stay paired.
 */
package com.priredor;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ConcertVaultListActivity extends ListActivity {
	/**
	 * Ids are offset from Menu.FIRST so they match the items added in onCreateOptionsMenu and the
	 * cases in onOptionsItemSelected.
	 */
	private static final int MENU_LOGIN_LOGOUT = Menu.FIRST;
	private static final int MENU_BUG_REPORT = Menu.FIRST+1;
	private static final int MENU_DEBUG = Menu.FIRST+2;
	/**
	 * Created once in onCreate and reused for every registration in onResume; onPause unregisters
	 * it.
	 */
	private ClosePlayerReceiver mClosePlayerReceiver;
	/**
	 * Player singleton, fetched again on every resume and possibly null; the button handlers and
	 * the receiver read this captured value.
	 */
	AudioService mPlayerService;
	/**
	 * When true, onCreate skips setContentView(R.layout.list); it starts false.
	 */
	boolean mTabsEnabled = false;
	/**
	 * Read from the "customTitleEnabled" intent extra and defaulting to true; when false, no
	 * custom title is requested and the title-bar views, button handlers and close-player receiver
	 * are all skipped.
	 */
	boolean customTitleEnabled = true;
	/**
	 * Set in onCreate from the display size; it is protected so subclasses can read it.
	 */
	protected boolean isKindleFire;
	@Override
	public void onCreate(Bundle icicle) {
		customTitleEnabled = getIntent().getBooleanExtra("customTitleEnabled", true);
		// The custom title feature has to be requested before setContentView below, because
		// Android rejects feature requests once content has been set.
		if (customTitleEnabled)
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if (!mTabsEnabled)
			setContentView(R.layout.list);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    if (customTitleEnabled) {
			// getClass().toString() yields "class " plus the runtime class's full name, so this
			// picks the title layout by which subclass is running; setFeatureInt comes after the
			// content view exists.
			if (this.getClass().toString().equals("class com.priredor.daytrotter.MainActivity")) {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.daytrotter_title);
			} else {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.concert_vault_title);
			}	    	
	    }
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Fills the label with the running activity's manifest label; if the component lookup
		// fails, the app name is used instead.
		if (!this.getClass().toString().equals("class com.priredor.daytrotter.MainActivity") && customTitleEnabled) {
		    TextView label = (TextView) findViewById(R.id.label);
	    	PackageManager manager = this.getPackageManager();
	    	try {
	    		label.setText(getResources().getString(manager.getActivityInfo(this.getComponentName(), 0).labelRes));
	    	} catch (PackageManager.NameNotFoundException e) {
	    		label.setText(getResources().getString(R.string.app_name));
	    	}			
		}
		
		if (customTitleEnabled) {
			ImageButton homeButton = (ImageButton) findViewById(R.id.logo);
			homeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(Intent.ACTION_MAIN);
					
					// The home target depends on App.prefix: "/dtandroid/" opens the daytrotter
					// package's MainActivity, and any other prefix opens the concertvault one.
					if (App.prefix.equals("/dtandroid/")) {
						i.setComponent(new ComponentName("com.priredor.daytrotter", "com.priredor.daytrotter.MainActivity"));
					} else {
						i.setComponent(new ComponentName("com.priredor.concertvault", "com.priredor.concertvault.MainActivity"));
					}
					// CLEAR_TOP finishes any activities stacked above an existing instance of the
					// target in the task, so home returns to that instance instead of stacking a
					// new one.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					i.putExtra("hideLogin", true);
					startActivity(i);
				}
				
			});
		}
		mClosePlayerReceiver = new ClosePlayerReceiver();
		
		/* Check if we're running on a Kindle Fire. */
		DisplayMetrics metrics = new DisplayMetrics();
		// Size in density-independent pixels is pixels divided by density; 1024 by 600 pixels at
		// density 1.0 gives exactly 1024 by 600 dp and sets isKindleFire, while the same pixels at
		// density 1.5 give about 683 by 400 and clear it.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float dpHeight = metrics.heightPixels/metrics.density;
		float dpWidth = metrics.widthPixels/metrics.density;

		if (dpHeight == 1024 && dpWidth == 600) {
			isKindleFire = true;
		} else {
			isKindleFire = false;
		}			
		super.onCreate(icicle);
	}

	/**
	 * Called when the title button reads Refresh and no playback has started; it is empty here, so
	 * the tap only has an effect in a subclass that overrides it.
	 */
	public void refreshLiveSessions() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refetched on every resume so the button state below reflects the current player.
		mPlayerService = AudioService.getInstance();	
		final LinearLayout divider = (LinearLayout) findViewById(R.id.divider);
		final Button nowPlayingButton = (Button) findViewById(R.id.now_playing);
		if (customTitleEnabled) {
			// The title button has three states: on the LiveSessionsActivity subclass with no
			// playback ever started it becomes Refresh; once any playback has started it becomes
			// Now Playing; otherwise it and its divider are hidden. ClosePlayerReceiver repeats
			// this logic.
			if (this.getClass().toString().equals("class com.priredor.LiveSessionsActivity") && 
					(mPlayerService == null || mPlayerService.neverStarted())) {
				divider.setVisibility(View.VISIBLE);
				nowPlayingButton.setVisibility(View.VISIBLE);
				nowPlayingButton.setText("Refresh");
			} else if (mPlayerService != null && !mPlayerService.neverStarted()) {
				divider.setVisibility(View.VISIBLE);
				nowPlayingButton.setText("Now Playing");
				nowPlayingButton.setVisibility(View.VISIBLE);
				
			} else {
				divider.setVisibility(View.GONE);
				nowPlayingButton.setVisibility(View.GONE);
			}
			// Registered on each resume and paired with the unregister in onPause under the same
			// customTitleEnabled check.
			IntentFilter closePlayerFilter = new IntentFilter("com.priredor.concertvault.CLOSE_PLAYER");
			registerReceiver(mClosePlayerReceiver, closePlayerFilter);
			
			final Button nowPlaying = (Button) findViewById(R.id.now_playing);
			
			nowPlaying.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action follows the button's current text, so the refresh path runs only
					// when the label is Refresh and the player still has not started; every other
					// tap opens PlayerActivity.
					if (nowPlaying.getText().equals("Refresh") && (mPlayerService == null || mPlayerService.neverStarted())) {
						refreshLiveSessions();
						App.debug("Refreshing live sessions!");
					} else {
						App.debug("Showing now playing!");
						App.debug("neverStarted: " + mPlayerService.neverStarted());
						App.debug("Class: " + this.getClass().toString());
						
						startActivity(new Intent(ConcertVaultListActivity.this, PlayerActivity.class));
					}
				}		
			});			
		}
		// Existing rows redraw right away; the FetchTask below then reloads data on every resume,
		// not only the first one.
		if (getListAdapter() != null)
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		new FetchTask().execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The flag check matches onResume, which registers the receiver only when
		// customTitleEnabled is true; unregistering a receiver that was never registered would
		// throw.
		if ((mClosePlayerReceiver != null) && customTitleEnabled) {
			unregisterReceiver(mClosePlayerReceiver);
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Replaces the platform title handling: the text goes only to the custom label, and with
		// the custom title disabled the call does nothing.
		if (customTitleEnabled) {
			TextView label = (TextView) findViewById(R.id.label);
			label.setText(title);	
		}
	}
	
	/**
	 * Answers the "com.priredor.concertvault.CLOSE_PLAYER" broadcast by recomputing the title
	 * button state, using mPlayerService as captured in the last onResume.
	 */
	public class ClosePlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final Button nowPlayingButton = (Button) findViewById(R.id.now_playing);
			final LinearLayout divider = (LinearLayout) findViewById(R.id.divider);
			if (ConcertVaultListActivity.this.getClass().toString().equals("class com.priredor.LiveSessionsActivity") &&
					(mPlayerService == null || mPlayerService.neverStarted())) {
				divider.setVisibility(View.VISIBLE);
				nowPlayingButton.setVisibility(View.VISIBLE);
				nowPlayingButton.setText("Refresh");				
			} else if (mPlayerService != null && !mPlayerService.neverStarted()) {
				divider.setVisibility(View.VISIBLE);
				nowPlayingButton.setText("Now Playing");
				nowPlayingButton.setVisibility(View.VISIBLE);
			} else {
				divider.setVisibility(View.GONE);
				nowPlayingButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens, so the one item reads logout or login according to the
		// current login state.
		MenuItem loginItem = menu.findItem(MENU_LOGIN_LOGOUT);
		if (App.userLoggedIn(this)) {
			loginItem.setTitle(this.getResources().getString(R.string.logout));
		} else {
			loginItem.setTitle(this.getResources().getString(R.string.login));
		}
		
		super.onPrepareOptionsMenu(menu);
        return true;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Both items sit in group 0 with order 0, so they appear in the order they are added.
    	menu.add(0, MENU_BUG_REPORT, 0, "Send Bug Report");
        menu.add(0, MENU_LOGIN_LOGOUT, 0, getResources().getString(R.string.login));
        return true;
    }
    
    /**
     * Runs only after the user confirms logout. Playback stops before login data is cleared, the
     * list rebinds its rows, and the Now Playing button and divider are hidden.
     */
    DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			AudioService.stopPlayback();
			App.clearLoginInformation(ConcertVaultListActivity.this);
			Toast.makeText(ConcertVaultListActivity.this, getResources().getString(R.string.you_have_been_logged_out), Toast.LENGTH_LONG).show();
			if (getListAdapter() != null) {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
			if (customTitleEnabled) {
				LinearLayout divider = (LinearLayout) findViewById(R.id.divider);
				Button nowPlayingButton = (Button) findViewById(R.id.now_playing);
				divider.setVisibility(View.GONE);
				nowPlayingButton.setVisibility(View.GONE);
			}
			
		}
	};    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_LOGIN_LOGOUT:
        	// Logging out needs confirmation through a dialog whose yes button runs
        	// logoutListener; logging in goes straight to the login screen.
        	if (App.userLoggedIn(this)) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			
        		builder.setMessage(this.getResources().getString(R.string.are_you_sure_you_want_to_log_out));
        		builder.setPositiveButton(this.getResources().getString(R.string.yes), logoutListener);
        		builder.setNegativeButton(this.getResources().getString(R.string.no), null);
        		builder.show();        		
        	} else {
        		App.showLoginScreen(this);
        	}
        	break;
        case MENU_BUG_REPORT:
        	Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        	String[] tos = {"bugs@app.example"};
        	sendIntent.putExtra(Intent.EXTRA_EMAIL, tos);
        	// The subject is chosen by App.prefix: "/wvandroid/" gets one subject, and every other
        	// prefix gets the other.
        	if (App.prefix.equals("/wvandroid/")) {
        		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Wolfgang's Vault Error Log");
        	} else {
        		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Daytrotter Error Log");        		
        	}
        	// Both attachment paths are relative to external storage and switch together on the
        	// "/dtandroid/" prefix; Uri.fromFile only builds a URI and does not check that the
        	// files exist.
        	String directory = "/.concertvault-cache/debug_log.txt";
        	if (App.prefix.equals("/dtandroid/")) {
        		directory = "/.daytrotter-cache/debug_log.txt";
        	}
        	String filename = "/concert_vault_error_log.txt";
        	if (App.prefix.equals("/dtandroid/")) {
        		filename = "/daytrotter_error_log.txt";
        	}

        	ArrayList<Uri> uris = new ArrayList<Uri>();
        	String version = "";
        	// If the package lookup fails, the exception is ignored and the version stays empty in
        	// the message body.
        	try {
        		PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        		version = packageInfo.versionName;
        	} catch (Exception e) {
        		
        	}
        	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + directory);
        	uris.add(Uri.fromFile(file));
        	file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + filename);
        	uris.add(Uri.fromFile(file));
        	sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        	// The body lists the app version, OS release, manufacturer and device, and ends with a
        	// space for the user's comments.
        	sendIntent.setType("message/rfc822");
        	sendIntent.putExtra(Intent.EXTRA_TEXT, 
        			"App version: " + version + "\n" +
        			"Android OS: " + android.os.Build.VERSION.RELEASE + "\n" +
        			"Phone type: " + android.os.Build.MANUFACTURER + " - " + android.os.Build.DEVICE + "\n" +
        			"Add Additional Comments Here (Optional)\n" +
        			"========================\n");
        	startActivity(sendIntent);        	
        	// send bug report
        	break;
        case MENU_DEBUG:
        	// Show debug settings
        	Intent i = new Intent(this, DebugSettings.class);
        	startActivity(i);
        	break;
        }
        return true;
    }	

	/**
	 * A new instance is executed on every onResume, because an AsyncTask can run only once.
	 */
	private class FetchTask extends AsyncTask<Void, Void, Void> {
		boolean error = false;
		
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				loadData();
			} catch (Exception e) {
				// Any exception marks failure; onPostExecute then shows the API error toast and
				// skips dataLoaded, so the previous adapter stays in place.
				error = true;
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			if (error) {
				Toast.makeText(ConcertVaultListActivity.this, getResources().getString(R.string.api_error), Toast.LENGTH_LONG).show();
			} else {
				dataLoaded();
			}
		}
	}
	
	// Loads data in the background; overridden by subclasses.
	public void loadData() throws Exception {
		
	}
	
	// This method is called after data load.
	public void dataLoaded() {
		
	}
}

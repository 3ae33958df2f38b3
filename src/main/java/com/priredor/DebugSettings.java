/*
 * Debug preference screen that reuses the custom title layout and wires three preferences from
 * R.xml.debug_settings. One emails the debug and error logs as attachments, one deletes the debug
 * log file, and one clears the image loader's disk cache. The log paths on external storage switch
 * on App.prefix in the same way as the bug report in the list screens. On resume, the Now Playing
 * button shows only while the player singleton reports that it is playing.
 */
package com.priredor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class DebugSettings extends PreferenceActivity {
	@Override
    public void onCreate(Bundle icicle) {
    	// The custom title must be requested before super.onCreate sets up the preference content;
    	// setFeatureInt and the label lookup come after it.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	super.onCreate(icicle);
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.concert_vault_title);
    	TextView label = (TextView) findViewById(R.id.label);
    	label.setText("Debug Settings");
    	
    	// Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.debug_settings);
        // The keys "send", "clear" and "image" must exist in R.xml.debug_settings; otherwise
        // findPreference returns null and setting the listeners fails.
        Preference sendPref = findPreference("send");
        Preference clearPref = findPreference("clear");
        Preference imagePref = findPreference("image");
        sendPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
	        	String[] tos = {"debug@app.example"};
	        	sendIntent.putExtra(Intent.EXTRA_EMAIL, tos);
	        	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Concert Vault Log");
	        	String directory = "/.concertvault-cache/debug_log.txt";
	        	if (App.prefix.equals("/dtandroid/")) {
	        		directory = "/.daytrotter-cache/debug_log.txt";
	        	}
	        	String filename = "/concert_vault_error_log.txt";
	        	if (App.prefix.equals("/dtandroid/")) {
	        		filename = "/daytrotter_error_log.txt";
	        	}
	        	
	        	ArrayList<Uri> uris = new ArrayList<Uri>();
	        	// Attaches the debug log from the cache directory and the error log from the
	        	// storage root; the two paths switch together on the "/dtandroid/" prefix.
	        	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + directory);
	        	uris.add(Uri.fromFile(file));
	        	file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + filename);
	        	uris.add(Uri.fromFile(file));
	        	sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	        	sendIntent.setType("message/rfc822");
	        	startActivity(sendIntent);
				return true;
			}
        	
        });
        clearPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
	        	String directory = "/.concertvault-cache";
	        	if (App.prefix.equals("/dtandroid/")) {
	        		directory = "/.daytrotter-cache";
	        	}	        	
	        	// Points at the same debug log that the send action attaches; delete returns false
	        	// if the file is missing, and the toast appears either way.
	        	File file = new File(Environment.getExternalStorageDirectory() + directory, "debug_log.txt");
	        	file.delete();
	        	Toast.makeText(DebugSettings.this, "Debug log cleared.", Toast.LENGTH_LONG).show();
				return true;
			}
		
		});
        imagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ImageLoader.getInstance().clearDiscCache();
				Toast.makeText(DebugSettings.this, "Image cache cleared.", Toast.LENGTH_LONG).show();
				// Returning false leaves the click unhandled, so the preference's default click
				// behaviour still runs after the cache is cleared.
				return false;
			}
		});
    }
    // Recursively deletes a directory and its contents.
	public static boolean deleteDir(File dir) {
	    // Deletion is depth first: each child goes before its parent, and the first failure
	    // returns false at once and leaves the remaining entries. For dir/a.txt and dir/sub/b.txt
	    // in list order, it removes a.txt, then b.txt, sub and finally dir.
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}	
    @Override
	public void onResume() {
		super.onResume();
		AudioService playerService = AudioService.getInstance();
		LinearLayout divider = (LinearLayout) findViewById(R.id.divider);
		Button nowPlayingButton = (Button) findViewById(R.id.now_playing);
		// Shows the button only while isPlaying is true, a stricter test than the neverStarted
		// check used by the list screens.
		if ((playerService != null) && playerService.isPlaying()) {
			divider.setVisibility(View.VISIBLE);
			nowPlayingButton.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.GONE);
			nowPlayingButton.setVisibility(View.GONE);
		}
	}
    
}

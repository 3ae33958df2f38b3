/*
 * Lists upcoming live sessions and, when a logged-in user taps one, checks access before playing
 * the stream or offering a session pass. onResume fetches the sessions and starts a timer that
 * refetches every five minutes until onPause cancels it. Each refresh clears the shared list,
 * LiveSessionTask replaces it, and a fresh adapter reads it. CheckAccessTask asks the API whether
 * the user may hear the tapped session, then sets AudioService's static track list and opens the
 * player, says when the session starts, or offers a purchase screen whose result code 123 brings
 * back a thank-you dialog.
 */
package com.priredor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priredor.api.LiveSession;
import com.priredor.api.Track;
import com.priredor.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LiveSessionsActivity extends ConcertVaultListActivity {
	
	/**
	 * Null while a refresh is pending; getCount returns 0 in that state, so the list shows empty
	 * instead of failing.
	 */
	private ArrayList<LiveSession> mLiveSessions;
	/**
	 * A new Timer is made on each resume and cancelled on each pause, because a cancelled Timer
	 * cannot be scheduled again.
	 */
	private Timer mTimer;

	/**
	 * Indexed by Date.getMonth(), which is 0-based, so index 0 is January and 11 is December.
	 */
	private static final String[] sMonths = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}
	
	public void onResume() {
		super.onResume();
		
		App.debug("Resuming!");

		refreshLiveSessions();	
		// The first timer run waits the full period of 5 * 60 * 1000 = 300000 ms because
		// refreshLiveSessions has just fetched; later runs repeat on that same period on the
		// timer's own thread.
		mTimer = new Timer();
		//Refresh every 5 minutes.
		mTimer.schedule(new StatusTimer(), 5 * 60 * 1000, 5 * 60 * 1000);
		
		// Only show the logged out footer if the user is logged out.
		if (!App.userLoggedIn(this)) {
			
			// The footer is inflated and added only once; on later resumes it is found by ID and
			// not added again.
			if (findViewById(R.id.logged_out_footer) == null) {
				LayoutInflater inflater = LayoutInflater.from(LiveSessionsActivity.this);
				View v = inflater.inflate(R.layout.live_session_footer, null);
				
				LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
				layout.addView(v);
				
				Button loginButton = (Button) v.findViewById(R.id.login);
				loginButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						App.showLoginScreen(LiveSessionsActivity.this);
				    }
				});
			}
			
			App.debug("Not logged in!");
		} else {
			// If the user has logged in since the footer was added, it is hidden rather than
			// removed.
			LinearLayout footer = (LinearLayout) findViewById(R.id.logged_out_footer);
			if (footer != null) {
				footer.setVisibility(View.GONE);
			}
		}
	}
	
	public void onPause() {
		super.onPause();
		
		mTimer.cancel();
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {		

		// If the user is logged in...
		if (App.userLoggedIn(this)) {
			// Check to see if the user has access
			LiveSession session = mLiveSessions.get(position);
			
			// The session goes to the task through its public field before execute(), so it is set
			// before doInBackground reads it.
			CheckAccessTask task = new CheckAccessTask();
			task.session = session;
			task.execute();
		} else {
			//Show a message box with a link to the sign in screen.
			Util.showAccountBox(this);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 123 shows the thank-you note; the request code is not checked.
		if (resultCode == 123) {				
			Util.createDialog(LiveSessionsActivity.this, "Thanks for purchasing a live session pass, tap on the live session when live to listen.").show();
		}
	}
	
	private class LiveSessionListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			App.debug("Getting count.");
			
			// Covers the gap in which refreshLiveSessions has cleared the list but the new fetch
			// has not finished.
			if (mLiveSessions != null) {
				App.debug("Returning: " + mLiveSessions.size());
				return mLiveSessions.size();
			}
			
			return 0;
		}

		@Override
		public LiveSession getItem(int position) {
			return mLiveSessions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0; clicks find the session by position.
			return 0;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(LiveSessionsActivity.this);
				convertView = inflater.inflate(R.layout.live_session_list_item, null);
			}

            TextView artistName = (TextView) convertView.findViewById(R.id.artist_name);
			TextView month = (TextView) convertView.findViewById(R.id.month);
			TextView day = (TextView) convertView.findViewById(R.id.day);
			TextView time = (TextView) convertView.findViewById(R.id.time);

			LiveSession session = getItem(position);
			artistName.setText(session.mArtistName);
			// getMonth() is 0 to 11 and indexes sMonths directly. The day is appended to "" so
			// that setText gets a String, because setText(int) would treat the number as a
			// resource ID.
			month.setText(sMonths[session.mStartTime.getMonth()]);
			day.setText(session.mStartTime.getDate() + "");
			// A live session shows a red LIVE label in place of its start time.
			if (session.mIsLive) {
				time.setText("LIVE");
				time.setTextColor(Color.RED);
			} else {
				time.setText(LiveSessionsActivity.createTimeString(session.mStartTime, session.mEndTime));
				time.setTextColor(Color.DKGRAY);
			}
			
			return convertView;
		}
		
	}
	
	public void refreshLiveSessions() {
		// Clearing the list and then notifying empties the screen until the new fetch ends. Both
		// are posted to the UI thread because the timer also calls this method.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				mLiveSessions = null;
				// The adapter is null until the first fetch succeeds, so there is nothing to
				// notify then.
				if (getListAdapter() != null) {
					((LiveSessionListAdapter)getListAdapter()).notifyDataSetChanged();
				} 
			}
		});
		
		// Get a list of all upcoming live sessions.
		new LiveSessionTask().execute();
	}
	
	private class LiveSessionTask extends AsyncTask<Void, Void, Void> {
		
		private boolean mError = false;
		/**
		 * Results are held here and copied to mLiveSessions only in onPostExecute on the UI
		 * thread, so the adapter never reads a list while the worker is setting it.
		 */
		private ArrayList<LiveSession> mSessions;
		
		protected Void doInBackground(Void ... voids) {
			try {
				mSessions = ConcertVaultApplication.getInstance().getApi().getLiveSessions();
		    } catch (Exception e) {
		    	// On error mLiveSessions keeps the null from the earlier clear, so the list stays
		    	// empty until the next timer run succeeds.
		    	mError = true;
		    }
		    return null;
		}
		
		protected void onPostExecute(Void v) {
			if (mError) {
				App.debug("Error doing live sessions.");
			} else {
				App.debug("Displaying sessions.");
				mLiveSessions = mSessions;
				// Each success installs a new adapter rather than notifying the old one.
				setListAdapter(new LiveSessionListAdapter());
			}
		}
	}
	
	private class CheckAccessTask extends AsyncTask<Void, Void, Void> {
		
		private boolean mError = false;
		private boolean mResult = false;
		
		/**
		 * Must be set before execute(), because both doInBackground and onPostExecute read it.
		 */
		public LiveSession session;
		
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute dismisses it, on both the error path and the
			// success path.
			Util.showProgressDialog(LiveSessionsActivity.this, "Loading...", "Loading...");
		}
		
		protected Void doInBackground(Void ... voids) {
			try {
				mResult = ConcertVaultApplication.getInstance().getApi().canAcessLiveSession(session.mSessionID);
		    } catch (Exception e) {
		    	mError = true;
		    	e.printStackTrace();
		    }
		    return null;
		}
		
		protected void onPostExecute(Void v) {
			Util.dismissProgressDialog();
			
			if (mError) {
				Util.createDialog(LiveSessionsActivity.this, "Unable to check status of live stream, please ensure you have an Internet connection.").show();
			} else {
				
				// If they do have access, play the live stream.
				// Otherwise show them a prompt asking them if they would like to purchase a session pass.
				if (mResult) {
					
					// Access alone is not enough: a session plays only while it is flagged live,
					// and otherwise the user is told when it starts.
					if (session.mIsLive) {
						// Creating a fake 'track' which in this case will really just be a live stream.
						Track track = new Track();
						App.debug("Play track: " + track.trackID);
						
						ArrayList<Track> tracks = new ArrayList<Track>();
						tracks.add(track);
						
						// Hardcoded player setup for live sessions.
						AudioService.sTracks = tracks;
						// Points the service at the first and only entry of the one-item list just
						// built.
						AudioService.sCurrentTrack = 0;
						AudioService.setLiveSession(session);
						
						Intent i = new Intent(LiveSessionsActivity.this, PlayerActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						// Start the audio service if it isn't running yet; it plays once created.
						if (AudioService.getInstance() == null) {
							Intent serviceIntent = new Intent(LiveSessionsActivity.this, AudioService.class);
							serviceIntent.putExtra("play", true);
							startService(serviceIntent);
						} else {
							AudioService service = AudioService.getInstance();
							service.playTrack();
						}
						
						startActivity(i);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(LiveSessionsActivity.this);
						
						// The month is shown 1-based, so a getMonth() of 6 prints as 7; the time
						// comes from createTime.
						builder.setMessage("This session will not be online until " + (session.mStartTime.getMonth() + 1) + "/" + session.mStartTime.getDate() + " at " + createTime(session.mStartTime) + ".");
						builder.setNeutralButton("OK", null);
						
						builder.show();
					}
				} else {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(LiveSessionsActivity.this);
					builder.setTitle("Live Session Pass Required");
					
					// Without access, a live session asks for a pass and a session that is not yet
					// live says when it starts; both offer the purchase button.
					if (session.mIsLive) {
						builder.setMessage("A Live Session Pass is required to play.");
					} else {
						builder.setMessage("This session will not be online until " + (session.mStartTime.getMonth() + 1) + "/" + session.mStartTime.getDate() + " at " + createTime(session.mStartTime) + ".");
					}
					
					builder.setPositiveButton("Buy a Session Pass", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(LiveSessionsActivity.this, AccountWebActivity.class);
							i.putExtra("liveSessionID", session.mSessionID);
							// Request code 123 leads back to onActivityResult, which checks only
							// the result code.
							startActivityForResult(i, 123);
						}
					});
					builder.setNegativeButton("No Thanks", null);
					
					builder.show();
				}
			}
	    }
	}
	
	
	/**
	 * Builds the row label from the start time through createTime.
	 */
	static String createTimeString(Date startTime, Date endTime) {
		return createTime(startTime);
	}
	
	/**
	 * Converts 24-hour Date fields to 12-hour text: hour 0 becomes 12, hours 13 to 23 lose 12,
	 * hours 1 to 12 stay, minutes are zero-padded, and hour 12 or later is PM. For example 0:05
	 * gives "12:05 AM", 12:30 gives "12:30 PM" and 18:07 gives "6:07 PM".
	 */
	static String createTime(Date startTime) {
		
		String returnString = "";
		
		if (startTime.getHours() == 0) {
			returnString += "12";
		} else if (startTime.getHours() > 12) {
			returnString += (startTime.getHours() - 12);
		} else {
			returnString += startTime.getHours();
		}	
		
		if (startTime.getMinutes() < 10) {
			returnString += ":0" + startTime.getMinutes();
		} else {
			returnString += ":" + startTime.getMinutes();
		}
		
		if (startTime.getHours() >= 12) {
			returnString += " PM";
		} else {
			returnString += " AM";
		}
		
		return returnString;
	}
	
	/**
	 * Runs on the Timer's thread, which is why refreshLiveSessions posts its list clearing to the
	 * UI thread.
	 */
	public class StatusTimer extends TimerTask {
		public void run() {
			refreshLiveSessions();
		}
	}
	
	/**
	 * Both ends are exclusive: a current time exactly equal to s or e returns false.
	 */
	static boolean isNowBetweenDateTime(final Date s, final Date e) {  
        final Date now = new Date();  
        return now.after(s) && now.before(e);  
	}
}

/*
 * Runs a background Android service that streams one audio source at a time (a concert's tracks, a
 * playlist's tracks or a single live stream) and keeps the now-playing state in static fields that
 * activities read without binding. The static setters choose the source type and start a
 * PermalinkThread that fills sPermalinkUrl in the background. playTrack reads sTracks and
 * sCurrentTrack, which callers set directly, builds the stream address and prepares the
 * MediaPlayer asynchronously. The prepared listener then starts playback, sets isPrepared and
 * posts the ongoing notification, and completion moves on through nextTrack. togglePlayback, a
 * phone-state listener and, for live streams, a periodic StatusTimer pause or stop playback, while
 * TOGGLE_PLAYBACK, REFRESH_DATA, REFRESH_DESCRIPTION and CLOSE_PLAYER broadcasts tell the UI what
 * changed.
 */
package com.priredor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.priredor.api.Concert;
import com.priredor.api.LiveSession;
import com.priredor.api.Playlist;
import com.priredor.api.Track;
import com.priredor.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AudioService extends Service {

	/**
	 * Source kinds stored in sPlayerType; every getter and share-text builder below branches on
	 * them.
	 */
	public static final int TYPE_LIVESESSION = 3;
	private static final int TYPE_PLAYLIST = 1;
	private static final int TYPE_CONCERT = 2;
	/**
	 * Zero means no source has been chosen. neverStarted tests for it, and StatusTimer sets it
	 * back to zero when a live session ends.
	 */
	public static int sPlayerType = 0;
	/**
	 * The track list and the index into it are shared with activities. playTrack, nextTrack,
	 * prevTrack and the getters all read them, and the index is an Integer so the getters can test
	 * it for null.
	 */
	public static ArrayList<Track> sTracks;
	private static Concert sConcert;
	private static Playlist sPlaylist;
	public static Integer sCurrentTrack;
	/**
	 * Null from each setter call until the PermalinkThread that call started finishes.
	 */
	public static String sPermalinkUrl;
	public static LiveSession sLiveSession;

	/**
	 * Assigned only in onCreate, so the static methods reach the running service's player through
	 * it.
	 */
	private static AudioService sInstance;

	private MediaPlayer mMediaPlayer;
	private ConnectivityManager mManager;

	/**
	 * Path segments placed into the on-demand audio address by playTrack. The 1X value is used on
	 * 1xRTT or EDGE networks or with no active network, the VIP value for VIP members or the
	 * /dtandroid/ prefix, and the 3G value otherwise.
	 */
	private static final String CONNECTION_3G = "96";
	private static final String CONNECTION_1X = "40";
	private static final String CONNECTION_VIP = "320";
	/**
	 * True only from onPrepared until the next playTrack, stopPlayback or completion. The progress
	 * getters, togglePlayback and the completion listener all check it.
	 */
	private static boolean isPrepared = false;
	private static String sDescription;
	/**
	 * Cleared by each playTrack and set by DescriptionTask once sDescription is stored, so
	 * getDescription returns a placeholder in between.
	 */
	private static boolean hasDescription = false;
	/**
	 * Kept in a static field so playTrack registers a listener with the telephony service only
	 * once per process.
	 */
	private static PhoneStateListener sPhoneListener;

	/**
	 * Created once by playTrack. nextTrack, togglePlayback's live-stream stop and the IOException
	 * path in playTrack release it.
	 */
	private static WifiManager.WifiLock sWifiLock;

	private NotificationManager mNotificationManager;

	/**
	 * Created only when playTrack starts a live session.
	 */
	private Timer mTimer;

	public boolean neverStarted() {
		return sPlayerType == 0;
	}

	/**
	 * Clears the previous permalink first, so share texts cannot pick up the old source's link
	 * while the new one is computed. sTracks and sCurrentTrack are left for the caller to set.
	 */
	public static void setConcert(Concert concert) {

		sPermalinkUrl = null;

		sConcert = concert;
		sPlayerType = TYPE_CONCERT;

		new PermalinkThread().start();
	}

	/**
	 * Same sequence as setConcert. The live-session permalink is a fixed address, but it still
	 * passes through the shortener in getPermalink.
	 */
	public static void setLiveSession(LiveSession session) {

		sPermalinkUrl = null;

		sLiveSession = session;
		sPlayerType = TYPE_LIVESESSION;

		App.debug("LIVE SESSION URL: " + session.mStreamURL);

		new PermalinkThread().start();
	}

	public static void setPlaylist(Playlist playlist) {

		sPermalinkUrl = null;

		sPlaylist = playlist;
		sPlayerType = TYPE_PLAYLIST;

		new PermalinkThread().start();
	}

	/**
	 * Builds the cover image address only while the running service has a player, and the
	 * /wvandroid/ prefix selects a different image folder than every other prefix. Playlists
	 * append the current track's imageName, while concerts append eventID, a dash, artistID and
	 * .jpg, so eventID 12 with artistID 7 gives 12-7.jpg. Live sessions, type 0 and a missing
	 * player all give an empty string.
	 */
	public static String getArtURL() {
		String url;
		if (sInstance.mMediaPlayer != null) {
			if (sPlayerType == TYPE_PLAYLIST) {
				App.debug("PLAYLIST");
				if (App.prefix.equals("/wvandroid/")) {
					url = "http://images.larkspur-archive.example/concerts/569/"
							+ AudioService.sTracks
									.get(AudioService.sCurrentTrack).imageName;
				} else {
					url = "http://images.larkspur-archive.example/concerts/320/"
							+ AudioService.sTracks
									.get(AudioService.sCurrentTrack).imageName;
				}
			} else if (sPlayerType == TYPE_CONCERT) {
				App.debug("CONCERT");
				if (App.prefix.equals("/wvandroid/")) {
					url = "http://images.larkspur-archive.example/concerts/569/"
							+ AudioService.sConcert.eventID + "-"
							+ AudioService.sConcert.artistID + ".jpg";
				} else {
					url = "http://images.larkspur-archive.example/concerts/320/"
							+ AudioService.sConcert.eventID + "-"
							+ AudioService.sConcert.artistID + ".jpg";
				}
			} else {
				url = "";
			}

		} else {
			url = "";
		}

		return url;
	}

	/**
	 * Three message shapes keyed on sPlayerType. Anything other than a live session or a playlist
	 * takes the concert form, which reads sConcert.
	 */
	public static String getShareText() {
		String msg;
		if (sPlayerType == TYPE_LIVESESSION) {
			msg = "Listening to a live session on Brightmill " + sPermalinkUrl;
		} else if (sPlayerType == TYPE_PLAYLIST) {
			msg = "Listening to " + sPlaylist.mName + " " + getTwitterName()
					+ " " + sPermalinkUrl;
		} else {
			msg = "Listening to " + sConcert.artistName + " at "
					+ sConcert.venueName + " on " + sConcert.dateFormatted
					+ " " + getTwitterName() + " " + sPermalinkUrl;
		}

		return msg;
	}

	/**
	 * Two shapes: playlists use the playlist name, and every other type uses the concert's artist,
	 * venue and date.
	 */
	public static String getTwitterText() {
		String msg;
		if (sPlayerType == TYPE_PLAYLIST) {
			msg = "#NowPlaying " + sPlaylist.mName + " on " + getTwitterName()
					+ ": " + sPermalinkUrl;
		} else {
			msg = "#NowPlaying " + sConcert.artistName + ", "
					+ sConcert.venueName + ", " + sConcert.dateFormatted
					+ " on " + getTwitterName() + ": " + sPermalinkUrl;
		}
		return msg;
	}

	/**
	 * Under the /dtandroid/ prefix the body is one fixed session text around the permalink,
	 * whatever the source type. Otherwise it names the playlist or the concert, then gives the
	 * permalink, then a fixed archive description.
	 */
	public static String getEmailText() {

		String emailString;
		if (App.prefix.equals("/dtandroid/")) {
			emailString = "I thought you would enjoy listening to this Brightmill session:\n\n"
					+ sPermalinkUrl
					+ "\n\nBrightmill contributes to the musical landscape; they give you something that you truly have never heard. "
					+ "They give you exclusive, re-worked, alternate versions of old songs and unreleased tracks by some of your favorite bands "
					+ "and by a lot of your next favorite bands. As they're traveling through America's heartland, bands take two hours out "
					+ "of their travels between shows to stop in for a session at the Brightmill Studio in downtown Millbrook. They use "
					+ "borrowed instruments, utilize an often unkempt toilet, eat food and then cram back into their vans for the last half of "
					+ "the drive. What they leave behind is a pile of ashes, sometimes a forgotten stocking hat and four absolutely collectible songs "
					+ "that often impart on whomever listens to them the true intensity that these musicians put into their art, sometimes with more "
					+ "clarity than they do when they have months to tinker with overdubs and experiments.";
		} else {
			emailString = "I thought you would enjoy this ";

			if (sPlayerType == TYPE_PLAYLIST) {
				emailString += "playlist";
			} else {
				emailString += "concert";
			}

			emailString += " in Larkspur Archive.\n\n";

			if (sPlayerType == TYPE_PLAYLIST) {
				emailString += sPlaylist.mName + " - " + sPermalinkUrl;
			} else {
				emailString += sConcert.artistName + " at "
						+ sConcert.venueName + " on "
						+ sConcert.dateFormatted + " - " + sPermalinkUrl;
			}

			emailString += "\n\n";

			emailString += "Larkspur Archive features both vintage and current live concert recordings from the Bill Graham "
					+ "Archives, the King Biscuit Flower Hour and many other legendary music archives, including performances from "
					+ "both famous and almost-forgotten bands. We're also home to the world's most exceptional collection of rock posters, "
					+ "vintage t-shirts, concert photos, concert tickets, and other rock memorabilia. "
					+ "Visit us at larkspur-archive.example";
		}

		return emailString;
	}

	/**
	 * Depends only on App.prefix: /wvandroid/ picks one name and every other prefix picks the
	 * other.
	 */
	public static String getServiceName() {
		String serviceName;
		if (App.prefix.equals("/wvandroid/")) {
			serviceName = "the Larkspur Stage";
		} else {
			serviceName = "Brightmill";
		}
		return serviceName;
	}

	/**
	 * Same prefix test as getServiceName, giving the handle used in getShareText and
	 * getTwitterText.
	 */
	public static String getTwitterName() {
		String twitterName;

		if (App.prefix.equals("/wvandroid/")) {
			twitterName = "@larkspurstage";
		} else {
			twitterName = "@brightmill";
		}

		return twitterName;
	}

	/**
	 * Live sessions and playlists get fixed titles, and every other type names the concert's
	 * artist.
	 */
	public static String getShareTitle() {
		String msg;
		if (sPlayerType == TYPE_LIVESESSION) {
			msg = "Check out this live session on Brightmill";
		} else if (sPlayerType == TYPE_PLAYLIST) {
			msg = "Check out this Playlist in " + getServiceName();
		} else {
			msg = "Check out " + sConcert.artistName + " in " + getServiceName();
		}

		return msg;
	}

	/**
	 * Called from PermalinkThread. Under /wvandroid/, every type other than a playlist uses the
	 * concert's SEOURLName. Under other prefixes, the playlist branch uses the current track's
	 * concertID with each pipe turned into a dash, so 12|7 becomes 12-7. The pipe is escaped
	 * because replaceAll takes a regular expression.
	 */
	public static String getPermalink() {
		String link;
		if (App.prefix.equals("/wvandroid/")) {
			if (sPlayerType == TYPE_PLAYLIST) {
				link = "http://www.larkspur-archive.example/playlists/"
						+ sPlaylist.mSEOURLName + "/playlist-"
						+ sPlaylist.mPlaylistID + ".html";
			} else {
				link = "http://www.larkspur-archive.example" + sConcert.SEOURLName;
			}
		} else {
			if (sPlayerType == TYPE_CONCERT) {
				link = "http://www.brightmill.example/dt/session/"
						+ sConcert.eventID + "-" + sConcert.artistID + ".html";
			} else if (sPlayerType == TYPE_LIVESESSION) {
				link = "http://brightmill.example/#!/live/";
			} else {
				link = "http://www.brightmill.example/#!/concert/"
						+ "/"
						+ sTracks.get(sCurrentTrack).concertID.replaceAll(
								"\\|", "-");
			}
		}
		// If the shortener throws IOException, link keeps the long form built above.
		try {
			link = Util.shortenURL(link);
		} catch (IOException e) {
		}

		return link;
	}

	/**
	 * The null checks guard only the playlist path; live sessions and type 0 get an empty string.
	 */
	public static String getConcertID() {
		if (sPlayerType == TYPE_PLAYLIST && sTracks != null
				&& sCurrentTrack != null
				&& sTracks.get(sCurrentTrack) != null) {
			return sTracks.get(sCurrentTrack).concertID;
		} else if (sPlayerType == TYPE_CONCERT) {
			return sConcert.concertID;
		} else {
			return "";
		}
	}

	/**
	 * Every type other than a playlist, live sessions included, is labelled as a concert.
	 */
	public static String getShareMenuTitle() {
		String title;
		if (sPlayerType == TYPE_PLAYLIST) {
			title = "Share Playlist";
		} else {
			title = "Share Concert";
		}
		return title;
	}

	/**
	 * Reads the current track for every source type, so it returns a name whenever sTracks and
	 * sCurrentTrack are set.
	 */
	public static String getTitle() {
		if (sTracks != null && sCurrentTrack != null
				&& sTracks.get(sCurrentTrack) != null) {
			return sTracks.get(sCurrentTrack).trackName;
		} else {
			return "";
		}
	}

	/**
	 * Concerts give artist and date, and playlists give the current track's artist and the
	 * playlist name.
	 */
	public static String getSubTitle() {
		if (sPlayerType == TYPE_CONCERT && sConcert != null) {
			return sConcert.artistName + " - " + sConcert.dateFormatted;
		} else if (sPlayerType == TYPE_PLAYLIST && sPlaylist != null) {
			return sTracks.get(sCurrentTrack).artistName + " - "
					+ sPlaylist.mName;
		} else {
			return "";
		}
	}

	/**
	 * Concerts and live sessions read their own objects. Playlists and type 0 fall back to the
	 * current track when one is set.
	 */
	public static String getArtist() {
		if (sPlayerType == TYPE_CONCERT) {
			return sConcert.artistName;
		} else if (sPlayerType == TYPE_LIVESESSION) {
			return sLiveSession.mArtistName;
		} else

		if (sTracks != null && sCurrentTrack != null
				&& sTracks.get(sCurrentTrack) != null) {
			return sTracks.get(sCurrentTrack).artistName;
		} else {
			return "";
		}
	}

	/**
	 * Playlists and concerts are formatted as venue followed by the place in parentheses, and live
	 * sessions as "Live from" plus the venue.
	 */
	public static String getLocation() {
		if (sPlayerType == TYPE_PLAYLIST && sTracks != null
				&& sCurrentTrack != null
				&& sTracks.get(sCurrentTrack) != null) {
			return sTracks.get(sCurrentTrack).venue + " ("
					+ sTracks.get(sCurrentTrack).location + ")";
		} else if (sPlayerType == TYPE_LIVESESSION) {
			return "Live from " + sLiveSession.mVenueName;
		} else if (sPlayerType == TYPE_CONCERT) {
			return sConcert.venueName + " (" + sConcert.venueLocation + ")";
		} else {
			return "";
		}
	}

	/**
	 * Only concerts use the concert's date; every other type uses the current track's date when
	 * one is available.
	 */
	public static String getDate() {
		if (sPlayerType == TYPE_CONCERT) {
			return sConcert.dateFormatted;
		} else if (sTracks != null && sCurrentTrack != null
				&& sTracks.get(sCurrentTrack) != null) {
			return sTracks.get(sCurrentTrack).dateFormatted;
		} else {
			return "";
		}
	}

	public static String getDescription() {
		if (hasDescription) {
			return sDescription;
		} else {
			return "Loading description...";
		}
	}

	public boolean isPlaying() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Live streams report a fixed 100. On-demand tracks divide position by duration, so 30000 ms
	 * into a 120000 ms track gives 25. The isPrepared check and the nonzero-duration check keep an
	 * unprepared player and a zero divisor out of the formula.
	 */
	public double getPercentage() {

		double percentage;

		if (sPlayerType == TYPE_LIVESESSION) {
			percentage = 100d;
		} else if (mMediaPlayer != null && isPrepared
				&& mMediaPlayer.getDuration() != 0) {
			Integer currentPos = mMediaPlayer.getCurrentPosition();
			percentage = ((double) currentPos / mMediaPlayer.getDuration()) * 100d;
		} else {
			percentage = 0;
		}

		return percentage;
	}

	/**
	 * Elapsed position formatted by Util; stays "0:00" until the player is prepared and reports a
	 * duration.
	 */
	public String getProgressCompleted() {
		String progress;

		if (mMediaPlayer != null && isPrepared
				&& mMediaPlayer.getDuration() != 0) {
			Integer currentPos = mMediaPlayer.getCurrentPosition();
			progress = Util.getElapsedTimeHoursMinutesSecondsString(currentPos);

		} else {
			progress = "0:00";
		}

		return progress;
	}

	/**
	 * Remaining time is duration minus position, so 180000 - 45000 gives 135000 ms before
	 * formatting.
	 */
	public String getProgressLeft() {
		String progress;

		if (mMediaPlayer != null && isPrepared
				&& mMediaPlayer.getDuration() != 0) {
			Integer progressLeft = mMediaPlayer.getDuration()
					- mMediaPlayer.getCurrentPosition();
			progress = Util.getElapsedTimeHoursMinutesSecondsString(progressLeft);

		} else {
			progress = "0:00";
		}

		return progress;
	}

	/**
	 * Past the last track, this clears the notification, broadcasts so the UI updates, and
	 * releases the Wi-Fi lock taken in playTrack if it is still held.
	 */
	public void nextTrack() {

		App.debug("NEXT TRACK");

		if (mMediaPlayer != null) {
			// At the last index the list does not wrap, and sCurrentTrack stays on the last track.
			if ((sCurrentTrack + 1) < sTracks.size()) {

				sCurrentTrack++;

				playTrack();

			} else {
				mNotificationManager.cancelAll();
				Intent intent = new Intent(
						"com.priredor.concertvault.TOGGLE_PLAYBACK");
				sendBroadcast(intent);

				if (sWifiLock.isHeld())
					sWifiLock.release();

			}
		}
	}

	/**
	 * At index 0 this only broadcasts TOGGLE_PLAYBACK; the notification and the Wi-Fi lock are
	 * left as they are.
	 */
	public void prevTrack() {
		if (mMediaPlayer != null) {
			if ((sCurrentTrack - 1) >= 0) {

				sCurrentTrack--;

				playTrack();

			} else {
				Intent intent = new Intent(
						"com.priredor.concertvault.TOGGLE_PLAYBACK");
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Acts only while audio is actually playing, so a paused player stays prepared. Clearing
	 * isPrepared makes the next togglePlayback rebuild the stream through playTrack.
	 */
	public static void stopPlayback() {
		AudioService service = getInstance();
		if (service != null && service.mMediaPlayer != null
				&& service.mMediaPlayer.isPlaying()) {
			service.mMediaPlayer.stop();
			isPrepared = false;
			service.mMediaPlayer.reset();
			service.mNotificationManager.cancelAll();
		}
	}

	/**
	 * Returns null: clients reach the service through getInstance and the static fields instead of
	 * binding.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// sInstance is assigned here, so getInstance returns null until the system has created the
		// service.
		super.onCreate();

		sInstance = this;
	}

	/**
	 * A caller that finds no instance starts the service with the "play" extra, and the service
	 * plays the track once it is created.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra("play", false))
			playTrack();
		return super.onStartCommand(intent, flags, startId);
	}

	public static AudioService getInstance() {
		return sInstance;
	}

	/**
	 * A live stream is fully stopped and released rather than paused, so the next toggle rebuilds
	 * it through playTrack. Stopping also cancels the status timer and releases the Wi-Fi lock.
	 * On-demand tracks just pause and resume; a player not prepared (reset by stopPlayback) is
	 * rebuilt through playTrack. Every path ends with the TOGGLE_PLAYBACK broadcast.
	 */
	public void togglePlayback() {
		if (sPlayerType == TYPE_LIVESESSION) {
			if (mMediaPlayer == null) {
				playTrack();
			} else {

				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;

				mNotificationManager.cancelAll();

				mTimer.cancel();
				
				sWifiLock.release();

			}

			App.debug("Live session isPlaying(): " + isPlaying());

		} else {
			// !isPrepared covers both a reset player and one still preparing. In either case
			// playTrack resets it and starts again.
			if (mMediaPlayer == null || !isPrepared) {
				playTrack();
			} else if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mNotificationManager.cancelAll();
			} else {
				mMediaPlayer.start();
				showOngoingNotification();
			}
		}

		Intent intent = new Intent(
				"com.priredor.concertvault.TOGGLE_PLAYBACK");
		sendBroadcast(intent);
	}

	/**
	 * Runs on the Timer's own thread and asks the API whether the current live session is still
	 * live. If it is not, playback is stopped, the type is cleared and CLOSE_PLAYER is broadcast.
	 * A stream that is already stopped skips togglePlayback and only gets the reset and the
	 * broadcast.
	 */
	public class StatusTimer extends TimerTask {
		@Override
		public void run() {

			if (!ConcertVaultApplication.getInstance().getApi()
					.isLiveSessionLive(sLiveSession.mSessionID)) {
				if (isPlaying()) {
					togglePlayback();
				}
				sPlayerType = 0;

				Intent intent = new Intent(
						"com.priredor.concertvault.CLOSE_PLAYER");
				sendBroadcast(intent);
			}
		}

	}

	public void showOngoingNotification() {
		// mNotificationManager is assigned only here.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		}

		// Uses the older Notification fields, with setLatestEventInfo supplying the title, the
		// text and the intent that opens PlayerActivity when tapped.
		Notification status = new Notification();
		status.icon = R.drawable.stat_notify_musicplayer;

		Intent i = new Intent(AudioService.this, PlayerActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent pending = PendingIntent.getActivity(AudioService.this, 0,
				i, 0);

		if (sTracks.get(sCurrentTrack).trackName == null) {
			App.debug("TRACK IS NULL!");
		} else {
			App.debug("TRACK IS NOT NULL");
		}

		// Concerts show track and artist-date, playlists show track and artist-playlist, and live
		// sessions show artist and venue. Type 0 sets no text.
		if (sPlayerType == TYPE_CONCERT) {
			status.setLatestEventInfo(
					AudioService.this,
					sTracks.get(sCurrentTrack).trackName,
					sConcert.artistName + " - " + sConcert.dateFormatted,
					pending);
		} else if (sPlayerType == TYPE_PLAYLIST) {
			status.setLatestEventInfo(
					AudioService.this,
					sTracks.get(sCurrentTrack).trackName,
					sTracks.get(sCurrentTrack).artistName + " - "
							+ sPlaylist.mName, pending);
		} else if (sPlayerType == TYPE_LIVESESSION) {
			status.setLatestEventInfo(AudioService.this, sLiveSession.mArtistName, "Live from " + sLiveSession.mVenueName, pending);
		}

		// FLAG_ONGOING_EVENT stops the user from dismissing the notification, and the fixed id 0
		// makes each call replace the previous one.
		status.flags |= Notification.FLAG_ONGOING_EVENT;

		mNotificationManager.notify(0, status);
	}

	/**
	 * Order matters here: both flags are cleared before anything else, so progress getters and the
	 * completion listener ignore the player while it is reset. The Wi-Fi lock is acquired on every
	 * call; it is not reference counted, so one release lets it go however many tracks played.
	 */
	public void playTrack() {

		isPrepared = false;
		hasDescription = false;

		if (sWifiLock == null) {
			sWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
					.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
			sWifiLock.setReferenceCounted(false);
		}

		sWifiLock.acquire();

		if (PlayerActivity.sLoadingLayout != null) {
			PlayerActivity.sLoadingLayout.setVisibility(View.VISIBLE);
		}
		App.debug("Trying track: " + sCurrentTrack);
		App.debug("Going to play track: "
				+ sTracks.get(sCurrentTrack).trackID);

		TelephonyManager telephoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// pausedFromTelephone records whether a call, rather than the user, paused playback, so
		// that only a call-caused pause is resumed on IDLE.
		if (sPhoneListener == null) {
			sPhoneListener = new PhoneStateListener() {

				boolean pausedFromTelephone = false;

				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					switch (state) {
					// Going off-hook only ever sets the flag. It is cleared only in RINGING when
					// nothing was playing.
					case TelephonyManager.CALL_STATE_OFFHOOK:
						if (isPlaying()) {
							togglePlayback();
							pausedFromTelephone = true;
						}
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						if (isPlaying()) {
							togglePlayback();
							pausedFromTelephone = true;

							App.debug("Going to resume after call.");
						} else {

							App.debug("Not going to resume after call.");

							pausedFromTelephone = false;

						}
						break;
					// Resumes through togglePlayback only when a call paused playback and nothing
					// is playing now.
					case TelephonyManager.CALL_STATE_IDLE:
						if (!isPlaying() && pausedFromTelephone) {
							togglePlayback();

							App.debug("Call is over, resuming!");
						} else {
							App.debug("Call is over, not resuming!");
						}
						break;
					}
				}

			};
			telephoneManager.listen(sPhoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}

		App.debug("GRABBING DESCRIPTION!");
		// Started before the player is reset, so the description lookup runs alongside buffering.
		// It reads sCurrentTrack when it runs, not at this point.
		new DescriptionTask().execute();

		// The player and its listeners are built once and reused across tracks. togglePlayback's
		// live-stream stop releases and nulls the player, so the next call builds a fresh one.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();

			// A partial wake lock keeps the CPU running during playback while the screen is off.
			mMediaPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);

			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {

							// Playback starts here because prepareAsync returns before the stream
							// is ready.
							mp.start();

							App.trackPageView(AudioService.this, "track/"
									+ sTracks.get(sCurrentTrack).trackID);

							if (PlayerActivity.sLoadingLayout != null) {
								PlayerActivity.sLoadingLayout
										.setVisibility(View.GONE);
							}
							isPrepared = true;
							Intent intent = new Intent(
									"com.priredor.concertvault.TOGGLE_PLAYBACK");
							sendBroadcast(intent);
							showOngoingNotification();

						}
					});

			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Only a prepared player advances the list. Clearing the flag first
							// means it also ends false at the last track, where nextTrack does not
							// call playTrack.
							if (isPrepared) {
								isPrepared = false;
								nextTrack();
							}
						}

					});

		}

		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// reset returns the player to its idle state from any state, and setDataSource
			// requires that state.
			mMediaPlayer.reset();

			// Without an active network the slow-link bitrate is assumed
			int networkType = TelephonyManager.NETWORK_TYPE_1xRTT;
			String bitRate;

			if (mManager == null) {
				mManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			}

			if (mManager != null) {
				if (mManager.getActiveNetworkInfo() != null) {
					networkType = mManager.getActiveNetworkInfo().getSubtype();
				}
			}

			// Any other subtype, including those reported by non-mobile networks, takes the faster
			// branch.
			if (networkType == TelephonyManager.NETWORK_TYPE_1xRTT
					|| networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
				bitRate = CONNECTION_1X;
				App.debug("We are on 1x.");
			} else {
				App.debug("3G connection");

				if (App.sIsVIPMember || App.prefix.equals("/dtandroid/")) {
					bitRate = CONNECTION_VIP;
				} else {
					bitRate = CONNECTION_3G;
				}
			}

			// The on-demand path is the chosen segment, a slash, the trackID and .mp3.
			App.debug("http://mb.larkspur-archive.example/audio/" + bitRate + "/"
					+ sTracks.get(sCurrentTrack).trackID + ".mp3");

			if (sPlayerType == TYPE_LIVESESSION) {
				// A failed setDataSource is retried once after a reset. If the retry throws
				// IOException, the outer catch hides the loading view, lets the Wi-Fi lock go and
				// tells the user; any other exception type leaves this method.
				try {
					mMediaPlayer.setDataSource(sLiveSession.mStreamURL);
				} catch (Exception e) {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(sLiveSession.mStreamURL);
				}

				App.debug("LIVE SESSION");
			} else {
				// Same retry-once pattern as the live branch, applied to the on-demand address.
				try {
					App.debug("Track ID: "
							+ sTracks.get(sCurrentTrack).trackID);
					mMediaPlayer
							.setDataSource("http://mb.larkspur-archive.example/audio/"
									+ bitRate
									+ "/"
									+ sTracks.get(sCurrentTrack).trackID
									+ ".mp3");
				} catch (Exception e) {
					mMediaPlayer.reset();
					mMediaPlayer
							.setDataSource("http://mb.larkspur-archive.example/audio/"
									+ bitRate
									+ "/"
									+ sTracks.get(sCurrentTrack).trackID
									+ ".mp3");
				}

				App.debug("ON DEMAND");
			}

			if (PlayerActivity.sLoadingLayout != null) {
				PlayerActivity.sLoadingLayout.setVisibility(View.VISIBLE);
			}
			// prepareAsync returns at once, and playback continues in onPrepared.
			mMediaPlayer.prepareAsync();

			// A new Timer is created on each live-session call, and togglePlayback's live-stream
			// stop cancels the one held in mTimer.
			if (sPlayerType == TYPE_LIVESESSION) {
				mTimer = new Timer();
				// Check every five minutes whether the live session is still running
				mTimer.schedule(new StatusTimer(), 1000 * 300, 1000 * 300);
			}

			// Sent once preparation has begun, before the stream is ready; TOGGLE_PLAYBACK follows
			// from onPrepared.
			Intent intent = new Intent(
					"com.priredor.concertvault.REFRESH_DATA");
			sendBroadcast(intent);

		} catch (IOException e) {
			if (PlayerActivity.sLoadingLayout != null) {
				PlayerActivity.sLoadingLayout.setVisibility(View.GONE);
			}
			sWifiLock.release();
			Toast.makeText(this, "Unable to play the audio stream.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Looks up the description on a background thread. Playlists use the current track's
	 * concertID, concerts use the concert's ID, and live sessions read a string saved in the
	 * Preferences file, which is empty if missing. An exception skips the flag and the broadcast,
	 * so getDescription keeps returning its placeholder.
	 */
	private class DescriptionTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				App.debug("GOING TO GRAB DESCRIPTION");

				if (sPlayerType == TYPE_PLAYLIST) {
					sDescription = ConcertVaultApplication.getInstance()
							.getApi()
							.getConcertInformation(
									sTracks.get(sCurrentTrack).concertID).description;
				} else if (sPlayerType == TYPE_CONCERT) {
					sDescription = ConcertVaultApplication.getInstance()
							.getApi()
							.getConcertInformation(sConcert.concertID).description;
				} else if (sPlayerType == TYPE_LIVESESSION) {
					SharedPreferences settings = getSharedPreferences(
							"Preferences", MODE_PRIVATE);
					sDescription = settings
							.getString("liveSessionDescription", "");
				}

				hasDescription = true;

				App.debug("GOT ONE: " + sDescription);

				// Broadcast from the worker thread, because onPostExecute does nothing.
				sendBroadcast(new Intent(
						"com.priredor.concertvault.REFRESH_DESCRIPTION"));
			} catch (Exception e) {
				App.debug("Error loading description.");
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

		}
	}

	/**
	 * Each setter creates one. Its constructor records it as latest before it starts, so when two
	 * setters run close together, the older thread's link is dropped even if it finishes last.
	 */
	static class PermalinkThread extends Thread {
		// Only the thread started by the latest setter stores its link.
		private static volatile PermalinkThread sLatest;

		PermalinkThread() {
			sLatest = this;
		}

		@Override
		public void run() {
			// getPermalink reads whatever source the static fields hold when the thread runs, not
			// when it was created.
			String link = getPermalink();
			if (sLatest == this)
				sPermalinkUrl = link;
		}
	}

}

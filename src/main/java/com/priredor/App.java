/*
 * Holds the app-wide static state and helpers: which of two service builds is active, the
 * membership flags, and the stored login and session data. App.prefix, set to wvPrefix here,
 * decides which API hosts the root getters return, which tabs and row layouts other screens show,
 * and the path prefix added to tracked page views. Login details and the session ID live in the
 * private preferences file named by PREFERENCES_NAME. setSessionID stamps each write with the
 * current time, and getSessionID discards a session older than twelve hours. signIn makes blocking
 * network calls and reports failure with a toast posted to the main thread.
 */
package com.priredor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.BetterHttpResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.priredor.api.ConcertVaultApi;
import com.priredor.api.SessionResponse;
import com.priredor.api.handlers.ArtistsHandler;
import com.priredor.util.ApiUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class App {
	public static boolean sArtistsLoaded = false;
	/**
	 * Set by signIn from the vip field of the session response.
	 */
	public static boolean sIsVIPMember = false;
	public static boolean sIsExpiredMember = false;
	/**
	 * Set by signIn from the legacy field of the session response.
	 */
	public static boolean sLegacy = false;
	
	public static final Integer DAYTROTTER_NO_MEMBERSHIP = 1;
	public static final Integer DAYTROTTER_ACTIVE = 2;
	public static final Integer DAYTROTTER_EXPIRED = 3;
	public static final Integer DAYTROTTER_NEEDS_EMAIL = 4;
	/**
	 * Holds one of the status codes declared above once assigned; clearLoginInformation sets it to
	 * 999, which matches none of them.
	 */
	public static Integer sDaytrotterMemberStatus;
	
	public static ArtistsHandler sArtistsHandler;
	public static ArtistsHandler sVideosHandler;
	
	public static int sArtistsCount = 0;
	
	/**
	 * 60 * 60 * 12 * 1000 = 43,200,000 ms, which fits in int arithmetic before being widened to
	 * long.
	 */
	static long TWELVE_HOURS_IN_MILLISECONDS = 60 * 60 * 12 * 1000;
	
	/**
	 * Because this is a compile-time false constant, debug and error never log anything.
	 */
	public static final boolean DEBUG = false;
	
	public static final String pageViewPlayer = "player";
	public static final String pageViewRegister = "register";
	public static final String pageViewLogin = "login";
	public static final String pageViewMyFavorites = "my_favorites";
	public static final String pageViewMostPlayed = "most_played";
	public static final String pageViewNewSessions = "new_sesions";
	public static final String pageViewRoot = "home";
	public static final String pageViewArtistSearch = "artist_search";
	public static final String pageViewFeaturedPlaylistCollection = "featured_playlist_collection";
	public static final String pageViewMyPlaylistCollection = "my_playlist_collection";
	public static final String pageViewBrowseArtists = "browse_artists";
	public static final String pageViewBrowseCollection = "browse_collection";
	public static final String pageViewBrowseGenre = "browse_genre";
	public static final String pageViewVideo = "video/";
	public static final String pageViewTrack = "track/";
	public static final String pageViewPlaylist = "playlist_tracks/";
	public static final String pageViewAudioTracks = "concert_audio_tracks/";
	public static final String pageViewVideoTracks = "concert_video_tracks/";
	public static final String pageViewPlaylists = "playlists";
	public static final String pageViewVaultRadioList = "vault_radio_list"; 
	public static final String pageViewNewReleases = "new_releases";
	public static final String pageViewFeaturedItems = "featured_items";
	
	public static final String dtPrefix = "/dtandroid/";
	public static final String wvPrefix = "/wvandroid/";
	
	/**
	 * Returned by getSessionID when the stored session is missing, empty or expired, and written
	 * by clearLoginInformation.
	 */
	public static String EMPTY_SESSION_ID = "00000000-0000-0000-0000-000000000000";
	
	private static final String PREFERENCES_NAME = "ConcertVault";
	private static final String SESSION_ID = "SessionID";
	private static final String SESSION_TIMESTAMP = "SessionTimestamp";
	
	/**
	 * Every comparison against dtPrefix or wvPrefix uses equals, so any value other than dtPrefix
	 * makes the root getters return the wvPrefix hosts.
	 */
	public static String prefix = wvPrefix;
	
	/**
	 * Sets up the shared HTTP client with gzip, and the ImageLoader singleton with memory and disc
	 * caching and a default stub image; the displayImage calls in list adapters rely on this
	 * having run first.
	 */
	public static void init(Context context) {
		BetterHttp.setupHttpClient();
		BetterHttp.enableGZIPEncoding();
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc().showStubImage(R.drawable.daytrotter_default_album_art)
        .build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
        .defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}
	
	public static void debug(String msg) {
		if(DEBUG)
			Log.d("ConcertVault", msg);
	}
	
	public static void error(String msg) {
		if(DEBUG)
			Log.e("ConcertVault", msg);
	}
	
	public static String getApiRoot() {
		return prefix.equals(dtPrefix) ? "http://www.sessions-one.example/ws/concert.asmx/" : "http://media.archive-two.example/ws/concert.asmx/";
	}
	
	public static String getSecureApiRoot() {
		return prefix.equals(dtPrefix) ? "https://www.sessions-one.example/ws/concert.asmx/" : "https://media.archive-two.example/ws/concert.asmx/";
	}
	
	public static String getNewApiRoot() {
		return prefix.equals(dtPrefix) ? "http://www.sessions-one.example/ws/Mobile.svc/" : "http://media.archive-two.example/ws/Mobile.svc/";
	}
	
	public static String getSecureNewApiRoot() {
		return prefix.equals(dtPrefix) ? "https://www.sessions-one.example/ws/Mobile.svc/" : "https://media.archive-two.example/ws/Mobile.svc/";
	}
	
	/**
	 * Writes the ID and the current time in one commit, so the twelve-hour age check in
	 * getSessionID always measures from the latest write.
	 */
	public static void setSessionID(Context context, String sessionID) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		debug("Setting session ID: " + sessionID);
		editor.putString(SESSION_ID, sessionID);
		editor.putLong(SESSION_TIMESTAMP, System.currentTimeMillis());
		editor.commit();
	}
	
	public static String getSessionID(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		long lastSessionSetAtTime = settings.getLong(SESSION_TIMESTAMP, 0);
		
		String sessionID;
		
		// A timestamp that was never written defaults to 0, so the age is the whole current epoch
		// time and the stored ID is ignored; likewise, a session set 13 hours ago gives 46,800,000
		// > 43,200,000 and yields EMPTY_SESSION_ID.
		if((System.currentTimeMillis() - lastSessionSetAtTime) > TWELVE_HOURS_IN_MILLISECONDS) {
			sessionID = EMPTY_SESSION_ID;
		} else {
			sessionID = settings.getString(SESSION_ID, EMPTY_SESSION_ID);
			
			// An empty stored ID is replaced and written back, which also renews its timestamp.
			if(sessionID.equals("")) {
				sessionID = EMPTY_SESSION_ID;
				setSessionID(context, sessionID);
			}
		}
		
		return sessionID;
	}
	
	public static void showLoginToast(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Toast.makeText(context, context.getResources().getString(R.string.welcome_back) + " " + settings.getString("login", ""), Toast.LENGTH_SHORT).show();
	}
	
	public static boolean userLoggedIn(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("logged_in", false);
	}
	
	public static void clearLoginInformation(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("login", "");
		editor.putString("password", "");
		editor.putString(SESSION_ID, EMPTY_SESSION_ID);
		editor.putBoolean("logged_in", false);
		// setSessionID commits through its own editor before this editor commits, so the file ends
		// with SESSION_ID equal to EMPTY_SESSION_ID and a timestamp of now, plus blank credentials
		// and logged_in false.
		setSessionID(context, null);
		sDaytrotterMemberStatus = 999;
		editor.commit();
	}
	
	/**
	 * Marks the user as logged in; signIn later reads back the login and password saved here.
	 */
	public static void saveLoginInformation(Context context, String login, String password) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("login", login);
		editor.putString("password", password);
		editor.putBoolean("logged_in", true);
		editor.commit();
	}
	
	/**
	 * Blocking: the sign-in call and updateSettings both go over the network, so callers run this
	 * off the main thread. The session ID and the VIP and legacy flags change only after the
	 * sign-in call returns and updateSettings has run. Any exception, including one from a missing
	 * response, leaves the previous session in place and shows the api_error toast.
	 */
	public static void signIn(final Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		try {
			debug("SIGNING IN");
			 SessionResponse sessionResponse = ConcertVaultApplication.getInstance().getApi().signIn(settings.getString("login", ""), settings.getString("password", ""));
			 debug("Going to update settings.");
			 updateSettings();
			debug("Session ID from login: " + sessionResponse.sessionID);
			setSessionID(context, sessionResponse.sessionID);
			sIsVIPMember = sessionResponse.vip;
			sLegacy = sessionResponse.legacy;
			
			Crittercism.setUsername(settings.getString("login", "UNKNOWN USER"));
		} catch(Exception e) {
			debug("EXCEPTION SIGNING IN.");
			e.printStackTrace();
			// Sign-in runs off the main thread; the toast is shown on it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, context.getResources().getString(R.string.api_error), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Refreshes server preferences through the API, then fetches the Preferences document again
	 * and looks for the small image template element whose tag starts with the name chosen for the
	 * current build; the match is only logged.
	 */
	public static void updateSettings() {
		debug("Updating settings.");
		try {
			 ConcertVaultApplication.getInstance().getApi().getPrefernces(ConcertVaultApplication.getInstance());
			 BetterHttpResponse response = ApiUtils.doHttpGet(ConcertVaultApi.NEW_API_ROOT + "Preferences");
			 String tagPrefix = "";
			 if(App.prefix.equals(App.wvPrefix)) {
				 tagPrefix = "ConcertVault";
			 } else if(App.prefix.equals(App.dtPrefix)) {
				 tagPrefix = "Daytrotter";
			 }
			 Pattern smallPattern = Pattern.compile("<" + tagPrefix + "ImageSmallConcertUrlTemplate>(.*)<\\/" + tagPrefix + "ImageSmallConcertUrlTemplate>");
	         Matcher smallMatcher = smallPattern.matcher(response.getResponseBodyAsString());
	         // If find() returns false, group() throws IllegalStateException, which the catch
	         // below absorbs along with any network failure.
	         smallMatcher.find();
			 String smallImageTemplate = smallMatcher.group();
			 debug("Small image template:" + smallImageTemplate);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showLoginScreen(Activity ctxt) {
        Intent i = new Intent(ctxt, AccountActivity.class);
        ctxt.startActivity(i);
	}
	
	/**
	 * The register extra makes AccountActivity open on its second tab, but only on the wvPrefix
	 * build.
	 */
	public static void showRegisterScreen(Activity ctxt) {
        Intent i = new Intent(ctxt, AccountActivity.class);
        i.putExtra("register", true);
        ctxt.startActivity(i);
	}
	
	/**
	 * Tracks the page under the current build's path, so pageViewRoot becomes /wvandroid/home.
	 */
	public static void trackPageView(Context context, String page) {
		ConcertVaultApplication.getInstance().tracker.trackPageView(prefix + page);
	}
}

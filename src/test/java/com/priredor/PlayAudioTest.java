/*
 * Plays concert tracks, playlists and live sessions through `AudioService` and the player screen.
 * It checks titles, the ongoing notification, art and permalinks, track bounds, the Wi-Fi lock and
 * timer threads. Before a tap that plays a track, `streamLength` is called with that track's ID
 * and a length in milliseconds. `playPlaylist` signs in a member, makes the membership active,
 * creates the service and taps a playlist row. `playing` also waits until the description has
 * loaded. `AudioService` keeps its state in static fields that the tests read and set directly.
 * `answers` runs steps that start the service and fails them if they hold the main thread for ten
 * seconds.
 */
package com.priredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.priredor.api.Concert;
import com.priredor.api.LiveSession;
import com.priredor.api.Playlist;
import com.priredor.daytrotter.MainActivity;
import com.priredor.util.Util;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class PlayAudioTest extends AppHost {
	@Test
	public void aConcertTrackPlaysInThePlayer() {
		// `ASSERT` makes any media call made in the wrong player state fail the test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		backend.activateMembership("otis.reed@example.com");
		App.saveLoginInformation(app, "otis.reed@example.com", "tapehiss22");
		// Only the login is saved, and `signIn` is not called. The wait shows that starting
		// `MainActivity` alone brings the status to active and creates the `AudioService`
		// instance.
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		waitFor(() -> App.sDaytrotterMemberStatus == App.DAYTROTTER_ACTIVE && AudioService.getInstance() != null);

		PlaylistActivity concert = Robolectric.buildActivity(PlaylistActivity.class,
				new Intent(app, PlaylistActivity.class).putExtra("concertID", "1001").putExtra("concertName", "Amber Lanterns")).setup().get();
		waitFor(() -> concert.getListAdapter() != null);
		streamLength("10011", 214000);
		shadowOf(concert.getListView()).performItemClick(0);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(concert).getNextStartedActivity()).setup().get();
		AudioService service = AudioService.getInstance();
		// Waits for both playback and the concert info text, because the info arrives after
		// playback has started.
		waitFor(() -> service.isPlaying() && text(player, R.id.info).startsWith("Amber Lanterns stopped in"));

		assertEquals("Paper Boats", text(player, R.id.title));
		assertEquals("Amber Lanterns - March 14, 2011", text(player, R.id.subtitle));
		// In this site's art URL the image path uses size 320. The `/wvandroid/` site uses 569, as
		// `linksFollowThePlayerTypeAndSite` shows.
		assertEquals("http://images.larkspur-archive.example/concerts/320/5001-101.jpg", AudioService.getArtURL());
		assertEquals("0:00", text(player, R.id.progress_completed));
		Notification ongoing = shadowOf(notifications()).getNotification(0);
		assertEquals("Paper Boats", ongoing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// While playing, there is one notification marked ongoing. Pausing removes it, which is
		// why the count drops to 0 below.
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		player.findViewById(R.id.play_pause).performClick();
		assertFalse(service.isPlaying());
		assertEquals(0, shadowOf(notifications()).size());
		player.findViewById(R.id.play_pause).performClick();
		assertTrue(service.isPlaying());

		// The next track needs its own length registered before it can be prepared.
		streamLength("10012", 187000);
		player.findViewById(R.id.next_track).performClick();
		waitFor(() -> playing(service));
		assertEquals("Lantern Song", text(player, R.id.title));

		// A video stops the audio; play then starts the track again.
		AudioService.stopPlayback();
		player.findViewById(R.id.play_pause).performClick();
		waitFor(() -> playing(service));
		assertEquals("Lantern Song", text(player, R.id.title));
	}

	/** No service running yet: the tap starts it, and the started service plays the track. */
	@Test
	public void aTapStartsTheServiceThatPlaysTheTrack() {
		backend.activateMembership("otis.reed@example.com");
		App.saveLoginInformation(app, "otis.reed@example.com", "tapehiss22");
		App.signIn(app);
		PlaylistActivity concert = Robolectric.buildActivity(PlaylistActivity.class,
				new Intent(app, PlaylistActivity.class).putExtra("concertID", "1001").putExtra("concertName", "Amber Lanterns")).setup().get();
		waitFor(() -> concert.getListAdapter() != null);
		streamLength("10011", 214000);
		// No service exists yet, so the tap itself starts it. `answers` fails the test if that tap
		// holds the main thread for ten seconds.
		answers(() -> shadowOf(concert.getListView()).performItemClick(0));
		waitFor(() -> AudioService.getInstance() != null && playing(AudioService.getInstance()));
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(concert).getNextStartedActivity()).setup().get();
		assertEquals("Paper Boats", text(player, R.id.title));
	}

	/** A playlist's ends: next past the last track and previous at the first keep the index. */
	@Test
	public void nextAndPreviousStopAtTheListsEnds() throws Exception {
		// Starts at position 3, the last track. Two `nextTrack` calls leave the index at 3 and the
		// title unchanged, and no notification remains.
		AudioService service = playPlaylist("702", "Winter Harmonies", 3);
		assertEquals("Hollow Tree", AudioService.getTitle());
		assertEquals("The Quiet Orchard - Winter Harmonies", AudioService.getSubTitle());
		assertEquals("Brightmill Studio  (Rock Island, IL)", AudioService.getLocation());

		service.nextTrack();
		service.nextTrack();
		assertEquals(3, (int) AudioService.sCurrentTrack);
		assertEquals("Hollow Tree", AudioService.getTitle());
		assertEquals(0, shadowOf(notifications()).size());

		// From index 3, `prevTrack` moves to 2 ("Lake Effect") and plays it. At index 0,
		// `prevTrack` leaves the index at 0.
		service.prevTrack();
		waitFor(() -> playing(service));
		assertEquals("Lake Effect", AudioService.getTitle());
		AudioService.sCurrentTrack = 0;
		service.prevTrack();
		assertEquals(0, (int) AudioService.sCurrentTrack);

		// Played on through two tracks to the end: the Wi-Fi lock is let go.
		AudioService.sCurrentTrack = 2;
		// From index 2, the first `nextTrack` plays track 3. The second one runs past the end. The
		// lock is a static field read by reflection with `setAccessible`.
		service.nextTrack();
		waitFor(() -> playing(service));
		service.nextTrack();
		Field lock = AudioService.class.getDeclaredField("sWifiLock");
		lock.setAccessible(true);
		assertFalse(((WifiManager.WifiLock) lock.get(null)).isHeld());
	}

	/** Membership status 3 (expired) without the billing side's activation: the gate stops playback. */
	@Test
	public void theGateStopsPlaybackWithoutAnActiveMembership() {
		// The user is signed in but the membership is never activated. The service is created
		// first, so the refusal comes from the membership check rather than a missing service, and
		// `neverStarted()` confirms nothing played.
		App.saveLoginInformation(app, "otis.reed@example.com", "tapehiss22");
		App.signIn(app);
		Robolectric.buildService(AudioService.class).create();
		PlaylistActivity concert = Robolectric.buildActivity(PlaylistActivity.class,
				new Intent(app, PlaylistActivity.class).putExtra("concertID", "1001").putExtra("concertName", "Amber Lanterns")).setup().get();
		waitFor(() -> concert.getListAdapter() != null);
		shadowOf(concert.getListView()).performItemClick(0);

		assertEquals("Membership Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(concert).getNextStartedActivity());
		assertTrue(AudioService.getInstance().neverStarted());
	}

	/** The share dialog sends the shortened permalink; a failing shortener leaves the long link. */
	@Test
	public void sharingUsesTheShortenedPermalink() throws Exception {
		playPlaylist("701", "Porch Light Sessions", 0);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		// Registers one chat app for text/plain `ACTION_SEND`, so the share dialog lists one
		// target, and `clickOnItem(0)` picks it.
		ResolveInfo chat = new ResolveInfo();
		chat.activityInfo = new ActivityInfo();
		chat.activityInfo.name = "ShareActivity";
		chat.activityInfo.packageName = "com.example.chat";
		chat.activityInfo.applicationInfo = new ApplicationInfo();
		chat.activityInfo.applicationInfo.packageName = "com.example.chat";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);

		player.findViewById(R.id.share).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Share Playlist", shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(0);
		String shared = shadowOf(player).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// The shared text is the playlist name, a fixed handle and the permalink stored in
		// `sPermalinkUrl`. That permalink points at the backend's `/s/` path, so it is the
		// shortened link.
		assertEquals("Listening to Porch Light Sessions @brightmill " + AudioService.sPermalinkUrl, shared);
		assertTrue(AudioService.sPermalinkUrl.startsWith(backend.url("/s/")));

		Util.SHORTENER_URL = backend.url("/no-shortener");
		String link = AudioService.getPermalink();
		// With the shortener failing, the long concert permalink is returned: a hash route ending
		// in the concert's image ID `/5001-101`.
		assertTrue(link, link.startsWith("http://www.brightmill.example/#!/concert/") && link.endsWith("/5001-101"));
	}

	/** Art URLs and permalinks per player type and site; a live session's progress is always 100. */
	@Test
	public void linksFollowThePlayerTypeAndSite() throws Exception {
		AudioService service = playPlaylist("711", "Amber Lanterns Picks", 0);
		// Set before each permalink is read, and set again after `pointAt` below, so the long
		// links are the ones compared.
		Util.SHORTENER_URL = backend.url("/no-shortener");
		assertEquals("http://images.larkspur-archive.example/concerts/320/5001-101.jpg", AudioService.getArtURL());
		Concert concert = ConcertVaultApplication.getInstance().getApi().getConcertInformation("1004");
		// Switching the current concert to 1004 moves the art to image `5003-103`. On this site,
		// the permalink is a session page named after that image ID.
		AudioService.setConcert(concert);
		assertEquals("http://images.larkspur-archive.example/concerts/320/5003-103.jpg", AudioService.getArtURL());
		assertEquals("http://www.brightmill.example/dt/session/5003-103.html", AudioService.getPermalink());

		pointAt("/wvandroid/");
		Util.SHORTENER_URL = backend.url("/no-shortener");
		// After `pointAt("/wvandroid/")`, the art uses size 569. The concert permalink becomes the
		// other site's host followed by the concert's `SEOURLName`.
		assertEquals("http://images.larkspur-archive.example/concerts/569/5003-103.jpg", AudioService.getArtURL());
		assertEquals("http://www.larkspur-archive.example" + concert.SEOURLName, AudioService.getPermalink());
		Playlist playlist = new Playlist();
		playlist.mPlaylistID = "711";
		playlist.mSEOURLName = "amber-lanterns-picks";
		AudioService.setPlaylist(playlist);
		assertEquals("http://images.larkspur-archive.example/concerts/569/5001-101.jpg", AudioService.getArtURL());
		// A playlist's permalink is built from its SEO name and ID, as in
		// `playlists/<name>/playlist-<id>.html`.
		assertEquals("http://www.larkspur-archive.example/playlists/amber-lanterns-picks/playlist-711.html", AudioService.getPermalink());

		pointAt("/dtandroid/");
		LiveSession live = new LiveSession();
		live.mStreamURL = "rtsp://live.brightmill.example/sessions/41";
		AudioService.setLiveSession(live);
		// Once a live session is set, progress is always 100 and the art URL is empty.
		assertEquals(100d, service.getPercentage(), 0);
		assertEquals("", AudioService.getArtURL());
		// 65000 ms is 1 min 5 s, giving "1:05". 3665000 ms is 1 h 1 min 5 s, giving "1:01:05". The
		// hour appears only when it is nonzero, and the minutes are padded to two digits after it.
		assertEquals("1:05", Util.getElapsedTimeHoursMinutesSecondsString(65000));
		assertEquals("1:01:05", Util.getElapsedTimeHoursMinutesSecondsString(3665000));
	}

	/** The progress timer runs only while the player is in front. */
	@Test
	public void theProgressTimerStopsWhileThePlayerIsAway() {
		playPlaylist("701", "Porch Light Sessions", 0);
		// Collects the threads that appear after `setup()` and after a pause and resume, minus
		// those that existed before. The two "Timer-" threads show that each resume starts a new
		// timer, and the final wait shows that each pause lets its timer end.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();
		Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
		player.pause().resume();
		timers.addAll(Thread.getAllStackTraces().keySet());
		player.pause();
		timers.removeAll(before);
		timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
		assertEquals(2, timers.size());
		waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
	}

	/** Runs a step on the main thread; as the device reports an app not responding, fails if the step holds that thread for ten seconds. */
	@SuppressWarnings("removal")
	public static void answers(Runnable step) {
		// The watcher sleeps 10000 ms and then stops the calling thread. That throws `ThreadDeath`
		// into `step`, which is turned into an `AssertionError`. The interrupt in `finally` wakes
		// the watcher from its sleep, so it exits without stopping anything. As a daemon, it never
		// keeps the test JVM alive.
		Thread main = Thread.currentThread();
		Thread watch = new Thread(() -> {
			try {
				Thread.sleep(10000);
				main.stop();
			} catch (InterruptedException done) {
			}
		});
		watch.setDaemon(true);
		watch.start();
		try {
			step.run();
		} catch (ThreadDeath hung) {
			throw new AssertionError("the main thread hangs");
		} finally {
			watch.interrupt();
		}
	}

	/** As DaytrotterPlaylistsActivity hands a playlist on: signed in with an active membership, a tap plays it. */
	private AudioService playPlaylist(String id, String name, int position) {
		// Makes the membership active before `signIn`, so the status read during sign-in is
		// already active. The assertion below checks this.
		backend.activateMembership("june.moss@example.com");
		App.saveLoginInformation(app, "june.moss@example.com", "porchlight1");
		App.signIn(app);
		assertEquals(App.DAYTROTTER_ACTIVE, App.sDaytrotterMemberStatus);
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		Playlist playlist = new Playlist();
		playlist.mPlaylistID = id;
		playlist.mName = name;
		com.priredor.daytrotter.DaytrotterPlaylistActivity.sPlaylist = playlist;
		com.priredor.daytrotter.DaytrotterPlaylistActivity screen = Robolectric.buildActivity(com.priredor.daytrotter.DaytrotterPlaylistActivity.class).setup().get();
		waitFor(() -> screen.getListAdapter() != null);
		// Registers a 200000 ms length for every track in the list, so next and previous can
		// prepare any row, not only the one tapped.
		for (int i = 0; i < screen.getListAdapter().getCount(); i++)
			streamLength(((com.priredor.api.Track) screen.getListAdapter().getItem(i)).trackID, 200000);
		shadowOf(screen.getListView()).performItemClick(position);
		// Also waits for `sPermalinkUrl`, which callers read right after this returns.
		waitFor(() -> playing(service) && AudioService.sPermalinkUrl != null);
		return service;
	}

	/** Playing, with the track's description loaded. */
	private static boolean playing(AudioService service) {
		// "Loading description..." is the text the service shows before the description arrives.
		// While it is shown, the title and subtitle checks could run before the track's details
		// are complete.
		return service.isPlaying() && !AudioService.getDescription().equals("Loading description...");
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static String text(PlayerActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}
}

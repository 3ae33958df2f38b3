/*
 * Drives the browsing screens the way a user reaches them. Each test opens the home list, or a
 * screen built from the intent the app itself starts, waits for the asynchronously filled adapter
 * to reach a given row count, and reads the texts each row shows. SearchDialog records which
 * component asked for the device's search dialog. HeldParserFactory can pause a background parse
 * until the test lets it go, which makes the order of fetch and list set-up observable. Both keep
 * static state across tests: sRequestedBy is cleared before each check, and the two latches are
 * single-use, so only one test in a run can hold a parse.
 */
package com.priredor.daytrotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.VideoView;

import com.priredor.App;
import com.priredor.AppHost;
import com.priredor.ArtistActivity;
import com.priredor.ArtistSearchActivity;
import com.priredor.ArtistsActivity;
import com.priredor.AudioService;
import com.priredor.DeviceSaxParserFactory;
import com.priredor.PlaylistActivity;
import com.priredor.TwoConcertViewerActivity;
import com.priredor.VideoPlayerActivity;
import com.priredor.api.Concert;
import com.priredor.api.Track;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Jobs 2-7 and 9: the browsing screens, each opened from the intent its caller builds; then the
 * rules they rest on.
 */
@Config(shadows = BrowseJobsTest.SearchDialog.class)
public class BrowseJobsTest extends AppHost {
	/** The device's search dialog: it notes which screen asked for it; the test types the query. */
	@Implements(SearchManager.class)
	public static class SearchDialog extends ShadowSearchManager {
		/**
		 * Static so the test can read it after the framework has called the shadow; it keeps its
		 * value between tests.
		 */
		static ComponentName sRequestedBy;

		@Implementation
		protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity, Bundle appSearchData, boolean globalSearch) {
			sRequestedBy = launchActivity;
		}
	}

	/** The device's parser, which holds a parse off the main thread until the test releases it. */
	public static class HeldParserFactory extends DeviceSaxParserFactory {
		/**
		 * Both latches count from one and cannot be reset. sRelease lets held parses go once it is
		 * counted down, and sParsed is counted down when a held parse returns.
		 */
		static final CountDownLatch sRelease = new CountDownLatch(1);
		static final CountDownLatch sParsed = new CountDownLatch(1);

		@Override
		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			// Wraps the device parser; every call except getXMLReader passes straight through to
			// it.
			SAXParser parser = super.newSAXParser();
			return new SAXParser() {
				@Override
				public XMLReader getXMLReader() throws SAXException {
					XMLReader reader = parser.getXMLReader();
					// A dynamic proxy over the real XMLReader, so only parse needs special
					// handling and every other method is forwarded by reflection.
					return (XMLReader) Proxy.newProxyInstance(XMLReader.class.getClassLoader(), new Class<?>[] {XMLReader.class}, (proxy, method, args) -> {
						// Only parse calls made off the main looper's thread are held, so a parse
						// on the main thread is never blocked by the latch.
						boolean held = method.getName().equals("parse") && Looper.getMainLooper().getThread() != Thread.currentThread();
						if (held)
							sRelease.await();
						try {
							return method.invoke(reader, args);
						} finally {
							// The finally block counts sParsed down even when the parse throws, so
							// the waiting test does not sit out its whole timeout.
							if (held)
								sParsed.countDown();
						}
					});
				}

				@Override
				public Parser getParser() throws SAXException {
					return parser.getParser();
				}

				@Override
				public boolean isNamespaceAware() {
					return parser.isNamespaceAware();
				}

				@Override
				public boolean isValidating() {
					return parser.isValidating();
				}

				@Override
				public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
					parser.setProperty(name, value);
				}

				@Override
				public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
					return parser.getProperty(name);
				}
			};
		}
	}

	/**
	 * Returns only once App.sVideosHandler is non-null, which these tests treat as the home screen
	 * being ready for taps.
	 */
	private MainActivity home() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		waitFor(() -> App.sVideosHandler != null);
		return home;
	}

	/** Taps a row and opens the screen the tap started, from the intent the app built. */
	private <T extends Activity> T tap(ListActivity screen, int position, Class<T> next) {
		// performItemClick runs the row's click listener; the started intent's class is checked
		// before the next screen is built from it, so a wrong target fails here and not later.
		shadowOf(screen.getListView()).performItemClick(position);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	/**
	 * Polls until the adapter exists and holds exactly the given number of rows; a list that
	 * settles at another count never satisfies it, so waitFor's own limit ends the test.
	 */
	private void loaded(ListActivity screen, int rows) {
		waitFor(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == rows);
	}

	/** The artist screen as the artist list opens it: Amber Lanterns' concerts 1002 and 1001. */
	private ArtistActivity amberLanterns() {
		// Uses the same two extras the artist list puts in its intent.
		ArtistActivity artist = Robolectric.buildActivity(ArtistActivity.class, new Intent(app, ArtistActivity.class)
				.putExtra("artistName", "Amber Lanterns").putExtra("artistID", "101")).setup().get();
		loaded(artist, 2);
		return artist;
	}

	/** The texts a row shows, top to bottom. */
	static List<String> row(ListActivity screen, int position) {
		List<String> texts = new ArrayList<String>();
		// Builds a fresh row view, with nothing to recycle, and gathers its texts depth-first, so
		// a row of name, date and venue reads in layout order.
		collect(screen.getListAdapter().getView(position, null, screen.getListView()), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		// The instanceof test in the loop condition lets a view that is not a group fall through
		// with no children visited.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			collect(((ViewGroup) view).getChildAt(i), texts);
	}

	@Test
	public void recentSessionsListConcertsWithArtistVenueDateAndArt() {
		// Home row 0 opens ArtistActivity with the six recent concerts.
		ArtistActivity recent = tap(home(), 0, ArtistActivity.class);
		loaded(recent, 6);
		assertEquals(Arrays.asList("2 Sisters Rowing", "March 3, 2012", "Brightmill Studio"), row(recent, 0));
		// fullImageURL is checked on the Concert item itself, apart from what the row shows.
		assertEquals("http://images.vault-media.example/artists/large/2-sisters-rowing.jpg", ((Concert) recent.getListAdapter().getItem(0)).fullImageURL());
		// Row 5 is the sixth and last concert; the extras carry its ID and its name.
		TwoConcertViewerActivity concert = tap(recent, 5, TwoConcertViewerActivity.class);
		assertEquals("1007", concert.getIntent().getStringExtra("concertID"));
		assertEquals("Marigold Static", concert.getIntent().getStringExtra("concertName"));
	}

	@Test
	public void mostPlayedListsConcertsByPlays() throws Exception {
		MainActivity home = home();
		// The fetch runs at once and the parse is held, so the list is set before any concert is read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// SAXParserFactory.newInstance reads this system property, so only factories created while
		// it is set are HeldParserFactory.
		System.setProperty(SAXParserFactory.class.getName(), HeldParserFactory.class.getName());
		ArtistActivity mostPlayed = tap(home, 6, ArtistActivity.class);
		// The device factory is put back right after the tap, so parsers made later in this or any
		// other test are not held.
		System.setProperty(SAXParserFactory.class.getName(), DeviceSaxParserFactory.class.getName());
		// The screen is up with an empty list while the parse waits on sRelease.
		assertEquals(0, mostPlayed.getListView().getCount());
		HeldParserFactory.sRelease.countDown();
		// Waits up to twenty seconds for the held parse to finish, then idles the main looper so
		// anything it posted back is applied before the count is read.
		assertTrue(HeldParserFactory.sParsed.await(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, mostPlayed.getListView().getCount());
		loaded(mostPlayed, 8);
		assertEquals(Arrays.asList("Amber Lanterns", "March 14, 2011", "Brightmill Studio"), row(mostPlayed, 0));
		assertEquals("Cold Harbor Choir", row(mostPlayed, 7).get(0));
		// Row 1 of the most played list is concert 1007.
		assertEquals("1007", tap(mostPlayed, 1, TwoConcertViewerActivity.class).getIntent().getStringExtra("concertID"));
	}

	@Test
	public void browseArtistsIndexesThemAndOpensAnArtistsConcerts() {
		ArtistsActivity artists = tap(home(), 5, ArtistsActivity.class);
		loaded(artists, 10);
		// Row 0 is the single '#' entry, so the first A artist is row 1.
		assertEquals(Arrays.asList("Amber Lanterns"), row(artists, 1));
		SectionIndexer index = (SectionIndexer) artists.getListAdapter();
		// The sections are only the initials present, in order, with '#' ahead of the letters.
		assertEquals(Arrays.asList("#", "A", "B", "C", "D", "J", "M", "T", "W"), Arrays.asList(index.getSections()));
		ArtistActivity artist = tap(artists, 1, ArtistActivity.class);
		assertEquals("101", artist.getIntent().getStringExtra("artistID"));
		assertEquals("Amber Lanterns", artist.getIntent().getStringExtra("artistName"));
		loaded(artist, 2);
		// The artist's concerts come as 1002 first and then 1001 in item 1.
		assertEquals(Arrays.asList("Amber Lanterns", "January 20, 2012", "The Grain Exchange"), row(artist, 0));
		assertEquals("1001", ((Concert) artist.getListAdapter().getItem(1)).concertID);
	}

	@Test
	public void concertListsItsTracksAndAddsTheVideoTab() {
		TwoConcertViewerActivity concert = tap(amberLanterns(), 1, TwoConcertViewerActivity.class);
		assertEquals("1001", concert.getIntent().getStringExtra("concertID"));
		// Tab activities are looked up by tag in the LocalActivityManager; "Audio" exists from the
		// start.
		PlaylistActivity audio = (PlaylistActivity) concert.getLocalActivityManager().getActivity("Audio");
		loaded(audio, 4);
		// The second tab appears only after the concert's companion video is found, so the tab
		// count is polled.
		waitFor(() -> concert.getTabWidget().getTabCount() == 2);
		assertEquals(Arrays.asList("1. Paper Boats"), row(audio, 0));
		assertEquals(Arrays.asList("4. Northbound"), row(audio, 3));
		// Selecting tab 1 is what makes TabHost start the "Video" activity, so it must come before
		// the lookup.
		concert.getTabHost().setCurrentTab(1);
		PlaylistActivity video = (PlaylistActivity) concert.getLocalActivityManager().getActivity("Video");
		// The video tab carries the companion concert's own ID, 1501, not the audio concert's
		// 1001.
		assertEquals("1501", video.getIntent().getStringExtra("concertID"));
		loaded(video, 2);
		assertEquals(Arrays.asList("2. Tidewater"), row(video, 1));
	}

	@Test
	public void concertVideosPlayTheStreamWithControls() {
		// Home row 2 opens an artist list of three artists.
		ArtistsActivity artists = tap(home(), 2, ArtistsActivity.class);
		loaded(artists, 3);
		ArtistActivity artist = tap(artists, 2, ArtistActivity.class);
		assertEquals("106", artist.getIntent().getStringExtra("artistID"));
		// The artist screen opened from this list has videoOnly set and then lists a single
		// concert.
		assertTrue(artist.getIntent().getBooleanExtra("videoOnly", false));
		loaded(artist, 1);
		PlaylistActivity videos = tap(artist, 0, PlaylistActivity.class);
		assertEquals("1503", videos.getIntent().getStringExtra("concertID"));
		loaded(videos, 2);
		assertEquals(Arrays.asList("2. Afterglow"), row(videos, 1));

		// The login is saved, membership is activated on the backend, and only then does signIn
		// run, so the session belongs to a member account.
		App.saveLoginInformation(app, "june.moss@example.com", "porchlight1");
		backend.activateMembership("june.moss@example.com");
		App.signIn(app);
		VideoPlayerActivity player = tap(videos, 1, VideoPlayerActivity.class);
		// The player reads its track list and position from static fields; row 1 maps to media
		// service ID 900302.
		assertEquals("900302", VideoPlayerActivity.sTracks.get(VideoPlayerActivity.sCurrentTrack).mediaServiceID);
		VideoView video = player.findViewById(R.id.video);
		waitFor(() -> shadowOf(video).getVideoURIString() != null);
		// The stream URL is built on the '/dtandroid' path from that media service ID.
		assertEquals(backend.url("/dtandroid/stream/video/900302?Encoding=1"), shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		// The button pauses playback; a touch released on the video then hides the control bar.
		player.findViewById(R.id.button).performClick();
		assertFalse(video.isPlaying());
		long now = SystemClock.uptimeMillis();
		// Giving the same uptime as down time and event time makes a single, instantaneous touch.
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.GONE, player.findViewById(R.id.controls).getVisibility());
	}

	@Test
	public void artistSearchFromHomeMatchesAnyCase() throws Exception {
		MainActivity home = home();
		// Cleared first, because the static keeps whatever an earlier test left in it.
		SearchDialog.sRequestedBy = null;
		// Home row 4 starts no activity; it only calls startSearch, which the shadow records.
		shadowOf(home.getListView()).performItemClick(4);
		assertEquals(home.getComponentName(), SearchDialog.sRequestedBy);
		// The dialog launches the app's searchable screen with what was typed.
		String searchable = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getString("android.app.default_searchable");
		// The mixed-case query "aR" checks that matching ignores case; it gives four results.
		Intent search = new Intent(Intent.ACTION_SEARCH).setClassName(app, searchable).putExtra(SearchManager.QUERY, "aR");
		ArtistSearchActivity results = Robolectric.buildActivity(ArtistSearchActivity.class, search).setup().get();
		loaded(results, 4);
		assertEquals(Arrays.asList("Arlo & the Tinsmiths"), row(results, 0));
		assertEquals(Arrays.asList("The Quiet Orchard"), row(results, 3));
		ArtistActivity artist = tap(results, 1, ArtistActivity.class);
		assertEquals("104", artist.getIntent().getStringExtra("artistID"));
		assertEquals("Cold Harbor Choir", artist.getIntent().getStringExtra("artistName"));
	}

	@Test
	public void radioListsTheStationsTracks() {
		// Home row 7 opens the radio playlist with ID 5.
		PlaylistActivity radio = tap(home(), 7, PlaylistActivity.class);
		assertEquals("5", radio.getIntent().getStringExtra("playlistID"));
		loaded(radio, 10);
		assertEquals(Arrays.asList("1. Paper Boats", "Amber Lanterns"), row(radio, 0));
		assertEquals(Arrays.asList("10. Juniper", "Juniper Vale"), row(radio, 9));
	}

	@Test
	public void oldStyleRadioListsAndPlaysTheStationsTracks() {
		// Built directly with the extras for the old-style radio rather than from a tap.
		PlaylistActivity radio = Robolectric.buildActivity(PlaylistActivity.class, new Intent(app, PlaylistActivity.class)
				.putExtra("oldRadioPlaylist", true).putExtra("playlistName", "Daytrotter Radio").putExtra("playlistID", "5")).setup().get();
		loaded(radio, 10);
		assertEquals(Arrays.asList("10. Juniper", "Juniper Vale"), row(radio, 9));
		App.saveLoginInformation(app, "june.moss@example.com", "porchlight1");
		backend.activateMembership("june.moss@example.com");
		App.signIn(app);
		// The service is created before the tap, so the tap hands its track to a running
		// AudioService.
		Robolectric.buildService(AudioService.class).create();
		// The stream length for the tapped track's ID is set before the tap requests that stream.
		streamLength(((Track) radio.getListAdapter().getItem(9)).trackID, 200000);
		shadowOf(radio.getListView()).performItemClick(9);
		assertEquals("Juniper", AudioService.sTracks.get(AudioService.sCurrentTrack).trackName);
	}

	@Test
	public void videoPlayerStepsToTheNextVideoAndSurvivesASecondReturn() throws Exception {
		App.saveLoginInformation(app, "june.moss@example.com", "porchlight1");
		backend.activateMembership("june.moss@example.com");
		App.signIn(app);
		PlaylistActivity videos = Robolectric.buildActivity(PlaylistActivity.class, new Intent(app, PlaylistActivity.class)
				.putExtra("concertID", "1503").putExtra("concertName", "Marigold Static").putExtra("videoConcert", true)).setup().get();
		loaded(videos, 2);
		shadowOf(videos.getListView()).performItemClick(0);
		// The controller is kept so the test can pause and resume the same player later.
		ActivityController<VideoPlayerActivity> playerOn = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(videos).getNextStartedActivity()).setup();
		VideoPlayerActivity player = playerOn.get();
		VideoView video = player.findViewById(R.id.video);
		waitFor(() -> backend.url("/dtandroid/stream/video/900301?Encoding=1").equals(shadowOf(video).getVideoURIString()));
		// mTimer is private, so reflection reads the progress poller to compare it across tracks.
		Field timer = VideoPlayerActivity.class.getDeclaredField("mTimer");
		timer.setAccessible(true);
		Timer first = (Timer) timer.get(player);

		// nextTrack moves to the second video, and the poll waits until the view's URI has changed
		// to it.
		player.nextTrack();
		waitFor(() -> backend.url("/dtandroid/stream/video/900302?Encoding=1").equals(shadowOf(video).getVideoURIString()));
		// The first video's progress poller is cancelled when the next one's replaces it.
		assertNotSame(first, timer.get(player));
		// java.util.Timer throws IllegalStateException from schedule once it is cancelled, which
		// is what this assertion relies on.
		assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));

		// Leaving and returning twice: the screen is kept on only while the player shows.
		playerOn.pause();
		// The latest wake lock is checked after each step, so the lock taken on resume must be the
		// same one the second pause releases.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		playerOn.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		playerOn.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void indexSectionsStartAtTheRunningTotalsOfTheLettersBefore() {
		MainActivity home = home();
		ArtistsActivity all = tap(home, 5, ArtistsActivity.class);
		loaded(all, 10);
		SectionIndexer index = (SectionIndexer) all.getListAdapter();
		// Each start is the running total of the rows before it: '#' has 1 row, A has 2, and each
		// later letter 1, giving 0, 1, 3 and then one more per section up to 9.
		int[] starts = {0, 1, 3, 4, 5, 6, 7, 8, 9};
		for (int section = 0; section < starts.length; section++)
			assertEquals(starts[section], index.getPositionForSection(section));
		// Section 2 is B, which starts at row 3.
		assertEquals("Birch Hollow", row(all, index.getPositionForSection(2)).get(0));

		ArtistsActivity videoArtists = tap(home, 2, ArtistsActivity.class);
		loaded(videoArtists, 3);
		index = (SectionIndexer) videoArtists.getListAdapter();
		// The video list has only A, B and M, with one artist each, so M starts at row 2.
		assertEquals(Arrays.asList("A", "B", "M"), Arrays.asList(index.getSections()));
		assertEquals(2, index.getPositionForSection(2));
		assertEquals("Marigold Static", row(videoArtists, 2).get(0));
	}

	@Test
	public void concertWithoutCompanionKeepsOnlyTheAudioTab() {
		TwoConcertViewerActivity concert = tap(amberLanterns(), 0, TwoConcertViewerActivity.class);
		assertEquals("1002", concert.getIntent().getStringExtra("concertID"));
		// AsyncTasks run one after another: once this one is done, the concert's fetch has answered.
		AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute();
		waitFor(() -> after.getStatus() == AsyncTask.Status.FINISHED);
		// With the fetch answered and no companion found, only the Audio tab remains.
		assertEquals(1, concert.getTabWidget().getTabCount());
		PlaylistActivity audio = (PlaylistActivity) concert.getLocalActivityManager().getActivity("Audio");
		assertEquals(Arrays.asList("3. Keeping Time"), row(audio, 2));
	}

	@Test
	public void searchWaitsForTheArtistsAndShowsADisabledNoResultsRow() {
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app, ArtistSearchActivity.class).putExtra(SearchManager.QUERY, "zz");
		ArtistSearchActivity results = Robolectric.buildActivity(ArtistSearchActivity.class, search).setup().get();
		// The search screen shows its loading dialog while the artist list is still missing.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Loading Artists...", shadowOf(loading).getTitle());
		assertTrue(loading.isShowing());
		// Starting MainActivity loads the artist list; the search screen then drops its dialog and
		// filters.
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		loaded(results, 1);
		assertFalse(loading.isShowing());
		assertEquals(Arrays.asList("No Results"), row(results, 0));
		// The "No Results" row is disabled so it cannot be tapped.
		assertFalse(results.getListAdapter().isEnabled(0));

		// Opened without a query, the screen asks for the search dialog.
		SearchDialog.sRequestedBy = null;
		// Built with neither ACTION_SEARCH nor a query.
		ArtistSearchActivity plain = Robolectric.buildActivity(ArtistSearchActivity.class, new Intent(app, ArtistSearchActivity.class)).setup().get();
		assertEquals(plain.getComponentName(), SearchDialog.sRequestedBy);
	}

	@Test
	public void searchWhoseArtistFetchFailsSaysSo() {
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app, ArtistSearchActivity.class).putExtra(SearchManager.QUERY, "ar");
		Robolectric.buildActivity(ArtistSearchActivity.class, search).setup();
		// The home's load announces the list while the network drops before the search's own fetch.
		backend.stop();
		// The broadcast is sent by hand with the action the home load uses, because the backend is
		// already down.
		app.sendBroadcast(new Intent("com.priredor.daytrotter.ARTISTS_LOADED"));
		// The failed fetch shows up only as a toast with the api_error string, so the test polls
		// for it.
		waitFor(() -> app.getString(R.string.api_error).equals(ShadowToast.getTextOfLatestToast()));
	}
}

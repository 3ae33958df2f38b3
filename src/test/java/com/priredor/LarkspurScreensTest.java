/*
 * Exercises the "/wvandroid/" variant's browsing screens against the test backend. These cover
 * featured concerts, channels and radio stations, genre and collection browsing, playlists,
 * favourites added from the player, video playback for an active member, and the playlist
 * browser's pause and return. Each step opens a screen with the intent the previous screen
 * started, taken off the queue by next(). open() waits until the list holds exactly the expected
 * number of rows. Row contents are read by building each row view through the adapter.
 */
package com.priredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.priredor.api.Concert;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens of the Larkspur (/wvandroid/) variant, each opened by the intent its caller builds. */
public class LarkspurScreensTest extends AppHost {
	@Before
	public void larkspur() {
		// Every test here runs against the "/wvandroid/" site.
		pointAt("/wvandroid/");
	}

	private <T extends ListActivity> T open(Class<T> screen, Intent intent, int rows) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Lists load in the background, so the wait needs both an adapter and exactly that many
		// rows; a list that never reaches the count times out.
		waitFor(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == rows);
		return activity;
	}

	private static Intent next(Activity from, Class<?> expected) {
		// Pops the oldest activity intent the screen started and fails unless it targets the
		// expected class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static List<String> labels(ListActivity screen, int id) {
		List<String> shown = new ArrayList<String>();
		ListAdapter adapter = screen.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			shown.add(text(adapter.getView(i, null, screen.getListView()), id));
		return shown;
	}

	private void signIn(String email, String password) {
		// Saves the credentials, then signs in through App.
		App.saveLoginInformation(app, email, password);
		App.signIn(app);
	}

	@Test
	public void favoriteButtonAddsThePlayingConcertToMyFavorites() throws Exception {
		signIn("lena.park@example.com", "quietroom3");
		// Creating the service gives AudioService a running instance before its static track list
		// and concert are set.
		Robolectric.buildService(AudioService.class).create();
		// The concert is fetched through the API, so its tracks carry the server's ids.
		Concert concert = ConcertVaultApplication.getInstance().getApi().getConcertInformation("1004");
		AudioService.sTracks = concert.tracks;
		AudioService.sCurrentTrack = 0;
		AudioService.setConcert(concert);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();

		player.findViewById(R.id.favorite).performClick();
		// The favourite button asks for confirmation first; the positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Concert added to favorites.".equals(ShadowToast.getTextOfLatestToast()));

		Intent favorites = new Intent(app, ArtistActivity.class).putExtra("myFavorites", true);
		// The myFavorites extra makes ArtistActivity list the user's favourite concerts.
		assertEquals(List.of("Birch Hollow"), labels(open(ArtistActivity.class, favorites, 1), R.id.artist));

		// A playlist track's concert id is the "EventID-ArtistID" form.
		AudioService.sTracks = ConcertVaultApplication.getInstance().getApi().getTracksForPlaylist("701");
		AudioService.setPlaylist(new com.priredor.api.Playlist());
		// Counting toasts instead of matching text waits for this second add's own toast, whatever
		// its wording.
		int toasts = ShadowToast.shownToastCount();
		player.findViewById(R.id.favorite).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// The playlist's current track belongs to another concert, so the favourites now hold two
		// rows.
		assertEquals(List.of("Birch Hollow", "Amber Lanterns"), labels(open(ArtistActivity.class, favorites, 2), R.id.artist));
	}

	@Test
	public void featuredListsConcertsAndATapOpensTheConcertsTracks() {
		FeaturedActivity featured = open(FeaturedActivity.class, new Intent(app, FeaturedActivity.class), 5);
		// Row 0 shows the artist, the track count as "Tracks: 4", and the total length as minutes
		// and seconds.
		View first = featured.getListAdapter().getView(0, null, featured.getListView());
		assertEquals("Amber Lanterns", text(first, R.id.artist));
		assertEquals("Tracks: 4", text(first, R.id.tracks));
		assertEquals("14:07", text(first, R.id.time));

		// The tap sends the concert's id and name to PlaylistActivity, which then loads the
		// concert's four tracks.
		shadowOf(featured.getListView()).performItemClick(2);
		Intent tracks = next(featured, PlaylistActivity.class);
		assertEquals("1004", tracks.getStringExtra("concertID"));
		assertEquals("Birch Hollow", tracks.getStringExtra("concertName"));
		open(PlaylistActivity.class, tracks, 4);
	}

	@Test
	public void channelsListTheServersChannelsAndEachItsArticles() {
		ChannelsActivity channels = open(ChannelsActivity.class, new Intent(app, ChannelsActivity.class), 6);
		// Six channels in server order, "Video" included.
		assertEquals(List.of("All Features", "Essentials", "Folk", "Indie Rock", "Americana", "Video"), labels(channels, R.id.label));

		// Row 3 is "Indie Rock", with two articles; row 0, "All Features", has four.
		shadowOf(channels.getListView()).performItemClick(3);
		ChannelActivity indieRock = open(ChannelActivity.class, next(channels, ChannelActivity.class), 2);
		assertEquals(List.of("Marigold Static, Loud at Larkspur Hall", "Marigold Static: Road Mix"), labels(indieRock, R.id.title));

		shadowOf(channels.getListView()).performItemClick(0);
		open(ChannelActivity.class, next(channels, ChannelActivity.class), 4);
	}

	@Test
	public void anActiveMemberPlaysVideoAndTrackArticles() {
		// The backend marks this member active before the sign-in, so the sign-in reports an
		// active membership.
		backend.activateMembership("june.moss@example.com");
		signIn("june.moss@example.com", "porchlight1");
		Intent video = new Intent(app, ChannelActivity.class).putExtra("channelName", "Video").putExtra("channelID", "9");
		ChannelActivity channel = open(ChannelActivity.class, video, 3);
		// Each tap starts VideoPlayerActivity and sets its static track list and index; the
		// expected media ids follow the rows' order, not numeric order.
		for (int row = 0; row < 3; row++) {
			shadowOf(channel.getListView()).performItemClick(row);
			next(channel, VideoPlayerActivity.class);
			assertEquals(List.of("900101", "900301", "900201").get(row), VideoPlayerActivity.sTracks.get(VideoPlayerActivity.sCurrentTrack).mediaServiceID);
		}
	}

	@Test
	public void radioChannelsLeaveOutVideoAndOpenTheStationsTracks() {
		// The "radio" extra limits the list to the three music channels, leaving out "All
		// Features", "Essentials" and "Video".
		ChannelsActivity radio = open(ChannelsActivity.class, new Intent(app, ChannelsActivity.class).putExtra("radio", true), 3);
		assertEquals(List.of("Folk", "Indie Rock", "Americana"), labels(radio, R.id.label));

		shadowOf(radio.getListView()).performItemClick(1);
		Intent station = next(radio, PlaylistActivity.class);
		// The station opens as a radio playlist named after the channel, with playlist id "4", and
		// loads five tracks.
		assertTrue(station.getBooleanExtra("radioPlaylist", false));
		assertEquals("Indie Rock", station.getStringExtra("playlistName"));
		assertEquals("4", station.getStringExtra("playlistID"));
		open(PlaylistActivity.class, station, 5);
	}

	@Test
	public void browseByGenreListsItsArtistsAndCollectionsTheirConcerts() throws Exception {
		BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().get();
		// The artists tab was started during setup, so its activity can already be fetched here.
		ArtistsActivity artists = (ArtistsActivity) browse.getLocalActivityManager().getActivity(app.getString(R.string.artist));
		// The variant's home loads the artists before the browse screens are opened.
		App.sArtistsHandler = ConcertVaultApplication.getInstance().getApi().getArtists(artists);
		waitFor(() -> artists.getListAdapter() != null && artists.getListAdapter().getCount() == 10);

		// Selecting tab 1 makes the real TabHost start the genre tab through DeviceTabs, so its
		// activity can be fetched afterwards.
		browse.getTabHost().setCurrentTab(1);
		GenresActivity genres = (GenresActivity) browse.getLocalActivityManager().getActivity(app.getString(R.string.genre));
		waitFor(() -> genres.getListAdapter() != null && genres.getListAdapter().getCount() == 4);
		// Row 2 is Americana, genre id "3", whose three artists are listed by name.
		shadowOf(genres.getListView()).performItemClick(2);
		Intent americana = next(genres, ArtistsActivity.class);
		assertEquals("3", americana.getStringExtra("genreID"));
		ArtistsActivity genreArtists = open(ArtistsActivity.class, americana, 3);
		assertEquals(List.of("Arlo & the Tinsmiths", "Delta Fenwick", "The Quiet Orchard"), labels(genreArtists, android.R.id.text1));

		// Collections need no earlier screen; row 2 opens "Live at Larkspur Hall" with its three
		// concerts.
		CollectionsActivity collections = open(CollectionsActivity.class, new Intent(app, CollectionsActivity.class), 3);
		shadowOf(collections.getListView()).performItemClick(2);
		Intent larkspurHall = next(collections, ArtistActivity.class);
		assertEquals("Live at Larkspur Hall", larkspurHall.getStringExtra("collectionName"));
		ArtistActivity concerts = open(ArtistActivity.class, larkspurHall, 3);
		assertEquals(List.of("Birch Hollow", "Marigold Static", "Wren & Ivory"), labels(concerts, R.id.artist));
	}

	@Test
	public void playlistBrowserListsFeaturedAndMyPlaylistsWithTheirTracks() {
		PlaylistsActivity menu = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
		// Row 0 of the menu opens the featured playlists, of which there are two.
		shadowOf(menu.getListView()).performItemClick(0);
		PlaylistBrowserActivity featured = open(PlaylistBrowserActivity.class, next(menu, PlaylistBrowserActivity.class), 2);
		// Row 1 is playlist "702", "Winter Harmonies", with four tracks.
		shadowOf(featured.getListView()).performItemClick(1);
		Intent winter = next(featured, PlaylistActivity.class);
		assertEquals("702", winter.getStringExtra("playlistID"));
		assertEquals("Winter Harmonies", winter.getStringExtra("playlistName"));
		open(PlaylistActivity.class, winter, 4);

		// My playlists need a login, so the user signs in before tapping row 1.
		signIn("june.moss@example.com", "porchlight1");
		shadowOf(menu.getListView()).performItemClick(1);
		Intent mine = next(menu, PlaylistBrowserActivity.class);
		assertTrue(mine.getBooleanExtra("my_playlists", false));
		PlaylistBrowserActivity myPlaylists = open(PlaylistBrowserActivity.class, mine, 2);
		// Each of the user's playlists is shown with its position number.
		assertEquals(List.of("1. Morning Drive", "2. Late Night"), labels(myPlaylists, R.id.first));
	}

	@Test
	public void playlistBrowserPausesAndKeepsItsRowsUsableAcrossAPlaylistVisit() {
		List<String> steps = new ArrayList<String>();
		// Records only pause and stop callbacks, in order, for every activity of the app.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) { steps.add("paused"); }
			public void onActivityStopped(Activity a) { steps.add("stopped"); }
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		ActivityController<PlaylistBrowserActivity> on = Robolectric.buildActivity(PlaylistBrowserActivity.class, new Intent(app, PlaylistBrowserActivity.class)).setup();
		PlaylistBrowserActivity featured = on.get();
		waitFor(() -> featured.getListView().getCount() == 2);
		shadowOf(featured.getListView()).performItemClick(1);
		next(featured, PlaylistActivity.class);
		// Leaving for the playlist is simulated by pausing and stopping the controller; the
		// recorded steps must be exactly those two.
		on.pause().stop();
		assertEquals(List.of("paused", "stopped"), steps);

		// Restarting, starting and resuming bring the browser back as a return from the playlist
		// would.
		on.restart().start().resume();
		// Each row the list shows right after the return opens its playlist.
		for (int row = 0; row < featured.getListView().getCount(); row++)
			shadowOf(featured.getListView()).performItemClick(row);
		// The list must settle at two rows again, and row 0 must still open playlist "701".
		waitFor(() -> featured.getListView().getCount() == 2);
		shadowOf(featured.getListView()).performItemClick(0);
		assertEquals("701", next(featured, PlaylistActivity.class).getStringExtra("playlistID"));
	}
}

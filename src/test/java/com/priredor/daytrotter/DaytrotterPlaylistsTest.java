/*
 * Checks the playlist screens reached from the home list. PlaylistsActivity offers the kinds of
 * playlist by position. DaytrotterPlaylistsActivity lists the playlists of the kind given in its
 * "playlist_type" extra, and DaytrotterPlaylistActivity lists one playlist's tracks. Each test
 * follows the intents the screens start, waits for the adapter to be set and reads row texts by
 * view ID through text. What My Playlists shows depends on the sign-in, so a login is saved and
 * signIn called before each open that needs an account.
 */
package com.priredor.daytrotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.priredor.App;
import com.priredor.AppHost;
import com.priredor.AudioService;
import com.priredor.PlayAudioTest;
import com.priredor.PlayerActivity;
import com.priredor.api.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DaytrotterPlaylistsTest extends AppHost {
	@Test
	public void homeOpensFeaturedPlaylistsAndTheirTracks() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Home row 1 opens the playlists menu.
		shadowOf(home.getListView()).performItemClick(1);
		Intent menuIntent = shadowOf(home).getNextStartedActivity();
		PlaylistsActivity menu = Robolectric.buildActivity(PlaylistsActivity.class, menuIntent).setup().get();
		// The menu's rows are indexed by the same constants DaytrotterPlaylistsActivity takes as
		// its playlist type.
		shadowOf(menu.getListView()).performItemClick(DaytrotterPlaylistsActivity.FEATURED_PLAYLISTS);

		DaytrotterPlaylistsActivity lists = Robolectric.buildActivity(DaytrotterPlaylistsActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		waitFor(() -> lists.getListAdapter() != null);
		ListAdapter playlists = lists.getListAdapter();
		assertEquals(2, playlists.getCount());
		assertEquals("Porch Light Sessions", text(lists, 0, R.id.first));
		// R.id.third holds the song count: 5 for the first playlist, matching the five tracks
		// listed below.
		assertEquals("5 Songs", text(lists, 0, R.id.third));

		shadowOf(lists.getListView()).performItemClick(0);
		DaytrotterPlaylistActivity tracks = Robolectric.buildActivity(DaytrotterPlaylistActivity.class, shadowOf(lists).getNextStartedActivity()).setup().get();
		waitFor(() -> tracks.getListAdapter() != null);
		assertEquals(5, tracks.getListAdapter().getCount());
		assertEquals("1. Paper Boats", text(tracks, 0, android.R.id.text1));
		assertEquals("Amber Lanterns", text(tracks, 0, android.R.id.text2));
	}

	/** My Playlists: the account box when logged out, the user's own when signed in, "No Playlists" when none. */
	@Test
	public void myPlaylistsNeedALoginAndMayBeEmpty() {
		PlaylistsActivity menu = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
		// Logged out, the tap starts nothing and shows an alert titled with free_account_required
		// instead.
		shadowOf(menu.getListView()).performItemClick(DaytrotterPlaylistsActivity.MY_PLAYLISTS);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(app.getString(R.string.free_account_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		App.saveLoginInformation(app, "june.moss@example.com", "porchlight1");
		App.signIn(app);
		DaytrotterPlaylistsActivity mine = open(DaytrotterPlaylistsActivity.MY_PLAYLISTS);
		waitFor(() -> mine.getListAdapter() != null);
		assertEquals(2, mine.getListAdapter().getCount());
		assertEquals("Late Night", text(mine, 1, R.id.first));

		DaytrotterPlaylistsActivity artists = open(DaytrotterPlaylistsActivity.ARTIST_PLAYLISTS);
		waitFor(() -> artists.getListAdapter() != null);
		assertEquals("Amber Lanterns Picks", text(artists, 0, R.id.first));

		// Saving another login and signing in again replaces the session with one for an account
		// that has no playlists.
		App.saveLoginInformation(app, "otis.reed@example.com", "tapehiss22");
		App.signIn(app);
		DaytrotterPlaylistsActivity none = open(DaytrotterPlaylistsActivity.MY_PLAYLISTS);
		waitFor(() -> none.getListAdapter() != null);
		assertEquals(0, none.getListAdapter().getCount());
		// An empty list leaves the adapter with zero rows and shows the emptyText view.
		assertEquals("No Playlists", ((TextView) none.findViewById(R.id.emptyText)).getText().toString());
	}

	/** A member taps a track while no audio service runs yet: the tap starts the service, which plays it. */
	@Test
	public void aTapStartsTheServiceThatPlaysTheTrack() {
		// Membership is activated before the sign-in, so the session is a member's.
		backend.activateMembership("june.moss@example.com");
		App.saveLoginInformation(app, "june.moss@example.com", "porchlight1");
		App.signIn(app);
		DaytrotterPlaylistsActivity lists = open(DaytrotterPlaylistsActivity.FEATURED_PLAYLISTS);
		waitFor(() -> lists.getListAdapter() != null);
		shadowOf(lists.getListView()).performItemClick(0);
		DaytrotterPlaylistActivity tracks = Robolectric.buildActivity(DaytrotterPlaylistActivity.class, shadowOf(lists).getNextStartedActivity()).setup().get();
		waitFor(() -> tracks.getListAdapter() != null);
		// The stream length for the tapped track is set before the tap requests it.
		streamLength(((Track) tracks.getListAdapter().getItem(1)).trackID, 187000);
		// No AudioService exists before this tap, so the wait below covers both starting the
		// service and the start of playback.
		PlayAudioTest.answers(() -> shadowOf(tracks.getListView()).performItemClick(1));
		waitFor(() -> AudioService.getInstance() != null && AudioService.getInstance().isPlaying());
		// The tap also opens PlayerActivity, and the service's current track is row 1.
		assertEquals(PlayerActivity.class.getName(), shadowOf(tracks).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, (int) AudioService.sCurrentTrack);
	}

	/**
	 * Opens the playlists screen directly with the type extra the menu would set.
	 */
	private DaytrotterPlaylistsActivity open(int type) {
		return Robolectric.buildActivity(DaytrotterPlaylistsActivity.class,
				new Intent(app, DaytrotterPlaylistsActivity.class).putExtra("playlist_type", type)).setup().get();
	}

	private static String text(android.app.ListActivity screen, int row, int id) {
		// Builds a fresh row view and reads one TextView by ID; an ID the row lacks makes
		// findViewById return null and the call throw.
		return ((TextView) screen.getListAdapter().getView(row, null, screen.getListView()).findViewById(id)).getText().toString();
	}
}

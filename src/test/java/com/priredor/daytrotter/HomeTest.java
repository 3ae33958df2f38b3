/*
 * Robolectric tests of MainActivity's start-up. Each test launches the activity with a MAIN intent
 * and waits until App's static handlers are filled or a toast or dialog shows. It then checks what
 * the user sees and which screen each home-list entry opens. The tests share state through App's
 * static fields and the inherited app and backend fields. The last test stops backend before
 * launching, so loading cannot reach the server.
 */
package com.priredor.daytrotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.priredor.App;
import com.priredor.AppHost;
import com.priredor.ArtistActivity;
import com.priredor.ArtistsActivity;
import com.priredor.AudioService;
import com.priredor.LiveSessionsActivity;
import com.priredor.PlaylistActivity;
import com.priredor.api.handlers.ArtistsHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppHost {
	private MainActivity launch() {
		// setup() drives the activity through create, start and resume and makes it visible, so
		// its start-up loading has begun when this returns.
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	@Test
	public void signsTheSavedUserInLoadsTheArtistsAndOpensEachEntry() {
		App.saveLoginInformation(app, "june.moss@example.com", "porchlight1");
		MainActivity home = launch();

		// Waiting on both conditions keeps the artist counts below from being read while the video
		// artists are still loading.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && App.sVideosHandler != null);
		assertEquals("Welcome back, june.moss@example.com", ShadowToast.getTextOfLatestToast());
		assertNotNull(AudioService.getInstance());
		assertEquals(10, App.sArtistsHandler.getArtists().mArtists.size());
		assertEquals(3, App.sVideosHandler.getArtists().mArtists.size());

		// Indexed by list position. The null at position 4 marks the entry that starts no
		// activity, so no started intent is expected for it.
		Class<?>[] screens = {ArtistActivity.class, PlaylistsActivity.class, ArtistsActivity.class, LiveSessionsActivity.class,
				null, ArtistsActivity.class, ArtistActivity.class, PlaylistActivity.class};
		ListView entries = home.getListView();
		assertEquals(8, entries.getCount());
		for (int i = 0; i < screens.length; i++) {
			shadowOf(entries).performItemClick(i);
			// getNextStartedActivity removes the intent it returns, so each click is checked only
			// against the activity that click started.
			Intent opened = shadowOf(home).getNextStartedActivity();
			if (screens[i] == null)
				assertNull(opened);
			else
				assertEquals(screens[i].getName(), opened.getComponent().getClassName());
		}
	}

	@Test
	public void warnsWhenOfflineAndLoadsTheArtistsOnlyOnce() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the device reads as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();
		waitFor(() -> App.sVideosHandler != null && ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet Connection", shadowOf(warning).getTitle());
		assertTrue(App.sArtistsLoaded);

		ArtistsHandler loaded = App.sArtistsHandler;
		launch();
		waitFor(() -> true);
		// The second launch must keep the same handler object, which shows the artists were not
		// loaded again once sArtistsLoaded was set.
		assertSame(loaded, App.sArtistsHandler);
	}

	@Test
	public void anUnreachableServerGivesTheErrorToast() {
		App.saveLoginInformation(app, "june.moss@example.com", "porchlight1");
		backend.stop();
		MainActivity home = launch();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(home.getString(R.string.api_error), ShadowToast.getTextOfLatestToast());
	}
}

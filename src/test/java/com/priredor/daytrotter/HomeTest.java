package com.priredor.daytrotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.priredor.App;
import com.priredor.AppHost;
import com.priredor.AudioService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppHost {
	@Test
	public void signsTheSavedUserInAndLoadsTheArtists() {
		App.saveLoginInformation(app, "june.moss@example.com", "porchlight1");
		MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && App.sVideosHandler != null);
		assertEquals("Welcome back, june.moss@example.com", ShadowToast.getTextOfLatestToast());
		assertTrue(App.sArtistsLoaded);
		assertEquals(10, App.sArtistsHandler.getArtists().mArtists.size());
		assertNotNull(AudioService.getInstance());
		assertEquals(8, home.getListAdapter().getCount());
	}
}

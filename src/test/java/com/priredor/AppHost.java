/*
 * Base class for the Robolectric tests. Before each test it starts the backend, resets the app's
 * static state, and points every API root and the shortener at the backend; after each test it
 * stops the backend. Tests drive screens and then call waitFor. waitFor alternates between running
 * queued main-looper work and creating the services the app started, because under Robolectric a
 * started service is only queued. The @Config line installs DeviceTabs' shadows so tab screens run
 * their real framework code.
 */
package com.priredor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.priredor.api.ConcertVaultApi;
import com.priredor.util.Util;

import backend.Backend;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the device and the servers do for the app in a test: the backend stand-in runs, the app's
 * server settings point at it, started services are created, and the main looper runs until the
 * app's background work has answered. Each test starts as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceTabs.RealTabActivity.class, DeviceTabs.RealTabHost.class, DeviceTabs.RealTabSpec.class, DeviceTabs.TabActivityStarter.class})
public abstract class AppHost {
	// Started fresh for each test and stopped in stopBackend.
	protected Backend backend;
	protected Application app;

	@Before
	public void startProcess() throws Exception {
		backend = Backend.start();
		app = RuntimeEnvironment.getApplication();
		// Statics outlive a test in the same JVM, so each one the app keeps is reset to its
		// start-of-process value; otherwise a loaded artist list or a member status would carry
		// into the next test.
		App.sArtistsLoaded = false;
		App.sArtistsHandler = null;
		App.sVideosHandler = null;
		App.sArtistsCount = 0;
		App.sDaytrotterMemberStatus = null;
		App.sIsVIPMember = false;
		App.sLegacy = false;
		AudioService.sPlayerType = 0;
		// sInstance is private, so it is cleared through reflection; otherwise a service from an
		// earlier test would still be found.
		Field instance = AudioService.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Starts on the app's current variant; tests that need the other variant call pointAt
		// again.
		pointAt(App.prefix);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the app as the given variant ("/dtandroid/" or "/wvandroid/") against its site. */
	protected void pointAt(String prefix) {
		App.prefix = prefix;
		// The trailing slash is dropped before asking the backend for a site URL, so "/wvandroid/"
		// becomes "/wvandroid" and every API root is built under that site.
		String site = backend.url(prefix.substring(0, prefix.length() - 1));
		ConcertVaultApi.API_ROOT = site + "/ws/concert.asmx/";
		// Secure and plain roots get the same address, so calls meant for either reach the
		// backend.
		ConcertVaultApi.SECURE_API_ROOT = site + "/ws/concert.asmx/";
		ConcertVaultApi.NEW_API_ROOT = site + "/ws/Mobile.svc/";
		ConcertVaultApi.NEW_SECURE_API_ROOT = site + "/ws/Mobile.svc/";
		// The shortener lives at the backend's "/shorten" whatever the variant.
		Util.SHORTENER_URL = backend.url("/shorten");
	}

	/** Runs the main looper until the condition holds, for up to 20 seconds. */
	protected void waitFor(BooleanSupplier condition) {
		// The deadline is twenty seconds from now; a condition that never holds fails the test
		// with "timed out waiting".
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs everything queued on the main looper, including results that background threads
			// posted.
			shadowOf(Looper.getMainLooper()).idle();
			// Creating services after idling lets work the looper just ran start a service in the
			// same pass; the condition is checked only after both steps.
			createStartedServices();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// The short sleep gives background threads time to post their results before the
				// next pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The device creates each service the app started. */
	protected void createStartedServices() {
		Intent started;
		// Drains every started-service intent; only AudioService and LoginService are created and
		// given one start command, and other intents are dropped.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(AudioService.class.getName()))
				Robolectric.buildService(AudioService.class, started).create().startCommand(0, 1);
			else if (started.getComponent().getClassName().equals(LoginService.class.getName()))
				Robolectric.buildService(LoginService.class, started).create().startCommand(0, 1);
		}
	}

	/** The device knows how long a track's stream is once it is asked to play it. */
	protected static void streamLength(String trackID, int milliseconds) {
		// The player may use any of the three bit rates, so the same duration is registered for
		// each stream URL.
		for (String bitRate : new String[] {"40", "96", "320"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://mb.larkspur-archive.example/audio/" + bitRate + "/" + trackID + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(milliseconds, 0));
	}
}

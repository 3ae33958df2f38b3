/*
 * Drives the live-sessions screen end to end against the host's backend. The list loads two
 * sessions, and a tap leads in turn to the account dialog, the pass offer and purchase page, and
 * finally playback in `AudioService` and the player screen. The helpers `answer`, `text` and `row`
 * read what the screens show. `answer` waits past any progress dialog, so it returns the dialog
 * that answers a server call. Passes are granted per account and session ID through
 * `backend.grantLivePass`. The locale test puts back the previous default locale in `finally`, so
 * later tests do not run in Japanese.
 */
package com.priredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.priredor.api.LiveSession;
import com.priredor.util.Util;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 12: live sessions. */
public class LiveSessionsTest extends AppHost {
	/**
	 * Polls until `Util.isDialogVisible()` is false and the latest alert exists and is not a
	 * `ProgressDialog`. Returning earlier could hand back the loading spinner instead of the
	 * reply.
	 */
	AlertDialog answer() {
		waitFor(() -> !Util.isDialogVisible() && ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row view from the adapter with no `convertView`, so it reads what `getView` draws
	 * for that position without the list having to be laid out.
	 */
	String row(LiveSessionsActivity screen, int position, int id) {
		return ((TextView) screen.getListAdapter().getView(position, null, screen.getListView()).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheSessionsOffersAPassAndPlaysWithOne() {
		// Creates the service before the screen, so the later tap finds an instance that is
		// already running. `aTapStartsTheServiceThatPlaysTheSession` covers the case with no
		// service.
		Robolectric.buildService(AudioService.class).create();
		ActivityController<LiveSessionsActivity> screenOn = Robolectric.buildActivity(LiveSessionsActivity.class, new Intent(app, LiveSessionsActivity.class)).setup();
		LiveSessionsActivity screen = screenOn.get();
		waitFor(() -> screen.getListAdapter() != null);
		assertEquals(2, screen.getListAdapter().getCount());
		assertEquals("Cold Harbor Choir", row(screen, 0, R.id.artist_name));
		// The session that is on now shows "LIVE" in its time field instead of a clock time.
		assertEquals("LIVE", row(screen, 0, R.id.time));
		assertEquals("Juniper Vale", row(screen, 1, R.id.artist_name));

		Button refresh = (Button) screen.findViewById(R.id.now_playing);
		assertEquals("Refresh", refresh.getText().toString());
		// Keeps the current adapter object, because the wait below ends only when refresh installs
		// a different adapter. An in-place update would never end the wait.
		ListAdapter before = screen.getListAdapter();
		refresh.performClick();
		waitFor(() -> screen.getListAdapter() != before);
		assertEquals(2, screen.getListAdapter().getCount());

		// Logged out: the account box.
		shadowOf(screen.getListView()).performItemClick(0);
		assertEquals(app.getString(R.string.free_account_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		App.saveLoginInformation(app, "lena.park@example.com", "quietroom3");
		App.signIn(app);
		shadowOf(screen.getListView()).performItemClick(0);
		// Signed in but without a pass, the tap is answered after a server call, which is why
		// `answer()` is used rather than reading the latest dialog directly.
		AlertDialog offer = answer();
		assertEquals("Live Session Pass Required", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent buy = shadowOf(screen).getNextStartedActivity();
		assertEquals("41", buy.getStringExtra("liveSessionID"));
		AccountWebActivity page = Robolectric.buildActivity(AccountWebActivity.class, buy).setup().get();
		// The purchase page's URL carries both the app's session ID and the live session ID 41
		// taken from the intent.
		assertEquals(backend.url("/dtandroid/account/livepass?SessionID=" + App.getSessionID(app) + "&LiveSessionID=41"),
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		backend.grantLivePass("lena.park@example.com", "41");
		// Registers a length of 7200000 ms (two hours) with a preparation delay of 0 for the
		// stream URL, so the shadow player can prepare it. `ASSERT` makes any media call made in
		// the wrong player state fail the test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://live.brightmill.example/sessions/41"), new ShadowMediaPlayer.MediaInfo(7200000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		shadowOf(screen.getListView()).performItemClick(0);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		PlayerActivity playing = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
		// After the tap, the service's static player type is the live-session type.
		// `linksFollowThePlayerTypeAndSite` shows that this type reports 100 percent progress and
		// empty art.
		assertEquals(AudioService.TYPE_LIVESESSION, AudioService.sPlayerType);
		waitFor(() -> AudioService.getInstance().isPlaying());
		assertEquals("Cold Harbor Choir", text(playing, R.id.title));
		assertEquals("Live from Brightmill Studio", text(playing, R.id.subtitle));
		// The info text appears after playback starts, so it is waited for rather than read once.
		waitFor(() -> text(playing, R.id.info).startsWith("Live sessions stream"));
		// Pausing a live stream stops it, and its status timer with it.
		AudioService.getInstance().togglePlayback();
		assertFalse(AudioService.getInstance().isPlaying());
		screenOn.pause();
	}

	/** With a pass and no audio service running yet, the tap starts the service, which plays the session. */
	@Test
	public void aTapStartsTheServiceThatPlaysTheSession() {
		// No service is created in this test, so `AudioService.getInstance()` stays null until the
		// tap starts it.
		App.saveLoginInformation(app, "lena.park@example.com", "quietroom3");
		App.signIn(app);
		backend.grantLivePass("lena.park@example.com", "41");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://live.brightmill.example/sessions/41"), new ShadowMediaPlayer.MediaInfo(7200000, 0));
		LiveSessionsActivity screen = Robolectric.buildActivity(LiveSessionsActivity.class, new Intent(app, LiveSessionsActivity.class)).setup().get();
		waitFor(() -> screen.getListAdapter() != null);
		shadowOf(screen.getListView()).performItemClick(0);
		// The wait runs inside `PlayAudioTest.answers`, so the test fails if the main thread is
		// held for ten seconds while the service starts and prepares the stream.
		PlayAudioTest.answers(() -> waitFor(() -> AudioService.getInstance() != null && AudioService.getInstance().isPlaying()));
		PlayerActivity playing = Robolectric.buildActivity(PlayerActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("Cold Harbor Choir", text(playing, R.id.title));
	}

	@Test
	public void writesTimesOnATwelveHourClock() {
		// Only the hour and minute fields matter here. Hour 0 prints as 12 AM, hour 12 as 12 PM,
		// and hour 13 as 1:30 PM with no leading zero. Minutes are always two digits, as in 12:05.
		assertEquals("12:05 AM", LiveSessionsActivity.createTime(new Date(112, 5, 1, 0, 5)));
		assertEquals("12:00 PM", LiveSessionsActivity.createTime(new Date(112, 5, 1, 12, 0)));
		assertEquals("1:30 PM", LiveSessionsActivity.createTime(new Date(112, 5, 1, 13, 30)));
		assertEquals("11:59 AM", LiveSessionsActivity.createTime(new Date(112, 5, 1, 11, 59)));
	}

	@Test
	public void labelsTheRowsAndKeepsAPassForLater() {
		App.saveLoginInformation(app, "lena.park@example.com", "quietroom3");
		App.signIn(app);
		backend.grantLivePass("lena.park@example.com", "42");
		ActivityController<LiveSessionsActivity> screenOn = Robolectric.buildActivity(LiveSessionsActivity.class, new Intent(app, LiveSessionsActivity.class)).setup();
		LiveSessionsActivity screen = screenOn.get();
		waitFor(() -> screen.getListAdapter() != null);
		TextView live = (TextView) screen.getListAdapter().getView(0, null, screen.getListView()).findViewById(R.id.time);
		// The row for the session that is on now is drawn in red.
		assertEquals(Color.RED, live.getCurrentTextColor());
		LiveSession upcoming = (LiveSession) screen.getListAdapter().getItem(1);
		// Read as UTC from the server's 12-hour form: two days from now.
		assertEquals(System.currentTimeMillis() + 2880 * 60000L, upcoming.mStartTime.getTime(), 10000);
		// Month labels as the row shows them, indexed by the zero-based `getMonth()`. Some are
		// longer than three letters ("June", "July", "Sept").
		String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
		assertEquals(months[upcoming.mStartTime.getMonth()], row(screen, 1, R.id.month));
		assertEquals(upcoming.mStartTime.getDate() + "", row(screen, 1, R.id.day));
		String time = row(screen, 1, R.id.time);
		assertEquals(LiveSessionsActivity.createTime(upcoming.mStartTime), time);

		shadowOf(screen.getListView()).performItemClick(1);
		// The not-yet-online message writes the month as `getMonth() + 1` because `getMonth()`
		// counts from zero, and it reuses the time string shown in the row.
		assertEquals("This session will not be online until " + (upcoming.mStartTime.getMonth() + 1) + "/" + upcoming.mStartTime.getDate() + " at " + time + ".",
				shadowOf(answer()).getMessage().toString());
		// Request and result code 123 is the code `AccountWebActivity` returns when a purchase
		// completes, as `MembershipGateTest` shows. Here it produces the pass thanks message.
		shadowOf(screen).callOnActivityResult(123, 123, null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Thanks for purchasing a live session pass"));
		screenOn.pause();
	}

	@Test
	public void readsTheServersTimesOnADeviceInAnotherLanguage() {
		Locale before = Locale.getDefault();
		// Switches the device to a Japanese default locale to show that the server's 12-hour times
		// are still read correctly. The expected values match the English-locale test.
		Locale.setDefault(Locale.JAPAN);
		try {
			ActivityController<LiveSessionsActivity> screenOn = Robolectric.buildActivity(LiveSessionsActivity.class, new Intent(app, LiveSessionsActivity.class)).setup();
			LiveSessionsActivity screen = screenOn.get();
			waitFor(() -> screen.getListAdapter() != null);
			LiveSession upcoming = (LiveSession) screen.getListAdapter().getItem(1);
			assertEquals(System.currentTimeMillis() + 2880 * 60000L, upcoming.mStartTime.getTime(), 10000);
			assertEquals(upcoming.mStartTime.getDate() + "", row(screen, 1, R.id.day));
			assertEquals(LiveSessionsActivity.createTime(upcoming.mStartTime), row(screen, 1, R.id.time));
			screenOn.pause();
		} finally {
			// Restored even if an assertion fails, because the default locale is process-wide and
			// would leak into later tests.
			Locale.setDefault(before);
		}
	}
}

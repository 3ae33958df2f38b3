/*
 * Checks where a track tap leads for each membership state. Signed out, it goes to the account
 * screen; signed in without a membership, to the membership page; with an unverified email, to
 * verification. `press` checks a dialog's title, clicks one of its buttons and returns the
 * activity that click starts. `answer` waits out progress dialogs so that it returns the reply
 * dialog. The second test covers the purchase callback page, which finishes with result 123, and
 * the screens that recheck membership status with the backend when that result arrives.
 */
package com.priredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.priredor.api.Playlist;
import com.priredor.daytrotter.DaytrotterPlaylistActivity;
import com.priredor.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 13: the membership gate in front of a track. */
public class MembershipGateTest extends AppHost {
	AlertDialog answer() {
		waitFor(() -> !Util.isDialogVisible() && ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Waits for the start rather than reading it at once, because after the click the activity may
	 * be started only after a server call.
	 */
	Intent press(Activity screen, AlertDialog dialog, String title, int button) {
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void sendsEachUserWhereTheirMembershipLeads() {
		Intent intent = new Intent(app, PlaylistActivity.class).putExtra("concertID", "1001").putExtra("concertName", "Amber Lanterns");
		PlaylistActivity concert = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
		waitFor(() -> concert.getListAdapter() != null);

		shadowOf(concert.getListView()).performItemClick(0);
		// Signed out, the dialog appears as soon as the row is tapped, so the latest dialog is
		// read without waiting.
		Intent login = press(concert, ShadowAlertDialog.getLatestAlertDialog(), app.getString(R.string.free_account_required), DialogInterface.BUTTON_POSITIVE);
		assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());

		App.saveLoginInformation(app, "otis.reed@example.com", "tapehiss22");
		App.signIn(app);
		shadowOf(concert.getListView()).performItemClick(0);
		Intent learnMore = press(concert, ShadowAlertDialog.getLatestAlertDialog(), "Membership Required", DialogInterface.BUTTON_POSITIVE);
		// The intent carries `membership=true`, and that extra makes `AccountWebActivity` load the
		// membership page with the current session ID.
		assertTrue(learnMore.getBooleanExtra("membership", false));
		AccountWebActivity page = Robolectric.buildActivity(AccountWebActivity.class, learnMore).setup().get();
		assertEquals(backend.url("/dtandroid/account/membership?SessionID=" + App.getSessionID(app)),
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		App.saveLoginInformation(app, "june.moss@example.com", "porchlight1");
		App.signIn(app);
		// `signIn` sets the status from the backend, and this account's status is
		// `App.DAYTROTTER_NEEDS_EMAIL`. Here the tap's answer comes after a server call, hence
		// `answer()`.
		assertEquals(App.DAYTROTTER_NEEDS_EMAIL, App.sDaytrotterMemberStatus);
		shadowOf(concert.getListView()).performItemClick(0);
		Intent resend = press(concert, answer(), "Verify Email", DialogInterface.BUTTON_POSITIVE);
		assertEquals(VerificationActivity.class.getName(), resend.getComponent().getClassName());
	}

	@Test
	public void opensTheGateOnlyOnceTheServerSaysSo() {
		App.saveLoginInformation(app, "otis.reed@example.com", "tapehiss22");
		App.signIn(app);
		AccountWebActivity page = Robolectric.buildActivity(AccountWebActivity.class, new Intent(app, AccountWebActivity.class).putExtra("membership", true)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The device: the purchase page redirects to the app's callback once paid.
		shadowOf(web).getWebViewClient().onPageStarted(web, "daytrotter://purchasecomplete", null);
		// Loading the callback URL finishes the page with result code 123, which the playlist
		// screens treat as a completed purchase.
		assertTrue(page.isFinishing());
		assertEquals(123, shadowOf(page).getResultCode());

		Intent intent = new Intent(app, PlaylistActivity.class).putExtra("concertID", "1004").putExtra("concertName", "Birch Hollow");
		PlaylistActivity concert = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
		// The first result is delivered before the backend activates the membership. Once the
		// dialog is hidden, the latest one is still the `ProgressDialog`, so no thanks message was
		// shown and the status stays `App.DAYTROTTER_EXPIRED`.
		shadowOf(concert).callOnActivityResult(123, 123, null);
		waitFor(() -> !Util.isDialogVisible());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertEquals(App.DAYTROTTER_EXPIRED, App.sDaytrotterMemberStatus);
		backend.activateMembership("otis.reed@example.com");
		// The same result delivered after activation is now answered with the thanks message.
		shadowOf(concert).callOnActivityResult(123, 123, null);
		assertEquals("Thanks for purchasing a membership, your account is now active.", shadowOf(answer()).getMessage().toString());

		// An address verified since the last sign-in (DaytrotterPlaylistActivity's own check).
		App.saveLoginInformation(app, "june.moss@example.com", "porchlight1");
		App.signIn(app);
		// The email is verified only after `signIn`, so the app still holds the old status until
		// the tap makes `DaytrotterPlaylistActivity` check again.
		backend.verifyEmail("june.moss@example.com");
		Playlist playlist = new Playlist();
		playlist.mPlaylistID = "721";
		playlist.mName = "Morning Drive";
		// The playlist goes in a static field before the activity is built, because the screen
		// reads it from there rather than from an intent.
		DaytrotterPlaylistActivity.sPlaylist = playlist;
		DaytrotterPlaylistActivity list = Robolectric.buildActivity(DaytrotterPlaylistActivity.class).setup().get();
		waitFor(() -> list.getListAdapter() != null);
		shadowOf(list.getListView()).performItemClick(0);
		assertEquals("Thanks for verifying your email, tap the track again to play it.", shadowOf(answer()).getMessage().toString());
		assertEquals(App.DAYTROTTER_ACTIVE, App.sDaytrotterMemberStatus);
	}
}

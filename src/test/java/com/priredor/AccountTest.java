/*
 * Drives account flows end to end against the test backend. These cover logging in after a wrong
 * password, logging out from list and concert screens while a track plays, registering after form
 * mistakes, and resending the verification email. Each test types into the tab activities that
 * DeviceTabs exposes by tab id and clicks the real buttons. It then uses answer() to wait past the
 * progress dialog for the dialog that reports the outcome. Assertions read App's login state, its
 * session id and the "ConcertVault" shared preferences.
 */
package com.priredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.priredor.api.Playlist;
import com.priredor.api.Track;
import com.priredor.daytrotter.PlaylistsActivity;
import com.priredor.util.Util;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 14 (log in / log out), 15 (register) and 16 (resend verification). */
public class AccountTest extends AppHost {
	/**
	 * Sets the text of the EditText with this id on the given screen, as the user's typing would.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits for the dialog that answers a task (not its progress dialog). */
	AlertDialog answer() {
		// ProgressDialog is itself an AlertDialog, so the latest alert can be the spinner. The
		// wait holds until Util's progress dialog is gone and the latest alert is something else.
		waitFor(() -> !Util.isDialogVisible() && ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String title(AlertDialog dialog) {
		// Reads through the Robolectric shadow, since AlertDialog has no public getter for its
		// title or message.
		return shadowOf(dialog).getTitle().toString();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void logsInAfterAWrongPasswordThenLogsOut() {
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class, new Intent(app, AccountActivity.class)).setup().get();
		// Tab activities are looked up in the LocalActivityManager by id, and the login tab's id
		// is the localized login string.
		LoginActivity login = (LoginActivity) account.getLocalActivityManager().getActivity(app.getString(R.string.login));
		type(login, R.id.email, "june.moss@example.com");
		type(login, R.id.password, "porchlight2");
		login.findViewById(R.id.login_button).performClick();
		// The backend rejects this password, so the answer carries the failure title and no user
		// is recorded as logged in.
		assertEquals("Login Failed", title(answer()));
		assertFalse(App.userLoggedIn(app));

		type(login, R.id.password, "porchlight1");
		login.findViewById(R.id.login_button).performClick();
		// A successful login finishes the login screen, so its finishing flag marks the end of the
		// background sign-in.
		waitFor(login::isFinishing);
		assertEquals("june.moss@example.com", app.getSharedPreferences("ConcertVault", 0).getString("login", ""));
		assertTrue(App.userLoggedIn(app));
		// A session id other than App.EMPTY_SESSION_ID means the server issued one.
		assertNotEquals(App.EMPTY_SESSION_ID, App.getSessionID(app));

		// Log out from a list screen's options menu while a track plays.
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		// AudioService's static track list, current index and playlist must be set before
		// playTrack. streamLength gives the media player a duration for this track's stream URLs,
		// so playback can start.
		Track track = new Track();
		track.trackID = "10011";
		track.concertID = "1001";
		AudioService.sTracks = new ArrayList<Track>(Collections.singletonList(track));
		AudioService.sCurrentTrack = 0;
		AudioService.setPlaylist(new Playlist());
		streamLength("10011", 60000);
		service.playTrack();
		waitFor(service::isPlaying);
		PlaylistsActivity list = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
		// Menu.FIRST is the options item that asks for logout confirmation on this screen.
		shadowOf(list).clickMenuItem(android.view.Menu.FIRST);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to log out?", message(ask));
		// Confirming starts the logout; the wait ends once App no longer reports a logged-in user.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !App.userLoggedIn(app));
		// Logout must also stop the playing track, blank the saved login to "" and reset the
		// session id.
		assertFalse(service.isPlaying());
		assertEquals("", app.getSharedPreferences("ConcertVault", 0).getString("login", null));
		assertEquals(App.EMPTY_SESSION_ID, App.getSessionID(app));
	}

	@Test
	public void registersAFreeTrialAfterAFormMistake() throws Exception {
		// Registration here runs against the "/wvandroid/" site.
		pointAt("/wvandroid/");
		// The "register" extra makes AccountActivity open on tab 1, the registration tab.
		Intent intent = new Intent(app, AccountActivity.class).putExtra("register", true);
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
		assertEquals(1, account.getTabHost().getCurrentTab());
		RegisterActivity register = (RegisterActivity) account.getLocalActivityManager().getActivity(app.getString(R.string.register));
		type(register, R.id.email, "");
		type(register, R.id.password, "owl9");
		register.findViewById(R.id.register_button).performClick();
		// All form errors are reported at once, joined by newlines in check order: the missing
		// email comes before the too-short password.
		assertEquals(app.getString(R.string.email_missing) + "\n" + app.getString(R.string.password_too_short), message(answer()));

		type(register, R.id.email, "mae.fern@example.com");
		type(register, R.id.password, "brassowl9");
		type(register, R.id.password_confirmation, "brassowl9");
		register.findViewById(R.id.register_button).performClick();
		// "Almost Done" follows a created account; the new user is signed in with the needs-email
		// status.
		assertEquals("Almost Done", title(answer()));
		assertTrue(App.userLoggedIn(app));
		assertEquals(App.DAYTROTTER_NEEDS_EMAIL, App.sDaytrotterMemberStatus);
		// The server made the account and moved it to awaiting email (the trial was requested).
		App.sDaytrotterMemberStatus = null;
		// signIn is called directly on the API; its result field reports success.
		assertTrue(ConcertVaultApplication.getInstance().getApi().signIn("mae.fern@example.com", "brassowl9").result);
		assertEquals(App.DAYTROTTER_NEEDS_EMAIL, App.sDaytrotterMemberStatus);
	}

	@Test
	public void resendsTheVerificationEmailAfterAnUnknownAddress() {
		VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class, new Intent(app, VerificationActivity.class)).setup().get();
		// The backend knows no account for this address, so the screen shows an error and stays
		// open.
		type(verify, R.id.email, "june.mos@example.com");
		verify.findViewById(R.id.button).performClick();
		assertTrue(message(answer()).startsWith("Error sending verification email"));
		assertFalse(verify.isFinishing());

		type(verify, R.id.email, "june.moss@example.com");
		verify.findViewById(R.id.button).performClick();
		AlertDialog sent = answer();
		assertEquals("Verification email sent, please check your inbox.", message(sent));
		// Pressing OK on the success dialog is what finishes the verification screen.
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(verify::isFinishing);
		// The backend records each address a verification mail went to; only the corrected one
		// appears, so the failed attempt sent nothing.
		assertEquals(Collections.singletonList("june.moss@example.com"), backend.verificationMailsSent());
	}

	@Test
	public void switchesToTheTrialFormAndListsItsMistakes() {
		pointAt("/wvandroid/");
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class, new Intent(app, AccountActivity.class)).setup().get();
		LoginActivity login = (LoginActivity) account.getLocalActivityManager().getActivity(app.getString(R.string.login));
		// An unknown address gets a dialog whose positive button switches AccountActivity to its
		// registration tab.
		type(login, R.id.email, "nobody@example.com");
		type(login, R.id.password, "porchlight1");
		login.findViewById(R.id.login_button).performClick();
		answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> account.getTabHost().getCurrentTab() == 1);

		RegisterActivity register = (RegisterActivity) account.getLocalActivityManager().getActivity(app.getString(R.string.register));
		type(register, R.id.email, "mae.fern@example");
		type(register, R.id.password, "brassowl9");
		register.findViewById(R.id.register_button).performClick();
		// A malformed address and a missing confirmation are both listed, in that order; the
		// password itself passes.
		assertEquals(app.getString(R.string.invalid_email) + "\n" + app.getString(R.string.password_confirmation_missing), message(answer()));
		type(register, R.id.email, "mae.fern@example.com");
		type(register, R.id.password_confirmation, "brassowl8");
		register.findViewById(R.id.register_button).performClick();
		// Once the address is valid, a mismatched confirmation is the only error.
		assertEquals(app.getString(R.string.passwords_dont_match), message(answer()));
		// The backend treats this address as already taken despite the different capitalisation,
		// and echoes it as typed in the refusal.
		type(register, R.id.email, "June.Moss@example.com");
		type(register, R.id.password_confirmation, "brassowl9");
		register.findViewById(R.id.register_button).performClick();
		AlertDialog refused = answer();
		assertEquals("Error", title(refused));
		assertEquals("An account already uses June.Moss@example.com.", message(refused));
		assertFalse(App.userLoggedIn(app));
	}

	@Test
	public void logsOutFromAConcertsAudioTab() {
		// Only the saved login is set up here; the test checks that the logout reached from the
		// concert's audio tab clears it.
		App.saveLoginInformation(app, "june.moss@example.com", "porchlight1");
		Intent intent = new Intent(app, TwoConcertViewerActivity.class).putExtra("concertID", "1001").putExtra("concertName", "Amber Lanterns");
		TwoConcertViewerActivity concert = Robolectric.buildActivity(TwoConcertViewerActivity.class, intent).setup().get();
		// This tab's activity id is the literal "Audio", not a resource string.
		PlaylistActivity audio = (PlaylistActivity) concert.getLocalActivityManager().getActivity("Audio");
		shadowOf(audio).clickMenuItem(android.view.Menu.FIRST);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !App.userLoggedIn(app));
	}
}

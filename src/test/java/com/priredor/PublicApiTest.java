/*
 * Calls the application's ConcertVaultApi and the ApiUtils helpers directly against the backend
 * that AppHost runs, and checks what each call parses, answers or stores. Every test reaches the
 * API through api(), which asks the application instance each time. Tests that call pointAt with
 * the '/wvandroid/' path do so before the calls that depend on it. The redirect test also checks
 * that ApiUtils still works after a failed request. The last test signs in and then opens
 * AccountWebActivity to see the session carried into the page it loads.
 */
package com.priredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.priredor.api.AlertMessage;
import com.priredor.api.Concert;
import com.priredor.api.ConcertVaultApi;
import com.priredor.api.SessionResponse;
import com.priredor.util.ApiUtils;
import com.priredor.util.Util;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The web-service calls no screen makes, and the server settings each sign-in stores. */
public class PublicApiTest extends AppHost {
	/**
	 * Reads the API from the application singleton on every call rather than keeping it, so each
	 * test uses whatever instance the application holds at that moment.
	 */
	private ConcertVaultApi api() {
		return ConcertVaultApplication.getInstance().getApi();
	}

	@Test
	public void mobileMessageIsParsed() throws Exception {
		// Only the parsed type constant, the name and the start of the body text are checked.
		AlertMessage message = api().getDaytrotterMessage(app);
		assertEquals(AlertMessage.INFO_MESSAGE, message.mMessageType);
		assertEquals("New this week", message.mMessageName);
		assertTrue(message.mMessage.startsWith("Three new sessions"));
	}

	@Test
	public void createAccountAnswersASessionOrTheServersRefusal() throws Exception {
		// A new address gets a session: result is true and a session ID is set.
		SessionResponse created = api().createAccount("ada.finch@example.com", "lanternlight", "female", "1990", true, "AdaFinch");
		assertTrue(created.result);
		assertNotNull(created.sessionID);

		pointAt("/wvandroid/");
		// With pointAt given the '/wvandroid/' path, an address already in use answers with result
		// false and the server's message passed through word for word.
		SessionResponse taken = api().createAccount("june.moss@example.com", "whatever1", "male", "1985", false, "June");
		assertFalse(taken.result);
		assertEquals("An account already uses june.moss@example.com.", taken.message);
	}

	@Test
	public void concertsForAnArtistComeWithTheRelatedArtistsAndWithoutVideos() throws Exception {
		// Collects one "ID name" string per concert, so order, the other artist's concert and the
		// absence of any extra concert are all checked by one list comparison.
		List<String> ids = new ArrayList<String>();
		for (Concert concert : api().getConcertsForArtistID(null, "101").getConcerts())
			ids.add(concert.concertID + " " + concert.artistName);
		assertEquals(List.of("1002 Amber Lanterns", "1001 Amber Lanterns", "1010 Wren & Ivory"), ids);
	}

	@Test
	public void preferencesAreStored() throws Exception {
		// The call writes into the "Preferences" file, read back here with mode 0, which is
		// MODE_PRIVATE.
		api().getPrefernces(app);
		SharedPreferences stored = app.getSharedPreferences("Preferences", 0);
		// The expected URLs are built from the backend's own base, so they hold wherever the
		// backend listens; the {SessionID} and {LiveSessionID} placeholders stay unfilled in
		// storage.
		String site = backend.url("/dtandroid");
		assertEquals(site + "/account/membership?SessionID={SessionID}", stored.getString("signUpURL", null));
		assertEquals(site + "/account/livepass?SessionID={SessionID}&LiveSessionID={LiveSessionID}", stored.getString("liveURL", null));
		assertTrue(stored.getString("liveSessionDescription", "").startsWith("Live sessions stream"));
		assertEquals("images.brightmill.example/concerts/{0}.jpg", stored.getString("imageSmallTemplate", null));
		// trialLength is stored as a string, so it is read with getString.
		assertEquals("14", stored.getString("trialLength", null));
	}

	@Test
	public void redirectUrlIsTheLocationOnTheRequestsHost() throws Exception {
		// This stream URL answers with a relative Location, so the expected result is that path
		// resolved on the request's host.
		String stream = backend.url("/wvandroid/stream/video/900101?Encoding=1");
		assertEquals(backend.url("/media/video/amber-lanterns-paper-boats.mp4"), ApiUtils.getRedirectURL(stream));
	}

	@Test
	public void redirectUrlTakesAnAbsoluteLocationAndIsTheUrlItselfWithoutARedirect() throws Exception {
		String page = backend.url("/wvandroid/account/membership");
		// The shortened link redirects to the absolute page URL, and a URL that does not redirect
		// comes back as itself.
		String link = Util.shortenURL(page);
		assertEquals(page, ApiUtils.getRedirectURL(link));
		assertEquals(page, ApiUtils.getRedirectURL(page));

		// A failed request still puts back the client that follows redirects.
		int closed;
		// Binding to port 0 takes a free port, and closing the socket at once leaves that port
		// with nothing listening, so the request below fails with ConnectException.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		try {
			ApiUtils.getRedirectURL("http://127.0.0.1:" + closed + "/s/x");
			fail();
		} catch (ConnectException expected) {
		}
		// A 200 rather than a redirect status means doHttpGet still followed the shortened link's
		// redirect after the failure.
		assertEquals(200, ApiUtils.doHttpGet(link).getStatusCode());
	}

	@Test
	public void membershipPageOpensTheSignUpUrlWithTheSessionAfterASignIn() {
		pointAt("/wvandroid/");
		// The login is saved before signIn, so the sign-in has an account to use; App.getSessionID
		// then gives the session it obtained.
		App.saveLoginInformation(app, "otis.reed@example.com", "tapehiss22");
		App.signIn(app);
		// The "membership" extra asks for the sign-up page, which must load the '/wvandroid/'
		// membership URL with the current session ID appended.
		AccountWebActivity page = Robolectric.buildActivity(AccountWebActivity.class,
				new Intent(app, AccountWebActivity.class).putExtra("membership", true)).setup().get();
		WebView web = page.findViewById(R.id.webview);
		assertEquals(backend.url("/wvandroid/account/membership?SessionID=") + App.getSessionID(app), shadowOf(web).getLastLoadedUrl());
	}
}

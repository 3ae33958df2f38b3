/*
 * Checks the rules that the list parsers and list screens rely on. The parser tests feed in-memory
 * XML to handlers from the api package through one shared `parse` helper and need no backend. The
 * screen tests start activities with Robolectric, click rows, and then read the next started
 * intent or the latest alert dialog. Each screen test calls `pointAt("/wvandroid/")` before
 * building its screen. It then uses `waitFor` until the adapter or view holds the expected
 * contents, because those contents are not yet there when `setup()` returns.
 */
package com.priredor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.priredor.api.Collection;
import com.priredor.api.IndexerItem;
import com.priredor.api.handlers.AppHandler;
import com.priredor.api.handlers.ArtistsHandler;
import com.priredor.api.handlers.CollectionsHandler;
import com.priredor.api.handlers.ConcertsHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The rules the list screens and their parsers rest on. */
public class ListRulesTest extends AppHost {
	/**
	 * Builds a new SAX reader on every call but returns the handler it was given, so the caller
	 * reads the results from that handler. Passing the same handler twice, as the artist test
	 * does, parses a second document into an object that already holds the first one's results.
	 */
	private static <T extends AppHandler> T parse(T handler, String xml) throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		return handler;
	}

	@Test
	public void handlersFinishTheirItemsByTheirOwnClosingTags() throws Exception {
		// The first listing also has a `SmallImage` whose `s.jpg` must not replace the large
		// image's name. The second listing gives `VirtualFilePath` before `FileName`. The expected
		// values show that the path always goes first, whatever order the elements come in: `/q/`
		// + `b.jpg` gives `/q/b.jpg`.
		String listings = "<A><ConcertListing><LargeImage><Image><FileName>a.jpg</FileName><VirtualFilePath>/p/</VirtualFilePath></Image></LargeImage>"
				+ "<SmallImage><Image><FileName>s.jpg</FileName></Image></SmallImage></ConcertListing>"
				+ "<ConcertListing><LargeImage><Image><VirtualFilePath>/q/</VirtualFilePath><FileName>b.jpg</FileName></Image></LargeImage></ConcertListing></A>";
		ConcertsHandler featured = parse(new ConcertsHandler(false), listings);
		assertEquals("/p/a.jpg", featured.getConcerts().get(0).artistImageFileName);
		assertEquals("/q/b.jpg", featured.getConcerts().get(1).artistImageFileName);
		// With the constructor flag set to true, the same XML yields zero concerts, so that flag
		// decides which listings are collected at all.
		assertEquals(0, parse(new ConcertsHandler(true), listings).getConcerts().size());

		// The second `Collection` has an ID but no `Name`. The expected size of 1 shows it is
		// dropped, and only the first collection's ID and name are kept.
		CollectionsHandler collections = parse(new CollectionsHandler(), "<A><Collection><CollectionID>1</CollectionID><Name>One</Name></Collection>"
				+ "<Collection><CollectionID>2</CollectionID></Collection></A>");
		assertEquals(1, collections.getCollections().size());
		Collection one = collections.getCollections().get(0);
		assertEquals("1 One", one.mCollectionID + " " + one.mName);
	}

	@Test
	public void artistIndexTotalsStartAgainWithEachDocument() throws Exception {
		// The activity is only built, not set up. The handler just needs an `ArtistActivity` whose
		// intent carries `mostPlayed`.
		ArtistsHandler artists = new ArtistsHandler(Robolectric.buildActivity(ArtistActivity.class, new Intent().putExtra("mostPlayed", true)).get());
		String listing = "<ArtistListing><Artists><ArtistLight><ArtistID>1</ArtistID><FriendlyName>Ada</FriendlyName></ArtistLight></Artists>"
				+ "<AlphaList><A>2</A><B>1</B></AlphaList></ArtistListing>";
		// Parses the same document twice into the same handler. Each `IndexerItem.mCount` is a
		// running total over `AlphaList`: A's 2 gives 2, then B's 1 gives 2 + 1 = 3. If the totals
		// carried over into the second run, they would continue from the first run's values
		// instead of restarting at 2 and 3.
		for (int run = 0; run < 2; run++) {
			List<Integer> starts = new ArrayList<Integer>();
			for (IndexerItem item : parse(artists, listing).getArtists().mIndexItems)
				starts.add(item.mCount);
			assertEquals(List.of(2, 3), starts);
		}
	}

	@Test
	public void articlesOpenTheirConcertOrPlaylistAndVideoAsksForAnAccount() {
		pointAt("/wvandroid/");
		Intent features = new Intent(app, ChannelActivity.class).putExtra("channelName", "All Features").putExtra("channelIntentFlag", 1);
		ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, features).setup().get();
		// The feed gives four rows. Rows 0 and 1 open a concert and a playlist, row 3 is a video,
		// and row 2 is not tapped.
		waitFor(() -> channel.getListAdapter() != null && channel.getListAdapter().getCount() == 4);

		shadowOf(channel.getListView()).performItemClick(0);
		Intent concert = shadowOf(channel).getNextStartedActivity();
		assertEquals("1001 Amber Lanterns at Brightmill Studio", concert.getStringExtra("concertID") + " " + concert.getStringExtra("concertName"));
		shadowOf(channel.getListView()).performItemClick(1);
		Intent playlist = shadowOf(channel).getNextStartedActivity();
		assertEquals("701 Porch Light Sessions", playlist.getStringExtra("playlistID") + " " + playlist.getStringExtra("playlistName"));
		// Row 3 is tapped while signed out, so it is answered with the account-required dialog
		// rather than a started activity.
		shadowOf(channel.getListView()).performItemClick(3);
		assertEquals(app.getString(R.string.free_account_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void myPlaylistsNeedALoginAndShowNoPlaylistsWhenThereAreNone() {
		pointAt("/wvandroid/");
		PlaylistsActivity menu = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
		// While signed out, item 1 of the playlists menu only raises the account dialog and starts
		// nothing. The test then signs in and opens the browser with `my_playlists`, and waits for
		// `emptyText` to read "No Playlists".
		shadowOf(menu.getListView()).performItemClick(1);
		assertEquals(app.getString(R.string.free_account_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		App.saveLoginInformation(app, "otis.reed@example.com", "tapehiss22");
		App.signIn(app);
		Intent mine = new Intent(app, PlaylistBrowserActivity.class).putExtra("my_playlists", true);
		PlaylistBrowserActivity none = Robolectric.buildActivity(PlaylistBrowserActivity.class, mine).setup().get();
		TextView empty = none.findViewById(R.id.emptyText);
		waitFor(() -> empty.getText().toString().equals("No Playlists"));
	}
}

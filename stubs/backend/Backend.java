// Stand-in backend: a small working replacement for the app's two web servers, the Brightmill site
// (the /dtandroid/ app) and the Larkspur site (the /wvandroid/ variant), and for the URL shortener.
// The tests and the start use it in place of the real services; it is not the real service. Both
// sites serve one catalogue, catalogue.xml (resource /backend/catalogue.xml), and every answer is
// built from that data, the request's parameters and the accounts' state. The XML of each endpoint
// has the element names, nesting and order that the app's own parser for it reads.
//
// Billing stays unpaid: no HTTP request makes a membership active, grants a live session pass or
// verifies an email address. Only a test's own call to activateMembership, grantLivePass or
// verifyEmail does.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import backend.Catalogue.Article;
import backend.Catalogue.Artist;
import backend.Catalogue.Concert;
import backend.Catalogue.LiveSession;
import backend.Catalogue.Named;
import backend.Catalogue.Playlist;
import backend.Catalogue.Track;

public class Backend {

	/** Membership statuses as the app numbers them. */
	static final int NO_MEMBERSHIP = 1, ACTIVE = 2, EXPIRED = 3, AWAITING_EMAIL = 4;

	private static final String DT = "dtandroid", WV = "wvandroid";
	private static final String XML = "text/xml; charset=utf-8", TEXT = "text/plain; charset=utf-8",
			HTML = "text/html; charset=utf-8";
	private static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US);
	private static final Pattern EVENT_AND_ARTIST = Pattern.compile("(\\d+)[-|](\\d+)");

	private final Catalogue catalogue;
	private final HttpServer server;
	private final ExecutorService executor;

	// The accounts' changing state; every access holds this object's lock.
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Account> sessions = new HashMap<>();
	private final List<String> mailsSent = new ArrayList<>();
	private final Map<String, String> longToShort = new HashMap<>(), shortToLong = new HashMap<>();

	private static final class Account {
		String email, password, screenName;
		int status;
		boolean legacy, vip;
		final Set<String> favorites = new LinkedHashSet<>();
		final Set<String> livePasses = new HashSet<>();
	}

	/** One request: its site ("dtandroid" or "wvandroid", or null), parameters and Host. */
	private record Request(String site, Map<String, String> params, String host) {
		String get(String name) {
			return params.getOrDefault(name, "");
		}

		boolean dt() {
			return DT.equals(site);
		}

		String siteRoot() {
			return "http://" + host + "/" + site;
		}

		String service() {
			return dt() ? "Brightmill" : "Larkspur";
		}
	}

	private record Answer(int status, String type, String body, String location) {
		static Answer xml(Object xml) {
			return new Answer(200, XML, xml.toString(), null);
		}

		static Answer text(int status, String text) {
			return new Answer(status, TEXT, text, null);
		}

		static Answer html(String title, String body) {
			return new Answer(200, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
					+ Xml.escape(title) + "</title></head><body><h1>" + Xml.escape(title) + "</h1>" + body
					+ "</body></html>", null);
		}

		static Answer redirect(int status, String location) {
			return new Answer(status, null, null, location);
		}
	}

	/** Loads catalogue.xml and serves it on 127.0.0.1 at a free port. */
	public static Backend start() throws IOException {
		return new Backend(Catalogue.load(), 0);
	}

	private Backend(Catalogue catalogue, int port) throws IOException {
		this.catalogue = catalogue;
		for (Catalogue.User u : catalogue.users) {
			Account a = new Account();
			a.email = u.email;
			a.password = u.password;
			a.screenName = u.screenName;
			a.status = u.status;
			a.legacy = u.legacy;
			a.vip = u.vip;
			a.favorites.addAll(u.favorites);
			accounts.put(key(a.email), a);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newFixedThreadPool(4, runnable -> {
			Thread thread = new Thread(runnable, "backend-stand-in");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** "http://127.0.0.1:PORT" + path. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	// ---- The billing side: only a test's own call does these ----

	public synchronized void activateMembership(String email) {
		known(email).status = ACTIVE;
	}

	public synchronized void grantLivePass(String email, String liveSessionID) {
		if (!catalogue.liveSessions.containsKey(liveSessionID))
			throw new IllegalArgumentException("No live session " + liveSessionID + " in catalogue.xml");
		known(email).livePasses.add(liveSessionID);
	}

	/** Ends the wait for a verified address: awaiting email (4) becomes an active trial (2). */
	public synchronized void verifyEmail(String email) {
		Account a = known(email);
		if (a.status == AWAITING_EMAIL)
			a.status = ACTIVE;
	}

	/** The addresses SendTrialVerificationEmail mailed, in order. */
	public synchronized List<String> verificationMailsSent() {
		return List.copyOf(mailsSent);
	}

	private Account known(String email) {
		Account a = accounts.get(key(email));
		if (a == null)
			throw new IllegalArgumentException("No account " + email);
		return a;
	}

	private static String key(String email) {
		return email.trim().toLowerCase(Locale.ROOT);
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			answer = route(exchange);
		} catch (IllegalArgumentException e) {
			answer = Answer.text(400, "Bad request: " + e.getMessage());
		} catch (RuntimeException e) {
			answer = Answer.text(500, "The stand-in failed: " + e);
		}
		byte[] body = answer.body() == null ? new byte[0] : answer.body().getBytes(StandardCharsets.UTF_8);
		if (answer.type() != null)
			exchange.getResponseHeaders().set("Content-Type", answer.type());
		if (answer.location() != null)
			exchange.getResponseHeaders().set("Location", answer.location());
		boolean head = exchange.getRequestMethod().equals("HEAD");
		exchange.sendResponseHeaders(answer.status(), head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0)
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		exchange.close();
	}

	private Answer route(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		byte[] requestBody = exchange.getRequestBody().readAllBytes();
		if (!method.equals("GET") && !method.equals("POST") && !method.equals("HEAD"))
			return Answer.text(405, "Only GET and POST are served.");
		Map<String, String> params = new LinkedHashMap<>();
		readForm(exchange.getRequestURI().getRawQuery(), params);
		if (method.equals("POST"))
			readForm(new String(requestBody, StandardCharsets.UTF_8), params);
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null || host.isBlank())
			host = "127.0.0.1:" + server.getAddress().getPort();
		String path = exchange.getRequestURI().getPath();

		if (path.equals("/shorten"))
			return shorten(params.get("url"));
		if (path.startsWith("/s/"))
			return expand(path.substring(3));
		for (String site : List.of(DT, WV)) {
			String prefix = "/" + site;
			if (path.equals(prefix) || path.startsWith(prefix + "/"))
				return site(new Request(site, params, host), path.substring(prefix.length()));
		}
		return Answer.text(404, "Nothing at " + path);
	}

	private static void readForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private Answer site(Request r, String rest) {
		String asmx = "/ws/concert.asmx/", svc = "/ws/Mobile.svc/", video = "/stream/video/";
		if (rest.isEmpty() || rest.equals("/"))
			return Answer.html(r.service() + " (stand-in)", "<p>The " + r.service()
					+ " site of the test stand-in. Its web service is at ws/concert.asmx/ and ws/Mobile.svc/.</p>");
		if (rest.startsWith(asmx) && rest.indexOf('/', asmx.length()) < 0)
			return concertAsmx(r, rest.substring(asmx.length()));
		if (rest.startsWith(svc) && rest.indexOf('/', svc.length()) < 0)
			return mobileSvc(r, rest.substring(svc.length()));
		if (rest.equals("/account/membership"))
			return membershipPage(r);
		if (rest.equals("/account/livepass"))
			return livePassPage(r);
		if (rest.startsWith(video))
			return videoRedirect(rest.substring(video.length()));
		return Answer.text(404, "Nothing at /" + r.site() + rest);
	}

	private Answer concertAsmx(Request r, String endpoint) {
		switch (endpoint) {
		case "GetMobileMessage":
			return mobileMessage(r);
		case "RegisterUser":
			return register(r);
		case "AddConcertFavorite":
			return addFavorite(r);
		case "GetConcertFavorites":
			return favorites(r);
		case "GetConcertsByArtistIDWithRelatedArtists": {
			List<Concert> list = new ArrayList<>();
			Artist artist = catalogue.artists.get(r.get("ArtistID"));
			if (artist != null) {
				list.addAll(concertsOf(artist.id, false));
				for (String related : artist.related)
					list.addAll(concertsOf(related, false));
			}
			return concertList(list);
		}
		case "GetConcertsByCollectionID": {
			Named collection = catalogue.collections.get(r.get("CollectionID"));
			return concertList(collection == null ? List.of()
					: collection.refs.stream().map(catalogue.concerts::get).collect(Collectors.toList()));
		}
		case "GetMostPlayedConcerts":
			return concertList(catalogue.concerts.values().stream().filter(c -> c.plays > 0)
					.sorted(Comparator.comparingInt((Concert c) -> c.plays).reversed()).collect(Collectors.toList()));
		case "GetRecentlyAddedConcerts": {
			Xml x = new Xml("ArrayOfConcert");
			catalogue.concerts.values().stream().filter(c -> c.added != null)
					.sorted(Comparator.comparing((Concert c) -> c.added).reversed())
					.forEach(c -> concertSummary(x, c, "Concert"));
			return Answer.xml(x);
		}
		case "GetFeaturedItems": {
			Xml x = new Xml("ArrayOfConcertListing");
			catalogue.concerts.values().stream().filter(c -> c.featured > 0)
					.sorted(Comparator.comparingInt(c -> c.featured))
					.forEach(c -> concertSummary(x, c, "ConcertListing"));
			return Answer.xml(x);
		}
		case "GetPerformerListing":
			return artistList(catalogue.artists.values());
		case "GetArtistsByGenreID": {
			Named genre = catalogue.genres.get(r.get("GenreID"));
			return artistList(genre == null ? List.of()
					: genre.refs.stream().map(catalogue.artists::get).collect(Collectors.toList()));
		}
		case "GetCollectionListing": {
			Xml x = new Xml("ArrayOfCollection");
			for (Named c : catalogue.collections.values())
				x.open("Collection").leaf("CollectionID", c.id).leaf("Name", c.name).close();
			return Answer.xml(x);
		}
		case "GetGenreListing": {
			Xml x = new Xml("ArrayOfGenre");
			for (Named g : catalogue.genres.values())
				x.open("Genre").leaf("GenreID", g.id).leaf("Name", g.name).close();
			return Answer.xml(x);
		}
		case "GetConcert":
			return concert(r.get("ConcertID"));
		case "GetRadioPlayList":
			return radio(catalogue.stations.get(r.get("StationID")));
		default:
			return Answer.text(404, "concert.asmx has no endpoint " + endpoint);
		}
	}

	private Answer mobileSvc(Request r, String endpoint) {
		switch (endpoint) {
		case "Login":
			return login(r);
		case "RegisterUser":
			return register(r);
		case "CreateTrial":
			return createTrial(r);
		case "Preferences": {
			Xml x = new Xml("PreferencesResult");
			catalogue.preferences.forEach((name, value) -> x.leaf(name, value.replace("{site}", r.siteRoot())));
			return Answer.xml(x);
		}
		case "SendTrialVerificationEmail":
			return sendVerification(r.get("Email"));
		case "LiveSessionAccess":
			return liveSessionAccess(r);
		case "LiveSessionStatus":
			return liveSessionStatus(r.get("LiveSessionID"));
		case "LiveSessionListing":
			return liveSessionListing();
		case "VideoStreamUrl":
			return videoStreamUrl(r);
		case "GetConcertsByArtistID":
			return concertList(concertsOf(r.get("ArtistID"), false));
		case "GetVideoConcertsByArtistID":
			return concertList(concertsOf(r.get("ArtistID"), true));
		case "GetVideoArtistListing":
			return artistList(catalogue.artists.values().stream()
					.filter(a -> !concertsOf(a.id, true).isEmpty()).collect(Collectors.toList()));
		case "GetArtistListing":
			return artistList(catalogue.artists.values());
		case "GetRadioPlayListByChannel":
			return radio(catalogue.channels.get(r.get("ChannelID")));
		case "PlaylistDetail":
			return playlistDetail(catalogue.playlists.get(r.get("PlayerQueueID")));
		case "FeaturedPlaylists":
			return playlists(r, "featured");
		case "ArtistPlaylists":
			return playlists(r, "artist");
		case "MyPlaylists":
			return playlists(r, "user");
		case "GetChannelListing": {
			Xml x = new Xml("ArrayOfChannel");
			for (Named c : catalogue.channels.values())
				x.open("Channel").leaf("ChannelID", c.id).leaf("Name", c.name).close();
			return Answer.xml(x);
		}
		case "GetArticlesByChannel": {
			String channel = r.get("ChannelID");
			return articles(a -> a.channelId.equals(channel));
		}
		case "GetAllFeaturesForHomePage":
			return articles(a -> a.feature);
		case "GetTopEssentials":
			return articles(a -> a.essential);
		default:
			return Answer.text(404, "Mobile.svc has no endpoint " + endpoint);
		}
	}

	// ---- Accounts ----

	private synchronized Account sessionUser(Request r) {
		return sessions.get(r.get("SessionID"));
	}

	private String newSession(Account a) {
		String id = UUID.randomUUID().toString();
		sessions.put(id, a);
		return id;
	}

	/** Parsed by DTSessionHandler. A failed login has no membership status and no session. */
	private synchronized Answer login(Request r) {
		Account a = accounts.get(key(r.get("Username")));
		Xml x = new Xml("LoginResult");
		if (a == null || !a.password.equals(r.get("Password")))
			return Answer.xml(x.leaf("AuthenticationStatusID", a == null ? 1 : 2)
					.leaf("Message", a == null ? "No account uses that email address." : "The password is wrong."));
		x.leaf("AuthenticationStatusID", 0).leaf("MembershipStatusID", a.status)
				.leaf("IsLegacyDaytrotterCustomer", a.legacy ? "True" : "False")
				.leaf("IsWVIPMember", a.vip ? "true" : "false");
		x.open("CVCustomerSessionLight").leaf("SessionID", newSession(a)).leaf("Email", a.email)
				.leaf("ScreenName", a.screenName).close();
		return Answer.xml(x);
	}

	/**
	 * Both sites' RegisterUser, parsed by RegistrationHandler. A new account has no membership (1)
	 * and comes with a session.
	 */
	private synchronized Answer register(Request r) {
		String email = r.get("Email").trim(), password = r.get("Password");
		Xml x = new Xml("RegisterUserResult");
		if (email.isEmpty() || password.isEmpty())
			return Answer.xml(result(x, 2, "An email address and a password are needed."));
		if (accounts.containsKey(key(email)))
			return Answer.xml(result(x, 1, "An account already uses " + email + "."));
		Account a = new Account();
		a.email = email;
		a.password = password;
		a.screenName = r.get("ScreenName").isBlank() ? email.substring(0, Math.max(0, email.indexOf('@'))) : r.get("ScreenName").trim();
		a.status = NO_MEMBERSHIP;
		accounts.put(key(email), a);
		return Answer.xml(result(x, 0, "Account created.").leaf("SessionID", newSession(a)));
	}

	private static Xml result(Xml x, int code, String message) {
		return x.open("Result").leaf("ResultCode", code).leaf("Message", message).close();
	}

	/** Starts a trial: only a user with no membership (1) moves, to awaiting email (4). */
	private synchronized Answer createTrial(Request r) {
		Account a = sessions.get(r.get("SessionID"));
		boolean moved = a != null && a.status == NO_MEMBERSHIP;
		if (moved)
			a.status = AWAITING_EMAIL;
		return Answer.xml(new Xml("CreateTrialResult").leaf("Value", moved ? 1 : 0));
	}

	private synchronized Answer sendVerification(String email) {
		Account a = accounts.get(key(email));
		if (a != null)
			mailsSent.add(a.email);
		return Answer.xml(new Xml("SendTrialVerificationEmailResult").leaf("Boolean", a != null ? "True" : "False"));
	}

	private synchronized Answer addFavorite(Request r) {
		Account a = sessions.get(r.get("SessionID"));
		Xml x = new Xml("AddConcertFavoriteResult");
		if (a == null)
			return Answer.xml(result(x, 1, "Sign in to keep favorites."));
		Concert c = findConcert(r.get("ConcertID"));
		if (c == null)
			return Answer.xml(result(x, 2, "No concert " + r.get("ConcertID") + "."));
		a.favorites.add(c.id);
		return Answer.xml(result(x, 0, "Added to favorites."));
	}

	/** FavoriteHandler's form: a flat ConcertID, and the last Image FileName is the whole path. */
	private Answer favorites(Request r) {
		List<String> ids;
		synchronized (this) {
			Account a = sessions.get(r.get("SessionID"));
			ids = a == null ? List.of() : new ArrayList<>(a.favorites);
		}
		Xml x = new Xml("ArrayOfConcertListing");
		for (String id : ids) {
			Concert c = catalogue.concerts.get(id);
			x.open("ConcertListing").leaf("ConcertID", c.id);
			x.open("Artist").leaf("FriendlyName", c.artist.name).close();
			x.open("Venue").leaf("Name", c.venue).leaf("Location", c.location).close();
			x.open("Event").leaf("DateFormatted", shown(c.date)).close();
			x.open("LargeImage").open("Image").leaf("FileName", catalogue.artistImagePath + c.artist.image).close().close();
			x.close();
		}
		return Answer.xml(x);
	}

	private synchronized Answer liveSessionAccess(Request r) {
		Account a = sessions.get(r.get("SessionID"));
		String id = r.get("LiveSessionID");
		boolean ok = a != null && a.livePasses.contains(id);
		return Answer.xml(new Xml("LiveSessionAccessResult").leaf("LiveSessionID", id).leaf("IsAccessOK", ok ? "True" : "False"));
	}

	// ---- Concerts ----

	/** An artist's concerts, newest first; video concerts only when videoOnly. */
	private List<Concert> concertsOf(String artistId, boolean videoOnly) {
		return catalogue.concerts.values().stream()
				.filter(c -> c.artist.id.equals(artistId) && (!videoOnly || c.isVideo()))
				.sorted(Comparator.comparing((Concert c) -> c.date).reversed()).collect(Collectors.toList());
	}

	/**
	 * ArtistHandler's form: flat fields in a Concert, ConcertTypeName before the Concert closes (it
	 * drops video concerts), and the label id that marks a video concert (2).
	 */
	private Answer concertList(List<Concert> concerts) {
		Xml x = new Xml("ArrayOfConcert");
		for (Concert c : concerts) {
			x.open("Concert").leaf("ConcertID", c.id).leaf("EventID", c.eventId).leaf("ArtistID", c.artist.id)
					.leaf("ArtistFriendlyName", c.artist.name).leaf("Venue", c.venue).leaf("VenueLocation", c.location)
					.leaf("DateFormatted", shown(c.date)).leaf("TrackCount", c.tracks.size())
					.leaf("TotalTrackTime", duration(total(c.tracks))).leaf("ConcertTypeName", c.type.name);
			label(x, c).close();
		}
		return Answer.xml(x);
	}

	private static Xml label(Xml x, Concert c) {
		x.open("SubCollection").leaf("Name", c.subCollection).close();
		return x.open("ConcertLabel").leaf("ConcertLabelID", c.type.labelId).leaf("Name", c.type.label).close();
	}

	/**
	 * ConcertsHandler's form, as a ConcertListing (featured) or a Concert (recently added: there only
	 * Concert elements end a concert).
	 */
	private void concertSummary(Xml x, Concert c, String element) {
		x.open(element).leaf("TrackCount", c.tracks.size()).leaf("TotalTrackTime", duration(total(c.tracks)))
				.leaf("SeoUrlName", seo(c));
		concertId(x, c).leaf("Description", c.description);
		x.open("Event").leaf("DateFormatted", shown(c.date)).close();
		x.open("Venue").leaf("Name", c.venue).leaf("Location", c.location).close();
		x.open("Artist").leaf("FriendlyName", c.artist.name).leaf("SeoUrlName", "/artist/" + c.artist.seo + ".html").close();
		label(x, c);
		x.open("LargeImage").open("Image").leaf("VirtualFilePath", catalogue.artistImagePath)
				.leaf("FileName", c.artist.image).close().close();
		x.close();
	}

	private static Xml concertId(Xml x, Concert c) {
		return x.open("ConcertID").leaf("ConcertID", c.id).leaf("EventID", c.eventId).leaf("ArtistID", c.artist.id).close();
	}

	/** A concert id, or the "EventID-ArtistID" (or "|") form the playlist tracks carry. */
	private Concert findConcert(String id) {
		Concert c = catalogue.concerts.get(id);
		Matcher m = EVENT_AND_ARTIST.matcher(id);
		if (c == null && m.matches())
			c = catalogue.concerts.values().stream()
					.filter(k -> k.eventId.equals(m.group(1)) && k.artist.id.equals(m.group(2)))
					.min(Comparator.comparing(Concert::isVideo)).orElse(null);
		return c;
	}

	/**
	 * ConcertHandler's form: the concert's own ConcertID/ConcertID outside CompanionConcert, the
	 * companion (only its ConcertID, so its EventID and ArtistID cannot replace the concert's) before
	 * the Tracks, and each Track directly in Tracks.
	 */
	private Answer concert(String id) {
		Concert c = findConcert(id);
		if (c == null)
			return Answer.text(404, "No concert " + id);
		Xml x = new Xml("GetConcertResult").open("Concert");
		concertId(x, c).leaf("ConcertTypeID", c.type.id).leaf("ConcertTypeName", c.type.name)
				.leaf("Description", c.description).leaf("SeoUrlName", seo(c))
				.leaf("TrackCount", c.tracks.size()).leaf("TotalTrackTime", duration(total(c.tracks)));
		x.open("Venue").leaf("Name", c.venue).leaf("Location", c.location).close();
		x.open("Event").leaf("DateFormatted", shown(c.date)).close();
		x.open("Artist").leaf("FriendlyName", c.artist.name).leaf("SeoUrlName", "/artist/" + c.artist.seo + ".html").close();
		label(x, c);
		if (!c.companionId.isEmpty())
			x.open("CompanionConcert").open("ConcertID").leaf("ConcertID", c.companionId).close().close();
		x.open("Tracks");
		for (Track t : c.tracks) {
			x.open("Track").leaf("TrackID", t.id).leaf("TrackNumber", t.number).leaf("Duration", duration(t.seconds))
					.leaf("DurationInSeconds", t.seconds).open("Song").leaf("Name", t.song).close()
					.leaf("ArtistFriendlyName", c.artist.name);
			if (!t.description.isEmpty())
				x.leaf("Description", t.description);
			if (!t.mediaId.isEmpty())
				x.leaf("MediaServiceID", t.mediaId);
			x.open("ConcertID").leaf("ConcertID", c.id).close();
			x.open("Venue").leaf("Name", c.venue).leaf("Location", c.location).close();
			x.open("Event").leaf("DateFormatted", shown(c.date)).close();
			x.open("ConcertImageLarge").open("Image").leaf("FileName", image(c)).close().close();
			x.close();
		}
		return Answer.xml(x);
	}

	// ---- Artists ----

	/**
	 * ArtistsHandler's form: the artists by name with the "OTHER" bucket (names not starting with a
	 * letter) first, and an AlphaList giving each non-empty bucket's count in the same order.
	 */
	private static Answer artistList(java.util.Collection<Artist> artists) {
		List<Artist> sorted = artists.stream()
				.sorted(Comparator.comparing((Artist a) -> !bucket(a.name).equals("OTHER"))
						.thenComparing(a -> a.name, String.CASE_INSENSITIVE_ORDER))
				.collect(Collectors.toList());
		Xml x = new Xml("ArtistListing").open("Artists");
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Artist a : sorted) {
			x.open("ArtistLight").leaf("ArtistID", a.id).leaf("FriendlyName", a.name).close();
			counts.merge(bucket(a.name), 1, Integer::sum);
		}
		x.close().open("AlphaList");
		counts.forEach(x::leaf);
		return Answer.xml(x);
	}

	private static String bucket(String name) {
		char first = name.isEmpty() ? ' ' : Character.toUpperCase(name.charAt(0));
		return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "OTHER";
	}

	// ---- Radio and playlists ----

	/** RadioPlaylistHandler's form; an unknown station or channel has no tracks. */
	private Answer radio(Named station) {
		Xml x = new Xml("ArrayOfTrackWithConcertListing");
		for (String id : station == null ? List.<String>of() : station.refs) {
			Track t = catalogue.tracks.get(id);
			Concert c = t.concert;
			x.open("TrackWithConcertListing").leaf("TrackID", t.id).leaf("Duration", duration(t.seconds))
					.leaf("DurationInSeconds", t.seconds).open("Song").leaf("Name", t.song).close();
			x.open("Artist").leaf("FriendlyName", c.artist.name).close();
			x.open("Venue").leaf("Name", c.venue).leaf("Location", c.location).close();
			x.open("Event").leaf("DateFormatted", shown(c.date)).close();
			concertId(x, c);
			x.open("ConcertImageLarge").open("Image").leaf("FileName", image(c)).close().close();
			x.close();
		}
		return Answer.xml(x);
	}

	/**
	 * A playlist kind ("featured", "artist", or "user": the session user's own, none when not
	 * signed in). The Brightmill site answers DaytrotterPlaylistsHandler's CustomerSavedQueue form,
	 * the Larkspur site PlaylistsHandler's MyPlaylistListing form.
	 */
	private Answer playlists(Request r, String kind) {
		Account user = sessionUser(r);
		List<Playlist> list = catalogue.playlists.values().stream()
				.filter(p -> p.kind.equals(kind) && (!kind.equals("user") || (user != null && key(p.owner).equals(key(user.email)))))
				.collect(Collectors.toList());
		if (r.dt()) {
			Xml x = new Xml("ArrayOfCustomerSavedQueue");
			for (Playlist p : list) {
				x.open("CustomerSavedQueue").leaf("PlayerQueueID", p.id).leaf("Name", p.name)
						.leaf("TotalTime", duration(total(p.tracks))).leaf("TrackCount", p.tracks.size())
						.leaf("PerformerSummary", performers(p)).open("ConcertIDs");
				// The first one names the playlist's picture in the small image template.
				p.tracks.stream().map(t -> t.concert.eventId + "-" + t.concert.artist.id).distinct()
						.forEach(id -> x.leaf("ConcertID", id));
				x.close().close();
			}
			return Answer.xml(x);
		}
		Xml x = new Xml("ArrayOfMyPlaylistListing");
		for (Playlist p : list) {
			String screenName = p.curator;
			if (!p.owner.isEmpty())
				synchronized (this) {
					Account owner = accounts.get(key(p.owner));
					screenName = owner == null ? p.owner : owner.screenName;
				}
			x.open("MyPlaylistListing").leaf("MyPlaylistID", p.id).leaf("Name", p.name)
					.leaf("LastModified", shown(p.modified)).leaf("TrackCount", p.tracks.size())
					.leaf("ScreenName", screenName).leaf("TotalTrackTime", duration(total(p.tracks)))
					.leaf("PerformerSummary", performers(p)).leaf("SeoUrlName", p.seo).close();
		}
		return Answer.xml(x);
	}

	private static String performers(Playlist p) {
		List<String> names = p.tracks.stream().map(t -> t.concert.artist.name).distinct().collect(Collectors.toList());
		String shown = String.join(", ", names.subList(0, Math.min(3, names.size())));
		return names.size() > 3 ? shown + " and " + (names.size() - 3) + " more" : shown;
	}

	/**
	 * DaytrotterPlaylistHandler's form, used by both sites: one PlayerQueueEntry per track, its
	 * EventID and ArtistID inside ConcertMaster, and the venue as "Name (Location)".
	 */
	private Answer playlistDetail(Playlist p) {
		Xml x = new Xml("PlayerQueue");
		if (p == null)
			return Answer.xml(x);
		x.leaf("PlayerQueueID", p.id).open("PlayerQueueEntries");
		int order = 0;
		for (Track t : p.tracks) {
			Concert c = t.concert;
			x.open("PlayerQueueEntry").leaf("SortOrder", ++order).leaf("TrackID", t.id)
					.leaf("DurationInSeconds", t.seconds).open("Song").leaf("Name", t.song).close();
			x.open("ConcertMaster").leaf("ConcertID", c.id).leaf("EventID", c.eventId).leaf("ArtistID", c.artist.id);
			x.open("Artist").leaf("FriendlyName", c.artist.name).close();
			x.open("Venue").leaf("SeoDisplayName", c.venue + " (" + c.location + ")").close();
			x.close().close();
		}
		return Answer.xml(x);
	}

	// ---- Channels and articles ----

	private Answer articles(java.util.function.Predicate<Article> which) {
		Xml x = new Xml("ArrayOfArticle");
		for (Article a : catalogue.articles)
			if (which.test(a))
				x.open("Article").leaf("ArticleID", a.id).leaf("Title", a.title).leaf("Subtitle", a.subtitle)
						.leaf("ImageUrl", catalogue.articleImageUrl.replace("{0}", a.id))
						.leaf("ArticleItemID", a.itemId).leaf("ArticleType", a.type).close();
		return Answer.xml(x);
	}

	// ---- Live sessions ----

	/** Status of a live session at a moment: its start and end are offsets from now. */
	private record LiveState(long start, long end, int statusId, String status) {
	}

	private static LiveState state(LiveSession s, long now) {
		long start = now + s.startOffsetMinutes * 60_000, end = start + s.lengthMinutes * 60_000;
		if (now < start)
			return new LiveState(start, end, 1, "Upcoming");
		if (now < end)
			return new LiveState(start, end, 2, "Live");
		return new LiveState(start, end, 3, "Ended");
	}

	/** LiveSessionsHandler's form; sessions that have ended are not listed. */
	private Answer liveSessionListing() {
		long now = System.currentTimeMillis();
		SimpleDateFormat utc = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		Xml x = new Xml("ArrayOfLiveSession");
		catalogue.liveSessions.values().stream().filter(s -> state(s, now).statusId() != 3)
				.sorted(Comparator.comparingLong(s -> s.startOffsetMinutes)).forEach(s -> {
					LiveState st = state(s, now);
					x.open("LiveSession").leaf("LiveSessionID", s.id).leaf("ArtistName", s.artist.name);
					x.open("LiveSessionVenue").leaf("Name", s.venue).leaf("Location", s.location).close();
					x.leaf("RTSPUrl", s.stream);
					x.open("FormattedStartDatePartsUTC").leaf("Date", utc.format(new Date(st.start()))).close();
					x.open("FormattedEndDatePartsUTC").leaf("Date", utc.format(new Date(st.end()))).close();
					x.open("LiveSessionStatus").leaf("LiveSessionStatusID", st.statusId()).leaf("Name", st.status()).close();
					x.close();
				});
		return Answer.xml(x);
	}

	private Answer liveSessionStatus(String id) {
		LiveSession s = catalogue.liveSessions.get(id);
		if (s == null)
			return Answer.text(404, "No live session " + id);
		LiveState st = state(s, System.currentTimeMillis());
		return Answer.xml(new Xml("LiveSessionStatusResult").leaf("LiveSessionID", s.id)
				.leaf("LiveSessionStatusID", st.statusId()).leaf("Name", st.status()));
	}

	// ---- Video ----

	private Track videoTrack(String mediaId) {
		return catalogue.tracks.values().stream().filter(t -> !t.mediaId.isEmpty() && t.mediaId.equals(mediaId))
				.findFirst().orElse(null);
	}

	/**
	 * Read by DOM: the first child of VideoStreamUrlResult is an element whose first child is the
	 * URL. That URL, on this stand-in, redirects to the video's file.
	 */
	private Answer videoStreamUrl(Request r) {
		Track t = videoTrack(r.get("MediaEntryID"));
		if (t == null)
			return Answer.text(404, "No video " + r.get("MediaEntryID"));
		String encoding = r.get("Encoding").isEmpty() ? "1" : r.get("Encoding");
		String url = r.siteRoot() + "/stream/video/" + t.mediaId + "?Encoding=" + encoding;
		return Answer.xml(new Xml("VideoStreamUrlResponse").open("VideoStreamUrlResult").leaf("Url", url));
	}

	/** A 302 to a path on this host, a Location relative to the request. */
	private Answer videoRedirect(String mediaId) {
		Track t = videoTrack(mediaId);
		return t == null ? Answer.text(404, "No video " + mediaId) : Answer.redirect(302, "/media/video/" + t.file);
	}

	// ---- Pages and messages ----

	private Answer mobileMessage(Request r) {
		Xml x = new Xml("GetMobileMessageResult");
		catalogue.messages.stream().filter(m -> m.platform.equals(r.get("MobilePlatformTypeID"))).findFirst()
				.ifPresent(m -> x.leaf("MobileMessageTypeID", m.type).leaf("Name", m.name).leaf("Message", m.text));
		return Answer.xml(x);
	}

	private static final String[] STATUS_NAMES = { "unknown", "no membership", "active", "expired", "awaiting email verification" };

	private String who(Request r) {
		Account a = sessionUser(r);
		if (a == null)
			return "<p>Not signed in.</p>";
		synchronized (this) {
			return "<p>Signed in as " + Xml.escape(a.email) + " (membership: "
					+ (a.status > 0 && a.status < STATUS_NAMES.length ? STATUS_NAMES[a.status] : "unknown") + ").</p>";
		}
	}

	private Answer membershipPage(Request r) {
		return Answer.html(r.service() + " membership", who(r)
				+ "<p>This is the test stand-in: it takes no payments, so nothing here makes a membership active.</p>");
	}

	private Answer livePassPage(Request r) {
		LiveSession s = catalogue.liveSessions.get(r.get("LiveSessionID"));
		String what = s == null ? "an unknown live session" : Xml.escape(s.artist.name) + " live from " + Xml.escape(s.venue);
		return Answer.html(r.service() + " live session pass", who(r) + "<p>Live session pass for " + what
				+ ".</p><p>This is the test stand-in: it takes no payments, so nothing here grants a pass.</p>");
	}

	// ---- Shortener ----

	private synchronized Answer shorten(String longUrl) {
		if (longUrl == null || longUrl.isBlank())
			return Answer.text(400, "The url parameter is missing.");
		String code = longToShort.computeIfAbsent(longUrl, u -> Integer.toString(1296 + shortToLong.size(), 36));
		shortToLong.put(code, longUrl);
		return Answer.text(200, url("/s/" + code));
	}

	private synchronized Answer expand(String code) {
		String longUrl = shortToLong.get(code);
		return longUrl == null ? Answer.text(404, "No short link " + code) : Answer.redirect(301, longUrl);
	}

	// ---- Small computations ----

	private static String shown(LocalDate date) {
		return SHOWN_DATE.format(date);
	}

	private static int total(List<Track> tracks) {
		return tracks.stream().mapToInt(t -> t.seconds).sum();
	}

	/** Seconds as "m:ss", or "h:mm:ss" from an hour on. */
	private static String duration(int seconds) {
		int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
	}

	private static String seo(Concert c) {
		return "/concert/" + c.artist.seo + "/" + c.date.toString().replace("-", "") + "-" + c.id + ".html";
	}

	/** The concert picture's file name, "EventID-ArtistID.jpg". */
	private static String image(Concert c) {
		return c.eventId + "-" + c.artist.id + ".jpg";
	}

	/** Runs the stand-in alone until stopped; an optional argument picks the port. */
	public static void main(String[] args) throws Exception {
		Backend backend = new Backend(Catalogue.load(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Brightmill: " + backend.url("/dtandroid"));
		System.out.println("Larkspur:   " + backend.url("/wvandroid"));
		System.out.println("Shortener:  " + backend.url("/shorten"));
		Thread.currentThread().join();
	}
}

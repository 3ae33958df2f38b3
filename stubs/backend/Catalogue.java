// The stand-in backend's catalogue: the plain data of catalogue.xml (resource /backend/catalogue.xml)
// read once with the JDK's DOM parser into the small classes below. Nothing here changes after
// loading; the accounts' changing state lives in Backend.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Catalogue {

	static final class ConcertType {
		String id, name, labelId, label;
	}

	static final class Artist {
		String id, name, seo, image;
		List<String> related;
	}

	static final class Concert {
		String id, eventId, venue, location, subCollection, companionId, description;
		Artist artist;
		ConcertType type;
		LocalDate date, added;
		int featured, plays;
		final List<Track> tracks = new ArrayList<>();

		boolean isVideo() {
			return "2".equals(type.id);
		}
	}

	static final class Track {
		String id, song, description, mediaId, file;
		int number, seconds;
		Concert concert;
	}

	static final class Named {
		String id, name;
		List<String> refs;
	}

	static final class Article {
		String id, channelId, type, itemId, title, subtitle;
		boolean feature, essential;
	}

	static final class Playlist {
		String id, kind, name, seo, curator, owner;
		LocalDate modified;
		List<Track> tracks;
	}

	static final class LiveSession {
		String id, venue, location, stream;
		Artist artist;
		long startOffsetMinutes, lengthMinutes;
	}

	static final class User {
		String email, password, screenName;
		int status;
		boolean legacy, vip;
		List<String> favorites;
	}

	static final class Message {
		String platform, type, name, text;
	}

	final Map<String, String> preferences = new LinkedHashMap<>();
	final List<Message> messages = new ArrayList<>();
	final Map<String, ConcertType> concertTypes = new LinkedHashMap<>();
	final Map<String, Artist> artists = new LinkedHashMap<>();
	final Map<String, Named> genres = new LinkedHashMap<>();
	final Map<String, Concert> concerts = new LinkedHashMap<>();
	final Map<String, Track> tracks = new LinkedHashMap<>();
	final Map<String, Named> collections = new LinkedHashMap<>();
	final Map<String, Named> stations = new LinkedHashMap<>();
	final Map<String, Named> channels = new LinkedHashMap<>();
	final List<Article> articles = new ArrayList<>();
	final Map<String, Playlist> playlists = new LinkedHashMap<>();
	final Map<String, LiveSession> liveSessions = new LinkedHashMap<>();
	final List<User> users = new ArrayList<>();
	String artistImagePath = "/", articleImageUrl = "{0}";

	static Catalogue load() throws IOException {
		try (InputStream in = Catalogue.class.getResourceAsStream("/backend/catalogue.xml")) {
			if (in == null)
				throw new IOException("resource /backend/catalogue.xml is not on the class path");
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			return new Catalogue(root);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("catalogue.xml cannot be read: " + e, e);
		}
	}

	private Catalogue(Element root) {
		for (Element e : all(root, "preference"))
			preferences.put(e.getAttribute("name"), e.getTextContent().trim());
		for (Element e : all(root, "message")) {
			Message m = new Message();
			m.platform = e.getAttribute("platform");
			m.type = e.getAttribute("type");
			m.name = e.getAttribute("name");
			m.text = e.getTextContent().trim();
			messages.add(m);
		}
		for (Element e : all(root, "concertType")) {
			ConcertType t = new ConcertType();
			t.id = e.getAttribute("id");
			t.name = e.getAttribute("name");
			t.labelId = e.getAttribute("labelId");
			t.label = e.getAttribute("label");
			concertTypes.put(t.id, t);
		}
		for (Element list : all(root, "artists"))
			artistImagePath = list.getAttribute("imagePath");
		for (Element e : all(root, "artist")) {
			Artist a = new Artist();
			a.id = e.getAttribute("id");
			a.name = e.getAttribute("name");
			a.seo = e.getAttribute("seo");
			a.image = e.getAttribute("image");
			a.related = ids(e.getAttribute("related"));
			artists.put(a.id, a);
		}
		for (Element e : all(root, "genre"))
			genres.put(e.getAttribute("id"), named(e, "artists"));
		for (Element e : all(root, "concert")) {
			Concert c = new Concert();
			c.id = e.getAttribute("id");
			c.type = need(concertTypes, e.getAttribute("type"), "concert type");
			c.artist = need(artists, e.getAttribute("artist"), "artist");
			c.eventId = e.getAttribute("event");
			c.date = LocalDate.parse(e.getAttribute("date"));
			c.venue = e.getAttribute("venue");
			c.location = e.getAttribute("location");
			c.subCollection = e.getAttribute("subCollection");
			c.companionId = e.getAttribute("companion");
			c.featured = number(e.getAttribute("featured"));
			c.plays = number(e.getAttribute("plays"));
			c.added = e.getAttribute("added").isEmpty() ? null : LocalDate.parse(e.getAttribute("added"));
			for (Element d : all(e, "description"))
				c.description = d.getTextContent().trim();
			for (Element t : all(e, "track")) {
				Track track = new Track();
				track.id = t.getAttribute("id");
				track.number = Integer.parseInt(t.getAttribute("number"));
				track.song = t.getAttribute("song");
				track.seconds = Integer.parseInt(t.getAttribute("seconds"));
				track.description = t.getAttribute("description");
				track.mediaId = t.getAttribute("media");
				track.file = t.getAttribute("file");
				track.concert = c;
				c.tracks.add(track);
				tracks.put(track.id, track);
			}
			concerts.put(c.id, c);
		}
		for (Element e : all(root, "collection"))
			collections.put(e.getAttribute("id"), named(e, "concerts"));
		for (Element e : all(root, "station"))
			stations.put(e.getAttribute("id"), named(e, "tracks"));
		for (Element e : all(root, "channel"))
			channels.put(e.getAttribute("id"), named(e, "tracks"));
		for (Element list : all(root, "articles"))
			articleImageUrl = list.getAttribute("imageUrl");
		for (Element e : all(root, "article")) {
			Article a = new Article();
			a.id = e.getAttribute("id");
			a.channelId = e.getAttribute("channel");
			a.type = e.getAttribute("type");
			a.itemId = e.getAttribute("item");
			a.title = e.getAttribute("title");
			a.subtitle = e.getAttribute("subtitle");
			a.feature = Boolean.parseBoolean(e.getAttribute("feature"));
			a.essential = Boolean.parseBoolean(e.getAttribute("essential"));
			articles.add(a);
		}
		for (Element e : all(root, "playlist")) {
			Playlist p = new Playlist();
			p.id = e.getAttribute("id");
			p.kind = e.getAttribute("kind");
			p.name = e.getAttribute("name");
			p.seo = e.getAttribute("seo");
			p.curator = e.getAttribute("curator");
			p.owner = e.getAttribute("owner");
			p.modified = LocalDate.parse(e.getAttribute("modified"));
			p.tracks = new ArrayList<>();
			for (String id : ids(e.getAttribute("tracks")))
				p.tracks.add(need(tracks, id, "track"));
			playlists.put(p.id, p);
		}
		for (Element e : all(root, "liveSession")) {
			LiveSession s = new LiveSession();
			s.id = e.getAttribute("id");
			s.artist = need(artists, e.getAttribute("artist"), "artist");
			s.venue = e.getAttribute("venue");
			s.location = e.getAttribute("location");
			s.stream = e.getAttribute("stream");
			s.startOffsetMinutes = Long.parseLong(e.getAttribute("startOffsetMinutes"));
			s.lengthMinutes = Long.parseLong(e.getAttribute("lengthMinutes"));
			liveSessions.put(s.id, s);
		}
		for (Element e : all(root, "user")) {
			User u = new User();
			u.email = e.getAttribute("email");
			u.password = e.getAttribute("password");
			u.screenName = e.getAttribute("screenName");
			u.status = Integer.parseInt(e.getAttribute("status"));
			// Billing stays unpaid: only a test's own activateMembership makes a membership active.
			if (u.status == Backend.ACTIVE)
				throw new IllegalStateException("catalogue.xml gives " + u.email + " an active membership");
			u.legacy = Boolean.parseBoolean(e.getAttribute("legacy"));
			u.vip = Boolean.parseBoolean(e.getAttribute("vip"));
			u.favorites = ids(e.getAttribute("favorites"));
			users.add(u);
		}
		// Every reference must resolve, so a typo in the data fails at start, not in a test.
		for (Named n : genres.values())
			n.refs.forEach(id -> need(artists, id, "artist"));
		for (Named n : collections.values())
			n.refs.forEach(id -> need(concerts, id, "concert"));
		for (Named n : stations.values())
			n.refs.forEach(id -> need(tracks, id, "track"));
		for (Named n : channels.values())
			n.refs.forEach(id -> need(tracks, id, "track"));
		for (Concert c : concerts.values())
			if (!c.companionId.isEmpty())
				need(concerts, c.companionId, "companion concert");
		for (User u : users)
			u.favorites.forEach(id -> need(concerts, id, "concert"));
		for (Playlist p : playlists.values())
			if (!p.owner.isEmpty() && users.stream().noneMatch(u -> u.email.equalsIgnoreCase(p.owner)))
				throw new IllegalStateException("catalogue.xml names an unknown playlist owner: " + p.owner);
		for (Article a : articles) {
			if (!a.channelId.isEmpty())
				need(channels, a.channelId, "channel");
			if (a.type.equals("AUDIO_CONCERT"))
				need(concerts, a.itemId, "concert");
			else if (a.type.equals("AUDIO_PLAYLIST"))
				need(playlists, a.itemId, "playlist");
			else if (tracks.values().stream().noneMatch(t -> t.mediaId.equals(a.itemId)))
				throw new IllegalStateException("catalogue.xml names an unknown video media id: " + a.itemId);
		}
	}

	private static Named named(Element e, String refsAttribute) {
		Named n = new Named();
		n.id = e.getAttribute("id");
		n.name = e.getAttribute("name");
		n.refs = ids(e.getAttribute(refsAttribute));
		return n;
	}

	private static List<Element> all(Element parent, String name) {
		List<Element> result = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
				result.add((Element) nodes.item(i));
		return result;
	}

	private static List<String> ids(String list) {
		return list.isBlank() ? List.of() : Arrays.asList(list.trim().split("\\s+"));
	}

	private static int number(String value) {
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	private static <T> T need(Map<String, T> map, String id, String what) {
		T value = map.get(id);
		if (value == null)
			throw new IllegalStateException("catalogue.xml names an unknown " + what + ": " + id);
		return value;
	}
}

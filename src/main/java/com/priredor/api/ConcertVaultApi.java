/*
 * Wraps the site's XML web service as blocking Java calls, one method per endpoint, each returning
 * parsed model objects or the SAX handler that holds them. Most methods follow one path: build
 * name/value query parameters, send a GET or POST through ApiUtils, then stream the response body
 * through a fresh SAX XMLReader into a new handler. Only parseRequest, canAcessLiveSession and
 * addConcertFavorite add the stored SessionID. Three concert listings parse on a background thread
 * and hand back a handler that is still filling. Parse and network failures propagate as
 * exceptions unless a method notes otherwise.
 */
package com.priredor.api;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.github.droidfu.http.BetterHttpResponse;
import com.priredor.App;
import com.priredor.ConcertVaultApplication;
import com.priredor.HandlerActivity;
import com.priredor.api.handlers.AppHandler;
import com.priredor.api.handlers.ArtistHandler;
import com.priredor.api.handlers.ArtistsHandler;
import com.priredor.api.handlers.ChannelHandler;
import com.priredor.api.handlers.ChannelsHandler;
import com.priredor.api.handlers.CollectionsHandler;
import com.priredor.api.handlers.ConcertHandler;
import com.priredor.api.handlers.ConcertHandlerInterface;
import com.priredor.api.handlers.ConcertsHandler;
import com.priredor.api.handlers.DTSessionHandler;
import com.priredor.api.handlers.DaytrotterPlaylistHandler;
import com.priredor.api.handlers.DaytrotterPlaylistsHandler;
import com.priredor.api.handlers.FavoriteHandler;
import com.priredor.api.handlers.GenresHandler;
import com.priredor.api.handlers.LiveSessionsHandler;
import com.priredor.api.handlers.PlaylistsHandler;
import com.priredor.api.handlers.PreferencesHandler;
import com.priredor.api.handlers.RadioPlaylistHandler;
import com.priredor.api.handlers.RegistrationHandler;
import com.priredor.util.ApiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import static com.priredor.App.debug;
import static com.priredor.App.error;

public class ConcertVaultApi {


    // Defaults for Wolfgang's Vault:
    public static String API_ROOT = App.getApiRoot();
    /**
     * Read once from App when the class loads; the fields are public and not final, so any
     * reassignment changes every later request built from them.
     */
    public static String SECURE_API_ROOT = App.getSecureApiRoot();

    /**
     * Most endpoints use these NEW_ roots, while a few older calls such as GetConcert,
     * GetRecentlyAddedConcerts and AddConcertFavorite still build on API_ROOT.
     */
    public static String NEW_API_ROOT = App.getNewApiRoot();
    public static String NEW_SECURE_API_ROOT = App.getSecureNewApiRoot();

    /**
     * Used only by getWithSessionID to look up the current session ID; methods that take their own
     * Context parameter use that one instead.
     */
    private Context context;


    /**
     * The instance holds no state besides the context, so one instance can serve any number of
     * calls.
     */
    public ConcertVaultApi(Context context) {
        this.context = context;
    }

    /**
     * Sends a GET with the caller's parameters followed by SessionID, for example ConcertID=5
     * becomes ConcertID=5 then SessionID=<stored id>.
     */
    public BetterHttpResponse getWithSessionID(String url, NameValuePair... params) throws IOException {

        // The varargs array is copied into a growable list so the session pair can be appended
        // without altering the caller's array.
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.addAll(Arrays.asList(params));
        // The session ID is read from App at call time, so a sign-in that stores a new ID takes
        // effect on the next request.
        param.add(new BasicNameValuePair("SessionID", App.getSessionID(context)));
        return ApiUtils.doHttpGet(url, param.toArray(new NameValuePair[param.size()]));

    }

    /**
     * Generic authenticated request: the handler is filled in place by the parse and the same
     * instance is returned, which is why callers cast the result back to the concrete handler type
     * they passed in.
     */
    public AppHandler parseRequest(AppHandler handler, String URL, NameValuePair... params) throws Exception {
        // A new factory, parser and reader are built on every call, so concurrent calls share no
        // parser state.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        // The handler must be set before parse, or the reader would discard all events.
        reader.setContentHandler(handler);

        BetterHttpResponse response = getWithSessionID(URL, params);
        // Wrapping the body in an InputStreamReader decodes it with the platform default charset
        // rather than the encoding named in the XML declaration.
        reader.parse(new InputSource(new InputStreamReader(response.getResponseBody())));

        return handler;
    }

    public ArrayList<Channel> getChannelListing() throws Exception {


        // The listing comes from the channel handler after a SessionID-bearing GET to
        // GetChannelListing.
        ChannelsHandler handler = (ChannelsHandler) parseRequest(new ChannelsHandler(), NEW_API_ROOT + "GetChannelListing");
        return handler.getChannels();

    }

    /**
     * Same ChannelHandler as getAllArticles and getEssentialArticles, but scoped by the ChannelID
     * query parameter.
     */
    public ArrayList<Article> getChannel(String channelID) throws Exception {

        BasicNameValuePair channelIDParam = new BasicNameValuePair("ChannelID", channelID);
        ChannelHandler handler = (ChannelHandler) parseRequest(new ChannelHandler(), NEW_API_ROOT + "GetArticlesByChannel", channelIDParam);
        return handler.getArticles();

    }

    public ArrayList<Article> getAllArticles() throws Exception {

        ChannelHandler handler = (ChannelHandler) parseRequest(new ChannelHandler(), NEW_API_ROOT + "GetAllFeaturesForHomePage");
        return handler.getArticles();

    }

    public ArrayList<Article> getEssentialArticles() throws Exception {

        ChannelHandler handler = (ChannelHandler) parseRequest(new ChannelHandler(), NEW_API_ROOT + "GetTopEssentials");
        return handler.getArticles();

    }

    /**
     * The caller supplies the endpoint name itself, which is appended directly to NEW_API_ROOT, so
     * one method serves every playlist listing endpoint that returns the same XML shape.
     */
    public ArrayList<Playlist> getDaytrotterPlaylists(String requestName) throws Exception {


        DaytrotterPlaylistsHandler handler = (DaytrotterPlaylistsHandler) parseRequest(new DaytrotterPlaylistsHandler(), NEW_API_ROOT + requestName);
        return handler.getPlaylists();

    }

    /**
     * The playlist ID is sent under the name PlayerQueueID to the PlaylistDetail endpoint.
     */
    public ArrayList<Track> getTracksForPlaylist(String playlistID) throws Exception {

        BasicNameValuePair pair = new BasicNameValuePair("PlayerQueueID", playlistID);
        DaytrotterPlaylistHandler handler = (DaytrotterPlaylistHandler) parseRequest(new DaytrotterPlaylistHandler(), NEW_API_ROOT + "PlaylistDetail", pair);
        return handler.getTracks();

    }


    /**
     * Fetches a server message for this app version; the AlertMessage itself is the SAX content
     * handler, so parsing fills its own fields and it is returned directly, or null when no
     * message element was read.
     */
    public AlertMessage getDaytrotterMessage(Context ctx) throws Exception {

        AlertMessage m = new AlertMessage();

        // If the package lookup below fails, the failure is swallowed and the version parameter
        // keeps its initial value, so the request is still sent.
        String version = "";
        try {
            // Flag 0 asks only for basic package info, which is enough for versionName.
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
        }

        BasicNameValuePair ver = new BasicNameValuePair("version", version);
        BasicNameValuePair type = new BasicNameValuePair("MobilePlatformTypeID", "2");

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        reader.setContentHandler(m);

        // This is a POST to the secure root and carries no SessionID.
        BetterHttpResponse response = ApiUtils.doHttpPost(SECURE_API_ROOT + "GetMobileMessage", ver, type);
        reader.parse(new InputSource(new InputStreamReader(response.getResponseBody())));

        // A parse that never set mMessage means no message to show, so callers receive null
        // instead of an empty object.
        if (m.mMessage == null)
            m = null;

        return m;

    }

    /**
     * Registers an account and, when registration succeeds, immediately creates a trial for the
     * new session, throwing if the trial is not confirmed.
     */
    public SessionResponse createDaytrotterTrial(String email, String password, String screenname) throws Exception {

        BasicNameValuePair emailParam = new BasicNameValuePair("Email", email);
        BasicNameValuePair passwordParam = new BasicNameValuePair("Password", password);
        BasicNameValuePair screenParam = new BasicNameValuePair("ScreenName", screenname);

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        RegistrationHandler registrationHandler = new RegistrationHandler();
        reader.setContentHandler(registrationHandler);

        // Registration credentials travel as GET query parameters on the secure new root.
        BetterHttpResponse response = ApiUtils.doHttpGet(NEW_SECURE_API_ROOT + "RegisterUser", emailParam, passwordParam, screenParam);
        reader.parse(new InputSource(new InputStreamReader(response.getResponseBody())));

        SessionResponse resp = registrationHandler.getResponse();

        // Only a successful registration yields a session ID to create the trial with; on failure
        // the unsuccessful response is returned without any trial call.
        if (resp.result) {

            BasicNameValuePair sessionID = new BasicNameValuePair("SessionID", resp.sessionID);
            debug("Session param received.");

            // The trial request is authenticated by the session ID from the registration response
            // rather than the stored one from App.
            BetterHttpResponse trialResponse = ApiUtils.doHttpGet(NEW_API_ROOT + "CreateTrial", sessionID);
            debug("Trial response: " + trialResponse.getResponseBodyAsString());

            // Success is judged by a plain substring match on the raw body, so a body lacking
            // exactly <Value>1</Value> raises a bare Exception with no message.
            if (!trialResponse.getResponseBodyAsString().contains("<Value>1</Value>"))
                throw new Exception();


        }

        // The response is read from the handler again instead of reusing resp.
        return registrationHandler.getResponse();

    }


    /**
     * Returns nothing; whatever the response yields is handled inside the PreferencesHandler,
     * which receives the caller's context.
     */
    public void getPrefernces(Context context) throws Exception {

        // Unlike parseRequest, no SessionID is attached here.
        BetterHttpResponse response = ApiUtils.doHttpGet(NEW_API_ROOT + "Preferences");

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        PreferencesHandler prefHandler = new PreferencesHandler(context);
        reader.setContentHandler(prefHandler);

        reader.parse(new InputSource(new InputStreamReader(response.getResponseBody())));


    }


    /**
     * Asks the server to resend the trial verification email and inspects the raw body instead of
     * parsing it.
     */
    public boolean resendEmail(String emailAddress) throws Exception {

        BasicNameValuePair email = new BasicNameValuePair("Email", emailAddress);
        BetterHttpResponse response = ApiUtils.doHttpGet(NEW_API_ROOT + "SendTrialVerificationEmail", email);

        // The result is true only when the body contains <Boolean>False</Boolean>; any other body,
        // including one with True, returns false.
        if (response.getResponseBodyAsString().contains("<Boolean>False</Boolean>"))
            return true;

        return false;

    }

    /**
     * Checks access for the current session, since getWithSessionID appends the stored SessionID.
     */
    public boolean canAcessLiveSession(String id) throws Exception {

        BasicNameValuePair liveSession = new BasicNameValuePair("LiveSessionID", id);
        BetterHttpResponse response = getWithSessionID(NEW_API_ROOT + "LiveSessionAccess", liveSession);

        // A substring test on the raw body; anything other than an exact
        // <IsAccessOK>True</IsAccessOK> is treated as no access.
        if (response.getResponseBodyAsString().contains("<IsAccessOK>True</IsAccessOK>"))
            return true;

        return false;

    }

    /**
     * Never throws: any network or read failure is reported as not live.
     */
    public boolean isLiveSessionLive(String id) {

        BasicNameValuePair liveSession = new BasicNameValuePair("LiveSessionID", id);

        try {
            BetterHttpResponse response = ApiUtils.doHttpGet(NEW_API_ROOT + "LiveSessionStatus", liveSession);
            if (response.getResponseBodyAsString().contains("<Name>Live</Name>"))
                return true;
        } catch (Exception e) {
            // Catching Exception here is what lets the method omit a throws clause, unlike its
            // neighbours.
            return false;
        }
        return false;

    }


    /**
     * Builds a full registration POST from form values and returns the parsed SessionResponse
     * without any trial step.
     */
    public SessionResponse createAccount(String email, String password, String gender, String birthYear, boolean yesTopromotions, String screenName)
            throws IOException, SAXException, ParserConfigurationException {

        BasicNameValuePair promotion;
        // The boolean is sent as AnonymousTypeID: true gives 1 and false gives 2.
        if (yesTopromotions)
            promotion = new BasicNameValuePair("AnonymousTypeID", "1");
        else
            promotion = new BasicNameValuePair("AnonymousTypeID", "2");

        BasicNameValuePair genderType;
        // Matching is exact and case sensitive: "male" gives GenderID 2, while "Male", "female" or
        // any other string gives 3, and a null gender throws NullPointerException.
        if (gender.equals("male"))
            genderType = new BasicNameValuePair("GenderID", "2");
        else
            genderType = new BasicNameValuePair("GenderID", "3");

        BasicNameValuePair emailParam = new BasicNameValuePair("Email", email);
        BasicNameValuePair birthYearParam = new BasicNameValuePair("BirthYear", birthYear);
        BasicNameValuePair screenNameParam = new BasicNameValuePair("ScreenName", screenName);
        BasicNameValuePair passwordParam = new BasicNameValuePair("Password", password);
        // First and last name are always sent empty because the method takes no values for them.
        BasicNameValuePair firstName = new BasicNameValuePair("FirstName", "");
        BasicNameValuePair lastName = new BasicNameValuePair("LastName", "");

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        RegistrationHandler registrationHandler = new RegistrationHandler();
        reader.setContentHandler(registrationHandler);

        // Eight pairs are posted in one request; order follows the argument list.
        BetterHttpResponse response = ApiUtils.doHttpPost(SECURE_API_ROOT + "RegisterUser", promotion, genderType,
                emailParam, birthYearParam, screenNameParam, passwordParam, firstName, lastName);
        reader.parse(new InputSource(new InputStreamReader(response.getResponseBody())));


        return registrationHandler.getResponse();


    }


    /**
     * Returns the handler's public list field directly, so callers share the same list instance
     * the handler filled.
     */
    public ArrayList<LiveSession> getLiveSessions() throws IOException, SAXException, ParserConfigurationException {

        BetterHttpResponse response = ApiUtils.doHttpGet(NEW_API_ROOT + "LiveSessionListing");

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        LiveSessionsHandler liveHandler = new LiveSessionsHandler();
        reader.setContentHandler(liveHandler);

        // Here the raw byte stream is given to InputSource, so the parser picks the encoding from
        // the XML itself instead of the platform default used elsewhere.
        reader.parse(new InputSource(response.getResponseBody()));

        return liveHandler.mLiveSessions;


    }


    /**
     * Posts nothing back to the caller; the response body is only logged, so a server-side refusal
     * is not reported.
     */
    public void addConcertFavorite(String id) throws IOException {

        BasicNameValuePair pair = new BasicNameValuePair("ConcertID", id);

        // Uses the older API_ROOT with the stored session ID.
        BetterHttpResponse response = getWithSessionID(API_ROOT + "AddConcertFavorite", pair);
        debug(response.getResponseBodyAsString());

    }

    /**
     * Returns the text content of the first VideoStreamUrlResult element's first child, read with
     * a DOM parse instead of SAX; the context parameter is not used.
     */
    public String getVideoURL(String id, Context context) throws Exception {

        String encodingID = "1";

        BasicNameValuePair encoding = new BasicNameValuePair("Encoding", encodingID);

        BasicNameValuePair pair = new BasicNameValuePair("MediaEntryID", id);
        // Encoding is always sent as 1 and no SessionID is attached.
        BetterHttpResponse response = ApiUtils.doHttpGet(NEW_API_ROOT + "VideoStreamUrl", pair, encoding);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        // DOM loads the whole response into memory, which is fine for the single small element
        // read here.
        Document doc = db.parse(new InputSource(response.getResponseBody()));

        // Walks VideoStreamUrlResult, its first child cast to Element, then that element's first
        // child text; if any level is missing, item(0) yields null and a NullPointerException
        // follows.
        Element element = (Element)
                doc.getElementsByTagName("VideoStreamUrlResult").item(0).getChildNodes().item(0);
        debug("Raw pre-redirect URL: " + element.getChildNodes().item(0).getNodeValue());

        // The same node value logged above is returned unchanged.
        return element.getChildNodes().item(0).getNodeValue();

    }

    /**
     * Fills an ArtistHandler with the artist's concerts from the older endpoint that also includes
     * related artists, and returns the filled handler through the shared ConcertHandlerInterface
     * type.
     */
    public ConcertHandlerInterface getConcertsForArtistID(HandlerActivity ctxt, String artistID)
            throws IOException, SAXException, ParserConfigurationException {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        ArtistHandler artistHandler = new ArtistHandler(ctxt);
        reader.setContentHandler(artistHandler);

        BasicNameValuePair artistIDParam = new BasicNameValuePair("ArtistID", artistID);
        // The request runs first and only its body stream is kept; the response object is not
        // retained.
        InputStream response = ApiUtils.doHttpGet(API_ROOT + "GetConcertsByArtistIDWithRelatedArtists", artistIDParam).getResponseBody();

        reader.parse(new InputSource(new InputStreamReader(response)));

        return artistHandler;
    }


    /**
     * Same handler and parse as getConcertsForArtistID, but against the newer
     * GetConcertsByArtistID endpoint without related artists.
     */
    public ConcertHandlerInterface getConcertsAndVideosForArtistID(HandlerActivity ctxt, String artistID) throws Exception {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        ArtistHandler artistHandler = new ArtistHandler(ctxt);

        reader.setContentHandler(artistHandler);


        BasicNameValuePair artistIDParam = new BasicNameValuePair("ArtistID", artistID);

        InputStream response = ApiUtils.doHttpGet(NEW_API_ROOT + "GetConcertsByArtistID", artistIDParam).getResponseBody();

        reader.parse(new InputSource(new InputStreamReader(response)));

        return artistHandler;
    }


    /**
     * Identical to the previous method except for the endpoint and the videos flag on the handler.
     */
    public ConcertHandlerInterface getVideosForArtistID(HandlerActivity ctxt, String artistID) throws Exception {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        ArtistHandler artistHandler = new ArtistHandler(ctxt);
        // The flag is set before the reader is configured and before parsing starts, so every SAX
        // event already sees video mode.
        artistHandler.videosEnabled = true;
        reader.setContentHandler(artistHandler);


        BasicNameValuePair artistIDParam = new BasicNameValuePair("ArtistID", artistID);

        InputStream response = ApiUtils.doHttpGet(NEW_API_ROOT + "GetVideoConcertsByArtistID", artistIDParam).getResponseBody();

        reader.parse(new InputSource(new InputStreamReader(response)));

        return artistHandler;

    }


    /**
     * The HTTP request completes on the calling thread, but the parse runs on a new thread, so the
     * returned handler is still empty or partially filled when this method returns.
     */
    public ConcertHandlerInterface getConcertsForCollectionID(HandlerActivity ctxt, String collectionID)
            throws IOException, SAXException, ParserConfigurationException {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        ArtistHandler artistHandler = new ArtistHandler(ctxt);
        reader.setContentHandler(artistHandler);

        BasicNameValuePair collectionIDParam = new BasicNameValuePair("CollectionID", collectionID);
        // Declared final so the anonymous thread below can capture the stream.
        final InputStream response = ApiUtils.doHttpGet(API_ROOT + "GetConcertsByCollectionID", collectionIDParam).getResponseBody();

        // Any parse failure is only logged and printed inside the thread; it never reaches the
        // caller, who sees a handler that simply stops growing.
        Thread thread = new Thread() {
            public void run() {
                try {
                    reader.parse(new InputSource(new InputStreamReader(response)));
                } catch (Exception e) {
                    error("EXCEPTION PARSING." );
                    e.printStackTrace();
                }
            }
        };

        // The thread is started but not joined or stored, so the caller has no direct way to wait
        // for completion except through the handler itself.
        thread.start();

        // The handler is returned at once, while the background parse may still be writing to it.
        return artistHandler;

    }

    /**
     * Same background-parse pattern as getConcertsForCollectionID, with no parameters and the
     * most-played endpoint.
     */
    public ConcertHandlerInterface getMostPlayedConcerts(HandlerActivity ctxt) throws IOException, SAXException, ParserConfigurationException {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        ArtistHandler artistHandler = new ArtistHandler(ctxt);
        reader.setContentHandler(artistHandler);

        final InputStream response = ApiUtils.doHttpGet(API_ROOT + "GetMostPlayedConcerts").getResponseBody();

        Thread thread = new Thread() {
            public void run() {
                try {
                    reader.parse(new InputSource(new InputStreamReader(response)));
                } catch (Exception e) {
                    error("EXCEPTION PARSING." );
                    e.printStackTrace();
                }
            }
        };

        thread.start();

        return artistHandler;

    }

    /**
     * Same background-parse pattern, but with a ConcertsHandler created with true, whereas
     * getFeaturedConcerts creates it with false.
     */
    public ConcertHandlerInterface getRecentlyAddedConcerts(HandlerActivity ctxt) throws IOException, SAXException, ParserConfigurationException {


        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        // The handler is shared between this thread and the parse thread until parsing ends.
        ConcertsHandler concertsHandler = new ConcertsHandler(ctxt, true);
        reader.setContentHandler(concertsHandler);


        final InputStream response = ApiUtils.doHttpGet(API_ROOT + "GetRecentlyAddedConcerts").getResponseBody();

        Thread thread = new Thread() {
            public void run() {
                try {
                    reader.parse(new InputSource(new InputStreamReader(response)));
                } catch (Exception e) {
                    error("EXCEPTION PARSING." );
                    e.printStackTrace();
                }
            }
        };

        thread.start();

        return concertsHandler;

    }

    /**
     * Unlike the other concert listings, this one goes through parseRequest, so it sends the
     * stored SessionID and parses synchronously.
     */
    public ConcertHandlerInterface getMyFavoriteConcerts(HandlerActivity ctxt) throws Exception {

        FavoriteHandler handler = (FavoriteHandler) parseRequest(new FavoriteHandler(ctxt), API_ROOT + "GetConcertFavorites");
        return handler;

    }


    /**
     * Authenticated through parseRequest, so the playlists returned belong to the stored session.
     */
    public ArrayList<Playlist> getMyPlaylists(HandlerActivity ctxt) throws Exception {

        PlaylistsHandler handler = (PlaylistsHandler) parseRequest(new PlaylistsHandler(ctxt), NEW_API_ROOT + "MyPlaylists");
        return handler.getPlaylists();

    }


    /**
     * Same PlaylistsHandler as getMyPlaylists, but requested without a SessionID and parsed
     * directly.
     */
    public ArrayList<Playlist> getFeaturedPlaylists(HandlerActivity ctxt) throws IOException, SAXException, ParserConfigurationException {


        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        PlaylistsHandler playlistsHandler = new PlaylistsHandler(ctxt);
        reader.setContentHandler(playlistsHandler);


        final InputStream response = ApiUtils.doHttpGet(NEW_API_ROOT + "FeaturedPlaylists").getResponseBody();

        reader.parse(new InputSource(new InputStreamReader(response)));

        return playlistsHandler.getPlaylists();

    }

    /**
     * Returns the whole handler rather than a list, leaving callers to read whichever parsed
     * collections it exposes.
     */
    public ArtistsHandler getVideos(HandlerActivity ctxt) throws Exception {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        ArtistsHandler artistsHandler = new ArtistsHandler(ctxt);
        reader.setContentHandler(artistsHandler);


        final InputStream response = ApiUtils.doHttpGet(NEW_API_ROOT + "GetVideoArtistListing").getResponseBody();

        reader.parse(new InputSource(new InputStreamReader(response)));

        debug("Done with video.");
        return artistsHandler;

    }


    /**
     * Picks the endpoint by App.prefix: exactly "/dtandroid/" uses GetPerformerListing on
     * API_ROOT, any other value uses GetArtistListing on NEW_API_ROOT.
     */
    public ArtistsHandler getArtists(HandlerActivity ctxt) throws IOException, SAXException, ParserConfigurationException {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        ArtistsHandler artistsHandler = new ArtistsHandler(ctxt);
        reader.setContentHandler(artistsHandler);


        final InputStream response;
        if (App.prefix.equals("/dtandroid/"))
            response = ApiUtils.doHttpGet(API_ROOT + "GetPerformerListing").getResponseBody();
        else
            response = ApiUtils.doHttpGet(NEW_API_ROOT + "GetArtistListing").getResponseBody();


        // The application's tracker is dispatched between the request and the parse, so the parse
        // waits until that call returns.
        boolean tracked = ConcertVaultApplication.getInstance().tracker.dispatch();

        debug("GA response: " + tracked);

        reader.parse(new InputSource(new InputStreamReader(response)));

        return artistsHandler;

    }


    /**
     * Filters artists by genre through the older API_ROOT endpoint, with no SessionID.
     */
    public ArtistsHandler getArtistsForGenreID(HandlerActivity ctxt, String genreID) throws IOException, SAXException, ParserConfigurationException {

        BasicNameValuePair genreIDParam = new BasicNameValuePair("GenreID", genreID);


        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        ArtistsHandler artistsHandler = new ArtistsHandler(ctxt);
        reader.setContentHandler(artistsHandler);


        final InputStream response = ApiUtils.doHttpGet(API_ROOT + "GetArtistsByGenreID", genreIDParam).getResponseBody();

        reader.parse(new InputSource(new InputStreamReader(response)));

        return artistsHandler;

    }

    /**
     * Parses the collection listing synchronously, with the request nested directly inside the
     * InputSource construction.
     */
    public ArrayList<Collection> getCollections() throws IOException, SAXException, ParserConfigurationException {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        CollectionsHandler collectionsHandler = new CollectionsHandler();
        reader.setContentHandler(collectionsHandler);

        InputSource source = new InputSource(new InputStreamReader(ApiUtils.doHttpGet(API_ROOT + "GetCollectionListing").getResponseBody()));
        reader.parse(source);
        return collectionsHandler.getCollections();

    }

    /**
     * Same single-pass pattern as getCollections, for the genre listing.
     */
    public ArrayList<Genre> getGenres() throws IOException, SAXException, ParserConfigurationException {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        GenresHandler genresHandler = new GenresHandler();
        reader.setContentHandler(genresHandler);

        InputSource source = new InputSource(new InputStreamReader(ApiUtils.doHttpGet(API_ROOT + "GetGenreListing").getResponseBody()));

        reader.parse(source);

        return genresHandler.getGenres();

    }

    /**
     * Logs in and, when App reports no membership, creates a trial with the new session ID and
     * logs in again before returning.
     */
    public SessionResponse signIn(String userName, String password) throws Exception {

        BasicNameValuePair usernameParam = new BasicNameValuePair("Username", userName);
        BasicNameValuePair passwordParam = new BasicNameValuePair("Password", password);

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        DTSessionHandler sessionHandler = new DTSessionHandler();
        reader.setContentHandler(sessionHandler);

        // Credentials go as GET parameters to the secure new root.
        BetterHttpResponse response = ApiUtils.doHttpGet(NEW_SECURE_API_ROOT + "Login", usernameParam, passwordParam);
        reader.parse(new InputSource(new InputStreamReader(response.getResponseBody())));

        SessionResponse sResponse = sessionHandler.getResponse();


        // This reads App's global membership status after parsing the login, not a field of
        // sResponse.
        if (App.sDaytrotterMemberStatus == App.DAYTROTTER_NO_MEMBERSHIP) {

            BasicNameValuePair sessionID = new BasicNameValuePair("SessionID", sResponse.sessionID);

            // The trial is tied to the session ID just returned by the login, not the stored one.
            BetterHttpResponse trialResponse = ApiUtils.doHttpGet(NEW_API_ROOT + "CreateTrial", sessionID);

            debug("Trial response: " + trialResponse.getResponseBodyAsString());

            // The legacy flag is set before the trial result is checked, so it stays set even when
            // the exception below is thrown.
            App.sLegacy = true;

            if (!trialResponse.getResponseBodyAsString().contains("<Value>1</Value>"))
                throw new Exception();

            // The repeated login's result is discarded; the method still returns the response from
            // the first login.
            signIn(userName, password);


        }

        debug("Login response: " + response.getResponseBodyAsString());

        // The returned response is the one parsed from the first login request, even when a trial
        // and second sign-in took place.
        return sResponse;

    }


    /**
     * Parses the featured items synchronously and returns the handler, created with false unlike
     * the one in getRecentlyAddedConcerts.
     */
    public ConcertsHandler getFeaturedConcerts(HandlerActivity ctxt) throws IOException, SAXException, ParserConfigurationException {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        ConcertsHandler concertsHandler = new ConcertsHandler(ctxt, false);
        reader.setContentHandler(concertsHandler);


        final InputStream response = ApiUtils.doHttpGet(API_ROOT + "GetFeaturedItems").getResponseBody();

        reader.parse(new InputSource(new InputStreamReader(response)));

        return concertsHandler;

    }


    /**
     * Returns the filled handler instead of only the concert, so the caller can use anything else
     * the context-aware handler gathered.
     */
    public ConcertHandler getConcert(Context ctxt, String concertID) throws Exception {

        BasicNameValuePair concertIDParam = new BasicNameValuePair("ConcertID", concertID);
        // Hostname is taken from App.getApiRoot() at call time, not from the API_ROOT field, so
        // the two can differ if the field was reassigned.
        BasicNameValuePair hostname = new BasicNameValuePair("Hostname", App.getApiRoot());


        ConcertHandler concertHandler = (ConcertHandler) parseRequest(new ConcertHandler(ctxt), API_ROOT + "GetConcert", concertIDParam, hostname);


        return concertHandler;
    }

    /**
     * Same GetConcert request as getConcert, but with a handler built without a context, and only
     * the parsed Concert is returned.
     */
    public Concert getConcertInformation(String concertID) throws Exception {

        BasicNameValuePair concertIDParam = new BasicNameValuePair("ConcertID", concertID);
        BasicNameValuePair hostname = new BasicNameValuePair("Hostname", App.getApiRoot());

        ConcertHandler concertHandler = (ConcertHandler) parseRequest(new ConcertHandler(), API_ROOT + "GetConcert", concertIDParam, hostname);

        return concertHandler.getConcert();
    }

    /**
     * Fetches a radio playlist by channel from the newer endpoint, authenticated through
     * parseRequest.
     */
    public RadioPlaylistHandler getTracksForRadioStation(HandlerActivity ctxt, String channelID) throws Exception {

        BasicNameValuePair channelIDParam = new BasicNameValuePair("ChannelID", channelID);

        RadioPlaylistHandler radioPlaylistHandler = (RadioPlaylistHandler) parseRequest(new RadioPlaylistHandler(ctxt),
                NEW_API_ROOT + "GetRadioPlayListByChannel", channelIDParam);

        return radioPlaylistHandler;

    }

    /**
     * The older counterpart: the ID is sent as StationID to GetRadioPlayList on API_ROOT, filling
     * the same handler type.
     */
    public RadioPlaylistHandler getTracksOldForRadioStation(HandlerActivity ctxt, String stationID) throws Exception {

        BasicNameValuePair stationIDParam = new BasicNameValuePair("StationID", stationID);

        RadioPlaylistHandler radioPlaylistHandler = (RadioPlaylistHandler) parseRequest(new RadioPlaylistHandler(ctxt),
                API_ROOT + "GetRadioPlayList", stationIDParam);


        return radioPlaylistHandler;
    }


}

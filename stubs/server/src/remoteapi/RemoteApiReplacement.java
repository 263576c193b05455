/*
 * A stand-in that replaces the remote web API the app's tasks call (user info, following list,
 * user search, media feed, stories), which cannot be had here. It computes every answer from a data
 * set (dataDir/data.json) and the request, and serves the data set's media files (dataDir/media/).
 *
 * It is reached through this JVM's own settings only: https.proxyHost/https.proxyPort point at it,
 * it answers CONNECT for any host and then speaks TLS with a certificate made at start, and the
 * default HttpsURLConnection socket factory and hostname verifier trust exactly that certificate;
 * close() undoes these settings. Requests are routed by path suffix only; the host part of a URL is
 * never looked at.
 */
package remoteapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class RemoteApiReplacement implements Closeable {

    // Kept referenced so the level set on it stays in effect (MockWebServer logs every request).
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private static final Pattern USER_INFO = Pattern.compile(".*/users/([^/]+)/info/?");
    private static final Pattern FOLLOWING = Pattern.compile(".*/friendships/([^/]+)/following/?");
    private static final Pattern SEARCH = Pattern.compile(".*/users/search/?");
    private static final Pattern STORIES = Pattern.compile(".*/feed/user/([^/]+)/reel_media/?");
    private static final Pattern FEED = Pattern.compile(".*/feed/user/([^/]+)/?");
    private static final Pattern COOKIE_PAIR = Pattern.compile("\\s*([^=;\\s]+)\\s*=\\s*([^;]*?)\\s*(?:;|$)");

    /** The data set as stored in data.json. */
    private record DataSet(@SerializedName("following_page_size") int followingPageSize,
                           @SerializedName("feed_page_size") int feedPageSize,
                           List<User> users) {
        DataSet {
            users = users == null ? List.of() : users;
        }
    }

    private record User(String pk, String username, @SerializedName("full_name") String fullName,
                        @SerializedName("profile_pic_url") String profilePicUrl,
                        @SerializedName("private") boolean isPrivate, String session,
                        List<String> following, List<Item> posts, List<Item> stories) {
        User {
            following = following == null ? List.of() : following;
            posts = posts == null ? List.of() : posts;
            stories = stories == null ? List.of() : stories;
        }
    }

    /** An item in short form: type "1" (image), "2" (image and video) or "8" (carousel of 1 and 2). */
    private record Item(String type, String image, String video, List<Item> carousel) {}

    private static final Gson GSON = new Gson();

    private final MockWebServer server = new MockWebServer();
    private final File mediaDir;
    private final DataSet data;
    private final Map<String, User> usersByPk = new HashMap<>();
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final HostnameVerifier previousVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    private volatile int outageCode;

    private RemoteApiReplacement(File dataDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "data.json").toPath(), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, DataSet.class);
        }
        if (data == null || data.followingPageSize() <= 0 || data.feedPageSize() <= 0) {
            throw new IOException("data.json needs users and positive following_page_size and feed_page_size");
        }
        data.users().forEach(u -> usersByPk.put(u.pk(), u));
        mediaDir = new File(dataDir, "media");
    }

    /** Reads dataDir/data.json, starts serving, and points this JVM's HTTPS traffic at the replacement. */
    public static RemoteApiReplacement start(File dataDir) throws IOException {
        RemoteApiReplacement api = new RemoteApiReplacement(dataDir);
        api.listen();
        return api;
    }

    private void listen() throws IOException {
        SERVER_LOG.setLevel(Level.WARNING);
        HeldCertificate held = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(held).build();
        HandshakeCertificates clientCerts = new HandshakeCertificates.Builder()
                .addTrustedCertificate(held.certificate()).build();

        server.useHttps(serverCerts.sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse peek() {
                // Every connection is a tunnel: answer CONNECT, then switch to TLS.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setResponseCode(200);
                }
                try {
                    return route(request);
                } catch (RuntimeException e) {
                    return json(500, fail(String.valueOf(e)));
                }
            }
        });
        server.start();

        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCerts.sslSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> {
            try {
                Certificate[] peer = session.getPeerCertificates();
                return peer.length > 0 && peer[0].equals(held.certificate());
            } catch (SSLPeerUnverifiedException e) {
                return false;
            }
        });
    }

    /** Shuts the server down and clears the JVM settings that pointed at it. */
    @Override
    public void close() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(previousVerifier);
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** While code is not 0, every API request gets that status and no body, as from a server that is down. */
    public void setOutage(int code) {
        outageCode = code;
    }

    // ---- routing ----

    private MockResponse route(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        if (url == null) {
            return json(400, fail("Bad request"));
        }
        Function<User, MockResponse> endpoint = endpoint(url);
        if (endpoint == null) {
            List<String> segments = url.pathSegments();
            return mediaFile(segments.get(segments.size() - 1));
        }
        if (outageCode != 0) {
            return new MockResponse().setResponseCode(outageCode);
        }
        User viewer = signedInViewer(request);
        return viewer == null ? json(403, fail("login_required")) : endpoint.apply(viewer);
    }

    /** The API endpoint the path names, as a handler of the signed-in viewer; null for a media file. */
    private Function<User, MockResponse> endpoint(HttpUrl url) {
        String path = url.encodedPath();
        String maxId = url.queryParameter("max_id");
        Matcher m;
        if ((m = USER_INFO.matcher(path)).matches()) {
            String pk = m.group(1);
            return viewer -> userInfo(pk);
        }
        if ((m = FOLLOWING.matcher(path)).matches()) {
            String pk = m.group(1);
            return viewer -> following(pk, maxId);
        }
        if (SEARCH.matcher(path).matches()) {
            String query = url.queryParameter("q");
            return viewer -> search(query);
        }
        if ((m = STORIES.matcher(path)).matches()) {
            String pk = m.group(1);
            return viewer -> stories(viewer, pk);
        }
        if ((m = FEED.matcher(path)).matches()) {
            String pk = m.group(1);
            return viewer -> feed(viewer, pk, maxId);
        }
        return null;
    }

    /** The user named by the cookie's ds_user_id when sessionid is that user's session; else null. */
    private User signedInViewer(RecordedRequest request) {
        Map<String, String> cookie = new HashMap<>();
        String header = request.getHeader("Cookie");
        if (header != null) {
            Matcher m = COOKIE_PAIR.matcher(header);
            while (m.find()) {
                cookie.put(m.group(1), m.group(2));
            }
        }
        User viewer = usersByPk.get(cookie.get("ds_user_id"));
        boolean valid = viewer != null && viewer.session() != null && viewer.session().equals(cookie.get("sessionid"));
        return valid ? viewer : null;
    }

    // ---- endpoints ----

    private MockResponse userInfo(String pk) {
        User user = usersByPk.get(pk);
        if (user == null) {
            return userNotFound();
        }
        JsonObject picture = new JsonObject();
        picture.addProperty("url", user.profilePicUrl());
        JsonObject body = new JsonObject();
        body.addProperty("username", user.username());
        body.addProperty("full_name", user.fullName());
        body.add("hd_profile_pic_url_info", picture);
        JsonObject answer = ok();
        answer.add("user", body);
        return json(200, answer);
    }

    private MockResponse following(String pk, String maxId) {
        User user = usersByPk.get(pk);
        if (user == null) {
            return userNotFound();
        }
        Integer start = cursor(maxId);
        if (start == null) {
            return json(400, fail("Invalid max_id"));
        }
        List<String> all = user.following();
        int end = Math.min(all.size(), start + data.followingPageSize());
        JsonArray users = new JsonArray();
        for (String followed : all.subList(Math.min(start, end), end)) {
            User u = usersByPk.get(followed);
            if (u != null) {
                users.add(userSummary(u));
            }
        }
        JsonObject answer = ok();
        answer.add("users", users);
        answer.addProperty("big_list", end < all.size());
        if (end < all.size()) {
            answer.addProperty("next_max_id", String.valueOf(end));
        }
        return json(200, answer);
    }

    private MockResponse search(String query) {
        String text = query == null ? "" : query.toLowerCase();
        JsonArray users = new JsonArray();
        for (User u : data.users()) {
            if (u.username().toLowerCase().contains(text) || u.fullName().toLowerCase().contains(text)) {
                users.add(userSummary(u));
            }
        }
        JsonObject answer = ok();
        answer.add("users", users);
        return json(200, answer);
    }

    private MockResponse feed(User viewer, String pk, String maxId) {
        User user = usersByPk.get(pk);
        if (user == null) {
            return userNotFound();
        }
        if (!maySee(viewer, user)) {
            return json(200, fail("Not authorized to view user"));
        }
        Integer start = cursor(maxId);
        if (start == null) {
            return json(400, fail("Invalid max_id"));
        }
        List<Item> posts = user.posts();
        int end = Math.min(posts.size(), start + data.feedPageSize());
        List<Item> page = posts.subList(Math.min(start, end), end);
        JsonObject answer = ok();
        answer.addProperty("num_results", page.size());
        answer.addProperty("more_available", end < posts.size());
        if (end < posts.size()) {
            answer.addProperty("next_max_id", String.valueOf(end));
        }
        answer.add("items", items(page));
        return json(200, answer);
    }

    private MockResponse stories(User viewer, String pk) {
        User user = usersByPk.get(pk);
        if (user == null) {
            return userNotFound();
        }
        if (!maySee(viewer, user)) {
            return json(200, fail("Not authorized to view user"));
        }
        JsonObject answer = ok();
        answer.add("items", items(user.stories()));
        return json(200, answer);
    }

    private MockResponse mediaFile(String name) {
        File file = new File(mediaDir, name);
        if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/") || !file.isFile()) {
            return json(404, fail("Not found"));
        }
        try {
            return new MockResponse()
                    .setHeader("Content-Type", contentType(name))
                    .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- helpers ----

    /** A private account is visible to itself and to the users who follow it. */
    private static boolean maySee(User viewer, User user) {
        return !user.isPrivate() || viewer.pk().equals(user.pk()) || viewer.following().contains(user.pk());
    }

    /** The cursor is the offset as a string; empty or missing means the start; null if invalid. */
    private static Integer cursor(String maxId) {
        if (maxId == null || maxId.isEmpty()) {
            return 0;
        }
        try {
            int offset = Integer.parseInt(maxId);
            return offset < 0 ? null : offset;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject userSummary(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("pk", u.pk());
        o.addProperty("username", u.username());
        o.addProperty("full_name", u.fullName());
        o.addProperty("profile_pic_url", u.profilePicUrl());
        return o;
    }

    private static JsonArray items(List<Item> items) {
        JsonArray array = new JsonArray();
        items.forEach(item -> array.add(apiItem(item)));
        return array;
    }

    /** Builds the API form of a short-form item. */
    private static JsonObject apiItem(Item item) {
        JsonObject o = new JsonObject();
        o.addProperty("media_type", item.type());
        if ("8".equals(item.type())) {
            o.add("carousel_media", items(item.carousel() == null ? List.of() : item.carousel()));
            return o;
        }
        JsonObject versions = new JsonObject();
        versions.add("candidates", urlList(item.image()));
        o.add("image_versions2", versions);
        if ("2".equals(item.type())) {
            o.add("video_versions", urlList(item.video()));
        }
        return o;
    }

    /** [{"url":url}] */
    private static JsonArray urlList(String url) {
        JsonObject entry = new JsonObject();
        entry.addProperty("url", url);
        JsonArray list = new JsonArray();
        list.add(entry);
        return list;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("message", message);
        return o;
    }

    private static MockResponse userNotFound() {
        return json(404, fail("User not found"));
    }

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }
}

/*
 * Serves every request through handle(), which trims slashes off the path, parses the query and
 * calls route() while holding the server's lock, so the in-memory maps never see two requests at
 * once; route() picks a handler by the method and path joined with a space, then falls back to the
 * avatar, image and poll-answer paths split on '/'. A Fail thrown by a handler becomes the error
 * body with its own status, and any other RuntimeException becomes a 400. Poll and vote changes
 * are only queued under the lock and handed to the listeners by flush() once it is released,
 * whether they came over HTTP or from setPollActive and updatePoll. start() keeps one instance per
 * copy of the class and, through takeOver, first stops any other copy that holds the port.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stands in for the app's REST API server (and its SMS gateway, image host and avatar store) on
 * http://127.0.0.1:8765/. State lives in memory, seeded from standin/data.json at start: stations,
 * tags, a week of shows from today (UTC), polls and contests per station chat, pinned posts, chat
 * history and social posts. Bodies are JSON:API-like; errors are {errors:[{status,title,detail}]}.
 * SMS codes are printed and readable through {@link #lastCodeFor}; signed-in calls need a JWT
 * (HS256, "JWT " prefix optional) that this server issued and that is not logged out. Run alone
 * with {@code java standin.ApiServer}.
 */
public final class ApiServer {
    public static final int PORT = 8765;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";
    static final String STREAM_URL = StreamServer.BASE_URL;
    static final DateTimeFormatter START = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
    private static final int SOCIAL_PAGE = 5;
    private static final int HISTORY_PAGE = 20;

    /** Told (on the changing thread) of poll/contest changes: "pollStarted", "pollStopped",
     * "pollUpdated" with the poll or contest as the REST lists give it, "answerUpdated" with an
     * answer and its votes. */
    public interface PollListener {
        void changed(String chatId, String event, Object payload);
    }

    private static ApiServer sInstance;

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "api-server");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom mRandom = new SecureRandom();
    private final byte[] mSecret = new byte[32];
    private final List<PollListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<Object[]> mPending = new ArrayList<>();

    private final JsonObject mData;
    private final Map<Integer, JsonObject> mEvents = new TreeMap<>();
    private final Map<Integer, JsonObject> mPolls = new TreeMap<>();
    private final Map<Integer, JsonObject> mContests = new TreeMap<>();
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private int mNextUser = 1;

    private static final class User {
        String id, phone, facebook, fcmToken, grantMd5, avatarType;
        boolean active;
        byte[] avatar;
        int avatarVersion;
        final JsonObject attributes = new JsonObject();
        final Set<Integer> follows = new TreeSet<>();
        final Map<Integer, JsonArray> votes = new TreeMap<>();
        final Set<Integer> entries = new TreeSet<>();
    }

    private static final class Fail extends RuntimeException {
        final int status;
        final String title, detail;

        Fail(int status, String title, String detail) {
            super(title);
            this.status = status;
            this.title = title;
            this.detail = detail;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private ApiServer() throws IOException {
        mRandom.nextBytes(mSecret);
        mData = JsonParser.parseReader(new InputStreamReader(
                ApiServer.class.getResourceAsStream("/standin/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        seed();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public static synchronized ApiServer start() {
        if (sInstance == null) {
            takeOver("standin.ApiServer", ApiServer::stop);
            try {
                sInstance = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException("API server can't listen on " + PORT, e);
            }
        }
        return sInstance;
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.mServer.stop(0);
            sInstance.mExecutor.shutdownNow();
            sInstance = null;
        }
    }

    /**
     * Robolectric loads these classes once per sandbox, so one test JVM may hold several copies:
     * the copy that starts stops the one that holds the fixed port.
     */
    static void takeOver(String key, Runnable stop) {
        Object previous = System.getProperties().put(key, stop);
        if (previous != null && previous != stop) {
            ((Runnable) previous).run();
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("API stand-in on " + BASE_URL);
    }

    private void seed() {
        Instant today = Instant.now().truncatedTo(ChronoUnit.DAYS);
        for (JsonElement e : mData.getAsJsonArray("stations")) {
            JsonObject a = e.getAsJsonObject().getAsJsonObject("attributes");
            String id = e.getAsJsonObject().get("id").getAsString();
            a.addProperty("stream", STREAM_URL + a.get("stream").getAsString().substring(1));
            a.addProperty("stationLogo", BASE_URL + "images/logo-" + id + ".png");
            JsonArray banners = new JsonArray();
            for (JsonElement b : a.getAsJsonObject("ads").getAsJsonArray("banners")) {
                banners.add(BASE_URL + b.getAsString().substring(1));
            }
            a.getAsJsonObject("ads").add("banners", banners);
        }
        for (JsonElement e : mData.getAsJsonArray("tags")) {
            JsonObject t = e.getAsJsonObject();
            t.getAsJsonObject("attributes").addProperty("cover", BASE_URL + "images/tag-" + t.get("id").getAsString() + ".png");
        }
        for (JsonElement e : mData.getAsJsonArray("events")) {
            JsonObject s = e.getAsJsonObject();
            String[] hm = s.get("time").getAsString().split(":");
            JsonArray starts = new JsonArray();
            for (JsonElement d : s.getAsJsonArray("days")) {
                starts.add(START.format(today.plus(d.getAsInt(), ChronoUnit.DAYS)
                        .plus(Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1]), ChronoUnit.MINUTES)));
            }
            JsonObject station = station(s.get("station").getAsString());
            JsonObject a = new JsonObject();
            for (String k : new String[]{"title", "description", "rrule", "duration", "tags", "hosts"}) {
                a.add(k, s.get(k));
            }
            a.addProperty("owner", s.get("station").getAsString());
            a.add("startTimes", starts);
            JsonObject ev = new JsonObject();
            ev.add("id", s.get("id"));
            ev.addProperty("type", "event");
            ev.add("owner", station.getAsJsonObject("attributes").get("username"));
            ev.add("attributes", a);
            mEvents.put(s.get("id").getAsInt(), ev);
        }
        for (JsonElement e : mData.getAsJsonArray("polls")) {
            mPolls.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : mData.getAsJsonArray("contests")) {
            JsonObject c = e.getAsJsonObject();
            mContests.put(c.get("id").getAsInt(), c);
            mPolls.get(c.get("question").getAsInt()).add("contestId", c.get("id"));
        }
        for (Map.Entry<String, JsonElement> chat : mData.getAsJsonObject("messages").entrySet()) {
            for (JsonElement m : chat.getValue().getAsJsonArray()) {
                JsonObject o = m.getAsJsonObject();
                o.addProperty("creationTime", Instant.now().minus(o.get("minutesAgo").getAsLong(), ChronoUnit.MINUTES).toString());
            }
        }
        for (Map.Entry<String, JsonElement> feed : mData.getAsJsonObject("social").entrySet()) {
            int hours = 0;
            for (JsonElement p : feed.getValue().getAsJsonArray()) {
                JsonObject o = p.getAsJsonObject();
                o.addProperty("image", BASE_URL + "images/post-" + o.get("id").getAsString() + ".png");
                o.addProperty("createdTime", Instant.now().minus(++hours, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString());
            }
        }
    }

    // ---- state a test (or the poll socket) reads and drives ----

    /** The SMS code last sent to this phone number (digits compared), or null. */
    public synchronized String lastCodeFor(String phone) {
        return mCodes.get(digits(phone));
    }

    /** What the server holds on the account of this phone number (or "fb-…" username), or null. */
    public synchronized JsonObject userState(String phoneOrUsername) {
        for (User u : mUsers.values()) {
            if (digits(phoneOrUsername).equals(u.phone) || phoneOrUsername.equals(str(u.attributes, "username"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", u.id);
                o.addProperty("active", u.active);
                o.add("attributes", u.attributes.deepCopy());
                o.addProperty("fcmToken", u.fcmToken);
                o.add("follows", ints(u.follows));
                JsonObject votes = new JsonObject();
                u.votes.forEach((poll, ids) -> votes.add(String.valueOf(poll), ids.deepCopy()));
                o.add("votes", votes);
                o.add("entries", ints(u.entries));
                o.addProperty("sessions", (int) mSessions.values().stream().filter(u.id::equals).count());
                return o;
            }
        }
        return null;
    }

    public void addPollListener(PollListener listener) {
        mListeners.add(listener);
    }

    public void removePollListener(PollListener listener) {
        mListeners.remove(listener);
    }

    /** Ids of the polls and contests of a station chat, running or not. */
    public synchronized List<Integer> pollIds(String chatId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject p : mPolls.values()) if (chatId.equals(str(p, "chatId"))) ids.add(p.get("id").getAsInt());
        for (JsonObject c : mContests.values()) if (chatId.equals(str(c, "chatId"))) ids.add(c.get("id").getAsInt());
        return ids;
    }

    /** Starts or stops a poll or contest (by id) and tells the listeners. */
    public JsonObject setPollActive(int id, boolean active) {
        JsonObject datum;
        synchronized (this) {
            JsonObject p = pollOrContest(id);
            p.addProperty("active", active);
            datum = datumOf(id);
            queue(str(p, "chatId"), active ? "pollStarted" : "pollStopped", datum);
        }
        flush();
        return datum;
    }

    /** Gives a poll (its question) or a contest (its prize) a new text and tells the listeners. */
    public JsonObject updatePoll(int id, String text) {
        JsonObject datum;
        synchronized (this) {
            JsonObject p = pollOrContest(id);
            p.addProperty(mContests.containsKey(id) ? "prize" : "title", text);
            datum = datumOf(id);
            queue(str(p, "chatId"), "pollUpdated", datum);
        }
        flush();
        return datum;
    }

    private JsonObject pollOrContest(int id) {
        JsonObject p = mContests.containsKey(id) ? mContests.get(id) : mPolls.get(id);
        if (p == null) throw new IllegalArgumentException("no poll or contest " + id);
        return p;
    }

    private JsonObject datumOf(int id) {
        return mContests.containsKey(id) ? contestDatum(mContests.get(id)) : pollDatum(mPolls.get(id));
    }

    private void queue(String chatId, String event, JsonObject payload) {
        mPending.add(new Object[]{chatId, event, payload});
    }

    private void flush() {
        List<Object[]> events;
        synchronized (this) {
            events = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Object[] e : events) {
            for (PollListener l : mListeners) l.changed((String) e[0], (String) e[1], e[2]);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            byte[] in = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()), ex, in);
            }
        } catch (Fail f) {
            reply = error(f.status, f.title, f.detail);
        } catch (RuntimeException e) {
            reply = error(400, "Bad request", String.valueOf(e.getMessage()));
        }
        flush();
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> q, HttpExchange ex, byte[] in) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JsonObject b = in.length > 0 && !method.equals("PUT") ? JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        switch (method + " " + path) {
            case "GET users": return json(200, users(q));
            case "POST users": return json(201, register(b));
            case "POST users/activate": return json(200, activate(b));
            case "POST auth/codes": return text(sendCode(b));
            case "POST auth/login": return json(200, login(b));
            case "POST auth/logout": mSessions.remove(jti(auth)); return new Reply(204, "text/plain", new byte[0]);
            case "POST auth/facebook/register": return json(201, facebook(b, true));
            case "POST auth/facebook/login": return json(200, facebook(b, false));
            case "GET users/me": return json(200, session(user(auth), bare(auth)));
            case "PATCH users/me": update(user(auth), b); return new Reply(204, "text/plain", new byte[0]);
            case "POST avatars/access": return json(200, avatarAccess(user(auth), b));
            case "POST avatars/links": return json(200, avatarLinks(user(auth)));
            case "POST chat/pin": return json(200, pin(b));
            case "POST chat/history": return json(200, history(b));
            case "POST events/search": return json(200, events(b));
            case "POST events/single": return json(200, single(b));
            case "POST events/follow": return text(follow(b, true));
            case "POST events/unfollow": return text(follow(b, false));
            case "POST events/following": return json(200, following(b));
            case "POST devices": return text(device(user(auth), q.get("fcmToken")));
            case "GET tags": return json(200, wrap("data", mData.get("tags")));
            case "POST social/instagram": return json(200, social("instagram", "accountId", obj(b, "page"), b));
            case "POST social/facebook": return json(200, social("facebook", "pageId", obj(b, "page"), b));
            case "POST social/twitter": return json(200, social("twitter", "account", obj(b, "filter"), b));
            case "GET polls": return json(200, polls(q, false));
            case "GET contests": return json(200, polls(q, true));
            case "POST polls/votes": return json(200, vote(user(auth), b));
            case "POST contests/entries": return json(201, enter(user(auth), b));
            default:
        }
        String[] s = path.split("/");
        if (s.length == 2 && s[0].equals("avatars") && method.equals("PUT")) return upload(s[1], ex, in);
        if (s.length == 2 && s[0].equals("avatars") && method.equals("GET")) {
            User u = mUsers.get(s[1]);
            if (u == null || u.avatar == null) throw new Fail(404, "No avatar", "Nothing was uploaded for " + s[1] + ".");
            return new Reply(200, u.avatarType, u.avatar);
        }
        if (s.length == 2 && s[0].equals("images") && method.equals("GET")) return image(s[1]);
        if (s.length == 4 && s[0].equals("polls") && path.endsWith("/answers/mine") && method.equals("GET")) {
            return json(200, myAnswers(user(auth), Integer.parseInt(s[1])));
        }
        throw new Fail(404, "Not found", "No such resource: " + method + " /" + path);
    }

    // ---- stations, tags, images ----

    private JsonObject users(Map<String, String> q) {
        JsonObject f = q.containsKey("filter") ? JsonParser.parseString(q.get("filter")).getAsJsonObject() : new JsonObject();
        String country = str(f, "stationCountry"), group = str(f, "stationGroup");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mData.getAsJsonArray("stations")) {
            JsonObject a = e.getAsJsonObject().getAsJsonObject("attributes");
            if (!empty(country) && !country.equalsIgnoreCase("byip") && !country.equalsIgnoreCase(str(a, "stationCountry"))) continue;
            if (!empty(group) && !group.equalsIgnoreCase(str(a, "stationGroup"))) continue;
            JsonObject st = e.getAsJsonObject().deepCopy();
            String chat = str(a, "stationChatId");
            st.getAsJsonObject("attributes").addProperty("hasActivePoll", running(chat, false));
            st.getAsJsonObject("attributes").addProperty("hasActiveContest", running(chat, true));
            st.getAsJsonObject("attributes").addProperty("hasChatSticky", mData.getAsJsonObject("pins").has(chat));
            if ("DESC".equalsIgnoreCase(q.get("sort"))) list.add(0, st); else list.add(st);
        }
        int size = Math.max(1, num(q.get("pageSize"), 20)), page = Math.max(1, num(q.get("page"), 1));
        int pages = (list.size() + size - 1) / size;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) data.add(list.get(i));
        JsonObject meta = new JsonObject();
        meta.addProperty("page", page);
        meta.addProperty("pages", pages);
        meta.addProperty("cursor", page < pages ? page + 1 : page);
        meta.addProperty("total", list.size());
        JsonObject o = wrap("data", data);
        o.add("meta", meta);
        return o;
    }

    private JsonObject station(String id) {
        for (JsonElement e : mData.getAsJsonArray("stations")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        throw new IllegalStateException("data.json: no station " + id);
    }

    private boolean running(String chatId, boolean contests) {
        for (JsonObject p : (contests ? mContests : mPolls).values()) {
            if (chatId.equals(str(p, "chatId")) && p.get("active").getAsBoolean() && (contests || !p.has("contestId"))) return true;
        }
        return false;
    }

    private Reply image(String name) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- accounts ----

    private JsonObject register(JsonObject b) {
        JsonObject d = obj(b, "data");
        String phone = digits(str(d, "phone"));
        if (phone.isEmpty()) throw new Fail(422, "Phone number missing", "Give the phone number to register.");
        User u = byPhone(phone);
        if (u != null && u.active) throw new Fail(409, "", "");
        if (u == null) u = newUser();
        u.phone = phone;
        JsonObject a = obj(d, "attributes");
        for (String k : new String[]{"firstName", "lastName", "birthday", "gender"}) {
            if (a.has(k)) u.attributes.add(k, a.get(k));
        }
        u.attributes.addProperty("username", phone);
        newCode(phone);
        return wrap("data", userJson(u));
    }

    private JsonObject activate(JsonObject b) {
        String phone = digits(str(b, "phone"));
        User u = byPhone(phone);
        if (u == null) throw new Fail(404, "Unknown number", "No sign-up is waiting for this number.");
        checkCode(phone, str(b, "code"));
        u.active = true;
        return session(u, issue(u));
    }

    private String sendCode(JsonObject b) {
        String phone = digits(str(b, "phone"));
        User u = byPhone(phone);
        if (u == null || !u.active) throw new Fail(404, "Unknown number", "No account uses this phone number.");
        newCode(phone);
        return "sent";
    }

    private JsonObject login(JsonObject b) {
        String phone = digits(str(b, "phone"));
        User u = byPhone(phone);
        if (u == null || !u.active) throw new Fail(404, "Unknown number", "No account uses this phone number.");
        checkCode(phone, str(b, "code"));
        return session(u, issue(u));
    }

    private JsonObject facebook(JsonObject b, boolean register) {
        String token = str(obj(obj(b, "data"), "attributes"), "token");
        if (empty(token)) throw new Fail(401, "Facebook sign-in failed", "No Facebook token was given.");
        User u = null;
        for (User x : mUsers.values()) if (token.equals(x.facebook)) u = x;
        if (register) {
            if (u != null) throw new Fail(409, "", "");
            u = newUser();
            u.facebook = token;
            u.active = true;
            u.attributes.addProperty("firstName", "Facebook");
            u.attributes.addProperty("lastName", "Listener");
            u.attributes.addProperty("username", "fb-" + u.id);
        } else if (u == null) {
            throw new Fail(404, "No account", "No account is linked to this Facebook sign-in.");
        }
        return session(u, issue(u));
    }

    private void update(User u, JsonObject b) {
        JsonObject d = obj(b, "data");
        if (!u.id.equals(str(d, "id"))) throw new Fail(403, "Not your account", "You can only change your own profile.");
        JsonObject a = obj(d, "attributes");
        if (a.has("birthday")) {
            try {
                LocalDate.parse(str(a, "birthday"));
            } catch (RuntimeException e) {
                throw new Fail(422, "Wrong birthday", "Give the birthday as yyyy-MM-dd.");
            }
        }
        String[][] names = {{"firstName", "firstName"}, {"lastname", "lastName"}, {"birthday", "birthday"}, {"avatar", "avatar"}};
        for (String[] n : names) if (a.has(n[0])) u.attributes.add(n[1], a.get(n[0]));
    }

    private User newUser() {
        User u = new User();
        u.id = String.valueOf(mNextUser++);
        mUsers.put(u.id, u);
        return u;
    }

    private User byPhone(String digits) {
        for (User u : mUsers.values()) if (digits.equals(u.phone)) return u;
        return null;
    }

    private void newCode(String phone) {
        String code = String.format("%06d", mRandom.nextInt(1_000_000));
        mCodes.put(phone, code);
        System.out.println("[api stand-in] SMS to " + phone + ": your code is " + code);
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(mCodes.get(phone))) {
            throw new Fail(401, "Wrong code", "This is not the code we sent to " + phone + ".");
        }
        mCodes.remove(phone);
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("type", "user");
        o.add("attributes", u.attributes.deepCopy());
        return o;
    }

    private JsonObject session(User u, String jwt) {
        JsonObject meta = new JsonObject();
        meta.addProperty("id", u.id);
        meta.addProperty("jwt", jwt);
        JsonObject o = wrap("data", userJson(u));
        o.add("meta", meta);
        return o;
    }

    private String issue(User u) {
        String jti = Long.toHexString(mRandom.nextLong());
        JsonObject p = new JsonObject();
        p.addProperty("sub", u.id);
        p.addProperty("jti", jti);
        p.addProperty("iat", Instant.now().getEpochSecond());
        String unsigned = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + b64(p.toString().getBytes(StandardCharsets.UTF_8));
        mSessions.put(jti, u.id);
        return unsigned + "." + sign(unsigned);
    }

    private static String bare(String auth) {
        return auth == null ? "" : auth.replaceFirst("^(JWT|Bearer) +", "").trim();
    }

    /** The session id of a valid token this server issued and still holds. */
    private String jti(String auth) {
        String[] parts = bare(auth).split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])) {
            throw new Fail(401, "Not signed in", "Sign in to do this.");
        }
        String jti = str(JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject(), "jti");
        if (!mSessions.containsKey(jti)) throw new Fail(401, "Session ended", "Please sign in again.");
        return jti;
    }

    private User user(String auth) {
        return mUsers.get(mSessions.get(jti(auth)));
    }

    private String sign(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mSecret, "HmacSHA256"));
            return b64(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- avatar ----

    private JsonObject avatarAccess(User u, JsonObject b) {
        if (!u.id.equals(str(b, "userName"))) throw new Fail(403, "Not your account", "You can only upload your own avatar.");
        JsonArray files = b.has("files") ? b.getAsJsonArray("files") : new JsonArray();
        if (files.size() == 0) throw new Fail(422, "No file", "Describe the file to upload.");
        u.grantMd5 = str(files.get(0).getAsJsonObject(), "md5Hash");
        JsonObject data = wrap("attributes", wrap("files", files));
        data.addProperty("id", u.id);
        data.addProperty("type", "upload");
        return wrap("data", data);
    }

    private Reply upload(String id, HttpExchange ex, byte[] bytes) {
        User u = mUsers.get(id);
        if (u == null || u.grantMd5 == null) throw new Fail(403, "Upload not allowed", "Ask leave to upload first.");
        String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte x : digest) hex.append(String.format("%02x", x));
        String b64 = Base64.getEncoder().encodeToString(digest);
        if (md5 == null || !(md5.equalsIgnoreCase(hex.toString()) || md5.equals(b64))
                || !(u.grantMd5.equalsIgnoreCase(hex.toString()) || u.grantMd5.equals(b64))) {
            throw new Fail(400, "Bad digest", "The Content-MD5 doesn't match the bytes sent or the file announced.");
        }
        u.avatar = bytes;
        u.avatarType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        u.avatarVersion++;
        u.grantMd5 = null;
        return new Reply(200, "text/plain", new byte[0]);
    }

    private JsonObject avatarLinks(User u) {
        if (u.avatar == null) throw new Fail(404, "No avatar", "Nothing was uploaded yet.");
        JsonArray links = new JsonArray();
        links.add(BASE_URL + "avatars/" + u.id + "?v=" + u.avatarVersion);
        JsonObject data = wrap("attributes", wrap("avatarLinks", links));
        data.addProperty("type", "avatar");
        return wrap("data", data);
    }

    // ---- events ----

    private JsonObject events(JsonObject b) {
        String station = str(b, "time"), tag = str(b, "timezone");
        Instant from = instant(str(b, "searchField")), to = instant(str(b, "searchText"));
        JsonArray out = new JsonArray();
        for (JsonObject ev : mEvents.values()) {
            JsonObject a = ev.getAsJsonObject("attributes");
            if (!empty(station) && !station.equals(str(a, "owner"))) continue;
            if (!empty(tag) && !a.getAsJsonArray("tags").contains(new JsonPrimitive(tag))) continue;
            JsonArray times = new JsonArray();
            for (JsonElement t : a.getAsJsonArray("startTimes")) {
                Instant i = OffsetDateTime.parse(t.getAsString(), START).toInstant();
                if ((from == null || !i.isBefore(from)) && (to == null || !i.isAfter(to))) times.add(t);
            }
            if (times.size() == 0) continue;
            JsonObject copy = ev.deepCopy();
            copy.getAsJsonObject("attributes").add("startTimes", times);
            out.add(copy);
        }
        return wrap("events", out);
    }

    private JsonObject single(JsonObject b) {
        jti(str(b, "jwt"));
        JsonObject ev = mEvents.get(b.has("id") ? b.get("id").getAsInt() : -1);
        if (ev == null) throw new Fail(404, "No such show", "This show doesn't exist.");
        return wrap("data", ev);
    }

    private String follow(JsonObject b, boolean add) {
        User u = user(str(b, "jwt"));
        int id = b.has("eventId") ? b.get("eventId").getAsInt() : -1;
        if (!mEvents.containsKey(id)) throw new Fail(404, "No such show", "This show doesn't exist.");
        if (add) u.follows.add(id); else u.follows.remove(id);
        if (!empty(str(b, "regId"))) u.fcmToken = str(b, "regId");
        return add ? "followed" : "unfollowed";
    }

    private JsonObject following(JsonObject b) {
        User u = user(str(b, "token"));
        String who = str(b, "userId");
        if (who != null && !who.equals(u.id) && !who.equals(str(u.attributes, "username"))) {
            throw new Fail(403, "Not your account", "You can only list your own shows.");
        }
        JsonArray out = new JsonArray();
        for (int id : u.follows) out.add(mEvents.get(id));
        return wrap("events", out);
    }

    private String device(User u, String token) {
        if (empty(token)) throw new Fail(422, "No token", "Give the device's push token.");
        u.fcmToken = token;
        return "ok";
    }

    // ---- chat and social ----

    private JsonObject pin(JsonObject b) {
        JsonObject pins = mData.getAsJsonObject("pins");
        String chat = str(b, "userId");
        if (chat == null || !pins.has(chat)) throw new Fail(404, "No pinned post", "Nothing is pinned in this chat.");
        return wrap("data", message(pins.getAsJsonObject(chat)));
    }

    private JsonObject history(JsonObject b) {
        String chat = str(b, "userId");
        Instant before = instant(str(b, "creationTime"));
        List<JsonObject> list = new ArrayList<>();
        JsonObject all = mData.getAsJsonObject("messages");
        if (chat != null && all.has(chat)) {
            for (JsonElement m : all.getAsJsonArray(chat)) {
                if (before == null || Instant.parse(str(m.getAsJsonObject(), "creationTime")).isBefore(before)) {
                    list.add(0, message(m.getAsJsonObject()));
                }
            }
        }
        JsonArray data = new JsonArray();
        list.stream().limit(HISTORY_PAGE).forEach(data::add);
        return wrap("data", data);
    }

    private JsonObject message(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.remove("minutesAgo");
        String text = str(m, "text");
        for (JsonElement w : mData.getAsJsonArray("profanity")) {
            String word = w.getAsString();
            text = text.replaceAll("(?i)\\b" + Pattern.quote(word) + "\\b", "*".repeat(word.length()));
        }
        o.addProperty("sanitizedText", text);
        return o;
    }

    private JsonObject social(String network, String accountKey, JsonObject cursorHolder, JsonObject b) {
        String account = str(obj(b, "filter"), accountKey), cursor = str(cursorHolder, "cursor");
        JsonObject feeds = mData.getAsJsonObject("social");
        JsonArray posts = feeds.has(network + ":" + account) ? feeds.getAsJsonArray(network + ":" + account) : new JsonArray();
        int from = empty(cursor) ? 0 : num(cursor, -1);
        if (from < 0) throw new Fail(422, "Wrong cursor", "The cursor " + cursor + " is not one this feed gave.");
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(posts.size(), from + SOCIAL_PAGE); i++) data.add(posts.get(i));
        JsonObject meta = new JsonObject();
        meta.addProperty("count", data.size());
        meta.addProperty("cursor", String.valueOf(from + data.size()));
        JsonObject o = wrap("data", data);
        o.add("meta", meta);
        return o;
    }

    // ---- polls and contests ----

    private JsonObject polls(Map<String, String> q, boolean contests) {
        String chat = q.get("activeAreaId");
        boolean active = !"0".equals(q.get("status"));
        int limit = num(q.get("limit"), 10);
        JsonArray data = new JsonArray(), answers = new JsonArray();
        List<Integer> ids = new ArrayList<>((contests ? mContests : mPolls).keySet());
        for (int i = ids.size() - 1; i >= 0 && data.size() < limit; i--) {
            JsonObject p = (contests ? mContests : mPolls).get(ids.get(i));
            if (!String.valueOf(chat).equals(str(p, "chatId")) || p.get("active").getAsBoolean() != active) continue;
            data.add(contests ? contestDatum(p) : pollDatum(p));
            answers.addAll(answersOf(contests ? p.get("question").getAsInt() : ids.get(i)));
        }
        JsonObject o = wrap("data", data);
        o.add("meta", wrap("answers", answers));
        return o;
    }

    private JsonObject pollDatum(JsonObject p) {
        JsonObject a = new JsonObject();
        a.add("title", p.get("title"));
        if (p.has("contestId")) a.add("contestId", p.get("contestId"));
        JsonObject d = new JsonObject();
        d.add("id", p.get("id"));
        d.addProperty("type", "poll");
        d.add("attributes", a);
        return d;
    }

    private JsonObject contestDatum(JsonObject c) {
        JsonObject a = new JsonObject();
        for (String k : new String[]{"title", "prize", "rules"}) a.add(k, c.get(k));
        a.addProperty("hasQuestions", c.has("question"));
        JsonObject d = new JsonObject();
        d.add("id", c.get("id"));
        d.addProperty("type", "contest");
        d.add("attributes", a);
        d.add("relations", wrap("poll", wrap("data", pollDatum(mPolls.get(c.get("question").getAsInt())))));
        return d;
    }

    private JsonArray answersOf(int pollId) {
        JsonArray out = new JsonArray();
        JsonArray titles = mPolls.get(pollId).getAsJsonArray("answers");
        for (int i = 0; i < titles.size(); i++) out.add(answer(pollId, pollId * 10 + i + 1));
        return out;
    }

    private JsonObject answer(int pollId, int answerId) {
        int votes = 0;
        for (User u : mUsers.values()) {
            JsonArray v = u.votes.get(pollId);
            if (v != null && v.contains(new JsonPrimitive(answerId))) votes++;
        }
        JsonObject a = new JsonObject();
        a.add("title", mPolls.get(pollId).getAsJsonArray("answers").get(answerId - pollId * 10 - 1));
        a.addProperty("pollId", pollId);
        a.addProperty("votes", votes);
        JsonObject d = new JsonObject();
        d.addProperty("id", answerId);
        d.addProperty("type", "answer");
        d.add("attributes", a);
        return d;
    }

    private JsonObject myAnswers(User u, int id) {
        int pollId = mContests.containsKey(id) ? mContests.get(id).get("question").getAsInt() : id;
        if (!mPolls.containsKey(pollId)) throw new Fail(404, "No such poll", "This poll doesn't exist.");
        JsonArray mine = new JsonArray();
        JsonArray v = u.votes.get(pollId);
        if (v != null) for (JsonElement a : v) mine.add(answer(pollId, a.getAsInt()));
        JsonObject o = wrap("data", mine);
        o.add("meta", wrap("answers", answersOf(pollId)));
        return o;
    }

    private JsonObject vote(User u, JsonObject b) {
        int pollId = b.has("id") ? b.get("id").getAsInt() : -1;
        JsonObject p = mPolls.get(pollId);
        if (p == null) throw new Fail(404, "No such poll", "This poll doesn't exist.");
        if (!p.get("active").getAsBoolean()) throw new Fail(409, "Poll closed", "This poll is not running any more.");
        JsonArray ids = b.has("answersIds") ? b.getAsJsonArray("answersIds") : new JsonArray();
        int count = p.getAsJsonArray("answers").size();
        if (ids.size() == 0) throw new Fail(422, "No answer", "Pick an answer.");
        for (JsonElement a : ids) {
            int n = a.getAsInt() - pollId * 10;
            if (n < 1 || n > count) throw new Fail(422, "Wrong answer", "Answer " + a + " is not one of this poll.");
        }
        JsonArray old = u.votes.put(pollId, ids);
        Set<Integer> changed = new TreeSet<>();
        for (JsonElement a : ids) changed.add(a.getAsInt());
        if (old != null) for (JsonElement a : old) changed.add(a.getAsInt());
        for (int a : changed) queue(str(p, "chatId"), "answerUpdated", answer(pollId, a));
        return myAnswers(u, pollId);
    }

    private JsonObject enter(User u, JsonObject b) {
        int id = b.has("id") ? b.get("id").getAsInt() : -1;
        JsonObject c = mContests.get(id);
        if (c == null) throw new Fail(404, "No such contest", "This contest doesn't exist.");
        if (!c.get("active").getAsBoolean()) throw new Fail(409, "Contest closed", "This contest is not running any more.");
        if (!u.entries.add(id)) throw new Fail(409, "Already entered", "You are already in this contest.");
        JsonObject a = new JsonObject();
        a.addProperty("contestId", id);
        a.addProperty("userId", u.id);
        JsonObject d = wrap("attributes", a);
        d.addProperty("type", "entry");
        return wrap("data", d);
    }

    // ---- helpers ----

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String body) {
        return new Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String title, String detail) {
        JsonObject e = new JsonObject();
        e.addProperty("status", status);
        e.addProperty("title", title);
        e.addProperty("detail", detail);
        JsonArray errors = new JsonArray();
        errors.add(e);
        return json(status, wrap("errors", errors));
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonArray ints(Set<Integer> set) {
        JsonArray a = new JsonArray();
        set.forEach(a::add);
        return a;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static Instant instant(String s) {
        if (empty(s)) return null;
        try {
            return Instant.parse(s);
        } catch (RuntimeException e) {
            throw new Fail(422, "Wrong time", "Give times as yyyy-MM-dd'T'HH:mm:ss.SSS'Z': " + s);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}

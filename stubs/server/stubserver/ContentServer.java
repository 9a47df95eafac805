/*
 * Routes each exchange first by local port, so anything arriving on port 80 is answered as a
 * thumbnail path and everything else by URL path, with unknown paths getting 404 and any runtime
 * or JSON error turned into a 500 carrying the exception text. Service calls read the whole body
 * as JSON, treating an empty body as an empty object, then hold the instance lock while the
 * session cookie is matched to a user and the name is dispatched, so all shared maps and lists
 * change under one monitor shared with the synchronized test methods. Names outside both the open
 * set and the signed-in set give null and so a 404, while signed-in names without a session answer
 * code 1. Every handler answers an object whose "code" is 0 on success, except config lookups,
 * whose plain string is JSON-quoted before sending. Article text and HasAccess depend on grants
 * checked against the clock at request time, and all dates are computed from loadedAt, so calling
 * reset() moves every date and drops the mutable state.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app calls, which this machine cannot reach: the content and account
 * service (content.example:888, POST /wpsservice.svc/NAME with a JSON body), the word-cloud page
 * (wordcloud.example:888, /Pages/uc_WordCloud.aspx) and the thumbnail host
 * (www.news-portal.example:80). stubs/hosts maps the three names to 127.0.0.1, where this server
 * listens.
 *
 * Every answer is computed from stubs/server/content.json and from what earlier requests stored:
 * accounts, sessions (a cookie set by Login), read counts, saved EI Select settings and pending
 * subscription requests. Nobody has access to anything until a test grants it through
 * {@link #grant}; no request grants access. Passwords go into an outbox ({@link #outbox}).
 * Dates in the data are ages in days, turned into dates when the data is loaded.
 *
 * Tests start it in-process with {@link #start()}; {@link #main} runs it alone.
 */
public final class ContentServer {

    public static final String PUBLICATION = "Publication";
    public static final String STREAM = "Stream";
    public static final String EI_SELECT = "EISelect";

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String SESSION_COOKIE = "session";

    /** A mail the server sent. */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }
    }

    /** A subscription request, recorded as pending; it changes no access. */
    public static final class Request {
        public final String user;
        public final String contentType;
        public final String item;

        Request(String user, String contentType, String item) {
            this.user = user;
            this.contentType = contentType;
            this.item = item;
        }
    }

    private static final class Grant {
        final String kind;
        final long id;
        final boolean trial;
        final Long expires;

        Grant(String kind, long id, boolean trial, Long expires) {
            this.kind = kind;
            this.id = id;
            this.trial = trial;
            this.expires = expires;
        }

        boolean active(long now) {
            return expires == null || expires > now;
        }
    }

    private static ContentServer running;

    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final File dataFile;

    private JSONObject data;
    private long loadedAt;
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, List<Grant>> grants = new HashMap<String, List<Grant>>();
    private final Map<Long, Integer> readCounts = new HashMap<Long, Integer>();
    private final Map<Long, JSONObject> eiSelects = new HashMap<Long, JSONObject>();
    private final Map<String, String> config = new HashMap<String, String>();
    private final List<Mail> outbox = new ArrayList<Mail>();
    private final List<Request> requests = new ArrayList<Request>();
    private final List<JSONObject> contactRequests = new ArrayList<JSONObject>();
    private int passwordCounter;

    private ContentServer(File dataFile) {
        this.dataFile = dataFile;
    }

    /** Starts the server once for this JVM (ports 888 and 80 on 127.0.0.1) and returns it. */
    public static synchronized ContentServer start() throws IOException {
        if (running == null) {
            ContentServer server = new ContentServer(new File(System.getProperty("stub.data", "stubs/server/content.json")));
            server.reset();
            server.listen(888);
            server.listen(80);
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        start();
        System.out.println("Content server replacement listening on 127.0.0.1:888 and 127.0.0.1:80");
        Thread.currentThread().join();
    }

    private void listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        servers.add(server);
    }

    /** Stops listening; the next {@link #start()} makes a fresh server. */
    public static synchronized void stop() {
        if (running != null) {
            for (HttpServer server : running.servers) {
                server.stop(0);
            }
            running = null;
        }
    }

    /** Back to the data file: no sessions, accounts as in the data, no grants, logs or mail. */
    public synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + dataFile, e);
        }
        loadedAt = System.currentTimeMillis();
        users.clear();
        JSONArray list = data.optJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.optJSONObject(i);
            users.put(user.optString("email").toLowerCase(Locale.ENGLISH), user);
        }
        sessions.clear();
        grants.clear();
        readCounts.clear();
        eiSelects.clear();
        JSONArray selects = data.optJSONArray("eiSelects");
        for (int i = 0; i < selects.length(); i++) {
            eiSelects.put(selects.optJSONObject(i).optLong("id"), selects.optJSONObject(i));
        }
        config.clear();
        JSONObject conf = data.optJSONObject("config");
        for (java.util.Iterator<String> keys = conf.keys(); keys.hasNext();) {
            String key = keys.next();
            config.put(key, conf.optString(key));
        }
        outbox.clear();
        requests.clear();
        contactRequests.clear();
    }

    // ---- the Java API tests use ----

    /**
     * Gives the user access to a publication, stream or EI Select. expiresInDays null means no end
     * date; a negative value makes an expired grant, which gives no access.
     */
    public synchronized void grant(String email, String kind, long id, boolean trial, Integer expiresInDays) {
        Long expires = expiresInDays == null ? null : System.currentTimeMillis() + expiresInDays * DAY;
        List<Grant> list = grants.get(email.toLowerCase(Locale.ENGLISH));
        if (list == null) {
            list = new ArrayList<Grant>();
            grants.put(email.toLowerCase(Locale.ENGLISH), list);
        }
        list.add(new Grant(kind, id, trial, expires));
    }

    public synchronized List<Mail> outbox() {
        return new ArrayList<Mail>(outbox);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    public synchronized List<JSONObject> contactRequests() {
        return new ArrayList<JSONObject>(contactRequests);
    }

    public synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    public synchronized int readCount(long articleId) {
        Integer count = readCounts.get(articleId);
        return count == null ? 0 : count;
    }

    public synchronized String password(String email) {
        JSONObject user = users.get(email.toLowerCase(Locale.ENGLISH));
        return user == null ? null : user.optString("password");
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getLocalAddress().getPort() == 80) {
                serveThumbnail(exchange, path);
            } else if (path.startsWith("/wpsservice.svc/")) {
                serveService(exchange, path.substring("/wpsservice.svc/".length()));
            } else if (path.equals("/Pages/uc_WordCloud.aspx")) {
                send(exchange, 200, "text/html; charset=utf-8", wordCloudPage().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private void serveService(HttpExchange exchange, String name) throws IOException, JSONException {
        InputStream in = exchange.getRequestBody();
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        String answer;
        synchronized (this) {
            String user = sessionUser(exchange);
            Object result = call(exchange, name, body, user);
            if (result == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            answer = result instanceof String ? JSONObject.quote((String) result) : result.toString();
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String sessionUser(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String part : header.split(";")) {
                    String[] pair = part.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.containsKey(pair[1])) {
                        return sessions.get(pair[1]);
                    }
                }
            }
        }
        return null;
    }

    private Object call(HttpExchange exchange, String name, JSONObject body, String user) throws JSONException {
        switch (name) {
            case "Login":
                return login(exchange, body);
            case "Register":
                return register(body);
            case "RequestContact":
                return requestContact(body, user);
            case "RestorePassword":
                return restorePassword(body);
            case "RestorePassword2":
                return restorePassword2(body);
            case "GetConfigValue":
                return config.containsKey(body.optString("key")) ? config.get(body.optString("key")) : "";
            case "AddArticlesToLog":
                return addArticlesToLog(body);
            case "GetLatestArticles":
                return articleList("LatestArticles", latestArticles(body.optInt("count", 5)), null, true);
            case "GetMostPopularArticles":
                return articleList("LatestArticles", popularArticles(), null, false);
            case "GetLatestIssues":
                return latestIssues(body.optLong("publicationID"));
            case "GetTopics":
                return topics(body.optString("topics"));
            case "GetPublicationsForSearch":
                return searchList(data.optJSONArray("publications"), "name");
            case "GetCountriesForSearch":
                return searchList(data.optJSONArray("countries"), "title");
            case "GetCompaniesForSearch":
                return searchList(data.optJSONArray("companies"), "title");
            case "GetCategoriesForSearch":
                return searchList(data.optJSONArray("categories"), "title");
            case "GetTopTagsForDropdown":
                return topTags(body.optString("view"), body.optString("period"));
            case "GetPrices":
                return prices();
            default:
                break;
        }
        // Everything below is about the signed-in user.
        boolean userCall = Arrays.asList("GetPublications", "GetStreams", "GetEiSelects", "GetCustomerNewLetterInfo",
                "UpdateEiSelectNewsLetter", "GetArticles", "GetArticleById", "GetArticlesForStream",
                "GetArticlesForEiNewsLetterID", "GetSubscriptionInfo", "Search").contains(name);
        if (!userCall) {
            return null;
        }
        if (user == null) {
            return code(1).put("ErrorMessage", "Not signed in.");
        }
        switch (name) {
            case "GetPublications":
                return publications(user);
            case "GetStreams":
                return streams(user);
            case "GetEiSelects":
                return userEiSelects(user);
            case "GetCustomerNewLetterInfo":
                return eiSelectInfo(user, body.optLong("newsLetterID"));
            case "UpdateEiSelectNewsLetter":
                return updateEiSelect(user, body);
            case "GetArticles":
                return publicationArticles(user, body.optLong("publicationID"), body.optLong("issueID"));
            case "GetArticleById":
                return articleById(user, body.optLong("articleID"));
            case "GetArticlesForStream":
                return streamArticles(user, body.optLong("streamID"), body.optInt("period"), body.optInt("pageNumber"));
            case "GetArticlesForEiNewsLetterID":
                return eiSelectArticles(user, body.optLong("newsLetterID"));
            case "GetSubscriptionInfo":
                return subscriptions(user);
            default:
                return search(user, body);
        }
    }

    private static JSONObject code(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    // ---- accounts ----

    private JSONObject login(HttpExchange exchange, JSONObject body) throws JSONException {
        JSONObject user = users.get(body.optString("loginName").toLowerCase(Locale.ENGLISH));
        if (user == null || !user.optString("password").equals(body.optString("password"))) {
            return code(1).put("ErrorMessage", "Wrong e-mail or password.");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.optString("email").toLowerCase(Locale.ENGLISH));
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
        return code(0);
    }

    private JSONObject register(JSONObject body) throws JSONException {
        String email = body.optString("email").trim().toLowerCase(Locale.ENGLISH);
        if (email.isEmpty() || !email.contains("@")) {
            return code(1);
        }
        if (users.containsKey(email)) {
            return code(3);
        }
        String domain = email.substring(email.indexOf('@') + 1);
        JSONArray corporate = data.optJSONArray("corporateDomains");
        for (int i = 0; i < corporate.length(); i++) {
            if (corporate.optString(i).equalsIgnoreCase(domain)) {
                return code(2);
            }
        }
        JSONObject user = new JSONObject()
                .put("email", email)
                .put("password", newPassword())
                .put("firstName", body.optString("firstName"))
                .put("lastName", body.optString("lastName"))
                .put("motherMaideName", body.optString("motherMaideName"));
        users.put(email, user);
        mail(email, "Your password", "Your password is " + user.optString("password"));
        return code(0);
    }

    private JSONObject requestContact(JSONObject body, String user) throws JSONException {
        if (body.has("contentType")) {
            String who = body.optString("userName", user == null ? "" : user);
            if (who.isEmpty() || !users.containsKey(who.toLowerCase(Locale.ENGLISH))) {
                return code(1).put("ErrorMessage", "Unknown user.");
            }
            requests.add(new Request(who.toLowerCase(Locale.ENGLISH), body.optString("contentType"), body.optString("selectedItem")));
            return code(0);
        }
        if (body.optString("email").isEmpty()) {
            return code(1);
        }
        contactRequests.add(body);
        return code(0);
    }

    private JSONObject restorePassword(JSONObject body) throws JSONException {
        JSONObject user = users.get(body.optString("mail").toLowerCase(Locale.ENGLISH));
        if (user == null
                || !user.optString("firstName").equalsIgnoreCase(body.optString("firstname"))
                || !user.optString("lastName").equalsIgnoreCase(body.optString("lastname"))
                || !user.optString("motherMaideName").equalsIgnoreCase(body.optString("securityAnswer"))) {
            return code(1);
        }
        user.put("password", newPassword());
        mail(user.optString("email"), "Your new password", "Your new password is " + user.optString("password"));
        return code(0);
    }

    private JSONObject restorePassword2(JSONObject body) throws JSONException {
        JSONObject user = users.get(body.optString("email").toLowerCase(Locale.ENGLISH));
        if (user == null) {
            return code(1).put("ErrorMessage", "No account uses this e-mail.");
        }
        user.put("password", newPassword());
        mail(user.optString("email"), "Your new password", "Your new password is " + user.optString("password"));
        return code(0);
    }

    private String newPassword() {
        passwordCounter++;
        return "pw" + Long.toString(System.nanoTime() % 100000, 36) + passwordCounter;
    }

    private void mail(String to, String subject, String body) {
        outbox.add(new Mail(to, subject, body));
        System.out.println("[content server] mail to " + to + ": " + subject + " - " + body);
    }

    // ---- access ----

    private boolean hasAccess(String user, String kind, long id) {
        return activeGrant(user, kind, id) != null;
    }

    private Grant activeGrant(String user, String kind, long id) {
        List<Grant> list = grants.get(user);
        if (list != null) {
            long now = System.currentTimeMillis();
            for (Grant grant : list) {
                if (grant.kind.equals(kind) && grant.id == id && grant.active(now)) {
                    return grant;
                }
            }
        }
        return null;
    }

    private boolean canRead(String user, JSONObject article) {
        if (user == null) {
            return false;
        }
        if (hasAccess(user, PUBLICATION, article.optLong("publicationId"))) {
            return true;
        }
        for (long stream : ids(article.optJSONArray("streams"))) {
            if (hasAccess(user, STREAM, stream)) {
                return true;
            }
        }
        return false;
    }

    // ---- content ----

    private long date(JSONObject item) {
        return loadedAt - item.optInt("ageDays") * DAY;
    }

    private static String format(long time) {
        return new SimpleDateFormat("EEEEE, dd MMMMM yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(time));
    }

    private static Set<Long> ids(JSONArray array) {
        Set<Long> ids = new HashSet<Long>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optLong(i));
        }
        return ids;
    }

    private static Set<Long> ids(String csv) {
        Set<Long> ids = new HashSet<Long>();
        for (String part : csv == null ? new String[0] : csv.split(",")) {
            if (!part.trim().isEmpty() && !part.trim().equals("null")) {
                ids.add(Long.parseLong(part.trim()));
            }
        }
        return ids;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private JSONObject find(String table, long id) {
        for (JSONObject item : list(data.optJSONArray(table))) {
            if (item.optLong("id") == id) {
                return item;
            }
        }
        return null;
    }

    private List<JSONObject> articlesNewestFirst() {
        List<JSONObject> articles = list(data.optJSONArray("articles"));
        Collections.sort(articles, Comparator.comparingLong((JSONObject a) -> -date(a)).thenComparingLong(a -> a.optLong("id")));
        return articles;
    }

    private JSONObject issueOf(JSONObject article) {
        return find("issues", article.optLong("issueId"));
    }

    /** One article as the list answers carry it; the text only where the user may read it. */
    private JSONObject articleJson(JSONObject article, String user, boolean withBody) throws JSONException {
        JSONObject issue = issueOf(article);
        JSONObject json = new JSONObject()
                .put("ArticleID", article.optLong("id"))
                .put("HeadLine", article.optString("headline"))
                .put("PromoText", article.optString("promo"))
                .put("PublicationID", article.optLong("publicationId"))
                .put("PublicationName", find("publications", article.optLong("publicationId")).optString("name"))
                .put("IssueID", article.optLong("issueId"))
                .put("IssueDate", format(issue == null ? date(article) : date(issue)))
                .put("ReleaseDate", format(date(article)))
                .put("Thumbnail", article.optString("thumbnail"))
                .put("HasAccess", canRead(user, article) ? 1 : 0);
        if (withBody) {
            json.put("DocumentBody", canRead(user, article) ? article.optString("body") : "");
        }
        return json;
    }

    private JSONObject articleList(String key, List<JSONObject> articles, String user, boolean latest) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject article : articles) {
            JSONObject json = articleJson(article, user, false);
            if (latest) {
                json.put("IsLatest", 1);
            }
            array.put(json);
        }
        return code(0).put(key, array);
    }

    private List<JSONObject> latestArticles(int count) {
        List<JSONObject> articles = articlesNewestFirst();
        return articles.subList(0, Math.min(count, articles.size()));
    }

    private List<JSONObject> popularArticles() {
        List<JSONObject> articles = articlesNewestFirst();
        Collections.sort(articles, Comparator.comparingInt((JSONObject a) -> -readCount(a.optLong("id"))));
        return articles.subList(0, Math.min(10, articles.size()));
    }

    private JSONObject addArticlesToLog(JSONObject body) throws JSONException {
        try {
            for (String part : body.optString("ids").split(",")) {
                long id = Long.parseLong(part.trim());
                readCounts.put(id, readCount(id) + 1);
            }
        } catch (NumberFormatException e) {
            return code(1);
        }
        return code(0);
    }

    private JSONObject latestIssues(long publicationId) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject issue : list(data.optJSONArray("issues"))) {
            if (issue.optLong("publicationId") == publicationId) {
                array.put(new JSONObject()
                        .put("IssueID", issue.optLong("id"))
                        .put("IssueDate", format(date(issue)))
                        .put("PublicationID", publicationId)
                        .put("IssueTitle", issue.optString("title")));
            }
        }
        return code(0).put("Issues", array);
    }

    private long latestIssue(long publicationId) {
        long latest = 0;
        long latestDate = Long.MIN_VALUE;
        for (JSONObject issue : list(data.optJSONArray("issues"))) {
            if (issue.optLong("publicationId") == publicationId && date(issue) > latestDate) {
                latestDate = date(issue);
                latest = issue.optLong("id");
            }
        }
        return latest;
    }

    private JSONObject publications(String user) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject pub : list(data.optJSONArray("publications"))) {
            array.put(new JSONObject()
                    .put("PublicationID", pub.optLong("id"))
                    .put("PublicationName", pub.optString("name"))
                    .put("Order", pub.optInt("order"))
                    .put("LatestIssueID", latestIssue(pub.optLong("id")))
                    .put("HasAccess", hasAccess(user, PUBLICATION, pub.optLong("id")) ? 1 : 0));
        }
        return code(0).put("Publications", array);
    }

    private JSONObject streams(String user) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject stream : list(data.optJSONArray("streams"))) {
            array.put(new JSONObject()
                    .put("StreamID", stream.optLong("id"))
                    .put("StreamName", stream.optString("name"))
                    .put("HasAccess", hasAccess(user, STREAM, stream.optLong("id")) ? 1 : 0));
        }
        return code(0).put("Streams", array);
    }

    private JSONObject publicationArticles(String user, long publicationId, long issueId) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject article : articlesNewestFirst()) {
            if (article.optLong("publicationId") == publicationId && article.optLong("issueId") == issueId) {
                array.put(articleJson(article, user, true).put("IsTop", article.optInt("isTop")));
            }
        }
        return code(0).put("LatestArticles", array);
    }

    private JSONObject articleById(String user, long articleId) throws JSONException {
        JSONObject article = find("articles", articleId);
        if (article == null) {
            return code(1).put("ErrorMessage", "No such article.");
        }
        if (!canRead(user, article)) {
            return code(4).put("ErrorMessage", "No access.");
        }
        return code(0).put("Article", articleJson(article, user, true));
    }

    /** The app's "period" is the page size: page n holds the stream's articles (n-1)*period+1 to n*period. */
    private JSONObject streamArticles(String user, long streamId, int pageSize, int pageNumber) throws JSONException {
        List<JSONObject> inStream = new ArrayList<JSONObject>();
        for (JSONObject article : articlesNewestFirst()) {
            if (ids(article.optJSONArray("streams")).contains(streamId)) {
                inStream.add(article);
            }
        }
        int from = Math.max(0, (pageNumber - 1) * pageSize);
        JSONArray array = new JSONArray();
        for (JSONObject article : inStream.subList(Math.min(from, inStream.size()), Math.min(from + pageSize, inStream.size()))) {
            array.put(articleJson(article, user, false).put("StreamID", streamId));
        }
        return code(0).put("LatestArticles", array);
    }

    // ---- EI Select ----

    private JSONObject userEiSelects(String user) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject select : eiSelects.values()) {
            Grant grant = activeGrant(user, EI_SELECT, select.optLong("id"));
            if (grant != null) {
                array.put(new JSONObject()
                        .put("NewsLetterID", select.optLong("id"))
                        .put("NewsLetterName", select.optString("name"))
                        .put("CreatedDate", format(loadedAt - select.optInt("createdAgeDays") * DAY))
                        .put("ExpirydDate", grant.expires == null ? "" : format(grant.expires)));
            }
        }
        return code(0).put("EiSelects", array);
    }

    private JSONObject eiSelectInfo(String user, long id) throws JSONException {
        JSONObject select = eiSelects.get(id);
        if (select == null || !hasAccess(user, EI_SELECT, id)) {
            return code(1);
        }
        return code(0)
                .put("NewsLetterID", id)
                .put("NewsLetterName", select.optString("name"))
                .put("Description", select.optString("description"))
                .put("Frequency", select.optString("frequency"))
                .put("MailOption", select.optString("mailOption"))
                .put("CompanyTopics", select.optString("companyTopics"))
                .put("TopicAreaTopics", select.optString("topicAreaTopics"))
                .put("RegionTopics", select.optString("regionTopics"))
                .put("StreamsTopics", select.optString("streamsTopics"));
    }

    private JSONObject updateEiSelect(String user, JSONObject body) throws JSONException {
        long id = body.optLong("newsLetterID");
        JSONObject select = eiSelects.get(id);
        if (select == null || !hasAccess(user, EI_SELECT, id)) {
            return code(1);
        }
        select.put("name", body.optString("newsLetterName"))
                .put("description", body.optString("description"))
                .put("frequency", body.optString("frequency"))
                .put("mailOption", body.optString("mailOption"))
                .put("companyTopics", body.optString("companyTopics"))
                .put("topicAreaTopics", body.optString("topicAreasTopics"))
                .put("regionTopics", body.optString("regionTopics"))
                .put("streamsTopics", body.optString("streamsTopics"));
        return code(0);
    }

    /** Every saved criterion that is not empty must match one of the article's ids. */
    private JSONObject eiSelectArticles(String user, long id) throws JSONException {
        JSONObject select = eiSelects.get(id);
        if (select == null || !hasAccess(user, EI_SELECT, id)) {
            return code(1);
        }
        Set<Long> companies = ids(select.optString("companyTopics"));
        Set<Long> regions = ids(select.optString("regionTopics"));
        Set<Long> topicAreas = ids(select.optString("topicAreaTopics"));
        Set<Long> streams = ids(select.optString("streamsTopics"));
        JSONArray array = new JSONArray();
        if (!(companies.isEmpty() && regions.isEmpty() && topicAreas.isEmpty() && streams.isEmpty())) {
            for (JSONObject article : articlesNewestFirst()) {
                if (matches(companies, ids(article.optJSONArray("companies")))
                        && matches(regions, ids(article.optJSONArray("countries")))
                        && matches(topicAreas, ids(article.optJSONArray("categories")))
                        && matches(streams, ids(article.optJSONArray("streams")))) {
                    array.put(articleJson(article, user, false).put("NewsLetterID", id));
                }
            }
        }
        return code(0).put("LatestArticles", array);
    }

    private static boolean matches(Set<Long> wanted, Set<Long> have) {
        if (wanted.isEmpty()) {
            return true;
        }
        for (Long id : have) {
            if (wanted.contains(id)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject topics(String type) throws JSONException {
        String table;
        String nameKey = "title";
        switch (type) {
            case "COMPANIES":
                table = "companies";
                break;
            case "GEOGRAPHY":
                table = "countries";
                break;
            case "STREAMS":
                table = "streams";
                nameKey = "name";
                break;
            case "Topic Areas":
                table = "categories";
                break;
            default:
                return code(1);
        }
        JSONArray array = new JSONArray();
        for (JSONObject item : list(data.optJSONArray(table))) {
            array.put(new JSONObject().put("TopicID", item.optLong("id")).put("TopicName", item.optString(nameKey)));
        }
        return code(0).put("EiTopics", array);
    }

    // ---- subscriptions ----

    private JSONObject subscriptions(String user) throws JSONException {
        JSONArray array = new JSONArray();
        List<Grant> list = grants.get(user);
        for (Grant grant : list == null ? new ArrayList<Grant>() : list) {
            JSONObject item = find(grant.kind.equals(PUBLICATION) ? "publications" : "streams", grant.id);
            if (grant.kind.equals(EI_SELECT) || item == null) {
                continue;
            }
            array.put(new JSONObject()
                    .put("PublicationName", item.optString("name"))
                    .put("IsTrial", grant.trial)
                    .put("ExpirationDate", grant.expires == null ? "" : format(grant.expires)));
        }
        return code(0).put("Subscriptions", array);
    }

    // ---- search ----

    private JSONObject searchList(JSONArray items, String nameKey) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : list(items)) {
            array.put(new JSONObject().put("Id", item.optLong("id")).put("Title", item.optString(nameKey)));
        }
        return code(0).put("Data", array);
    }

    /**
     * Keyword in headline, promo or body (any case); release date from fromDate to the end of the
     * day of toDate (seconds); each non-empty id list must match. A word-cloud tag id counts as a
     * country or category of the articles that carry it.
     */
    private JSONObject search(String user, JSONObject body) throws JSONException {
        String keyword = body.optString("strKeyword").toLowerCase(Locale.ENGLISH);
        long from = body.optLong("fromDate", 0) * 1000;
        long to = body.has("toDate") ? body.optLong("toDate") * 1000 + DAY : Long.MAX_VALUE;
        Set<Long> publications = ids(body.optString("publications"));
        Set<Long> countries = ids(body.optString("countries"));
        Set<Long> companies = ids(body.optString("companies"));
        Set<Long> categories = ids(body.optString("categories"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject article : articlesNewestFirst()) {
            String text = (article.optString("headline") + " " + article.optString("promo") + " " + article.optString("body"))
                    .toLowerCase(Locale.ENGLISH);
            Set<Long> tags = ids(article.optJSONArray("tags"));
            Set<Long> articleCountries = ids(article.optJSONArray("countries"));
            articleCountries.addAll(tags);
            Set<Long> articleCategories = ids(article.optJSONArray("categories"));
            articleCategories.addAll(tags);
            if (text.contains(keyword) && date(article) >= from && date(article) < to
                    && matches(publications, Collections.singleton(article.optLong("publicationId")))
                    && matches(countries, articleCountries)
                    && matches(companies, ids(article.optJSONArray("companies")))
                    && matches(categories, articleCategories)) {
                found.add(article);
            }
        }
        int size = Math.max(1, body.optInt("pageSize", 1000));
        int start = Math.min(found.size(), body.optInt("pageNumber") * size);
        JSONArray array = new JSONArray();
        for (JSONObject article : found.subList(start, Math.min(start + size, found.size()))) {
            JSONObject json = articleJson(article, user, false);
            array.put(new JSONObject()
                    .put("ArticleID", json.get("ArticleID"))
                    .put("HeadLine", json.get("HeadLine"))
                    .put("PromoText", json.get("PromoText"))
                    .put("PublicationName", json.get("PublicationName"))
                    .put("ReleaseDate", json.get("ReleaseDate"))
                    .put("HasAccess", json.get("HasAccess")));
        }
        return code(0).put("ArticleList", array);
    }

    // ---- tags and the word cloud ----

    private static int periodDays(String period) {
        return period.equals("w") ? 7 : period.equals("y") ? 365 : 30;
    }

    private static int tagTypeId(String type) {
        return "psrc".indexOf(type) + 1;
    }

    /** The tags of one kind, most used first, counted over the articles of the period. */
    private List<JSONObject> topTagList(String type, String period) {
        final Map<Long, Integer> counts = new HashMap<Long, Integer>();
        for (JSONObject article : list(data.optJSONArray("articles"))) {
            if (date(article) >= loadedAt - periodDays(period) * DAY) {
                for (long tag : ids(article.optJSONArray("tags"))) {
                    counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
                }
            }
        }
        List<JSONObject> tags = new ArrayList<JSONObject>();
        for (JSONObject tag : list(data.optJSONArray("tags"))) {
            if (tag.optString("type").equals(type) && counts.containsKey(tag.optLong("id"))) {
                tags.add(tag);
            }
        }
        Collections.sort(tags, Comparator.comparingInt((JSONObject t) -> -counts.get(t.optLong("id"))));
        return tags;
    }

    private JSONObject topTags(String type, String period) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject tag : topTagList(type, period)) {
            array.put(new JSONObject()
                    .put("TagID", tag.optLong("id"))
                    .put("TagName", tag.optString("name"))
                    .put("TagTypeID", tagTypeId(type)));
        }
        return code(0).put("TagsInfo", array);
    }

    /** The search link a word carries, in the form WordCloudActivity reads back. */
    public static String tagLink(String type, long tagId) {
        String key = type.equals("p") || type.equals("s") ? "countries" : "categories";
        return "http://wordcloud.example:888/Pages/Search.aspx?searchScope=2&sortOrder=1&useAndInCriteriaGroup=0&" + key + "=" + tagId;
    }

    /**
     * The cloud page. Its script holds the words of every type and period and draws the ones
     * chosen by SetCloudType, SetCloudPeriod and SetParameters, without leaving the page.
     */
    private String wordCloudPage() throws JSONException {
        JSONObject words = new JSONObject();
        for (String type : new String[] {"p", "s", "r", "c"}) {
            JSONObject byPeriod = new JSONObject();
            for (String period : new String[] {"w", "m", "y"}) {
                JSONArray array = new JSONArray();
                for (JSONObject tag : topTagList(type, period)) {
                    array.put(new JSONObject().put("id", tag.optLong("id")).put("name", tag.optString("name"))
                            .put("link", tagLink(type, tag.optLong("id"))));
                }
                byPeriod.put(period, array);
            }
            words.put(type, byPeriod);
        }
        StringBuilder links = new StringBuilder();
        for (JSONObject tag : topTagList("p", "m")) {
            links.append("<a href=\"").append(tagLink("p", tag.optLong("id"))).append("\">").append(tag.optString("name")).append("</a> ");
        }
        return "<html><head><meta charset=\"utf-8\"><script>\n"
                + "var words = " + words + ";\n"
                + "var cloud = {type: 'p', period: 'm', selected: ''};\n"
                + "function draw() {\n"
                + "  var html = '';\n"
                + "  var list = words[cloud.type][cloud.period];\n"
                + "  for (var i = 0; i < list.length; i++) {\n"
                + "    var size = 24 - Math.min(i * 3, 12);\n"
                + "    var weight = String(list[i].id) == cloud.selected ? 'bold' : 'normal';\n"
                + "    html += '<a style=\"font-size:' + size + 'px;font-weight:' + weight + '\" href=\"' + list[i].link + '\">' + list[i].name + '</a> ';\n"
                + "  }\n"
                + "  document.getElementById('cloud').innerHTML = html;\n"
                + "}\n"
                + "function SetCloudType(type) { cloud.type = type; draw(); }\n"
                + "function SetCloudPeriod(period) { cloud.period = period; draw(); }\n"
                + "function SetParameters(period, type, tagTypeId, tagId) { cloud.period = period; cloud.type = type; cloud.selected = tagId; draw(); }\n"
                + "</script></head><body><div id=\"cloud\">" + links + "</div></body></html>";
    }

    // ---- prices ----

    private JSONObject prices() throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject price : list(data.optJSONArray("prices"))) {
            array.put(new JSONObject()
                    .put("PriceID", price.optInt("id"))
                    .put("Category", price.optString("category"))
                    .put("PriceItem", price.optString("item"))
                    .put("PriceType", price.optString("type"))
                    .put("LastPrice", price.optString("lastPrice"))
                    .put("PriceChange", price.optString("change"))
                    .put("ModifiedDate", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(date(price)))));
        }
        return code(0).put("Prices", array);
    }

    // ---- thumbnails ----

    private void serveThumbnail(HttpExchange exchange, String path) throws IOException {
        for (JSONObject article : list(data.optJSONArray("articles"))) {
            if (!article.optString("thumbnail").isEmpty() && article.optString("thumbnail").equals(path)) {
                BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(0x88, 0x99, 0xAA));
                g.fillRect(0, 0, 48, 48);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
                return;
            }
        }
        send(exchange, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
    }
}

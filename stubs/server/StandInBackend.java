/*
 * Serves each HTTP request one at a time, because handle and publish are synchronized. handle
 * reads the body as a form or as JSON and turns the request into a "METHOD /path" key. route tries
 * the open endpoints first, then the administrator site calls, then the calls of the card holder
 * that the bearer token names, and match picks up the path parts. Refusals are built by fail and
 * are sent with HTTP 200 unless they are a Raw. After every request, and after editCard or
 * editLevel, publish rewrites the DocumentStore documents, so the app's snapshot listeners see the
 * change.
 */
package server;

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
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's cloud backend, which can't be had here: the card-holder and administrator
 * API (EnvConfig.baseUrl, the invitation deep-link host), the service API (ApiConstants.apiBaseUrl:
 * permits, entrance logs, notices, badges), the app-resource host of MainActivity and the log hosts
 * that /v1/urls names. Plain JDK HTTP on 127.0.0.1 only; its state lives in memory, seeded from
 * stubs/server/seed.json. The licence endpoint always refuses: it stands in for a licence server.
 * The app is pointed at it with -Dsybetia.server=http://127.0.0.1:PORT (EnvConfig.server).
 *
 * From a command: mvn -q compile exec:java -Dexec.mainClass=server.StandInBackend -Dexec.args="PORT [SEED]";
 * from a test: StandInBackend.start(port) ... stop().
 */
public class StandInBackend {
    public static final int DEFAULT_PORT = 8089;
    static final String SITE_NOT_FOUND = "SITE_NOT_FOUND";
    /** A card's status as the store's card document holds it (ss): its place in this list. */
    static final List<String> STATUSES = List.of("INACTIVE", "ACTIVATE_NOT_SYNCED", "ACTIVATED", "PAUSE_NOT_SYNCED", "PAUSED",
            "EXPIRE_NOT_SYNCED", "EXPIRED", "REVOKE_NOT_SYNCED", "REVOKED", "FORCE_DELETE", "DELETE");

    final HttpServer http;
    public final JsonObject seed;
    final Map<String, String> tokens = new HashMap<>();       // access token -> "admin:<email>" or "holder:<holderId>"
    public final Map<String, JsonObject> holders = new HashMap<>();  // holderId -> card holder and the ids of its cards
    final Map<String, JsonObject> reviews = new HashMap<>();  // userId -> badge code -> count
    final Map<String, Set<String>> finders = new HashMap<>(); // userId -> users who found that user nearby
    final Set<String> logIds = new HashSet<>();
    public final JsonArray eventLogs = new JsonArray();
    public final JsonArray appLogs = new JsonArray();
    /** The e-mail codes that /login sends to administrators, by address (also printed). */
    public final Map<String, String> mailbox = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final KeyPair readerKey;
    final Set<String> published = new HashSet<>();            // the paths of the store's documents written from this state
    int nextId = 1;

    StandInBackend(int port, Path seedFile) throws Exception {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement log : list("entranceLogs")) {
            JsonObject o = log.getAsJsonObject();
            o.addProperty("timestamp", System.currentTimeMillis() - num(o.remove("minutesAgo")) * 60000);
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(new ECGenParameterSpec("secp256r1"));
        readerKey = kpg.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        publish();
    }

    public static StandInBackend start(int port) throws Exception {
        return new StandInBackend(port, Paths.get("stubs/server/seed.json"));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInBackend s = new StandInBackend(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("stand-in backend on http://127.0.0.1:" + s.port() + " (run the app with -Dsybetia.server=http://127.0.0.1:" + s.port() + ")");
    }

    /** A reply that is not JSON of status 200. */
    static class Raw {
        final int code;
        final String type;
        final byte[] bytes;

        Raw(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded") ? params(text) : new HashMap<>();
            JsonElement body = text.isBlank() || !form.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth == null ? "" : auth.trim().replaceFirst("^Bearer\\s*", "");
            String origin = "http://" + ex.getRequestHeaders().getFirst("Host");
            reply = route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), params(ex.getRequestURI().getRawQuery()),
                    body, form, token, origin);
            if (reply == null) reply = new Raw(404, "application/json", fail(404, "NOT_FOUND", "No such endpoint.").toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply = new Raw(400, "application/json", fail(400, "BAD_REQUEST", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
        publish();
        Raw raw = reply instanceof Raw ? (Raw) reply : new Raw(200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type + "; charset=utf-8");
        ex.sendResponseHeaders(raw.code, raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.bytes);
        }
    }

    Object route(String k, Map<String, String> q, JsonElement body, Map<String, String> form, String token, String origin) throws IOException {
        String[] a;
        JsonObject b = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        // open to anyone: issuance, sign-in, discovery, resources
        if (match("POST /holder/card/auth", k) != null) return cardAuth(b);
        if (match("POST /holder/login", k) != null) return login(holders.get(str(b, "holderId")), str(b, "holderPw"));
        if (match("POST /cardholder/login", k) != null) return cardHolderLogin(b);
        if (match("POST /holder/card/token/get", k) != null) return inviteByCode(b);
        if (match("POST /link/card/auth", k) != null) return linkAuth(b);
        if (match("POST /login", k) != null) return adminLogin(text(b.get("email")), text(b.get("password")));
        if (match("POST /login/mfa", k) != null) return adminCode(str(b, "email"), str(b, "code"));
        if (match("POST /posts", k) != null) return posts(form);
        if (match("GET /status/ping", k) != null) return with(ok(), "ts", System.currentTimeMillis() / 1000);
        if (match("GET /v1/urls", k) != null) return with(with(ok(), "host", origin), "eventlog", origin + "/v1/eventlogs");
        if (match("POST /v1/eventlogs", k) != null) return uploadLogs(b.get("logs"));
        if (match("POST /v1/debug/app-logs", k) != null) {
            appLogs.add(body);
            return ok();
        }
        if (match("GET /appresource", k) != null) return appResource(q.get("r"));
        if ((a = match("GET /v1/users/*/portrait", k)) != null) return portrait(user(a[0]));
        if ((a = match("GET /v1/notices/*/file", k)) != null) {
            JsonObject n = find("notices", "noticeId", a[0]);
            return n == null ? null : new Raw(200, "text/html", str(n, "content").getBytes(StandardCharsets.UTF_8));
        }
        String principal = tokens.getOrDefault(token, "");
        // administrators: sites and their readers
        if (k.matches("\\w+ /sites?(/.*)?")) {
            if (!principal.startsWith("admin:")) return fail(401, "INVALID_TOKEN", "Sign in as an administrator.");
            return admin(k, q, b, principal.substring(6));
        }
        // card holders
        JsonObject holder = principal.startsWith("holder:") ? holders.get(principal.substring(7)) : null;
        if (holder == null) return fail(401, "INVALID_TOKEN_PERMISSION", "INVALID_TOKEN_PERMISSION");
        return holder(k, q, b, holder, origin);
    }

    // ---- card issuance and card-holder sign-in

    /** Null when the invitation may issue its card, else the refusal that the app reads. */
    JsonObject refuseInvitation(JsonObject inv, String passCode, String phone) {
        if (inv == null || inv.has("used")) return fail(404, "u1008", "The invitation is invalid or its card was already issued.");
        if (num(inv.get("expiresAt")) < System.currentTimeMillis()) return fail(410, "u1010", "The invitation has expired.");
        if (find("sites", "id", str(inv, "siteId")) == null) return fail(404, SITE_NOT_FOUND, "Site not found.");
        if (phone != null && !phone.equals(str(inv, "phone"))) return fail(403, "u1002", "CardHolder phone number not matched.");
        if ("1".equals(str(inv, "authType"))) {
            long tries = num(inv.get("tries")), max = num(inv.get("maxRepeatCount"));
            if (tries < max && str(inv, "passcode").equals(passCode)) return null;
            if (tries < max) inv.addProperty("tries", ++tries);
            if (tries >= max) return fail(423, "u1020", "Too many wrong passcodes; the invitation is locked.");
            // no error code: the app shows the attempts left
            return with(with(with(new JsonObject(), "status", 401), "message", "Passcode not matched."), "repeatCount", max - tries);
        }
        return null;
    }

    JsonObject cardAuth(JsonObject b) {
        JsonObject inv = find("invitations", "token", str(b, "inviteToken"));
        JsonObject refused = refuseInvitation(inv, str(b, "passCode"), null);
        if (refused != null) return refused;
        inv.addProperty("used", true);
        JsonObject card = find("cards", "id", str(inv, "cardId"));
        JsonObject site = find("sites", "id", str(inv, "siteId"));
        String holderKey = str(b, "holderKey");
        // a phone that holds cards sends its holder's key: the card joins that holder
        JsonObject h = null;
        for (JsonObject known : holders.values()) {
            if (str(known, "holderKey").equals(holderKey)) h = known;
        }
        if (h == null) {
            h = new JsonObject();
            h.addProperty("holderId", "H" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            h.addProperty("holderPw", UUID.randomUUID().toString());
            h.addProperty("holderKey", holderKey != null && !holderKey.isEmpty() ? holderKey : UUID.randomUUID().toString());
            h.add("cards", new JsonArray());
            holders.put(str(h, "holderId"), h);
        }
        if (!h.getAsJsonArray("cards").contains(new JsonPrimitive(str(card, "id")))) h.getAsJsonArray("cards").add(str(card, "id"));
        if (str(b, "fcmToken") != null || !h.has("fcmToken")) h.addProperty("fcmToken", str(b, "fcmToken"));
        JsonObject rec = pick(h, "holderId", "holderPw", "holderKey");
        rec.addProperty("cardId", str(card, "id"));
        rec.addProperty("siteId", str(site, "id"));
        rec.addProperty("userId", str(card, "userId"));
        rec.addProperty("siteAccessId", str(site, "siteAccessId"));
        rec.addProperty("cardType", str(card, "cardType"));
        JsonObject entry = with(with(new JsonObject(), "cardId", str(card, "id")), "siteId", str(site, "id"));
        entry.add("cardData", card.get("cardData"));
        JsonArray cards = new JsonArray();
        cards.add(entry);
        rec.add("cards", cards);
        return with(ok(), "record", rec);
    }

    JsonObject login(JsonObject holder, String password) {
        if (holder == null || !str(holder, "holderPw").equals(password)) return fail(401, "INVALID_CREDENTIALS", "Wrong card holder id or password.");
        return session("holder:" + str(holder, "holderId"));
    }

    JsonObject session(String principal) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, principal);
        JsonObject rec = with(with(new JsonObject(), "accessToken", token), "accountStatus", "ACTIVE");
        rec.addProperty("unusedLock", false);
        return with(ok(), "record", rec);
    }

    /** Body {email|phone: value, password: holderPw}. */
    JsonObject cardHolderLogin(JsonObject b) {
        for (JsonObject h : holders.values()) {
            for (JsonElement id : h.getAsJsonArray("cards")) {
                JsonObject u = find("users", "userId", str(find("cards", "id", id.getAsString()), "userId"));
                if (u != null && (str(u, "email").equals(str(b, "email")) || str(u, "phone").equals(str(b, "phone")))) return login(h, str(b, "password"));
            }
        }
        return login(null, null);
    }

    /** Manual download: the account and the activation code of an invitation give its token. */
    JsonObject inviteByCode(JsonObject b) {
        JsonObject found = null;
        boolean expired = false;
        for (JsonObject inv : objects("invitations")) {
            String account = b.has("email") ? str(inv, "email") : str(inv, "phone");
            if (!inv.has("activationCode") || inv.has("used") || account == null || !account.equals(str(b, b.has("email") ? "email" : "phone"))) continue;
            if (num(inv.get("expiresAt")) < System.currentTimeMillis()) expired = true;
            else found = inv;
        }
        if (found == null) return expired ? fail(410, "u1010", "The invitation has expired.") : fail(404, "u1008", "Incorrect account or code.");
        long tries = num(found.get("codeTries")), max = num(found.get("maxRepeatCount"));
        if (tries >= max) return fail(429, "u1024", "Too many attempts.");
        if (!str(found, "activationCode").equals(str(b, "code"))) {
            found.addProperty("codeTries", ++tries);
            return tries >= max ? fail(429, "u1024", "Too many attempts.") : fail(401, "u1008", "Incorrect account or code.");
        }
        return with(ok(), "record", with(with(new JsonObject(), "inviteToken", str(found, "token")), "at", str(found, "authType")));
    }

    JsonObject linkAuth(JsonObject b) {
        if (find("sites", "id", str(b, "siteId")) == null) return fail(404, SITE_NOT_FOUND, "Site not found.");
        JsonObject inv = find("invitations", "token", str(b, "inviteToken"));
        JsonObject refused = refuseInvitation(inv, str(b, "passCode"), str(b, "phone"));
        if (refused != null) return refused;
        if (!str(inv, "cardId").equals(str(b, "cardId"))) return fail(404, "u1008", "The invitation is not for this card.");
        JsonObject user = find("users", "userId", str(find("cards", "id", str(inv, "cardId")), "userId"));
        JsonObject rec = with(with(new JsonObject(), "email", str(user, "email")), "cardHolderId", str(user, "userId"));
        rec.addProperty("token", str(inv, "token"));
        rec.addProperty("cardId", str(inv, "cardId"));
        rec.addProperty("siteId", str(inv, "siteId"));
        return with(with(ok(), "repeatCount", num(inv.get("maxRepeatCount")) - num(inv.get("tries"))), "record", rec);
    }

    /** The unused form posts: a card check (cardId) or a card-holder sign-in (userId, pw). */
    JsonObject posts(Map<String, String> form) {
        JsonObject o = new JsonObject();
        if (form.containsKey("cardId")) {
            JsonObject card = find("cards", "id", form.get("cardId"));
            JsonObject user = find("users", "userId", str(card, "userId"));
            o.addProperty("cardId", form.get("cardId"));
            o.addProperty("isValid", card != null);
            o.addProperty("email", str(user, "email"));
            o.addProperty("siteName", str(find("sites", "id", str(card, "siteId")), "name"));
            o.addProperty("verifiedTime", String.valueOf(System.currentTimeMillis()));
            return with(o, "body", card != null ? "verified" : "unknown card");
        }
        JsonObject signedIn = login(holders.get(form.get("userId")), form.get("pw"));
        o.addProperty("userId", form.get("userId"));
        if (signedIn.has("record")) o.addProperty("token", str(signedIn.getAsJsonObject("record"), "accessToken"));
        return with(o, "body", signedIn.has("record") ? "success" : "Wrong user id or password.");
    }

    // ---- administrators

    JsonObject adminLogin(String email, String password) {
        JsonObject admin = find("admins", "email", email);
        if (admin == null || !str(admin, "password").equals(password)) return fail(401, "INVALID_CREDENTIALS", "Wrong e-mail or password.");
        if (!admin.has("mfa") || !admin.get("mfa").getAsBoolean()) return session("admin:" + email);
        String code = String.format("%06d", random.nextInt(1000000));
        mailbox.put(email, code);
        System.out.println("stand-in backend: e-mail code for " + email + ": " + code);
        return with(ok(), "record", with(new JsonObject(), "accountStatus", "MFA_EMAIL"));
    }

    JsonObject adminCode(String email, String code) {
        if (code == null || !code.equals(mailbox.get(email))) return fail(401, "INVALID_CODE", "Wrong or expired code.");
        mailbox.remove(email);
        return session("admin:" + email);
    }

    Object admin(String k, Map<String, String> q, JsonObject b, String email) {
        String[] a;
        if (match("GET /sites", k) != null) {
            JsonArray sites = new JsonArray();
            for (JsonObject s : objects("sites")) {
                if (s.getAsJsonArray("admins").contains(new JsonPrimitive(email))) sites.add(pick(s, "id", "name", "credit", "accessType"));
            }
            return paged(sites, q, "records");
        }
        if (match("POST /site", k) != null) {
            JsonObject s = new JsonObject();
            s.addProperty("id", String.valueOf(2000 + nextId++)); // numeric, as the app reads it (AdvertisementData.rawCode)
            s.addProperty("name", str(b, "name"));
            s.addProperty("credit", "0");
            s.addProperty("refill", "0");
            s.addProperty("countryCode", str(b, "countryCode"));
            s.addProperty("accessType", "MOBILE");
            s.addProperty("siteAccessId", "acc-" + nextId++);
            JsonArray admins = new JsonArray();
            admins.add(email);
            s.add("admins", admins);
            s.add("deviceGroups", new JsonArray());
            list("sites").add(s);
            return with(ok(), "record", pick(s, "id", "name", "credit", "refill", "countryCode"));
        }
        String siteId = match("GET /site", k) != null ? q.get("siteId") : k.split("/")[2];
        JsonObject site = find("sites", "id", siteId);
        if (site == null || !site.getAsJsonArray("admins").contains(new JsonPrimitive(email))) return fail(404, SITE_NOT_FOUND, "Site not found.");
        if (match("GET /site", k) != null) return with(ok(), "record", pick(site, "id", "name", "credit"));
        if (match("DELETE /site/*", k) != null) {
            list("sites").remove(site);
            for (JsonObject d : devices(siteId, null)) list("devices").remove(d);
            return ok();
        }
        if (match("PUT /site/*", k) != null) {
            site.addProperty("name", str(b, "name"));
            return ok();
        }
        if (match("GET /site/*/account/role", k) != null) {
            JsonObject admin = find("admins", "email", email);
            JsonObject r = with(with(new JsonObject(), "id", email), "email", email);
            return with(ok(), "record", with(with(r, "name", str(admin, "name")), "role", "OWNER"));
        }
        if (match("GET /site/*/devices", k) != null) {
            String filter = q.getOrDefault("filter", "");
            return paged(views(devices(siteId, filter.equals("group") ? q.get("groupid") : filter.equals("no_device_group") ? "" : null), q), q, "records");
        }
        if (match("GET /sites/*/device-groups", k) != null) {
            JsonArray groups = new JsonArray();
            for (JsonElement e : site.getAsJsonArray("deviceGroups")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                List<String> children = new ArrayList<>();
                for (JsonElement c : site.getAsJsonArray("deviceGroups")) {
                    if (str(g, "deviceGroupId").equals(str(c.getAsJsonObject(), "parentDeviceGroupId"))) children.add(str(c.getAsJsonObject(), "deviceGroupId"));
                }
                if (!children.isEmpty()) g.addProperty("childrenIds", String.join(",", children));
                groups.add(g);
            }
            return paged(groups, q, "records");
        }
        if ((a = match("GET /sites/*/device-groups/*", k)) != null) return paged(views(devices(siteId, a[1]), q), q, "records");
        if (match("POST /site/*/device", k) != null) {
            if (devices(siteId, null).stream().anyMatch(d -> str(d, "serial").equals(str(b, "serial")))) {
                return fail(409, "DEVICE_ALREADY_REGISTERED", "The reader is already registered.");
            }
            JsonObject d = pick(b, "serial", "model", "timeZone", "type", "attribute", "authType");
            d.addProperty("id", "dev-" + (2000 + nextId++));
            d.addProperty("siteId", siteId);
            d.addProperty("name", str(b, "serial"));
            list("devices").add(d);
            ECPublicKey key = (ECPublicKey) readerKey.getPublic();
            JsonObject rec = with(with(new JsonObject(), "deviceId", str(d, "id")), "serial", str(d, "serial"));
            rec.addProperty("publicKey", hex(key.getEncoded()));
            rec.addProperty("algorithm", key.getAlgorithm());
            rec.addProperty("format", key.getFormat());
            rec.addProperty("point", "04" + hex32(key.getW().getAffineX()) + hex32(key.getW().getAffineY()));
            rec.addProperty("encoded", Base64.getEncoder().encodeToString(key.getEncoded()));
            rec.add("auth", pick(b, "type", "attribute", "authType"));
            return with(ok(), "record", rec);
        }
        if ((a = match("* /site/*/device/*", k)) != null) {
            JsonObject d = find("devices", "id", a[1]);
            if (d == null || !siteId.equals(str(d, "siteId"))) return fail(404, "DEVICE_NOT_FOUND", "Reader not found.");
            if (k.startsWith("DELETE ")) {
                list("devices").remove(d);
                return ok();
            }
            for (String f : new String[]{"name", "devicePublicKey", "firmwareVersion"}) {
                if (b.has(f)) d.add(f, b.get(f));
            }
            return with(ok(), "record", pick(d, "id", "serial", "model", "name"));
        }
        return null;
    }

    /** The site's administrator changes a card (its status, its end date), as on the backend's console; then the store tells. */
    public synchronized void editCard(String cardId, JsonObject changes) {
        JsonObject card = find("cards", "id", cardId);
        if (changes.has("status")) card.add("status", changes.get("status"));
        if (changes.has("endDate")) {
            card.getAsJsonObject("cardData").add("endDate", changes.get("endDate"));
            card.addProperty("lastModifiedAt", System.currentTimeMillis());
        }
        publish();
    }

    /**
     * The site's administrator changes an access level's readers (deviceIds), or deletes the level (changes null: it
     * leaves the cards too), as on the backend's console; then the store tells.
     */
    public synchronized void editLevel(String id, JsonObject changes) {
        JsonObject level = find("accessLevels", "id", id);
        if (changes == null) {
            list("accessLevels").remove(level);
            for (JsonObject c : objects("cards")) c.getAsJsonArray("accessLevels").remove(new JsonPrimitive(id));
        } else {
            level.add("deviceIds", changes.get("deviceIds"));
            level.addProperty("lastModifiedAt", System.currentTimeMillis());
        }
        publish();
    }

    /**
     * Writes the store's documents from this state, as the backend does for the app's listeners: each site's
     * (Status 1: in service), each access level's (ut: its last change) and each issued card's, under its holder's key
     * (ss: its status, ut: its last change); a document whose site, level or card is gone is deleted.
     */
    public synchronized void publish() {
        Map<String, Map<String, Object>> docs = new HashMap<>();
        for (JsonObject s : objects("sites")) docs.put("Sites/" + str(s, "siteAccessId"), Map.of("Status", 1L));
        for (JsonObject l : objects("accessLevels")) {
            JsonObject s = find("sites", "id", str(l, "siteId"));
            if (s != null) docs.put("Sites/" + str(s, "siteAccessId") + "/Sites/" + str(s, "id") + "/ALs/" + str(l, "id"), Map.of("ut", num(l.get("lastModifiedAt"))));
        }
        for (JsonObject h : holders.values()) {
            for (JsonElement id : h.getAsJsonArray("cards")) {
                JsonObject c = find("cards", "id", id.getAsString());
                if (c != null) docs.put("Cards/" + str(h, "holderKey") + "/" + id.getAsString() + "/" + id.getAsString(),
                        Map.of("ss", (long) STATUSES.indexOf(str(c, "status")), "ut", num(c.get("lastModifiedAt"))));
            }
        }
        for (String path : published) {
            if (!docs.containsKey(path)) DocumentStore.put(path, null);
        }
        docs.forEach(DocumentStore::put);
        published.clear();
        published.addAll(docs.keySet());
    }

    /** Readers of a site; group null = all, "" = those in no group, else those of that group. */
    List<JsonObject> devices(String siteId, String group) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : objects("devices")) {
            String g = str(d, "deviceGroupId") == null ? "" : str(d, "deviceGroupId");
            if (siteId.equals(str(d, "siteId")) && (group == null || group.equals(g))) out.add(d);
        }
        return out;
    }

    JsonArray views(List<JsonObject> devices, Map<String, String> q) {
        devices.sort(Comparator.comparing(d -> str(d, "name")));
        if (q.getOrDefault("sort", "").endsWith("desc")) Collections.reverse(devices);
        JsonArray out = new JsonArray();
        for (JsonObject d : devices) out.add(pick(d, "id", "serial", "model", "name", "devicePublicKey", "battery", "batteryWarning"));
        return out;
    }

    // ---- card holders

    Object holder(String k, Map<String, String> q, JsonObject b, JsonObject holder, String origin) {
        String[] a;
        // what the request names (card, user, site, access level): it is answered for the holder's card that has it,
        // for the first card when it names none; card is null when none of the holder's cards has it
        Map<String, String> named = new HashMap<>();
        if ((a = match("GET /holder/cards/*", k)) != null) named.put("id", a[0]);
        if ((a = match("GET /cardholder/site/*/card/*", k)) != null || (a = match("GET /cardholder/site/*/card/*/credential/*", k)) != null) {
            named.put("siteId", a[0]);
            named.put("id", a[1]);
        }
        if ((a = match("GET /v1/sites/*/notices", k)) != null || (a = match("GET /v1/sites/*/notices/*", k)) != null) named.put("siteId", a[0]);
        if (match("GET /holder/access/levels", k) != null) named.put("accessLevels", q.getOrDefault("id", ""));
        if (b.has("cardId")) named.put("id", str(b, "cardId"));
        if (b.has("userId")) named.put("userId", str(b, "userId"));
        if (match("POST /v1/eventlogs/search", k) != null && b.get("filter") instanceof JsonObject && str(b.getAsJsonObject("filter"), "userId") != null) {
            named.put("userId", str(b.getAsJsonObject("filter"), "userId"));
        }
        JsonObject card = null;
        for (JsonElement id : holder.getAsJsonArray("cards")) {
            JsonObject c = find("cards", "id", id.getAsString());
            boolean hit = card == null && c != null;
            for (Map.Entry<String, String> e : named.entrySet()) {
                JsonElement v = hit ? c.get(e.getKey()) : null;
                hit = v != null && (v.isJsonArray() ? v.getAsJsonArray().contains(new JsonPrimitive(e.getValue())) : e.getValue().equals(v.getAsString()));
            }
            if (hit) card = c;
        }
        JsonObject user = find("users", "userId", str(card, "userId"));
        JsonObject site = find("sites", "id", str(card, "siteId"));
        if (match("PUT /holder", k) != null) {
            holder.addProperty("fcmToken", str(b, "fcmToken"));
            return ok();
        }
        if (match("POST /holder/user/get", k) != null) {
            if (user == null || !str(user, "userId").equals(str(b, "userId"))) return fail(404, "USER_NOT_FOUND", "User not found.");
            JsonObject rec = pick(user, "userId", "email", "phone", "userKey", "antiFake", "taggable", "tagOnly", "useBadge", "isPublic");
            rec.addProperty("siteName", str(site, "name"));
            rec.addProperty("portrait", user.get("portrait").getAsBoolean() ? origin + "/v1/users/" + str(user, "userId") + "/portrait" : "");
            rec.addProperty("meta", user.get("meta").toString());
            JsonArray cards = new JsonArray();
            for (JsonObject c : objects("cards")) {
                if (!str(user, "userId").equals(str(c, "userId"))) continue;
                JsonObject entry = with(pick(c, "number", "status"), "cardId", str(c, "id"));
                for (String f : new String[]{"startDate", "endDate"}) entry.add(f, c.getAsJsonObject("cardData").get(f));
                cards.add(entry);
            }
            rec.add("cards", cards);
            return with(ok(), "record", rec);
        }
        // the calls below are answered for one of the holder's cards (notices tell which refusal below)
        if (card == null && !k.contains("/notices") && !k.contains("/access/levels")) {
            return k.startsWith("POST /v1/permits/") ? with(new JsonObject(), "code", "011022") : fail(403, "INVALID_TOKEN_PERMISSION", "Not this card holder's card.");
        }
        if (match("POST /holder/cardTemplate/get", k) != null) {
            String svg = str(site, "cardTemplate");
            return with(ok(), "record", with(new JsonObject(), "meta", Base64.getEncoder().encodeToString(svg.getBytes(StandardCharsets.UTF_8))));
        }
        if (match("PUT /holder/card", k) != null || match("POST /holder/card/confirm", k) != null) {
            card.addProperty("status", str(b, "status"));
            return ok();
        }
        if (match("GET /holder/cards/*", k) != null || match("GET /cardholder/site/*/card/*", k) != null) {
            JsonObject rec = cardInfo(card, user, site);
            rec.add("lastModifiedAt", card.get("lastModifiedAt"));
            JsonArray levels = new JsonArray();
            for (JsonElement id : card.getAsJsonArray("accessLevels")) levels.add(level(id.getAsString()));
            rec.add("accessLevels", levels);
            return with(ok(), "record", rec);
        }
        if (match("GET /cardholder/site/*/card/*/credential/*", k) != null) return with(ok(), "record", card.get("cardData"));
        if (match("GET /holder/access/levels", k) != null) {
            JsonArray records = new JsonArray();
            if (card != null) records.add(level(q.get("id")));
            JsonObject o = records.size() > 0 ? ok() : fail(404, "ACCESS_LEVEL_NOT_FOUND", "Access level not found.");
            o.add("records", records);
            return o;
        }
        if (match("POST /v1/permits/holder", k) != null) return permit(card, str(b, "deviceSerial"));
        if (match("POST /v1/eventlogs/search", k) != null) {
            JsonObject f = b.has("filter") && b.get("filter").isJsonObject() ? b.getAsJsonObject("filter") : new JsonObject();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject log : objects("entranceLogs")) {
                long t = num(log.get("timestamp"));
                boolean mine = str(f, "userId") == null || str(f, "userId").equals(str(log, "userId"));
                if (str(site, "id").equals(str(log, "siteId")) && mine && t >= num(f.get("st")) && t <= num(f.get("et"))) hits.add(pick(log, "deviceName", "siteId", "timestamp", "code"));
            }
            hits.sort(Comparator.comparingLong(l -> num(l.get("timestamp")) * (String.valueOf(str(b, "sort")).endsWith("asc") ? 1 : -1)));
            JsonArray logs = new JsonArray();
            hits.forEach(logs::add);
            return paged(logs, Map.of("page", String.valueOf(num(b.get("page"))), "size", String.valueOf(num(b.get("size")))), "logs");
        }
        if ((a = match("GET /v1/sites/*/notices", k)) != null || (a = match("GET /v1/sites/*/notices/*", k)) != null) {
            if (find("sites", "id", a[0]) == null) return fail(404, SITE_NOT_FOUND, SITE_NOT_FOUND);
            if (!a[0].equals(str(site, "id"))) return fail(403, "INVALID_TOKEN_PERMISSION", "INVALID_TOKEN_PERMISSION");
            if (a.length == 2) {
                JsonObject n = find("notices", "noticeId", a[1]);
                if (n == null || !a[0].equals(str(n, "siteId"))) return fail(404, "NOTICE_NOT_FOUND", "NOTICE_NOT_FOUND");
                JsonObject o = ok();
                for (Map.Entry<String, JsonElement> e : pick(n, "noticeId", "siteId", "title", "accountEmail").entrySet()) o.add(e.getKey(), e.getValue());
                return with(o, "fileUrl", origin + "/v1/notices/" + a[1] + "/file");
            }
            List<JsonObject> notices = new ArrayList<>();
            for (JsonObject n : objects("notices")) {
                if (a[0].equals(str(n, "siteId"))) notices.add(pick(n, "noticeId", "siteId", "accountId", "createdAt", "lastModifiedAt", "title", "accountEmail"));
            }
            notices.sort(Comparator.comparingLong(n -> -num(n.get("createdAt"))));
            JsonArray out = new JsonArray();
            notices.forEach(out::add);
            return paged(out, q, "notices");
        }
        // badges
        if ((a = match("POST /v1/sites/*/users/search", k)) != null) {
            JsonObject key = find("sites", "id", a[0]) != null ? find("sites", "id", a[0]) : find("sites", "id", str(user(a[0]), "siteId"));
            if (key == null) return fail(404, SITE_NOT_FOUND, SITE_NOT_FOUND);
            JsonObject f = b.has("filter") && b.get("filter").isJsonObject() ? b.getAsJsonObject("filter") : new JsonObject();
            JsonArray users = new JsonArray();
            for (JsonObject u : objects("users")) {
                boolean hit = str(key, "id").equals(str(u, "siteId")) && u.get("isPublic").getAsBoolean();
                for (Map.Entry<String, JsonElement> e : f.entrySet()) hit &= e.getValue().equals(u.get(e.getKey()));
                if (hit) users.add(userView(u));
            }
            return paged(users, Map.of("page", String.valueOf(num(b.get("page"))), "size", String.valueOf(num(b.get("size")))), "users");
        }
        if ((a = match("GET /v1/users/*/review", k)) != null) {
            JsonObject u = user(a[0]);
            if (u == null) return fail(404, "USER_NOT_FOUND", "User not found.");
            JsonObject counts = new JsonObject();
            for (String c : new String[]{"thumb", "cheerUp", "like", "congratulation"}) counts.addProperty(c, 0);
            reviews.getOrDefault(str(u, "userId"), new JsonObject()).entrySet().forEach(e -> counts.add(e.getKey(), e.getValue()));
            return with(with(ok(), "userId", str(u, "userId")), "reviewsCount", counts);
        }
        if (match("POST /v1/reviewers/*/review", k) != null) {
            for (JsonElement r : jsonList(b.get("reviews"))) {
                JsonObject to = user(str(r.getAsJsonObject(), "userId"));
                if (to == null) continue;
                JsonObject counts = reviews.computeIfAbsent(str(to, "userId"), x -> new JsonObject());
                for (JsonElement c : r.getAsJsonObject().getAsJsonArray("codes")) counts.addProperty(c.getAsString(), num(counts.get(c.getAsString())) + 1);
            }
            return ok();
        }
        if ((a = match("GET /v1/neighbors/*", k)) != null) {
            JsonArray out = new JsonArray();
            for (String id : finders.getOrDefault(str(user(a[0]), "userId"), new HashSet<>())) out.add(userView(user(id)));
            return with(ok(), "neighbors", out);
        }
        if ((a = match("POST /v1/neighbors/*", k)) != null) {
            for (JsonElement id : jsonList(b.get("userIds"))) {
                JsonObject to = user(id.getAsString());
                if (to != null && user(a[0]) != null) finders.computeIfAbsent(str(to, "userId"), x -> new LinkedHashSet<>()).add(str(user(a[0]), "userId"));
            }
            return ok();
        }
        return null;
    }

    JsonObject cardInfo(JsonObject card, JsonObject user, JsonObject site) {
        JsonObject rec = pick(card, "id", "number", "status", "format");
        JsonObject data = card.getAsJsonObject("cardData");
        JsonObject meta = user.getAsJsonObject("meta");
        rec.addProperty("siteName", str(site, "name"));
        rec.addProperty("email", str(user, "email"));
        rec.addProperty("phone", str(user, "phone"));
        rec.addProperty("name", str(meta, "name"));
        rec.addProperty("department", str(meta, "department"));
        rec.addProperty("portrait", "");
        rec.addProperty("customInfo", "");
        for (String f : new String[]{"startDate", "endDate", "refresh"}) rec.add(f, data.get(f));
        return rec;
    }

    /** An access level as the app stores it, its readers written out in full. */
    JsonObject level(String id) {
        JsonObject level = find("accessLevels", "id", id).deepCopy();
        JsonArray devices = new JsonArray();
        for (JsonElement d : level.getAsJsonArray("deviceIds")) {
            JsonObject dev = find("devices", "id", d.getAsString());
            if (dev != null) devices.add(pick(dev, "id", "serial", "model", "name", "timeZone", "devicePublicKey"));
        }
        level.remove("deviceIds");
        level.add("devices", devices);
        return level;
    }

    /** 000000 when one of the card's levels opens the reader now, else why not (the app maps the code). */
    JsonObject permit(JsonObject card, String serial) {
        String code = "011022"; // no access level with this reader
        JsonObject device = null;
        JsonArray floors = new JsonArray();
        for (JsonElement id : str(card, "status").startsWith("ACTIVATE") ? card.getAsJsonArray("accessLevels") : new JsonArray()) {
            JsonObject level = level(id.getAsString());
            JsonObject dev = null;
            for (JsonElement d : level.getAsJsonArray("devices")) {
                if (str(d.getAsJsonObject(), "serial").equals(serial)) dev = d.getAsJsonObject();
            }
            if (dev == null) continue;
            device = dev;
            long now = System.currentTimeMillis(), end = num(level.get("endDate"));
            if (now < num(level.get("startDate")) || (end >= 0 && now > end)) {
                code = "011024"; // outside the level's period
                continue;
            }
            ZonedDateTime at = ZonedDateTime.now(ZoneId.of(str(dev, "timeZone") == null ? "UTC" : str(dev, "timeZone")));
            String hm = String.format("%02d:%02d", at.getHour(), at.getMinute());
            boolean open = !level.has("weekSchedules");
            for (JsonElement s : level.has("weekSchedules") ? level.getAsJsonArray("weekSchedules") : new JsonArray()) {
                if (!at.getDayOfWeek().name().equals(str(s.getAsJsonObject(), "dayOfWeek"))) continue;
                for (JsonElement t : s.getAsJsonObject().getAsJsonArray("times")) {
                    open |= hm.compareTo(str(t.getAsJsonObject(), "st")) >= 0 && hm.compareTo(str(t.getAsJsonObject(), "et")) < 0;
                }
            }
            if (!open) {
                code = "011021"; // not in the week schedule
                continue;
            }
            code = "000000";
            for (JsonElement f : level.has("floors") ? level.getAsJsonArray("floors") : new JsonArray()) {
                if (str(dev, "id").equals(str(f.getAsJsonObject(), "deviceId"))) floors = f.getAsJsonObject().getAsJsonArray("floors");
            }
            break;
        }
        JsonObject o = with(new JsonObject(), "code", code);
        if (device != null) o.addProperty("devicePublicKey", str(device, "devicePublicKey"));
        o.add("floors", floors);
        return o;
    }

    JsonObject userView(JsonObject u) {
        return pick(u, "userId", "siteId", "email", "userKey", "userKeyNumeric", "meta", "useBadge", "isPublic");
    }

    /** A portrait drawn in the user's own colour. */
    Object portrait(JsonObject u) throws IOException {
        if (u == null || !u.get("portrait").getAsBoolean()) return null;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(str(u, "userId").hashCode() & 0xffffff).getRGB();
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Raw(200, "image/png", out.toByteArray());
    }

    Object appResource(String r) {
        if (r != null && r.startsWith("licenses/")) {
            // a licence-server stand-in grants nothing
            return new Raw(403, "application/json", fail(403, "LICENSE_REFUSED", "This stand-in grants no licence.").toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject resources = seed.getAsJsonObject("appResources");
        return r != null && resources.has(r) ? resources.get(r) : null;
    }

    /** Event logs by logId: new ones are kept and listed in success, known ones in duplicated. */
    JsonObject uploadLogs(JsonElement logs) {
        JsonArray success = new JsonArray(), duplicated = new JsonArray(), failed = new JsonArray();
        for (JsonElement log : jsonList(logs)) {
            String id = log.isJsonObject() ? str(log.getAsJsonObject(), "logId") : null;
            if (id == null) continue;
            if (logIds.add(id)) {
                eventLogs.add(log);
                success.add(id);
            } else {
                duplicated.add(id);
            }
        }
        JsonObject o = new JsonObject();
        o.add("success", success);
        o.add("duplicated", duplicated);
        o.add("failed", failed);
        return o;
    }

    // ---- helpers

    /** The path parts at the *s when k ("METHOD /path") has route's shape (a method "*" takes any), else null. */
    static String[] match(String route, String k) {
        String[] r = route.split("/"), p = k.split("/");
        if (p.length != r.length) return null;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < r.length; i++) {
            if (r[i].equals("*")) out.add(p[i]);
            else if (!r[i].equals(p[i]) && !(i == 0 && r[0].equals("* "))) return null;
        }
        return out.toArray(new String[0]);
    }

    static Map<String, String> params(String s) {
        Map<String, String> out = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    JsonObject paged(JsonArray all, Map<String, String> q, String name) {
        int size = Integer.parseInt(q.getOrDefault("size", "0")), page = Integer.parseInt(q.getOrDefault("page", "0"));
        JsonArray out = new JsonArray();
        for (int i = size > 0 ? page * size : 0; i < all.size() && (size <= 0 || i < (page + 1) * size); i++) out.add(all.get(i));
        JsonObject o = with(ok(), "total", all.size());
        o.add(name, out);
        return o;
    }

    JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    List<JsonObject> objects(String name) {
        List<JsonObject> out = new ArrayList<>();
        list(name).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    JsonObject find(String name, String key, String value) {
        for (JsonObject o : objects(name)) {
            if (value != null && value.equals(str(o, key))) return o;
        }
        return null;
    }

    JsonObject user(String key) {
        return find("users", "userId", key) != null ? find("users", "userId", key) : find("users", "userKey", key);
    }

    /** A JSON list sent either as an array or as a string holding one. */
    static JsonArray jsonList(JsonElement e) {
        if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A string, or a char[] that Gson wrote as an array of one-letter strings. */
    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonArray()) return e.getAsString();
        StringBuilder sb = new StringBuilder();
        e.getAsJsonArray().forEach(c -> sb.append(c.getAsString()));
        return sb.toString();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonElement e) {
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsLong();
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k) && !from.get(k).isJsonNull()) o.add(k, from.get(k).deepCopy());
        }
        return o;
    }

    static JsonObject with(JsonObject o, String k, Object v) {
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else o.addProperty(k, (String) v);
        return o;
    }

    static JsonObject ok() {
        return with(with(new JsonObject(), "status", 200), "message", "success");
    }

    /** A refusal as the app reads it: HTTP 200 (Retrofit drops other bodies), status and errorCode. */
    static JsonObject fail(int status, String errorCode, String message) {
        return with(with(with(new JsonObject(), "status", status), "message", message), "errorCode", errorCode);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    static String hex32(BigInteger v) {
        String h = hex(v.toByteArray());
        h = h.length() > 64 ? h.substring(h.length() - 64) : h;
        return "0".repeat(64 - h.length()) + h;
    }
}

/*
 * Stand-in for the vendor's device, in-app and inbox HTTPS APIs (they can't be had here): one
 * HttpsServer on localhost serving all three under https://localhost:PORT/v1, in memory, seeded
 * from stubs/server/backend.json. Every answer is computed from the request and the stored state.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    static final Path DIR = Paths.get("stubs", "server");
    static final char[] PASSWORD = "backend".toCharArray();

    private static BackendServer instance;

    private final KeyStore keyStore;
    private final String publicKey;
    private final String base;

    private JSONObject applications;
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, String> deviceApp = new HashMap<>();
    private final Map<String, Set<String>> subscriptions = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();

    private BackendServer() throws Exception {
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("backend.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        publicKey = Base64.getEncoder().encodeToString(keyStore.getCertificate("backend").getPublicKey().getEncoded());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v1/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        base = "https://localhost:" + server.getAddress().getPort() + "/v1";
    }

    /** Starts the server once per JVM and seeds its state anew from the data file. */
    public static synchronized BackendServer start() throws Exception {
        if (instance == null) {
            instance = new BackendServer();
        }
        instance.reset();
        return instance;
    }

    public synchronized void reset() throws IOException, JSONException {
        applications = new JSONObject(new String(Files.readAllBytes(DIR.resolve("backend.json")), StandardCharsets.UTF_8))
                .getJSONObject("applications");
        devices.clear();
        deviceApp.clear();
        subscriptions.clear();
        tokens.clear();
        events.clear();
    }

    public String base() {
        return base;
    }

    public KeyStore keyStore() {
        return keyStore;
    }

    public synchronized JSONObject device(String deviceId) {
        return devices.get(deviceId);
    }

    /** The events recorded for a type (push, visit, custom, inApp...), oldest first. */
    public List<JSONObject> events(String type) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject event : events) {
            if (type.equals(event.optString("type"))) {
                result.add(event.optJSONObject("body"));
            }
        }
        return result;
    }

    /**
     * The secured fields of a push for a device, as the backend sends them: the device's public
     * key and the AES key it was sent under are read from the device's securedKey and securedData
     * (the AES key encrypted with this server's RSA key), then the text is encrypted under a new
     * AES key, itself encrypted with the device's public key.
     */
    public synchronized JSONObject securedPush(String deviceId, String text) throws Exception {
        JSONObject device = devices.get(deviceId);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, keyStore.getKey("backend", PASSWORD));
        byte[] deviceAesKey = rsa.doFinal(decode(device.getString("securedData")));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deviceAesKey, "AES"));
        PublicKey devicePublicKey = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(aes.doFinal(decode(device.getString("securedKey")))));

        byte[] pushKey = new byte[16];
        new SecureRandom().nextBytes(pushKey);
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pushKey, "AES"));
        String securedData = Base64.getEncoder().encodeToString(aes.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        rsa.init(Cipher.ENCRYPT_MODE, devicePublicKey);
        String securedKey = Base64.getEncoder().encodeToString(rsa.doFinal(pushKey));
        return new JSONObject().put("securedKey", securedKey).put("securedData", securedData);
    }

    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    // ---------------------------------------------------------------------------------------

    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getPath().substring("/v1".length());
            if (path.startsWith("/content/")) {
                Path file = DIR.resolve("content").resolve(path.substring("/content/".length())).normalize();
                if (!file.startsWith(DIR.resolve("content")) || !Files.isRegularFile(file)) {
                    throw new HttpError(404, "no such content");
                }
                body = Files.readAllBytes(file);
                type = path.endsWith(".html") ? "text/html" : path.endsWith(".gif") ? "image/gif" : "image/png";
            } else {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                byte[] raw = readAll(exchange.getRequestBody());
                JSONObject request = raw.length == 0 ? new JSONObject() : new JSONObject(new String(raw, StandardCharsets.UTF_8));
                synchronized (this) {
                    body = route(exchange, path, query, request).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (HttpError e) {
            status = e.status;
            body = JSONObject.quote(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = JSONObject.quote(String.valueOf(e.getMessage())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject route(HttpExchange exchange, String path, Map<String, String> query, JSONObject request) throws HttpError, JSONException {
        String method = exchange.getRequestMethod();
        String appKey = query.get("appKey");
        JSONObject app = applications.optJSONObject(appKey == null ? "" : appKey);
        if (app == null) {
            throw new HttpError(401, "unknown app key");
        }
        String[] parts = path.substring(1).split("/");
        switch (parts[0]) {
            case "application":
                JSONObject settings = new JSONObject(app.getJSONObject("settings").toString());
                if (settings.optBoolean("securedDataEnabled")) {
                    settings.put("secureSendingAppPublicKey", publicKey);
                }
                return settings;
            case "device":
                if (parts.length > 1) {
                    return topics(method, app, knownDevice(appKey, query.get("deviceId")), request);
                }
                return device(method, appKey, query.get("deviceId"), request);
            case "event":
                knownDevice(appKey, request.optString("deviceId"));
                events.add(new JSONObject().put("type", parts[1]).put("body", request));
                System.out.println("[backend] event " + parts[1] + " " + request);
                return new JSONObject();
            case "campaign":
                knownDevice(appKey, query.get("deviceId"));
                JSONObject campaign = app.optJSONObject("campaigns") == null ? null : app.getJSONObject("campaigns").optJSONObject(parts[1]);
                if (campaign == null) {
                    return new JSONObject();
                }
                campaign = new JSONObject(campaign.toString());
                JSONObject properties = campaign.getJSONObject("properties");
                if (properties.optString("contentUrl").startsWith("/content/")) {
                    properties.put("contentUrl", base + properties.getString("contentUrl"));
                }
                return campaign;
            case "auth":
                if (!app.has("webhookAuth") || !sorted(app.getJSONObject("webhookAuth")).equals(sorted(request))) {
                    throw new HttpError(401, "authentication refused");
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                return new JSONObject().put("token", token);
            default:
                return inbox(exchange, method, parts, app, query, request);
        }
    }

    private String knownDevice(String appKey, String deviceId) throws HttpError {
        if (deviceId == null || !appKey.equals(deviceApp.get(deviceId))) {
            throw new HttpError(404, "unknown device");
        }
        return deviceId;
    }

    private JSONObject device(String method, String appKey, String deviceId, JSONObject request) throws HttpError, JSONException {
        if ("POST".equals(method)) {
            deviceId = UUID.randomUUID().toString();
            request.put("deviceId", deviceId).put("enabled", true);
            devices.put(deviceId, request);
            deviceApp.put(deviceId, appKey);
            subscriptions.put(deviceId, new HashSet<>());
            return request;
        }
        JSONObject stored = devices.get(knownDevice(appKey, deviceId));
        if ("PUT".equals(method)) {
            request.put("deviceId", deviceId);
            if (!request.has("enabled")) {
                request.put("enabled", stored.getBoolean("enabled"));
            }
            devices.put(deviceId, request);
            return request;
        }
        return stored;
    }

    private JSONObject topics(String method, JSONObject app, String deviceId, JSONObject request) throws HttpError, JSONException {
        JSONArray topics = app.optJSONArray("topics") == null ? new JSONArray() : app.getJSONArray("topics");
        Set<String> subscribed = subscriptions.get(deviceId);
        if (!"GET".equals(method)) {
            JSONArray codes = request.getJSONArray("topics");
            for (int i = 0; i < codes.length(); i++) {
                if (!hasTopic(topics, codes.getString(i))) {
                    throw new HttpError(400, "unknown topic " + codes.getString(i));
                }
            }
            for (int i = 0; i < codes.length(); i++) {
                if ("POST".equals(method)) {
                    subscribed.add(codes.getString(i));
                } else {
                    subscribed.remove(codes.getString(i));
                }
            }
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = new JSONObject(topics.getJSONObject(i).toString());
            result.put(topic.put("subscribed", subscribed.contains(topic.getString("code"))));
        }
        return new JSONObject().put("topics", result);
    }

    private static boolean hasTopic(JSONArray topics, String code) throws JSONException {
        for (int i = 0; i < topics.length(); i++) {
            if (code.equals(topics.getJSONObject(i).getString("code"))) {
                return true;
            }
        }
        return false;
    }

    // Inbox ----------------------------------------------------------------------------------

    private JSONObject inbox(HttpExchange exchange, String method, String[] parts, JSONObject app, Map<String, String> query, JSONObject request) throws HttpError, JSONException {
        if ("webhook".equals(app.getJSONObject("settings").optString("inboxAuthMode"))) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
                throw new HttpError(401, "token required");
            }
        }
        String externalId = query.get("externalId");
        JSONObject user = user(app, query.get("appKey"), externalId);
        JSONArray notifications = user.getJSONArray("notifications");
        if ("counters".equals(parts[0])) {
            int click = 0, sent = 0, deleted = 0, unread = 0;
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject notification = notifications.getJSONObject(i);
                String status = notification.getString("status");
                click += "click".equals(status) ? 1 : 0;
                sent += "sent".equals(status) ? 1 : 0;
                deleted += "deleted".equals(status) ? 1 : 0;
                unread += "sent".equals(status) && notification.getString("sentAt").compareTo(user.getString("lastAccess")) > 0 ? 1 : 0;
            }
            return new JSONObject().put("click", click).put("sent", sent).put("deleted", deleted)
                    .put("unread", new JSONObject().put("count", unread).put("lastAccess", user.getString("lastAccess")));
        }
        if (!"notification".equals(parts[0])) {
            throw new HttpError(404, "no such endpoint");
        }
        if (parts.length > 1) {
            JSONObject notification = notification(notifications, Integer.parseInt(parts[1]));
            if ("PUT".equals(method)) {
                notification.put("status", status(request));
            }
            return view(notification, externalId);
        }
        if ("PUT".equals(method)) {
            String status = status(request);
            JSONArray ids = request.getJSONArray("sendingIds");
            for (int i = 0; i < ids.length(); i++) {
                notification(notifications, ids.getInt(i));
            }
            for (int i = 0; i < ids.length(); i++) {
                notification(notifications, ids.getInt(i)).put("status", status);
            }
            return new JSONObject().put("sendingIds", ids).put("status", status);
        }
        List<String> statuses = query.containsKey("status") ? List.of(query.get("status").split(",")) : null;
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.getJSONObject(i);
            String sentAt = notification.getString("sentAt");
            if ((statuses == null || statuses.contains(notification.getString("status")))
                    && (!query.containsKey("dateFrom") || sentAt.compareTo(query.get("dateFrom")) >= 0)
                    && (!query.containsKey("dateTo") || sentAt.compareTo(query.get("dateTo")) <= 0)) {
                found.add(notification);
            }
        }
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0;
        int pageSize = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 10;
        JSONArray result = new JSONArray();
        for (int i = page * pageSize; i < Math.min(found.size(), (page + 1) * pageSize); i++) {
            result.put(view(found.get(i), externalId));
        }
        String lastAccess = user.getString("lastAccess");
        user.put("lastAccess", Instant.now().toString());
        return new JSONObject().put("lastAccess", lastAccess).put("count", found.size())
                .put("pageSize", pageSize).put("numPage", page).put("notifications", result);
    }

    /** The inbox of the user whose external id, HmacSHA256(appKey, user id), is given; empty for others. */
    private static JSONObject user(JSONObject app, String appKey, String externalId) throws JSONException {
        JSONObject inbox = app.optJSONObject("inbox");
        if (inbox != null && externalId != null) {
            for (Iterator<String> users = inbox.keys(); users.hasNext(); ) {
                String userId = users.next();
                if (externalId.equals(hmac(appKey, userId))) {
                    return inbox.getJSONObject(userId);
                }
            }
        }
        return new JSONObject().put("lastAccess", Instant.EPOCH.toString()).put("notifications", new JSONArray());
    }

    private static JSONObject notification(JSONArray notifications, int sendingId) throws HttpError, JSONException {
        for (int i = 0; i < notifications.length(); i++) {
            if (notifications.getJSONObject(i).getInt("sendingId") == sendingId) {
                return notifications.getJSONObject(i);
            }
        }
        throw new HttpError(404, "unknown notification " + sendingId);
    }

    private static String status(JSONObject request) throws HttpError {
        String status = request.optString("status");
        if (!List.of("sent", "click", "deleted").contains(status)) {
            throw new HttpError(400, "unknown status " + status);
        }
        return status;
    }

    private static JSONObject view(JSONObject notification, String externalId) throws JSONException {
        return new JSONObject(notification.toString())
                .put("id", "n" + notification.getInt("sendingId")).put("externalId", externalId);
    }

    // Helpers --------------------------------------------------------------------------------

    /** HmacSHA256 of the data under the key, as lowercase hex: the external id of a user. */
    public static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The object's text with its keys in order, to compare it with a stored one. */
    private static String sorted(JSONObject json) throws JSONException {
        JSONObject result = new JSONObject();
        TreeSet<String> keys = new TreeSet<>();
        json.keys().forEachRemaining(keys::add);
        for (String key : keys) {
            result.put(key, json.get(key));
        }
        return result.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && !"null".equals(pair.substring(eq + 1))) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}

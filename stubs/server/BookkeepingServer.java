package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small replacement for the app's own server, which can't be had: users, password keys, the
 * bills each user syncs and the app versions, kept in memory. Every answer is JSON
 * {code, error, data}: code 0 for success, 1 with a message the app shows, 2 on the sync
 * endpoints for a token it doesn't know. The password key that the real server mails is written
 * to this server's log instead.
 *
 * Start: java server.BookkeepingServer [port [versions.json]] (see the README); port 18765 by
 * default, on 127.0.0.1; the optional file holds a JSON array of the versions to offer.
 */
public class BookkeepingServer {

    private static final String KEY_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer http;
    private final PrintStream log;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    private final Map<String, User> usersByEmail = new HashMap<String, User>();
    private final Map<String, User> usersByToken = new HashMap<String, User>();
    private final List<JsonObject> versions = new ArrayList<JsonObject>();
    private long lastStamp;

    private static class User {
        String email;
        String password;
        String token;
        String passwordKey;
        /** The user's bills by createTime, each with the serviceUploadTime it was stored under. */
        final Map<Long, JsonObject> bills = new LinkedHashMap<Long, JsonObject>();
    }

    public BookkeepingServer(int port, PrintStream log) throws IOException {
        this.log = log;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", exchange -> {
            try {
                answer(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, e.toString());
            }
        });
    }

    public BookkeepingServer start() {
        http.start();
        log.println("Bookkeeping server on http://127.0.0.1:" + http.getAddress().getPort() + "/");
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Offers a version to checkversion: the newest one held is answered to older apps.
     */
    public synchronized void addVersion(JsonObject version) {
        versions.add(version);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(read(exchange.getRequestBody())));
        }
        String endpoint = path.replaceAll("^/api/|/$", "");
        JsonObject result;
        synchronized (this) {
            switch (endpoint) {
                case "register": result = register(params); break;
                case "login": result = login(params); break;
                case "requestcaptcha": result = requestKey(params); break;
                case "modifypassword": result = modifyPassword(params); break;
                case "uploadaccounts": result = upload(params); break;
                case "getaccounts": result = download(params); break;
                case "checkversion": result = checkVersion(params); break;
                default:
                    send(exchange, 404, "no such endpoint");
                    return;
            }
        }
        send(exchange, 200, gson.toJson(result));
    }

    private JsonObject register(Map<String, String> params) {
        String email = params.get("email");
        String password = params.get("password");
        if (email == null || password == null || password.isEmpty()) {
            return error(1, "Email and password are needed");
        }
        if (usersByEmail.containsKey(email)) {
            return error(1, "This email is already registered");
        }
        User user = new User();
        user.email = email;
        user.password = password;
        user.token = newKey(32);
        usersByEmail.put(email, user);
        usersByToken.put(user.token, user);
        return ok(userJson(user));
    }

    private JsonObject login(Map<String, String> params) {
        User user = usersByEmail.get(params.get("email"));
        if (user == null || !user.password.equals(params.get("password"))) {
            return error(1, "Wrong email or password");
        }
        return ok(userJson(user));
    }

    private JsonObject requestKey(Map<String, String> params) {
        User user = usersByEmail.get(params.get("email"));
        if (user == null) {
            return error(1, "No account has this email");
        }
        user.passwordKey = newKey(6);
        log.println("Mail to " + user.email + ": your key to change the password is " + user.passwordKey);
        return ok(null);
    }

    private JsonObject modifyPassword(Map<String, String> params) {
        User user = usersByEmail.get(params.get("email"));
        String password = params.get("password");
        if (user == null || user.passwordKey == null
                || !user.passwordKey.equalsIgnoreCase(params.get("change_password_key"))) {
            return error(1, "The key is wrong; request a new one");
        }
        if (password == null || password.isEmpty()) {
            return error(1, "Enter a new password");
        }
        user.password = password;
        user.passwordKey = null;
        return ok(userJson(user));
    }

    /**
     * Keeps, per createTime, the copy with the greater lastModifyTime, and stamps what it stored
     * with one upload time, later than any stamp before.
     */
    private JsonObject upload(Map<String, String> params) {
        User user = usersByToken.get(params.get("token"));
        if (user == null) {
            return error(2, "Please log in again");
        }
        JsonArray bills;
        try {
            bills = JsonParser.parseString(params.get("data")).getAsJsonArray();
        } catch (RuntimeException e) {
            return error(1, "The bills could not be read");
        }
        long stamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        lastStamp = stamp;
        for (JsonElement element : bills) {
            JsonObject bill = element.getAsJsonObject();
            long createTime = bill.get("createTime").getAsLong();
            JsonObject stored = user.bills.get(createTime);
            if (stored == null || stored.get("lastModifyTime").getAsLong() < bill.get("lastModifyTime").getAsLong()) {
                bill.addProperty("serviceUploadTime", stamp);
                user.bills.put(createTime, bill);
            }
        }
        JsonObject result = ok(null);
        result.addProperty("data", stamp);
        return result;
    }

    /**
     * The user's bills stored after last_sync, deleted ones too, oldest stamp first.
     */
    private JsonObject download(Map<String, String> params) {
        User user = usersByToken.get(params.get("token"));
        if (user == null) {
            return error(2, "Please log in again");
        }
        long lastSync = Long.parseLong(params.containsKey("last_sync") ? params.get("last_sync") : "0");
        List<JsonObject> newer = new ArrayList<JsonObject>();
        for (JsonObject bill : user.bills.values()) {
            if (bill.get("serviceUploadTime").getAsLong() > lastSync) {
                newer.add(bill);
            }
        }
        Collections.sort(newer, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.get("serviceUploadTime").getAsLong(), b.get("serviceUploadTime").getAsLong());
            }
        });
        JsonArray data = new JsonArray();
        for (JsonObject bill : newer) {
            data.add(bill);
        }
        return ok(data);
    }

    private JsonObject checkVersion(Map<String, String> params) {
        JsonObject newest = null;
        for (JsonObject version : versions) {
            if (newest == null || version.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
                newest = version;
            }
        }
        int asked = Integer.parseInt(params.containsKey("version") ? params.get("version") : "0");
        if (newest == null || newest.get("versionCode").getAsInt() <= asked) {
            return error(1, "No newer version");
        }
        return ok(newest);
    }

    private static JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("userName", user.email);
        json.addProperty("token", user.token);
        return json;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        if (data != null) {
            result.add("data", data);
        }
        return result;
    }

    private static JsonObject error(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("error", message);
        return result;
    }

    private String newKey(int length) {
        StringBuilder key = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            key.append(KEY_LETTERS.charAt(random.nextInt(KEY_LETTERS.length())));
        }
        return key.toString();
    }

    static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, length);
        }
        return bytes.toString("UTF-8");
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        BookkeepingServer server = new BookkeepingServer(args.length > 0 ? Integer.parseInt(args[0]) : 18765, System.out);
        if (args.length > 1) {
            for (JsonElement version : JsonParser.parseString(new String(
                    java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[1])), "UTF-8")).getAsJsonArray()) {
                server.addVersion(version.getAsJsonObject());
            }
        }
        server.start();
    }
}

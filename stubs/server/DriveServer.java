package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * A small replacement for the part of Google Drive's v2 API that the app calls, kept in memory
 * per bearer token: files.list (by parent, in pages), files.insert with content (the resumable
 * upload the Drive client uses), files.delete and the download of a file by its downloadUrl.
 *
 * Start: java server.DriveServer [port [pageSize]]; port 18766 and pages of 100 by default.
 */
public class DriveServer {

    private static final Pattern PARENT = Pattern.compile("'([^']+)' in parents");

    private final HttpServer http;
    private final int pageSize;
    private final String root;
    private final Map<String, Map<String, JsonObject>> filesByToken = new HashMap<String, Map<String, JsonObject>>();
    private final Map<String, String> contents = new HashMap<String, String>();
    private final Map<String, JsonObject> uploads = new HashMap<String, JsonObject>();
    private int lastId;

    public DriveServer(int port, int pageSize) throws IOException {
        this.pageSize = pageSize;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", exchange -> {
            try {
                answer(exchange);
            } catch (RuntimeException e) {
                BookkeepingServer.send(exchange, 500, e.toString());
            }
        });
    }

    public DriveServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Any Bearer header passes and only selects the caller's file set, so each new header value
     * sees its own empty drive, unlike Drive, which answers 401 to a token it did not issue.
     */
    private synchronized void answer(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            BookkeepingServer.send(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Login Required\"}}");
            return;
        }
        Map<String, JsonObject> files = filesByToken.get(auth);
        if (files == null) {
            files = new LinkedHashMap<String, JsonObject>();
            filesByToken.put(auth, files);
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = BookkeepingServer.parse(exchange.getRequestURI().getRawQuery());
        if ("GET".equals(method) && path.equals("/drive/v2/files")) {
            list(exchange, files, query);
        } else if ("POST".equals(method) && path.equals("/upload/drive/v2/files")) {
            String id = String.valueOf(++lastId);
            uploads.put(id, JsonParser.parseString(body(exchange)).getAsJsonObject());
            exchange.getResponseHeaders().set("Location", root + "upload/drive/v2/files?uploadType=resumable&upload_id=" + id);
            BookkeepingServer.send(exchange, 200, "");
        } else if ("PUT".equals(method) && path.equals("/upload/drive/v2/files") && uploads.containsKey(query.get("upload_id"))) {
            String id = query.get("upload_id");
            JsonObject file = uploads.remove(id);
            // The uploaded bytes are kept as UTF-8 text, so content that isn't valid UTF-8 comes
            // back altered, unlike Drive, which returns the stored bytes unchanged.
            String content = body(exchange);
            // Only kind, id, fileSize and downloadUrl are added to the sent metadata, so fields
            // Drive fills in, such as createdDate, modifiedDate and md5Checksum, stay absent.
            file.addProperty("kind", "drive#file");
            file.addProperty("id", id);
            file.addProperty("fileSize", String.valueOf(content.getBytes("UTF-8").length));
            file.addProperty("downloadUrl", root + "download/" + id);
            files.put(id, file);
            contents.put(id, content);
            BookkeepingServer.send(exchange, 200, file.toString());
        } else if ("DELETE".equals(method) && path.startsWith("/drive/v2/files/")
                && files.remove(path.substring("/drive/v2/files/".length())) != null) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else if ("GET".equals(method) && path.startsWith("/download/") && files.containsKey(path.substring(10))) {
            byte[] bytes = contents.get(path.substring(10)).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } else {
            BookkeepingServer.send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"File not found\"}}");
        }
    }

    /** The request's body; the Drive client gzips what it sends. */
    private static String body(HttpExchange exchange) throws IOException {
        boolean gzip = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"));
        return BookkeepingServer.read(gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody());
    }

    /**
     * The files whose parents hold the id in q's "'id' in parents", pageSize a page; a page
     * token is the index of the page's first file.
     */
    private void list(HttpExchange exchange, Map<String, JsonObject> files, Map<String, String> query) throws IOException {
        // Only an "'id' in parents" term of q is read; other terms, such as trashed or title
        // conditions, are ignored, where Drive applies the whole query.
        Matcher parent = PARENT.matcher(query.containsKey("q") ? query.get("q") : "");
        String parentId = parent.find() ? parent.group(1) : null;
        List<JsonObject> matching = new ArrayList<JsonObject>();
        for (JsonObject file : files.values()) {
            boolean inParent = parentId == null;
            for (JsonElement reference : file.has("parents") ? file.getAsJsonArray("parents") : new JsonArray()) {
                inParent |= parentId.equals(reference.getAsJsonObject().get("id").getAsString());
            }
            if (inParent) {
                matching.add(file);
            }
        }
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int to = Math.min(matching.size(), from + pageSize);
        JsonArray items = new JsonArray();
        for (JsonObject file : matching.subList(from, to)) {
            items.add(file);
        }
        JsonObject page = new JsonObject();
        page.addProperty("kind", "drive#fileList");
        page.add("items", items);
        if (to < matching.size()) {
            page.addProperty("nextPageToken", String.valueOf(to));
        }
        BookkeepingServer.send(exchange, 200, page.toString());
    }

    public static void main(String[] args) throws IOException {
        new DriveServer(args.length > 0 ? Integer.parseInt(args[0]) : 18766,
                args.length > 1 ? Integer.parseInt(args[1]) : 100).start();
        System.out.println("Drive replacement on http://127.0.0.1:" + (args.length > 0 ? args[0] : "18766") + "/");
    }
}

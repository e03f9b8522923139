// Stand-in for the Google Drive v3 server: a small local HTTP server on 127.0.0.1 that the real
// Drive client is pointed at by the setting "closet.drive.url" (its root URL, e.g.
// http://127.0.0.1:8089/). It keeps the files in a folder (<id>.json metadata, <id> content) and
// answers the calls DriveService makes: create a folder, resumable upload of a file in one PUT,
// list by the query `q` ('<id>' in parents, or mimeType = '...' and name = '...'), download
// (alt=media) and delete.
// Start: DriveServer.start(port, folder) / stop(), as the tests do.
package driveserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    // the two queries DriveService sends; a quoted value may hold \\ and \'
    private static final String VALUE = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern IN_PARENTS = Pattern.compile(VALUE + " in parents");
    private static final Pattern FOLDER_NAMED = Pattern.compile("mimeType = " + VALUE + " and name = " + VALUE + "\\s*");

    private final HttpServer server;
    private final File folder;
    // resumable upload sessions: upload id -> metadata of the file being uploaded (the server
    // handles one request at a time)
    private final Map<String, JsonObject> uploads = new HashMap<>();

    private DriveServer(int port, File folder) throws IOException {
        this.folder = folder;
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (DriveError e) {
                sendError(exchange, e.code, e.reason, e.getMessage());
            } catch (Exception e) {
                sendError(exchange, 500, "backendError", String.valueOf(e.getMessage()));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static DriveServer start(int port, File folder) throws IOException {
        return new DriveServer(port, folder);
    }

    public void stop() {
        server.stop(0);
    }

    /** The root URL to give the Drive client ("closet.drive.url"). */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static class DriveError extends Exception {
        final int code;
        final String reason;

        DriveError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    /**
     * The Authorization header is never read, so every request is served; Drive itself answers 401
     * when the bearer token is missing or invalid.
     */
    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());

        if (path.equals(FILES) && method.equals("GET")) {
            list(ex, query.get("q"));
        } else if (path.equals(FILES) && method.equals("POST")) {
            JsonObject meta = create(readJson(ex));
            sendJson(ex, 200, meta);
        } else if (path.startsWith(FILES + "/") && method.equals("GET") && "media".equals(query.get("alt"))) {
            download(ex, path.substring(FILES.length() + 1));
        } else if (path.startsWith(FILES + "/") && method.equals("DELETE")) {
            // Only this one entry is removed; deleting a folder in Drive also deletes all its
            // descendants owned by the user, while here its children stay listed under its id.
            String id = path.substring(FILES.length() + 1);
            readMeta(id);
            Files.deleteIfExists(content(id).toPath());
            Files.delete(metaFile(id).toPath());
            ex.sendResponseHeaders(204, -1);
        } else if (path.equals(UPLOAD) && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
            startUpload(ex, readJson(ex));
        } else if (path.equals(UPLOAD) && method.equals("PUT") && "resumable".equals(query.get("uploadType"))) {
            upload(ex, query.get("upload_id"));
        } else {
            throw new DriveError(404, "notFound", "Not found: " + method + " " + path);
        }
    }

    // ---- files

    private JsonObject create(JsonObject request) throws Exception {
        String now = now();
        JsonObject meta = new JsonObject();
        meta.addProperty("kind", "drive#file");
        meta.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        meta.addProperty("name", request.has("name") ? request.get("name").getAsString() : "Untitled");
        meta.addProperty("mimeType", request.has("mimeType") ? request.get("mimeType").getAsString() : "application/octet-stream");
        // A file created without parents gets none here, so no parent query finds it; Drive
        // instead places such a file directly in the user's My Drive root.
        meta.add("parents", request.has("parents") ? request.getAsJsonArray("parents") : new JsonArray());
        meta.addProperty("createdTime", now);
        meta.addProperty("modifiedTime", now);
        writeMeta(meta);
        return meta;
    }

    private void download(HttpExchange ex, String id) throws Exception {
        JsonObject meta = readMeta(id);
        File file = content(id);
        // A folder has no content file, so its download fails when the file is opened and is
        // answered 500 backendError; Drive refuses to download content-less files with 403.
        ex.getResponseHeaders().set("Content-Type", string(meta, "mimeType"));
        ex.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = ex.getResponseBody()) {
            copy(in, out);
        }
    }

    private void list(HttpExchange ex, String q) throws Exception {
        String query = q == null ? "" : q;
        Matcher inParents = IN_PARENTS.matcher(query);
        Matcher folderNamed = FOLDER_NAMED.matcher(query);
        String parent = null, mimeType = null, name = null;
        if (inParents.matches()) {
            parent = unquote(inParents.group(1));
        } else if (folderNamed.matches()) {
            mimeType = unquote(folderNamed.group(1));
            name = unquote(folderNamed.group(2));
        } else {
            throw new DriveError(400, "invalid", "Invalid Value: q");
        }
        JsonArray files = new JsonArray();
        for (JsonObject meta : all()) {
            if (parent != null ? hasParent(meta, parent)
                    : mimeType.equals(string(meta, "mimeType")) && name.equals(string(meta, "name"))) {
                // Every match is returned at once with its full metadata and no page token; Drive
                // pages its results and, without a fields parameter, gives only kind, id, name and
                // mimeType per file.
                files.add(meta);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.addProperty("incompleteSearch", false);
        result.add("files", files);
        sendJson(ex, 200, result);
    }

    private static String unquote(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    private static boolean hasParent(JsonObject meta, String parentId) {
        for (JsonElement parent : meta.getAsJsonArray("parents")) {
            if (parent.getAsString().equals(parentId)) {
                return true;
            }
        }
        return false;
    }

    // ---- resumable upload: the client sends the metadata, then the whole file in one PUT

    private void startUpload(HttpExchange ex, JsonObject request) throws Exception {
        String uploadId = UUID.randomUUID().toString().replace("-", "");
        // Sessions live only in memory, can be used once and take the file in a single body; Drive
        // also accepts Content-Range chunks and answers 308 until the last one arrives.
        uploads.put(uploadId, request);
        ex.getResponseHeaders().set("Location", getUrl() + UPLOAD.substring(1) + "?uploadType=resumable&upload_id=" + uploadId);
        ex.sendResponseHeaders(200, -1);
    }

    private void upload(HttpExchange ex, String uploadId) throws Exception {
        JsonObject request = uploadId == null ? null : uploads.remove(uploadId);
        if (request == null) {
            throw new DriveError(404, "notFound", "No such upload session: " + uploadId);
        }
        JsonObject meta = create(request);
        File file = content(string(meta, "id"));
        try (InputStream in = body(ex); FileOutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
        meta.addProperty("size", String.valueOf(file.length()));
        writeMeta(meta);
        sendJson(ex, 200, meta);
    }

    // ---- storage

    private List<JsonObject> all() throws IOException {
        List<JsonObject> result = new ArrayList<>();
        File[] metas = folder.listFiles((dir, name) -> name.endsWith(".json"));
        if (metas != null) {
            for (File f : metas) {
                try (InputStreamReader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                    result.add(new JsonParser().parse(in).getAsJsonObject());
                }
            }
        }
        result.sort((x, y) -> string(x, "createdTime").compareTo(string(y, "createdTime")));
        return result;
    }

    private JsonObject readMeta(String id) throws Exception {
        File f = metaFile(id);
        if (!f.isFile()) {
            throw new DriveError(404, "notFound", "File not found: " + id + ".");
        }
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    private void writeMeta(JsonObject meta) throws Exception {
        Files.write(metaFile(string(meta, "id")).toPath(), new Gson().toJson(meta).getBytes(StandardCharsets.UTF_8));
    }

    private File metaFile(String id) throws DriveError {
        return new File(folder, checkId(id) + ".json");
    }

    private File content(String id) throws DriveError {
        return new File(folder, checkId(id));
    }

    private static String checkId(String id) throws DriveError {
        if (id == null || !id.matches("[A-Za-z0-9_-]+")) {
            throw new DriveError(404, "notFound", "File not found: " + id + ".");
        }
        return id;
    }

    // ---- http helpers

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return result;
    }

    /** The request body, unzipped when the client sent it gzip-encoded. */
    private static InputStream body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
        return encoding != null && encoding.equalsIgnoreCase("gzip") ? new GZIPInputStream(in) : in;
    }

    private static JsonObject readJson(HttpExchange ex) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = body(ex)) {
            copy(in, buf);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement json = new JsonParser().parse(text);
        if (!json.isJsonObject()) {
            throw new DriveError(400, "parseError", "Parse Error");
        }
        return json.getAsJsonObject();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[65536];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendError(HttpExchange ex, int code, String reason, String message) throws IOException {
        JsonObject item = new JsonObject();
        item.addProperty("domain", "global");
        item.addProperty("reason", reason);
        item.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(item);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        sendJson(ex, code, body);
    }
}

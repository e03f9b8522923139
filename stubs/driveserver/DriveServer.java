// Stand-in for the Google Drive v3 server: a small local HTTP server on 127.0.0.1 that the real
// Drive client is pointed at by the setting "closet.drive.url" (its root URL, e.g.
// http://127.0.0.1:8089/). It keeps the files in a folder (<id>.json metadata, <id> content) and
// answers what the app sends: create (folder metadata, resumable upload of a file), list by the
// query `q` ('<id>' in parents, name =, mimeType =, trashed =, joined by and), download
// (alt=media, with Range) and delete. A request without a bearer token is refused.
// Start: DriveServer.start(port, folder) / stop() in tests, or
//        java -cp target/classes:<classpath> driveserver.DriveServer PORT [FOLDER]
package driveserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";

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

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: DriveServer PORT [FOLDER]");
            System.exit(2);
        }
        File dir = new File(args.length > 1 ? args[1] : "drive-data");
        DriveServer drive = start(Integer.parseInt(args[0]), dir);
        System.out.println("Drive stand-in at " + drive.getUrl() + " keeping files in " + dir.getAbsolutePath());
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

    private void handle(HttpExchange ex) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            throw new DriveError(401, "required", "Login Required");
        }
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());

        if (path.equals(FILES) && method.equals("GET")) {
            list(ex, query.get("q"));
        } else if (path.equals(FILES) && method.equals("POST")) {
            JsonObject meta = create(readJson(ex));
            sendJson(ex, 200, meta);
        } else if (path.startsWith(FILES + "/")) {
            String id = path.substring(FILES.length() + 1);
            JsonObject meta = readMeta(id);
            if (method.equals("GET") && "media".equals(query.get("alt"))) {
                download(ex, id, meta);
            } else if (method.equals("GET")) {
                sendJson(ex, 200, meta);
            } else if (method.equals("DELETE")) {
                delete(id, meta);
                ex.sendResponseHeaders(204, -1);
            } else {
                throw new DriveError(405, "methodNotAllowed", "Method not allowed: " + method);
            }
        } else if (path.equals(UPLOAD) && "resumable".equals(query.get("uploadType"))) {
            if (method.equals("POST")) {
                startUpload(ex, readJson(ex));
            } else if (method.equals("PUT")) {
                uploadChunk(ex, query.get("upload_id"));
            } else {
                throw new DriveError(405, "methodNotAllowed", "Method not allowed: " + method);
            }
        } else {
            throw new DriveError(404, "notFound", "Not found: " + method + " " + path);
        }
    }

    // ---- files

    private JsonObject create(JsonObject request) throws Exception {
        JsonArray parents = request.has("parents") ? request.getAsJsonArray("parents") : new JsonArray();
        if (parents.size() == 0) {
            parents.add(new JsonPrimitive("root"));
        }
        for (JsonElement parent : parents) {
            if (!parent.getAsString().equals("root")) {
                JsonObject p = readMeta(parent.getAsString());
                if (!FOLDER_MIME.equals(string(p, "mimeType"))) {
                    throw new DriveError(400, "invalidParent", "Parent is not a folder: " + parent.getAsString());
                }
            }
        }
        String now = now();
        JsonObject meta = new JsonObject();
        meta.addProperty("kind", "drive#file");
        meta.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        meta.addProperty("name", request.has("name") ? request.get("name").getAsString() : "Untitled");
        meta.addProperty("mimeType", request.has("mimeType") ? request.get("mimeType").getAsString() : "application/octet-stream");
        meta.add("parents", parents);
        meta.addProperty("trashed", false);
        meta.addProperty("createdTime", now);
        meta.addProperty("modifiedTime", now);
        if (!FOLDER_MIME.equals(string(meta, "mimeType"))) {
            meta.addProperty("size", "0");
            new FileOutputStream(content(string(meta, "id"))).close();
        }
        writeMeta(meta);
        return meta;
    }

    private void delete(String id, JsonObject meta) throws Exception {
        if (FOLDER_MIME.equals(string(meta, "mimeType"))) {
            for (JsonObject child : all()) {
                if (hasParent(child, id)) {
                    delete(string(child, "id"), child);
                }
            }
        }
        Files.deleteIfExists(content(id).toPath());
        Files.deleteIfExists(metaFile(id).toPath());
    }

    private void download(HttpExchange ex, String id, JsonObject meta) throws Exception {
        if (FOLDER_MIME.equals(string(meta, "mimeType"))) {
            throw new DriveError(403, "fileNotDownloadable", "Only files with binary content can be downloaded");
        }
        File file = content(id);
        long size = file.length();
        long start = 0;
        long end = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=") && size > 0;
        if (partial) {
            String[] r = range.substring(6).split("-", 2);
            start = Long.parseLong(r[0].trim());
            if (r.length > 1 && !r[1].trim().isEmpty()) {
                end = Math.min(end, Long.parseLong(r[1].trim()));
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                throw new DriveError(416, "requestedRangeNotSatisfiable", "Requested range not satisfiable");
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        ex.getResponseHeaders().set("Content-Type", string(meta, "mimeType"));
        long length = end - start + 1;
        ex.sendResponseHeaders(partial ? 206 : 200, length == 0 ? -1 : length);
        if (length > 0) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
                in.seek(start);
                byte[] buf = new byte[65536];
                long left = length;
                while (left > 0) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
        }
    }

    private void list(HttpExchange ex, String q) throws Exception {
        List<String[]> terms = parseQ(q == null ? "" : q);
        JsonArray files = new JsonArray();
        for (JsonObject meta : all()) {
            if (matches(meta, terms)) {
                files.add(meta);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.addProperty("incompleteSearch", false);
        result.add("files", files);
        sendJson(ex, 200, result);
    }

    // ---- resumable upload

    private void startUpload(HttpExchange ex, JsonObject request) throws Exception {
        String uploadId = UUID.randomUUID().toString().replace("-", "");
        uploads.put(uploadId, request);
        new FileOutputStream(part(uploadId)).close();
        ex.getResponseHeaders().set("Location", getUrl() + UPLOAD.substring(1) + "?uploadType=resumable&upload_id=" + uploadId);
        ex.sendResponseHeaders(200, -1);
    }

    private void uploadChunk(HttpExchange ex, String uploadId) throws Exception {
        JsonObject request = uploadId == null ? null : uploads.get(uploadId);
        if (request == null) {
            throw new DriveError(404, "notFound", "No such upload session: " + uploadId);
        }
        File part = part(uploadId);
        // Content-Range: "bytes FIRST-LAST/TOTAL", "bytes FIRST-LAST/*" or "bytes */TOTAL"
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long total = -1;
        long first = part.length();
        if (range != null && range.startsWith("bytes ")) {
            String[] r = range.substring(6).split("/", 2);
            if (r.length > 1 && !r[1].trim().equals("*")) {
                total = Long.parseLong(r[1].trim());
            }
            if (!r[0].trim().equals("*")) {
                first = Long.parseLong(r[0].split("-")[0].trim());
            }
        }
        if (first != part.length()) {
            throw new DriveError(400, "badContent", "Chunk starts at " + first + ", expected " + part.length());
        }
        try (InputStream in = body(ex); FileOutputStream out = new FileOutputStream(part, true)) {
            copy(in, out);
        }
        if (total < 0 && range != null || total >= 0 && part.length() < total) {
            if (part.length() > 0) {
                ex.getResponseHeaders().set("Range", "bytes=0-" + (part.length() - 1));
            }
            ex.sendResponseHeaders(308, -1);
            return;
        }
        uploads.remove(uploadId);
        JsonObject meta = create(request);
        String id = string(meta, "id");
        Files.move(part.toPath(), content(id).toPath(), StandardCopyOption.REPLACE_EXISTING);
        meta.addProperty("size", String.valueOf(content(id).length()));
        writeMeta(meta);
        sendJson(ex, 200, meta);
    }

    // ---- the query `q`

    /** Terms joined by "and", each {field, operator, value}, e.g. {"parents", "in", "ID"}. */
    private static List<String[]> parseQ(String q) throws DriveError {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < q.length()) {
            char c = q.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder sb = new StringBuilder("'");
                i++;
                while (i < q.length() && q.charAt(i) != '\'') {
                    if (q.charAt(i) == '\\' && i + 1 < q.length()) {
                        i++;
                    }
                    sb.append(q.charAt(i++));
                }
                if (i >= q.length()) {
                    throw new DriveError(400, "invalid", "Invalid Value: unterminated string in q");
                }
                i++;
                tokens.add(sb.toString());
            } else if (c == '=' || c == '!') {
                int e = c == '!' && i + 1 < q.length() && q.charAt(i + 1) == '=' ? i + 2 : i + 1;
                tokens.add(q.substring(i, e));
                i = e;
            } else {
                int s = i;
                while (i < q.length() && !Character.isWhitespace(q.charAt(i)) && "'=!".indexOf(q.charAt(i)) < 0) {
                    i++;
                }
                tokens.add(q.substring(s, i));
            }
        }
        List<String[]> terms = new ArrayList<>();
        for (int t = 0; t < tokens.size(); t += 4) {
            if (t + 2 >= tokens.size() || t + 3 < tokens.size() && !tokens.get(t + 3).equalsIgnoreCase("and")) {
                throw new DriveError(400, "invalid", "Invalid Value: q");
            }
            String a = tokens.get(t);
            String op = tokens.get(t + 1);
            String b = tokens.get(t + 2);
            if (op.equals("in") && a.startsWith("'") && b.equals("parents")) {
                terms.add(new String[]{"parents", "in", a.substring(1)});
            } else if ((op.equals("=") || op.equals("!=")) && (a.equals("name") || a.equals("mimeType")) && b.startsWith("'")) {
                terms.add(new String[]{a, op, b.substring(1)});
            } else if ((op.equals("=") || op.equals("!=")) && a.equals("trashed") && (b.equals("true") || b.equals("false"))) {
                terms.add(new String[]{a, op, b});
            } else {
                throw new DriveError(400, "invalid", "Invalid Value: q");
            }
        }
        return terms;
    }

    private static boolean matches(JsonObject meta, List<String[]> terms) {
        for (String[] term : terms) {
            boolean hit;
            if (term[0].equals("parents")) {
                hit = hasParent(meta, term[2]);
            } else {
                hit = term[2].equals(string(meta, term[0]));
                if (term[1].equals("!=")) {
                    hit = !hit;
                }
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasParent(JsonObject meta, String parentId) {
        for (JsonElement parent : meta.getAsJsonArray("parents")) {
            if (parent.getAsString().equals(parentId)) {
                return true;
            }
        }
        return false;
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

    private File part(String uploadId) throws DriveError {
        return new File(folder, "upload-" + checkId(uploadId) + ".part");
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

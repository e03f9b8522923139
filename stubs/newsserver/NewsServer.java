// Stand-in for the news server that app.net.ClosetApi calls (getNews, viewNews, getVersion,
// jsScript): a small HTTP server on 127.0.0.1 answering from the data file
// stubs/newsserver/news.json (read with Gson), read again on every request so edits show at once.
// Views reported through viewNews are counted in memory and added to the file's "view".
// Image and link values starting with "/" are served here: /image/N.png is a generated picture,
// /page/N the page of news N.
// Start: java -cp GSON_JAR stubs/newsserver/NewsServer.java [port] [data file]
//        (defaults 8765, stubs/newsserver/news.json)
// and run the app with the system property closet.api.url=http://127.0.0.1:PORT
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Each request works on a fresh parse of the data file, so getNews can rewrite view, image and
 * link on those objects without touching the file. The only state kept between requests is the
 * views map, which is lost when the process stops.
 */
public class NewsServer {
    private final int port;
    private final File dataFile;
    private final Map<Long, Integer> views = new HashMap<>();
    private HttpServer server;

    // port 0 takes any free port
    public NewsServer(int port, File dataFile) {
        this.port = port;
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/newsserver/news.json");
        NewsServer server = new NewsServer(port, data);
        server.start();
        System.out.println("News server on " + server.getUrl() + " from " + data.getPath());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // the value for the system property closet.api.url
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        JsonObject data = data();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonObject res = new JsonObject();
        if (path.equals("/closet/getNews")) {
            String lang = params.get("lang");
            JsonArray news = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("news")) {
                JsonObject item = e.getAsJsonObject();
                if (!forLang(item, lang)) {
                    continue;
                }
                // A stored view of 10 plus 3 reported views of that id gives 13. An item without
                // "view" or "id" throws a NullPointerException here, and the request is answered
                // with 500.
                item.addProperty("view", item.get("view").getAsLong() + viewsOf(item.get("id").getAsLong()));
                item.addProperty("image", local(host, item.get("image")));
                item.addProperty("link", local(host, item.get("link")));
                news.add(item);
            }
            JsonArray cats = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("cats")) {
                if (forLang(e.getAsJsonObject(), lang)) {
                    cats.add(e);
                }
            }
            res.addProperty("err", 0);
            res.add("news", news);
            res.add("cats", cats);
        } else if (path.equals("/closet/viewNews")) {
            // Ids are compared as strings, so "07" does not find news 7.
            JsonObject item = findNews(data, params.get("id"));
            if (item == null) {
                res.addProperty("err", 1);
                res.addProperty("msg", "no such news");
            } else {
                synchronized (views) {
                    long id = item.get("id").getAsLong();
                    views.put(id, viewsOf(id) + 1);
                }
                res.addProperty("err", 0);
                res.addProperty("msg", "ok");
            }
        } else if (path.equals("/closet/jsScript")) {
            res.addProperty("err", 0);
            res.addProperty("msg", data.has("script") ? data.get("script").getAsString() : "");
        } else if (path.equals("/closet/getVersion")) {
            res.addProperty("err", 0);
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("version").entrySet()) {
                res.add(e.getKey(), e.getValue());
            }
        } else if (path.matches("/image/\\d+\\.png")) {
            // Stripping the non-digits from "/image/12.png" leaves 12.
            send(exchange, 200, "image/png", image(Integer.parseInt(path.replaceAll("\\D", ""))));
            return;
        } else if (path.matches("/page/\\d+")) {
            JsonObject item = findNews(data, path.substring(6));
            if (item != null) {
                send(exchange, 200, "text/html; charset=utf-8", page(host, item).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 404, "text/plain", "no such news".getBytes(StandardCharsets.UTF_8));
            return;
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
    }

    private int viewsOf(long id) {
        synchronized (views) {
            Integer n = views.get(id);
            return n == null ? 0 : n;
        }
    }

    // an entry without "lang" serves every language
    private static boolean forLang(JsonObject item, String lang) {
        return !item.has("lang") || item.get("lang").getAsString().equals(lang);
    }

    private static String local(String host, JsonElement value) {
        String s = value == null ? "" : value.getAsString();
        return s.startsWith("/") ? host + s : s;
    }

    private static JsonObject findNews(JsonObject data, String id) {
        for (JsonElement e : data.getAsJsonArray("news")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String page(String host, JsonObject item) {
        String title = html(item.get("title").getAsString());
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><img src=\"" + html(local(host, item.get("image"))) + "\"><p>"
                + html(item.get("body").getAsString()) + "</p></body></html>";
    }

    private static String html(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    // a 320x200 picture in a colour picked by n, with a lighter band
    private static byte[] image(int n) throws IOException {
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // The hue steps 0.13 per n and wraps at 1, so n 3 gives a hue of 0.39.
        Color color = Color.getHSBColor((n * 0.13f) % 1f, 0.5f, 0.85f);
        g.setColor(color);
        g.fillRect(0, 0, 320, 200);
        g.setColor(color.brighter());
        g.fillRect(0, 130, 320, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // the query parameters and, for a form POST, the body's
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        InputStream in = exchange.getRequestBody();
        // The body is read for every method, not only POST. A body value replaces a query value
        // with the same key.
        parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private JsonObject data() throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }
}

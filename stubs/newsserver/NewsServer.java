// Stand-in for the news server that app.net.ClosetApi calls (getNews, viewNews, getVersion,
// jsScript, getPurs): a small HTTP server on 127.0.0.1 answering from the data file
// stubs/newsserver/news.json, which is read again on every request so edits show at once.
// Views reported through viewNews are counted in memory and added to the file's "view".
// Image and link values starting with "/" are served here: /image/N.png is a generated picture,
// /page/N the page of news N.
// Start: java stubs/newsserver/NewsServer.java [port] [data file]   (defaults 8765, stubs/newsserver/news.json)
// and run the app with the system property closet.api.url=http://127.0.0.1:PORT
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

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
        Map<String, Object> data = data();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Map<String, Object> res = new LinkedHashMap<>();
        if (path.equals("/closet/getNews")) {
            String lang = params.get("lang");
            List<Object> news = new ArrayList<>();
            for (Object o : list(data.get("news"))) {
                Map<String, Object> item = new LinkedHashMap<>(map(o));
                if (!forLang(item, lang)) {
                    continue;
                }
                item.put("view", num(item.get("view")) + viewsOf(num(item.get("id"))));
                item.put("image", local(host, item.get("image")));
                item.put("link", local(host, item.get("link")));
                news.add(item);
            }
            List<Object> cats = new ArrayList<>();
            for (Object o : list(data.get("cats"))) {
                if (forLang(map(o), lang)) {
                    cats.add(o);
                }
            }
            res.put("err", 0);
            res.put("news", news);
            res.put("cats", cats);
        } else if (path.equals("/closet/viewNews")) {
            Map<String, Object> item = findNews(data, params.get("id"));
            if (item == null) {
                res.put("err", 1);
                res.put("msg", "no such news");
            } else {
                synchronized (views) {
                    long id = num(item.get("id"));
                    views.put(id, viewsOf(id) + 1);
                }
                res.put("err", 0);
                res.put("msg", "ok");
            }
        } else if (path.equals("/closet/jsScript")) {
            res.put("err", 0);
            res.put("msg", data.get("script") == null ? "" : data.get("script"));
        } else if (path.equals("/closet/getVersion")) {
            res.put("err", 0);
            res.putAll(map(data.get("version")));
        } else if (path.equals("/api/getPurs")) {
            res.put("err", 0);
            res.putAll(map(data.get("purchase")));
        } else if (path.matches("/image/\\d+\\.png")) {
            send(exchange, 200, "image/png", image(Integer.parseInt(path.replaceAll("\\D", ""))));
            return;
        } else if (path.matches("/page/\\d+")) {
            Map<String, Object> item = findNews(data, path.substring(6));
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
        send(exchange, 200, "application/json; charset=utf-8", toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    private int viewsOf(long id) {
        synchronized (views) {
            Integer n = views.get(id);
            return n == null ? 0 : n;
        }
    }

    // an entry without "lang" serves every language
    private static boolean forLang(Map<String, Object> item, String lang) {
        return item.get("lang") == null || String.valueOf(num(item.get("lang"))).equals(lang);
    }

    private static Object local(String host, Object value) {
        String s = value == null ? "" : value.toString();
        return s.startsWith("/") ? host + s : s;
    }

    private static Map<String, Object> findNews(Map<String, Object> data, String id) {
        for (Object o : list(data.get("news"))) {
            if (String.valueOf(num(map(o).get("id"))).equals(id)) {
                return map(o);
            }
        }
        return null;
    }

    private static String page(String host, Map<String, Object> item) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(item.get("title"))
                + "</title></head><body><h1>" + html(item.get("title")) + "</h1><img src=\""
                + html(local(host, item.get("image"))) + "\"><p>" + html(item.get("body")) + "</p></body></html>";
    }

    private static String html(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    // a 320x200 picture in a colour picked by n, with a lighter band
    private static byte[] image(int n) throws IOException {
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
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

    private Map<String, Object> data() throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        int[] pos = {0};
        return map(parse(text, pos));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    // JSON reading: objects become LinkedHashMaps, arrays Lists, numbers Long or Double
    private static Object parse(String s, int[] pos) {
        skip(s, pos);
        char c = s.charAt(pos[0]);
        if (c == '{') {
            Map<String, Object> obj = new LinkedHashMap<>();
            pos[0]++;
            skip(s, pos);
            if (s.charAt(pos[0]) == '}') {
                pos[0]++;
                return obj;
            }
            while (true) {
                skip(s, pos);
                String key = (String) parse(s, pos);
                skip(s, pos);
                expect(s, pos, ':');
                obj.put(key, parse(s, pos));
                skip(s, pos);
                if (s.charAt(pos[0]) == '}') {
                    pos[0]++;
                    return obj;
                }
                expect(s, pos, ',');
            }
        }
        if (c == '[') {
            List<Object> arr = new ArrayList<>();
            pos[0]++;
            skip(s, pos);
            if (s.charAt(pos[0]) == ']') {
                pos[0]++;
                return arr;
            }
            while (true) {
                arr.add(parse(s, pos));
                skip(s, pos);
                if (s.charAt(pos[0]) == ']') {
                    pos[0]++;
                    return arr;
                }
                expect(s, pos, ',');
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            pos[0]++;
            while ((c = s.charAt(pos[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(pos[0]++);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16)); pos[0] += 4; break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }
        for (String word : new String[]{"true", "false", "null"}) {
            if (s.startsWith(word, pos[0])) {
                pos[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = pos[0];
        while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) {
            pos[0]++;
        }
        String n = s.substring(start, pos[0]);
        if (n.isEmpty()) {
            throw new IllegalArgumentException("bad JSON at " + start);
        }
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private static void skip(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static void expect(String s, int[] pos, char c) {
        if (s.charAt(pos[0]) != c) {
            throw new IllegalArgumentException("'" + c + "' expected at " + pos[0]);
        }
        pos[0]++;
    }

    private static String toJson(Object o) {
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, Object> e : map(o).entrySet()) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : list(o)) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(toJson(item));
            }
            return sb.append(']').toString();
        }
        if (o instanceof String) {
            StringBuilder sb = new StringBuilder("\"");
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.append('"').toString();
        }
        return String.valueOf(o);
    }
}

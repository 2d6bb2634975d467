// Stand-in for the app's absent backend server, the one utils.WebService talks to: a small working
// replacement on the JDK's HTTP server, on loopback only. Every call is a form-encoded POST to
// /<method>; each area (Accounts, Fitness, Nutrition, Help, Forum) registers its methods here. It
// keeps what the app sends in memory and serves its content from stubs/server/seed.json, with
// placeholder media from stubs/server/media and uploaded pictures and videos under /media/.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

public class Backend {

    /** Status codes: responseCode for account, fitness, nutrition and help; code for the forum. */
    static final int OK = 1, EMAIL_IN_USE = 2, WEAK_PASSWORD = 3, NO_MORE = 4, MISSING_FIELD = 5,
            NAME_TAKEN = 6, REFUSED = 7, NOT_ALLOWED = 8, NOT_FOUND = 9;

    /** The placeholder media in stubs/server/media. */
    static final String PICTURE = "picture.png", CLIP_MP4 = "clip.mp4", CLIP_HLS = "clip.m3u8";
    /** Each real-time workout's video has its own address, workouts/<id>/<clip>, with the placeholder clip behind it. */
    static final String WORKOUT_MEDIA = "workouts/";

    /** Relative to the working directory: the project directory, where Maven runs the tests. */
    private static final Path ROOT = Paths.get("stubs", "server");
    private static Backend running;

    interface Handler {
        /** A JSONObject, or a String for a plain-text answer. */
        Object handle(Request request) throws Exception;
    }

    /** One call: its form fields and the caller, when user_id and session_id name a session. */
    static final class Request {
        final Map<String, String> fields;
        final Accounts.User user;

        Request(Map<String, String> fields, Accounts.User user) {
            this.fields = fields;
            this.user = user;
        }

        String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        boolean has(String name) {
            return fields.containsKey(name);
        }

        int number(String name, int otherwise) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    final String baseUrl;
    final JSONObject seed;
    final long startedAt = System.currentTimeMillis();
    final Accounts accounts;
    final Fitness fitness;
    final Nutrition nutrition;
    final Help help;
    final Forum forum;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Handler> endpoints = new HashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();

    /**
     * Stops the running stand-in, if any, and starts a fresh one on 127.0.0.1:port with only the
     * seed data (port 0 picks a free port).
     */
    public static synchronized Backend start(int port) {
        if (running != null) {
            running.stop();
        }
        try {
            running = new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return running;
    }

    private Backend(int port) throws IOException {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(ROOT.resolve("seed.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("seed.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        accounts = new Accounts(this);
        fitness = new Fitness(this);
        nutrition = new Nutrition(this);
        help = new Help(this);
        forum = new Forum(this);
        accounts.register(endpoints);
        fitness.register(endpoints);
        nutrition.register(endpoints);
        help.register(endpoints);
        forum.register(endpoints);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (Backend.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /** Sets the live class's status ("not_yet_started", "live", "ended"); null follows the clock again. */
    public synchronized void setLiveClassStatus(String status) {
        fitness.liveStatus = status;
    }

    //---------------------------
    //  HTTP
    //---------------------------

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/media/") && "GET".equals(method)) {
                serveMedia(exchange, path.substring("/media/".length()));
            } else if (path.startsWith("/upload/") && "PUT".equals(method)) {
                String name = uploadTokens.get(path.substring("/upload/".length()));
                if (name == null) {
                    send(exchange, 404, "text/plain", "unknown upload".getBytes(StandardCharsets.UTF_8));
                } else {
                    uploads.put(name, exchange.getRequestBody().readAllBytes());
                    send(exchange, 200, "text/plain", "stored".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                Handler handler = "POST".equals(method) ? endpoints.get(path.substring(1)) : null;
                if (handler == null) {
                    send(exchange, 404, "text/plain", ("no such method: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, String> fields = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Object answer;
                synchronized (this) {
                    answer = handler.handle(new Request(fields, accounts.sessionUser(fields.get("user_id"), fields.get("session_id"))));
                }
                boolean text = answer instanceof String;
                send(exchange, 200, text ? "text/csv; charset=utf-8" : "application/json; charset=utf-8",
                        answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveMedia(HttpExchange exchange, String name) throws IOException {
        name = name.replaceFirst("^" + WORKOUT_MEDIA + "[A-Za-z0-9_-]+/", "");
        // An uploaded video is answered as HLS, as a real server transcodes it: the placeholder
        // clip's playlist and segments stand for the transcoded video.
        if (name.endsWith(".m3u8") && uploads.containsKey(name.replaceFirst("\\.m3u8$", ".mp4"))) {
            name = CLIP_HLS;
        }
        byte[] bytes = uploads.get(name);
        Path file = ROOT.resolve("media").resolve(name);
        if (bytes == null && name.matches("[A-Za-z0-9._-]+") && Files.isRegularFile(file)) {
            bytes = Files.readAllBytes(file);
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "no such media".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".ts") ? "video/mp2t" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        send(exchange, 200, type, bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    //---------------------------
    //  Media
    //---------------------------

    String media(String name) {
        return baseUrl + "/media/" + name;
    }

    /** The {"@2x": url} object the app reads pictures from. */
    JSONObject image(String name) {
        return json("@2x", media(name));
    }

    /** Stores a base64 JPEG under the name and answers {url, width, height}; null for no image. */
    String[] storeImage(String base64, String name) {
        if (isBlank(base64)) {
            return null;
        }
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        uploads.put(name, bytes);
        int width = 0, height = 0;
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bytes));
            if (picture != null) {
                width = picture.getWidth();
                height = picture.getHeight();
            }
        } catch (IOException ignored) {
            // not a picture ImageIO reads: its size stays unknown
        }
        return new String[]{media(name), String.valueOf(width), String.valueOf(height)};
    }

    /** The loopback URL that takes the PUT of a video to be served under the name. */
    String expectUpload(String name) {
        String token = UUID.randomUUID().toString();
        uploadTokens.put(token, name);
        return baseUrl + "/upload/" + token;
    }

    //---------------------------
    //  JSON and lists
    //---------------------------

    /** An object from names and values; a null value leaves its name out, a collection becomes an array. */
    static JSONObject json(Object... namesAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            put(object, (String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    static JSONObject put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(name, e);
        }
        return object;
    }

    /** The object with the source's names and values put over its own. */
    static JSONObject copy(JSONObject object, JSONObject source) {
        for (Iterator<String> names = source.keys(); names.hasNext(); ) {
            String name = names.next();
            put(object, name, source.opt(name));
        }
        return object;
    }

    static JSONObject status(int code) {
        return json("responseCode", code);
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    static JSONObject byId(JSONArray array, String id) {
        for (JSONObject object : objects(array)) {
            if (object.optString("id").equals(id)) {
                return object;
            }
        }
        return null;
    }

    /** The items of one page; index counts from 0. */
    static <T> List<T> page(List<T> items, int index, int size) {
        int from = Math.max(0, index) * size;
        return from >= items.size() ? new ArrayList<>() : new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
    }

    static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Case-insensitive substring search; a blank search matches everything. */
    static boolean matches(String text, String search) {
        return isBlank(search) || (text != null && text.toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT)));
    }

    /** The real ids the app sends; blank ones and its local pseudo ids ("-1" All, "-2" Favourites...) filter nothing. */
    static boolean isFilter(String id) {
        return !isBlank(id) && !id.startsWith("-");
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The server's start less the seed's days_ago, in ms. */
    long daysAgo(JSONObject item) {
        return startedAt - item.optLong("days_ago") * 86_400_000L;
    }
}

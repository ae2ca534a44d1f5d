package albumstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vendor's album API (V1ApiService under "album/"), the phone-side binding page
 * that LoginActivity's QR code opens, the picture host, the tracking endpoint and the file host.
 * None of those can be reached here. Every answer is computed from stubs/album-data.json and the
 * request; state that requests change (bindings, tokens, tracked events) lives in memory and
 * starts again from the file on reset().
 *
 * Run by itself: java albumstub.AlbumServer [port] (the class path needs Gson). The app is pointed
 * at it with -Dtvalbum.server=http://127.0.0.1:port/ .
 */
public class AlbumServer {

    public static final String DATA_FILE = "stubs/album-data.json";
    public static final String PLACEHOLDER = "stubs/placeholder.png";
    /** Products per page of every paged list. */
    public static final int PAGE_SIZE = 12;

    public final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    public final HttpServer mServer;
    public final Map<String, Route> mRoutes = new HashMap<>();
    /** Bindings and tokens, which the catalogue routes check too. */
    public final AccountRoutes mAccount = new AccountRoutes(this);
    public AlbumData mData;
    /** Every request's path and query, oldest first. */
    public final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Parameters of every call that reached the tracking endpoint, oldest first. */
    public final List<Map<String, String>> mTracks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** One endpoint: the query parameters and the token header in, a JSON-able answer out. */
    public interface Route {
        Object answer(Map<String, String> query, String token);
    }

    public AlbumServer(int port) throws IOException {
        reset();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::handle);
        mAccount.register();
        new CatalogueRoutes(this).register();
    }

    public static void main(String[] args) throws IOException {
        AlbumServer server = new AlbumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("album stand-in at " + server.baseUrl());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The setting value that points the app here, such as http://127.0.0.1:8080/ . */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Reloads the data file, dropping bindings, issued tokens and tracked calls. */
    public synchronized void reset() throws IOException {
        String json = new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8);
        mData = mGson.fromJson(json, AlbumData.class);
        mTracks.clear();
        mRequests.clear();
    }

    /** Album API paths such as "app/appquery4token", without "album/". */
    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    /** An absolute URL on this server for a path the data names; absolute URLs pass through. */
    public String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        return baseUrl() + path;
    }

    public static Map<String, Object> wrap(int status, String msg, Object data) {
        Map<String, Object> wrap = new LinkedHashMap<>();
        wrap.put("status", status);
        wrap.put("msg", msg);
        wrap.put("data", data);
        return wrap;
    }

    /** One page of a list, with count the size of the whole list. Pages start at 1. */
    public static Map<String, Object> page(List<?> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        List<?> items = from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
        Map<String, Object> wrap = wrap(200, "ok", new ArrayList<>(items));
        wrap.put("count", all.size());
        return wrap;
    }

    public static int intParam(Map<String, String> query, String name, int fallback) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** "a,b" into its non-empty names. */
    public static List<String> names(String joined) {
        List<String> names = new ArrayList<>();
        if (joined != null) {
            for (String name : joined.split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            mRequests.add(exchange.getRequestURI().toString());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/album/")) {
                Route route = mRoutes.get(path.substring("/album/".length()));
                if (route == null) {
                    send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Object answer;
                synchronized (this) {
                    answer = route.answer(query, exchange.getRequestHeaders().getFirst("token"));
                }
                send(exchange, 200, "application/json; charset=utf-8", mGson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/tvscan/index.html")) {
                String text;
                synchronized (this) {
                    text = mAccount.bind(query.get("device_id"), intParam(query, "company_id", -1));
                }
                send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/appapi/track")) {
                mTracks.add(query);
                send(exchange, 200, "text/plain", String.valueOf(mTracks.size()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(PLACEHOLDER).toPath()));
            } else if (mData.files.containsKey(path.substring(1))) {
                // A file of the length the data gives; its bytes carry no meaning.
                send(exchange, 200, "application/vnd.android.package-archive", new byte[mData.files.get(path.substring(1))]);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }
}

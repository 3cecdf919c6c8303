package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

/**
 * Stand-in for the app's remote streaming API server. Serves the six endpoints the app calls
 * ({@code channels}, {@code channels/{id}/program}, {@code channels/{id}},
 * {@code channels/{id}/archive/{gmt}}, {@code promo}, {@code firmware/update.json}) from the data
 * files in {@code stubs/data} (channels.json, promo.json, firmware.json, icons/N.png), plus channel
 * icons, minimal live HLS playlists under {@code /stream/...} and a short ADTS ad clip under
 * {@code /promo/...}. Without a promo, {@code promo} answers a null URL.
 *
 * <p>JDK HTTP server (com.sun.net.httpserver) and the app's Gson; binds 127.0.0.1 on a free port. The placeholder
 * {@code HOST:PORT} in the data is replaced by this server's own address. Every answer carries
 * {@code X-Server-Time} (epoch seconds) and {@code Cache-Control: no-store}.
 *
 * <p>Test hooks ({@link #failNext}, {@link #sharedSlowNext}, {@link #requestCount}, {@link #setPromo}) work on a plain
 * {@code Map<String,Object>} of JDK types; for the JVM-wide server started by {@link #startShared()}
 * that map lives in {@code System.getProperties()} under {@value #STATE_KEY}, so the static
 * {@code shared*} hooks work from any class loader (e.g. under Robolectric).
 */
public final class ApiServer {
    public static final String URL_PROPERTY = "fennovio.server";
    public static final String DATA_PROPERTY = "fennovio.stubs.data";
    public static final String STATE_KEY = "fennovio.server.state";

    private static final String NO_PROMO = ""; // ConcurrentHashMap cannot hold null
    private static final String PLAYLIST =
            "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    // Whole numbers read as Long; nulls are written out, as the app's models expect them.
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().disableHtmlEscaping().create();

    private final File dataDir;
    private final Map<String, Map<String, Object>> channels = new LinkedHashMap<>();
    private final String firmwareJson;
    private final Map<String, Object> state = new ConcurrentHashMap<>();
    private HttpServer server;
    private int port;
    private ExecutorService executor;

    @SuppressWarnings("unchecked")
    public ApiServer(File dataDir) {
        this.dataDir = dataDir;
        Map<String, Object> root = (Map<String, Object>) GSON.fromJson(read("channels.json"), Map.class);
        for (Object o : (List<Object>) root.get("channels")) {
            Map<String, Object> ch = (Map<String, Object>) o;
            channels.put(String.valueOf(ch.get("id")), ch);
        }
        firmwareJson = GSON.toJson(GSON.fromJson(read("firmware.json"), Object.class));
        Object promo = ((Map<String, Object>) GSON.fromJson(read("promo.json"), Map.class)).get("url");
        state.put("promo", promo == null ? NO_PROMO : promo.toString());
    }

    // ------------------------------------------------------------------ lifecycle

    public synchronized void start() throws IOException {
        if (server != null) return;
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        // HttpServer's dispatcher thread inherits daemon status from its creator: create it on a
        // daemon thread so a never-stopped shared server does not keep the JVM alive.
        IOException[] failure = new IOException[1];
        Thread creator = new Thread(() -> {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.setExecutor(executor);
                server.createContext("/", this::handle);
                server.start();
                port = server.getAddress().getPort();
            } catch (IOException e) {
                failure[0] = e;
            }
        });
        creator.setDaemon(true);
        creator.start();
        try {
            creator.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw failure[0];
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public int getPort() {
        return port;
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Starts the one JVM-wide server (once, across class loaders) and returns its URL. */
    public static synchronized String startShared() {
        String url = System.getProperty(URL_PROPERTY);
        if (url != null) return url;
        String dir = System.getProperty(DATA_PROPERTY);
        File data = dir != null ? new File(dir) : null;
        for (String candidate : new String[] {"stubs/data", "../stubs/data"}) {
            if (data == null && new File(candidate, "channels.json").isFile()) data = new File(candidate);
        }
        if (data == null) throw new IllegalStateException("stubs/data not found; set -D" + DATA_PROPERTY);
        ApiServer s = new ApiServer(data.getAbsoluteFile());
        try {
            s.start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start stub API server", e);
        }
        System.getProperties().put(STATE_KEY, s.state);
        System.setProperty(URL_PROPERTY, s.getUrl());
        return s.getUrl();
    }

    // ------------------------------------------------------------------ test hooks

    public void failNext(String endpointPrefix, int times) {
        failNext(state, endpointPrefix, times);
    }

    public int requestCount(String endpointPrefix) {
        return requestCount(state, endpointPrefix);
    }

    /** Promo URL (HOST:PORT placeholders allowed), or null for "no promo". */
    public void setPromo(String urlOrNull) {
        state.put("promo", urlOrNull == null ? NO_PROMO : urlOrNull);
    }

    public static void sharedFailNext(String endpointPrefix, int times) {
        failNext(sharedState(), endpointPrefix, times);
    }

    /** Holds the next answer for exactly this path back for millis (real time). */
    public static void sharedSlowNext(String path, int millis) {
        sharedState().put("slow:" + strip(path), new AtomicInteger(millis));
    }

    public static int sharedRequestCount(String endpointPrefix) {
        return requestCount(sharedState(), endpointPrefix);
    }

    public static void sharedSetPromo(String urlOrNull) {
        sharedState().put("promo", urlOrNull == null ? NO_PROMO : urlOrNull);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sharedState() {
        startShared();
        synchronized (ApiServer.class) {
            Object m = System.getProperties().get(STATE_KEY);
            if (m == null) { // server URL was given from outside: hooks have no effect
                m = new ConcurrentHashMap<String, Object>();
                System.getProperties().put(STATE_KEY, m);
            }
            return (Map<String, Object>) m;
        }
    }

    private static void failNext(Map<String, Object> st, String prefix, int times) {
        st.put("fail:" + strip(prefix), new AtomicInteger(times));
    }

    private static int requestCount(Map<String, Object> st, String prefix) {
        String key = "req:" + strip(prefix);
        int n = 0;
        for (Map.Entry<String, Object> e : st.entrySet()) {
            if (e.getKey().startsWith(key)) n += ((AtomicInteger) e.getValue()).get();
        }
        return n;
    }

    private boolean consumeFailure(String path) {
        for (Map.Entry<String, Object> e : state.entrySet()) {
            if (!e.getKey().startsWith("fail:") || !path.startsWith(e.getKey().substring(5))) continue;
            AtomicInteger left = (AtomicInteger) e.getValue();
            for (int n = left.get(); n > 0; n = left.get()) {
                if (left.compareAndSet(n, n - 1)) return true;
            }
        }
        return false;
    }

    private static String strip(String path) {
        while (path.startsWith("/")) path = path.substring(1);
        return path;
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        String path = strip(ex.getRequestURI().getPath());
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        try {
            AtomicInteger slow = (AtomicInteger) state.remove("slow:" + path);
            if (slow != null) LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(slow.get()));
            if (consumeFailure(path)) {
                error(ex, path, 500, "Server error: " + path);
            } else if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
                error(ex, path, 405, "Method not allowed: " + ex.getRequestMethod());
            } else {
                route(ex, path);
            }
        } catch (RuntimeException e) {
            error(ex, path, 500, "Server error: " + path + " (" + e + ")");
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        if (path.equals("channels")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> ch : channels.values()) {
                list.add(obj("id", ch.get("id"), "title", ch.get("title"), "icon", ch.get("icon"),
                        "archived", archived(ch)));
            }
            json(ex, path, 200, GSON.toJson(obj("channels", list)));
        } else if (p[0].equals("channels") && p.length <= 4) {
            Map<String, Object> ch = channels.get(p[1]);
            if (ch == null) {
                error(ex, path, 404, "Unknown channel: " + p[1]);
            } else if (p.length == 2) {
                json(ex, path, 200, GSON.toJson(obj("url", fill(String.valueOf(ch.get("stream"))))));
            } else if (p.length == 3 && p[2].equals("program")) {
                json(ex, path, 200, GSON.toJson(obj("programs", programs(ch))));
            } else if (p.length == 4 && p[2].equals("archive")) {
                if (!archived(ch)) {
                    error(ex, path, 404, "Archive is not available for channel " + p[1]);
                } else if (!p[3].matches("\\d{1,12}")) {
                    error(ex, path, 400, "Bad archive time: " + p[3]);
                } else {
                    String url = getUrl() + "/stream/" + p[1] + "/archive/" + p[3] + "/index.m3u8";
                    json(ex, path, 200, GSON.toJson(obj("url", url)));
                }
            } else {
                error(ex, path, 404, "Not found: " + path);
            }
        } else if (path.equals("promo")) {
            String promo = String.valueOf(state.get("promo"));
            json(ex, path, 200, promo.isEmpty() ? "{\"url\":null}" : GSON.toJson(obj("url", fill(promo))));
        } else if (path.equals("firmware/update.json")) {
            json(ex, path, 200, fill(firmwareJson));
        } else if (path.matches("icons/[A-Za-z0-9_-]+\\.png") && new File(dataDir, path).isFile()) {
            send(ex, path, 200, "image/png", Files.readAllBytes(new File(dataDir, path).toPath()));
        } else if ((path.startsWith("stream/") || path.startsWith("promo/")) && path.endsWith(".m3u8")) {
            send(ex, path, 200, "application/vnd.apple.mpegurl", PLAYLIST.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("promo/") && path.endsWith(".aac")) {
            send(ex, path, 200, "audio/aac", adtsClip(87));
        } else if ((path.startsWith("stream/") || path.startsWith("promo/")) && path.endsWith(".ts")) {
            send(ex, path, 200, "video/mp2t", new byte[0]);
        } else {
            error(ex, path, 404, "Not found: " + path);
        }
    }

    /**
     * The channel's daily schedule laid out back to back from local midnight 7 days ago through
     * the end of tomorrow; it restarts at each local midnight (the day's last program is stretched
     * or cut to end exactly at midnight, which only matters on DST days).
     */
    @SuppressWarnings("unchecked")
    private List<Object> programs(Map<String, Object> ch) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        List<Object> schedule = (List<Object>) ch.get("schedule");
        List<Object> out = new ArrayList<>();
        for (LocalDate day = today.minusDays(7); !day.isAfter(today.plusDays(1)); day = day.plusDays(1)) {
            long t = day.atStartOfDay(zone).toEpochSecond();
            long midnight = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
            for (int k = 0; k < schedule.size() && t < midnight; k++) {
                Map<String, Object> item = (Map<String, Object>) schedule.get(k);
                long end = k == schedule.size() - 1 ? midnight
                        : Math.min(midnight, t + ((Number) item.get("minutes")).longValue() * 60);
                out.add(obj("started", t, "ended", end, "title", item.get("title"),
                        "description", item.get("description"), "channel_id", ch.get("id")));
                t = end;
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ helpers

    private static boolean archived(Map<String, Object> ch) {
        return Boolean.TRUE.equals(ch.get("archived"));
    }

    private String fill(String s) {
        return s.replace("HOST:PORT", "127.0.0.1:" + getPort());
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private void error(HttpExchange ex, String path, int status, String message) throws IOException {
        json(ex, path, status, GSON.toJson(obj("message", message, "code", status)));
    }

    private void json(HttpExchange ex, String path, int status, String body) throws IOException {
        send(ex, path, status, JSON_TYPE, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A short ad clip: ADTS frames (AAC LC, 44.1 kHz, stereo, about 23 ms each) with silent
     * payloads. The player can read it to its end; decoding is the device's part.
     */
    static byte[] adtsClip(int frames) {
        int length = 7 + 6;
        byte[] clip = new byte[frames * length];
        for (int i = 0; i < frames; i++) {
            int at = i * length;
            clip[at] = (byte) 0xFF;
            clip[at + 1] = (byte) 0xF1;
            clip[at + 2] = (byte) ((1 << 6) | (4 << 2));
            clip[at + 3] = (byte) ((2 << 6) | (length >> 11));
            clip[at + 4] = (byte) (length >> 3);
            clip[at + 5] = (byte) (((length & 7) << 5) | 0x1F);
            clip[at + 6] = (byte) 0xFC;
        }
        return clip;
    }

    private void send(HttpExchange ex, String path, int status, String type, byte[] body) throws IOException {
        Object counter = state.computeIfAbsent("req:" + path, k -> new AtomicInteger());
        ((AtomicInteger) counter).incrementAndGet(); // counted before the client can see the answer
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.getResponseHeaders().set("X-Server-Time", String.valueOf(System.currentTimeMillis() / 1000));
        boolean noBody = body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private String read(String name) {
        try {
            return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stub data " + new File(dataDir, name), e);
        }
    }
}

// Stand-in for the app's servers (www.golfcourses.example, www.coursedata.example,
// www.golfsync.example, www.golfservice.example, errors.example): one JDK HttpServer on
// 127.0.0.1:80 and one HttpsServer on 127.0.0.1:443, the same handlers on both, chosen by path.
// Course data and round sync do real work (Courses, Rounds); sign-in, ads and the error report are
// plain stand-ins. Data: system property stub.data (default stubs/server/data); https key:
// system property stub.keystore (password "changeit"), without it only http runs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    static final String AD_BASE = "http://www.golfservice.example/ads/";

    /*
     * Robolectric loads this class again in each sandbox's class loader, each copy with its own
     * statics. So that all copies share one server and one record, every public method runs in the
     * copy of the system class loader when that loader has this class (as under Surefire), and
     * only returns JDK types.
     */
    private static final Class<?> HOME = home();

    private static boolean started;
    private static boolean verbose;
    private static Courses courses;
    private static Rounds rounds;
    private static final List<Map<String, String>> errorReports = new ArrayList<>();
    private static final List<String> adClicks = new ArrayList<>();
    private static byte[] adPng;

    private StandInServer() {
    }

    private static Class<?> home() {
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        if (StandInServer.class.getClassLoader() == sys) {
            return null;
        }
        try {
            return Class.forName(StandInServer.class.getName(), false, sys);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    private static Object inHome(String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            return HOME.getMethod(method, types).invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("stand-in server: " + method, e);
        }
    }

    /** Starts the server once per JVM; a port already taken counts as a server already running. */
    public static synchronized void start() {
        if (HOME != null) {
            inHome("start");
            return;
        }
        if (started) {
            return;
        }
        try {
            Path data = dataDir();
            courses = new Courses(data);
            rounds = new Rounds(data);
            serve(HttpServer.create(), 80);
            String keystore = System.getProperty("stub.keystore");
            if (keystore != null && new File(keystore).isFile()) {
                char[] pw = "changeit".toCharArray();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(KeyStore.getInstance(new File(keystore), pw), pw);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create();
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                serve(https, 443);
            } else {
                System.err.println("stand-in server: no keystore (-Dstub.keystore), https not served");
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    private static Path dataDir() {
        String d = System.getProperty("stub.data");
        return Paths.get(d != null && !d.isEmpty() ? d : "stubs/server/data").toAbsolutePath();
    }

    private static void serve(HttpServer server, int port) throws IOException {
        try {
            server.bind(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            System.err.println("stand-in server: port " + port + " taken, taken as already running");
            return;
        }
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        // started from a daemon thread, so that its dispatcher thread is one too and lets the JVM end
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the server and blocks, for running it by itself. */
    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        start();
        System.out.println("stand-in server on 127.0.0.1:80 (http) and :443 (https), data " + dataDir());
        Thread.currentThread().join();
    }

    // ---- accessors for tests (all copies share the home copy's record) ----

    /** The query parameters of each reportError.php request, in order (a bare name maps to ""). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> errorReports() {
        if (HOME != null) {
            return (List<Map<String, String>>) inHome("errorReports");
        }
        synchronized (errorReports) {
            return new ArrayList<>(errorReports);
        }
    }

    /** The query strings of the ad click page hits (ads/click.html). */
    @SuppressWarnings("unchecked")
    public static List<String> adClicks() {
        if (HOME != null) {
            return (List<String>) inHome("adClicks");
        }
        synchronized (adClicks) {
            return new ArrayList<>(adClicks);
        }
    }

    /** The rounds stored for a user (email), each as JSON text with its remoteRoundId. */
    @SuppressWarnings("unchecked")
    public static List<String> roundsOf(String username) {
        if (HOME != null) {
            return (List<String>) inHome("roundsOf", username);
        }
        start();
        return rounds.storedRounds(username);
    }

    /** The server ids of the rounds deleted for a user. */
    @SuppressWarnings("unchecked")
    public static List<Integer> deletedRoundsOf(String username) {
        if (HOME != null) {
            return (List<Integer>) inHome("deletedRoundsOf", username);
        }
        start();
        return rounds.deletedRounds(username);
    }

    /** The sign-in token of an account (as appLogin.php gives it), or null. */
    public static String tokenOf(String username) {
        if (HOME != null) {
            return (String) inHome("tokenOf", username);
        }
        start();
        return rounds.token(username);
    }

    /** Forgets rounds, registered accounts, error reports and ad clicks (the seeded accounts stay). */
    public static void reset() {
        if (HOME != null) {
            inHome("reset");
            return;
        }
        start();
        try {
            rounds.reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        synchronized (errorReports) {
            errorReports.clear();
        }
        synchronized (adClicks) {
            adClicks.clear();
        }
    }

    // ---- requests ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String text = new String(body, StandardCharsets.UTF_8);
            Map<String, String> p = params(query);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(params(text));
            }
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path
                        + (query == null ? "" : "?" + query));
            }
            route(ex, path, query, p, text);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String path, String query, Map<String, String> p, String body)
            throws Exception {
        switch (path) {
            case "/courseSearchNew.php":
                send(ex, 200, "text/plain", courses.search(p));
                return;
            case "/loadCourse.php":
                sendBytes(ex, courses.courseXml(p.get("course_id")), "text/xml; charset=utf-8");
                return;
            case "/scorecard/getXML.php":
                sendBytes(ex, courses.scorecardXml(p.get("remote_course_id"), p.get("remote_segment_id")),
                        "text/xml; charset=utf-8");
                return;
            case "/webservices/gold_pass.php":
                String items;
                try {
                    items = courses.goldPasses(body);
                } catch (Exception e) {
                    send(ex, 400, "text/plain", "not a gold pass request");
                    return;
                }
                send(ex, 200, "text/xml", items);
                return;
            case "/ads/getAds.php":
                send(ex, 200, "application/json", "{\"ads\":{" + ad("large", "21", "2101") + "," + ad("small", "22", "2201") + "}}");
                return;
            case "/ads/ad.png":
                sendBytes(ex, adPng(), "image/png");
                return;
            case "/ads/click.html":
                synchronized (adClicks) {
                    adClicks.add(query == null ? "" : query);
                }
                send(ex, 200, "text/html", "<!DOCTYPE html>\n<html><body><h1>Golf balls, half price this week</h1></body></html>\n");
                return;
            case "/reportError.php":
                synchronized (errorReports) {
                    errorReports.add(p);
                }
                send(ex, 200, "text/plain", "OK");
                return;
            default:
        }
        if (path.startsWith("/teetimes/")) {
            String page = courses.teeTimePage(path.substring("/teetimes/".length()));
            if (page != null) {
                send(ex, 200, "text/html", page);
                return;
            }
        } else {
            String json = rounds.handle(path, p); // the golfsync API, null for other paths
            if (json != null) {
                send(ex, 200, "application/json", json);
                return;
            }
        }
        send(ex, 404, "text/plain", "not found: " + path);
    }

    private static String ad(String page, String campaign, String id) {
        return "\"" + page + "\":{\"image_url\":\"" + AD_BASE + "ad.png\",\"url\":\"" + AD_BASE + "click.html?ad_id=" + id
                + "\",\"ad_campaign_id\":\"" + campaign + "\",\"ad_id\":\"" + id + "\",\"ttl\":3600}";
    }

    /** A 320x50 green rectangle with a white band. */
    private static synchronized byte[] adPng() throws IOException {
        if (adPng == null) {
            BufferedImage img = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x2E7D32));
            g.fillRect(0, 0, 320, 50);
            g.setColor(Color.WHITE);
            g.fillRect(20, 20, 280, 10);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            adPng = out.toByteArray();
        }
        return adPng;
    }

    /** Decodes "a=1&b=x+y&c" (bare names map to ""), keeping the order. */
    static Map<String, String> params(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        if (!type.contains("charset")) {
            type += "; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        sendRaw(ex, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, byte[] b, String type) throws IOException {
        if (b == null) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        sendRaw(ex, 200, b);
    }

    private static void sendRaw(HttpExchange ex, int status, byte[] b) throws IOException {
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}

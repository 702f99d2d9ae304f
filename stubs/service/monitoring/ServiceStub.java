/*
 * A small replacement, on this machine, of the monitoring service that the app posts to, which
 * can't be had here. It answers the app's https URLs on the placeholder hosts (*.example) from a
 * local HTTP server, working on the data of stubs/service-data.json: POST .../<Stage> runs the
 * handler registered for that stage and replies {"d": "<its answer as text>"}; GET /files/<name>
 * serves a file of stubs/files/.
 */
package monitoring;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ServiceStub {

    /** Answers one stage: a JSONObject or JSONArray, or a String for stages whose "d" is flat text. */
    public interface Stage {
        Object answer(JSONObject request) throws Exception;
    }

    /** Host part of the URLs that name files served by GET /files/. */
    public static final String FILES_URL = "https://monitoring-service.example/files/";

    /** A stage's answer that is sent as the whole reply body, without the "d" around it. */
    public static final class Body {
        final String text;

        public Body(String text) {
            this.text = text;
        }
    }

    private static ServiceStub instance;

    private final HttpServer server;
    private final Map<String, Stage> stages = new HashMap<>();
    /** Open sessions: SessionNumber to SessionPassword. */
    private final Map<String, String> sessions = new HashMap<>();
    private JSONObject data;
    private long nextSession = 100000 + (System.nanoTime() % 800000);

    private ServiceStub() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Registers every area's stages, undoing any that a test replaced. One line per area. */
    private void registerStages() {
        LoginStages.register(this);
        MonitoringStages.register(this);
        PushStages.register(this);
        ContactStages.register(this);
        HistoryStages.register(this);
        SiteStages.register(this);
        ScheduleStages.register(this);
        VideofiedStages.register(this);
        NoActionStages.register(this);
    }

    public static synchronized ServiceStub start() {
        if (instance == null) {
            try {
                instance = new ServiceStub();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        System.setProperty("stub.port", Integer.toString(instance.server.getAddress().getPort()));
        installRouting();
        return instance;
    }

    /** Reloads the seed data and the stages, and ends all sessions. */
    public synchronized void reset() {
        registerStages();
        String path = System.getProperty("stub.data", "stubs/service-data.json");
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            NoActionStages.anchorTests(data);
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + path, e);
        }
        sessions.clear();
    }

    // ---- for the areas ----

    public void stage(String name, Stage handler) {
        stages.put(name, handler);
    }

    /** The root of the data; handlers run under the stub's lock, so they may change it. */
    public JSONObject data() {
        return data;
    }

    /** Opens a session and returns {SessionNumber, SessionPassword}. */
    public String[] openSession() {
        String number = Long.toString(nextSession++);
        String password = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        sessions.put(number, password);
        return new String[]{number, password};
    }

    public void endSession(String number) {
        sessions.remove(number);
    }

    /** True when SessionNumber and SessionPassword name an open session and AppNum is "3". */
    public boolean checkSession(JSONObject request) {
        return isOpen(request.optString("SessionNumber"), request.optString("SessionPassword"))
                && "3".equals(request.optString("AppNum"));
    }

    public boolean isOpen(String number, String password) {
        String open = sessions.get(number);
        return open != null && open.equals(password);
    }

    public static JSONObject invalidSession() throws JSONException {
        return new JSONObject().put("Success", false).put("ErrorMessage", "Invalid Session");
    }

    /** {"Success": true, "ErrorMessage": ""}, to add fields to. */
    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("Success", true).put("ErrorMessage", "");
    }

    public static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("Success", false).put("ErrorMessage", message);
    }

    /** A date as the service writes it: "/Date(<ms>-0500)/". */
    public static String date(long ms) {
        return "/Date(" + ms + "-0500)/";
    }

    /**
     * A copy of a stored row for a reply: a number under a key ending in "Date" (epoch ms, the
     * data's convention) becomes date text; everything else, JSON null included, is copied as is.
     */
    public static JSONObject row(JSONObject stored) throws JSONException {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = stored.opt(key);
            if (key.endsWith("Date") && value instanceof Number)
                value = date(((Number) value).longValue());
            out.put(key, value);
        }
        return out;
    }

    /** The https URL (on the placeholder host) of a file of stubs/files/. */
    public static String fileUrl(String name) {
        return FILES_URL + name;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            Stage stage = stages.get(path.substring(path.lastIndexOf('/') + 1));
            if (!"POST".equals(exchange.getRequestMethod()) || stage == null) {
                System.err.println("service stub: no stage " + path);
                send(exchange, 404, "text/plain", ("no stage " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            Object answer;
            synchronized (this) {
                answer = stage.answer(request);
            }
            if (answer instanceof Body) {
                send(exchange, 200, "application/json", ((Body) answer).text.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String d = (answer instanceof JSONObject || answer instanceof JSONArray) ? answer.toString() : String.valueOf(answer);
            send(exchange, 200, "application/json", new JSONObject().put("d", d).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = Paths.get(System.getProperty("stub.files", "stubs/files"), name);
        if (name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- routing of https://<host>.example/... to this server ----

    /**
     * Once per JVM: the JDK asks the factory once per protocol, so the https handler decides per
     * URL; other hosts go to the JDK's own https handler (inherited from a URL made before).
     */
    private static void installRouting() {
        if (System.getProperty("stub.routing") != null)
            return;
        System.setProperty("stub.routing", "installed");
        final URL jdkHttps;
        try {
            jdkHttps = new URL("https://localhost/");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        final URLStreamHandler routed = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (u.getHost().endsWith(".example")) {
                    URL local = new URL("http://127.0.0.1:" + System.getProperty("stub.port") + u.getFile());
                    return local.openConnection(Proxy.NO_PROXY);
                }
                return new URL(jdkHttps, u.toExternalForm()).openConnection();
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                if (u.getHost().endsWith(".example"))
                    return openConnection(u);
                return new URL(jdkHttps, u.toExternalForm()).openConnection(p);
            }
        };
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? routed : null);
    }
}

/*
 * Stand-in for the report server of the bundled TeltaTix SDK (com.teltatix.sdk), which can't be
 * had here. A plain HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that takes what
 * net.ApiClient sends: POST /report with a JSON report, answered with the remote settings the
 * server holds ({"settings":{...}}), and POST /opt-out with {"advertising_id":"..."}, answered
 * with {}. It keeps every report body and opted-out id. The SDK is pointed at it through its own
 * setting: InternalPrefs.ApiPrefs.setHost(context, ReportServer.URL).
 */
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportServer {

    public static final int PORT = 18081;
    public static final String URL = "http://127.0.0.1:" + PORT;

    /** Bodies of the reports received, oldest first. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    /** Advertising ids of the opt-outs received, oldest first. */
    public static final List<String> optOuts = Collections.synchronizedList(new ArrayList<String>());
    /** Remote settings handed out with every report answer (name -> number, boolean or string). */
    public static final Map<String, Object> settings = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    /** The status the server answers with; anything but 2xx turns a request down unrecorded. */
    public static volatile int status = 200;

    /**
     * Starts the server on 127.0.0.1:PORT once per JVM; a later start (a test in another class
     * loader) takes over the running one with this class's handler.
     */
    public static synchronized void start() throws IOException {
        String key = "reportserver." + PORT;
        HttpServer server = (HttpServer) System.getProperties().get(key);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.start();
            System.getProperties().put(key, server);
        } else if (System.getProperties().get(key + ".class") == ReportServer.class) {
            return; // serving already, with this class's state
        } else {
            server.removeContext("/");
        }
        server.createContext("/", ReportServer::serve);
        System.getProperties().put(key + ".class", ReportServer.class);
    }

    /** Forgets what was received and answers 200 with no settings again. */
    public static void reset() {
        reports.clear();
        optOuts.clear();
        settings.clear();
        status = 200;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer = "{}";
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
            } else if (!"/report".equals(path) && !"/opt-out".equals(path)) {
                code = 404;
            } else if (status < 200 || status >= 300) {
                code = status;
            } else {
                String body = read(exchange.getRequestBody());
                JSONObject json = new JSONObject(body);
                if ("/report".equals(path)) {
                    reports.add(body);
                    answer = new JSONObject().put("settings", new JSONObject(new LinkedHashMap<>(settings))).toString();
                } else {
                    optOuts.add(json.getString("advertising_id"));
                }
            }
        } catch (JSONException e) {
            code = 400;
            answer = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}

/*
 * Stand-in for the game's server (https://game-server.example:8080 and the picture host
 * https://dwarfs-server.example:8080), which can't be had here. A plain HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) that answers the commands the app sends to /api/ and /api2/
 * from the state below, which only those commands change; serves /public/version.json and
 * /public/datax2.json from the dwarf data file it is given (encoded as Utils.MCrypt decodes), and
 * pictures under /public/dwarfs/ from a folder. What a server keeps and the app doesn't ship
 * (events, routes, the boss, QR codes, the moving dwarf's stops) comes from a second file,
 * game.json. Every request is kept in log. An unknown command gets an empty reply.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.synetro.krasnalewewroclawiu.Utils.MCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GameServer {

    /** Every request, "<path> <body>", e.g. "/api/boss.php {}". */
    public static final List<String> log = Collections.synchronizedList(new ArrayList<>());

    // what the commands sent (cleared by reset)
    public static final Map<String, JSONObject> users = new HashMap<>();     // gId -> register_user.php
    public static final Map<String, String> devices = new HashMap<>();       // userId -> gId
    // {gId (null before the device was registered), userId, dwarfId, t, filePath, thumbnail, x, y, eventId, routeId}
    public static final List<JSONObject> finds = new ArrayList<>();
    public static final Map<String, Integer> meters = new HashMap<>();       // userId -> meters added
    // "eventId gId" ("eventId device:userId" before the device registered) -> member|pending|rejected
    public static final Map<String, String> members = new HashMap<>();
    public static final List<JSONObject> proposals = new ArrayList<>();     // new_report.php + id
    public static final List<JSONObject> edits = new ArrayList<>();
    public static final List<JSONObject> photoReports = new ArrayList<>();
    public static int swietlikStop = 0;

    // what the server is given
    public static int version;                                               // version.json "t"
    static final Map<Integer, JSONObject> dwarfs = new HashMap<>();          // catalogue: data file + bosses
    static byte[] data;
    static JSONObject game;
    static File pictures;
    static int nextProposal = 1;

    /**
     * Starts the server on 127.0.0.1:port. The JVM keeps one server per port: a later start (a test
     * run in another class loader) takes over the running one with this class's handler.
     */
    public static synchronized void start(int port, File dataFile, File gameFile, File pictureFolder) throws IOException {
        data = Files.readAllBytes(dataFile.toPath());
        version = (int) (dataFile.lastModified() / 1000);
        game = json(new String(Files.readAllBytes(gameFile.toPath()), StandardCharsets.UTF_8));
        pictures = pictureFolder;
        dwarfs.clear();
        try {
            JSONArray list = new JSONArray(new String(data, StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                dwarfs.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
            }
            JSONArray boss = game.getJSONArray("boss");
            for (int i = 0; i < boss.length(); i++) {
                dwarfs.put(boss.getJSONObject(i).getInt("id"), boss.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }

        String key = "gameserver." + port;
        HttpServer server = (HttpServer) System.getProperties().get(key);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.start();
            System.getProperties().put(key, server);
        } else if (System.getProperties().get(key + ".class") == GameServer.class) {
            return; // serving already, with this class's state
        } else {
            server.removeContext("/");
        }
        server.createContext("/", GameServer::serve);
        System.getProperties().put(key + ".class", GameServer.class);
    }

    /** Forgets everything the commands sent, and the log. */
    public static synchronized void reset() {
        log.clear();
        users.clear();
        devices.clear();
        finds.clear();
        meters.clear();
        members.clear();
        proposals.clear();
        edits.clear();
        photoReports.clear();
        swietlikStop = 0;
        nextProposal = 1;
    }

    /** The body of the last request to cmd (e.g. "user_report.php"), or null. */
    public static JSONObject last(String cmd) {
        synchronized (log) {
            for (int i = log.size() - 1; i >= 0; i--) {
                String[] e = log.get(i).split(" ", 2);
                if (e[0].endsWith("/" + cmd)) return json(e.length > 1 ? e[1] : "");
            }
        }
        return null;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        log.add(path + " " + body);
        byte[] reply;
        int status = 200;
        if (path.equals("/public/version.json")) {
            reply = ("{\"t\":" + version + "}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/public/datax2.json")) {
            reply = encode(data);
        } else if (path.startsWith("/public/dwarfs/")) {
            File f = new File(pictures, path.substring(path.lastIndexOf('/') + 1));
            if (f.isFile()) {
                reply = Files.readAllBytes(f.toPath());
            } else {
                reply = new byte[0];
                status = 404;
            }
        } else {
            String cmd = path.substring(path.lastIndexOf('/') + 1);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/public/dwarfs/";
            String r;
            synchronized (GameServer.class) {
                try {
                    r = answer(cmd, json(body), base);
                } catch (JSONException e) {
                    r = "";
                }
            }
            reply = r.getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static String answer(String cmd, JSONObject q, String base) throws JSONException {
        String ok = "{\"result\":\"ok\"}";
        String gId = q.optString("gId", null);
        String userId = q.optString("userId", null);
        int dwarfId = q.optInt("dwarfId");
        int eventId = q.optInt("eventId");
        switch (cmd) {
            case "register_user.php":
                users.put(gId, q);
                devices.put(userId, gId);
                // the events the device joined before it registered count for its player now
                for (String k : new ArrayList<>(members.keySet())) {
                    if (k.endsWith(" device:" + userId)) members.put(k.substring(0, k.indexOf(' ') + 1) + gId, members.remove(k));
                }
                return ok;
            case "user_report.php":
                find(devices.get(userId), userId, dwarfId, q);
                return ok;
            case "photo_pos.php":
                find(null, userId, dwarfId, q);
                return ok;
            case "qr.php": {
                JSONObject codes = game.getJSONObject("qr");
                if (!q.optString("code").equals(codes.optString("" + dwarfId, null))) {
                    return "{\"result\":\"wrong\"}";
                }
                find(gId, userId, dwarfId, q);
                return ok;
            }
            case "remove_report.php": {
                String owner = devices.get(userId);
                for (Iterator<JSONObject> it = finds.iterator(); it.hasNext(); ) {
                    JSONObject f = it.next();
                    if (owner != null && owner.equals(f.optString("gId", null)) && f.optInt("dwarfId") == dwarfId) it.remove();
                }
                return ok;
            }
            case "check_import.php": {
                int imported = 0;
                for (Iterator<JSONObject> it = finds.iterator(); it.hasNext(); ) {
                    JSONObject f = it.next();
                    if (f.isNull("gId") && f.optString("userId").equals(userId)) {
                        if (findOf(gId, f.optInt("dwarfId")) == null) {
                            put(f, "gId", gId);
                            imported++;
                        } else {
                            it.remove();
                        }
                    }
                }
                return "{\"imported\":" + imported + "}";
            }
            case "get_my_points.php": {
                JSONArray paths = new JSONArray();
                int total = 0, limited = 0, detectorMeters = 0;
                for (JSONObject f : finds) {
                    if (!f.optString("gId").equals(gId) || !dwarfs.containsKey(f.optInt("dwarfId"))) continue;
                    JSONObject d = dwarfs.get(f.optInt("dwarfId"));
                    total += d.optInt("points");
                    if (d.optInt("limited_access") > 0) limited += d.optInt("points");
                    paths.put(obj("dwarfId", f.optInt("dwarfId"), "filePath", new JSONArray().put(f.optString("filePath")), "t", f.optLong("t")));
                }
                for (Map.Entry<String, Integer> e : meters.entrySet()) {
                    if (gId != null && gId.equals(devices.get(e.getKey()))) detectorMeters += e.getValue();
                }
                JSONObject rank = rank(0, q.optString("period"), gId);
                return obj("place", rank.optInt("place"), "points", rank.optInt("points"), "total_points", total,
                        "limited_access_points", limited, "detector_meters", detectorMeters, "paths", paths).toString();
            }
            case "get_rank.php":
                return rank(eventId, q.optString("period"), gId).toString();
            case "get_user_points.php": {
                JSONObject user = users.get(gId);
                JSONArray list = new JSONArray();
                for (JSONObject f : finds) {
                    if (!f.optString("gId").equals(gId) || (eventId != 0 && f.optInt("eventId") != eventId)) continue;
                    JSONObject d = dwarfs.get(f.optInt("dwarfId"));
                    list.put(obj("dwarfId", f.optInt("dwarfId"), "t", f.optLong("t"), "filePath", new JSONArray().put(f.optString("filePath")),
                            "name", d == null ? "" : d.optString("name_pl"), "points", d == null ? 0 : d.optInt("points")));
                }
                return obj("user", obj("userName", user == null ? "" : user.optString("userName")), "data", list).toString();
            }
            case "get_events.php": {
                JSONArray events = game.getJSONArray("events");
                JSONArray list = new JSONArray();
                long now = now();
                for (int i = 0; i < events.length(); i++) {
                    JSONObject e = json(events.getJSONObject(i).toString());
                    int id = e.getInt("id");
                    put(e, "logo", base + e.optString("logo"));
                    put(e, "current", e.getLong("start") <= now && now <= e.getLong("stop") ? 1 : 0);
                    put(e, "subscribed", "member".equals(members.get(id + " " + gId)) ? 1 : 0);
                    put(e, "participants", eventMembers(id).size());
                    list.put(e);
                }
                return obj("events", list).toString();
            }
            case "join_event.php": {
                String owner = player(userId);
                JSONObject e = event(eventId);
                if (e == null) return "{\"result\":\"unknown\"}";
                boolean open = e.optInt("public") == 1 || "member".equals(members.get(eventId + " " + owner));
                members.put(eventId + " " + owner, open ? "member" : "pending");
                return open ? "{\"result\":\"joined\"}" : "{\"result\":\"wait\"}";
            }
            case "leave_event.php":
                members.remove(eventId + " " + player(userId));
                return "{\"result\":\"left\"}";
            case "decision_event.php":
                members.put(eventId + " " + gId, q.optString("decision").equals("accept") ? "member" : "rejected");
                return ok;
            case "add_meters.php":
                meters.put(userId, meters.getOrDefault(userId, 0) + q.optInt("meters"));
                return ok;
            case "photo_report.php":
                photoReports.add(q);
                return ok;
            case "get_routes.php": {
                JSONArray routes = game.getJSONArray("routes");
                JSONArray list = new JSONArray();
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject r = json(routes.getJSONObject(i).toString());
                    JSONArray ids = r.getJSONArray("dwarfs");
                    int points = 0;
                    for (int j = 0; j < ids.length(); j++) {
                        JSONObject d = dwarfs.get(ids.optInt(j));
                        if (d != null) points += d.optInt("points");
                    }
                    put(r, "img", base + r.optString("img"));
                    put(r, "points", points);
                    list.put(r);
                }
                return obj("routes", list).toString();
            }
            case "boss.php": {
                JSONArray boss = game.getJSONArray("boss");
                JSONArray list = new JSONArray();
                for (int i = 0; i < boss.length(); i++) {
                    if (boss.getJSONObject(i).optLong("date_to") >= now()) list.put(boss.getJSONObject(i));
                }
                return list.toString();
            }
            case "swietlik2": {
                JSONObject s = game.getJSONObject("swietlik");
                JSONArray stops = s.getJSONArray("stops");
                JSONArray stop = stops.getJSONArray(swietlikStop++ % stops.length());
                return obj("x", stop.optDouble(0), "y", stop.optDouble(1), "line", s.optString("line"),
                        "date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).toString();
            }
            case "edit.php":
                edits.add(q);
                return ok;
            // kept in log only
            case "my_token2.py":
            case "correction.php":
            case "details_log.php":
            case "details_cta_log.php":
                return ok;
            case "new_report.php": {
                JSONObject user = users.get(devices.get(userId));
                put(q, "id", nextProposal++);
                put(q, "userName", user == null ? "" : user.optString("userName"));
                put(q, "trust", user == null ? 0 : 1);
                proposals.add(q);
                return ok;
            }
            case "new_report_list.php":
                return obj("reports", new JSONArray(proposals)).toString();
            case "report_remove.php":
                proposals.removeIf(p -> p.optInt("id") == q.optInt("id"));
                return ok;
            default:
                return "";
        }
    }

    // One find per player and dwarf: the first time counts, a later photo replaces the path.
    private static void find(String gId, String userId, int dwarfId, JSONObject q) {
        JSONObject f = gId == null ? null : findOf(gId, dwarfId);
        if (f == null) {
            f = obj("gId", gId == null ? JSONObject.NULL : gId, "userId", userId, "dwarfId", dwarfId, "t", now(), "filePath", "");
            finds.add(f);
        }
        for (String k : new String[]{"filePath", "thumbnail", "x", "y", "eventId", "routeId"}) {
            if (q.has(k)) put(f, k, q.opt(k));
        }
    }

    private static JSONObject findOf(String gId, int dwarfId) {
        for (JSONObject f : finds) {
            if (f.optString("gId").equals(gId) && f.optInt("dwarfId") == dwarfId) return f;
        }
        return null;
    }

    /**
     * Points of a player = points of the dwarfs found within the period (1w, 1m, 1y; else all), or
     * for an event, found for that event by its members; place = 1 + players with more points.
     */
    private static JSONObject rank(int eventId, String period, String gId) throws JSONException {
        long from = period.equals("1w") ? 7 : period.equals("1m") ? 30 : period.equals("1y") ? 365 : -1;
        from = from < 0 ? 0 : now() - from * 24 * 3600;
        Map<String, Integer> points = new HashMap<>();
        for (String player : eventId == 0 ? users.keySet() : eventMembers(eventId)) {
            points.put(player, 0);
        }
        for (JSONObject f : finds) {
            String player = f.optString("gId");
            JSONObject d = dwarfs.get(f.optInt("dwarfId"));
            if (points.containsKey(player) && d != null && f.optLong("t") >= from && (eventId == 0 || f.optInt("eventId") == eventId)) {
                points.put(player, points.get(player) + d.optInt("points"));
            }
        }
        List<String> players = new ArrayList<>(points.keySet());
        players.sort((a, b) -> points.get(b) - points.get(a));
        JSONArray rows = new JSONArray();
        for (String player : players) {
            rows.put(obj("userName", users.containsKey(player) ? users.get(player).optString("userName") : "", "points", points.get(player), "gId", player));
        }
        int mine = points.getOrDefault(gId, 0);
        int place = 1;
        for (int p : points.values()) {
            if (p > mine) place++;
        }
        JSONObject r = obj("rank", rows, "place", place, "points", mine);
        if (eventId == 0) put(r, "period", period);
        return r;
    }

    /** The player of a device; one not registered yet stands for its player until it registers. */
    private static String player(String userId) {
        return devices.getOrDefault(userId, "device:" + userId);
    }

    private static List<String> eventMembers(int eventId) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, String> e : members.entrySet()) {
            if (e.getKey().startsWith(eventId + " ") && e.getValue().equals("member")) list.add(e.getKey().substring(e.getKey().indexOf(' ') + 1));
        }
        return list;
    }

    private static JSONObject event(int id) throws JSONException {
        JSONArray events = game.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).optInt("id") == id) return events.getJSONObject(i);
        }
        return null;
    }

    // Base64 of (16 random IV bytes + AES/CBC/PKCS5Padding ciphertext), the key being MCrypt.KEY.
    private static byte[] encode(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MCrypt.KEY.getBytes(StandardCharsets.US_ASCII), "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plain);
            byte[] all = new byte[16 + sealed.length];
            System.arraycopy(iv, 0, all, 0, 16);
            System.arraycopy(sealed, 0, all, 16, sealed.length);
            return Base64.getEncoder().encode(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject json(String s) {
        try {
            return s.trim().isEmpty() ? new JSONObject() : new JSONObject(s);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

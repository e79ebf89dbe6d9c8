/*
 * Stand-in for the game's server and its content-download server (neither can be had): one small
 * HTTP server on 127.0.0.1:3377 that works on the data kept in stubs/.
 *   <any>/mobile_pong/version.txt     newest content version: the highest <v> of stubs/content/<v>_<part>/
 *   <any>/mobile_pong/<v>_<part>.zip  HEAD or GET: the folder stubs/content/<v>_<part>/ zipped
 *   GAME/PONG/get_syncuser.php        POST serial_num: the players registered under that serial
 *   GAME/PONG/register.php            POST serial_num, name: adds the player or renames it
 *   GAME/PONG/score_list.php          this week's best score per player, best first
 *   GAME/PONG/last_score_list.php     last week's list, from stubs/data/ranking.json
 *   GAME/PONG/update_score.php        POST serial_num, name, score of a registered player: keeps the
 *                                     best, answers the score's rank in the week
 * Players and this week's scores start from stubs/data/ranking.json and live in memory.
 */
package pongstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PongServer {

    public static final int PORT = 3377;

    private static HttpServer server;
    private static final Map<String, String[]> players = new LinkedHashMap<>(); // serial -> name, score
    private static JSONArray lastWeek;

    private static File dir(String name) {
        return new File(System.getProperty("pong.stubs.dir", "stubs"), name);
    }

    /** Starts the server once per JVM, with the players of the data file. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", PongServer::handle);
        server.start();
    }

    /** Players and scores go back to what the data file holds. */
    public static synchronized void reset() throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dir("data"), "ranking.json").toPath()),
                    StandardCharsets.UTF_8));
            players.clear();
            JSONArray list = data.getJSONArray("players");
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                players.put(p.getString("serial_num"), new String[]{p.getString("name"), String.valueOf(p.getInt("score"))});
            }
            lastWeek = data.getJSONArray("last_week");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try {
            if (path.endsWith("/mobile_pong/version.txt")) {
                body = String.valueOf(newestVersion()).getBytes(StandardCharsets.UTF_8);
            } else if (path.contains("/mobile_pong/") && path.endsWith(".zip")) {
                File pack = new File(dir("content"), path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
                body = pack.isDirectory() && !pack.getName().startsWith(".") ? zip(pack) : null;
            } else if (path.startsWith("/GAME/PONG/")) {
                body = answer(path.substring("/GAME/PONG/".length()), form(exchange)).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                body = null;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".zip") ? "application/zip" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || head ? -1 : body.length);
        if (body != null && !head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static synchronized JSONObject answer(String page, Map<String, String> form) throws JSONException {
        JSONObject result = new JSONObject();
        String serial = form.getOrDefault("serial_num", "");
        String name = form.getOrDefault("name", "");
        switch (page) {
            case "get_syncuser.php": {
                JSONArray names = new JSONArray();
                JSONArray serials = new JSONArray();
                if (players.containsKey(serial)) {
                    names.put(new JSONObject().put("name", players.get(serial)[0]));
                    serials.put(new JSONObject().put("serial_num", serial));
                }
                result.put("return", names.length() > 0 ? 1 : 0);
                result.put("names", names.toString());
                result.put("serial_nums", serials.toString());
                return result;
            }
            case "register.php":
                if (serial.isEmpty() || name.isEmpty()) {
                    return result.put("return", 0);
                }
                String score = players.containsKey(serial) ? players.get(serial)[1] : "0";
                players.put(serial, new String[]{name, score});
                return result.put("return", 1);
            case "score_list.php":
                return result.put("return", 1).put("user_data", weekList().toString());
            case "last_score_list.php":
                return result.put("return", 1).put("user_data", lastWeek.toString());
            case "update_score.php": {
                int newScore;
                try {
                    newScore = Integer.parseInt(form.getOrDefault("score", ""));
                } catch (NumberFormatException e) {
                    return result.put("return", 0);
                }
                if (!players.containsKey(serial) || name.isEmpty()) {
                    return result.put("return", 0);
                }
                int best = Integer.parseInt(players.get(serial)[1]);
                players.put(serial, new String[]{name, String.valueOf(Math.max(best, newScore))});
                int rank = 1;
                for (String[] player : players.values()) {
                    if (Integer.parseInt(player[1]) > newScore) {
                        rank++;
                    }
                }
                return result.put("return", 1).put("rank", rank);
            }
            default:
                return result.put("return", 0);
        }
    }

    private static JSONArray weekList() throws JSONException {
        List<Map.Entry<String, String[]>> entries = new ArrayList<>(players.entrySet());
        entries.sort((a, b) -> Integer.parseInt(b.getValue()[1]) - Integer.parseInt(a.getValue()[1]));
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String[]> entry : entries) {
            list.put(new JSONObject().put("name", entry.getValue()[0]).put("serial_num", entry.getKey())
                    .put("score", Integer.parseInt(entry.getValue()[1])));
        }
        return list;
    }

    private static int newestVersion() {
        int newest = 0;
        String[] packs = dir("content").list();
        for (String pack : packs == null ? new String[0] : packs) {
            newest = Math.max(newest, Integer.parseInt(pack.substring(0, pack.indexOf('_'))));
        }
        return newest;
    }

    // Folders come before the files in them, as the app's unzip needs them made first.
    private static byte[] zip(File pack) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, pack, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}

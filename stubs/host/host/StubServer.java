// Stand-in for the outside servers the app calls: the song search service, the profile server and
// the ad-config server, in one local HTTP server. The app reaches it through Ion's proxy setting,
// so every host the code names arrives here, and requests are told apart by their path.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

public class StubServer {
    static final Path DIR = Paths.get("stubs", "host");
    /** Where the search answer links its MP3 and PNG; served here too. */
    static final String FILES = "http://files.songsearch.example/files/";

    /** Profile server setting, answered as "downloadsBlocked,blockAllUsers". */
    public volatile String profileReply = "0,0";
    /** Ad-config server setting, answered as "banner,interstitial" unit ids. */
    public volatile String adConfigReply = AD_IDS;
    static final String AD_IDS = "ca-app-pub-3940256099942544/6300978111,ca-app-pub-3940256099942544/1033173712";

    /** How long the file server waits before it answers, as a slow network does. */
    public volatile int fileDelayMs = 0;

    final HttpServer server;

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/search.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                answer(ex, "application/json", search(param(ex, "q")));
            }
        });
        server.createContext("/profile.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                answer(ex, "text/plain", profileReply.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/ac.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                answer(ex, "text/plain", adConfigReply.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String name = Paths.get(ex.getRequestURI().getPath()).getFileName().toString();
                Path file = DIR.resolve(name);
                if (!name.matches("[a-z]+\\.(mp3|png)") || !Files.exists(file)) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                try {
                    Thread.sleep(fileDelayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                answer(ex, name.endsWith(".mp3") ? "audio/mpeg" : "image/png", Files.readAllBytes(file));
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    static String param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                } catch (IOException e) {
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * The catalogue's songs whose title, artist or genre holds the phrase, in any case, as the
     * JSON array that Song.parseSong reads.
     */
    static byte[] search(String phrase) throws IOException {
        String wanted = phrase.trim().toLowerCase(Locale.ROOT);
        JSONArray songs = new JSONArray();
        List<String> lines = Files.readAllLines(DIR.resolve("catalogue.tsv"), StandardCharsets.UTF_8);
        try {
            for (String line : lines) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 5) continue;
                String haystack = (f[1] + "\n" + f[2] + "\n" + f[3]).toLowerCase(Locale.ROOT);
                if (wanted.isEmpty() || !haystack.contains(wanted)) continue;
                songs.put(new JSONObject().put("id", f[0]).put("title", f[1]).put("artist", f[2])
                        .put("genre", f[3]).put("duration", f[4]).put("stream", FILES + "song.mp3")
                        .put("img", FILES + "cover.png").put("artist_image", FILES + "cover.png"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return songs.toString().getBytes(StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

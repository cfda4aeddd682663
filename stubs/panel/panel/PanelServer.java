/*
 * Stand-in for the Xtream-style panel that the app is a client of (no such server can be had
 * here): a small HTTP server on 127.0.0.1, built on the JDK's com.sun.net.httpserver, serving the
 * accounts, categories and streams of a tab-separated data file.
 *
 * Data lines (# starts a comment):
 *   account   USER  PASS
 *   category  ID    NAME
 *   stream    ID    CATEGORY_ID  ICON  NAME  live|offline|BYTES
 * An ICON may be an absolute URL, where {host} stands for this server, or a path relative to it;
 * logos are served from the folder "logos" beside the data file. A stream marked live sends
 * 188-byte packets until the client leaves; one with a byte count ends after that many bytes;
 * an offline one answers 404.
 *
 * Start: java -cp target/test-classes panel.PanelServer PORT DATA_FILE (prints its URL).
 */
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class PanelServer {
    private static final int PACKET = 188;

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String[]> accounts = new ArrayList<>();
    private final List<String[]> categories = new ArrayList<>();
    private final List<String[]> streams = new ArrayList<>();
    private final Path logos;
    private final HttpServer server;

    private PanelServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", -1);
            if (line.startsWith("#") || fields.length < 3) {
                continue;
            }
            String[] values = java.util.Arrays.copyOfRange(fields, 1, fields.length);
            switch (fields[0]) {
                case "account": accounts.add(values); break;
                case "category": categories.add(values); break;
                case "stream": streams.add(values); break;
                default: throw new IOException("Unknown data line: " + line);
            }
        }
        logos = data.toAbsolutePath().getParent().resolve("logos");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "panel");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public static PanelServer start(int port, Path data) throws IOException {
        return new PanelServer(port, data);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PanelServer panel = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Panel stand-in at " + panel.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String request = path + (query == null ? "" : "?" + query);
        requests.add(request);
        System.out.println("panel: GET " + request);
        try {
            if (path.equals("/player_api.php")) {
                api(exchange, parse(query));
            } else if (path.startsWith("/live/") && path.endsWith(".ts")) {
                String raw = exchange.getRequestURI().getRawPath();
                live(exchange, raw.substring(6, raw.length() - 3).split("/"));
            } else if (path.startsWith("/logos/") && Files.isRegularFile(logos.resolve(path.substring(7)))) {
                send(exchange, 200, "image/png", Files.readAllBytes(logos.resolve(path.substring(7))));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException clientLeft) {
            // The client closed the connection, as a player does when it changes channel.
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, Map<String, String> query) throws IOException {
        String user = query.getOrDefault("username", "");
        boolean known = account(user, query.getOrDefault("password", ""));
        String action = query.getOrDefault("action", "");
        StringBuilder json = new StringBuilder();
        if (!known) {
            json.append("{\"user_info\":{\"auth\":0}}");
        } else if (action.equals("get_live_categories")) {
            json.append('[');
            for (String[] category : categories) {
                json.append(json.length() > 1 ? "," : "")
                        .append("{\"category_id\":").append(quote(category[0]))
                        .append(",\"category_name\":").append(quote(category[1])).append('}');
            }
            json.append(']');
        } else if (action.equals("get_live_streams")) {
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            json.append('[');
            for (String[] stream : streams) {
                // Each stream entry carries only its id, name, icon and category, fewer fields
                // than a real panel lists for a live stream.
                json.append(json.length() > 1 ? "," : "")
                        .append("{\"stream_id\":").append(stream[0])
                        .append(",\"name\":").append(quote(stream[3]))
                        .append(",\"stream_icon\":").append(quote(stream[2].replace("{host}", host)))
                        .append(",\"category_id\":").append(quote(stream[1])).append('}');
            }
            json.append(']');
        } else if (action.isEmpty()) {
            json.append("{\"user_info\":{\"username\":").append(quote(user))
                    .append(",\"status\":\"Active\",\"auth\":1},\"server_info\":{\"url\":\"127.0.0.1\"}}");
        } else {
            json.append("[]");
        }
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void live(HttpExchange exchange, String[] parts) throws IOException {
        String[] stream = null;
        if (parts.length == 3 && account(URI.create(parts[0]).getPath(), URI.create(parts[1]).getPath())) {
            for (String[] candidate : streams) {
                if (candidate[0].equals(parts[2])) {
                    stream = candidate;
                }
            }
        }
        if (stream == null || stream[4].equals("offline")) {
            send(exchange, 404, "text/plain", "Unknown stream".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
        boolean live = stream[4].equals("live");
        long total = live ? 0 : Long.parseLong(stream[4]);
        exchange.sendResponseHeaders(200, live ? 0 : (total == 0 ? -1 : total));
        // Each 188-byte packet holds only the MPEG-TS sync byte 0x47 followed by zeros, so the
        // body has transport-stream framing but carries no programme tables or video, unlike a
        // real panel's stream that a player can decode.
        byte[] packets = new byte[PACKET * 7];
        for (int offset = 0; offset < packets.length; offset += PACKET) {
            packets[offset] = 0x47;
        }
        try (OutputStream body = exchange.getResponseBody()) {
            for (long sent = 0; live || sent < total; sent += packets.length) {
                body.write(packets, 0, (int) (live ? packets.length : Math.min(packets.length, total - sent)));
                body.flush();
                sleep(40);
            }
        }
    }

    private boolean account(String user, String password) {
        for (String[] account : accounts) {
            if (account[0].equals(user) && account[1].equals(password)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                values.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static void sleep(long ms) throws IOException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}

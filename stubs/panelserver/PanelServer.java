// Stand-in for the panel server and the stream server, which can't be had here. It answers the three
// calls of PanelService from a data folder that the user gives it, and serves that folder's other
// files as they are (news images, the channels' HLS playlists and segments):
//   GET  /api/news      the file news.json      (a NewsResponse)
//   GET  /api/messages  the file messages.json  (a NotificationResponse)
//   POST /api/token     adds the form field "token" as a line of tokens.txt, answers a TokenResponse
//   GET  /<path>        the file <path> in the folder
// Anything missing is 404. Start: java stubs/panelserver/PanelServer.java <data folder> [port]
package panelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class PanelServer {

    public static HttpServer start(Path folder, int port) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(root, exchange);
            }
        });
        server.start();
        return server;
    }

    private static void handle(Path root, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/token") && exchange.getRequestMethod().equals("POST")) {
            String token = formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "token");
            if (token == null) {
                send(exchange, 400, "text/plain", "no token".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Files.writeString(root.resolve("tokens.txt"), token + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            String json = "{\"status\":true,\"token\":\"" + token.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = switch (path) {
            case "/api/news" -> root.resolve("news.json");
            case "/api/messages" -> root.resolve("messages.json");
            default -> root.resolve(path.substring(1)).normalize();
        };
        if (!exchange.getRequestMethod().equals("GET") || !file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file);
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/panelserver/PanelServer.java <data folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8642;
        start(Path.of(args[0]), port);
        System.out.println("Serving " + Path.of(args[0]).toAbsolutePath() + " on http://127.0.0.1:" + port + "/");
    }
}

// Stand-in for the app's server, which can't be had here. Start: java stubs/server/ServerStub.java [port]
// It answers POST /games/mrbullet/ with settings.json and POST /games/moregames/ with games.json,
// both read from this folder at each request.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerStub {
    private static final Path HERE = Path.of("stubs", "server");
    private static final Map<String, String> FILES = Map.of(
            "/games/mrbullet/", "settings.json",
            "/games/moregames/", "games.json");
    // The user_id part of a multipart/form-data body: its headers, a blank line, then the value.
    private static final Pattern USER_ID = Pattern.compile("name=\"user_id\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ServerStub::answer);
        server.start();
        System.out.println("server stand-in on http://127.0.0.1:" + port + "/");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher userId = USER_ID.matcher(body);
        boolean hasUserId = userId.find();
        String file = FILES.get(path);
        int status = 200;
        byte[] reply;
        if (file == null || !exchange.getRequestMethod().equals("POST")) {
            status = 404;
            reply = "not found".getBytes(StandardCharsets.UTF_8);
        } else if (!hasUserId) {
            status = 400;
            reply = "user_id missing".getBytes(StandardCharsets.UTF_8);
        } else {
            reply = Files.readAllBytes(HERE.resolve(file));
        }
        System.out.println(path + " user_id=" + (hasUserId ? userId.group(1) : "-") + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}

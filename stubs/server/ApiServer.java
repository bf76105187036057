// Stand-in for the app's API server, which can't be had: answers the check and the username search
// from accounts.tsv beside it, and serves the pictures that it names.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    static final Path DIR = Path.of("stubs/server");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) form.put(URLDecoder.decode(field[0], UTF_8), URLDecoder.decode(field[1], UTF_8));
        }
        String path = exchange.getRequestURI().getPath(), query = form.getOrDefault("username", "").toLowerCase();
        String check = "{\"status\":\"ok\"}", host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = null;
        List<String> found = new ArrayList<>();
        for (String line : Files.readAllLines(DIR.resolve("accounts.tsv"))) {
            String[] a = line.split("\t");
            if (a[0].equals("replaced") && a[1].equals(form.get("id"))) check = "{\"status\":\"fail\",\"app_id\":" + quote(a[2]) + "}";
            if (a.length < 7 || line.startsWith("#")) continue;
            if (path.equals("/" + a[3])) body = Files.readAllBytes(DIR.resolve(a[3]));
            if (a[1].toLowerCase().contains(query)) found.add(String.format(
                    "{\"id\":%s,\"username\":%s,\"name\":%s,\"profile_pic_url\":%s,\"isPrivate\":%s,\"isVerified\":%s,\"follower_count\":%s}",
                    quote(a[0]), quote(a[1]), quote(a[2]), quote(host + a[3]), a[4], a[5], a[6]));
        }
        if (path.equals("/api/find/check/")) body = check.getBytes(UTF_8);
        if (path.equals("/api/find/suggest/usernames/")) body = (query.isEmpty() ? "{\"status\":\"fail\"}"
                : "{\"status\":\"ok\",\"count\":" + found.size() + ",\"data\":[" + String.join(",", found) + "]}").getBytes(UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }
}

// Stand-in for the tracking server that the statics SDK talks to, which can't be had here.
// It serves the three paths RequestClient calls, decodes and checks what it gets, keeps what it
// accepts and prints it. Run: java stubs/TrackServer.java [port]  (127.0.0.1, 8099 by default)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class TrackServer {

    private static final String TIME_PATH = "/Pantomath/sdk/common/get_service_time";
    private static final String USER_PATH = "/Pantomath/sdk/user/index";
    private static final String EVENT_PATH = "/Pantomath/sdk/event/index";

    private static HttpServer server;
    private static final List<String> users = new ArrayList<String>();
    private static final List<String> events = new ArrayList<String>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("TrackServer listening on http://127.0.0.1:" + port());
    }

    /** Starts on 127.0.0.1 at that port, 0 for a free one. */
    public static synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        server.start();
    }

    public static int port() {
        return server.getAddress().getPort();
    }

    /** The decoded JSON texts of the accepted user uploads. */
    public static synchronized List<String> users() {
        return new ArrayList<String>(users);
    }

    /** The decoded JSON texts of the accepted event uploads, one per request. */
    public static synchronized List<String> events() {
        return new ArrayList<String>(events);
    }

    private static void respond(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("GET".equals(method) && TIME_PATH.equals(path)) {
            reply(exchange, 200, "{\"code\":200,\"data\":{\"time\":" + System.currentTimeMillis() / 1000 + "}}");
        } else if ("POST".equals(method) && (USER_PATH.equals(path) || EVENT_PATH.equals(path))) {
            String error = accept(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (error == null) {
                reply(exchange, 200, "{\"code\":200}");
            } else {
                reply(exchange, 400, "{\"code\":400,\"msg\":\"" + error + "\"}");
            }
        } else {
            reply(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
        }
    }

    /** Checks and keeps one upload; returns why it was refused, or null. */
    private static synchronized String accept(String path, String body) {
        String appKey = stringField(body, "app_key");
        String data = stringField(body, "data");
        if (appKey == null || appKey.isEmpty()) {
            return "empty app_key";
        }
        if (data == null || data.isEmpty()) {
            return "missing data";
        }
        String json;
        try {
            StringBuilder padded = new StringBuilder(data);
            while (padded.length() % 4 != 0) {
                padded.append('=');
            }
            json = new String(Base64.getUrlDecoder().decode(padded.toString()), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return "data is not base64";
        }
        if (!json.startsWith("{") || !json.endsWith("}")) {
            return "data is not a JSON object";
        }
        String name = path.substring("/Pantomath/sdk/".length());
        if (path.equals(USER_PATH)) {
            users.add(json);
            System.out.println(name + " " + appKey + " " + json);
        } else {
            int list = json.indexOf("\"event_list\"");
            if (list < 0) {
                return "no event_list";
            }
            events.add(json);
            for (String event : objects(json.substring(json.indexOf('[', list) + 1))) {
                System.out.println(name + " " + appKey + " " + event);
            }
        }
        return null;
    }

    /** The value of a top-level string field of the body, unescaped, or null. */
    private static String stringField(String body, String name) {
        int at = body.indexOf("\"" + name + "\"");
        if (at < 0) {
            return null;
        }
        int i = body.indexOf(':', at) + 1;
        while (i < body.length() && body.charAt(i) == ' ') {
            i++;
        }
        if (i >= body.length() || body.charAt(i) != '"') {
            return null;
        }
        StringBuilder value = new StringBuilder();
        for (i++; i < body.length() && body.charAt(i) != '"'; i++) {
            char c = body.charAt(i);
            if (c == '\\' && i + 1 < body.length()) {
                c = body.charAt(++i);
            }
            value.append(c);
        }
        return value.toString();
    }

    /** Splits the objects of a JSON array's text, from after its '[' up to its ']'. */
    private static List<String> objects(String array) {
        List<String> result = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                if (depth++ == 0) {
                    start = i;
                }
            } else if (c == '}') {
                if (--depth == 0) {
                    result.add(array.substring(start, i + 1));
                }
            } else if (c == ']' && depth == 0) {
                break;
            }
        }
        return result;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

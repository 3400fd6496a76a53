package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ir.bridelio.user.utility.UrlHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's server (UrlHelper.HOST), which we do not have: a small HTTP server on
 * this machine whose in-memory state is seeded from stubs/data.json. Every endpoint computes its
 * answer from that state. What the other apps (drivers, bearings, the admin) would add to the
 * server, a test adds through this class's own methods.
 */
public class Backend implements HttpHandler {

    public final JSONObject data;
    private HttpServer server;

    private Backend() throws IOException, JSONException {
        data = new JSONObject(Files.readString(Path.of("stubs", "data.json")));
    }

    /** Starts a fresh server, with the seeded state, at the address UrlHelper.HOST names. */
    public static Backend start() throws IOException, JSONException {
        Backend backend = new Backend();
        URI host = URI.create(UrlHelper.HOST);
        backend.server = HttpServer.create(new InetSocketAddress(host.getHost(), host.getPort()), 0);
        backend.server.createContext("/", backend);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Object out = route(exchange.getRequestMethod(), path, body.isEmpty() ? new JSONObject() : new JSONObject(body));
            if (out instanceof byte[]) {
                answer = (byte[]) out;
                type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
            } else if (out == null) {
                status = 404;
                answer = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                answer = out.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject().toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Object route(String method, String path, JSONObject in) throws JSONException, IOException {
        Matcher m;
        if (path.equals("doc/terms.html"))
            return data.getString("terms").getBytes(StandardCharsets.UTF_8);
        if (path.endsWith(".png"))
            return data.toString().contains("\"" + path + "\"") ? Files.readAllBytes(Path.of("stubs", "pic.png")) : null;
        return null;
    }

    private static Matcher match(String path, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static JSONObject result(Object result) throws JSONException {
        return new JSONObject().put("result", result);
    }
}

/*
 * A test HTTP server on the loopback address that records each body posted to TRACKER, answers it
 * as accepted, and serves whatever other paths a test registers through answer. events decodes the
 * recorded bodies in arrival order: each is AppId, then Params holding URL-encoded JSON, then md5.
 * The JSON's sections s, i and d hold one-key objects, flattened into one map per event. Bodies
 * are appended on server threads and copied under the same lock, so tests can poll while requests
 * arrive.
 */
package com.lorratra;

import com.lorratra.analytics.tracker.utilities.Hash;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * An HTTP server on 127.0.0.1 for the tests: the update check's version and the analytics
 * tracker, whose received events it decodes.
 */
public class LocalServer implements AutoCloseable {
    public static final String TRACKER = "/tracker";
    private final HttpServer _server;
    private final List<String> _bodies = new ArrayList<>();

    public LocalServer(int port) throws IOException {
        // Port 0 lets the system choose a free port, read back with port(); backlog 0 takes the
        // system default.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext(TRACKER, exchange -> {
            synchronized (_bodies) {
                // Each body is read fully and kept as UTF-8 text under the list's lock.
                _bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            respond(exchange, 200, "{\"Status\":\"Accepted\"}");
        });
        _server.start();
    }

    public LocalServer answer(String path, int code, String body) {
        // Overload for fixed answers; each call adds a new context, and HttpServer throws if the
        // path is already registered.
        return answer(path, exchange -> respond(exchange, code, body));
    }

    public LocalServer answer(String path, HttpHandler handler) {
        _server.createContext(path, handler);
        return this;
    }

    public int port() {
        return _server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /**
     * The events received so far, in order, each as its parameters by name; the app id is under
     * AppId. Every body's md5 is checked against its Params.
     */
    public List<Map<String, Object>> events() throws Exception {
        List<String> bodies;
        synchronized (_bodies) {
            // Copies under the lock and decodes outside it, so a request arriving meanwhile
            // doesn't wait on JSON parsing.
            bodies = new ArrayList<>(_bodies);
        }
        List<Map<String, Object>> events = new ArrayList<>();
        for (String body : bodies) {
            int params = body.indexOf("&Params=");
            int md5 = body.lastIndexOf("&md5=");
            // For AppId=app-1&Params=X&md5=Y, params + 8 skips "&Params=" to the start of X and
            // md5 ends it; md5 + 5 skips "&md5=" to Y.
            String json = URLDecoder.decode(body.substring(params + 8, md5), "UTF-8");
            assertEquals(Hash.hashMD5(json), body.substring(md5 + 5));
            Map<String, Object> event = new HashMap<>();
            // The body must start with AppId: its value runs from after "AppId=" up to "&Params=".
            event.put("AppId", URLDecoder.decode(body.substring("AppId=".length(), params), "UTF-8"));
            JSONObject sections = new JSONObject(json);
            // All sections feed one map, so a key repeated in a later section overwrites the
            // earlier value.
            for (String section : new String[] {"s", "i", "d"}) {
                JSONArray entries = sections.optJSONArray(section);
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    // Each entry is taken to hold a single key, and only its first key is read.
                    String key = entry.keys().next();
                    event.put(key, entry.get(key));
                }
            }
            events.add(event);
        }
        return events;
    }

    /**
     * The received events of that name.
     */
    public List<Map<String, Object>> events(String name) throws Exception {
        List<Map<String, Object>> named = new ArrayList<>();
        for (Map<String, Object> event : events()) {
            // Calling equals on the name handles events with no bo_Name, which just don't match.
            if (name.equals(event.get("bo_Name"))) named.add(event);
        }
        return named;
    }

    @Override
    public void close() {
        _server.stop(0);
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

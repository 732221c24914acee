/*
 * Starts a minimal HTTP server on a free loopback port that answers each request from a map keyed
 * by URL path, so any query string is ignored. A known path gets status 200 with its text as
 * UTF-8, and any other path gets 404 with no body; base gives the URL prefix to put paths on.
 */
package com.fenrono.iran.amardig;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A small HTTP server on 127.0.0.1 serving fixed texts; other paths get 404. */
final class LoopbackServer {
    /**
     * Private constructor, since only the static methods are meant to be called.
     */
    private LoopbackServer() {
    }

    static HttpServer start(final Map<String, String> texts) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String text = texts.get(exchange.getRequestURI().getPath());
            byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(text == null ? 404 : 200, text == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // No executor is set, so requests are handled one at a time on the server's own thread.
        server.start();
        return server;
    }

    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}

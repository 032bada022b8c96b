/*
 * Stand-in for the license server that the license script posts its session and metric calls
 * to: a loopback HTTP server on the port named in the app's startup script (assets/startup.js).
 * It keeps each request's path and form body, and refuses every one with HTTP 403 and a
 * non-zero opstatus.
 */
package com.solvavo.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LicenseServer {

    public static final int PORT = 18077;
    /** Each request as its path, a space and its decoded body. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    private LicenseServer() {
    }

    /** Starts listening, unless a server already listens on the port. */
    public static void start() throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestURI().getPath() + " " + URLDecoder.decode(body, StandardCharsets.UTF_8));
            byte[] refusal = "{\"opstatus\":8009,\"errmsg\":\"license refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, refusal.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(refusal);
            }
        });
        server.setExecutor(null);
        server.start();
    }
}

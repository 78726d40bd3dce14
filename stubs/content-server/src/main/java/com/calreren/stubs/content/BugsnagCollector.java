/*
 * A stand-in for the error-reporting service that the Bugsnag library delivers to: the manifest's
 * com.bugsnag.android.ENDPOINT / SESSIONS_ENDPOINT point the library here (127.0.0.1:9451). It keeps each
 * delivered payload (the JSON body of a POST to /notify or /sessions) and prints one line for it.
 */
package com.calreren.stubs.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BugsnagCollector {

    /** The port the app's manifest names. */
    public static final int PORT = 9451;

    private final List<String> notifications = Collections.synchronizedList(new ArrayList<>());
    private final List<String> sessions = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/notify", exchange -> collect(exchange, notifications));
        server.createContext("/sessions", exchange -> collect(exchange, sessions));
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The JSON bodies delivered to /notify (error reports). */
    public List<String> notifications() {
        return new ArrayList<>(notifications);
    }

    /** The JSON bodies delivered to /sessions. */
    public List<String> sessions() {
        return new ArrayList<>(sessions);
    }

    private static void collect(HttpExchange exchange, List<String> into) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("bugsnag-collector: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.length() + " bytes");
        into.add(body);
        exchange.sendResponseHeaders(202, -1);
        exchange.close();
    }
}

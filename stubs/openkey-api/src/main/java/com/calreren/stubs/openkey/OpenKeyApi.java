/*
 * Stand-in for the OpenKey partner API (https://apidev.openkey.co) that JGOOpenKey calls: the two
 * calls it makes, answered on this machine. Sessions and their room ids are kept in memory.
 */
package com.calreren.stubs.openkey;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * PUT /partner/v5/hotels/99/sessions/{id} {hotel_room_id} sets a session's room;
 * POST /partner/v5/hotels/99/sessions/token {session_id} issues a token for a session that has a
 * room. Each request needs a Date header and an "OpenKeyAuth key-id:signature" Authorization header
 * whose signature is 64 bytes of Base64. Where the key id is itself an Ed25519 public key (32 bytes
 * of Base64), the signature must verify over method, path, body and date joined by a literal
 * backslash-n, as JGOOpenKey signs them; any other key id names a key this stand-in does not hold.
 * Refusals answer a non-2xx status with {"success": false, "message"}.
 */
public final class OpenKeyApi {
    /** One request as it came in, with the status it was answered with. */
    public record Request(String method, String path, String authorization, String date, String body,
                          int status) {
    }

    private static final String SESSIONS = "/partner/v5/hotels/99/sessions/";
    private static final byte[] ED25519_KEY_HEADER = HexFormat.of().parseHex("302a300506032b6570032100");

    private final HttpServer server;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<Long, Long> roomIds = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private OpenKeyApi(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static OpenKeyApi start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        OpenKeyApi api = new OpenKeyApi(server);
        server.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** What JGOOpenKey's API base should be set to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public List<Request> requests() {
        return List.copyOf(requests);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        OpenKeyApi api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("OpenKey API stand-in at " + api.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String date = exchange.getRequestHeaders().getFirst("Date");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

        int status;
        JSONObject answer = new JSONObject();
        try {
            JSONObject data = answer(method, path, auth, date, body);
            status = 200;
            answer.put("success", true);
            answer.put("data", data);
        } catch (Refusal refusal) {
            status = refusal.status;
            answer.put("success", false);
            answer.put("message", refusal.getMessage());
        }
        requests.add(new Request(method, path, auth, date, body, status));
        System.out.println("OpenKey API: " + method + " " + path + " " + body + " -> " + status + " "
                + answer.toJSONString());

        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private JSONObject answer(String method, String path, String auth, String date, String body)
            throws Refusal {
        if (!path.startsWith(SESSIONS)) {
            throw new Refusal(404, "Not found");
        }
        checkAuthorization(method, path, body, auth, date);
        String session = path.substring(SESSIONS.length());
        JSONObject data = new JSONObject();
        if (session.equals("token")) {
            if (!method.equals("POST")) {
                throw new Refusal(405, "Method not allowed");
            }
            long sessionId = positiveNumber(body, "session_id");
            Long roomId = roomIds.get(sessionId);
            if (roomId == null) {
                throw new Refusal(404, "Session " + sessionId + " has no room");
            }
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            data.put("token", token);
            data.put("session_id", sessionId);
            data.put("hotel_room_id", roomId);
        } else if (session.matches("[0-9]{1,18}") && Long.parseLong(session) > 0) {
            if (!method.equals("PUT")) {
                throw new Refusal(405, "Method not allowed");
            }
            long sessionId = Long.parseLong(session);
            long roomId = positiveNumber(body, "hotel_room_id");
            roomIds.put(sessionId, roomId);
            data.put("session_id", sessionId);
            data.put("hotel_room_id", roomId);
        } else {
            throw new Refusal(404, "Not found");
        }
        return data;
    }

    private static void checkAuthorization(String method, String path, String body, String auth,
                                           String date) throws Refusal {
        if (date == null || date.isEmpty()) {
            throw new Refusal(401, "No Date header");
        }
        String prefix = "OpenKeyAuth ";
        int colon = auth == null ? -1 : auth.lastIndexOf(':');
        if (auth == null || !auth.startsWith(prefix) || colon <= prefix.length()) {
            throw new Refusal(401, "No OpenKeyAuth key-id:signature Authorization header");
        }
        byte[] signature;
        byte[] key;
        try {
            signature = Base64.getDecoder().decode(auth.substring(colon + 1));
            key = Base64.getDecoder().decode(auth.substring(prefix.length(), colon));
        } catch (IllegalArgumentException e) {
            signature = new byte[0];
            key = new byte[0];
        }
        if (signature.length != 64) {
            throw new Refusal(401, "The signature is not 64 bytes of Base64");
        }
        if (key.length == 32 && !verifies(key, signature,
                method + "\\n" + path + "\\n" + body + "\\n" + date)) {
            throw new Refusal(401, "The signature does not verify");
        }
    }

    private static boolean verifies(byte[] rawKey, byte[] signature, String signed) {
        try {
            // X.509 SubjectPublicKeyInfo of an Ed25519 key: this 12-byte header, then the raw key
            byte[] encoded = new byte[44];
            System.arraycopy(ED25519_KEY_HEADER, 0, encoded, 0, 12);
            System.arraycopy(rawKey, 0, encoded, 12, 32);
            PublicKey key = KeyFactory.getInstance("Ed25519")
                    .generatePublic(new X509EncodedKeySpec(encoded));
            Signature verifier = Signature.getInstance("Ed25519");
            verifier.initVerify(key);
            verifier.update(signed.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static long positiveNumber(String body, String name) throws Refusal {
        Object parsed;
        try {
            parsed = new JSONParser().parse(body);
        } catch (ParseException e) {
            throw new Refusal(400, "The body is not JSON");
        }
        Object value = parsed instanceof JSONObject ? ((JSONObject) parsed).get(name) : null;
        if (!(value instanceof Long) || (Long) value <= 0) {
            throw new Refusal(422, name + " must be a positive whole number");
        }
        return (Long) value;
    }

    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}

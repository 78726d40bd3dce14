/*
 * A stand-in for the content server the app talks to (the "/v2/..." API that UrlBuilder points at). It serves a
 * content folder: startup.json, scenes/<id>.json and fences.json, plus any other file in it by path (images,
 * audio, video, html). /v2/variables answers from a variable store that starts from variables.json and that
 * /v2/submit updates; /v2/report, /v2/trigger and /v2/mark_content_read are appended to a log; /v2/login checks users.json and
 * /v2/preview hands a logged-in preview console the start scene. Every request is printed and kept. The Keypr token form
 * ("keyprjwt") is answered with a new access_token among its vars.
 */
package com.calreren.stubs.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class ContentServer {

    /** One request as the server received it: method, path, form (and query) fields, headers (lower case). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> fields;
        public final Map<String, String> headers;

        Request(String method, String path, Map<String, String> fields, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.fields = Collections.unmodifiableMap(fields);
            this.headers = Collections.unmodifiableMap(headers);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + fields;
        }
    }

    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Object> variables = new ConcurrentHashMap<>();
    private final Map<String, Integer> nextStatus = new ConcurrentHashMap<>();
    private final Map<String, String> nextError = new ConcurrentHashMap<>();
    private final Set<String> consoleKeys = ConcurrentHashMap.newKeySet();
    private final Map<String, String> responseHeaders = new ConcurrentHashMap<>();
    private volatile boolean startupSuccess = true;
    private Path contentDir;
    private HttpServer server;
    private ExecutorService executor;

    /** Serves contentDir on 127.0.0.1:port (0 = a free port) and returns the bound port. */
    public synchronized int start(Path contentDir, int port) throws IOException {
        this.contentDir = contentDir.toAbsolutePath().normalize();
        Object seed = readJson("variables.json");
        if (seed instanceof Map) {
            for (Object e : ((Map<?, ?>) seed).entrySet()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
                if (entry.getValue() != null) variables.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** Every request handled so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The report events and triggers received so far, one JSON text each, prefixed "report " or "trigger ". */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The next request for path (e.g. "/v2/scene/101") is answered with this status and {success:false}. */
    public void failNext(String path, int status) {
        nextStatus.put(path, status);
    }

    /** Like failNext(path, status), with error as the answer's data.errors[0]. */
    public void failNext(String path, int status, String error) {
        nextError.put(path, error);
        nextStatus.put(path, status);
    }

    /** Changes a value of the variable store, as the server's own data would change. */
    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    /** false: /v2/startup answers {success:false} until set back. */
    public void setStartupSuccess(boolean success) {
        startupSuccess = success;
    }

    /** Every later response carries this header (the server's control headers); a null value removes it. */
    public void setResponseHeader(String name, String value) {
        if (value == null) responseHeaders.remove(name); else responseHeaders.put(name, value);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            responseHeaders.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            String path = exchange.getRequestURI().getPath();
            Map<String, String> fields = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), fields);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            Request request = new Request(exchange.getRequestMethod(), path, fields, headers);
            requests.add(request);
            System.out.println("content-server: " + request);

            Integer forced = nextStatus.remove(path);
            if (forced != null) {
                sendJson(exchange, forced, failure(nextError.remove(path)));
            } else if (path.startsWith("/v2/")) {
                route(exchange, path.substring(4), request);
            } else {
                sendFile(exchange, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, failure(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void route(HttpExchange exchange, String endpoint, Request request) throws IOException {
        Map<String, String> fields = request.fields;
        JSONObject data = new JSONObject();
        switch (endpoint) {
            case "startup": {
                Object startup = readJson("startup.json");
                if (!startupSuccess || startup == null) {
                    sendJson(exchange, 200, failure("startup not available"));
                } else {
                    sendJson(exchange, 200, success(startup));
                }
                return;
            }
            case "fences": {
                Object fences = readJson("fences.json");
                sendJson(exchange, 200, fences != null ? fences : new JSONObject());
                return;
            }
            case "variables": {
                JSONObject values = new JSONObject();
                JSONArray errors = new JSONArray();
                JSONArray asked = requestedVariables(fields);
                if (asked == null) {
                    values.putAll(variables);
                } else {
                    for (Object item : asked) {
                        Object name = item instanceof Map ? ((Map<?, ?>) item).get("name") : item;
                        if (name == null) continue;
                        Object value = variables.get(name.toString());
                        if (value != null) values.put(name.toString(), value); else errors.add(name.toString());
                    }
                }
                data.put("values", values);
                data.put("errors", errors);
                sendJson(exchange, 200, success(data));
                return;
            }
            case "submit": {
                Object submitted = parse(fields.get("fields"));
                // the form id is a field of its own, or (the Keypr token form) one of the submitted fields
                Object formId = isBlank(fields.get("id")) && submitted instanceof Map
                        ? ((Map<?, ?>) submitted).get("id") : fields.get("id");
                if (!(submitted instanceof Map) || formId == null || isBlank(formId.toString())) {
                    sendJson(exchange, 200, failure("form id or fields missing"));
                    return;
                }
                JSONObject vars = new JSONObject();
                boolean login = false;
                for (Object e : ((Map<?, ?>) submitted).entrySet()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
                    String name = String.valueOf(entry.getKey());
                    Object value = entry.getValue() == null ? "" : entry.getValue();
                    login |= "action".equalsIgnoreCase(name) || "login".equalsIgnoreCase(value.toString());
                    variables.put(name, value);
                    vars.put(name, value);
                }
                // the Keypr token form is answered with a new access token for the Keypr SDK
                if ("keyprjwt".equals(formId)) vars.put("access_token", UUID.randomUUID().toString());
                data.put("vars", vars);
                JSONObject answer = success(data);
                String sessionKey = fields.get("session_key");
                answer.put("session_key", login || isBlank(sessionKey) ? UUID.randomUUID().toString() : sessionKey);
                sendJson(exchange, 200, answer);
                return;
            }
            case "report": {
                Object reports = parse(fields.get("reports"));
                if (reports instanceof List) {
                    for (Object event : (List<?>) reports) log.add("report " + JSONValue.toJSONString(event));
                } else {
                    log.add("report " + JSONValue.toJSONString(fields));
                }
                sendJson(exchange, 200, success(null));
                return;
            }
            case "trigger":
            case "mark_content_read":
                log.add(endpoint + " " + JSONValue.toJSONString(fields));
                sendJson(exchange, 200, success(null));
                return;
            case "login": {
                Object users = readJson("users.json");
                String password = users instanceof Map ? (String) ((Map<?, ?>) users).get(fields.get("username")) : null;
                if (password == null || !password.equals(fields.get("password"))) {
                    sendJson(exchange, 200, failure("Invalid Credential"));
                    return;
                }
                String consoleKey = UUID.randomUUID().toString();
                consoleKeys.add(consoleKey);
                data.put("console_session_key", consoleKey);
                data.put("key", UUID.randomUUID().toString());
                sendJson(exchange, 200, success(data));
                return;
            }
            case "preview": {
                if (!consoleKeys.contains(String.valueOf(fields.get("console_session_key")))) {
                    sendJson(exchange, 403, failure("not logged in"));
                    return;
                }
                Object startup = readJson("startup.json");
                Object scene = startup instanceof Map ? readScene(String.valueOf(((Map<?, ?>) startup).get("startSceneId"))) : null;
                sendJson(exchange, scene != null ? 200 : 404, scene != null ? success(scene) : failure("no start scene"));
                return;
            }
            case "ping":
                sendJson(exchange, 200, success(null));
                return;
            default:
                if (endpoint.startsWith("scene/")) {
                    Object scene = readScene(endpoint.substring("scene/".length()));
                    sendJson(exchange, scene != null ? 200 : 404, scene != null ? success(scene) : failure("no such scene"));
                } else {
                    sendJson(exchange, 404, failure("unknown endpoint"));
                }
        }
    }

    /** The first field that holds a JSON array is the list of variables asked for (names or {name: …} maps). */
    private static JSONArray requestedVariables(Map<String, String> fields) {
        for (String value : fields.values()) {
            if (value != null && value.trim().startsWith("[") && parse(value) instanceof JSONArray) {
                return (JSONArray) parse(value);
            }
        }
        return null;
    }

    private Object readScene(String id) {
        return id.matches("[A-Za-z0-9_.-]+") && !id.contains("..") ? readJson("scenes/" + id + ".json") : null;
    }

    private Object readJson(String name) {
        Path file = contentDir.resolve(name);
        try {
            return Files.isRegularFile(file) ? parse(Files.readString(file)) : null;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        Path file = contentDir.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(contentDir) || !Files.isRegularFile(file)) {
            sendJson(exchange, 404, failure("no such file"));
            return;
        }
        String type = Files.probeContentType(file);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        send(exchange, 200, Files.readAllBytes(file));
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, JSONValue.toJSONString(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @SuppressWarnings("unchecked")
    private static JSONObject success(Object data) {
        JSONObject answer = new JSONObject();
        answer.put("success", true);
        if (data != null) answer.put("data", data);
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject failure(String error) {
        JSONObject answer = new JSONObject();
        answer.put("success", false);
        if (error != null) {
            JSONArray errors = new JSONArray();
            errors.add(error);
            JSONObject data = new JSONObject();
            data.put("errors", errors);
            answer.put("data", data);
        }
        return answer;
    }

    private static Object parse(String json) {
        return json == null ? null : JSONValue.parse(json);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void parseForm(String encoded, Map<String, String> into) {
        if (isBlank(encoded)) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** args: [content folder (default stubs/content-server/content)] [port (default 8080)] */
    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs/content-server/content");
        int port = new ContentServer().start(dir, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("content-server: serving " + dir.toAbsolutePath() + " on http://127.0.0.1:" + port);
    }
}

package com.calreren.stubs.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ContentServerTest {
    private final ContentServer server = new ContentServer();
    private int port;

    @Before
    public void setUp() throws IOException {
        port = server.start(Paths.get("content"), 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object[] post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Object[] {status, JSONValue.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8))};
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    @Test
    public void submittedFieldsAnswerLaterVariableRequests() throws IOException {
        JSONObject submit = (JSONObject) post("/v2/submit",
                "id=profile&fields=" + enc("{\"welcome_name\":\"Ada\"}"))[1];
        assertEquals(true, submit.get("success"));
        assertTrue(((String) submit.get("session_key")).length() > 0);

        JSONObject vars = (JSONObject) post("/v2/variables",
                "vars=" + enc("[{\"name\":\"welcome_name\"},{\"name\":\"nope\"}]"))[1];
        JSONObject data = (JSONObject) vars.get("data");
        assertEquals("Ada", ((JSONObject) data.get("values")).get("welcome_name"));
        assertEquals("[\"nope\"]", JSONValue.toJSONString(data.get("errors")));
        assertEquals("profile", server.requests().get(0).fields.get("id"));
    }

    @Test
    public void scenesAreWrappedUnknownScenesAndForcedStatusesFail() throws IOException {
        Object[] scene = post("/v2/scene/101", "");
        assertEquals(200, scene[0]);
        assertEquals("101", ((JSONObject) ((JSONObject) scene[1]).get("data")).get("id"));
        assertEquals(404, post("/v2/scene/999", "")[0]);

        server.failNext("/v2/scene/101", 503);
        assertEquals(503, post("/v2/scene/101", "")[0]);
        assertEquals(200, post("/v2/scene/101", "")[0]);
    }

    @Test
    public void reportsAreLoggedAndPreviewNeedsLogin() throws IOException {
        post("/v2/report", "reports=" + enc("[{\"event\":\"APP_START\"}]"));
        assertEquals("report {\"event\":\"APP_START\"}", server.log().get(0));

        assertEquals(403, post("/v2/preview", "console_session_key=x")[0]);
        JSONObject login = (JSONObject) post("/v2/login", "username=preview&password=preview&no_sessionkey=")[1];
        String key = (String) ((JSONObject) login.get("data")).get("console_session_key");
        Object[] preview = post("/v2/preview", "console_session_key=" + key);
        assertEquals("100", ((JSONObject) ((JSONObject) preview[1]).get("data")).get("id"));
    }
}

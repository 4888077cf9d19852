package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's backend API on this machine (the real server can't be had): answers
 * POST /app/api/v2/sysinfo and POST /app/api/v2/account/login over HTTPS, computing each answer
 * from the request and the data file named by the system property "stub.data" (client key,
 * version info, users). Its certificate is the one the build makes (system property
 * "stub.keystore"), which the test and start JVMs trust. start() points the app at it through
 * the "dralalia.server" setting that app.data.ServerConfig reads.
 */
public final class ApiServer extends Dispatcher {
    public static final String SUCCESS = "20000";
    public static final String UNAUTHORIZED_CLIENT = "40100";
    public static final String LOGIN_FAILED = "40101";
    public static final String NOT_FOUND = "40400";

    private static ApiServer running;

    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;

    private ApiServer(JsonObject data) {
        this.data = data;
    }

    /**
     * Starts the server once per JVM and points the app's hosts at it. A later call (also from
     * another Robolectric sandbox) finds the setting already made and returns the one running.
     */
    public static synchronized ApiServer start() throws Exception {
        if (running == null) {
            JsonObject data;
            try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("stub.data")))) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            }
            running = new ApiServer(data);
            if (System.getProperty("dralalia.server") == null) {
                running.listen();
            }
        }
        return running;
    }

    private void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Loads the JDK's TLS classes now: once Robolectric has put Conscrypt first among the
        // security providers, their first load fails on its EC parameters.
        ssl.createSSLEngine();
        server.useHttps(ssl.getSocketFactory(), false);
        server.setDispatcher(this);
        server.start();
        System.setProperty("dralalia.server", "localhost:" + server.getPort());
    }

    /** The last request answered, so a test can see the headers and body the app sent. */
    public volatile RecordedRequest lastRequest;

    /** The whole data file (client key, version info, users); a test may change it and restore it. */
    public JsonObject data() {
        return data;
    }

    /** The version info the sysinfo answer carries; a test may change its fields. */
    public JsonObject sysInfo() {
        return data.getAsJsonObject("sysinfo");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        lastRequest = request;
        String path = request.getPath() == null ? "" : request.getPath();
        if (!"POST".equals(request.getMethod())) {
            return answer(405, NOT_FOUND, "method not allowed", null);
        }
        if (!clientSigned(request.getHeader("Authorization"))) {
            return answer(401, UNAUTHORIZED_CLIENT, "unauthorized client", null);
        }
        switch (path) {
            case "/app/api/v2/sysinfo":
                return answer(200, SUCCESS, "OK", sysInfo());
            case "/app/api/v2/account/login":
                return login(request.getBody().readUtf8());
            default:
                return answer(404, NOT_FOUND, "not found", null);
        }
    }

    /** Checks "Basic " + Base64(user:id;hmacSha1Hex(id + timestamp);timestamp) with the shared key. */
    private boolean clientSigned(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        try {
            String plain = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
            JsonObject client = data.getAsJsonObject("client");
            String[] parts = plain.split(";");
            if (parts.length != 3) {
                return false;
            }
            String expectedHead = client.get("user").getAsString() + ":" + client.get("id").getAsString();
            return parts[0].equals(expectedHead)
                    && parts[1].equals(hmacSha1Hex(client.get("hmac_key").getAsString(), client.get("id").getAsString() + parts[2]));
        } catch (Exception e) {
            return false;
        }
    }

    private MockResponse login(String body) {
        JsonObject req = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
        String userId = req.has("user_id") ? req.get("user_id").getAsString() : "";
        String password = req.has("password") ? req.get("password").getAsString() : "";
        for (var element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("user_id").getAsString().equals(userId)) {
                if (!user.get("password").getAsString().equals(password)) {
                    break;
                }
                JsonObject res = user.deepCopy();
                res.remove("user_id");
                res.remove("password");
                res.addProperty("user_name", URLEncoder.encode(user.get("user_name").getAsString(), StandardCharsets.UTF_8));
                res.addProperty("access_token", "at." + UUID.randomUUID());
                return answer(200, SUCCESS, "OK", res);
            }
        }
        return answer(200, LOGIN_FAILED, "아이디 또는 비밀번호가 일치하지 않습니다.", null);
    }

    private static MockResponse answer(int status, String code, String message, JsonObject payload) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        if (payload != null) {
            body.add("data", payload);
        }
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(new Gson().toJson(body));
    }

    private static String hmacSha1Hex(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}

package sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the SDK's servers (ad config, float ad list and images, sign upload, update info, Athena
 * upload), which can't be had here: a small HTTP server on this machine's loopback, started by the start
 * command and the tests. start() points the SDK's hosts (system properties gamecore.host, athena.host) at it.
 *
 * It serves each app key from its own folder, stubs/sdkserver/data/APP_KEY/ (read relative to the project
 * root, where Maven runs): config.json (POST gamead/config: ad units, versionList with the update info,
 * configs/htmls for the float ball), float_list.json (POST gamead/float/list: status and the ads, paged by
 * the request's optional "page" and "size", total = all ads), sign_upload.json (POST gamecore/sign/upload)
 * and images/ (GET gamead/float/image/APP_KEY/NAME). "${host}" in a data file stands for this server's url.
 * Requests come in the SDK's sealed form {app_key, iv, data}, AES-256-GCM keyed by the SHA-256 of the app
 * key; replies go out as {iv, data} sealed the same way. A test may make a path fail with an http status
 * (fail) or set the float list's status (floatStatus); reset() undoes both.
 */
public class SdkServer {
    public static final File DATA_DIR = new File("stubs/sdkserver/data");
    private static SdkServer running;

    private final HttpServer server;
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private volatile Integer floatStatus;

    private SdkServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server, or hands back the one already running in this process. */
    public static synchronized SdkServer start() throws IOException {
        if (running != null) {
            return running;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        SdkServer sdkServer = new SdkServer(server);
        server.createContext("/gamecore/sign/upload", sdkServer.sealed("sign_upload.json"));
        server.createContext("/gamead/config", sdkServer.sealed("config.json"));
        server.createContext("/gamead/float/list", sdkServer.sealed("float_list.json"));
        server.createContext("/gamead/float/image/", sdkServer.images());
        server.createContext("/athena/upload", new AthenaUploadHandler());
        server.start();
        System.setProperty("gamecore.host", sdkServer.url());
        System.setProperty("athena.host", sdkServer.url());
        running = sdkServer;
        return sdkServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        synchronized (SdkServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /** From now on the path (e.g. "/gamead/config") answers this http status; 0 serves it again. */
    public void fail(String path, int status) {
        if (status == 0) {
            failures.remove(path);
        } else {
            failures.put(path, status);
        }
    }

    /** Overrides the float list's status (1 enabled); null serves the data file's. */
    public void floatStatus(Integer status) {
        floatStatus = status;
    }

    public void reset() {
        failures.clear();
        received.clear();
        floatStatus = null;
    }

    /** The opened (plain JSON) requests the path has received, failed ones included. */
    public List<String> received(String path) {
        List<String> list = received.get(path);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    private HttpHandler sealed(final String dataFile) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String appKey;
                String plain;
                try {
                    JsonObject body = JsonParser.parseString(new String(readAll(exchange.getRequestBody()),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                    appKey = body.get("app_key").getAsString();
                    plain = new String(cipher(Cipher.DECRYPT_MODE, appKey, decode(body, "iv"))
                            .doFinal(decode(body, "data")), StandardCharsets.UTF_8);
                } catch (RuntimeException | GeneralSecurityException e) {
                    send(exchange, 400, ("{\"msg\":\"bad request: " + e + "\"}").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                File file = new File(new File(DATA_DIR, appKey), dataFile);
                if (appKey.contains("/") || !file.isFile()) {
                    send(exchange, 404, "{\"msg\":\"unknown app key\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                received.putIfAbsent(path, new CopyOnWriteArrayList<String>());
                received.get(path).add(plain);
                Integer failure = failures.get(path);
                if (failure != null) {
                    send(exchange, failure, "{\"msg\":\"failure set by the test\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String reply = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                        .replace("${host}", url());
                if ("float_list.json".equals(dataFile)) {
                    reply = page(reply, JsonParser.parseString(plain).getAsJsonObject());
                }
                try {
                    byte[] iv = new byte[12];
                    new SecureRandom().nextBytes(iv);
                    byte[] data = cipher(Cipher.ENCRYPT_MODE, appKey, iv).doFinal(reply.getBytes(StandardCharsets.UTF_8));
                    JsonObject sealed = new JsonObject();
                    sealed.addProperty("iv", Base64.getEncoder().encodeToString(iv));
                    sealed.addProperty("data", Base64.getEncoder().encodeToString(data));
                    send(exchange, 200, sealed.toString().getBytes(StandardCharsets.UTF_8));
                } catch (GeneralSecurityException e) {
                    send(exchange, 500, ("{\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
                }
            }
        };
    }

    /** The page the request asks for ("page" from 1, "size"; all ads by default), total and status set. */
    private String page(String reply, JsonObject request) {
        JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
        JsonArray all = json.getAsJsonArray("list");
        int page = request.has("page") ? request.get("page").getAsInt() : 1;
        int size = request.has("size") ? request.get("size").getAsInt() : 100;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            list.add(all.get(i));
        }
        json.add("list", list);
        json.addProperty("total", all.size());
        if (floatStatus != null) {
            json.addProperty("status", floatStatus);
        }
        return json.toString();
    }

    private HttpHandler images() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Integer failure = failures.get("/gamead/float/image/");
                String name = path.substring("/gamead/float/image/".length());
                File file = new File(DATA_DIR, name.replaceFirst("/", "/images/"));
                if (failure != null) {
                    send(exchange, failure, new byte[0]);
                } else if (name.contains("..") || !file.isFile()) {
                    send(exchange, 404, new byte[0]);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                }
            }
        };
    }

    private static byte[] decode(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return Base64.getDecoder().decode(value.getAsString());
    }

    private static Cipher cipher(int mode, String appKey, byte[] iv) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (exchange.getResponseHeaders().getFirst("Content-Type") == null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

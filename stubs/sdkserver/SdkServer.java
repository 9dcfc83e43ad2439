package sdkserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Replacement for the SDK's servers (ad config, float ad list and images, sign upload, update info, Athena
 * upload), which can't be had here: a small HTTP server on this machine's loopback, started by the start
 * command and the tests. start() points the SDK's hosts (system properties gamecore.host, athena.host) at it.
 */
public class SdkServer {
    private final HttpServer server;

    private SdkServer(HttpServer server) {
        this.server = server;
    }

    public static SdkServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/athena/upload", new AthenaUploadHandler());
        server.start();
        SdkServer sdkServer = new SdkServer(server);
        System.setProperty("gamecore.host", sdkServer.url());
        System.setProperty("athena.host", sdkServer.url());
        return sdkServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}

package stubs.license;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's licence portal API (licence keys, account licences, email
 * verification, the satisfaction survey), as t3.common.license.client.LicenseServerClient calls
 * it. It always refuses: no key is valid, no account has a licence, and nothing is accepted. Only
 * GET /api/status answers 200, so the connectivity check can tell it is there. Point the program
 * at it with -DlicensePortalApiUrl=http://127.0.0.1:PORT/api. Port 8091 unless a port is given as
 * the first argument (0 picks a free one).
 */
public final class LicenseServer implements AutoCloseable {
    private final HttpServer server;

    public LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "LicenseServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) throws Exception {
        LicenseServer s = new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println("License server replacement (refuses everything) listening on " + s.url());
        Thread.currentThread().join();
    }

    /** The value for -DlicensePortalApiUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.equals("/api/status")) {
            send(exchange, 200, "{\"status\":\"ok\"}");
        } else if (path.startsWith("/api/account/")) {
            send(exchange, 401, "{\"error\":\"not signed in\"}");
        } else {
            send(exchange, 403, "{\"error\":\"refused\"}");
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

package stubs.accessmanager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for an organisation's Access Manager, as t3.auth.AccessManagerClient and
 * AccessManagerApi call it: GET /healthCheck answers 200; the project list refuses every token
 * (401) and the identity realm is not there (404), so nobody signs in through it. Point the
 * program at it with the Access Manager endpoint setting (accessManagerEndpoint), e.g.
 * http://127.0.0.1:PORT. Port 8093 unless a port is given as the first argument (0 picks a free
 * one).
 */
public final class AccessManagerServer implements AutoCloseable {
    private final HttpServer server;

    public AccessManagerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AccessManagerServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) throws Exception {
        AccessManagerServer s = new AccessManagerServer(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println("Access Manager replacement listening on " + s.url());
        Thread.currentThread().join();
    }

    /** The value for the Access Manager endpoint setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/healthCheck")) {
            send(exchange, 200, "{\"status\":\"UP\"}");
        } else if (path.startsWith("/app/")) {
            send(exchange, 401, "{\"error\":\"invalid_token\"}");
        } else {
            send(exchange, 404, "{\"error\":\"not_found\"}");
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

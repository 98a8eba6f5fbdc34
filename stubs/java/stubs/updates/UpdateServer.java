package stubs.updates;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's update server: GET /updates.xml answers an install4j update
 * descriptor that offers no version, and GET /changelog.txt an empty change log. Point the program
 * at it with -DupdateUrl=http://127.0.0.1:PORT/updates.xml and
 * -DchangeLogUrl=http://127.0.0.1:PORT/changelog.txt (both are needed). Port 8094 unless a port is
 * given as the first argument (0 picks a free one).
 */
public final class UpdateServer implements AutoCloseable {
    private final HttpServer server;

    public UpdateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "UpdateServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) throws Exception {
        UpdateServer s = new UpdateServer(args.length > 0 ? Integer.parseInt(args[0]) : 8094);
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println("Update server replacement (no updates) listening on " + s.url());
        Thread.currentThread().join();
    }

    /** Scheme, host and port. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/updates.xml")) {
            send(exchange, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<updateDescriptor/>\n");
        } else if (path.equals("/changelog.txt")) {
            send(exchange, 200, "text/plain", "");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.close();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

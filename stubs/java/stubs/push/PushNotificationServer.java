package stubs.push;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's push-notification service: GET /notifications answers the
 * notifications given when it was started (none by default), as
 * t3.eldanex.gui.messages.push.PushNotificationClient reads them. Point the program at it with
 * -DpushNotificationsApiUrl=http://127.0.0.1:PORT. Port 8096 unless a port is given as the first
 * argument (0 picks a free one); a JSON file with the array of notifications as second argument.
 */
public final class PushNotificationServer implements AutoCloseable {
    private final HttpServer server;
    private final String notificationsJson;

    /**
     * @param notificationsJson the JSON array of notifications to publish
     */
    public PushNotificationServer(int port, String notificationsJson) throws IOException {
        this.notificationsJson = notificationsJson;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "PushNotificationServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) throws Exception {
        PushNotificationServer s = new PushNotificationServer(args.length > 0 ? Integer.parseInt(args[0]) : 8096,
                args.length > 1 ? Files.readString(Path.of(args[1])) : "[]");
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println("Push notification replacement listening on " + s.url());
        Thread.currentThread().join();
    }

    /** The value for -DpushNotificationsApiUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = path.equals("/notifications") ? 200 : 404;
        String json = status == 200 ? "{\"notifications\":" + notificationsJson + "}" : "{\"error\":{\"message\":\"not found\"}}";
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

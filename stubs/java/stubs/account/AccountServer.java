package stubs.account;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's account (sign-in) service, as t3.common.auth.TokenClient calls it:
 * POST /oauth/token and GET /userinfo. It issues no session: every code is refused (400
 * invalid_grant) and every token is unknown (401), so nobody can sign in through it. Point the
 * program at it with -DaccountAuthUrl=http://127.0.0.1:PORT. Port 8092 unless a port is given as
 * the first argument (0 picks a free one).
 */
public final class AccountServer implements AutoCloseable {
    private final HttpServer server;

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AccountServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) throws Exception {
        AccountServer s = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println("Account service replacement (signs nobody in) listening on " + s.url());
        Thread.currentThread().join();
    }

    /** The value for -DaccountAuthUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/oauth/token")) {
            send(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"unknown code\"}");
        } else if (path.equals("/userinfo")) {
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

package stubs.errors;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's error report server, as t3.common.license.ErrorReporter posts to it:
 * POST /error-report with a JSON document is accepted (200) and printed; anything else is refused.
 * Point the program at it with -Deldanex.errorserver.url=http://127.0.0.1:PORT/error-report. Port
 * 8095 unless a port is given as the first argument (0 picks a free one).
 */
public final class ErrorReportServer implements AutoCloseable {
    private final HttpServer server;

    public ErrorReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "ErrorReportServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) throws Exception {
        ErrorReportServer s = new ErrorReportServer(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println("Error report server replacement listening on http://127.0.0.1:"
                + s.server.getAddress().getPort() + "/error-report");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 404;
        if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/error-report")) {
            try {
                System.out.println("Error report received:\n" + JsonParser.parseString(body));
                status = 200;
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

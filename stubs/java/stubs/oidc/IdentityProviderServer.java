package stubs.oidc;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bson.Document;

/**
 * Stand-in for the OpenID Connect identity provider a MongoDB server names for its OIDC sign-in
 * (the issuer). It serves discovery, the device flow (a code the user approves at
 * /device/verify?user_code=...), and the token endpoint for device codes and refresh tokens; the
 * tokens it hands out are random, the ID token an unsigned JWT. Its issuer is
 * http://127.0.0.1:PORT; port 8098 unless a port is given as the first argument (0 picks a free one).
 */
public final class IdentityProviderServer implements AutoCloseable {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    /** Device code to its request: user code, nonce, and whether the user approved it. */
    private final Map<String, Map<String, Object>> deviceCodes = new ConcurrentHashMap<>();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    public IdentityProviderServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "IdentityProviderServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) throws Exception {
        IdentityProviderServer s = new IdentityProviderServer(args.length > 0 ? Integer.parseInt(args[0]) : 8098);
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println("OIDC identity provider replacement, issuer " + s.issuer());
        Thread.currentThread().join();
    }

    public String issuer() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Whether this provider handed out the access token. */
    public boolean issued(String accessToken) {
        return accessTokens.contains(accessToken);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(path.equals("/device/verify") ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (path.equals("/.well-known/openid-configuration")) {
            send(exchange, 200, new Document("issuer", issuer()).append("authorization_endpoint", issuer() + "/authorize")
                    .append("token_endpoint", issuer() + "/token").append("device_authorization_endpoint", issuer() + "/device")
                    .append("scopes_supported", java.util.List.of("openid", "offline_access"))
                    .append("claims_supported", java.util.List.of("sub", "nonce")));
        } else if (path.equals("/device")) {
            String deviceCode = random(24);
            String userCode = random(6).toUpperCase();
            Map<String, Object> request = new HashMap<>(Map.of("userCode", userCode, "approved", false));
            if (form.containsKey("nonce")) {
                request.put("nonce", form.get("nonce"));
            }
            deviceCodes.put(deviceCode, request);
            send(exchange, 200, new Document("device_code", deviceCode).append("user_code", userCode)
                    .append("verification_uri", issuer() + "/device/verify").append("expires_in", 600).append("interval", 1));
        } else if (path.equals("/device/verify")) {
            boolean found = deviceCodes.values().stream().filter(r -> r.get("userCode").equals(form.get("user_code")))
                    .peek(r -> r.put("approved", true)).count() > 0;
            send(exchange, found ? 200 : 404, new Document("signedIn", found));
        } else if (path.equals("/token")) {
            token(exchange, form);
        } else {
            send(exchange, 404, new Document("error", "not_found"));
        }
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grant = form.getOrDefault("grant_type", "");
        if (grant.equals("urn:ietf:params:oauth:grant-type:device_code")) {
            Map<String, Object> request = deviceCodes.get(form.getOrDefault("device_code", ""));
            if (request == null) {
                send(exchange, 400, new Document("error", "invalid_grant").append("error_description", "unknown device code"));
            } else if (!(Boolean) request.get("approved")) {
                send(exchange, 400, new Document("error", "authorization_pending").append("error_description", "waiting for the user"));
            } else {
                deviceCodes.values().remove(request);
                send(exchange, 200, tokens(form.get("client_id"), (String) request.get("nonce")));
            }
        } else if (grant.equals("refresh_token") && refreshTokens.remove(form.getOrDefault("refresh_token", ""))) {
            send(exchange, 200, tokens(form.get("client_id"), null));
        } else {
            send(exchange, 400, new Document("error", "invalid_grant").append("error_description", "grant refused"));
        }
    }

    private Document tokens(String clientId, String nonce) {
        String access = random(32);
        String refresh = random(32);
        accessTokens.add(access);
        refreshTokens.add(refresh);
        Document claims = new Document("iss", issuer()).append("sub", "user").append("aud", clientId)
                .append("exp", System.currentTimeMillis() / 1000 + 3600);
        if (nonce != null) {
            claims.append("nonce", nonce);
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toJson().getBytes(StandardCharsets.UTF_8)) + ".";
        return new Document("access_token", access).append("id_token", idToken).append("refresh_token", refresh)
                .append("expires_in", 3600).append("token_type", "Bearer");
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : (text == null ? "" : text).split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static void send(HttpExchange exchange, int status, Document json) throws IOException {
        byte[] body = json.toJson().getBytes(StandardCharsets.UTF_8);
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

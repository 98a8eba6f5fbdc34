package stubs.ai;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the AI services the AI helper can ask, each at its own API path: Azure OpenAI (POST
 * /openai/deployments/{deployment}/chat/completions, key in the api-key header, the answer whole
 * or streamed as server-sent events when the request asks for a stream), OpenAI (POST
 * /v1/chat/completions, key as a bearer token) and Anthropic Claude (POST /v1/messages, key in the
 * x-api-key header or as a bearer token). It writes no real answers: the reply is a short markdown
 * text naming the service and model asked, with a find query on the collection the prompt names
 * ("Collection name: 'x'") in a code block, or on "collection" when the prompt names none. A
 * request without its key is refused (401). The services are reached over HTTPS only (the clients
 * send their keys to no other), so the stand-in makes itself a certificate for 127.0.0.1 on each
 * start and writes a trust store holding it. Point the program at it in the AI settings (any key,
 * model and deployment): Azure endpoint https://127.0.0.1:PORT, OpenAI base URL
 * https://127.0.0.1:PORT/v1, Claude base URL https://127.0.0.1:PORT; and start it with
 * -Djavax.net.ssl.trustStore=FILE -Djavax.net.ssl.trustStorePassword=changeit, FILE being the
 * trust store printed at start. Port 8097 unless a port is given as the first argument (0 picks a
 * free one).
 */
public final class AiProviderServer implements AutoCloseable {

    private static final Pattern COLLECTION = Pattern.compile("Collection name: '([^']+)'");
    private static final ObjectMapper JSON = new ObjectMapper();

    /** The password of the trust store written at start. */
    public static final String TRUST_STORE_PASSWORD = "changeit";

    private final HttpsServer server;
    private final Path trustStore;

    public AiProviderServer(int port) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X509Certificate certificate = selfSigned(keys);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("standin", keys.getPrivate(), TRUST_STORE_PASSWORD.toCharArray(), new X509Certificate[] {certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, TRUST_STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", certificate);
        trustStore = Files.createTempFile("ai-standin-trust", ".p12");
        trustStore.toFile().deleteOnExit();
        try (OutputStream out = Files.newOutputStream(trustStore)) {
            trusted.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AiProviderServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) throws Exception {
        AiProviderServer s = new AiProviderServer(args.length > 0 ? Integer.parseInt(args[0]) : 8097);
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println("AI services replacement (Azure OpenAI, OpenAI /v1, Claude) listening on " + s.url() + "; trust store " + s.trustStore()
                + " (password " + TRUST_STORE_PASSWORD + ")");
        Thread.currentThread().join();
    }

    /** Scheme, host and port: the endpoint to configure. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A PKCS12 trust store holding the certificate this server shows. */
    public Path trustStore() {
        return trustStore;
    }

    private static X509Certificate selfSigned(KeyPair keys) throws GeneralSecurityException, IOException {
        try {
            X500Name name = new X500Name("CN=127.0.0.1");
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                    new Date(now - 60_000), new Date(now + 7L * 24 * 3600 * 1000), name, keys.getPublic());
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
            return new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        } catch (org.bouncycastle.operator.OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Headers headers = exchange.getRequestHeaders();
        String service;
        String key;
        if (path.matches("/openai/deployments/[^/]+/chat/completions")) {
            service = "Azure OpenAI";
            key = headers.getFirst("api-key");
        } else if (path.equals("/v1/chat/completions")) {
            service = "OpenAI";
            key = bearer(headers);
        } else if (path.equals("/v1/messages")) {
            // Claude's clients send the key in x-api-key or as a bearer token.
            service = "Anthropic Claude";
            key = headers.getFirst("x-api-key") != null ? headers.getFirst("x-api-key") : bearer(headers);
        } else {
            service = null;
            key = null;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || service == null) {
            send(exchange, 404, "{\"error\":{\"code\":\"404\",\"message\":\"Resource not found\"}}");
            return;
        }
        if (key == null || key.isBlank()) {
            send(exchange, 401, "{\"error\":{\"code\":\"401\",\"message\":\"Access denied due to missing api key\"}}");
            return;
        }
        Map request = JSON.readValue(exchange.getRequestBody(), Map.class);
        StringBuilder prompt = new StringBuilder(String.valueOf(request.getOrDefault("system", "")));
        for (Object message : (List) request.getOrDefault("messages", List.of())) {
            Object content = ((Map) message).get("content");
            // Claude's messages may hold a list of content blocks instead of a text.
            for (Object part : content instanceof List ? (List) content : List.of(content)) {
                prompt.append(' ').append(part instanceof Map ? ((Map) part).get("text") : part);
            }
        }
        Matcher m = COLLECTION.matcher(prompt);
        String collection = m.find() ? m.group(1) : "collection";
        String model = path.startsWith("/openai/") ? path.split("/")[3] : String.valueOf(request.get("model"));
        String answer = "### Query on `" + collection + "`\n- **Service:** " + service + "\n- **Model:** " + model
                + "\n\nThe query finds *every* document:\n```js\ndb." + collection + ".find({})\n```";
        long now = System.currentTimeMillis() / 1000;
        if (service.startsWith("Anthropic")) {
            send(exchange, 200, JSON.writeValueAsString(Map.of("id", "msg_standin", "type", "message", "role", "assistant",
                    "model", model, "content", List.of(Map.of("type", "text", "text", answer)),
                    "stop_reason", "end_turn", "usage", Map.of("input_tokens", 0, "output_tokens", 0))));
        } else if (Boolean.TRUE.equals(request.get("stream"))) {
            exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // The answer goes out line by line, each line a chunk's delta.
                for (String piece : answer.split("(?<=\n)")) {
                    Map<String, Object> chunk = Map.of("id", "chatcmpl-standin", "object", "chat.completion.chunk",
                            "created", now, "model", model, "choices", List.of(Map.of("index", 0,
                                    "delta", Map.of("role", "assistant", "content", piece))));
                    out.write(("data: " + JSON.writeValueAsString(chunk) + "\n\n").getBytes(StandardCharsets.UTF_8));
                }
                out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(exchange, 200, JSON.writeValueAsString(Map.of("id", "chatcmpl-standin", "object", "chat.completion",
                    "created", now, "model", model, "choices", List.of(Map.of("index", 0,
                            "message", Map.of("role", "assistant", "content", answer), "finish_reason", "stop")),
                    "usage", Map.of("prompt_tokens", 0, "completion_tokens", 0, "total_tokens", 0))));
        }
    }

    private static String bearer(Headers headers) {
        String auth = headers.getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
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

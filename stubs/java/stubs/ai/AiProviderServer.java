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
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the Azure OpenAI service the AI helper asks: POST
 * /openai/deployments/{deployment}/chat/completions answers a chat completion. It writes no real
 * answers: the reply is a find query on the collection the prompt names ("Collection name: 'x'"),
 * in a code block, or on "collection" when the prompt names none. A request without an api-key
 * header is refused (401). The service is reached over HTTPS only (the client sends its key to no
 * other), so the stand-in makes itself a certificate for 127.0.0.1 on each start and writes a trust
 * store holding it. Point the program at it by setting the Azure OpenAI provider's endpoint to
 * https://127.0.0.1:PORT (any key and deployment) and starting it with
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
        System.out.println("Azure OpenAI replacement listening on " + s.url() + "; trust store " + s.trustStore()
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
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches("/openai/deployments/[^/]+/chat/completions")) {
            send(exchange, 404, "{\"error\":{\"code\":\"404\",\"message\":\"Resource not found\"}}");
            return;
        }
        if (exchange.getRequestHeaders().getFirst("api-key") == null) {
            send(exchange, 401, "{\"error\":{\"code\":\"401\",\"message\":\"Access denied due to missing api key\"}}");
            return;
        }
        Map request = JSON.readValue(exchange.getRequestBody(), Map.class);
        String prompt = "";
        for (Object message : (List) request.getOrDefault("messages", List.of())) {
            prompt += " " + ((Map) message).get("content");
        }
        Matcher m = COLLECTION.matcher(prompt);
        String collection = m.find() ? m.group(1) : "collection";
        String answer = "Here is the query:\n```\ndb." + collection + ".find({})\n```";
        Map<String, Object> reply = Map.of(
                "id", "chatcmpl-standin",
                "object", "chat.completion",
                "created", System.currentTimeMillis() / 1000,
                "model", "stand-in",
                "choices", List.of(Map.of(
                        "index", 0,
                        "message", Map.of("role", "assistant", "content", answer),
                        "finish_reason", "stop")),
                "usage", Map.of("prompt_tokens", 0, "completion_tokens", 0, "total_tokens", 0));
        send(exchange, 200, JSON.writeValueAsString(reply));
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

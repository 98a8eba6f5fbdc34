package t3.utils.connman.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionFailure;

/**
 * A client key and its certificate in two files make one client certificate: the server's TLS
 * handshake receives the certificate (the key store held the key with its chain).
 */
class ClientCertificateTest {

    @TempDir
    Path dir;

    @Test
    void keyAndCertificateInSeparateFilesReachTheHandshake() throws Exception {
        Security.addProvider(new BouncyCastleProvider()); // as the program's start does
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=client-two-files");
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 86_400_000L), new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        Path certFile = pem(dir.resolve("client.crt"), cert);
        Path keyFile = pem(dir.resolve("client.key"), pair.getPrivate());

        // a TLS server that asks for the client's certificate and notes who presented it
        KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        serverKeys.load(null, null);
        serverKeys.setKeyEntry("server", pair.getPrivate(), "pw".toCharArray(), new Certificate[] { cert });
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(serverKeys, "pw".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), new TrustManager[] { new TrustAll() }, null);
        CompletableFuture<String> presented = new CompletableFuture<>();
        try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            server.setNeedClientAuth(true);
            Thread accept = new Thread(() -> {
                while (!server.isClosed()) {
                    try (SSLSocket s = (SSLSocket) server.accept()) {
                        s.startHandshake();
                        presented.complete(((X509Certificate) s.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName());
                    } catch (Exception e) {
                        // the next attempt
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();

            Connection3 c = new Connection3();
            c.setHostAndPort("127.0.0.1", server.getLocalPort());
            c.setSslEnabled(true);
            c.setTlsAllowInvalidHostnames(true);
            c.setClientCertificatePath(certFile.toString());
            c.setClientKeyPath(keyFile.toString());
            CompletableFuture.runAsync(() -> {
                try {
                    ConnectionPool.getInstance().connect(c).close();
                } catch (ConnectionFailure e) {
                    // past the handshake this server speaks no MongoDB
                }
            });
            assertEquals("CN=client-two-files", presented.get(20, TimeUnit.SECONDS));
        }
    }

    @Test
    void tlsConnectKeepsTheConnectTimeout() {
        CompletableFuture<Integer> timeout = new CompletableFuture<>();
        SocketFactory plain = new SocketFactory() {
            @Override
            public Socket createSocket() {
                return new Socket() {
                    @Override
                    public void connect(SocketAddress endpoint, int t) throws IOException {
                        timeout.complete(t);
                        throw new SocketTimeoutException("connect timed out");
                    }
                };
            }

            @Override
            public Socket createSocket(String host, int port) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Socket createSocket(InetAddress host, int port) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
                throw new UnsupportedOperationException();
            }
        };
        DeferredSslSocket socket = new DeferredSslSocket(plain, (SSLSocketFactory) SSLSocketFactory.getDefault(), null);
        assertThrows(SocketTimeoutException.class, () -> socket.connect(new InetSocketAddress("127.0.0.1", 27017), 10_000));
        assertEquals(10_000, timeout.getNow(null));
    }

    private static Path pem(Path file, Object value) throws Exception {
        try (Writer w = Files.newBufferedWriter(file); JcaPEMWriter pem = new JcaPEMWriter(w)) {
            pem.writeObject(value);
        }
        return file;
    }

    private static final class TrustAll implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}

/*
 * Builds TLS trust material from the application's default trust store. createKeyStore turns the
 * stored certificates into PEM text via toPemString, splits it back into single certificates and
 * loads them into an in-memory key store. createTrustManagerFactory wraps that store, and
 * createSslContext builds a TLS context from the resulting factory. createProxyAuthenticator
 * separately gives an HTTP client a basic-auth proxy authenticator when the proxy options carry a
 * user name.
 */
package t3.eldanex.gui.aihelper;

import com.azure.core.http.ProxyOptions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Authenticator;
import okhttp3.Credentials;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;
import t3.utils.tls.truststore.TrustStoreException;
import t3.utils.tls.truststore.TrustStoreHolder;

public class TlsSupport {
    public static TrustManagerFactory createTrustManagerFactory() throws Exception {
        KeyStore keyStore = createKeyStore();

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A non-null key store makes the factory trust only the certificates loaded into it, not
        // the JVM's built-in set.
        trustManagerFactory.init(keyStore);
        return trustManagerFactory;
    }

    public static SSLContext createSslContext(TrustManagerFactory trustManagerFactory) throws Exception {
        SSLContext sslContext  = SSLContext.getInstance("TLS");
        // No key managers means no client certificate is offered; a null random source selects the
        // default one.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

        return sslContext;
    }

    /**
     * Entries of the raw list that are not X509Certificate are dropped before PEM formatting.
     */
    public static String toPemString(List certificates) throws IOException {
        List<X509Certificate> x509Certificates = new ArrayList<>();

        for (Certificate certificate : (List<Certificate>) certificates) {
            if (certificate instanceof X509Certificate) {
                x509Certificates.add((X509Certificate) certificate);
            }
        }

        return KeyPairUtils.printInPemFormat(x509Certificates);
    }

    public static Optional createProxyAuthenticator(ProxyOptions proxyOptions) {
        // The authenticator is only returned when a non-blank user name exists, so the lambda
        // never dereferences a null proxyOptions.
        boolean hasProxyAuthorization = null != proxyOptions && StringUtils.isNotBlank(proxyOptions.getUsername());
        // OkHttp invokes this on a proxy challenge; it answers with a copy of the failed request
        // carrying basic credentials.
        Authenticator proxyAuthenticator = (route, response) -> {

            if (response.request().header("Proxy-Authorization") != null) {
                // Give up, we've already failed to authenticate.
                return null;
            }

            String credentials = Credentials.basic(proxyOptions.getUsername(), proxyOptions.getPassword());
            return response.request().newBuilder()
                    .header("Proxy-Authorization", credentials)
                    .build();
        };

        return hasProxyAuthorization ? Optional.of(proxyAuthenticator) : Optional.empty();
    }

    @NotNull
    public static KeyStore createKeyStore() throws TrustStoreException, IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        String pem = toPemString(TrustStoreHolder.DEFAULT.getCertificates());


        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty store, which is required before entries can
        // be set.
        keyStore.load(null, null);

        CertificateFactory cf = CertificateFactory.getInstance("X.509");


        ByteArrayInputStream bais = new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8));
        int i = 0;
        // The lookahead split keeps each BEGIN marker at the start of its piece, so two
        // certificates A and B yield "-----BEGIN...A...END-----" and "-----BEGIN...B...", and any
        // text before the first marker becomes a blank piece.
        for (String cert : pem.split("(?=-----BEGIN CERTIFICATE-----)")) {
            if (cert.trim().isEmpty()) continue;

            ByteArrayInputStream certStream = new ByteArrayInputStream(cert.getBytes(StandardCharsets.UTF_8));
            try {
                X509Certificate c = (X509Certificate) cf.generateCertificate(certStream);
                // The counter only advances once a block parses, so a skipped block does not use
                // up an alias number.
                keyStore.setCertificateEntry("cert-" + i++, c);
            } catch (Exception e) {
                // Skip invalid certs
                Logger.error("Skipping invalid certificate: " + e.getMessage());
            }
        }

        return keyStore;
    }
}

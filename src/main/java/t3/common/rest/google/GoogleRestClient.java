/*
 * Implements RestClient with the Google HTTP client. Each verb method asks createRequestFactory
 * for a factory, builds an HttpRequest for the URI and wraps it in a GoogleRestRequest; nothing
 * goes on the wire until execute. createRequestFactory builds a new NetHttpTransport each time. It
 * uses a ProxyConnectionFactory, which reads this client's username and credentials per
 * connection, and it trusts certificates taken from the system trust store. FactoryRestClient
 * overrides createRequestFactory to supply its own factory.
 */
package t3.common.rest.google;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;
import t3.common.net.config.ConnectionConfig;
import t3.common.rest.RestClient;
import t3.common.rest.RestRequest;
import t3.utils.security.secret.SecretHolder;
import t3.utils.tls.truststore.TrustStoreException;
import t3.utils.tls.truststore.TrustStoreHolder;

public class GoogleRestClient implements RestClient {

    private final Proxy proxy;
    /**
     * Package-visible so that ProxyConnectionFactory can read them when it opens a connection.
     */
    final String username;
    final SecretHolder credentials;

    /**
     * Proxy, user name and password are read from the config once, here, so later changes to the
     * config do not reach this client.
     */
    public static GoogleRestClient createFromConfig(ConnectionConfig config) {
        return create(config.getProxy(), config.getUsername(), config.getPassword());
    }

    public static GoogleRestClient create(Proxy proxy, String username, SecretHolder credentials) {
        return new GoogleRestClient(proxy, username, credentials);
    }

    GoogleRestClient(Proxy proxy, String username, SecretHolder credentials) {
        this.proxy = proxy;
        this.username = username;
        this.credentials = credentials;
    }

    public static RestClient createFromFactory(HttpRequestFactory factory) {
        return wrapFactory(factory);
    }

    /**
     * Proxy and credentials come from the shared ConnectionConfig at wrap time, while the requests
     * themselves come from the given factory.
     */
    private static RestClient wrapFactory(HttpRequestFactory factory) {
        ConnectionConfig config = ConnectionConfig.getInstance();
        return new FactoryRestClient(config.getProxy(), config.getUsername(), config.getPassword(), factory);
    }

    @Override
    public RestRequest get(URI uri) throws IOException {
        HttpRequest request = createRequestFactory().buildGetRequest(new GenericUrl(uri));
        return new GoogleRestRequest(request);
    }

    @Override
    public RestRequest post(URI uri) throws IOException {
        // Null content means the POST is sent with no body.
        HttpRequest request = createRequestFactory().buildPostRequest(new GenericUrl(uri), null);
        return new GoogleRestRequest(request);
    }

    @Override
    public RestRequest postForm(URI uri, Map params) throws IOException {
        // UrlEncodedContent sends the map as an application/x-www-form-urlencoded body.
        HttpRequest request = createRequestFactory().buildPostRequest(new GenericUrl(uri), new UrlEncodedContent(params));
        return new GoogleRestRequest(request);
    }

    @Override
    public RestRequest postJson(URI uri, String json) throws IOException {
        // The JSON text is sent as UTF-8 bytes labelled application/json; a null string throws
        // here.
        HttpRequest request = createRequestFactory().buildPostRequest(new GenericUrl(uri), new ByteArrayContent("application/json", json.getBytes(StandardCharsets.UTF_8)));
        return new GoogleRestRequest(request);
    }

    @Override
    public RestRequest delete(URI uri) throws IOException {
        HttpRequest request = createRequestFactory().buildDeleteRequest(new GenericUrl(uri));
        return new GoogleRestRequest(request);
    }

    @Override
    public RestRequest putJson(URI uri, String json) throws IOException {
        HttpRequest request = createRequestFactory().buildPutRequest(new GenericUrl(uri), new ByteArrayContent("application/json", json.getBytes(StandardCharsets.UTF_8)));
        return new GoogleRestRequest(request);
    }

    @Override
    public RestRequest patchJson(URI uri, String json) throws IOException {
        // Sent as a POST carrying X-HTTP-Method-Override: PATCH, so the server must honour that
        // header for this to act as a PATCH.
        HttpRequest request = createRequestFactory().buildPostRequest(new GenericUrl(uri), new ByteArrayContent("application/json", json.getBytes(StandardCharsets.UTF_8)));
        return (new GoogleRestRequest(request)).header("X-HTTP-Method-Override", "PATCH");
    }

    /**
     * A new transport, connection factory and trust setup are built on every call, so no
     * connection factory is shared between requests. It is public and overridable so that
     * FactoryRestClient can replace it.
     */
    public HttpRequestFactory createRequestFactory() {
        NetHttpTransport.Builder builder = new NetHttpTransport.Builder();
        builder.setConnectionFactory(new ProxyConnectionFactory(this, proxy));
        // Trust must be set on the builder before build(), because the transport takes its
        // settings when it is built.
        this.configureTrust(builder);
        HttpTransport ht = builder.build();
        return ht.createRequestFactory();
    }

    private void configureTrust(NetHttpTransport.Builder builder) {
        try {
            // The system certificates are written out as PEM text and loaded back through the
            // builder, so the transport trusts those certificates.
            String pemCerts = this.toPem(TrustStoreHolder.SYSTEM.getCertificates());
            builder.trustCertificatesFromStream((new ByteArrayInputStream(pemCerts.getBytes(StandardCharsets.UTF_8))));
        } catch (TrustStoreException e) {
            Logger.error(e, "Cannot load system trust store");
        } catch (IOException | GeneralSecurityException e) {
            Logger.error(e);
        }
    }

    /**
     * Only X.509 certificates can be written as PEM; any other certificate type is skipped with a
     * warning.
     */
    private String toPem(List certificates) throws IOException {
        List certs = new ArrayList();
        Iterator iterator = certificates.iterator();

        while(iterator.hasNext()) {
            Certificate cert = (Certificate)iterator.next();
            if (cert instanceof X509Certificate) {
                certs.add((X509Certificate)cert);
            } else {
                Logger.warn("Not a X.509 certificate: " + cert);
            }
        }

        return KeyPairUtils.printInPemFormat(certs);
    }
}

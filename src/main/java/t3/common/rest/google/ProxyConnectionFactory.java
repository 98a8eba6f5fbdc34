/*
 * Opens each HttpURLConnection through the given proxy by way of DefaultConnectionFactory. When
 * the client has a non-blank username and a credentials holder, it attaches a
 * CredentialAuthenticator to that connection.
 */
package t3.common.rest.google;

import com.google.api.client.http.javanet.DefaultConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

import t3.common.rest.auth.CredentialAuthenticator;

class ProxyConnectionFactory extends DefaultConnectionFactory {

    final GoogleRestClient client;

    ProxyConnectionFactory(GoogleRestClient client, Proxy proxy) {
        super(proxy);
        this.client = client;
    }

    @Override
    public HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection c = super.openConnection(url);
        // With a blank username or null credentials, the connection keeps its default
        // authenticator.
        if (StringUtils.isNotBlank(client.username) && client.credentials != null) {
            c.setAuthenticator(new CredentialAuthenticator(client.username, client.credentials));
        }
        return c;
    }
}

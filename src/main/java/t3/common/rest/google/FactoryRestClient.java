/*
 * A GoogleRestClient that returns one caller-supplied HttpRequestFactory on every call, so the
 * proxy, credential and trust setup in the parent's createRequestFactory is not applied.
 */
package t3.common.rest.google;

import com.google.api.client.http.HttpRequestFactory;

import java.net.Proxy;

import t3.utils.security.secret.SecretHolder;

class FactoryRestClient extends GoogleRestClient {

    final HttpRequestFactory requestFactory;

    FactoryRestClient(Proxy proxy, String username, SecretHolder credentials, HttpRequestFactory requestFactory) {
        super(proxy, username, credentials);
        this.requestFactory = requestFactory;
    }

    @Override
    public HttpRequestFactory createRequestFactory() {
        return requestFactory;
    }
}

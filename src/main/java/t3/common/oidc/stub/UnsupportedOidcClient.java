/*
 * A RestClient whose every request method throws an IOException instead of building a request. Any
 * code given this client therefore fails at its first HTTP call, with a checked exception it
 * already has to handle.
 */
package t3.common.oidc.stub;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import t3.common.rest.RestClient;
import t3.common.rest.RestRequest;

public class UnsupportedOidcClient implements RestClient {
    @Override
    public RestRequest get(URI uri) throws IOException {
        // All seven methods throw this same message, so a caller cannot tell the HTTP verb from
        // the exception alone.
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public RestRequest post(URI uri) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public RestRequest postForm(URI uri, Map form) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public RestRequest postJson(URI uri, String json) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public RestRequest delete(URI uri) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public RestRequest putJson(URI uri, String json) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public RestRequest patchJson(URI uri, String json) throws IOException {
        throw new IOException("Request intentionally not supported");
    }
}

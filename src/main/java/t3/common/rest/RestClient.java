package t3.common.rest;

import com.google.api.client.http.HttpRequestFactory;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import t3.common.net.config.ConnectionConfig;
import t3.common.rest.google.GoogleRestClient;
import t3.common.oidc.stub.UnsupportedOidcClient;
import t3.utils.platform.Platform;

/**
 * Representation of an HTTP client.
 */
public interface RestClient {

    /**
     * Uses the shared connection settings, so every client made here picks up the same proxy and
     * credentials.
     */
    static RestClient createDefault() {
        return create(ConnectionConfig.getInstance());
    }

    static RestClient create(ConnectionConfig config) {
        // When networking is disabled no real transport is built; callers get a client of another
        // type instead of one that opens connections.
        if (Platform.isNetworkDisabled()) {
            return new UnsupportedOidcClient();
        }
        return GoogleRestClient.createFromConfig(config);
    }

    /**
     * The factory supplies transport and trust, but proxy credentials are still read from the
     * shared connection settings.
     */
    static RestClient createFromFactory(HttpRequestFactory factory) {
        return GoogleRestClient.createFromFactory(factory);
    }

    /**
     * Create a new {@code GET} request.
     *
     * @param uri Target URL.
     * @return Rest Request.
     */
    RestRequest get(URI uri) throws IOException;

    /**
     * Create a new {@code POST} request.
     *
     * @param uri Target URL.
     * @return Rest Request.
     */
    RestRequest post(URI uri) throws IOException;

    /**
     * Create a new {@code POST} request with form data.
     *
     * @param uri           Target URL.
     * @param formUrlParams Form data.
     * @return Rest Request.
     */
    RestRequest postForm(URI uri, Map formUrlParams) throws IOException;

    /**
     * Serializes the element with toString and sends it as a JSON string body; only the string
     * form reaches the transport.
     */
    default RestRequest postJsonElement(URI uri, JsonElement jsonElement) throws IOException {
        return postJson(uri, jsonElement.toString());
    }

    /**
     * Create a new {@code POST} request with a JSON body.
     *
     * @param uri  Target URL.
     * @param json JSON body.
     * @return Rest Request.
     */
    RestRequest postJson(URI uri, String json) throws IOException;

    /**
     * Create a new {@code DELETE} request.
     *
     * @param uri Target URL.
     * @return Rest Request.
     */
    RestRequest delete(URI uri) throws IOException;

    /**
     * Same conversion as postJsonElement, delegating to putJson.
     */
    default RestRequest putJsonElement(URI uri, JsonElement jsonElement) throws IOException {
        return putJson(uri, jsonElement.toString());
    }

    /**
     * Create a new {@code PUT} request with a JSON body.
     *
     * @param uri  Target URL.
     * @param json JSON body.
     * @return Rest Request.
     */
    RestRequest putJson(URI uri, String json) throws IOException;

    /**
     * Same conversion as postJsonElement, delegating to patchJson.
     */
    default RestRequest patchJsonElement(URI uri, JsonElement jsonElement) throws IOException {
        return patchJson(uri, jsonElement.toString());
    }

    /**
     * Create a new {@code PATCH} request with a JSON body.
     *
     * @param uri  Target URL.
     * @param json JSON body.
     * @return Rest Request.
     */
    RestRequest patchJson(URI uri, String json) throws IOException;
}

package t3.common.rest;

import java.io.IOException;

/**
 * Representation of an HTTP request.
 */
public interface RestRequest {

    /** Add bearer token to request. */
    RestRequest bearerToken(String token);

    /** Add header to request. */
    RestRequest header(String key, String value);

    /** @param timeout connect timeout. */
    RestRequest timeout(int timeout);

    /** Execute request and returns result synchronously. */
    RestResponse execute() throws IOException;
}

/*
 * Wraps a single HttpRequest. The constructor stamps the User-Agent, and the builder methods
 * change headers or the timeout and return this for chaining. execute sends the request and copies
 * the status, headers and body text into a RestResponse.
 */
package t3.common.rest.google;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import t3.common.rest.RestRequest;
import t3.common.rest.RestResponse;
import t3.common.rest.UserAgentFactory;

class GoogleRestRequest implements RestRequest {

    private final HttpRequest request;

    GoogleRestRequest(HttpRequest request) {
        this.request = request;
        this.request.getHeaders().setUserAgent(UserAgentFactory.userAgent());
    }

    @Override
    public RestRequest bearerToken(String token) {
        HttpHeaders headers = request.getHeaders();
        // The list is null while no Authorization header exists. Copying it and appending adds a
        // value rather than replacing one, so two calls give two Bearer values.
        List oldValues = headers.getAuthorizationAsList();
        if (oldValues == null) {
            oldValues = new ArrayList();
        }
        List newValues = new ArrayList(oldValues);
        newValues.add("Bearer " + token);
        headers.setAuthorization(newValues);
        return this;
    }

    @Override
    public RestRequest header(String key, String value) {
        // Replaces any earlier value for this key.
        request.getHeaders().set(key, value);
        return this;
    }

    @Override
    public RestRequest timeout(int timeout) {
        // The Google client takes the connect timeout in milliseconds.
        request.setConnectTimeout(timeout);
        return this;
    }

    @Override
    public RestResponse execute() throws IOException {
        // Turned off so that 4xx and 5xx replies come back as a RestResponse with their status
        // code instead of throwing.
        request.setThrowExceptionOnExecuteError(false);
        HttpResponse response = request.execute();
        Map headers = new HashMap();
        Iterator it = response.getHeaders().keySet().iterator();

        while(it.hasNext()) {
            String key = (String)it.next();
            headers.put(key, response.getHeaders().getHeaderStringValues(key));
        }

        // A JSON reply that declares no charset is forced to UTF-8, so that parseAsString decodes
        // it as UTF-8 rather than with the library's fallback charset.
        if (response.getMediaType() != null && "application/json".equals(response.getMediaType().getType() + "/" + response.getMediaType().getSubType()) && response.getMediaType().getCharsetParameter() == null) {
            response.getMediaType().setCharsetParameter(StandardCharsets.UTF_8);
        }

        return new RestResponse(response.getStatusCode(), response.getStatusMessage(), headers, response.parseAsString());
    }
}

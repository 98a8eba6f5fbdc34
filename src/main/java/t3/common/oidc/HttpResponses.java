/*
 * Writes complete HTTP replies on a Jetty response: a redirect, a server error, or a 200 page.
 * Each reply is one UTF-8 HTML body with no-cache headers. Every method encodes the body first so
 * Content-Length can be taken from the buffer. It then writes once with last set to true, which
 * ends the response and completes the callback when the write finishes.
 */
package t3.common.oidc;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.ContentType;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

public class HttpResponses {

    public static void writeRedirect(Response response, Callback callback, String url) {
        // The body repeats the target as a link for clients that do not follow the Location
        // header.
        String html = "<html><body>Redirecting to <a href=\"" + url + "\">" + url + "</a></body></html>";
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(html);
        // 308 asks the client to repeat the same request method at the new location.
        response.setStatus(HttpStatus.PERMANENT_REDIRECT_308);
        HttpFields.Mutable headers = response.getHeaders();
        headers.put("Location", url);
        headers.put(HttpHeader.CONTENT_TYPE, ContentType.TEXT_HTML.getMimeType());
        // Counts bytes, not characters: remaining() of the encoded buffer, so for example "é" adds
        // 2 to the length.
        headers.put(HttpHeader.CONTENT_LENGTH, String.valueOf(buffer.remaining()));
        headers.put(HttpHeader.CONTENT_ENCODING, StandardCharsets.UTF_8.name());
        headers.put(HttpHeader.CACHE_CONTROL, "no-cache");
        // last set to true ends the response with this buffer; the callback reports the write's
        // success or failure.
        response.write(true, buffer, callback);
    }

    public static void writeError(Response response, Callback callback, String message) {
        // The message itself becomes the whole body, typed as HTML, under a 500 status.
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(message);
        HttpFields.Mutable headers = response.getHeaders();
        response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR_500);
        headers.put(HttpHeader.CONTENT_TYPE, ContentType.TEXT_HTML.getMimeType());
        headers.put(HttpHeader.CONTENT_LENGTH, String.valueOf(buffer.remaining()));
        headers.put(HttpHeader.CONTENT_ENCODING, StandardCharsets.UTF_8.name());
        headers.put(HttpHeader.CACHE_CONTROL, "no-cache");
        response.write(true, buffer, callback);
    }

    public static void writeOk(Response response, Callback callback, String body) {
        // The body is sent exactly as given, after encoding it to UTF-8.
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(body);
        HttpFields.Mutable headers = response.getHeaders();
        response.setStatus(HttpStatus.OK_200);
        headers.put(HttpHeader.CONTENT_TYPE, ContentType.TEXT_HTML.getMimeType());
        headers.put(HttpHeader.CONTENT_ENCODING, StandardCharsets.UTF_8.name());
        headers.put(HttpHeader.CONTENT_LENGTH, String.valueOf(buffer.remaining()));
        headers.put(HttpHeader.CACHE_CONTROL, "no-cache");
        response.write(true, buffer, callback);
    }
}

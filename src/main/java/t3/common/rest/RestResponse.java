/*
 * Holds one HTTP result: status code, status message, headers and body text. The constructor
 * merges and lowercases header names, and getHeaderValues lowercases its argument too, so lookups
 * ignore case. The body is kept as a string and is parsed into Gson JSON only when one of the JSON
 * getters is called.
 */
package t3.common.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * Immutable response with a guarantee that all headers are lowercase.
 */
public class RestResponse {

    private final int statusCode;
    private final String statusMessage;
    private final Map headers;
    private final String body;

    public RestResponse(int statusCode, String statusMessage, Map headers, String body) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        // The caller's map is not kept; a fresh map of lowercase keys is built, so a null map
        // fails here with a NullPointerException.
        this.headers = normalizeHeaders(headers);
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public List getHeaderValues(String name) {
        // An unknown header gives an empty list rather than null.
        return (List)headers.getOrDefault(normalizeKey(name), Collections.emptyList());
    }

    public String getBody() {
        return body;
    }

    public JsonObject getBodyAsJsonObject() {
        // A null, empty or whitespace-only body gives an empty JsonObject. A body that is valid
        // JSON but not an object makes Gson's getAsJsonObject throw.
        if (StringUtils.isBlank(body)) {
            return new JsonObject();
        } else {
            return new JsonParser().parse(body).getAsJsonObject();
        }
    }

    public JsonArray getBodyAsJsonArray() {
        if (StringUtils.isBlank(body)) {
            return new JsonArray();
        } else {
            return new JsonParser().parse(body).getAsJsonArray();
        }
    }

    // ***** utils *****

    private static Map normalizeHeaders(Map headers) {
        // Names that differ only in case are merged. For example, "Set-Cookie" with [a] and
        // "set-cookie" with [b] become "set-cookie" with [a, b], in map iteration order.
        Map normalized = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>)headers.entrySet()) {
            List values = (List) normalized.computeIfAbsent(normalizeKey((String) entry.getKey()), (Function<String, List>) (k) -> {
                return new ArrayList();
            });
            values.addAll((Collection) entry.getValue());
        }
        return normalized;
    }

    private static String normalizeKey(String key) {
        // A fixed locale makes the lowercasing the same on every machine, whatever the default
        // locale is.
        return key.toLowerCase(Locale.ENGLISH);
    }
}

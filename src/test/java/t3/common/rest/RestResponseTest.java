package t3.common.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Answers of the account/sharing REST calls: headers by any casing, bodies as JSON.
 */
class RestResponseTest {

    @Test
    void headersMatchAnyCasingAndBodyReadsAsJson() {
        Map<String, List<String>> headers = new LinkedHashMap<>();
        headers.put("Set-Cookie", List.of("a=1"));
        headers.put("set-cookie", List.of("b=2"));
        headers.put("Content-Type", List.of("application/json"));
        RestResponse response = new RestResponse(200, "OK", headers, "{\"token\":\"t\",\"n\":2}");

        assertEquals(List.of("a=1", "b=2"), response.getHeaderValues("SET-COOKIE"));
        assertEquals(List.of("application/json"), response.getHeaderValues("content-type"));
        assertEquals(List.of(), response.getHeaderValues("X-Missing"));
        assertEquals("t", response.getBodyAsJsonObject().get("token").getAsString());
    }

    @Test
    void blankBodiesAreEmptyAndWrongShapesFail() {
        RestResponse empty = new RestResponse(204, "No Content", Map.of(), "  ");
        assertEquals(0, empty.getBodyAsJsonObject().size());
        assertTrue(empty.getBodyAsJsonArray().isEmpty());

        RestResponse array = new RestResponse(200, "OK", Map.of(), "[1,2]");
        assertEquals(2, array.getBodyAsJsonArray().size());
        assertThrows(IllegalStateException.class, array::getBodyAsJsonObject);
    }
}

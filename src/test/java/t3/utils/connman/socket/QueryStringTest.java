package t3.utils.connman.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Connection string options are read segment by segment from the query part of the URL.
 */
class QueryStringTest {

    private static List<String> segments(String url) {
        List<String> result = new ArrayList<>();
        new QueryString(url).parameters().forEach(result::add);
        return result;
    }

    @Test
    void splitsOptionsOnAmpersandAndSemicolon() {
        assertEquals(List.of("tls=true", "authSource=admin", "appName=a&b"),
                segments("mongodb://h:27017/db?tls=true&authSource=admin;appName=a&amp;b"));
        assertEquals(List.of("ssl=true"), segments("mongodb://h/?ssl=true&"));
        assertEquals(List.of(), segments("mongodb://h:27017/db"));
    }

    @Test
    void parametersCanBeWalkedAgain() {
        Iterable<String> params = new QueryString("mongodb://h/?a=1&b=2").parameters();
        List<String> first = new ArrayList<>();
        params.forEach(first::add);
        List<String> second = new ArrayList<>();
        params.forEach(second::add);
        assertEquals(first, second);
    }
}

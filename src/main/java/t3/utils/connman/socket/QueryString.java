/*
 * Keeps the text after the first '?' of a URL, or an empty string if there is none. For example,
 * "a?x=1?y" keeps "x=1?y".
 */
package t3.utils.connman.socket;

public class QueryString {

    final String query;

    public QueryString(String url) {
        int p = url.indexOf("?");
        if (p >= 0) {
            query = url.substring(p + 1);
        } else {
            query = "";
        }
    }

    public Iterable<String> parameters() {
        return new QueryIterable(this);
    }
}

/*
 * Iterable over a QueryString's parameter segments. Each iterator call starts a fresh
 * QuerySegmentIterator at position zero.
 */
package t3.utils.connman.socket;

import java.util.Iterator;

class QueryIterable implements Iterable<String> {

    final QueryString query;

    QueryIterable(QueryString query) {
        this.query = query;
    }

    @Override
    public Iterator<String> iterator() {
        return new QuerySegmentIterator(this);
    }
}

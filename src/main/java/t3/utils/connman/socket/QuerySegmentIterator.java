package t3.utils.connman.socket;

import java.util.Iterator;

/**
 * Splits the query into segments at '&' or ';', turning the "&amp;" entity into a literal '&'
 * inside a segment.
 */
class QuerySegmentIterator implements Iterator<String> {

    final QueryIterable outer;
    int position;

    QuerySegmentIterator(QueryIterable outer) {
        this.outer = outer;
        position = 0;
    }

    @Override
    public boolean hasNext() {
        // An empty query gives no segments; a trailing separator ends iteration without an empty
        // last segment.
        return position < outer.query.query.length();
    }

    public String nextSegment() {
        StringBuilder sb = new StringBuilder();
        while (position < outer.query.query.length()) {
            // The entity is checked before the bare '&', otherwise "a&amp;b" would be split at its
            // '&' instead of giving "a&b".
            if (outer.query.query.substring(position).startsWith("&amp;")) {
                sb.append('&');
                position += "&amp;".length();
            } else if (outer.query.query.charAt(position) == '&'
                    || outer.query.query.charAt(position) == ';') {
                // The separator is consumed but not added, e.g. "a=1;b=2" gives "a=1" then "b=2".
                position += 1;
                break;
            } else {
                sb.append(outer.query.query.charAt(position));
                position += 1;
            }
        }
        return sb.toString();
    }

    @Override
    public void remove() {
    }

    @Override
    public String next() {
        // Past the end this returns an empty string rather than throwing NoSuchElementException.
        return nextSegment();
    }
}

package t3.utils.query;

import org.bson.Document;

/**
 * A tab that runs a find query: its query text and its options (projection, sort, skip, limit),
 * so another tool (schema analysis, saving the query) can work on the same documents.
 */
public interface QueryTab {

    /** The filter as typed, or an empty text for the whole collection. */
    String getQueryText();

    /** The options besides the filter; an empty document when none is set. */
    Document getQueryOptions();
}

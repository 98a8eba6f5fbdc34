package app.utils.docsview;

import java.util.List;

/**
 * A view holding the results of a query, which the tab can export.
 */
public interface DocsResult {

    /** The documents shown, or null when the view holds none. */
    List getResults();
}

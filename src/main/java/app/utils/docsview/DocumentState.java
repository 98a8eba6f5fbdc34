package app.utils.docsview;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * What a tree of documents remembers between refreshes: the order it shows keys in, and for each
 * document (by node id) the paths that were expanded.
 */
public class DocumentState {

    public SortMode currentKeyOrder;
    public final Map<Object, LinkedHashSet<String>> expandedPaths = new LinkedHashMap<>();

    /** The order the tree lists keys in; null follows the global setting. */
    public void setKeyOrder(SortMode keyOrder) {
        this.currentKeyOrder = keyOrder;
    }
}

package t3.eldanex.gui.index.options;

import t3.eldanex.gui.index.tree.IndexNode;

/**
 * What the index manager allows on an index.
 */
public final class IndexRules {

    private IndexRules() {
    }

    /** The _id index cannot be dropped, edited, hidden or copied. */
    public static boolean isIdIndex(IndexNode index) {
        return index != null && "_id_".equals(index.getName());
    }
}

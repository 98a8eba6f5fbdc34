package app.utils.docsview.tableview;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.utils.docsview.SortMode;

/**
 * Orders the columns of a table view by their keys (dotted paths): alphabetically, as the
 * documents have them (every key equal, so a stable sort keeps the order), or in the custom order
 * the user left by dragging columns.
 */
final class SortComparators {

    private SortComparators() {
    }

    static Comparator<String> forMode(SortMode mode) {
        if (mode == SortMode.Alphabetical) {
            return String.CASE_INSENSITIVE_ORDER;
        }
        return (left, right) -> 0;
    }

    /**
     * Keys with a stored position come first, in that order; the others follow, ordered as the
     * fallback mode orders them, Natural keeping their order in allKeys.
     */
    static Comparator<String> forOrder(Map order, List allKeys, SortMode fallback) {
        Comparator<String> rest = fallback == SortMode.Alphabetical ? String.CASE_INSENSITIVE_ORDER
                : Comparator.comparingInt(allKeys::indexOf);
        return (left, right) -> {
            Integer a = (Integer) order.get(left);
            Integer b = (Integer) order.get(right);
            if (a != null && b != null) {
                return Integer.compare(a, b);
            }
            if (a != null || b != null) {
                return a != null ? -1 : 1;
            }
            return rest.compare(left, right);
        };
    }
}

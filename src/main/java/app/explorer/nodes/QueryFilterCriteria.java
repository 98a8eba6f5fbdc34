package app.explorer.nodes;

import t3.utils.gui.ResultAdapter;

/**
 * Filter criteria taking its lower-cased filter text from the query search bar, like
 * TextFilterCriteria does from a text field.
 */
class QueryFilterCriteria implements FilterCriteria {
    final ResultAdapter querySource;
    final FilteredTreeModel owner;

    QueryFilterCriteria(FilteredTreeModel owner, ResultAdapter querySource) {
        this.owner = owner;
        this.querySource = querySource;
    }

    @Override
    public boolean isActive() {
        return !getFilterText().isEmpty();
    }

    @Override
    public String getFilterText() {
        return querySource.findText().map(String::toLowerCase).orElse("");
    }
}

/*
 * Filter criteria that read the text field on each call, so edits take effect without building a
 * new criteria object.
 */
package app.explorer.nodes;

import t3.utils.gui.TraverseTextBase;

/**
 * Filter criteria taking its lower-cased filter text from a text field.
 */
class TextFilterCriteria implements FilterCriteria {

    final TraverseTextBase textSource;
    final FilteredTreeModel owner;

    TextFilterCriteria(FilteredTreeModel owner, final TraverseTextBase textSource) {
        this.owner = owner;
        this.textSource = textSource;
    }

    @Override
    public boolean isActive() {
        // Active whenever the field holds any text; a missing value counts as empty.
        return !getFilterText().isEmpty();
    }

    @Override
    public String getFilterText() {
        return textSource.findText().map(String::toLowerCase).orElse("");
    }

}

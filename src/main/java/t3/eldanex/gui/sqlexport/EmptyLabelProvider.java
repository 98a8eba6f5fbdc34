package t3.eldanex.gui.sqlexport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider that shows no text.
 */
class EmptyLabelProvider extends ColumnLabelProvider {

    /** The owner. */
    final TableViewerPanel owner;

    EmptyLabelProvider(TableViewerPanel owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public String getText(Object element) {
        // Rows in this column always show blank text.
        return "";
    }
}

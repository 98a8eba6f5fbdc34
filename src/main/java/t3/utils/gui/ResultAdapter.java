package t3.utils.gui;

import java.util.Optional;

import org.eclipse.swt.widgets.Composite;

/**
 * The results grid of a query list with its search bar: filters read the search text from it,
 * and its owner lays it out again when the visible columns change.
 */
public abstract class ResultAdapter extends Composite {

    protected ResultAdapter(Composite parent, int style) {
        super(parent, style);
    }

    /** The text typed into the search bar; empty when the bar is blank. */
    public abstract Optional<String> findText();

    public void refreshLayout() {
        layout(true, true);
    }
}

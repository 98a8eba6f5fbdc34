package app.utils.docsview;

import org.eclipse.swt.widgets.Shell;

/**
 * A documents view whose selected document can be edited as JSON: what the selection allows, and
 * whether an operation is blocked (by the read-only lock).
 */
public interface EditableView {

    void refreshContent();

    FilterQuery getQuery();

    /** True, after telling the user, when the named operation may not run now. */
    boolean isOperationBlocked(String operation);

    Shell getShell();

    void editDocument();
}

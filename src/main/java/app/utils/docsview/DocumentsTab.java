package app.utils.docsview;

import org.eclipse.swt.widgets.Shell;

/**
 * A tab showing the documents of a collection, which reads them again on request.
 */
public interface DocumentsTab {

    void refreshDocuments();

    Shell getShell();
}

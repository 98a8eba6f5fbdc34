package t3.eldanex.gui.document;

import app.utils.docsview.DocsView;

/**
 * A tab content that shows the documents of a collection in a documents view. Tab menu actions
 * meant for editor tabs leave such tabs out.
 */
public interface DocumentPanel {

    DocsView getDocsView();
}

package app.utils.docsview;

/**
 * A view of documents that the main window's export action can save.
 */
public interface DocumentsView {

    void exportDocuments();
}

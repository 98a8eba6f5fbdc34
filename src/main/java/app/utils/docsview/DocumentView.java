package app.utils.docsview;

/**
 * The document actions of the main window's Document menu, run on the selection of a documents
 * view; getFilterQuery says which of them the selection allows.
 */
public interface DocumentView {

    FilterQuery getFilterQuery();

    void viewJson();

    void editJson();

    void deleteDocument();

    void deleteSelectedDocuments();

    void editValue();

    void addValue();

    void renameField();

    void removeField();

    void addField();

    void addElement();

    void addColumn();
}

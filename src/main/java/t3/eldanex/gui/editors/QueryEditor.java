package t3.eldanex.gui.editors;

/**
 * A tab content editing a query that can be loaded from a file.
 */
public interface QueryEditor {

    /** Asks for a file and loads the query in it. */
    void openFile();
}

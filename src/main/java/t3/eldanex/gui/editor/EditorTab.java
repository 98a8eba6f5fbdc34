package t3.eldanex.gui.editor;

import app.utils.connman.Connection2;

/**
 * A tab content that edits the data of one database of a connection; the database menu's items
 * are enabled while such a tab is the current one.
 */
public interface EditorTab {

    Connection2 getConnection();

    String getDatabaseName();
}

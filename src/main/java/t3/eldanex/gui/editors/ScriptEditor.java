package t3.eldanex.gui.editors;

import t3.utils.EditableDocument;

/**
 * An editor of a script or query: its text may belong to a file, or to a database object it
 * edits (such as a view's pipeline), which is then saved back to the database.
 */
public interface ScriptEditor extends EditableDocument {

    /** What the editor works on. */
    interface Context {
        EditedObject getObject();
    }

    /** The database object an editor edits: its kind and name, as prompts name it. */
    interface EditedObject {
        Object getObjectType();

        String getObjectName();
    }

    /** True when the text belongs to a database object rather than to a file. */
    boolean editsObject();

    Context getContext();

    /** True for a query, false for a script. */
    boolean isQuery();

    /** Saves the text where it belongs; false when it was not saved. */
    boolean saveChanges();
}

package app.utils.docsview;

import java.util.List;

import app.capture.CaptureSettings;
import app.utils.document.DocumentValue;
import app.utils.document.FieldType;

/**
 * What a documents view edits through: whether editing is allowed, the writes of single values
 * (with the history capture settings in force), a refresh of what depends on the selection, and
 * cancelling the operation that runs.
 */
public interface DocumentEditor {

    boolean isReadOnly();

    /** Updates what depends on the selection (toolbar, menus, status). */
    void refresh();

    void setValue(DocumentValue value, FieldType type, Object newValue, CaptureSettings capture);

    /**
     * Sets the value at an index of an array found by the column path under the row, where the
     * previous value was as given; the scope says which documents the edit reaches.
     */
    void setValueAt(DocumentValue row, List columnPath, int index, String previousValue, FieldType type,
            Object newValue, DocumentScope scope, CaptureSettings capture);

    /** The history capture settings edits run with, null when history is off. */
    CaptureSettings getCaptureSettings();

    void cancelOperation();
}

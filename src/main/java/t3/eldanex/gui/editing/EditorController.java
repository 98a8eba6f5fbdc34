package t3.eldanex.gui.editing;

import t3.utils.swt.tabs.AppTabItem;

/**
 * Keeps track of where the query of an editor tab came from (a saved item or a file) and whether
 * it was changed since; a changed query shows "*" before the tab's title.
 */
public class EditorController {

    private static final String MODIFIED_MARK = "*";

    private final QueryEditorTab editor;
    private final AppTabItem tabItem;
    private Object loadedItem;
    private String loadedFile;
    private boolean modified;

    public EditorController(QueryEditorTab editor, AppTabItem tabItem) {
        this.editor = editor;
        this.tabItem = tabItem;
    }

    public QueryEditorTab getEditor() {
        return editor;
    }

    /** The saved item the query was loaded from, or null. */
    public Object getLoadedItem() {
        return loadedItem;
    }

    public void clearLoadedItem() {
        loadedItem = null;
    }

    public String getLoadedFile() {
        return loadedFile;
    }

    public void setLoadedFile(String path) {
        this.loadedFile = path;
        clearModified();
    }

    public void clearLoadedFile() {
        loadedFile = null;
    }

    /** Marks the query changed, once, in the tab's title. */
    public void markModified() {
        if (!modified && tabItem != null && !tabItem.isDisposed()) {
            tabItem.setText(MODIFIED_MARK + tabItem.getText());
        }
        modified = true;
    }

    public boolean isModified() {
        return modified;
    }

    private void clearModified() {
        if (modified && tabItem != null && !tabItem.isDisposed() && tabItem.getText().startsWith(MODIFIED_MARK)) {
            tabItem.setText(tabItem.getText().substring(MODIFIED_MARK.length()));
        }
        modified = false;
    }
}

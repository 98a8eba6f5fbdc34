/*
 * Mutable display state for one document-table column: its width, hidden flag and optional
 * position, plus per-level expand settings keyed by document reference.
 */
package app.utils.docsview;

import java.util.concurrent.ConcurrentHashMap;

class ColumnState implements t3.utils.StateObject {
    public int width;
    /**
     * The width this column started with; it is transient, so XStream leaves it out of the saved
     * XML.
     */
    public final transient int defaultColumnWidth;
    public boolean isHidden;
    Integer columnIndex;

    final ConcurrentHashMap<DocumentRef, LevelState> levelStates;

    public ColumnState(int width) {
        this.width = width;
        defaultColumnWidth = width;
        columnIndex = null;
        levelStates = new ConcurrentHashMap<>();
    }

    /**
     * True only when nothing differs from a freshly built state, which lets the owning view state
     * treat the column as empty.
     */
    public boolean isDefault() {
        return (width == defaultColumnWidth)
                && !isHidden && (columnIndex == null)
                && levelStates.values().stream()
                .allMatch(LevelState::isDefault);
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }
}

/*
 * Table row that wraps one capture record, its owning tab and a mutable conflict state starting at
 * NOT_DEFINED.
 */
package app.galtator.ui;

import app.changelog.CaptureRecord;

public class HistoryRow {

    public final CaptureRecord item;
    public ConflictState conflictState;
    final GaltaTorTab tab;

    public HistoryRow(final GaltaTorTab tab, final CaptureRecord item) {

        this.tab = tab;
        this.conflictState = ConflictState.NOT_DEFINED;
        this.item = item;
    }
}

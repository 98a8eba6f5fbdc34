/*
 * Holds the document ids chosen for a history view and turns them into DiffEntry rows. setFilter
 * stores the ids, and rebuildEntries replaces the entries with one DIFFERING entry per id, using
 * the source and target configs. getSortedEntries returns a sorted copy of those entries, while
 * items and database are only stored and returned.
 */
package app.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.evnorio.ComparisonConfig;
import t3.compare.result.entry.DiffEntry;
import app.changelog.ChangeType;
import app.restore.model.DocumentId;
import app.restore.model.IdSet;
import app.utils.document.DiffKind;

public class HistoryModel {

    private final ComparisonConfig source;
    private final List entries                   = new ArrayList();
    private List items;
    private IdSet filter;

    private ChangeType database;

    public HistoryModel(ComparisonConfig source) {
        this.source = source;
        items = new LinkedList();
        filter = IdSet.empty();
    }

    public void setFilter(IdSet f) {
        filter = f;
    }

    public IdSet getFilter() {
        return filter;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Sorting a fresh copy leaves the internal list untouched; the entries reflect the filter only
     * as of the last rebuildEntries call.
     */
    public List getSortedEntries() {
        List cs = new ArrayList(filter.size());
        cs.addAll(entries);

        Collections.sort(cs, new EntryComparator(this));

        return cs;
    }

    public void rebuildEntries() {
        entries.clear();

        for (DocumentId c : (Iterable<DocumentId>) filter) {
            // The same id is passed as both the left and the right id, so EntryComparator orders
            // these entries by that id written twice.
            entries.add(
                new DiffEntry(
                    DiffKind.DIFFERING,
                    source.getSourceConfig(),
                    source.getTargetConfig(),
                    c.getId(),
                    c.getId()
                )
            );

        }
    }

    public boolean isEmpty() {
        return filter == null || filter.isEmpty();
    }

    public void setDatabase(ChangeType database) {
        this.database = database;
    }

    public ChangeType getDatabase() {
        return database;
    }

}

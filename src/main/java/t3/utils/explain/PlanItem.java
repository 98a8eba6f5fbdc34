package t3.utils.explain;

import java.util.List;

/**
 * One box of a stage in the diagram: an icon with a title. A stage is shown as one or more items
 * (a filtered fetch as "filter" then "fetch"); the last of them stands for the stage itself and
 * carries its duration.
 */
public abstract class PlanItem {

    private final QueryPlan source;

    protected PlanItem(QueryPlan source) {
        this.source = source;
    }

    /** The stage this item belongs to. */
    public QueryPlan getSource() {
        return source;
    }

    /** The text under the icon; lines are separated by "\n". */
    public abstract String getTitle();

    /** True for the item standing for the whole stage: the last one of its stage. */
    public boolean isDefault() {
        List<PlanItem> items = source.getItems();
        return !items.isEmpty() && items.get(items.size() - 1) == this;
    }

    /** Milliseconds the stage added to the query; -1 when not known. */
    public long getAddedMillis() {
        return source.getAddedMillis();
    }

    /**
     * Documents that reached this item from the one drawn after it in the same stage: the
     * stage's docsExamined, -1 when the explain has none.
     */
    public long getDocumentsExamined() {
        return source.getDocsExamined();
    }

    /** The collection or index this item reads, drawn below it; null for items reading neither. */
    public ExplainNode getExplainNode() {
        return null;
    }

    /**
     * True when the collection or index is read in random order (documents fetched by record
     * id), false for a sequential scan.
     */
    public boolean isRandomAccess() {
        return false;
    }

}

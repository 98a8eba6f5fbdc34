package t3.utils.explain;

import org.bson.Document;

/**
 * A stage that combines several inputs (index intersections, sorted merges, equality lookups);
 * its inputs are kept in the order the explain document lists them.
 */
public abstract class IndexedStage extends ListStage {

    protected IndexedStage(ExplainEntry entry, Document document) {
        super(entry, document);
    }

    /** The input at the given position, as listed in "inputStages". */
    public QueryPlan getInput(int index) {
        return getChildren().get(index);
    }

}

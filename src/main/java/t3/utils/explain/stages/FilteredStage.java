/*
 * Base for stages that may carry a "filter" subdocument. Subclasses supply their nodes, and
 * buildNodes puts a FilterNode in front of them when a filter exists.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ListStage;
import t3.utils.explain.stages.items.FilterNode;

public abstract class FilteredStage extends ListStage {

    /**
     * Field initializers run after the super constructor returns, so getDocument is already set
     * here. The field is null when the document has no filter.
     */
    private final Document filter = getDocument().get("filter", Document.class);

    public FilteredStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    @Override
    public final List buildNodes() {
        // Must be a mutable list, or the insertion below throws.
        List nodes = buildChildNodes();

        if (filter != null) {
            nodes.add(0, new FilterNode(this));
        }

        return nodes;
    }

    protected abstract List buildChildNodes();
}

/*
 * A list stage that reads a limit amount and chooses its nodes from it.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.DocumentConverter;
import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ListStage;
import t3.utils.explain.stages.items.SortAscNode;
import t3.utils.explain.stages.items.SortBufferNode;

public class LimitStage extends ListStage {

    /**
     * Initialized after the super constructor. A missing "limitAmount" gives 0.
     */
    private final long limitAmount = ((Number) DocumentConverter.getValue(getDocument(), List.of("limitAmount"), Number.class, 0L)).longValue();

    public LimitStage(ExplainEntry source, Document document) {
        super(source, document);
    }

    public long getLimitAmount() {
        return limitAmount;
    }

    @Override
    public List buildNodes() {
        // A positive limit yields a SortBufferNode followed by a SortAscNode. Zero or a negative
        // limit yields only the SortAscNode.
        if (getLimitAmount() > 0)
            return List.of(new SortBufferNode(this), new SortAscNode(this));
        else
            return List.of(new SortAscNode(this));
    }
}

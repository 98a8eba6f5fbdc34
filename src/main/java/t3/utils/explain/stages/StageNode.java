package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ListStage;
import t3.utils.explain.stages.items.CountScanNode;
import t3.utils.explain.stages.items.IndexScanBaseNode;

/**
 * A stage walking a range of an index (IXSCAN, COUNT_SCAN, DISTINCT_SCAN): the index and the
 * direction. The statistics give no size per key of a secondary index, so no byte estimate is
 * made.
 */
public class StageNode extends ListStage {

    private final String indexName;
    private final String direction;

    public StageNode(ExplainEntry source, Document document) {
        super(source, document);

        indexName = getDocument().getString("indexName");
        direction = getDocument().getString("direction");
    }

    /** The index read; "?" when the explain does not name it. */
    public String getIndexName() {
        return indexName == null ? "?" : indexName;
    }

    /**
     * A missing direction counts as forward; any value other than "forward" counts as backward.
     */
    public boolean isForward() {
        return direction == null || direction.equals("forward");
    }

    @Override
    public List buildNodes() {
        if ("COUNT_SCAN".equals(getStage()))
            return List.of(new CountScanNode(this));
        return List.of(new IndexScanBaseNode(this));
    }
}

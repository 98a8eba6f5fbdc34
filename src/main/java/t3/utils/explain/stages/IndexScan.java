/*
 * A filtered index-scan stage that records its scan direction and estimates the bytes read from
 * docsExamined and the collection's average object size. Its diagram is an IndexScanNode, with a
 * FilterNode before it when a filter is present.
 */
package t3.utils.explain.stages;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import t3.utils.DocumentConverter;
import t3.utils.explain.ExplainEntry;
import t3.utils.explain.stages.items.IndexScanNode;

public class IndexScan extends FilteredStage implements StatsProvider {

    private final String displayName;
    private final String direction;
    private final long docsExamined;
    private final long estimatedBytes;

    public IndexScan(ExplainEntry source, Document document) {
        super(source, document);

        displayName = source.getDisplayName();
        // Null when the document has no "direction" field.
        direction = getDocument().getString("direction");
        docsExamined = ((Number) DocumentConverter.getValue(getDocument(), List.of("docsExamined"), Number.class,-1)).longValue();
        estimatedBytes = estimateSize(source.getDatabaseName(), source.getCollectionName(), docsExamined);
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isForward() {
        // A missing direction counts as forward; any other string than "forward" counts as
        // backward. StageNodeLayout uses this to choose the arrow icon.
        return direction == null || direction.equals("forward");
    }

    @Override
    public long getDocsExamined() {
        return docsExamined;
    }

    public long getEstimatedBytes() {
        return estimatedBytes;
    }

    @Override
    protected List buildChildNodes() {
        // A mutable list is needed so FilteredStage can insert a FilterNode at the front.
        return Lists.newArrayList(new IndexScanNode(this));
    }
}

/*
 * A list stage for a scan of the "_id_" index. It estimates the bytes read as docsExamined times
 * that index's size per document. Its diagram is one IdIndexScanNode.
 */
package t3.utils.explain.stages;

import java.util.List;

import org.bson.Document;

import t3.utils.DocumentConverter;
import t3.utils.explain.ExplainEntry;
import t3.utils.explain.ListStage;
import t3.utils.explain.stages.items.IdIndexScanNode;

public class IdIndexScan extends ListStage implements StatsProvider {

    private final String displayName;
    private final long docsExamined;
    private final long estimatedBytes;

    public IdIndexScan(ExplainEntry source, Document document) {
        super(source, document);

        displayName = source.getDisplayName();
        // A missing docsExamined becomes -1.
        docsExamined = ((Number) DocumentConverter.getValue(getDocument(), List.of("docsExamined"), Number.class,-1)).longValue();
        // For a docsExamined of zero or less, estimateIndexSize returns that value unchanged, so
        // -1 or 0 carries through without fetching statistics.
        estimatedBytes = estimateIndexSize(source.getDatabaseName(), source.getCollectionName(), "_id_", docsExamined);
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public long getDocsExamined() {
        return docsExamined;
    }

    public long getEstimatedBytes() {
        return estimatedBytes;
    }

    @Override
    public List buildNodes() {
        return List.of(new IdIndexScanNode(this));
    }
}

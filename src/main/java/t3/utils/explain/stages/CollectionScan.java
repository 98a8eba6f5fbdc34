/*
 * A filtered scan stage that estimates the bytes it read as docsExamined times the collection's
 * average object size. Its diagram is a CollectionScanNode, with a FilterNode before it when the
 * document has a filter.
 */
package t3.utils.explain.stages;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import t3.utils.DocumentConverter;
import t3.utils.explain.ExplainEntry;
import t3.utils.explain.stages.items.CollectionScanNode;

public class CollectionScan extends FilteredStage implements StatsProvider {

    private final String displayName;
    private final long docsExamined;
    private final long estimatedBytes;

    public CollectionScan(ExplainEntry source, Document document) {
        super(source, document);

        this.displayName = source.getDisplayName();

        // A missing docsExamined becomes -1, which makes estimateSize return -1 without fetching
        // statistics.
        docsExamined = ((Number) DocumentConverter.getValue(getDocument(), List.of("docsExamined"), Number.class, -1)).longValue();
        estimatedBytes = estimateSize(source.getDatabaseName(), source.getCollectionName(), docsExamined);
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
    protected List buildChildNodes() {
        // A mutable list is required because FilteredStage inserts a FilterNode at index 0.
        return Lists.newArrayList(new CollectionScanNode(this));
    }
}

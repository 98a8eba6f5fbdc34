package t3.utils.validation;

import com.mongodb.lang.Nullable;

import t3.utils.lineage.LineageGraph;
import t3.utils.lineage.MetadataReader;

/**
 * Validates a given LineageGraph against dataset metadata.
 */
public class MetadataValidator {

    /** Stores metadata that the reporter uses to determine errors */
    final MetadataReader metadata;

    /**
     * The reader may be null, but collection calls it for readable datasets and failures are then
     * caught as read errors.
     */
    public MetadataValidator(@Nullable MetadataReader metadata) {
        this.metadata = metadata;
    }

    /**
     * Each call builds a fresh collector, so reports do not share state.
     */
    public ErrorReport validate(final LineageGraph graph) {
        ErrorCollector collector = new ErrorCollector(this, graph);
        return new ErrorReport(collector.collect());
    }
}

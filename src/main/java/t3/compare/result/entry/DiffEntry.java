package t3.compare.result.entry;

import app.evnorio.CollectionConfig;
import app.utils.document.DiffKind;

/**
 * One row of a comparison result: the _id of a source document and the _id of the target document
 * it was matched with (either may be null when the document has no partner), the collections they
 * come from and the kind of difference found. The kind is refined once the pair has been fetched
 * and compared field by field.
 */
public class DiffEntry {

    private DiffKind diffKind;
    private final CollectionConfig sourceConfig;
    private final CollectionConfig targetConfig;
    private final Object sourceId;
    private final Object targetId;

    public DiffEntry(DiffKind diffKind, CollectionConfig sourceConfig, CollectionConfig targetConfig, Object sourceId, Object targetId) {
        this.diffKind = diffKind;
        this.sourceConfig = sourceConfig;
        this.targetConfig = targetConfig;
        this.sourceId = sourceId;
        this.targetId = targetId;
    }

    public DiffKind getDiffKind() {
        return diffKind;
    }

    public void setDiffKind(DiffKind diffKind) {
        this.diffKind = diffKind;
    }

    public CollectionConfig getSourceConfig() {
        return sourceConfig;
    }

    public CollectionConfig getTargetConfig() {
        return targetConfig;
    }

    public Object getSourceId() {
        return sourceId;
    }

    public Object getTargetId() {
        return targetId;
    }

    /** The source _id; the sort order of result rows is kept by it. */
    public Object getLeftId() {
        return sourceId;
    }

    public Object getRightId() {
        return targetId;
    }

    /** The _id that names this row: the source one, or the target one for a target-only row. */
    public Object getId() {
        return sourceId != null ? sourceId : targetId;
    }

    @Override
    public String toString() {
        return diffKind + " " + sourceId + " / " + targetId;
    }
}

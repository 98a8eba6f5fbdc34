package t3.comparison;

import java.util.Optional;

import app.utils.document.DocumentField2;

/**
 * One leaf-level difference between two documents: the field on the source side and the field on
 * the target side, either of which is empty when the field exists on one side only.
 */
public class DocumentDiff {

    private final Optional<DocumentField2> source;
    private final Optional<DocumentField2> target;

    public DocumentDiff(Object comparator, Optional<?> source, Optional<?> target) {
        this.source = source.map(DocumentField2.class::cast);
        this.target = target.map(DocumentField2.class::cast);
    }

    public Optional<DocumentField2> getSource() {
        return source;
    }

    public Optional<DocumentField2> getTarget() {
        return target;
    }
}

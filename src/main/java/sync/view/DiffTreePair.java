package sync.view;

import java.util.ArrayDeque;
import java.util.Deque;

import app.utils.metadata.CompareOptions;
import app.utils.document.DiffKind;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldContainer;
import app.utils.document.FieldList;

/**
 * A source tree and a target tree being compared; adds placeholders for one-sided items and tags
 * each node with its side.
 */
public class DiffTreePair {
    private final DocumentField sourceTree;
    private final DocumentField targetTree;

    public DiffTreePair(DocumentField sourceLeft, DocumentField sourceRight) {
        this.sourceTree = sourceLeft;
        this.targetTree = sourceRight;
    }

    public DocumentField getSourceTree() {
        return this.sourceTree;
    }

    public DocumentField getTargetTree() {
        return this.targetTree;
    }

    /**
     * Both trees are handled on their own; a placeholder is added to the other tree, under the
     * counterpart of the item's parent, so both trees line up.
     */
    public void markOneSidedItems() {
        markOneSided(this.sourceTree, DiffKind.SOURCE_ONLY_SOURCE_SIDE);
        markOneSided(this.targetTree, DiffKind.TARGET_ONLY_TARGET_SIDE);
    }

    // Adds a linked placeholder on the other side for every item of the given one-sided kind.
    private void markOneSided(DocumentField tree, DiffKind kind) {
        Deque<DocumentField2> queue = new ArrayDeque<>();
        queue.addAll(tree.getChildren());
        while (!queue.isEmpty()) {
            DocumentField2 item = queue.pop();
            if (kind.equals(item.getMatchMode())) {
                DocumentField2 parent = item.getParent() == null ? null : item.getParent().getPrev();
                if (parent instanceof FieldContainer) {
                    FieldContainer container = (FieldContainer) parent;
                    // The placeholder takes the other side's kind, so the walk of the other tree
                    // does not take it for one of its own one-sided items.
                    DocumentField2 replacement = createCounterpart(item, container, item.getName(), otherSideType(item.getMatchMode()));
                    container.addChild(replacement);
                    item.setCounterpart(replacement);
                    replacement.setCounterpart(item);
                }
            }
            if (item instanceof FieldContainer) {
                // Children of a one-sided container get their placeholders under the container's
                // placeholder, its counterpart.
                queue.addAll(((FieldContainer) item).getChildren());
            }
        }
    }

    /**
     * Containers become empty FieldLists and leaves copy type and value; all placeholders are
     * marked synthetic.
     */
    private DocumentField2 createCounterpart(DocumentField2 item, DocumentField2 parent, String name, DiffKind otherSideType) {
        DocumentField2 value;
        if (item instanceof FieldContainer) {
            value = new FieldList(parent, name);
        } else {
            value = new DocumentField2(parent, name, item.getType(), item.getValue());
        }
        value.setLinked(true);
        value.setMatchMode(otherSideType);
        return value;
    }

    /** The kind a placeholder on the other side of a one-sided field takes. */
    private static DiffKind otherSideType(DiffKind kind) {
        switch (kind) {
        case SOURCE_ONLY_SOURCE_SIDE:
            return DiffKind.SOURCE_ONLY_TARGET_SIDE;
        case SOURCE_ONLY_TARGET_SIDE:
            return DiffKind.SOURCE_ONLY_SOURCE_SIDE;
        case TARGET_ONLY_TARGET_SIDE:
            return DiffKind.TARGET_ONLY_SOURCE_SIDE;
        case TARGET_ONLY_SOURCE_SIDE:
            return DiffKind.TARGET_ONLY_TARGET_SIDE;
        case DIFFERING_SOURCE_SIDE:
            return DiffKind.DIFFERING_TARGET_SIDE;
        case DIFFERING_TARGET_SIDE:
            return DiffKind.DIFFERING_SOURCE_SIDE;
        default:
            return kind;
        }
    }

    public void assignSides() {
        assignSide(this.sourceTree, CompareOptions.SOURCE);
        assignSide(this.targetTree, CompareOptions.TARGET);
    }

    /**
     * Sets the side on the root and every node below it, placeholders included, so run it after
     * markOneSidedItems.
     */
    private void assignSide(DocumentField tree, CompareOptions side) {
        Deque<DocumentField2> queue = new ArrayDeque<>();
        queue.push(tree);
        while (!queue.isEmpty()) {
            DocumentField2 dc = queue.pop();
            dc.setMetadata(side);
            if (dc instanceof FieldContainer) {
                queue.addAll(((FieldContainer) dc).getChildren());
            }
        }
    }
}

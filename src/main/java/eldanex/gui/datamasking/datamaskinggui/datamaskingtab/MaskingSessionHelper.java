package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldContainer;
import app.utils.document.FieldList;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.session.MaskingSession;

/**
 * The steps of a masking run on the document tree of a transfer pipeline (see
 * {@link MaskingLogProcessor}): begin, mask each configured field of each document, commit each
 * batch handed on, end. A value that cannot be masked is left as it is and logged in the session.
 */
final class MaskingSessionHelper {

    private MaskingSessionHelper() {
    }

    static void begin(MaskingSession session) {
        if (session != null) {
            session.start();
        }
    }

    /**
     * Masks the values the field stands for in the document: the field is found by its path from
     * the root of the masking tree; an index field named by a number ("[2]" or "2") stands for that
     * element only, any other index field for every element of the array. Each value is masked by
     * the field's mapping for the value's own type.
     */
    static void maskField(DocumentField doc, MaskingField field, MaskingSession session) {
        List<MaskingField> path = new LinkedList<>();
        for (MaskingField step = field; step != null && step.getParentField() != null; step = step.getParentField()) {
            path.add(0, step);
        }
        if (path.isEmpty()) {
            return;
        }
        List<DocumentField2> values = new ArrayList<>();
        collect(doc, path, 0, values);
        for (DocumentField2 value : values) {
            Optional<MappingAction> mapping = field.findMapping(value.getType());
            if (mapping.isEmpty() || mapping.get().getMaskingMethod() == MaskingMethod.NOT_MASKED) {
                continue;
            }
            try {
                Object masked = mapping.get().mask(value.getValue(), session.getRandom());
                if (masked == MaskingMethod.REMOVED) {
                    remove(value);
                } else {
                    value.setValue(masked);
                }
                session.valueMasked();
            } catch (RuntimeException e) {
                session.logError("Could not mask " + value.getPath() + " with "
                        + mapping.get().getMaskingMethod() + ": " + e.getMessage());
            }
        }
    }

    /** Leaves the field (or array element) out of its document. */
    private static void remove(DocumentField2 value) {
        DocumentField2 parent = value.getParent();
        if (parent instanceof FieldList) {
            ((FieldList) parent).removeField(value);
        } else if (parent instanceof FieldContainer) {
            ((FieldContainer) parent).getChildren().remove(value);
        }
    }

    private static void collect(DocumentField2 node, List<MaskingField> path, int depth, List<DocumentField2> found) {
        if (depth == path.size()) {
            found.add(node);
            return;
        }
        if (!(node instanceof FieldContainer)) {
            return;
        }
        MaskingField step = path.get(depth);
        String name = step.getMongoField().getName();
        List<DocumentField2> children = ((FieldContainer) node).getChildren();
        if (step.isIndex()) {
            Integer position = position(name);
            for (int i = 0; i < children.size(); i++) {
                if (position == null || position == i) {
                    collect(children.get(i), path, depth + 1, found);
                }
            }
        } else {
            for (DocumentField2 child : children) {
                if (name != null && name.equals(child.getName())) {
                    collect(child, path, depth + 1, found);
                    return;
                }
            }
        }
    }

    private static Integer position(String name) {
        if (name == null) {
            return null;
        }
        try {
            return Integer.valueOf(name.replace("[", "").replace("]", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The batch masked so far is about to be handed on. */
    static void commit(MaskingSession session) {
        if (session != null) {
            session.commit();
        }
    }

    static void end(MaskingSession session) {
        if (session != null) {
            session.finish();
        }
    }
}

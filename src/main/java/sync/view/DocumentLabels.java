package sync.view;

import java.util.List;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.EvaluationContext;

/**
 * Tree labels of compared fields: a document shows its _id, a container its size, a value its
 * formatted value.
 */
final class DocumentLabels {

    private DocumentLabels() {
    }

    static String labelFor(Object element, EvaluationContext formatter) {
        if (!(element instanceof DocumentField2)) {
            return String.valueOf(element);
        }
        DocumentField2 field = (DocumentField2) element;
        // A placeholder lines the tree up with a field only the other document has: it shows nothing of it.
        if (field.isLinked()) {
            return "";
        }
        if (field instanceof DocumentField) {
            DocumentField document = (DocumentField) field;
            DocumentField2 key = document.findSelfField();
            // A placeholder for a missing document has no key field; its name says why.
            return key == null ? document.getName() : document.getKeyName() + ": " + formatter.getDisplayValue(key);
        }
        if (field instanceof ArrayField) {
            return field.getName() + ": [ " + ownChildren(field) + " elements ]";
        }
        if (field.isContainer()) {
            return field.getName() + ": { " + ownChildren(field) + " fields }";
        }
        return field.getName() + ": " + formatter.getDisplayValue(field);
    }

    /** The children of the document's own, without the placeholders of the other side's fields. */
    private static long ownChildren(DocumentField2 container) {
        return ((List<DocumentField2>) container.getChildren()).stream().filter(child -> !child.isLinked()).count();
    }
}

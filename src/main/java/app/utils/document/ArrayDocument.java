/*
 * A document whose single child is an ArrayField. The array is attached through the parent's
 * append, and then every nested element and child is given this document as its bTp. After
 * construction, append does nothing, and replace and both removals refuse with false. copy
 * rebuilds the same type over a deep copy of the array.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class ArrayDocument extends DocumentField {
    public ArrayDocument(ArrayField element) {
        super();
        this.type = FieldType.ARRAY_DOCUMENT;
        // Must call the parent's append, because this class's own append ignores its argument;
        // this places the array at index 0, where getElement reads it.
        super.append(element);
        // insert set bTp only on the array itself, so its nested fields are reached here.
        adoptDescendants(element);
    }

    @Override
    public void append(DocumentField2 field) {
    }

    @Override
    public boolean replace(DocumentField2 oldField, DocumentField2 field) {
        return false;
    }

    @Override
    public boolean removeField(DocumentField2 field) {
        return false;
    }

    @Override
    public boolean removeNamed(String fieldName) {
        return false;
    }

    @Override
    public DocumentField2 copy() {
        // The inherited copy builds a plain document; this keeps the array document's type and its
        // refusal of structural changes, over a deep copy of the array.
        ArrayDocument dup = new ArrayDocument((ArrayField) getElement().copy());
        // The constructor leaves name and key name empty, so both are copied across afterwards.
        dup.name = name;
        dup.setKeyName(getKeyName());
        return dup;
    }

    public ArrayField getElement() {
        return (ArrayField) ((ArrayList) this.value).get(0);
    }

    /**
     * Breadth-first walk with a work list; array elements and field-list children are queued, and
     * every visited field gets bTp set to this document.
     */
    private void adoptDescendants(ArrayField array) {
        List<DocumentField2> workList = new ArrayList<>();

        for (DocumentField2 child : (List<DocumentField2>) array.getElements()) {
            workList.add(child);
        }

        while (!workList.isEmpty()) {
            DocumentField2 field = workList.remove(0);
            field.bTp = this;

            if (field instanceof ArrayField) {
                for (DocumentField2 child : (List<DocumentField2>) ((ArrayField) field).getElements()) {
                    workList.add(child);
                }
            } else if (field instanceof FieldList) {
                for (DocumentField2 child : (List<DocumentField2>) ((FieldList) field).getChildren()) {
                    workList.add(child);
                }
            }
        }
    }
}

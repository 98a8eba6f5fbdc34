package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * An array in the document tree. The elements are kept in order in the inherited value slot; each
 * element is named by its index ("0", "1", ...), so a dotted path through the array reads like the
 * path MongoDB takes ("tags.2").
 */
public class ArrayField extends FieldContainer {

    public ArrayField(String fieldName) {
        super(fieldName, FieldType.ARRAY);
        this.value = new ArrayList();
    }

    public ArrayField(DocumentField2 parent, String fieldName) {
        super(parent, fieldName, FieldType.ARRAY);
        this.value = new ArrayList();
    }

    /**
     * Appends an element; it is linked to this array and to the array's record like a child of a
     * FieldList.
     */
    public void addElement(DocumentField2 element) {
        element.bTq = this;
        element.bTp = bTp;
        element.context = context;
        ((List) value).add(element);
    }

    @Override
    public void addChild(DocumentField2 child) {
        addElement(child);
    }

    /**
     * Puts a new element in the place of the given one (matched by identity, first occurrence
     * only), linked like an appended element, as FieldList.replace does for an object.
     *
     * @return whether the old element was found
     */
    public boolean replace(DocumentField2 oldElement, DocumentField2 element) {
        List v = (List) value;
        for (int i = 0; i < v.size(); i++) {
            if (v.get(i) == oldElement) {
                element.bTq = this;
                element.bTp = bTp;
                element.context = context;
                v.set(i, element);
                return true;
            }
        }
        return false;
    }

    public List getElements() {
        return (List) value;
    }

    public DocumentField2 getElement(int index) {
        return (DocumentField2) ((List) value).get(index);
    }

    public DocumentField2 elementAt(int index) {
        return getElement(index);
    }

    /**
     * The element with the given index name, or null when the array has no such element.
     */
    public DocumentField2 findElement(String name) {
        for (DocumentField2 e : (List<DocumentField2>) value) {
            if (e != null && name != null && name.equals(e.getName()))
                return e;
        }
        return null;
    }

    public DocumentField2 getElementByName(String name) {
        return findElement(name);
    }

    @Override
    public List getChildren() {
        return (List) value;
    }

    @Override
    public boolean hasChildren() {
        return !((List) value).isEmpty();
    }

    @Override
    public int childCount() {
        return ((List) value).size();
    }

    @Override
    public DocumentField2 getField(String name) {
        return findElement(name);
    }

    /**
     * A soft removal keeps the array in the tree but hides it, so the view drops it without
     * re-reading the document.
     */
    public void removeSoft() {
        setHidden(true);
    }

    /**
     * A hard removal takes the array out of its parent container.
     */
    public void removeHard() {
        if (bTq instanceof FieldList)
            ((FieldList) bTq).removeField(this);
        else if (bTq instanceof ArrayField)
            ((List) bTq.value).remove(this);
    }

    /** Drops the links to the parent and the record once the array left the tree. */
    public void detach() {
        bTq = null;
        bTp = null;
    }

    @Override
    public void accept(DiffKind diffKind) {
        super.accept(diffKind);
        for (DocumentField2 e : (List<DocumentField2>) value) {
            e.accept(diffKind);
        }
    }

    @Override
    public String toString() {
        return "[ " + ((List) value).size() + " elements ]";
    }

    /**
     * Deep copy with no parent; the elements are copied and re-linked to the copy.
     */
    @Override
    public DocumentField2 copy() {
        ArrayField dup = new ArrayField(name);
        for (DocumentField2 e : (List<DocumentField2>) value) {
            dup.addElement(e.copy());
        }
        return dup;
    }
}

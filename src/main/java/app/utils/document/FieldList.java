package app.utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.pmw.tinylog.Logger;

/**
 * Ordered list of child fields kept in an ArrayList in the inherited value slot; bTH caches a
 * name-sorted copy and is reset to null by every mutator so it is rebuilt lazily on next use.
 */
public class FieldList extends FieldContainer {
    protected DocumentField2[] bTH = null;
    protected FieldNameComparator bTI = new FieldNameComparator();

    public FieldList(String fieldName) {
        super(fieldName, FieldType.OBJECT);
        this.value = new ArrayList();
    }

    public FieldList(DocumentField2 parentDoc, String fieldName) {
        super(parentDoc, fieldName, FieldType.OBJECT);
        this.value = new ArrayList();
    }

    public FieldList(DocumentField2 parentDoc, String fieldName, FieldType fieldType) {
        super(parentDoc, fieldName, fieldType);
        this.value = new ArrayList();
    }


    public void append(DocumentField2 field) {
        // Appending goes through insert so the parent, document and context links are set the same
        // way for both paths.
        insert(((ArrayList) this.value).size(), field);
    }

    /**
     * Adds the specified field to the list.
     *
     * @param index the position at which to add the new field.
     * @param field the field to add.
     */
    public void insert(int index, DocumentField2 field) {
        // Children take this list's document and context, so a field moved here from another tree
        // is re-linked rather than keeping its old owners.
        field.bTq = this;
        field.bTp = bTp;
        field.context = context;
        ((ArrayList) this.value).add(index, field);
        // Any structural change invalidates the sorted cache; a mutator that skips this would
        // leave getSortedFields returning stale order.
        this.bTH = null;
    }

    /**
     * Replaces a specified field with the new field.
     *
     * @param oldField the old field.
     * @param field    the field to add.
     */
    public boolean replace(DocumentField2 oldField, DocumentField2 field) {
        ArrayList v = (ArrayList) this.value;
        int size = v.size();

        for (int i = 0; i < size; i++) {
            // Matches by identity, not equals, so only the exact instance passed in is replaced;
            // only the first occurrence is touched.
            if (v.get(i) == oldField) {
                field.bTq = this;
                field.bTp = bTp;
                field.context = context;
                bTH = null;
                v.set(i, field);
                return true;
            }
        }

        return false;
    }

    public boolean removeField(DocumentField2 field) {
        bTH = null;
        // ArrayList.remove uses equals and drops only the first match; the cache is cleared even
        // when nothing was removed.
        return ((ArrayList) this.value).remove(field);
    }

    /**
     * Removes a field from the list by name.
     *
     * @param fieldName name of the field to delete.
     *
     * @return the success status.
     */
    public boolean removeNamed(String fieldName) {
        ArrayList v = (ArrayList) this.value;
        int size = v.size();
        for (int i = 0; i < size; i++) {
            DocumentField2 field = (DocumentField2) v.get(i);
            // Only the first child with that name is removed; duplicates after it stay. A child
            // with a null name throws here.
            if (field.getName().equals(fieldName)) {
                v.remove(i);
                bTH = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Get the value located at the requested field name.
     *
     * @param fieldName the field name to lookup.
     *
     * @return The DocumentField value or null if value or field doesn't exist.
     */
    public Object getFieldValue(String fieldName) {
        DocumentField2 field = getField(fieldName);
        return (field == null) ? null : field.getValue();
    }

    public Optional getOptionalValue(String fieldName) {
        DocumentField2 field = getField(fieldName);
        // A present field with a null value yields empty, same as a missing field.
        return field == null ? Optional.empty() : Optional.ofNullable(field.getValue());
    }

    public Optional getOptionalString(String fieldName) {
        DocumentField2 field = getField(fieldName);
        // Optional.of throws on a null value, and the cast throws if the value is not a String.
        return field == null ? Optional.empty() : Optional.of(String.class.cast(field.getValue()));
    }

    @Override
    public void addChild(DocumentField2 docField) {
        append(docField);
    }

    @Override
    public List getChildren() {
        // Returns the live backing list, so callers editing it bypass the cache reset and the
        // parent linking done by insert.
        return (List) this.value;
    }

    @Override
    public boolean hasChildren() {
        return !((ArrayList) this.value).isEmpty();
    }

    @Override
    public int childCount() {
        return ((ArrayList) this.value).size();
    }

    @Override
    public DocumentField2 getField(String name) {
        ArrayList v = (ArrayList) this.value;
        for (DocumentField2 field : (ArrayList<DocumentField2>) v) {
            // Returns the first child with the name, in insertion order.
            if (field.name.equals(name)) {
                return field;
            }
        }

        return null;
    }

    /**
     * Returns the field after the specified field. If the specified field is the last child or is not
     * present, the last other child is returned, or this if there is none.
     *
     * @param field the field to search from.
     *
     * @return the field following field, otherwise the last other child or this.
     */
    public DocumentField2 nextField(DocumentField2 field) {
        boolean getNext = false;
        ArrayList v = (ArrayList) this.value;
        // Starting at this means a list with no other children returns itself.
        DocumentField2 nextField = this;
        for (DocumentField2 f : (ArrayList<DocumentField2>) v) {
            if (getNext) {
                return f;
            } else if (f == field) {
                getNext = true;
            } else {
                // Tracks the last non-matching child seen, so when field is last or absent the
                // result is the final other child; e.g. [a,b,c] with c gives b.
                nextField = f;
            }
        }
        return nextField;
    }

    /**
     * Same as {@link #nextField(DocumentField2)}, but following the sorted field order.
     */
    public DocumentField2 nextSortedField(DocumentField2 field) {
        if (bTH == null) {
            rebuildSortedCache();
        }
        boolean getNext = false;
        DocumentField2 nextField = this;
        // Same walk as nextField but over the name-sorted snapshot.
        for (DocumentField2 f : bTH) {
            if (getNext) {
                return f;
            } else if (f == field) {
                getNext = true;
            } else {
                nextField = f;
            }
        }
        return nextField;
    }

    /**
     * The child fields; with includeSubs the fields of nested objects and arrays follow each
     * container, in pre-order.
     */
    public List<DocumentField2> getFields(boolean includeSubs) {
        List<DocumentField2> result = new ArrayList<>();
        for (DocumentField2 field : (List<DocumentField2>) this.value) {
            result.add(field);
            if (includeSubs && field instanceof FieldContainer) {
                for (Object sub : new ColumnInfo(field).preOrderTraversal(field)) {
                    if (sub != field)
                        result.add((DocumentField2) sub);
                }
            }
        }
        return result;
    }

    public boolean hasField(String name) {
        return getField(name) != null;
    }

    public DocumentField2[] getSortedFields() {
        if (bTH == null) {
            rebuildSortedCache();
        }
        // Hands out the cached array itself; sorting or writing into it changes what later calls
        // see until a mutation resets it.
        return bTH;
    }

    protected void rebuildSortedCache() {
        bTH = new DocumentField2[0];
        // The zero-length array only fixes the element type; toArray allocates the full-size
        // result.
        bTH = (DocumentField2[]) ((ArrayList) value).toArray(bTH);
        // Arrays.sort is stable, so equal names keep their insertion order.
        Arrays.sort(bTH, bTI);
    }

    @Override
    public void accept(DiffKind diffKind) {
        super.accept(diffKind);
        for (DocumentField2 field : (List<DocumentField2>) value) {
            field.accept(diffKind);
        }
    }

    @Override
    public String toString() {
        List children = (List) this.value;
        int count = 0;
        for (DocumentField2 field : (List<DocumentField2>) children) {
            if (!field.isHidden()) {
                count++;
            }
        }
        return "{ " + count + " fields }";
    }

    @Override
    public DocumentField2 copy() {
        // Builds a plain FieldList with no parent; the field type is copied separately because
        // this constructor fixes it to OBJECT.
        FieldList dup = new FieldList(name);
        dup.setType(getType());
        List<DocumentField2> oldChildren = getChildren();

        for (DocumentField2 field : oldChildren) {
            // Children are deep-copied and re-linked to the copy through append.
            DocumentField2 newField = field.copy();
            dup.append(newField);
        }

        return dup;
    }

    public static void registerConverters(XStream xstream) {
        // Several alias pairs map onto the same two fields so stored data written under any of
        // these names still loads.
        xstream.aliasType("t3.utils.document.t", FieldList.class);

        try {
            xstream.aliasField("bgC", FieldList.class, FieldList.class.getDeclaredField("bTH").getName());
            xstream.aliasField("bgD", FieldList.class, FieldList.class.getDeclaredField("bTI").getName());
            xstream.aliasField("bhE", FieldList.class, FieldList.class.getDeclaredField("bTH").getName());
            xstream.aliasField("bhF", FieldList.class, FieldList.class.getDeclaredField("bTI").getName());

            xstream.aliasField("big", FieldList.class, FieldList.class.getDeclaredField("bTH").getName());
            xstream.aliasField("bih", FieldList.class, FieldList.class.getDeclaredField("bTI").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}

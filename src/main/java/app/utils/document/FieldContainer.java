package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * A field that holds other fields: an object (FieldList, and the document roots) or an array
 * (ArrayField). The children live in the inherited value slot; each subclass says how they are
 * kept and looked up.
 */
public abstract class FieldContainer extends DocumentField2 {

    protected FieldContainer(String fieldName, FieldType type) {
        super(fieldName, type);
    }

    protected FieldContainer(DocumentField2 parent, String fieldName, FieldType type) {
        super(parent, fieldName, type);
    }

    public abstract void addChild(DocumentField2 child);

    @Override
    public abstract List getChildren();

    public abstract boolean hasChildren();

    public abstract int childCount();

    public abstract DocumentField2 getField(String name);

    @Override
    public abstract DocumentField2 copy();

    @Override
    public boolean isContainer() {
        return true;
    }

    /**
     * Path lookups (findByPath, resolvePath) step into a container by child name.
     */
    @Override
    public DocumentField2 findChild(String name) {
        return getField(name);
    }

    /**
     * All fields of the type below this container, at any depth, in pre-order.
     */
    public List collectFieldsOfType(FieldType type) {
        List result = new ArrayList();
        for (DocumentField2 child : (List<DocumentField2>) getChildren()) {
            if (child == null)
                continue;
            if (child.getType() == type)
                result.add(child);
            if (child instanceof FieldContainer)
                result.addAll(((FieldContainer) child).collectFieldsOfType(type));
        }
        return result;
    }
}

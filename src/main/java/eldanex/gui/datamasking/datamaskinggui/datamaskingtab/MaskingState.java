package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Whether a field of the mapping tree may be edited: a field whose parent masks its sub-fields
 * (or its indices) as a whole is covered by that mask and read-only, and so is every field below
 * such a field.
 */
public final class MaskingState {

    private final boolean readOnly;

    private final boolean nestedReadOnly;

    private MaskingState(boolean readOnly, boolean nestedReadOnly) {
        this.readOnly = readOnly;
        this.nestedReadOnly = nestedReadOnly;
    }

    static MaskingState of(MaskingField field) {
        boolean readOnly = coveredByParent(field);
        boolean nested = readOnly;
        for (MaskingField step = field.getParentField(); !nested && step != null; step = step.getParentField()) {
            nested = coveredByParent(step);
        }
        return new MaskingState(readOnly, nested);
    }

    private static boolean coveredByParent(MaskingField field) {
        MaskingField parent = field.getParentField();
        if (parent == null) {
            return false;
        }
        return field.isIndex() ? parent.isIgnoringIndices() : parent.isIgnoringChildren();
    }

    /** Covered by the mask of its own parent. */
    public boolean isReadOnly() {
        return readOnly;
    }

    /** Covered by the mask of its parent or of any field above it. */
    public boolean isNestedReadOnly() {
        return nestedReadOnly;
    }
}

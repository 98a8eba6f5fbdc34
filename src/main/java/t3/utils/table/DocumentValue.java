package t3.utils.table;

/**
 * The cells of the "more" column on the left of a paged table: an arrow telling that columns
 * continue that way.
 */
class DocumentValue implements LabelProvider2 {

    final TableWidget owner;

    DocumentValue(TableWidget owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return "\u00ab";
    }
}

package t3.utils.table;

/**
 * The cells of the "more" column on the right of a paged table: an arrow telling that columns
 * continue that way.
 */
class ResourceType implements LabelProvider2 {

    final TableWidget owner;

    ResourceType(TableWidget owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return "\u00bb";
    }
}

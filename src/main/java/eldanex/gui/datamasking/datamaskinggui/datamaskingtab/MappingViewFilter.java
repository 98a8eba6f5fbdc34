package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Which fields the mapping tree shows; a field that does not match stays visible while a field
 * below it matches, so the path to every shown field is kept.
 */
public enum MappingViewFilter {
    ALL_FIELDS("Show all fields"),
    MASKED_FIELDS("Show masked fields"),
    UNMASKED_FIELDS("Show unmasked fields");

    private final String description;

    MappingViewFilter(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** Whether the field itself matches the filter. */
    public boolean accepts(MaskingField field) {
        switch (this) {
        case MASKED_FIELDS:
            return field.isMasked();
        case UNMASKED_FIELDS:
            return !field.isMasked();
        default:
            return true;
        }
    }
}

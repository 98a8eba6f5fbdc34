package t3.utils.format.templates;

/**
 * Enum for controlling whether field names are included inside arrays.
 */
public enum ArrayFieldNameMode {
    
    /**
     * Include field names even for array elements
     */
    INCLUDE_ARRAY_FIELD_NAMES("Include field names even for array elements"),
    
    /**
     * Omit field names for array elements
     */
    OMIT_ARRAY_FIELD_NAMES("Omit field names for array elements");
    
    /**
     * The description is for display only; behaviour depends only on which constant is used.
     */
    private final String description;
    
    ArrayFieldNameMode(String description) {
        this.description = description;
    }
    
    /**
     * Get human-readable description of this mode
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Check if field names should be included in arrays
     */
    public boolean shouldUseArrayFieldNames() {
        // Only INCLUDE_ARRAY_FIELD_NAMES returns true; any mode added later would count as
        // omitting names.
        return this == INCLUDE_ARRAY_FIELD_NAMES;
    }
}

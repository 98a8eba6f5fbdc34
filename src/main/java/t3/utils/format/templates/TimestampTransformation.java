package t3.utils.format.templates;

/**
 * Enum for controlling timestamp transformation behavior.
 */
public enum TimestampTransformation {
    
    /**
     * Transform timestamps to DateTime format
     */
    TRANSFORM_TO_DATETIME("Transform timestamps to DateTime format"),
    
    /**
     * Keep timestamps as Timestamp format
     */
    KEEP_AS_TIMESTAMP("Keep timestamps as Timestamp format");
    
    /**
     * The description is for display only; behaviour depends only on which constant is used.
     */
    private final String description;
    
    TimestampTransformation(String description) {
        this.description = description;
    }
    
    /**
     * Get human-readable description of this transformation
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Check if timestamps should be transformed to DateTime
     */
    public boolean shouldTransform() {
        // Only TRANSFORM_TO_DATETIME returns true.
        return this == TRANSFORM_TO_DATETIME;
    }
}

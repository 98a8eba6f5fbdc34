package t3.utils.format.templates;

/**
 * Enum for different ways that BSONUndefined can be represented in output.
 */
public enum UndefinedRepresentation {
    UNDEFINED("undefined"),
    NULL("null");
    
    /**
     * The text written in place of an undefined value, and the key that fromString matches
     * against.
     */
    private final String representation;
    
    UndefinedRepresentation(String representation) {
        this.representation = representation;
    }
    
    /**
     * Get the string representation for this enum value
     */
    public String getRepresentation() {
        return representation;
    }
    
    /**
     * Parse a string value back to enum
     */
    public static UndefinedRepresentation fromString(String value) {
        // The match is exact and case-sensitive, so "NULL" or " null" does not match NULL.
        for (UndefinedRepresentation type : values()) {
            if (type.representation.equals(value)) {
                return type;
            }
        }
        // Any unknown value, including null, falls back to UNDEFINED instead of throwing.
        return UNDEFINED; // Default fallback
    }
}

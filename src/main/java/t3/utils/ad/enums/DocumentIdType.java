/*
 * Maps document _id types to and from their persisted camel-case strings. from() is the inverse of
 * toString() for every constant, so a stored value round-trips to the same constant.
 */
package t3.utils.ad.enums;

/**
 * Enum for document _id Types
 */
public enum DocumentIdType {
    NONE,
    OBJECT_ID,
    UUID,
    STRING_OBJECT_ID,
    STRING_UUID;

    @Override
    public String toString() {
        if (this == NONE) {
            return "none";
        }
        if (this == OBJECT_ID) {
            return "objectId";
        }
        if (this == UUID) {
            return "uuid";
        }
        if (this == STRING_OBJECT_ID) {return "stringObjectId";}
        if (this == STRING_UUID) {return "stringUUID";}

        return super.toString();
    }

    /**
     * Compares the input's toString() exactly and case-sensitively, so a DocumentIdType passes
     * straight through. Null and any unmatched text, e.g. "ObjectId", fall back to NONE rather
     * than failing.
     */
    public static DocumentIdType from(Object input) {
        if (input == null) {
            return NONE;
        }

        String value = input.toString();

        if (value.equals("none")) {
            return NONE;
        }
        if (value.equals("objectId")) {
            return OBJECT_ID;
        }
        if (value.equals("uuid")) {
            return UUID;
        }
        if (value.equals("stringObjectId")) {
            return STRING_OBJECT_ID;
        }
        if (value.equals("stringUUID")) {
            return STRING_UUID;
        }
        return NONE;
    }
}

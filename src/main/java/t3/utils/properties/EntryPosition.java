/*
 * Choice of first or last documents of a set, with a display label from toString, a short code
 * from encode, and a sort value of 1 or -1.
 */
package t3.utils.properties;

import java.util.Arrays;

public enum EntryPosition {
    FIRST_ENTRIES(1), LAST_ENTRIES(-1);

    private int sort;

    EntryPosition(int sort) {
        this.sort = sort;
    }

    @Override
    public String toString() {
        if (this == FIRST_ENTRIES) {
            return "First documents of the set";
        } else if (this == LAST_ENTRIES) {
            return "Last documents of the set";
        }

        return super.toString();
    }

    public static EntryPosition fromString(String option) {
        // Matching is exact and case-sensitive; null or any unknown label yields LAST_ENTRIES.
        return Arrays.stream(EntryPosition.values()).filter(entry -> entry.toString().equals(option)).findFirst().orElse(LAST_ENTRIES);
    }

    public String encode() {
        if (this == FIRST_ENTRIES) {
            return "First";
        } else if (this == LAST_ENTRIES) {
            return "Last";
        }
        return "";
    }

    public static EntryPosition decode(Object encoded) {
        // Example: decode("First") gives FIRST_ENTRIES, while decode("first"), decode(null) or a
        // non-string give LAST_ENTRIES.
        return Arrays.stream(EntryPosition.values()).filter(entry -> entry.encode().equals(encoded)).findFirst().orElse(LAST_ENTRIES);
    }

    public int getSort() {
        return sort;
    }
}

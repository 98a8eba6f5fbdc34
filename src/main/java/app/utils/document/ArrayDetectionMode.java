/*
 * Describes four ways of turning sub-fields whose dotted names end in numeric indices into arrays.
 * Each constant carries a description for display and a lower-case token for saving and loading
 * the choice. The constructor and fromSerializationString normalise text the same way, so a stored
 * token finds its constant regardless of case or surrounding spaces. getHelpText explains the
 * modes to users, with short examples.
 */
package app.utils.document;

import com.google.common.base.Strings;

public enum ArrayDetectionMode {
    //@formatter:off
    DO_NOT_DETECT ("Disabled","disabled"),

    EXACT ("Detect array elements by exact field name","exact"),

    SQUASH ("Detect arrays but omit missing elements","squash"),

    REMOVE_EMPTY ("Detect arrays but remove empty elements","remove");

    //@formatter:on

    private final String userFriendlyDescription;
    private final String serializationString;

    ArrayDetectionMode(final String userFriendlyDescription, final String serializationString) {
        this.userFriendlyDescription = userFriendlyDescription;
        // Trimmed and lower-cased here so that it compares equal to the equally normalised input
        // in fromSerializationString.
        this.serializationString = Strings.nullToEmpty(serializationString).trim().toLowerCase();
    }

    public String getUserFriendlyDescription() {
        return userFriendlyDescription;
    }

    public static String getHelpText() {
        //@formatter:off
        return "Handle mongo field names in dot notation for sub-fields that have numeric names (zero based indices) e.g. animals.0, animals.2\n" +
                "                 \n" +
                "1. Disabled: Do not detect/create arrays based on mongo field names\n" +
                "                 \n" +
                "2. Detect array elements by exact field name: convert to array while filling any missing indices with nulls.\n" +
                "e.g. x.0, x.2 --> [{value of x.0}, null, {value of x.2}.\n" +
                "                 \n" +
                "3. Detect arrays but omit missing elements: will convert them to arrays while omitting missing indices.\n" +
                "e.g. x.2, x.11 --> [{value of x.2}, {value of x.11}]\n" +
                "                 \n" +
                "4. Detect arrays but remove empty elements: same as #3 but will also remove any elements with empty values";
        //@formatter:on
    }

    public String getSerializationString() {
        return serializationString;
    }

    public static ArrayDetectionMode fromSerializationString(final String serializationString) {
        // For example " EXACT " becomes "exact" and matches EXACT; null turns into "" first, so
        // there is no NullPointerException.
        final String target = Strings.nullToEmpty(serializationString).trim().toLowerCase();
        for (final ArrayDetectionMode candidate : values()) {
            if (candidate.serializationString.equals(target)) {
                return candidate;
            }
        }

        // Reached for any unknown token, including null or blank input, because no constant has an
        // empty token; callers must handle null.
        return null;
    }
}

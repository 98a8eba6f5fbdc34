/*
 * Three ways a rule's field name can match, each shown by toString as display text. fromString
 * reverses that text and maps anything else, including null, to N_A.
 */
package app.evnorio;

public enum MatchType {

    ABSOLUTE_PATH,
    ANY_OCCURRENCE,
    N_A;

    public String toString() {
        if (this == ABSOLUTE_PATH) {
            return "Absolute Path";
        }
        else if (this == ANY_OCCURRENCE) {
            return "Any Occurrence";
        }
        else if (this == N_A) {
            return "n/a";
        } else {
            return super.toString();
        }
    }

    public static MatchType fromString(String data) {
        if (ABSOLUTE_PATH.toString().equals(data)) {
            return ABSOLUTE_PATH;
        }
        else if (ANY_OCCURRENCE.toString().equals(data)) {
            return ANY_OCCURRENCE;
        } else {
            return N_A;
        }

    }
}

package t3.veltavio.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the conditions of keyed queries: column equals value, combined with AND or OR. Values
 * are never written into the text; each stands as a "?" placeholder.
 */
public final class EncryptedSecret {

    private EncryptedSecret() {
    }

    /** Every column equals its parameter: (a = ? AND b = ?), in the order of columns. */
    public static CopyFormat allEqual(List columns) {
        List<String> names = new ArrayList<>();
        for (Object column : columns) {
            names.add((String) column);
        }
        return new CopyFormat(quote -> {
            List<String> parts = new ArrayList<>();
            for (String name : names) {
                parts.add(quote.apply(name) + " = ?");
            }
            return "(" + String.join(" AND ", parts) + ")";
        });
    }

    /** Any of the conditions holds: (c1 OR c2 ...); the placeholders keep the conditions' order. */
    public static CopyFormat anyOf(List<CopyFormat> conditions) {
        return new CopyFormat(quote -> {
            List<String> parts = new ArrayList<>();
            for (CopyFormat condition : conditions) {
                parts.add(condition.render(quote));
            }
            return "(" + String.join(" OR ", parts) + ")";
        });
    }
}

package t3.naming;

import java.util.UUID;

/**
 * Writes ids the way job titles show them: short enough to read, long enough to tell the jobs of
 * one session apart (the first eight hex digits of a UUID).
 */
public final class IdFormatter {

    private static final IdFormatter INSTANCE = new IdFormatter();

    private IdFormatter() {
    }

    public static IdFormatter getInstance() {
        return INSTANCE;
    }

    /** The short form of id; "" for none. */
    public String format(UUID id) {
        return id == null ? "" : id.toString().substring(0, 8);
    }
}

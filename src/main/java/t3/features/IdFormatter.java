package t3.features;

import java.util.UUID;

/**
 * The short form of a job id the progress titles show ("Import - 1a2b3c4d"): the first group of
 * its hex digits, enough to tell the runs in the operations pane apart.
 */
public final class IdFormatter {

    private static final IdFormatter INSTANCE = new IdFormatter();

    private IdFormatter() {
    }

    public static IdFormatter getInstance() {
        return INSTANCE;
    }

    public String format(UUID id) {
        if (id == null) {
            return "";
        }
        String text = id.toString();
        return text.substring(0, text.indexOf('-'));
    }
}

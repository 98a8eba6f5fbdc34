package t3.utils.mongo;

import org.bson.Document;

/**
 * Reads the reply of a database command.
 */
public final class CommandResults {

    private CommandResults() {
    }

    /**
     * Whether the command succeeded: the reply's "ok" is 1 (servers send it as a double, some
     * versions as an integer or a boolean). A null reply or one without "ok" did not succeed.
     */
    public static boolean isOk(Document reply) {
        Object ok = reply == null ? null : reply.get("ok");
        if (ok instanceof Number) {
            return ((Number) ok).doubleValue() == 1.0;
        }
        return Boolean.TRUE.equals(ok);
    }
}

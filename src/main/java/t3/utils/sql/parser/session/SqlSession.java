package t3.utils.sql.parser.session;

/**
 * The SQL editor's view of the database it works on. The config is swapped, not the session, when
 * the tab's connection or database changes, so the hint source holding the session stays valid.
 */
public class SqlSession {

    private SessionConfig config;

    /** @param config what to work against; null until the tab knows it */
    public SqlSession(SessionConfig config) {
        this.config = config;
    }

    public void setConfig(SessionConfig config) {
        this.config = config;
    }

    /** The current config; null before one was set. */
    public SessionConfig getContext() {
        return config;
    }
}

package app.veltavio;

/**
 * Common return type of SqlStatementFactory builds.
 */
public interface SqlRenderable {

    /**
     * @return the SQL text of this object
     */
    public String toSqlString();

}

/*
 * Explain verbosity choices, each holding its verbosity name; ExplainTabPanel maps a constant by
 * name onto the processing enum.
 */
package t3.utils.explain;

public enum ResultProcessor {

    QUERY_PLANNER("queryPlanner"),
    EXECUTION_STATS("executionStats");

    private final String verbosity;

    private ResultProcessor(String verbosity) {
        this.verbosity = verbosity;
    }

    public String getVerbosity() {
        return verbosity;
    }

}

package t3.utils.processing;

import com.mongodb.ExplainVerbosity;

/**
 * How much an explain of a query reports: the chosen plan only, or the plan with the statistics
 * of running it (for the winning plan, or for all candidate plans).
 */
public enum ResultProcessor {
    QUERY_PLANNER(ExplainVerbosity.QUERY_PLANNER),
    EXECUTION_STATS(ExplainVerbosity.EXECUTION_STATS),
    ALL_PLANS_EXECUTION(ExplainVerbosity.ALL_PLANS_EXECUTIONS);

    private final ExplainVerbosity verbosity;

    ResultProcessor(ExplainVerbosity verbosity) {
        this.verbosity = verbosity;
    }

    public ExplainVerbosity getVerbosity() {
        return verbosity;
    }
}

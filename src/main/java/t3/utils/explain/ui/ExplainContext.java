package t3.utils.explain.ui;

/**
 * Where an explain panel is shown; the query profiler's panel shows an information bar instead
 * of the explain toolbar and never offers the full explain.
 */
public enum ExplainContext {
    SQL_TAB,
    QUERY_PROFILER
}

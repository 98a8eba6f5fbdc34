package t3.utils.validation;

import java.util.ArrayList;

import t3.utils.lineage.LineageGraph;

/**
 * Validates a given LineageGraph and returns a report of any errors found.
 */
@FunctionalInterface
public interface ReportSupplier {

    /**
     * Supplier that reports no errors for any graph.
     */
    ReportSupplier EMPTY = graph -> new ErrorReport(new ArrayList());

    public ErrorReport get(LineageGraph graph);
}

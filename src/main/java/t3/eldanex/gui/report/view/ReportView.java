package t3.eldanex.gui.report.view;

/**
 * A tab content showing a report on one database of the connection (the schema analysis tab).
 * The database menu looks for one in the current connection tab: while it is there, the items
 * that work on the connection's databases (stored functions, current operations) stay enabled.
 */
public interface ReportView {
}

package t3.utils.export.gui.wizard.options;

/**
 * Where the export wizard takes its sources from: items of the connection tree, or the results
 * of a find or aggregation query. The last choice is saved by name, so the names must stay.
 */
public enum ExportSourceType {
    CONNECTION_TREE_ITEM,
    FIND_QUERY,
    AGGREGATE_QUERY
}

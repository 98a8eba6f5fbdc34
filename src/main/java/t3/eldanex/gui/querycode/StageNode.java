/*
 * Five fixed stage labels. QueryCodeWidget requires one and sends its tab name with each language
 * switch it logs.
 */
package t3.eldanex.gui.querycode;

/**
 * Used to differentiate stage tabs in usage tracking
 */
public enum StageNode {
  COLLECTION_TAB("Collection tab"),
  INTELLI_SHELL("IntelliShell tab"),
  SQL_TAB("SQL tab"),
  AGGREGATION_EDITOR("Aggregate tab"),
  QUERY_PROFILER("Query profiler tab");

  private final String tabName;

  StageNode(final String tabName) {
    this.tabName = tabName;
  }

  public String getTabName() {
    return tabName;
  }
}

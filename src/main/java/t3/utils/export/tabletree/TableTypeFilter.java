/*
 * Table type choices for the tree's type filter, each with a display label and the type keyword it
 * matches.
 */
package t3.utils.export.tabletree;

public enum TableTypeFilter {
  ALL("All", null),
  TABLE("Tables", "TABLE"),
  VIEW("Views", "VIEW"),
  SYSTEM("System Tables", "SYSTEM");
  
  private final String displayString;
  private final String filterKeyword;
  
  TableTypeFilter(String displayString, String filterKeyword) {
    this.displayString = displayString;
    this.filterKeyword = filterKeyword;
  }
  
  /**
   * SYSTEM matches by substring, e.g. both "SYSTEM TABLE" and "SYSTEM VIEW"; other values need an
   * exact match, so TABLE rejects "SYSTEM TABLE". AbstractTableNode does not call this for ALL.
   */
  public boolean matchesFilter(String tableType) {
    if(this.equals(SYSTEM)) {
      return tableType.contains(SYSTEM.filterKeyword);
    } else {
      return tableType.equals(this.filterKeyword);
    }
  }
  
  public String getDisplayString() {
    return displayString;
  }
  
  public String getFilterKeyword() {
    return filterKeyword;
  }

  /**
   * Reverses getDisplayString; any other text, including "All", gives ALL.
   */
  public static TableTypeFilter fromDisplayString(String txt) {
    switch(txt) {
      case "Tables":
        return TableTypeFilter.TABLE;
      case "Views":
        return TableTypeFilter.VIEW;
      case "System Tables":
        return TableTypeFilter.SYSTEM;
      default:
        return TableTypeFilter.ALL;
    }
  }
}

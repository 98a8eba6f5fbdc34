package t3.eldanex.gui.results;

/**
 * The tabs below a query editor that show what a run produced.
 */
public enum ResultsTabKind {
    RESULT("Result"),
    QUERY_CODE("Query Code"),
    EXPLAIN("Explain"),
    /** Not a tab: the button that shows the Result tab with its page run again. */
    REFRESH("Refresh");

    private final String title;

    ResultsTabKind(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

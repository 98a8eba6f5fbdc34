package app.utils.query.bookmark.core;

/**
 * The control a saved query was added or edited from; usage tracking records it with the action.
 */
public enum BookmarkSource {
    QUERIES_CONTEXT_MENU("My queries sidebar", "Context menu"),
    NEW_QUERY_CONTEXT_MENU("My queries sidebar", "New query context menu"),
    QUERIES_EDIT_BUTTON("Query history and query browser", "Edit button"),
    QUERY_HISTORY_SAVE_MENU("Query history and query browser", "Save context menu"),
    QUICKSHARE_ACCEPT("Team sharing", "Quick share accepted");

    private final String location;
    private final String method;

    BookmarkSource(String location, String method) {
        this.location = location;
        this.method = method;
    }

    public String getLocation() {
        return location;
    }

    public String getMethod() {
        return method;
    }
}

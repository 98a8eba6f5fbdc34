package app.eldanex.gui.tabs;

/**
 * The kind a saved SQL query carries in the user's resources, so actions on it can ask for the
 * SQL query licence as well.
 */
public final class SqlTabKind {

    static final String KIND_ID = "SQL_QUERY";

    private SqlTabKind() {
    }

    public static String getKindId() {
        return KIND_ID;
    }
}

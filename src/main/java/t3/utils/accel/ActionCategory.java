/*
 * Defines a fixed tree of command categories, each with a display label and an optional parent.
 * The parent links are the only structure: equalsOrIsChildOf walks up them and getPath walks up to
 * build the chain from the root. CommandSearch matches search text against the display strings of
 * that chain. A constant with no parent is a root, such as GENERAL or MAIN_MENU.
 */
package t3.utils.accel;

import java.util.ArrayList;
import java.util.List;

/**
 * Hierarchy of categories for {@link ActionIds}; each category may have a parent category.
 */
public enum ActionCategory
{

    /**
     * A parent must be declared above its children, because an enum constant cannot refer to a
     * constant declared after it.
     */
    MAIN_MENU("Main menu"),
    MAIN_MENU_FILE(MAIN_MENU, "File"),
    MAIN_MENU_FILE_LOAD(MAIN_MENU_FILE, "Load"),
    MAIN_MENU_FILE_SAVE(MAIN_MENU_FILE, "Save"),
    MAIN_MENU_TASK(MAIN_MENU, "Task"),
    MAIN_MENU_EDIT(MAIN_MENU, "Edit"),
    MAIN_MENU_DATABASE(MAIN_MENU, "Database"),
    MAIN_MENU_COLLECTION(MAIN_MENU, "Collection"),
    MAIN_MENU_INDEX(MAIN_MENU, "Index"),
    MAIN_MENU_DOCUMENT(MAIN_MENU, "Document"),
    MAIN_MENU_GRIDFS(MAIN_MENU, "GridFS"),
    MAIN_MENU_VIEW(MAIN_MENU, "View"),
    GENERAL("General actions"),
    QUICK_CONNECT("Quick connect"),
    CONNECTION_TREE("Connection tree"),
    CODE_EDITORS("Code editors"),
    RESULT_VIEWS("Result views"),
    FIND_REPLACE("Find & replace"),
    HISTORY_BOOKMARK_MANAGER("History & bookmark manager"),

    INTELLISHELL("IntelliShell"),
    SQL("SQL tab"),
    AGGREGATION("Aggregation editor"),

    COMPARE_AND_SYNC("Compare & sync"),
    TASKS("Tasks"),
    EXPORT("Export"),
    DATA_MASKING("Data masking"),
    MIGRATION_TO_SQL("MongoDB \u2192 SQL Migration"),
    STORED_FUNCTIONS("Stored functions tab"),
    SESSION_RESTORE("Session restore"),

    COLLECTION("Collection tab"),
    GLOBAL_QUERY_MANAGER("Query manager tab"),
    INDEX_MANAGER("Index manager tab"),;

    /**
     * Null for root categories. Both methods below stop their recursion at null.
     */
    private final ActionCategory parent;
    private final String displayString;

    ActionCategory(final String displayString)
    {
        this.parent = null;
        this.displayString = displayString;
    }

    ActionCategory(final ActionCategory parent, final String displayString)
    {
        this.parent = parent;
        this.displayString = displayString;
    }

    public ActionCategory getParent()
    {
        return parent;
    }

    public String getDisplayString()
    {
        return displayString;
    }

    /**
     * Walks up the parent chain until it finds the argument or reaches a root. For example,
     * MAIN_MENU_FILE_LOAD.equalsOrIsChildOf(MAIN_MENU) is true, while
     * MAIN_MENU.equalsOrIsChildOf(MAIN_MENU_FILE) is false.
     */
    public boolean equalsOrIsChildOf(final ActionCategory parent)
    {
        if (parent == this)
        {
            return true;
        }
        if (this.parent == null)
        {
            return false;
        }
        return this.parent.equalsOrIsChildOf(parent);
    }

    /**
     * Recurses to the root, which creates a new list, and each level then appends itself.
     * MAIN_MENU_FILE_LOAD therefore yields [MAIN_MENU, MAIN_MENU_FILE, MAIN_MENU_FILE_LOAD], and
     * callers may modify the returned list.
     */
    public List<ActionCategory> getPath()
    {
        final List<ActionCategory> list;
        if (parent == null)
        {
            list = new ArrayList<>();
        }
        else
        {
            list = parent.getPath();
        }
        list.add(this);
        return list;
    }
}

/*
 * Places a query action can start from, each pairing a location text with a method text.
 * BookmarkTab passes these to usage tracking, so the pair records where a load or apply came from.
 */
package t3.utils.querymanager;

public enum QueryEntryPoint
{
    /**
     * The only constant whose method text is empty.
     */
    LOAD_QUERY_BUTTON("Load query button","")
    , QUERY_HISTORY_LOAD_BUTTON("Query history and query browser", "Load button")
    , QUERY_HISTORY_DOUBLE_CLICK("Query history and query browser", "Double click")
    , MY_QUERIES_CONTEXT_MENU("My queries sidebar","Context menu")
    , MY_QUERIES_DOUBLE_CLICK("My queries sidebar","Double click")
    , QUERY_MANAGER_CONTEXT_MENU("Query manager", "Context menu")
    , QUERY_MANAGER_DOUBLE_CLICK("Query manager", "Double click")
    , QUERY_MANAGER_TOOLBAR("Query manager", "Toolbar button")
    , KEYBOARD_SHORTCUT("Keyboard short", "keyboard shortcut")
    ;

    private final String location;
    private final String method;


    QueryEntryPoint(String location, String method)
    {
        this.location = location;
        this.method = method;
    }

    public String getLocation()
    {
        return location;
    }

    public String getMethod()
    {
        return method;
    }
}

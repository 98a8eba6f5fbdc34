/*
 * Defines the columns of a slow-operation profiler view, each pairing a display label, an optional
 * tooltip and the field name its value comes from. Static helpers build ordered column-to-width
 * maps for the grouped table and the results table, list the duration columns, and map a display
 * label back to its field name.
 */
package t3.eldanex.gui.queryprofiler;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public enum SlowOperationColumn {


    NAMESPACE("Namespace", "The namespace is a combination of the database name and the name of the collection", "ns"),
    OPERATION("Operation", "op"),
    OPERATION_CATEGORY("Operation category", "operationCategory"),
    TIMESTAMP("Timestamp", "ts"),
    MOST_RECENT_OCCURRENCE("Most recent occurrence", "The timestamp of the most recent slow operation in the group", "recentTimestamp"),
    KEYS_EXAMINED("Keys Examined", "keysExamined"),
    QUERY_HASH("Query hash", "The queryHash is a hexadecimal string that represents a hash of the query shape", "queryHash"),
    EXECUTION_STATS("Execution stats", "execStats"),
    DURATION("Duration", "millis"),
    COMMAND("Command", "command"),
    GENERATED_COMMAND("Generated command", "generatedCommand"),
    COUNT("Count", "The number of slow operations in the group", "count"),
    AVERAGE_OF_DURATIONS("Average of durations", "The average duration of the slow operations in the group", "average"),
    SUM_OF_DURATIONS("Sum of durations", "The sum of all the durations in the group", "sum"),
    MIN_DURATION("Min duration", "The minimum duration of the slow operations in the group", "min"),
    MAX_DURATION("Max duration", "The maximum duration of the slow operations in the group", "max"),
    APP_NAME("App name", "The identifier of the client application which ran the operation", "appName"),
    PLAN_SUMMARY("Plan summary", "A summary of the execution plan", "planSummary"),
    USER("User", "The authenticated user who ran the operation", "user"),

    ;


    private String displayName;
    private String toolTipText;
    private String fieldName;

    /**
     * Columns built with two arguments get an empty tooltip rather than null, so getToolTipText
     * never returns null.
     */
    SlowOperationColumn(String displayName, String fieldName) {
        this.displayName = displayName;
        this.toolTipText = "";
        this.fieldName = fieldName;
    }

    SlowOperationColumn(String displayName, String toolTipText, String fieldName) {
        this.displayName = displayName;
        this.toolTipText = toolTipText;
        this.fieldName = fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    /**
     * Returns a fixed-size list of the five duration columns; the raw List type leaves callers
     * with untyped elements.
     */
    public static List durationColumns(){
        return  Arrays.asList(DURATION, AVERAGE_OF_DURATIONS, SUM_OF_DURATIONS, MIN_DURATION, MAX_DURATION);
    }

    // Maps each column to its width, in display order
    public static Map getGroupByTableColumns(boolean byQueryHash){
        // LinkedHashMap keeps insertion order, which gives the display order of the columns.
        final Map map = new LinkedHashMap();
        map.put(NAMESPACE,15);
        // Grouping by query hash puts the query-hash column in the second slot instead of
        // operation category; both are width 10, so the map always has eight entries.
        if(!byQueryHash){
            map.put(OPERATION_CATEGORY, 10);
        }else{
            map.put(QUERY_HASH,10);
        }

        map.put(COUNT, 10);
        map.put(SUM_OF_DURATIONS, 10);
        map.put(AVERAGE_OF_DURATIONS, 10);
        map.put(MAX_DURATION, 10);
        map.put(MIN_DURATION, 10);
        map.put(MOST_RECENT_OCCURRENCE, 20);
        return map;
    }

    /**
     * Builds the five-column layout for individual slow operations, also in insertion order; the
     * timestamp column gets width 20, as the most-recent column does in the grouped layout.
     */
    public static Map getResultsTableColumns(){
        final Map map = new LinkedHashMap();
        map.put(USER, 10);
        map.put(OPERATION_CATEGORY, 10);
        map.put(TIMESTAMP, 20);
        map.put(DURATION, 10);
        map.put(KEYS_EXAMINED, 10);
        return map;
    }

    // Returns an empty string when no column has the given display name
    public static String getFieldName(String displayName) {
        // Scans the constants in declaration order and returns the field of the first whose label
        // matches exactly, case included; a null displayName throws NullPointerException because
        // equals is called on it.
        for (final SlowOperationColumn column : SlowOperationColumn.values()) {
            if (displayName.equals(column.getDisplayName())) {
                return column.getFieldName();
            }
        }
        return "";
    }
}

package t3.veltavio.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT as data: the columns, the table, an optional condition and an optional row limit. A
 * statement builder of the server's flavour turns it into SQL (quoting, how the limit is said).
 */
public class SelectQuery {

    private final List<String> columns;
    private String from;
    private CopyFormat where;
    private int limit = -1;

    private SelectQuery(List<String> columns) {
        this.columns = columns;
    }

    /** Selects the named columns; an empty list selects all (*). */
    public static SelectQuery select(List columns) {
        List<String> names = new ArrayList<>();
        for (Object column : columns) {
            names.add((String) column);
        }
        return new SelectQuery(names);
    }

    /** The table as the database names it (qualified with dots). */
    public SelectQuery from(String table) {
        this.from = table;
        return this;
    }

    /** The condition; null selects every row. */
    public SelectQuery where(CopyFormat condition) {
        this.where = condition;
        return this;
    }

    /** At most limit rows; a negative limit reads all. */
    public SelectQuery limit(int limit) {
        this.limit = limit;
        return this;
    }

    public List<String> getColumns() {
        return columns;
    }

    public String getFrom() {
        return from;
    }

    public CopyFormat getWhere() {
        return where;
    }

    public int getLimit() {
        return limit;
    }
}

package app.utils.sql.query;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tables of a query, against which field names are resolved: a field of the first table is
 * named without its table or alias, a field of a joined table keeps it, since the join stores
 * that table's document under its name. After grouping, the grouped fields live under _id.
 */
public class QueryContext {
    private final List<JoinClause> tables;
    private final JoinClause owner;
    private final Set<String> groupFields;

    public QueryContext(List<JoinClause> tables) {
        this(tables, null, null);
    }

    public QueryContext(List<JoinClause> tables, JoinClause owner) {
        this(tables, owner, null);
    }

    private QueryContext(List<JoinClause> tables, JoinClause owner, Set<String> groupFields) {
        this.tables = tables;
        this.owner = owner;
        this.groupFields = groupFields;
    }

    /** The same tables seen after a $group on these fields. */
    public QueryContext grouped(Iterable<String> fields) {
        Set<String> resolved = new HashSet<>();
        for (String field : fields) {
            resolved.add(path(field));
        }
        return new QueryContext(tables, owner, resolved);
    }

    /** The join being examined, for a clause about one join. */
    public JoinClause owner() {
        return owner;
    }

    public JoinClause table(String refName) {
        for (JoinClause table : tables) {
            if (table.getRefName().equals(refName)) {
                return table;
            }
        }
        return null;
    }

    /** Whether the table comes no later than the join being examined. */
    public boolean isJoinedBy(JoinClause table) {
        return owner == null || tables.indexOf(table) <= tables.indexOf(owner);
    }

    /** The key under which the $group stage keeps a grouped field. */
    public static String groupKey(String path) {
        return path.replace('.', '_');
    }

    /** The name of an output column showing the field: the field without its table or alias. */
    public String columnName(String name) {
        int dot = name.indexOf('.');
        return dot > 0 && table(name.substring(0, dot)) != null ? name.substring(dot + 1) : name;
    }

    /** The MongoDB path of a field named in the SQL text. */
    public String path(String name) {
        String path = name;
        int dot = name.indexOf('.');
        if (dot > 0 && !tables.isEmpty() && tables.get(0).getRefName().equals(name.substring(0, dot))) {
            path = name.substring(dot + 1);
        }
        if (groupFields != null && groupFields.contains(path)) {
            return "_id." + groupKey(path);
        }
        return path;
    }
}

package t3.utils.export.source;

import java.util.Map;
import java.util.UUID;

import com.google.common.base.Strings;

/**
 * Source of the result of a query on one collection (a find query or an aggregation); the
 * query's text is saved with the source and shown in its label.
 */
public abstract class QueryExportSource extends CollectionSource {

    private final String queryString;

    protected QueryExportSource(UUID connectionId, String databaseName, String collectionName, String queryString) {
        super(connectionId, databaseName, collectionName);
        this.queryString = queryString;
    }

    @Override
    public boolean hasQuery() {
        return !Strings.isNullOrEmpty(queryString);
    }

    @Override
    public String getQueryString() {
        return queryString;
    }

    @Override
    public String getRawQuery() {
        return queryString;
    }

    @Override
    public String getPathLabel() {
        return super.getPathLabel() + " > " + getSummary();
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("query", queryString);
        map.put("type", getType().name());
        return map;
    }
}

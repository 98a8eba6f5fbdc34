package t3.eldanex.mongodb.sql.hints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.completion.CommandAnalyzer;
import t3.utils.completion.QueryExecutor;
import t3.utils.sql.parser.session.SessionConfig;
import t3.utils.sql.parser.session.SqlSession;

/**
 * The names the SQL editor's hints come from: the collections of the session's database and the
 * fields of a collection's newest documents. What the server answered is kept per database and
 * collection, so typing does not query it again; the session's database may change under it.
 */
public class HintDataSource {

    /** Documents sampled for field names. */
    private static final int SAMPLE_SIZE = 10;

    private final SqlSession session;
    private final Map<String, List<String>> collectionsByDatabase = new HashMap<>();
    private final Map<String, List<String>> fieldsByCollection = new HashMap<>();

    public HintDataSource(SqlSession session) {
        this.session = session;
    }

    /** The collection the user last queried; null when none is chosen. */
    public String getCurrentCollection() {
        SessionConfig config = session.getContext();
        return config == null ? null : config.getCurrentCollection();
    }

    /** The collection and view names of the session's database. */
    public synchronized List<String> getCollectionNames() {
        SessionConfig config = session.getContext();
        if (config == null || config.getConnection() == null || config.getDatabase() == null) {
            return new ArrayList<>();
        }
        return collectionsByDatabase.computeIfAbsent(config.getDatabase(),
                database -> new ArrayList<>(config.getConnection().getCollectionNames(database, true)));
    }

    /** The dotted field paths of the collection's sample documents. */
    public synchronized List<String> getFieldNames(String collection) {
        SessionConfig config = session.getContext();
        if (collection == null || config == null || config.getConnection() == null || config.getDatabase() == null) {
            return new ArrayList<>();
        }
        return fieldsByCollection.computeIfAbsent(config.getDatabase() + "." + collection,
                key -> CommandAnalyzer.fieldPaths(
                        QueryExecutor.runQuery(config.getConnection(), config.getDatabase(), collection, SAMPLE_SIZE)));
    }
}

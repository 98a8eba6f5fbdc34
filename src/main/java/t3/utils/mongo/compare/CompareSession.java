package t3.utils.mongo.compare;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import comparison.DocumentComparator;
import app.utils.connman.Connection2;
import app.utils.docsview.TaskHandle2;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.DocumentSerializer;
import t3.utils.diff.CompareOptions;

/**
 * Compares the selected source documents with target documents. The documents are read again
 * from both servers by _id, so the comparison sees what is stored now. With unique set, every
 * source document is compared with the target document of the same _id; otherwise the two
 * selections are compared pairwise in order. The compared copies carry the match kind of each
 * field afterwards (see DocumentComparator).
 */
public class CompareSession implements TaskHandle2 {

    private final List<DocumentField2> sourceList;
    private final List<DocumentField2> targetList;
    private final CompareOptions options;
    private final boolean unique;
    private final Connection2 source;
    private final String sourceDb;
    private final String sourceCol;
    private final Connection2 target;
    private final String targetDb;
    private final String targetCol;

    private final List<DocumentField[]> pairs = new ArrayList<>();
    private int differing;
    private volatile boolean aborted;
    private volatile boolean finished;

    public CompareSession(List<DocumentField2> sourceList, List<DocumentField2> targetList, CompareOptions options,
            boolean unique, Connection2 source, String sourceDb, String sourceCol, Connection2 target, String targetDb,
            String targetCol) {
        this.sourceList = sourceList;
        this.targetList = targetList;
        this.options = options;
        this.unique = unique;
        this.source = source;
        this.sourceDb = sourceDb;
        this.sourceCol = sourceCol;
        this.target = target;
        this.targetDb = targetDb;
        this.targetCol = targetCol;
    }

    public void run() {
        try {
            DocumentSerializer serializer = new DocumentSerializer();
            DocumentComparator comparator = new DocumentComparator(options == null || options.isStrictTypes());
            for (int i = 0; i < sourceList.size() && !aborted; i++) {
                DocumentField sourceDoc = sourceList.get(i).getRecord();
                if (sourceDoc == null)
                    continue;
                Object id = sourceDoc.evaluateSelf(serializer);
                Object targetId = id;
                if (!unique) {
                    if (i >= targetList.size())
                        break;
                    DocumentField targetDoc = targetList.get(i).getRecord();
                    targetId = targetDoc == null ? null : targetDoc.evaluateSelf(serializer);
                }
                DocumentField left = read(source, sourceDb, sourceCol, id);
                DocumentField right = read(target, targetDb, targetCol, targetId);
                if (left == null || right == null) {
                    pairs.add(new DocumentField[] { left, right });
                    differing++;
                    continue;
                }
                if (comparator.compare(left, right))
                    differing++;
                pairs.add(new DocumentField[] { left, right });
            }
        } finally {
            finished = true;
        }
    }

    private static DocumentField read(Connection2 connection, String db, String coll, Object id) {
        Document stored = connection.getDatabase(db).getCollection(coll).find(new Document("_id", id)).first();
        return stored == null ? null : DocumentConverter.toRootField(stored);
    }

    /** The compared pairs, source first; a side is null when its document no longer exists. */
    public List<DocumentField[]> getPairs() {
        return pairs;
    }

    public int getDifferingCount() {
        return differing;
    }

    @Override
    public boolean isAborted() {
        return aborted;
    }

    @Override
    public boolean isPending() {
        return !finished;
    }

    @Override
    public void abort() {
        aborted = true;
    }

    @Override
    public long getTimeout() {
        return pairs.size();
    }

    @Override
    public long getDeadline() {
        return sourceList.size();
    }
}

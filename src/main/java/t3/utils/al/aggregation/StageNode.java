package t3.utils.al.aggregation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import t3.utils.export.tabletree.ExportException;
import t3.utils.lineage.Dataset;
import t3.utils.lineage.GroupNode;
import t3.utils.lineage.RootContextNode;
import t3.utils.pylo.documents.DocumentCursor;

/**
 * The documents of an {@link ImportSourceConfig}, one per row of the root dataset. The root rows
 * are read in batches of the source's batch size; each batch gets its joins, nested arrays and
 * lookups resolved with one query per joined table before its documents are handed out. A row
 * whose value could not be built (a row error) gives no document.
 */
class StageNode implements DocumentCursor {

    private final ImportSourceConfig source;
    private final Dataset rootDataset;
    private final RootContextNode rootNode;
    private final GroupNode rootObject;
    private PeekableBatchIterator documents;
    private long position;

    StageNode(ImportSourceConfig source, Dataset rootDataset, RootContextNode rootNode, GroupNode rootObject) {
        this.source = source;
        this.rootDataset = rootDataset;
        this.rootNode = rootNode;
        this.rootObject = rootObject;
    }

    @Override
    public boolean hasNext() {
        if (documents == null) {
            // The root query runs on the first read, unless the source was opened already.
            if (source.cursor == null) {
                source.forEach(message -> Logger.debug("{}", message));
            }
            documents = new PeekableBatchIterator(this::readBatch);
        }
        return documents.peek() != null;
    }

    @Override
    public DocumentField next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        position++;
        return (DocumentField) documents.next();
    }

    @Override
    public long position() {
        return position;
    }

    /** The documents of the next batch of root rows; null once the root cursor is exhausted. */
    private List<DocumentField> readBatch() {
        List<Row> rows = new ArrayList<>();
        while (rows.size() < source.batchSize && source.cursor.hasNext()) {
            rows.add(Row.of(rootDataset.getName(), source.cursor.nextRow()));
        }
        if (rows.isEmpty()) {
            return null;
        }
        source.populateRows(rows, rootNode.getHandle());
        Map<Row, ResultValue> values;
        try {
            values = source.buildNestedMap(rows, rootObject.entries());
        } catch (ExportException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        List<DocumentField> batch = new ArrayList<>();
        for (Row row : rows) {
            DocumentNode document = (DocumentNode) values.get(row);
            if (document.hasRowError()) {
                Logger.warn("A row of {} was skipped: one of its values could not be read", rootDataset.getName());
                continue;
            }
            batch.add(document.toRecord());
        }
        return batch;
    }
}

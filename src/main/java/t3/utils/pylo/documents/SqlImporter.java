package t3.utils.pylo.documents;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import app.veltavio.FieldTypes;
import app.veltavio.ReadContext;
import app.veltavio.ResultIterator;
import app.veltavio.builder.StatementBuilder;
import t3.utils.export.tabletree.ExportException;
import t3.utils.export.tabletree.OmitDocumentException;
import t3.utils.export.tabletree.OnErrorMode;
import t3.utils.export.tabletree.ShareApiConfig;
import t3.veltavio.conversion.RowToDocumentOptions;
import t3.veltavio.connection.PropertyStore;
import t3.veltavio.dialect.ComparisonSorter;
import t3.veltavio.mapping.FieldMapping;
import t3.veltavio.query.SelectQuery;

/**
 * The rows of one SQL table as the source of an import: each row becomes a document whose fields
 * are the mapped columns, converted to the chosen types (dotted names make embedded documents).
 * The query selects only the mapped columns and carries no values, so nothing of the user's data
 * is written into SQL text. The session is taken when the cursor opens and given back on close.
 */
public class SqlImporter implements DocumentSource {

    /** Rows the driver fetches per round trip. */
    private static final int BATCH_SIZE = 5000;

    private final PropertyStore dataSource;
    private final String catalog;
    private final String schema;
    private final String table;
    private final RowToDocumentOptions options;
    private final List<FieldMapping> columns;
    private final int limit;
    private ComparisonSorter session;
    /** The documents of the open cursor; IteratorDocumentCursor reads through it. */
    RowDocuments documentIterator;

    /**
     * @param limit the most rows read, -1 for all
     */
    public SqlImporter(PropertyStore dataSource, String catalog, String schema, String table,
            RowToDocumentOptions options, List columns, int limit) {
        this.dataSource = dataSource;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.options = options == null ? new RowToDocumentOptions() : options;
        this.columns = new ArrayList<>(columns);
        this.limit = limit;
    }

    @Override
    public DocumentCursor openCursor() {
        try {
            session = dataSource.acquire();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        StatementBuilder builder = session.createStatementBuilder();
        String namespace = FieldTypes.joinNames(catalog, schema);
        builder.setTarget(namespace == null || namespace.isEmpty() ? null : namespace, table);
        List<String> names = new ArrayList<>();
        for (FieldMapping column : columns) {
            names.add(column.getSqlColumnName());
        }
        String sql = builder.build(SelectQuery.select(names).from(table).limit(limit)).buildEmpty().toSqlString();
        documentIterator = new RowDocuments(new ResultIterator(session.getDialect(), session.query(sql, BATCH_SIZE),
                readContext(), columns), options.getNullHandling() == ShareApiConfig.OMIT_FIELD);
        return new IteratorDocumentCursor(this);
    }

    /** A value that does not convert leaves its field out, the row's document out, or stops the import. */
    private ReadContext readContext() {
        OnErrorMode onError = options.getErrorHandling() == null ? OnErrorMode.ABORT : options.getErrorHandling();
        return new ReadContext((fields, column, columnName, error) -> {
            if (onError == OnErrorMode.SKIP_DOCUMENT) {
                throw new OmitDocumentException(columnName + ": " + error.getMessage(), error);
            } else if (onError == OnErrorMode.ABORT) {
                throw new ExportException("Column " + columnName + ": " + error.getMessage(), error);
            }
            Logger.debug("Column {} left out: {}", columnName, error.getMessage());
        }, (column, fields) -> {
            throw new ExportException("Column " + column.getSourcePath() + " cannot be read", null);
        });
    }

    @Override
    public long size() {
        return -1;
    }

    @Override
    public void close() {
        if (documentIterator != null) {
            documentIterator.rows.close();
            documentIterator = null;
        }
        if (session != null) {
            session = null;
            dataSource.release();
        }
    }

    @Override
    public String getDisplayString() {
        String namespace = FieldTypes.joinNames(catalog, schema);
        return (namespace == null || namespace.isEmpty() ? "" : namespace + ".") + table;
    }

    /**
     * The documents of the rows, skipping the rows whose document is left out (the reader returns
     * null for them) and, when NULLs are to be left out, the fields holding null.
     */
    static final class RowDocuments {

        final ResultIterator rows;
        private final boolean omitNulls;
        private DocumentField next;

        RowDocuments(ResultIterator rows, boolean omitNulls) {
            this.rows = rows;
            this.omitNulls = omitNulls;
        }

        boolean hasNext() {
            while (next == null && rows.hasNext()) {
                next = rows.readRecord();
            }
            return next != null;
        }

        DocumentField nextDocument() {
            hasNext();
            DocumentField document = next;
            next = null;
            if (omitNulls && document != null) {
                removeNulls(document);
            }
            return document;
        }

        private static void removeNulls(FieldList fields) {
            for (DocumentField2 field : new ArrayList<>(fields.getFields(false))) {
                if (field instanceof FieldList) {
                    removeNulls((FieldList) field);
                } else if (field.getValue() == null) {
                    fields.removeField(field);
                }
            }
        }
    }
}

package analysis.query;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoIterable;

import app.eldanex.gui.AppWindow;
import t3.analysis.AnalysisMode;
import t3.analysis.AnalysisSource;
import t3.analysis.model.AnalysisResult;
import t3.analysis.model.TypeNode;
import t3.analysis.model.ObjectTypeNode;
import t3.analysis.model.FieldNode;
import t3.analysis.model.NodeCollector;
import t3.analysis.model.ArrayTypeNode;
import t3.analysis.model.SchemaNode;
import app.utils.connman.DatabaseConnection;
import app.utils.document.FieldType;
import t3.utils.parsing.JsonParseException;
import app.utils.uuid.DocumentConverter;
import t3.utils.mongo.json.parser.JsonParser2;

/**
 * Analyzer, is a worker which can be executed in the background
 * <p/>
 * Applies the optional {@code org.bson.Document} filter defined by the user interface to the query
 */
public class AnalysisWorker implements Runnable {

    /**
     * pending and visited are reused for each document and are only touched by the worker thread.
     */
    private final AnalysisResult analysis;
    private final ArrayDeque<QueueItem> pending = new ArrayDeque<>();
    private final HashSet<SchemaNode> visited = new HashSet<>();

    /**
     * These counters are volatile because the monitor thread reads them while the worker writes
     * them.
     */
    private volatile long documentCount = 0;
    private volatile int processedCount = 0;


    private final DatabaseConnection connection;

    private final String query;
    private final String sort;
    private final AnalysisMode mode;
    private final long limit;
    private final boolean flatArrays;
    private final AnalysisListener callback;

    private volatile boolean finished = false;
    private final NodeCollector collector = new NodeCollector();
    private volatile boolean cancelled = false;




    /**
     * Create new analysis worker
     *
     * @param source the source to use
     * @param query  an optional filter for the source
     * @param sort   an optional sorting for this analysis
     * @param mode   the expected way to handle the data
     * @param limit  how many documents to process
     * @param flatCollections       {@code true} to collect array elements without their index
     * @param callback              the callback to receive result events
     */
    public AnalysisWorker(final AnalysisSource source,
            final String query,
            final String sort,
            final AnalysisMode mode,
            final int limit,
            final boolean flatCollections,
            final AnalysisListener callback) {

        super();

        this.connection = resolveConnection(source);

        this.query = query;
        this.sort = sort;
        this.mode = mode;
        this.limit = limit;
        this.flatArrays = flatCollections;
        this.callback = callback;

        this.analysis = new AnalysisResult(source);
        this.analysis.setLimit(limit);
        this.analysis.setMode(mode);
        this.analysis.setFlatArrays(flatCollections);

    }


    @Override
    public void run() {

        this.analysis.setStartDate(new Date());


        // count documents in data source
        final MongoCollection coll;
        coll = this.connection.getDatabase(this.analysis.getDatabaseName())
                .getCollection(this.analysis.getCollectionName());
        boolean aborted = false;

        // parse query and sorting expressions
        final JsonParser2 parser = new JsonParser2();
        Document qDoc;
        Document dDoc;
        try {
            qDoc = parser.parseDocument(this.query, false, true);
            Logger.debug(qDoc.toString());
            this.analysis.setQuery(qDoc);
            this.analysis.getSettings().setQueryText(this.query);
        } catch (JsonParseException ex) {
            final String msg = logPrefix() + " : Invalid JSON in query criteria!";
            this.analysis.setEndDate(new Date());
            this.callback.onError(this.analysis, msg, ex);
            return;
        }

        // $sample ignores ordering, so in random mode the sort text is not parsed at all.
        if (this.mode != AnalysisMode.RANDOM_DOCS) { // sort ignored in this mode
            try {
                dDoc = parser.parseDocument(this.sort, false, true);
            } catch (JsonParseException ex) {
                final String msg = logPrefix() + " : Invalid JSON in sort criteria!";
                this.analysis.setEndDate(new Date());
                this.callback.onError(this.analysis, msg, ex);
                return;
            }
        } else {
            dDoc = new Document();
        }
        Logger.debug(qDoc.toString());
        this.analysis.setSort(dDoc);
        this.analysis.getSettings().setSortText(this.sort);

        try {

            // count number of documents in the collection
            this.analysis.setTotalCount(coll.countDocuments());

            MongoIterable iterable;
            if (this.mode == AnalysisMode.RANDOM_DOCS) {
                // use aggregate db command to select randomly

                final List<Document> pipeline = new ArrayList<>();
                if (!qDoc.isEmpty()) {
                    pipeline.add(new Document("$match", qDoc));
                }
                // $match comes before $sample, so the sample is drawn only from matching
                // documents.
                pipeline.add(new Document("$sample", new Document("size", Long.valueOf(this.limit))));
                iterable = coll.aggregate(pipeline).allowDiskUse(Boolean.valueOf(true));
                // In random mode the expected count is the sample size, with no count query
                // needed.
                this.documentCount = this.limit;
            } else {
                // apply query and sorting options
                if (this.query == null && this.sort == null) {
                    iterable = coll.find(qDoc);
                } else {
                    iterable = coll.find(qDoc).sort(dDoc);
                }

                this.documentCount = coll.countDocuments(qDoc);
                this.processedCount = 0;

                if (this.mode == AnalysisMode.LAST_DOCS) {
                    // skip the leading documents so that only the last 'limit' documents remain

                    if (this.limit < this.documentCount) {
                        // Skipping the leading documents leaves the last 'limit' ones, e.g. 1000
                        // matches with limit 100 skip 900. The int cast overflows above
                        // Integer.MAX_VALUE.
                        iterable = ((FindIterable<Document>) iterable).skip((int)(this.documentCount - this.limit));
                    }
                }
            }

            // Progress never shows more than the number of documents that will actually be
            // processed.
            if (this.mode == AnalysisMode.FIRST_DOCS || this.mode == AnalysisMode.LAST_DOCS || this.mode == AnalysisMode.RANDOM_DOCS) {

                if (this.limit < this.documentCount) {
                    this.documentCount = this.limit;
                }
            }

            // iterate all or 'limit' documents
            final MongoIterable<Document> finIt = iterable;
            for (Document d : finIt) {

                // The cancel flag lets the loop stop between documents even without an interrupt;
                // the document being parsed is always finished first.
                if (Thread.currentThread().isInterrupted() || this.cancelled) {

                    Logger.debug("analysis aborted");
                    aborted = true;
                    break;
                }

                this.analysis.root.addType(FieldType.OBJECT);

                // clear 'visited' elements
                this.visited.clear();

                // queue the document with the root object node
                this.pending.add(new QueueItem(this, d, null, this.analysis.root.getObjectNode()));

                // iterate all 'keys' to continue parsing
                while (!this.pending.isEmpty()) {

                    // Children are pushed to the front and polled from the front, so traversal is
                    // depth-first.
                    final QueueItem item = this.pending.pollFirst();

                    // if the item is an array, collect its elements, otherwise the fields of the document
                    if (item.documents != null) {
                        collectArrayElements(item.documents, (ArrayTypeNode) item.node);
                    } else if (item.document != null) {
                        collectFields(item.document, (ObjectTypeNode) item.node);
                    }
                }

                this.processedCount++;

                // exit loop if max desired documents were parsed
                if ((this.mode == AnalysisMode.FIRST_DOCS || this.mode == AnalysisMode.LAST_DOCS) && this.processedCount >= this.limit) {

                    break;
                }

            } // end document-iterate

            this.collector.finish();


        } catch (MongoSocketException ex) {

            final String msg = logPrefix() + " : Connection error!";
            Logger.error(ex, msg);

            this.analysis.setEndDate(new Date());

            this.callback.onError(this.analysis, msg, ex);
            return;
        } catch (MongoInterruptedException ex) {

            // An interrupted driver call is treated as an abort, not as an error.
            aborted = true;
        } catch (MongoException ex) {

            final String msg = logPrefix() + " : Database error!";
            Logger.error(ex, msg);

            this.analysis.setEndDate(new Date());

            this.callback.onError(this.analysis, msg, ex);
            return;
        } catch (IllegalStateException ex) {

            final String msg = logPrefix() + " : Error!";
            Logger.error(ex, msg);

            this.analysis.setEndDate(new Date());

            this.callback.onError(this.analysis, msg, ex);
            return;
        } catch (Throwable ex) {

            final String msg = logPrefix() + " : An error occurred during the analysis!";
            Logger.error(ex, msg);

            this.analysis.setEndDate(new Date());

            this.callback.onError(this.analysis, msg, ex);
            return;
        } finally {

            // The finally block also runs on the error returns, so the result is completed and the
            // monitor stops in every case.
            this.finished = true;
            if (this.cancelled) {
                aborted = true;
            }

            // finalize the result
            this.analysis.complete();

            // analysis finished
            this.analysis.setEndDate(new Date());
        }

        if (aborted) {
            
            // complete() already ran in the finally block, so here it is called a second time on
            // the aborted result.
            this.analysis.complete();
            
            // mark result as aborted
            this.analysis.setAborted(true);

            final String msg = logPrefix() + " : The analysis was aborted";
            this.callback.onAborted(this.analysis, msg);

        } else {

            // send result!
            this.callback.onFinished(this.analysis);
        }

    }


    /**
     * Get the log prefix of this schema analysis
     *
     * @return String - the prefix, already includes '[' and ']'
     */
    private String logPrefix() {
        return "[" + this.analysis.getDatabaseName() + "." +
                this.analysis.getCollectionName() + "@" +
                this.analysis.getConnectionName() + "]";
    }


    public boolean isFinished() {

        return this.finished;

    }


    /**
     * Add the fields of the document to the mapped node
     *
     * @param document the document to parse
     * @param node     the mapped node
     */
    private void collectFields(final Document document, final ObjectTypeNode node) {

        // get keys from document
        for (String key : document.keySet()) {

            // The type is detected per value, so the same key with different types creates
            // separate ArrayNodes under one field.
            final Object value = document.get(key);
            final FieldType type = DocumentConverter.fieldTypeOf(value);

            final TypeNode arr = node.addField(key, type);
            this.collector.collect(arr, value);

            final FieldNode field = arr.getField();
            // A field and its typed node are counted once per document even if they appear again
            // deeper in the tree.
            if (!this.visited.contains(field)) {
                field.incrementCount();
                this.visited.add(field);
            }
            if (!this.visited.contains(arr)) {
                arr.incrementCount();
                this.visited.add(arr);
            }


            if (type == FieldType.OBJECT) {

                // append document as 'document'
                this.pending.push(new QueueItem(this, (org.bson.Document) value, null, arr));

            } else if (type == FieldType.ARRAY) {

                // get array elements
                this.pending.push(new QueueItem(this, null, (List) value, arr));
            }
        }

    }



    /**
     * Collect array elements for the given list
     *
     * @param list    the array with primitives or documents to collect
     * @param node    the mapped node
     */
    private void collectArrayElements(final List list, final ArrayTypeNode node) {

        int index = 0;
        for (final Object l : list) {

            FieldType type = DocumentConverter.fieldTypeOf(l);
            // In flat mode element types are only recorded: no child nodes are made and nested
            // documents or arrays are not descended into.
            if (this.flatArrays) {

                // only register the type, without an indexed element node
                node.addElementType(type);
                continue;
            }

            // index only advances in indexed mode, giving each position its own node, e.g.
            // elements 0, 1 and 2.
            final TypeNode arr = node.addElement(type, index++);
            this.collector.collect(arr, l);
            if (!this.visited.contains(arr)) {
                arr.incrementCount();
                // The owner is counted together with the element, once per document.
                arr.getOwner().incrementCount();
                this.visited.add(arr);
            }

            if (type == FieldType.OBJECT) {

                // append document as "subdocument"
                this.pending.push(new QueueItem(this, (Document) l, null, arr));

            } else if (type == FieldType.ARRAY) {

                // append nested array
                this.pending.push(new QueueItem(this, null, (List) l, arr));

            }
        }

    }

    


    /**
     * Get the Connection instance for the given {@code Source}
     *
     * @param source    the source
     *
     * @return Connection
     */
    private DatabaseConnection resolveConnection(final AnalysisSource source) {

        final Optional<DatabaseConnection> optIn = source.getConnection();
        final DatabaseConnection c;
        if (optIn.isPresent()) {

            c = optIn.get();

        } else {

            final Optional<UUID> optUUID = source.getConnectionId();
            if (optUUID.isPresent()) {

                c = AppWindow.getInstance().getConnectionApp().getConnectionManager().getConnection(optUUID.get());

            } else {

                // A source needs either a live connection or an id to look one up; otherwise the
                // worker cannot be built and the constructor throws.
                throw new IllegalArgumentException("No valid connection or connection id could be found in 'source'");
            }
        }

        return c;
    }


    /**
     * Gets the document count.
     *
     * @return the document count
     */
    public long getDocumentCount() {

        return this.documentCount;

    }


    public int getProcessedCount() {
        return this.processedCount;
    }



    /**
     * Request cancel
     */
    public void requestCancel() {

        // Only sets a flag; run() checks it before each document and in its finally block.
        this.cancelled = true;

    }
}

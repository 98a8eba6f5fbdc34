package t3.compare;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.FindIterable;
import app.utils.connman.DatabaseClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;

import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.ComparisonSettings;
import app.evnorio.FieldFilterMode;
import app.evnorio.KeyRelation;
import app.evnorio.MatchRule;
import app.evnorio.MatchRuleList;
import app.utils.document.DiffKind;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.bson.DocumentEquality;
import comparison.CompareMode;
import comparison.ComparisonListener;
import t3.compare.result.entry.DiffEntry;
import t3.utils.bson.json.parser.JsonQueryParser;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.parsing.JsonParseException;

/**
 * Compares two collections. Documents are matched by the configured match fields (or by _id):
 * each distinct match key becomes a {@link KeyRelation} holding the _ids found for it on both
 * sides. A key found on one side only gives source-only or target-only rows; a key with exactly
 * one document on each side gives a row when the two documents differ in the compared fields.
 * Keys with several documents on a side are left to the multi-match view.
 *
 * The result is a {@link ComparisonSettings}: the rows ({@link DiffEntry}) as its field list,
 * the relations as its document pairs, and the counts. Source and target counts are kept as
 * total and error count, documents without the match fields as compared and failed count, and
 * identical documents as skipped count, as the results tab reads them.
 */
public class ComparisonRunner implements CompareMode {

    private final Shell shell;
    private final List<ComparisonListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean cancelled;
    private volatile boolean active;

    /**
     * @param shell where a failure is reported; may be null when nothing is to be shown
     */
    public ComparisonRunner(Shell shell) {
        this.shell = shell;
    }

    @Override
    public List getListeners() {
        return listeners;
    }

    @Override
    public void addListener(ComparisonListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ComparisonListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    /** A closed runner stops what it is doing; it is not used again. */
    @Override
    public void close() {
        cancel();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public ComparisonSettings execute(ComparisonConfig config, DatabaseClient source, DatabaseClient target) {
        ComparisonSettings settings = new ComparisonSettings(config);
        settings.setStartTime(Instant.now());
        active = true;
        boolean success = false;
        listeners.forEach(ComparisonListener::onStart);
        try {
            run(config, source, target, settings);
            success = !cancelled;
        } catch (RuntimeException | JsonParseException e) {
            Logger.error(e, "Comparison failed");
            status("Comparison failed: " + e.getMessage());
            if (shell != null && !shell.isDisposed()) {
                shell.getDisplay().asyncExec(() -> {
                    if (!shell.isDisposed()) {
                        MessageDialogs.showError(shell, "Compare Collections", e);
                    }
                });
            }
        } finally {
            active = false;
            if (settings.getEndTime() == null) {
                settings.setEndTime(Instant.now());
            }
            for (ComparisonListener listener : listeners) {
                listener.onComplete(settings, success);
            }
            settings.setFinished(success);
        }
        return settings;
    }

    private void run(ComparisonConfig config, DatabaseClient sourceClient, DatabaseClient targetClient, ComparisonSettings settings)
            throws JsonParseException {
        CollectionConfig sourceConfig = config.getSourceConfig();
        CollectionConfig targetConfig = config.getTargetConfig();
        MongoCollection<Document> source = collection(sourceClient, sourceConfig);
        MongoCollection<Document> target = collection(targetClient, targetConfig);
        Document sourceFilter = parse(sourceConfig.getFilterQuery());
        Document targetFilter = parse(targetConfig.getFilterQuery());
        Document sourceProjection = parse(sourceConfig.getProjectionFields());
        Document targetProjection = parse(targetConfig.getProjectionFields());

        status("Counting documents");
        long sourceCount = source.countDocuments(sourceFilter);
        long targetCount = target.countDocuments(targetFilter);
        settings.setTotalCount(sourceCount);
        settings.setErrorCount(targetCount);
        for (ComparisonListener listener : listeners) {
            listener.onDocumentCounts(sourceCount, targetCount);
        }

        List<String> matchPaths = new ArrayList<>();
        for (MatchRule rule : (Iterable<MatchRule>) config.getEffectiveMatchFields()) {
            matchPaths.add(rule.fieldName);
        }
        Map<Map<String, Object>, KeyRelation> relations = new LinkedHashMap<>();
        Set<String> sourceFields = new LinkedHashSet<>();
        Set<String> targetFields = new LinkedHashSet<>();

        status("Reading source keys");
        settings.setComparedCount(readKeys(source, sourceFilter, matchPaths, relations, true, sourceFields, sourceCount));
        if (cancelled) {
            return;
        }
        status("Reading target keys");
        settings.setFailedCount(readKeys(target, targetFilter, matchPaths, relations, false, targetFields, targetCount));
        if (cancelled) {
            return;
        }
        settings.setSourceFields(sourceFields);
        settings.setTargetFields(targetFields);
        settings.setDocumentPairs(new ArrayList<>(relations.values()));

        // Rows for one-sided keys at once; one-to-one keys are compared below in batches.
        List<DiffEntry> rows = new ArrayList<>();
        List<Object[]> oneToOne = new ArrayList<>();
        for (KeyRelation relation : relations.values()) {
            Set<?> sourceIds = relation.getForwardIndex();
            Set<?> targetIds = relation.getReverseIndex();
            if (targetIds.isEmpty()) {
                for (Object id : sourceIds) {
                    rows.add(new DiffEntry(DiffKind.SOURCE_ONLY, sourceConfig, targetConfig, id, null));
                }
            } else if (sourceIds.isEmpty()) {
                for (Object id : targetIds) {
                    rows.add(new DiffEntry(DiffKind.TARGET_ONLY, sourceConfig, targetConfig, null, id));
                }
            } else if (sourceIds.size() == 1 && targetIds.size() == 1) {
                oneToOne.add(new Object[] { sourceIds.iterator().next(), targetIds.iterator().next() });
            }
        }

        status("Comparing documents");
        int batchSize = Math.max(1, config.getBatchSize());
        long identical = 0;
        for (int from = 0; from < oneToOne.size() && !cancelled; from += batchSize) {
            List<Object[]> batch = oneToOne.subList(from, Math.min(from + batchSize, oneToOne.size()));
            List<Object> sourceIds = new ArrayList<>();
            List<Object> targetIds = new ArrayList<>();
            for (Object[] pair : batch) {
                sourceIds.add(pair[0]);
                targetIds.add(pair[1]);
            }
            Map<Object, Document> sourceDocs = fetch(source, sourceIds, sourceProjection);
            Map<Object, Document> targetDocs = fetch(target, targetIds, targetProjection);
            for (Object[] pair : batch) {
                Document left = comparable(sourceDocs.get(pair[0]), config);
                Document right = comparable(targetDocs.get(pair[1]), config);
                if (DocumentEquality.areEqualWith(left, right, config)) {
                    identical++;
                } else {
                    rows.add(new DiffEntry(DiffKind.DIFFERING, sourceConfig, targetConfig, pair[0], pair[1]));
                }
            }
            progress(Math.min(from + batchSize, oneToOne.size()), oneToOne.size());
        }
        settings.setSkippedCount(identical);
        settings.setFieldList(rows);
        settings.setEndTime(Instant.now());
        status(cancelled ? "Comparison cancelled" : "Comparison finished");
    }

    private static MongoCollection<Document> collection(DatabaseClient client, CollectionConfig config) {
        return client.getDatabase(config.getDatabaseName()).getCollection(config.getCollectionName());
    }

    /** Filters and projections are written in the shell's JSON; an empty text means none. */
    private static Document parse(String json) throws JsonParseException {
        if (json == null || json.isBlank()) {
            return new Document();
        }
        return DocumentConverter.toDocument(new JsonQueryParser().parseFields(json, false));
    }

    /**
     * Reads the match key of every document the filter selects and files its _id under the key.
     * Returns how many documents lack one of the match fields; those take no part.
     */
    private long readKeys(MongoCollection<Document> collection, Document filter, List<String> matchPaths,
            Map<Map<String, Object>, KeyRelation> relations, boolean sourceSide, Set<String> fields, long count) {
        long missing = 0;
        long read = 0;
        FindIterable<Document> found = collection.find(filter);
        try (MongoCursor<Document> cursor = found.iterator()) {
            while (cursor.hasNext() && !cancelled) {
                Document document = cursor.next();
                read++;
                fields.addAll(document.keySet());
                Map<String, Object> key = new LinkedHashMap<>();
                boolean complete = true;
                for (String path : matchPaths) {
                    Object value = valueAt(document, path);
                    if (value == null) {
                        complete = false;
                        break;
                    }
                    key.put(path, value);
                }
                if (!complete) {
                    missing++;
                    continue;
                }
                KeyRelation relation = relations.computeIfAbsent(key, KeyRelation::new);
                Object id = document.get("_id");
                if (sourceSide) {
                    relation.getForwardIndex().add(id);
                } else {
                    relation.getReverseIndex().add(id);
                }
                if (read % 1000 == 0) {
                    progress(read, count);
                }
            }
        }
        progress(read, count);
        return missing;
    }

    private static Object valueAt(Document document, String path) {
        Object current = document;
        for (String step : path.split("\\.")) {
            if (!(current instanceof Document)) {
                return null;
            }
            current = ((Document) current).get(step);
        }
        return current;
    }

    private static Map<Object, Document> fetch(MongoCollection<Document> collection, List<Object> ids, Document projection) {
        Map<Object, Document> byId = new LinkedHashMap<>();
        FindIterable<Document> found = collection.find(Filters.in("_id", ids));
        if (!projection.isEmpty()) {
            found = found.projection(Projections.fields(projection, Projections.include("_id")));
        }
        for (Document document : found) {
            byId.put(document.get("_id"), document);
        }
        return byId;
    }

    /**
     * The part of a document that is compared: without _id (the match says which documents belong
     * together), limited to or rid of the configured fields, and without null fields when null
     * counts as missing.
     */
    static Document comparable(Document document, ComparisonConfig config) {
        if (document == null) {
            return null;
        }
        Document copy = filter(document, "", config);
        copy.remove("_id");
        return copy;
    }

    private static Document filter(Document document, String prefix, ComparisonConfig config) {
        FieldFilterMode mode = config.getCompareMode() == null ? FieldFilterMode.ALL_FIELDS : config.getCompareMode();
        MatchRuleList compared = config.getComparisonFields();
        MatchRuleList ignored = config.getIgnoredFields();
        Document result = new Document();
        for (Map.Entry<String, Object> entry : document.entrySet()) {
            String path = prefix + entry.getKey();
            Object value = entry.getValue();
            if (value == null && config.isTreatNullAsMissing()) {
                continue;
            }
            if (mode == FieldFilterMode.IGNORE_FIELDS && ignored.matchesPath(path)) {
                continue;
            }
            if (mode == FieldFilterMode.SPECIFIC_FIELDS && !compared.matchesPath(path)) {
                // A sub-document stays with those of its fields that are compared.
                if (value instanceof Document) {
                    Document inner = filter((Document) value, path + ".", config);
                    if (!inner.isEmpty()) {
                        result.put(entry.getKey(), inner);
                    }
                }
                continue;
            }
            if (value instanceof Document && mode != FieldFilterMode.SPECIFIC_FIELDS) {
                value = filter((Document) value, path + ".", config);
            }
            result.put(entry.getKey(), value);
        }
        return result;
    }

    private void status(String message) {
        for (ComparisonListener listener : listeners) {
            listener.onStatus(message);
        }
    }

    private void progress(long soFar, long count) {
        for (ComparisonListener listener : listeners) {
            listener.onProgress(soFar, count);
        }
    }
}

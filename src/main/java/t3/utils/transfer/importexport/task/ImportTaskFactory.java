package t3.utils.transfer.importexport.task;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import app.utils.connman.provider.DirectConnectionProvider;
import app.utils.document.DocumentField;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.pylo.documents.DocumentSource;
import t3.utils.pylo.documents.ListDocumentSource;
import t3.utils.pylo.documents.MongoImporter;
import t3.utils.query.model.FindQuery;
import t3.utils.transfer.jobs.session.ImportSession;
import t3.utils.transfer.jobs.task.ImportTask;
import t3.utils.transfer.pipeline.sink.ImportContext;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;

/**
 * Builds the transfer that copies one collection into another, on the same or another connection
 * and database: every document of the source is read and written into the target the way the
 * conflict mode says. The target can be dropped first (the copy replaces it), and given the
 * source's indexes; the source's collection options (its validator among them) are not copied.
 */
public final class ImportTaskFactory {

    private ImportTaskFactory() {
    }

    /**
     * @param replaceTarget  drop the target collection before copying
     * @param conflictMode   what happens to documents whose _id exists in the target
     * @param copyDocuments  copy the source's documents (else only the indexes, if asked)
     * @param copyIndexes    create the source's indexes (all but _id's) on the target afterwards
     */
    public static ImportTask create(
            Connection2 source, String sourceDatabase, String sourceCollection,
            Connection2 target, String targetDatabase, String targetCollection,
            boolean replaceTarget, ImportConflictMode conflictMode, boolean copyDocuments, boolean copyIndexes) {
        DocumentSource reader = copyDocuments
                ? new MongoImporter(new DirectConnectionProvider(source),
                        FindQuery.create(sourceDatabase, sourceCollection), true, true)
                : new ListDocumentSource(List.of(), sourceDatabase + "." + sourceCollection);
        ImportSession writer = new ImportSession(target, targetDatabase, targetCollection, conflictMode);
        return new ImportTask(reader, new CollectionCopySink(writer,
                source.getDatabase(sourceDatabase), sourceCollection,
                target.getDatabase(targetDatabase), targetCollection,
                replaceTarget, copyIndexes));
    }

    /**
     * Writes through the collection session and does the collection-level work of a copy around
     * it: dropping the target on start, copying the indexes on finish.
     */
    private static final class CollectionCopySink implements ImportSinkSource {

        private final ImportSession writer;
        private final MongoDatabase sourceDb;
        private final String sourceCollection;
        private final MongoDatabase targetDb;
        private final String targetCollection;
        private final boolean replaceTarget;
        private final boolean copyIndexes;

        CollectionCopySink(ImportSession writer, MongoDatabase sourceDb, String sourceCollection,
                MongoDatabase targetDb, String targetCollection,
                boolean replaceTarget, boolean copyIndexes) {
            this.writer = writer;
            this.sourceDb = sourceDb;
            this.sourceCollection = sourceCollection;
            this.targetDb = targetDb;
            this.targetCollection = targetCollection;
            this.replaceTarget = replaceTarget;
            this.copyIndexes = copyIndexes;
        }

        @Override
        public void start() {
            if (replaceTarget) {
                targetDb.getCollection(targetCollection).drop();
            }
            // an empty source still gives a collection: no document write would create it
            if (!targetDb.listCollectionNames().into(new ArrayList<>()).contains(targetCollection)) {
                targetDb.createCollection(targetCollection);
            }
            // the session drops or clears the target first when its mode says so
            writer.start();
        }

        @Override
        public void accept(DocumentField document, ImportContext context) {
            writer.accept(document, context);
        }

        @Override
        public void finish(ImportContext context) {
            writer.finish(context);
            if (copyIndexes) {
                List<Document> indexes = new ArrayList<>();
                for (Document index : sourceDb.getCollection(sourceCollection).listIndexes()) {
                    if ("_id_".equals(index.getString("name"))) {
                        continue;
                    }
                    Document spec = new Document(index);
                    // the version and namespace belong to the source's index
                    spec.remove("v");
                    spec.remove("ns");
                    indexes.add(spec);
                }
                if (!indexes.isEmpty()) {
                    targetDb.runCommand(new Document("createIndexes", targetCollection).append("indexes", indexes));
                    Logger.info("{} index(es) copied to {}.{}", indexes.size(), targetDb.getName(), targetCollection);
                }
            }
        }

        @Override
        public void close() {
            writer.close();
        }
    }
}

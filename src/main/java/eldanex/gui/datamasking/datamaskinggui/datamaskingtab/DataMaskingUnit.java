package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.ReplaceOptions;

import app.utils.document.FieldType;
import t3.features.FeatureFlags;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.session.MaskingSession;
import t3.utils.ChangeNotifier;
import t3.utils.ModelObserver;
import t3.utils.sqlexport.model.MongoField;
import t3.utils.sqlexport.model.MongoType;

/**
 * One data masking job: the collection whose documents are read, the collection the masked
 * documents are written to (the same one for in-place masking) and the masking configuration,
 * a tree of fields with the method each type of each field is masked with.
 */
public class DataMaskingUnit implements ModelObserver {

    /** Masked documents are written in groups of this size. */
    static final int BATCH_SIZE = 100;

    private final DataMaskingContext context;

    private final String databaseName;

    private final String collectionName;

    private String targetDatabase;

    private String targetCollection;

    private MaskingTab configuration;

    private boolean enabled = true;

    private final List<ModelObserver> observers = new ArrayList<>();

    /** The views showing this unit; they hear every change as onChange(this). */
    private final List<ChangeNotifier> listeners = new ArrayList<>();

    /** The history of this unit's edits and runs, shown by its editor. */
    private final MaskingSession session = new MaskingSession();

    private DataMaskingUnit(DataMaskingContext context, String databaseName, String collectionName, MaskingTab configuration) {
        this.context = context;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.targetDatabase = databaseName;
        this.targetCollection = collectionName;
        setConfiguration(configuration);
    }

    /** A unit masking the collection in place, with nothing masked yet. */
    public static DataMaskingUnit create(DataMaskingContext context, String databaseName, String collectionName) {
        MaskingField root = new MaskingField(null,
                new MongoField(collectionName, List.of(new MongoType(FieldType.OBJECT))));
        return new DataMaskingUnit(context, databaseName, collectionName, new MaskingTab(root));
    }

    /** Same as {@link #create(DataMaskingContext, String, String)}: the unit a new import starts with. */
    public static DataMaskingUnit createDefault(DataMaskingContext context, String databaseName, String collectionName) {
        return create(context, databaseName, collectionName);
    }

    /** Reads what {@link #toMap()} wrote; a unit saved without a configuration gets an empty one. */
    public static DataMaskingUnit fromMap(DataMaskingContext context, Map map) {
        String database = (String) map.get("databaseName");
        String collection = (String) map.get("collectionName");
        DataMaskingUnit unit = create(context, database, collection);
        Object configuration = map.get("configuration");
        if (configuration instanceof Map) {
            unit.setConfiguration(MaskingTab.fromMap((Map) configuration));
        }
        if (map.get("targetDatabase") != null) {
            unit.setTarget((String) map.get("targetDatabase"), (String) map.get("targetCollection"));
        }
        if (map.get("enabled") != null) {
            unit.enabled = (Boolean) map.get("enabled");
        }
        return unit;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("id", context.getId());
        map.put("databaseName", databaseName);
        map.put("collectionName", collectionName);
        map.put("targetDatabase", targetDatabase);
        map.put("targetCollection", targetCollection);
        map.put("enabled", enabled);
        map.put("configuration", configuration.toMap());
        return map;
    }

    public DataMaskingContext getContext() {
        return context;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    /** Where the masked documents go; the source collection itself means masking in place. */
    public void setTarget(String targetDatabase, String targetCollection) {
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        notifyObservers();
    }

    /** Whether the masked documents replace the source documents. */
    public boolean isInPlace() {
        return databaseName.equals(targetDatabase) && collectionName.equals(targetCollection);
    }

    public MaskingTab getConfiguration() {
        return configuration;
    }

    /** Same as {@link #getConfiguration()}: the masking settings the export units apply. */
    public MaskingTab getMaskingSettings() {
        return configuration;
    }

    public void setConfiguration(MaskingTab configuration) {
        if (this.configuration != null) {
            this.configuration.removeObserver(this);
        }
        this.configuration = configuration;
        configuration.addObserver(this);
        notifyObservers();
    }

    public MaskingField getRoot() {
        return configuration.getRootField();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyObservers();
    }

    public void addObserver(ModelObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(ModelObserver observer) {
        observers.remove(observer);
    }

    public void addListener(ChangeNotifier listener) {
        listeners.add(listener);
    }

    public void removeListener(ChangeNotifier listener) {
        listeners.remove(listener);
    }

    public MaskingSession getSession() {
        return session;
    }

    public void notifyObservers() {
        for (ModelObserver observer : new ArrayList<>(observers)) {
            observer.modelChanged(this);
        }
        for (ChangeNotifier listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }

    /** A change in the configuration tree is a change of the unit. */
    @Override
    public void modelChanged(Object model) {
        notifyObservers();
    }

    /**
     * Reads every document of the source collection, masks it and writes it to the target:
     * replacing it by _id when masking in place, else inserting it (the target is emptied
     * first, so a rerun gives the same collection). Data masking must be in the licence; while
     * only a trial is in force at most {@link FeatureFlags#documentLimit} documents are written.
     *
     * @param databases the database of the connection by name (a live connection's getDatabase)
     * @return the number of documents written
     */
    public long run(Function<String, MongoDatabase> databases) {
        if (!FeatureFlags.isMaskingEnabled()) {
            throw new IllegalStateException("Data masking is not included in the current licence.");
        }
        long limit = FeatureFlags.isLimited() ? FeatureFlags.documentLimit : -1;
        MongoCollection<Document> source = databases.apply(databaseName).getCollection(collectionName);
        MongoCollection<Document> target = databases.apply(targetDatabase).getCollection(targetCollection);
        boolean inPlace = isInPlace();
        if (!inPlace) {
            target.deleteMany(new Document());
        }
        DocumentMasker masker = new DocumentMasker(getRoot(), new Random());
        List<Document> batch = new ArrayList<>();
        long written = 0;
        try (MongoCursor<Document> cursor = source.find().iterator()) {
            while (cursor.hasNext() && (limit < 0 || written < limit)) {
                Document document = cursor.next();
                masker.mask(document);
                if (inPlace) {
                    target.replaceOne(new Document("_id", document.get("_id")), document, new ReplaceOptions());
                } else {
                    batch.add(document);
                    if (batch.size() >= BATCH_SIZE) {
                        target.insertMany(batch);
                        batch.clear();
                    }
                }
                written++;
            }
        }
        if (!batch.isEmpty()) {
            target.insertMany(batch);
        }
        Logger.info("Data masking wrote {} documents from {}.{} to {}.{}", written, databaseName, collectionName,
                targetDatabase, targetCollection);
        return written;
    }
}

/*
 * Exposes general behavior preferences as typed getters and setters over an ExportSink section
 * under the "behaviorSettings" group key. Most getters pass an AppSettings accessor to
 * getOrDefault as the fallback for a missing entry, and every setter writes through put. A
 * process-wide instance is created lazily by getInstance. setInstance swaps in one bound to a
 * given Command, so code that calls getInstance afterwards sees that sink.
 */
package t3.utils.ad.settings;

import t3.utils.properties.AppSettings;
import t3.utils.properties.EntryPosition;
import t3.utils.ad.enums.DocumentIdType;

/**
 * Class containing general behavior settings (e.g. auto-run default query)
 */
public class BehaviorSettings {
    /**
     * Keys of the individual entries within the section; groupKey names the section itself.
     */
    static final String documentIdDefaultTypeKey = "documentIdDefaultType";
    static final String maxQueryHistorySizeKey = "maxQueryHistorySize";
    static final String schemaScanOrderKey = "schemaScanOrder";
    static final String autoRunDefaultCollectionQueryKey = "autoRunDefaultCollectionQuery";
    static final String groupKey = "behaviorSettings";
    static final String enableDestructiveCommandWarningKey = "enableDestructiveCommandWarning";

    /**
     * Guards creation and replacement of the shared instance. The instance field is volatile, so a
     * thread that skips the lock in getInstance still sees a fully constructed object.
     */
    private static final Object lock = new Object();
    private final ExportSink store;

    private static volatile BehaviorSettings instance;

    public BehaviorSettings() {
        this.store = new ExportSink(groupKey);
    }

    public BehaviorSettings(final Command commandSink) {
        this.store = new ExportSink(commandSink, groupKey);
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static BehaviorSettings getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BehaviorSettings();
                }
            }
        }

        return instance;
    }

    /**
     * Replaces any existing instance unconditionally. References already obtained from getInstance
     * keep pointing at the old object.
     */
    public static void setInstance(final Command commandSink) {
        synchronized (lock) {
            instance = new BehaviorSettings(commandSink);
        }
    }

    /**
     * Settable for preference/export setting
     * @return whether auto-running default collection query is enabled
     */
    public boolean isAutoRunDefaultCollectionQuery() {
        return store.getOrDefault(autoRunDefaultCollectionQueryKey, Boolean.class, AppSettings::isAutoRunDefaultCollectionQuery);
    }

    public void setAutoRunDefaultCollectionQuery(final boolean autoRunDefaultCollectionQuery) {
        this.store.put(autoRunDefaultCollectionQueryKey, autoRunDefaultCollectionQuery);
    }

    /**
     * Settable for preference/export setting
     * @return current {@link EntryPosition}
     */
    public EntryPosition getSchemaScanOrder() {
        return store.getOrDefault(schemaScanOrderKey, EntryPosition.class, AppSettings::getSchemaScanOrder);
    }

    public void setSchemaScanOrder(EntryPosition schemaScanOrder) {
        this.store.put(schemaScanOrderKey, schemaScanOrder);
    }

    /**
     * Settable for preference/export setting
     * @return The default {@link DocumentIdType} to use for auto-generated documents
     */
    public DocumentIdType getDocumentIdDefaultType() {
        return store.getOrDefault(documentIdDefaultTypeKey, DocumentIdType.class, AppSettings::getDocumentIdDefaultType);
    }

    public void setDocumentIdDefaultType(DocumentIdType documentIdDefaultType) {
        store.put(documentIdDefaultTypeKey, documentIdDefaultType);
    }

    /**
     * Settable for preference/export setting
     * @return The preferred maximum query history size
     */
    public int getMaxQueryHistorySize() {
        return store.getOrDefault(maxQueryHistorySizeKey, Integer.class, AppSettings::getMaxQueryHistorySize);
    }

    public void setMaxQueryHistorySize(int maxQueryHistorySize) {
        this.store.put(maxQueryHistorySizeKey, maxQueryHistorySize);
    }

    /**
     * Get or set whether the warning dialog for destructive commands is enabled
     */
    public boolean isEnableDestructiveCommandWarning() {
        // Unlike the other getters, this has no AppSettings fallback: a missing or null entry
        // reads as false until something stores true.
        final Boolean bool = (Boolean) store.get(enableDestructiveCommandWarningKey, Boolean.class);

        return  null != bool && bool;
    }

    public void setEnableDestructiveCommandWarning(final boolean enableDestructiveCommandWarning) {
        this.store.put(enableDestructiveCommandWarningKey, enableDestructiveCommandWarning);
    }
}

package t3.utils.settings.store;

import t3.utils.ad.enums.DocumentIdType;
import t3.utils.ad.settings.BehaviorSettings;
import t3.utils.properties.EntryPosition;

/**
 * The query preferences as the preferences page names them. They are the behaviour settings, so
 * this store reads and writes {@link BehaviorSettings} and both always agree.
 */
public class QueryPreferencesStore {
    private static final QueryPreferencesStore INSTANCE = new QueryPreferencesStore();

    public static QueryPreferencesStore getInstance() {
        return INSTANCE;
    }

    private BehaviorSettings settings() {
        return BehaviorSettings.getInstance();
    }

    public int getMaxHistorySize() {
        return settings().getMaxQueryHistorySize();
    }

    public void setMaxHistorySize(int size) {
        settings().setMaxQueryHistorySize(size);
    }

    public EntryPosition getSchemaScanPosition() {
        return settings().getSchemaScanOrder();
    }

    public void setSchemaScanPosition(EntryPosition position) {
        settings().setSchemaScanOrder(position);
    }

    public boolean isAutoRunQuery() {
        return settings().isAutoRunDefaultCollectionQuery();
    }

    public void setAutoRunQuery(boolean autoRun) {
        settings().setAutoRunDefaultCollectionQuery(autoRun);
    }

    public boolean isWarnBeforeDestructive() {
        return settings().isEnableDestructiveCommandWarning();
    }

    public void setWarnBeforeDestructive(boolean warn) {
        settings().setEnableDestructiveCommandWarning(warn);
    }

    public DocumentIdType getDefaultIdType() {
        return settings().getDocumentIdDefaultType();
    }

    public void setDefaultIdType(DocumentIdType type) {
        settings().setDocumentIdDefaultType(type);
    }
}

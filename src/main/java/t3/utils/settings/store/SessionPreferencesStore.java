package t3.utils.settings.store;

import t3.utils.ad.settings.ExportSink;

/**
 * Whether the open tabs are restored at the next start.
 */
public class SessionPreferencesStore {
    static final String groupKey = "sessionSettings";
    static final String sessionRestoreKey = "sessionRestoreEnabled";

    private static volatile SessionPreferencesStore instance;

    private final ExportSink store;

    SessionPreferencesStore(ExportSink store) {
        this.store = store;
    }

    public static SessionPreferencesStore getInstance() {
        if (instance == null) {
            synchronized (SessionPreferencesStore.class) {
                if (instance == null) {
                    instance = new SessionPreferencesStore(new ExportSink(groupKey));
                }
            }
        }
        return instance;
    }

    /**
     * @return the stored choice, or null when the user never chose, so the caller can pick a
     * default by licence.
     */
    public Boolean getSessionRestoreEnabled() {
        return store.get(sessionRestoreKey, Boolean.class);
    }

    public void setSessionRestoreEnabled(Boolean enabled) {
        store.put(sessionRestoreKey, enabled);
    }
}

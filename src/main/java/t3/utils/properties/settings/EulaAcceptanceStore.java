package t3.utils.properties.settings;

import t3.utils.ad.settings.ExportSink;
import t3.utils.gui.eula.EulaVersion;

/**
 * Records which EULA versions the user accepted.
 */
public class EulaAcceptanceStore {
    static final String groupKey = "eulaAcceptance";

    private static volatile EulaAcceptanceStore instance;

    private final ExportSink store;

    EulaAcceptanceStore(ExportSink store) {
        this.store = store;
    }

    public static EulaAcceptanceStore getInstance() {
        if (instance == null) {
            synchronized (EulaAcceptanceStore.class) {
                if (instance == null) {
                    instance = new EulaAcceptanceStore(new ExportSink(groupKey));
                }
            }
        }
        return instance;
    }

    /**
     * Stores the time of acceptance under the version's string form.
     */
    public void storeAcceptance(EulaVersion eula) {
        store.put(eula.toString(), System.currentTimeMillis());
    }

    public boolean isAccepted(EulaVersion eula) {
        return store.get(eula.toString(), Long.class) != null;
    }
}

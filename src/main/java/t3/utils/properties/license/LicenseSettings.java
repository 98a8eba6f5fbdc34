package t3.utils.properties.license;

import t3.utils.ad.settings.ExportSink;
import t3.utils.gui.workbench.WorkbenchPage;

/**
 * Licence related start-up state. The first start of an installation records itself here;
 * until a later start finds that record the settings count as not initialized, so the first
 * start resets the session and always offers the licence dialog.
 */
public class LicenseSettings {
    static final String groupKey = "licenseSettings";
    static final String firstStartKey = "firstStart";

    private static volatile LicenseSettings instance;

    private final boolean initialized;

    LicenseSettings(ExportSink store) {
        Long firstStart = store.get(firstStartKey, Long.class);
        initialized = firstStart != null;
        if (!initialized) {
            store.put(firstStartKey, System.currentTimeMillis());
        }
    }

    public static LicenseSettings getInstance() {
        if (instance == null) {
            synchronized (LicenseSettings.class) {
                if (instance == null) {
                    instance = new LicenseSettings(new ExportSink(groupKey));
                }
            }
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Whether the page may be shown without offering the licence dialog first: only on an
     * initialized installation.
     */
    public boolean canShow(WorkbenchPage page) {
        return page != null && initialized;
    }
}

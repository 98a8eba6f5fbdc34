package app.eldanex.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.SavedState;
import t3.utils.SettingsMap;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

/**
 * The saved layout of the main window (sash weights, collapsed tree, task bar). The window fills
 * it when the session is saved and is rebuilt from it at the next start.
 */
final class RestoreJob extends BaseTabDescriptor {

    static final String TYPE = "AppWindow";

    private final SavedState settings = new SavedState();

    /** An empty layout, filled by the window when the session is saved. */
    RestoreJob(AppWindow window) {
        super();
    }

    /** A layout read back from the saved session. */
    RestoreJob(Map<String, Object> saved) {
        super(saved);
        settings.putAll(saved);
        settings.remove("type");
        settings.remove("version");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    SavedState getSavedState() {
        return settings;
    }

    SettingsMap getSettings() {
        return settings;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>(settings);
        map.put("type", getType());
        map.put("version", getVersion());
        return map;
    }

    @Override
    public TabLayoutData createLayout(StateStore store) {
        return new AppWindow(this, store);
    }
}

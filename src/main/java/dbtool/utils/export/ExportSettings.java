/*
 * Export preferences: a default output folder, a file-name placeholder, the replacement for
 * invalid file-name characters, the cursor timeout, which optional UI sections to show, and how
 * targets are updated. The no-argument constructor loads each value from the ExportTab scope of
 * the default property store. toMap and fromMap convert the settings to and from a plain map under
 * fixed keys.
 */
package dbtool.utils.export;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import t3.utils.properties.DefaultStoreHolder;
import t3.utils.properties.ManagedPropertyStore;

public class ExportSettings {
    private String defaultPath;
    private String defaultFilePlaceholder;
    public String invalidCharReplacement;
    public boolean disableCursorTimeout;
    public boolean showIncrementalExecutionOptions;
    /** Defines how target objects are updated */
    public TargetUpdateMode targetUpdateMode;
    
    public boolean showDataMaskingIntegration;

    public ExportSettings() {
        loadDefaults();
    }

    public ExportSettings(String defaultPath, String invalidCharReplacement, boolean disableCursorTimeout,
            String defaultFilePlaceholder, boolean showIncrementalExecutionOptions, TargetUpdateMode targetUpdateMode,
            boolean showDataMasking) {
        super();
        this.defaultPath = defaultPath;
        this.invalidCharReplacement = invalidCharReplacement;
        this.disableCursorTimeout = disableCursorTimeout;
        this.defaultFilePlaceholder = defaultFilePlaceholder;
        this.showIncrementalExecutionOptions = showIncrementalExecutionOptions;
        this.targetUpdateMode = targetUpdateMode;
        this.showDataMaskingIntegration = showDataMasking;
    }

    public String getInvalidCharReplacement() {
        return invalidCharReplacement;
    }

    public String getDefaultFilePlaceholder() {
        return defaultFilePlaceholder;
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public void setDefaultPath(String defaultPath) {
        this.defaultPath = defaultPath;
    }

    public void setDefaultFilePlaceholder(String defaultFilePlaceholder) {
        this.defaultFilePlaceholder = defaultFilePlaceholder;
    }

    private void loadDefaults() {
        ManagedPropertyStore store = DefaultStoreHolder.getDefault().scoped("ExportTab");

        // Falls back to a Documents folder inside the user's home directory, built as home plus
        // separator plus Documents.
        defaultPath = store.getProperty("defaultPath",
                Paths.get(System.getProperty("user.home")).toString() + File.separator + "Documents");
        invalidCharReplacement = store.getProperty("invalidCharReplacement", "_");
        // Stored values are strings, and any text other than true, ignoring case, parses to false.
        disableCursorTimeout = Boolean.parseBoolean(store.getProperty("disableCursorTimeout", "true"));
        defaultFilePlaceholder = store.getProperty("defaultFilePlaceholder", "");
        showIncrementalExecutionOptions = Boolean
                .parseBoolean(store.getProperty("showIncrementalExecutionOptions", "true"));
        // A missing or empty entry falls back to ASK_NEXT_TIME, and a name that matches no
        // constant makes valueOf throw IllegalArgumentException.
        String updateMode = store.get("targetUpdateMode");
        if (Strings.isNullOrEmpty(updateMode)) {
            targetUpdateMode = TargetUpdateMode.ASK_NEXT_TIME; // set default value
        } else {
            targetUpdateMode = TargetUpdateMode.valueOf(updateMode);
        }
        showDataMaskingIntegration = Boolean
                .parseBoolean(store.getProperty("showDataMaskingIntegration", "true"));
    }
    
    public Map toMap() {
        Map result = new HashMap();
        result.put("defaultPath", this.defaultPath);
        result.put("defaultFilePlaceholder", this.defaultFilePlaceholder);
        result.put("invalidCharReplacement", this.invalidCharReplacement);
        result.put("disableCursorTimeout", this.disableCursorTimeout);
        // showIncrementalExecutionOptions is stored under the key enablePylo and
        // showDataMaskingIntegration under showDataMasking. fromMap reads the same keys, so both
        // sides must change together.
        result.put("enablePylo", this.showIncrementalExecutionOptions);
        // A null targetUpdateMode makes name() throw a NullPointerException.
        result.put("targetUpdateMode", this.targetUpdateMode.name());
        result.put("showDataMasking", this.showDataMaskingIntegration);
        return result;
    }
    
    public static ExportSettings fromMap(Map map) {
        // The result starts from the store defaults, but defaultPath and invalidCharReplacement
        // are then overwritten even when absent from the map, becoming null.
        ExportSettings result = new ExportSettings();
        result.defaultPath = (String)map.get("defaultPath");
        result.defaultFilePlaceholder = (String)map.getOrDefault("defaultFilePlaceholder", "");
        result.invalidCharReplacement = (String)map.get("invalidCharReplacement");
        // There is no default here, so a missing disableCursorTimeout entry fails on unboxing with
        // a NullPointerException.
        result.disableCursorTimeout = (Boolean)map.get("disableCursorTimeout");
        result.showIncrementalExecutionOptions = (Boolean)map.getOrDefault("enablePylo", true);
        if (map.containsKey("targetUpdateMode")) {
            result.targetUpdateMode = TargetUpdateMode.valueOf((String)map.get("targetUpdateMode"));
        } else {
            result.targetUpdateMode = TargetUpdateMode.ASK_NEXT_TIME;
        }
        result.showDataMaskingIntegration = (Boolean)map.getOrDefault("showDataMasking", true);
        return result;

    }
}

package t3.utils.ad.settings;

import t3.utils.properties.AppSettings;

/**
 * Editor settings of the shell and code editors: tab width, font size, indentation and line
 * length of formatted code, and whether proposals pop up while typing.
 */
public class ShellSettings {
    static final String groupKey = "shellSettings";
    static final String tabWidthKey = "tabWidth";
    static final String fontSizeKey = "fontSize";
    static final String indentSizeKey = "indentSize";
    static final String maxColumnsKey = "maxColumns";

    private static volatile ShellSettings instance;

    private final ExportSink store;

    ShellSettings(final Command commandSink) {
        store = commandSink == null ? new ExportSink(groupKey) : new ExportSink(commandSink, groupKey);
    }

    public static ShellSettings getInstance() {
        if (instance == null) {
            synchronized (ShellSettings.class) {
                if (instance == null) {
                    instance = new ShellSettings(null);
                }
            }
        }
        return instance;
    }

    public int getTabWidth() {
        return store.getOrDefault(tabWidthKey, Integer.class, settings -> settings.getEditorSettings().getTabWidth());
    }

    public int getFontSize() {
        return store.getOrDefault(fontSizeKey, Integer.class, settings -> settings.getFontSettings().getFontSize());
    }

    /**
     * Generated code indents by the editor's tab width unless an indent size was set.
     */
    public int getIndentSize() {
        return store.getOrDefault(indentSizeKey, Integer.class, settings -> getTabWidth());
    }

    /** The line length the code formatter wraps at. */
    public int getMaxColumns() {
        return store.getOrDefault(maxColumnsKey, Integer.class, settings -> 80);
    }

    /**
     * Also kept in the application's settings, which the SQL editor reads.
     */
    public void setAutoActivationStatus(final boolean enabled) {
        IntelliShellSettings.getInstance().setAutoActivationStatus(enabled);
        AppSettings.getInstance().getEditorSettings().setAutoActivationStatus(enabled);
    }
}

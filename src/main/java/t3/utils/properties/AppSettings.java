package t3.utils.properties;

import com.mongodb.AggregationOptions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import com.google.common.base.Strings;

import db.tools.ToolResolver;
import t3.utils.AppPaths;
import t3.utils.ad.enums.DocumentIdType;
import t3.utils.ad.enums.ExperimentGroup;
import t3.utils.ad.enums.UuidEncoding;
import t3.utils.ad.enums.ViewType;
import t3.utils.ad.migration.BundledVersionMigrator;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AiProviderConfig;
import t3.utils.connman.ai.AzureAiProviderConfig;
import t3.utils.connman.ai.ByteLengthWeigher;
import t3.utils.connman.ai.ShareApiConfig;
import t3.utils.connman.version.AppVersion;
import t3.utils.crypto.EncryptionAlgorithm;
import t3.utils.executable.ToolLocation;
import t3.utils.executable.ToolLocator;
import t3.utils.executable.ToolVersion;
import t3.utils.gui.colorpresets.ColorScheme;
import t3.utils.proxy.ProxyConfig;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.settings.DefaultViewType;
import t3.utils.settings.ViewSettings;
import t3.utils.shell2.ShellFactory;
import t3.utils.shell2.ShellSource;
import t3.utils.shell2.ShellVersion;

/**
 * The application's settings, kept as one map of top-level keys and saved as XML in the zipped
 * properties file of the settings directory (see {@link PropertySync}). Values are booleans,
 * numbers, strings, enum names or nested string maps for the groups (preferences, counters,
 * window and layout sizes). A key absent from the map has its default, so a fresh instance holds
 * only what was changed and {@link #toMap()} of a new instance gives the defaults of the keys a
 * preferences reset restores.
 */
public class AppSettings {

    // =================================================
    // == Keys
    // =================================================

    public static final String PAGE_SIZE = "pageSize";
    static final String DEFAULT_PAGE_SIZE = "defaultPageSize";
    static final String BATCH_SIZE = "batchSize";
    static final String APPLY_PAGE_SIZE_ON_OPEN = "applyPageSizeOnOpen";
    static final String ALWAYS_OPEN_NEW_TAB = "alwaysOpenNewTab";
    static final String AUTO_EXPAND = "autoExpand";
    static final String ASYNC_LOAD = "asyncLoadEnabled";
    static final String AUTO_REFRESH = "autoRefreshEnabled";
    public static final String EXPAND_EMBEDDED_FIELDS = "expandEmbeddedFields";
    public static final String ALPHABETICAL_KEY_ORDER = "alphabeticalKeyOrder";
    static final String RESULTS_VIEW_MODE = "resultsViewMode";
    static final String DEFAULT_OPEN_MODE = "defaultOpenMode";
    static final String DEFAULT_VIEW = "defaultView";
    static final String SHOW_COLLECTION_IN_TITLE = "showCollectionInTitle";
    static final String AUTO_RUN_COLLECTION_QUERY = "autoRunDefaultCollectionQuery";
    static final String AUTO_RUN_INTELLISHELL_QUERY = "autoRunDefaultIntelliShellQuery";
    static final String LIMIT_INTELLISHELL_TABS = "shouldLimitIntelliShellResultTabs";
    static final String MAX_INTELLISHELL_TABS = "maxNumOfIntelliShellOutputTabs";
    static final String SCHEMA_SCAN_POSITION = "schemaScanOrder";
    static final String MAX_DOCUMENTS_TO_SCAN = "maxDocumentsToScan";
    static final String DOCUMENT_ID_TYPE = "documentIdDefaultType";
    static final String MAX_QUERY_HISTORY_SIZE = "maxQueryHistorySize";
    static final String SESSION_RESTORE = "sessionRestoreEnabled";
    static final String UUID_REPRESENTATION = "uuidRepresentation";
    static final String DATE_TIME_ZONE = "dateDisplayTimeZone";
    static final String DATE_FORMAT = "dateDisplayFormat";
    static final String JSON_FORMAT = "jsonFormat";
    public static final String AUTO_PROPOSALS = "autoProposals";
    static final String EDITOR_TAB_WIDTH = "editorTabWidth";
    static final String EDITOR_FONT_SIZE = "editorFontSize";
    static final String SHOW_FLAG = "showFieldTypes";
    static final String NAVIGATOR_ENABLED = "navigatorEnabled";
    static final String NAVIGATOR_AUTO_HIDE = "navigatorAutoHide";
    static final String RESOURCES_PANEL_VISIBLE = "resourcesPanelVisible";
    static final String RECONNECT_ON_STARTUP = "reconnectOnStartup";
    static final String SHOW_WELCOME_DIALOG = "showWelcomeDialog";
    static final String LAST_WELCOME_DATE = "lastWelcomeDate";
    static final String QUICKSTART_ENABLED = "quickstartEnabled";
    static final String RECENT_ITEM_LIMIT = "recentItemLimit";
    static final String TOOLBAR_ICON_SIZE = "toolbarIconSize";
    static final String TOOLBAR_SHOW_LABELS = "toolbarShowLabels";
    static final String THEME = "theme";
    static final String AUTO_UPDATE = "autoUpdateEnabled";
    static final String CLEANUP_ENABLED = "cleanupEnabled";
    static final String AUTO_SAVE = "autoSaveEnabled";
    static final String TEAM_SHARING_HIDDEN = "teamSharingHidden";
    static final String TEAM_SHARING_PROMPT_SHOWN = "teamSharingPromptShown";
    public static final String HISTORY_ENABLED = "historyEnabled";
    static final String PREVIOUS_HISTORY_ENABLED = "previousHistoryEnabled";
    static final String HISTORY_RECORD_DELETION = "historyRecordDeletion";
    static final String HISTORY_RECORD_UPDATE = "historyRecordUpdate";
    static final String HISTORY_AUTO_CLEAR = "historyAutoClear";
    static final String HISTORY_CLEAR_ON_STARTUP = "historyClearOnStartup";
    public static final String HISTORY_PURGE_BY_SIZE = "purgeHistoryBySizeLimitEnabled";
    public static final String HISTORY_PURGE_BY_DATE = "purgeHistoryByDateLimitEnabled";
    public static final String HISTORY_SIZE_LIMIT = "historySizeLimit";
    public static final String HISTORY_DATE_LIMIT = "historyDateLimit";
    static final String HISTORY_SCHEMA_VERSION = "historySchemaVersion";
    static final String AI_HELPER_ENABLED = "aiHelperEnabled";
    static final String AI_HELPER_PLUS_ENABLED = "aiHelperPlusEnabled";
    static final String AI_PROVIDER = "aiProvider";
    static final String AI_MODEL = "aiHelperModel";
    static final String OPEN_AI_SETTINGS = "openAiSettings";
    static final String AZURE_AI_SETTINGS = "azureAiSettings";
    static final String CLAUDE_AI_SETTINGS = "claudeAiSettings";
    static final String PROXY_ENABLED = "proxyEnabled";
    static final String PROXY_PROTOCOL = "proxyProtocol";
    static final String PROXY_HOST = "proxyHost";
    static final String PROXY_PORT = "proxyPort";
    static final String PROXY_FOR_LICENSE_MANAGER = "useDifferentProxyConfigForLicenseManager";
    static final String PROXY_CONFIG_FOR_LICENSE_MANAGER = "proxyConfigForLicenseManagerV2";
    static final String TOOLS_VERSION = "bundledToolsVersionV2";
    static final String SHELL_VERSION = "bundledShellVersion";
    static final String SHELL_LOCATION = "shellLocation";
    static final String TOOL_LOCATION_PREFIX = "toolLocation.";
    static final String ENCRYPTION_ALGORITHM = "encryptionAlgorithm";
    static final String LAST_VERSION = "lastVersion";
    static final String PRODUCT = "product";
    static final String DISPLAY_NAME = "displayName";
    static final String ACCEPTED_EULA = "acceptedEula";
    static final String USER_EMAIL = "userEmail";
    static final String USER_FIRST_NAME = "userFirstName";
    static final String USER_LAST_NAME = "userLastName";
    static final String JSON_VIEW_PREFERRED = "jsonViewPreferred";
    public static final String TREE_VIEW_COLORS = "treeViewColors";
    public static final String TABLE_VIEW_COLORS = "tableViewColors";
    public static final String EDITOR_COLORS = "editorColors";
    static final String GROUP_SHORTCUTS = "shortcutManager";
    static final String GROUP_PREFERENCES = "preferences";
    static final String GROUP_COUNTERS = "counters";
    static final String GROUP_WINDOW = "windowSettings";
    static final String GROUP_LAYOUT = "layoutSettings";
    static final String GROUP_PANE_SIZES = "paneSizes";
    static final String GROUP_WEIGHTS = "sashWeights";
    static final String GROUP_DISMISSED_NOTICES = "dismissedNotices";
    static final String GROUP_HIDDEN_MESSAGES = "hiddenMessages";
    static final String GROUP_EXPERIMENTS = "experimentGroups";

    /**
     * The keys a preferences reset restores: what the preferences pages edit, not the state the
     * application keeps for itself (window sizes, counters, licence and account data).
     */
    static final List<String> PREFERENCE_KEYS = List.of(PAGE_SIZE, DEFAULT_PAGE_SIZE, BATCH_SIZE,
            APPLY_PAGE_SIZE_ON_OPEN, ALWAYS_OPEN_NEW_TAB, AUTO_EXPAND, ASYNC_LOAD, AUTO_REFRESH,
            EXPAND_EMBEDDED_FIELDS, ALPHABETICAL_KEY_ORDER, RESULTS_VIEW_MODE, DEFAULT_OPEN_MODE,
            DEFAULT_VIEW, SHOW_COLLECTION_IN_TITLE, AUTO_RUN_COLLECTION_QUERY, AUTO_RUN_INTELLISHELL_QUERY,
            LIMIT_INTELLISHELL_TABS, MAX_INTELLISHELL_TABS, SCHEMA_SCAN_POSITION, MAX_DOCUMENTS_TO_SCAN,
            DOCUMENT_ID_TYPE, MAX_QUERY_HISTORY_SIZE, UUID_REPRESENTATION, DATE_TIME_ZONE, DATE_FORMAT,
            AUTO_PROPOSALS, EDITOR_TAB_WIDTH, EDITOR_FONT_SIZE, NAVIGATOR_AUTO_HIDE, RECONNECT_ON_STARTUP,
            RECENT_ITEM_LIMIT, TOOLBAR_ICON_SIZE, TOOLBAR_SHOW_LABELS, THEME, AUTO_UPDATE, AUTO_SAVE,
            TREE_VIEW_COLORS, TABLE_VIEW_COLORS, EDITOR_COLORS, GROUP_SHORTCUTS);

    private static final String PROPERTIES_FILE = "settings.zip";

    // =================================================
    // == Singleton
    // =================================================

    private static volatile AppSettings instance;
    private static PropertySync propertySync;

    /**
     * Creates the application's settings, bound to the properties file. Called once at start,
     * before {@link #load()}.
     */
    public static synchronized void initialize() {
        instance = new AppSettings(true);
        propertySync = new PropertySync(instance);
    }

    /**
     * The application's settings. Without {@link #initialize()} (tests, tools) an instance with
     * saving disabled is created, so nothing is written to the user's settings directory.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings(false);
                    propertySync = new PropertySync(instance);
                }
            }
        }
        return instance;
    }

    /** Same as {@link #getInstance()}. */
    public static AppSettings instance() {
        return getInstance();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSettings get() {
        return getInstance();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSettings current() {
        return getInstance();
    }

    /** Same as {@link #getInstance()}. */
    public static AppSettings getSettings() {
        return getInstance();
    }

    public static PropertySync getPropertySync() {
        getInstance();
        return propertySync;
    }

    /**
     * Finds tools by the location configured in the settings, then the bundled one, then the one
     * on the PATH.
     */
    public static ToolResolver getResolver() {
        return ToolLocator::locateTool;
    }

    // =================================================
    // == State
    // =================================================

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final List<ChangeListener> saveListeners = new CopyOnWriteArrayList<>();
    private final boolean savingEnabled;
    private boolean newlyCreated;
    private boolean droppedEntries;
    private final EditorSettings editorSettings = new EditorSettings(this);
    private final LegacyIntelliShellSettings intelliShellSettings = new LegacyIntelliShellSettings(this);

    /**
     * Settings with default values that are never saved.
     */
    public AppSettings() {
        this(false);
    }

    public AppSettings(boolean savingEnabled) {
        this.savingEnabled = savingEnabled;
    }

    public boolean isSavingEnabled() {
        return savingEnabled;
    }

    /**
     * The zipped properties file in the settings directory, or null when there is none.
     */
    public Path getPropertiesPath() {
        Path directory = AppPaths.getSettingsDirectory();
        return directory == null ? null : directory.resolve(PROPERTIES_FILE);
    }

    public boolean load() {
        return getPropertySync().load();
    }

    public boolean save() {
        return getPropertySync().save();
    }

    /** Same as {@link #save()}. */
    public boolean saveSettings() {
        return save();
    }

    /**
     * True when loading dropped entries without a value, so the file is written again without
     * them.
     */
    public boolean needsSave() {
        return droppedEntries;
    }

    public void setNewlyCreated(boolean newlyCreated) {
        this.newlyCreated = newlyCreated;
    }

    public boolean isNewlyCreated() {
        return newlyCreated;
    }

    /**
     * A copy of all values, groups as copies of their maps; saved as the properties file.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> copy = new HashMap<>();
        values.forEach((key, value) -> copy.put(key, value instanceof Map ? new HashMap<>((Map<?, ?>) value) : value));
        return copy;
    }

    /**
     * Replaces the values with the loaded ones; null values are dropped.
     *
     * @return true, so the caller knows the map was taken
     */
    public boolean applyProperties(Map<String, Object> properties) {
        values.clear();
        droppedEntries = false;
        properties.forEach((key, value) -> {
            if (key != null && value != null) {
                values.put(String.valueOf(key), value instanceof Map ? new ConcurrentHashMap<>((Map<?, ?>) value) : value);
            } else {
                droppedEntries = true;
            }
        });
        return true;
    }

    /** Same as {@link #applyProperties(Map)}, for a preferences reset. */
    public void applyMap(Map map) {
        applyProperties(map);
    }

    public boolean isBlank(String value) {
        return StringUtils.isBlank(value);
    }

    // =================================================
    // == Listeners
    // =================================================

    public List<ChangeListener> getSaveListeners() {
        return saveListeners;
    }

    public void addListener(ChangeListener listener) {
        saveListeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        saveListeners.remove(listener);
    }

    /** Same as {@link #addListener(ChangeListener)}. */
    public void addChangeListener(ChangeListener listener) {
        addListener(listener);
    }

    /** Same as {@link #removeListener(ChangeListener)}. */
    public void removeChangeListener(ChangeListener listener) {
        removeListener(listener);
    }

    /**
     * Run by {@link PropertySync#load()} after the file was read: tool and shell versions stored
     * as "auto" by older versions become the default versions.
     */
    public SettingsSection getPrimarySettings() {
        return () -> {
            Map<String, Object> loaded = toMap();
            BundledVersionMigrator migrator = new BundledVersionMigrator(this);
            migrator.migrateToolsVersion(loaded);
            if (loaded.containsKey(SHELL_VERSION) || loaded.containsKey("bundledToolsVersion")) {
                migrator.migrateShellVersion(loaded);
            }
        };
    }

    /**
     * Run after the file was read: sizes that a hand-edited or damaged file set below 1 go back
     * to their defaults.
     */
    public SettingsSection getSecondarySettings() {
        return () -> {
            for (String key : List.of(PAGE_SIZE, DEFAULT_PAGE_SIZE, BATCH_SIZE, MAX_INTELLISHELL_TABS, RECENT_ITEM_LIMIT)) {
                Object value = values.get(key);
                if (value != null && toInt(value, 1) < 1) {
                    values.remove(key);
                }
            }
        };
    }

    /**
     * A step run after loading.
     */
    @FunctionalInterface
    public interface SettingsSection {
        void onLoaded();
    }

    // =================================================
    // == Value helpers
    // =================================================

    private boolean bool(String key, boolean defaultValue) {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    private static int toInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private int integer(String key, int defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : toInt(value, defaultValue);
    }

    private String string(String key, String defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : value.toString();
    }

    /**
     * Enums are stored by name, so the file does not depend on the enum classes.
     */
    private <E extends Enum<E>> E enumValue(String key, Class<E> type, E defaultValue) {
        Object value = values.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        try {
            return Enum.valueOf(type, value.toString());
        } catch (IllegalArgumentException e) {
            Logger.warn("Unknown value {0} for setting {1}", value, key);
            return defaultValue;
        }
    }

    private void set(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value instanceof Enum ? ((Enum<?>) value).name() : value);
        }
    }

    /**
     * The group's map inside the values, created on first use; the store writes through to it,
     * so group changes are saved with the settings.
     */
    @SuppressWarnings("unchecked")
    private PropertyStore group(String key) {
        Object map = values.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
        if (!(map instanceof ConcurrentHashMap)) {
            map = new ConcurrentHashMap<>((Map<?, ?>) map);
            values.put(key, map);
        }
        return PropertyStore.fromMap((Map<Object, Object>) map);
    }

    /** A store for what a preferences page changes, kept apart until {@link #applyDraft} saves it. */
    public static PropertyStore newDraft() {
        return PropertyStore.newInMemory();
    }

    /** Takes the values a preferences page put into its draft. */
    public void applyDraft(PropertyStore draft) {
        draft.toMap().forEach((key, value) -> set(String.valueOf(key), value));
    }

    // =================================================
    // == Groups
    // =================================================

    /**
     * The key combinations the user gave actions, by action name: accelerators separated by
     * commas, empty for none. An action not listed keeps its default combinations.
     */
    public PropertyStore getShortcuts() {
        return group(GROUP_SHORTCUTS);
    }

    /** Answers and flags of one-time dialogs and notices. */
    public PropertyStore getPreferences() {
        return group(GROUP_PREFERENCES);
    }

    /** How often feature tours and hints were shown. */
    public PropertyStore getCounters() {
        return group(GROUP_COUNTERS);
    }

    public PropertyStore getWindowSettings() {
        return group(GROUP_WINDOW);
    }

    public PropertyStore getLayoutSettings() {
        return group(GROUP_LAYOUT);
    }

    public PropertyStore paneSizes() {
        return group(GROUP_PANE_SIZES);
    }

    /** Sash weights per window and monitor. */
    public PropertyStore getWeightStore() {
        return group(GROUP_WEIGHTS);
    }

    /** Notices the user dismissed, with the time of dismissal. */
    @SuppressWarnings("unchecked")
    public Map<Object, Object> getDismissedNotices() {
        return (Map<Object, Object>) values.computeIfAbsent(GROUP_DISMISSED_NOTICES, k -> new ConcurrentHashMap<>());
    }

    /** Messages the user chose not to see again. */
    @SuppressWarnings("unchecked")
    public Map<Object, Object> getHiddenMessages() {
        return (Map<Object, Object>) values.computeIfAbsent(GROUP_HIDDEN_MESSAGES, k -> new ConcurrentHashMap<>());
    }

    /**
     * The experiment group this installation belongs to; drawn once at random and kept.
     */
    public String getVariant(ExperimentGroup experiment) {
        PropertyStore groups = group(GROUP_EXPERIMENTS);
        String variant = groups.get(experiment.getPropertyString());
        if (variant == null) {
            Object drawn = experiment.getGroupSupplier().get();
            variant = drawn == null ? experiment.getDefaultGroup() : drawn.toString();
            groups.put(experiment.getPropertyString(), variant);
        }
        return variant;
    }

    /** Same as {@link #getVariant(ExperimentGroup)}. */
    public String getGroup(ExperimentGroup experiment) {
        return getVariant(experiment);
    }

    // =================================================
    // == Collection views and queries
    // =================================================

    public int getPageSize() {
        return integer(PAGE_SIZE, 50);
    }

    public int getDefaultPageSize() {
        return integer(DEFAULT_PAGE_SIZE, 50);
    }

    public int getBatchSize() {
        return integer(BATCH_SIZE, 50);
    }

    /** The page size of result tables. */
    public int getTableOptions() {
        return getPageSize();
    }

    public boolean isApplyPageSizeOnOpen() {
        return bool(APPLY_PAGE_SIZE_ON_OPEN, false);
    }

    public boolean isAlwaysOpenNewTab() {
        return bool(ALWAYS_OPEN_NEW_TAB, false);
    }

    public boolean isAutoRefreshEnabled() {
        return bool(AUTO_REFRESH, false);
    }

    public boolean isExpandEmbeddedFields() {
        return bool(EXPAND_EMBEDDED_FIELDS, false);
    }

    public boolean isAlphabeticalKeyOrder() {
        return bool(ALPHABETICAL_KEY_ORDER, false);
    }

    public ViewType getResultsViewMode() {
        return enumValue(RESULTS_VIEW_MODE, ViewType.class, ViewType.TREE_VIEW);
    }

    /** The view a collection opens in from the connection tree. */
    public ViewMode getDefaultOpenMode() {
        return enumValue(DEFAULT_OPEN_MODE, ViewMode.class, ViewMode.COLLECTION_VIEW);
    }

    /** Same as {@link #getDefaultOpenMode()}. */
    public ViewMode getDefaultViewMode() {
        return getDefaultOpenMode();
    }

    /** Same as {@link #getDefaultOpenMode()}. */
    public ViewMode getDefaultCollectionAction() {
        return getDefaultOpenMode();
    }

    public DefaultViewType getDefaultView() {
        return enumValue(DEFAULT_VIEW, DefaultViewType.class, DefaultViewType.COLLECTION_VIEW);
    }

    public void setDefaultView(DefaultViewType view) {
        set(DEFAULT_VIEW, view);
    }

    public boolean isShowCollectionInTitle() {
        return bool(SHOW_COLLECTION_IN_TITLE, true);
    }

    public boolean isAutoRunDefaultCollectionQuery() {
        return bool(AUTO_RUN_COLLECTION_QUERY, true);
    }

    public void setAutoRunQuery(boolean autoRun) {
        set(AUTO_RUN_COLLECTION_QUERY, autoRun);
    }

    public Boolean getAutoRunDefaultIntelliShellQuery() {
        return bool(AUTO_RUN_INTELLISHELL_QUERY, true);
    }

    public boolean isShouldLimitIntelliShellResultTabs() {
        return bool(LIMIT_INTELLISHELL_TABS, false);
    }

    public int getMaxNumOfIntelliShellOutputTabs() {
        return integer(MAX_INTELLISHELL_TABS, 10);
    }

    public EntryPosition getSchemaScanPosition() {
        return EntryPosition.decode(values.get(SCHEMA_SCAN_POSITION));
    }

    public void setSchemaScanPosition(EntryPosition position) {
        set(SCHEMA_SCAN_POSITION, position.encode());
    }

    /** Same as {@link #getSchemaScanPosition()}. */
    public EntryPosition getSchemaScanOrder() {
        return getSchemaScanPosition();
    }

    /** Which end of a collection schema scans read. */
    public EntryPosition getScanOptions() {
        return getSchemaScanPosition();
    }

    public int getMaxDocumentsToScan() {
        return integer(MAX_DOCUMENTS_TO_SCAN, 1000);
    }

    public DocumentIdType getDocumentIdDefaultType() {
        return DocumentIdType.from(values.getOrDefault(DOCUMENT_ID_TYPE, DocumentIdType.OBJECT_ID.toString()));
    }

    /** Same as {@link #getDocumentIdDefaultType()}. */
    public DocumentIdType getIdType() {
        return getDocumentIdDefaultType();
    }

    public void setDefaultIdType(DocumentIdType type) {
        values.put(DOCUMENT_ID_TYPE, type.toString());
    }

    public int getMaxQueryHistorySize() {
        return integer(MAX_QUERY_HISTORY_SIZE, 100);
    }

    public void setMaxHistorySize(int size) {
        set(MAX_QUERY_HISTORY_SIZE, size);
    }

    public void setSessionRestoreEnabled(Boolean enabled) {
        set(SESSION_RESTORE, enabled);
    }

    public UuidEncoding uuidRepresentation() {
        return enumValue(UUID_REPRESENTATION, UuidEncoding.class, UuidEncoding.RAW);
    }

    /** The time zone dates are shown in, as a zone id; "UTC" by default. */
    public String getTimeZone() {
        return string(DATE_TIME_ZONE, "UTC");
    }

    /** The settings that decide how values are written and parsed: this object. */
    public AppSettings getFormatSettings() {
        return this;
    }

    /**
     * The JSON format of the JSON view; stored by name, since only the view reads it back.
     */
    public void setJsonFormat(Enum<?> format) {
        set(JSON_FORMAT, format);
        set(JSON_VIEW_PREFERRED, true);
    }

    /**
     * Options for aggregations run from the SQL tab: disk use allowed, the batch size of the
     * result views.
     */
    public AggregationOptions getAggregateOptions() {
        return AggregationOptions.builder().allowDiskUse(true).batchSize(getBatchSize()).build();
    }

    public ViewSettings getViewSettings() {
        return new ViewSettings(this);
    }

    /** The colours a view or the editors give each type, or the defaults when none were set. */
    public ColorScheme getColorScheme(String key, ColorScheme defaults) {
        return values.get(key) instanceof Map ? BundledVersionMigrator.readFromMap(values, key) : defaults;
    }

    public void setColorScheme(String key, ColorScheme scheme) {
        set(key, scheme.toMap());
    }

    public boolean isShowFlag() {
        return bool(SHOW_FLAG, false);
    }

    public void setShowFlag(boolean show) {
        set(SHOW_FLAG, show);
    }

    // =================================================
    // == Editors
    // =================================================

    public boolean isAutoProposals() {
        return bool(AUTO_PROPOSALS, true);
    }

    public void setAutoProposals(boolean autoProposals) {
        set(AUTO_PROPOSALS, autoProposals);
    }

    public EditorSettings getEditorSettings() {
        return editorSettings;
    }

    /** The editor settings, which hold the font size. */
    public EditorSettings getFontSettings() {
        return editorSettings;
    }

    public LegacyIntelliShellSettings getIntelliShellSettings() {
        return intelliShellSettings;
    }

    /**
     * Editor settings shared by the query editors.
     */
    public static final class EditorSettings {
        private final AppSettings settings;

        EditorSettings(AppSettings settings) {
            this.settings = settings;
        }

        public boolean isAutoProposalsEnabled() {
            return settings.isAutoProposals();
        }

        public void setAutoActivationStatus(boolean enabled) {
            settings.setAutoProposals(enabled);
        }

        public int getTabWidth() {
            return settings.integer(EDITOR_TAB_WIDTH, 4);
        }

        public int getFontSize() {
            return settings.integer(EDITOR_FONT_SIZE, 12);
        }
    }

    /**
     * IntelliShell values as older versions kept them in these settings; the IntelliShell settings
     * store falls back to them.
     */
    public static final class LegacyIntelliShellSettings {
        private final AppSettings settings;

        LegacyIntelliShellSettings(AppSettings settings) {
            this.settings = settings;
        }

        public boolean isRetainPreviousResultTabs() {
            return settings.bool("retainPreviousResultTabs", false);
        }

        public boolean isAutoActivationStatus() {
            return settings.isAutoProposals();
        }

        public boolean isShowRawShellOutput() {
            return settings.bool("showRawShellOutput", false);
        }

        public int getRawShellOutputLimit() {
            return settings.integer("rawShellOutputLimit", 20000);
        }

        public boolean isPinResultTabsByDefault() {
            return settings.bool("pinResultTabsByDefault", false);
        }

        public boolean isEnableQueryAssistByDefault() {
            return settings.bool("enableQueryAssistByDefault", true);
        }
    }

    // =================================================
    // == Main window
    // =================================================

    public boolean isNavigatorEnabled() {
        return bool(NAVIGATOR_ENABLED, true);
    }

    public boolean isAutoHide() {
        return bool(NAVIGATOR_AUTO_HIDE, false);
    }

    public void setAutoHide(boolean autoHide) {
        set(NAVIGATOR_AUTO_HIDE, autoHide);
    }

    public void setPanelVisible(boolean visible) {
        set(RESOURCES_PANEL_VISIBLE, visible);
    }

    public boolean isReconnectOnStartup() {
        return bool(RECONNECT_ON_STARTUP, false);
    }

    public boolean isShowWelcomeDialog() {
        return bool(SHOW_WELCOME_DIALOG, true);
    }

    public void setShowWelcomeDialog(boolean show) {
        set(SHOW_WELCOME_DIALOG, show);
    }

    public void setLastWelcomeDate(String date) {
        set(LAST_WELCOME_DATE, date);
    }

    public boolean isQuickstartEnabled() {
        return bool(QUICKSTART_ENABLED, true);
    }

    public int getRecentItemLimit() {
        return integer(RECENT_ITEM_LIMIT, 10);
    }

    public int getToolbarIconSize() {
        return integer(TOOLBAR_ICON_SIZE, 24);
    }

    public void setIconSize(int size) {
        set(TOOLBAR_ICON_SIZE, size);
    }

    public boolean isToolbarShowLabels() {
        return bool(TOOLBAR_SHOW_LABELS, true);
    }

    public void setLabelsVisible(boolean visible) {
        set(TOOLBAR_SHOW_LABELS, visible);
    }

    /** The name of the colour theme; empty for the system's. */
    public String getTheme() {
        return string(THEME, "");
    }

    public boolean isAutoUpdateEnabled() {
        return bool(AUTO_UPDATE, true);
    }

    /** Whether files left by the installer are removed after activation. */
    public boolean isCleanupEnabled() {
        return bool(CLEANUP_ENABLED, true);
    }

    public boolean isAutoSaveEnabled() {
        return bool(AUTO_SAVE, false);
    }

    public boolean isTeamSharingHidden() {
        return bool(TEAM_SHARING_HIDDEN, false);
    }

    public boolean isTeamSharingPromptShown() {
        return bool(TEAM_SHARING_PROMPT_SHOWN, false);
    }

    public void setTeamSharingPromptShown(boolean shown) {
        set(TEAM_SHARING_PROMPT_SHOWN, shown);
    }

    // =================================================
    // == Collection history
    // =================================================

    public boolean isHistoryEnabled() {
        return bool(HISTORY_ENABLED, false);
    }

    public void setHistoryEnabled(boolean enabled) {
        set(HISTORY_ENABLED, enabled);
    }

    /** The history setting from before a licence change turned history off. */
    public void setPreviousHistoryEnabled(boolean enabled) {
        set(PREVIOUS_HISTORY_ENABLED, enabled);
    }

    /**
     * The history setting to restore once a licence allows history again; empty when none was
     * kept.
     */
    public Optional<Boolean> getPendingEnable() {
        Object value = values.get(PREVIOUS_HISTORY_ENABLED);
        return value == null ? Optional.empty() : Optional.of(bool(PREVIOUS_HISTORY_ENABLED, false));
    }

    /** Whether history records document updates (the enable prompt's choice). */
    public boolean isPausedSetting() {
        return bool(HISTORY_RECORD_UPDATE, false);
    }

    /** Whether history records document deletions (the enable prompt's choice). */
    public boolean isStoppedSetting() {
        return bool(HISTORY_RECORD_DELETION, false);
    }

    public void setRecordDeletion(boolean record) {
        set(HISTORY_RECORD_DELETION, record);
    }

    public void setRecordUpdate(boolean record) {
        set(HISTORY_RECORD_UPDATE, record);
    }

    public boolean isAutoClear() {
        return bool(HISTORY_AUTO_CLEAR, false);
    }

    public boolean isClearOnStartup() {
        return bool(HISTORY_CLEAR_ON_STARTUP, false);
    }

    public boolean isPurgeHistoryBySizeLimitEnabled() {
        return bool(HISTORY_PURGE_BY_SIZE, false);
    }

    public boolean isPurgeHistoryByDateLimitEnabled() {
        return bool(HISTORY_PURGE_BY_DATE, false);
    }

    /** The history size limit as entered, a number and a unit such as "5 GB". */
    public String getHistorySizeLimit() {
        return string(HISTORY_SIZE_LIMIT, "5 GB");
    }

    /** The history retention as entered, a number and a unit such as "30 days". */
    public String getHistoryDateLimit() {
        return string(HISTORY_DATE_LIMIT, "30 days");
    }

    public int getHistorySchemaVersion() {
        return integer(HISTORY_SCHEMA_VERSION, 0);
    }

    public void setHistorySchemaVersion(int version) {
        set(HISTORY_SCHEMA_VERSION, version);
    }

    // =================================================
    // == AI helper
    // =================================================

    public boolean isAiHelperEnabled() {
        return bool(AI_HELPER_ENABLED, true);
    }

    public boolean isAiHelperPlusEnabled() {
        return bool(AI_HELPER_PLUS_ENABLED, false);
    }

    public AiProvider getAiProvider() {
        return enumValue(AI_PROVIDER, AiProvider.class, AiProvider.OPENAI);
    }

    public void setActiveAiProvider(AiProvider provider) {
        set(AI_PROVIDER, provider);
    }

    public void setAiModel(String model) {
        set(AI_MODEL, model);
    }

    /** The model the OpenAI and Claude services are asked for; empty when none was entered. */
    public String getAiModel() {
        return string(AI_MODEL, "");
    }

    public ShareApiConfig getOpenAiSettings() {
        return (ShareApiConfig) values.computeIfAbsent(OPEN_AI_SETTINGS, k -> new AiProviderConfig());
    }

    public void setOpenAiConfig(AiProviderConfig config) {
        set(OPEN_AI_SETTINGS, config);
    }

    public ShareApiConfig getClaudeAiSettings() {
        return (ShareApiConfig) values.computeIfAbsent(CLAUDE_AI_SETTINGS, k -> new AiProviderConfig());
    }

    public void setClaudeAiConfig(AiProviderConfig config) {
        set(CLAUDE_AI_SETTINGS, config);
    }

    public ByteLengthWeigher getAzureAiSettings() {
        return (ByteLengthWeigher) values.computeIfAbsent(AZURE_AI_SETTINGS, k -> new AzureAiProviderConfig());
    }

    public void setAzureAiConfig(AzureAiProviderConfig config) {
        set(AZURE_AI_SETTINGS, config);
    }

    // =================================================
    // == Proxy
    // =================================================

    public boolean isProxyEnabled() {
        return bool(PROXY_ENABLED, false);
    }

    public boolean isUseDifferentProxyConfigForLicenseManager() {
        return bool(PROXY_FOR_LICENSE_MANAGER, false);
    }

    public ProxyConfig getProxyConfig() {
        return new ProxyConfig(enumValue(PROXY_PROTOCOL, ProxyProtocol.class, ProxyProtocol.HTTP),
                string(PROXY_HOST, ""), integer(PROXY_PORT, 0));
    }

    /**
     * The licence manager's proxy configuration in its stored form, or null when none is stored.
     */
    public Map getProxyConfigForLicenseManager() {
        Object stored = values.get(PROXY_CONFIG_FOR_LICENSE_MANAGER);
        return stored instanceof Map ? (Map) stored : null;
    }

    // =================================================
    // == Tools and shell
    // =================================================

    public ToolVersion getDefaultToolVersion() {
        String stored = string(TOOLS_VERSION, null);
        return Strings.isNullOrEmpty(stored) ? ToolVersion.DEFAULT : ToolVersion.fromPropertyString(stored);
    }

    public void setToolsVersion(ToolVersion version) {
        set(TOOLS_VERSION, version.getPropertyString());
    }

    public ShellVersion getShellVersion() {
        String stored = string(SHELL_VERSION, null);
        return Strings.isNullOrEmpty(stored) ? ShellVersion.DEFAULT : ShellVersion.fromPropertyString(stored);
    }

    /** Same as {@link #getShellVersion()}. */
    public ShellVersion getDefaultVersion() {
        return getShellVersion();
    }

    public void setShellVersion(ShellVersion version) {
        set(SHELL_VERSION, version.getPropertyString());
    }

    /**
     * The shell chosen in the preferences, or null when none was chosen.
     */
    public ShellSource getConfiguredShell() {
        return ShellFactory.parse(string(SHELL_LOCATION, null), true);
    }

    /**
     * The location chosen in the preferences for the named tool, or null when none was chosen.
     */
    public ToolLocation getToolLocation(String executableName) {
        return ToolLocator.parseToolSpec(string(TOOL_LOCATION_PREFIX + executableName, null), true);
    }

    /** Keeps the location chosen in the preferences for the tool the location names. */
    public void setToolLocation(ToolLocation location) {
        set(TOOL_LOCATION_PREFIX + location.getExecutableName(), location.getSignature());
    }

    // =================================================
    // == Licence, account and security
    // =================================================

    /**
     * Settings written before the switch to AES-GCM name AES-CBC; new settings use AES-GCM.
     */
    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return enumValue(ENCRYPTION_ALGORITHM, EncryptionAlgorithm.class,
                values.isEmpty() ? EncryptionAlgorithm.AES_GCM : EncryptionAlgorithm.AES_CBC);
    }

    public void setEncryptionAlgorithm(EncryptionAlgorithm algorithm) {
        set(ENCRYPTION_ALGORITHM, algorithm);
    }

    /**
     * The version stamp of the settings, "year.release.patch"; 0.0.0 for settings without one.
     */
    public AppVersion getLastVersion() {
        String[] parts = string(LAST_VERSION, "0.0.0").split("\\.");
        int[] numbers = new int[3];
        for (int i = 0; i < numbers.length && i < parts.length; i++) {
            numbers[i] = toInt(parts[i], 0);
        }
        return AppVersion.of(numbers[0], numbers[1], numbers[2]);
    }

    /** The product the settings were last used with, stored by its string form. */
    public void setProduct(Object product) {
        set(PRODUCT, product == null ? null : product.toString());
    }

    public String getDisplayName() {
        return string(DISPLAY_NAME, null);
    }

    public void setDisplayName(String name) {
        set(DISPLAY_NAME, name);
    }

    /** The EULA version last accepted, stored by its string form. */
    public void setAcceptedEula(Object eula) {
        set(ACCEPTED_EULA, eula == null ? null : eula.toString());
    }

    public String getUserEmail() {
        return string(USER_EMAIL, null);
    }

    /** Same as {@link #getUserEmail()}. */
    public String getEmail() {
        return getUserEmail();
    }

    public String getFirstName() {
        return string(USER_FIRST_NAME, null);
    }

    public String getLastName() {
        return string(USER_LAST_NAME, null);
    }

    /**
     * The keys a preferences reset restores.
     */
    static List<String> preferenceKeys() {
        return new ArrayList<>(PREFERENCE_KEYS);
    }
}

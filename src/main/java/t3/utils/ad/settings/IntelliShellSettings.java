/*
 * Exposes IntelliShell preferences as typed getters and setters over an ExportSink section keyed
 * "intellishellSettings". A lazily created shared instance can be replaced by setInstance with one
 * bound to a given Command. Each getter asks getOrDefault for its key and type and passes an
 * AppSettings accessor as the fallback; some reach through getIntelliShellSettings(), others read
 * AppSettings directly. Each setter stores its value under the same key its getter reads.
 */
package t3.utils.ad.settings;

import t3.utils.properties.AppSettings;

/**
 * Class containing settings pertaining to the IntelliShell service
 */
public class IntelliShellSettings {
    /**
     * Entry keys within the section. Two use upper-case constant names, and it is each string, not
     * the constant name, that is stored.
     */
    static final String autoActivationStatusKey = "autoActivationStatus";
    static final String showRawShellOutputKey = "showRawShellOutput";
    static final String pinResultTabsByDefaultKey = "pinResultTabsByDefault";
    static final String enableQueryAssistByDefaultKey = "enableQueryAssistByDefault";
    static final String groupKey = "intellishellSettings";
    static final String retainPreviousResultTabsKey = "retainPreviousResultTabs";
    static final String rawShellOutputLimitKey = "rawShellOutputLimit";
    static final String KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS = "shouldLimitIntelliShellResultTabs";
    static final String KEY_MAX_NUM_OF_INTELLISHELL_RESULT_TABS = "maxNumOfIntelliShellOutputTabs";
    static final String autoRunDefaultIntelliShellQueryKey = "autoRunDefaultIntelliShellQuery";

    /**
     * Serializes creation and replacement of the volatile shared instance.
     */
    private static final Object lock = new Object();
    private final ExportSink store;
    private static volatile IntelliShellSettings instance;

    public IntelliShellSettings() {
        store = new ExportSink(groupKey);
    }

    public IntelliShellSettings(final Command commandSink) {
        store = new ExportSink(commandSink, groupKey);
    }

    /**
     * Get singleton
     */
    public static IntelliShellSettings getInstance() {
        // The unlocked null test avoids locking once an instance exists. The second test inside
        // the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new IntelliShellSettings();
                }
            }
        }

        return instance;
    }

    /**
     * Always builds a new instance, discarding the previous one even if it used the same Command.
     * Holders of the old reference are not updated.
     */
    public static void setInstance(final Command commandSink) {
        synchronized (lock) {
            instance = new IntelliShellSettings(commandSink);
        }
    }

    /**
     * The fallback reads the nested IntelliShell settings object of AppSettings rather than a
     * top-level AppSettings property.
     */
    public boolean isRetainPreviousResultTabs() {
        return store.getOrDefault(
                retainPreviousResultTabsKey,
                Boolean.class,
                settings -> settings.getIntelliShellSettings().isRetainPreviousResultTabs());
    }

    public void setRetainPreviousResultTabs(final boolean retainPreviousResultTabs) {
        this.store.put(retainPreviousResultTabsKey, retainPreviousResultTabs);
    }

    public boolean isAutoActivationStatus() {
        return store.getOrDefault(
                autoActivationStatusKey,
                Boolean.class,
                settings -> settings.getIntelliShellSettings().isAutoActivationStatus());
    }

    public void setAutoActivationStatus(final boolean autoActivationStatus) {
        this.store.put(autoActivationStatusKey, autoActivationStatus);
    }

    public boolean isShowRawShellOutput() {
        return store.getOrDefault(
                showRawShellOutputKey,
                Boolean.class,
                settings -> settings.getIntelliShellSettings().isShowRawShellOutput());
    }

    public void setShowRawShellOutput(final boolean showRawShellOutput) {
        this.store.put(showRawShellOutputKey, showRawShellOutput);
    }

    /**
     * Returns an int, so the Integer from getOrDefault is unboxed here.
     */
    public int getRawShellOutputLimit() {
        return store.getOrDefault(
                rawShellOutputLimitKey,
                Integer.class,
                settings -> settings.getIntelliShellSettings().getRawShellOutputLimit());
    }

    public void setRawShellOutputLimit(final int rawShellOutputLimit) {
        this.store.put(rawShellOutputLimitKey, rawShellOutputLimit);
    }

    public boolean isPinResultTabsByDefault() {
        return store.getOrDefault(
                pinResultTabsByDefaultKey,
                Boolean.class,
                settings -> settings.getIntelliShellSettings().isPinResultTabsByDefault());
    }

    public void setPinResultTabsByDefault(boolean pinResultTabsByDefault) {
        this.store.put(pinResultTabsByDefaultKey, pinResultTabsByDefault);
    }

    public boolean isEnableQueryAssistByDefault() {
        return store.getOrDefault(
                enableQueryAssistByDefaultKey,
                Boolean.class,
                settings -> settings.getIntelliShellSettings().isEnableQueryAssistByDefault());
    }

    public void setEnableQueryAssistByDefault(boolean autoLimitQueryByDefault) {
        this.store.put(enableQueryAssistByDefaultKey, autoLimitQueryByDefault);
    }

    /**
     * This getter and the tab-count getter fall back to top-level AppSettings accessors rather
     * than to the nested IntelliShell settings object.
     */
    public boolean isShouldLimitIntelliShellResultTabs() {
        return store.getOrDefault(
                KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS,
                Boolean.class,
                AppSettings::isShouldLimitIntelliShellResultTabs);
    }

    public void setShouldLimitIntelliShellResultTabs(final boolean shouldLimitIntelliShellResultTabs) {
        this.store.put(KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS, shouldLimitIntelliShellResultTabs);
    }

    /**
     * Reads the same key that setMaxNumOfIntelliShellOutputTabs writes,
     * "maxNumOfIntelliShellOutputTabs", so a value set there is returned here instead of the
     * AppSettings fallback.
     */
    public int getMaxNumOfIntelliShellOutputTabs() {
        return store.getOrDefault(
                KEY_MAX_NUM_OF_INTELLISHELL_RESULT_TABS,
                Integer.class,
                AppSettings::getMaxNumOfIntelliShellOutputTabs);
    }
    public void setMaxNumOfIntelliShellOutputTabs(final int maxNumOfQueryResultTabs) {
        this.store.put(KEY_MAX_NUM_OF_INTELLISHELL_RESULT_TABS, maxNumOfQueryResultTabs);
    }

    /**
     * Unlike the other getters, this returns the boxed Boolean unchanged, so a null from the store
     * or the fallback reaches the caller instead of being unboxed.
     */
    public Boolean getAutoRunDefaultIntelliShellQuery() {
        return store.getOrDefault(
                autoRunDefaultIntelliShellQueryKey,
                Boolean.class,
                AppSettings::getAutoRunDefaultIntelliShellQuery);
    }

    /**
     * Takes a Boolean, so null can be passed through to put.
     */
    public void setAutoRunDefaultIntelliShellQuery(final Boolean autoRunDefaultIntelliShellQuery) {
        this.store.put(autoRunDefaultIntelliShellQueryKey, autoRunDefaultIntelliShellQuery);
    }
}
